/*
 * Shows a list of greeting templates fetched from OrderService and returns the one the user taps
 * to the calling screen. onCreate injects the views, sets up the navigation bar and starts
 * WishesAsycTask, which loads the list in the background and fills the ListView on the main
 * thread. A tap puts the item's content and title into an Intent with RESULT_OK and finishes. The
 * back button finishes without setting a result. The wishes field is assigned only after a
 * successful load, and item clicks read from it.
 */
package cn.daltator.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.module.order.OrderService;
import cn.daltator.android.ui.activity.order.PresentPurchaseActivity;
import cn.daltator.android.ui.adapter.BestWishesAdapter;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.NavigationBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

public class BestWishesActivity extends Activity {

    @ViewInject(R.id.bestwishes_navigationbar)
    private NavigationBar navigationBar;

    @ViewInject(R.id.bestwishes_listview)
    private ListView lisView;

    /**
     * Backing list of the adapter; on a tap, each entry is read by the keys content and title.
     */
    private List<Map<String, String>> wishes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_wishes_template);
        // Must follow setContentView, so that the @ViewInject fields are resolved before
        // initTitleView and intData use them.
        ViewUtils.inject(this);
        initTitleView();
        intData();
    }

    private void intData() {
        new WishesAsycTask().execute();
        lisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BestWishesActivity.this, PresentPurchaseActivity.class);
                // position indexes wishes directly, which matches because the adapter is built
                // over this same list.
                intent.putExtra("content", wishes.get(position).get("content"));
                intent.putExtra("title", wishes.get(position).get("title"));
                setResult(Activity.RESULT_OK, intent);
                BestWishesActivity.this.finish();
            }
        });
    }

    private void initTitleView() {
        navigationBar.setTitleText("选择祝福模板");
        navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
        navigationBar.setRightButtonVisible(View.GONE);
        navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {
            @Override
            public void onLeftClickListener() {
                BestWishesActivity.this.finish();
            }

            @Override
            public void onRightClickListener() {

            }
        });
    }

    /**
     * Raw AsyncTask: the result travels as Object and is cast back to a map in onPostExecute.
     */
    private class WishesAsycTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown before the request and dismissed first thing in
            // onPostExecute, whatever the outcome.
            DialogManager.showLoading(BestWishesActivity.this, "正在加载...");
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            DialogManager.dimissDialog();
            Map<String, Object> map = (Map<String, Object>) o;
            // A null from getWishes is reported as a network error.
            if (map == null) {
                Toast.makeText(BestWishesActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                // Unboxing requires flag to be present; flag 1 carries a server message, and any
                // other value is treated as success.
                int flag = (int) map.get("flag");
                if (flag == 1) {
                    String msg = (String) map.get("msg");
                    Toast.makeText(BestWishesActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    wishes = (List<Map<String, String>>) map.get("wishes");
                    BestWishesAdapter adapter = new BestWishesAdapter(BestWishesActivity.this, wishes);
                    lisView.setAdapter(adapter);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            OrderService orderService = new OrderService();
            return orderService.getWishes();
        }
    }
}
