/*
 * Displays a topic page: a header with the topic image and description above a staggered grid of
 * the topic's products. onCreate wires the views, configures the ImageFetcher used by
 * StaggeredAdapter, adds the header and reads the Serializable topic extra. The header is filled
 * and ContentTask started only when a topic is present. The task fetches the products through
 * ProductService in the background, then on the main thread adds them to the adapter, attaches it
 * to the grid and refreshes it. Close just finishes the activity.
 */
package cn.daltator.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.entity.Topic;
import cn.daltator.android.data.module.product.ProductService;
import cn.daltator.android.ui.activity.base.BaseActivity;
import cn.daltator.android.ui.adapter.StaggeredAdapter;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.staggeredutil.ImageFetcher;

import com.etsy.android.grid.StaggeredGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpecialActivity extends BaseActivity {

    private List<Product> products = new ArrayList<>();
    private StaggeredGridView gridView;
    private StaggeredAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private Topic topic;
    private Intent intent;
    // 关闭当前页面
    private ImageButton btSpecialClose;
    private ProductService productService = new ProductService();
    private TextView tvSpecialTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_subject);
        gridView = (StaggeredGridView) this.findViewById(R.id.staggeredView);
        gridView.setFastScrollEnabled(true);
        gridView.setAnimationCacheEnabled(false);
        btSpecialClose = (ImageButton) this.findViewById(R.id.bt_special_close);
        tvSpecialTitle = (TextView) this.findViewById(R.id.tv_special_title);


        // The fetcher loads grid images for StaggeredAdapter, showing a placeholder while loading
        // and fading images in when they arrive.
        mImageFetcher = new ImageFetcher(this, 240);
        mImageFetcher.setLoadingImage(R.mipmap.loading_photo);
        mImageFetcher.setImageFadeIn(true);

        // 加载Header布局文件
        View headerView = getLayoutInflater().inflate(R.layout.special_header, null);
        TextView tvText = (TextView) headerView.findViewById(R.id.tv_special_text);
        ImageView imageView = (ImageView) headerView.findViewById(R.id.imageview_special_image);

        tvText.setTypeface(FontsUtils.getTypeface(SpecialActivity.this));
        tvSpecialTitle.setTypeface(FontsUtils.getTypeface(SpecialActivity.this));
        // The header is added here in onCreate, before ContentTask attaches the adapter.
        gridView.addHeaderView(headerView);

        gridView.setScrollingCacheEnabled(true);
        gridView.setScrollingCacheEnabled(true);

        mAdapter = new StaggeredAdapter(this, mImageFetcher);

        intent = getIntent();
        if (intent != null) {
            // topic stays null when the extra is missing; then no request runs and the header
            // stays unfilled.
            topic = (Topic) intent.getSerializableExtra("topic");
        }
        if (topic != null) {
            tvSpecialTitle.setText(topic.getName());
            // imageOptions is not declared here; it comes from the BaseActivity hierarchy.
            ImageLoader.getInstance().displayImage(topic.getImageUrl(), imageView, imageOptions);
            // The leading tabs indent the start of the description text.
            tvText.setText("\t\t\t" + topic.getDesc());

            // Type 0 means the plain addItem fill used for the first load.
            ContentTask contentTask = new ContentTask(SpecialActivity.this, 0);
            contentTask.execute();
        }

        btSpecialClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialActivity.this.finish();
            }
        });
    }


    private class ContentTask extends AsyncTask<String, Integer, Map<String, Object>> {

        private Context mContext;
        /**
         * Selects how results are merged: 1 uses addItemTop, 2 uses addItemLast, and any other
         * value uses addItem.
         */
        private int mType = 0;

        public ContentTask(Context context, int type) {
            mContext = context;
            mType = type;
        }

        @Override
        protected Map<String, Object> doInBackground(String... arg0) {
            // Runs off the main thread and reads the outer topic field, which onCreate has already
            // checked to be non-null before execute.
            return productService.getTopicData(topic.getTid());
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // Dismissed before any branch, so the dialog from onPreExecute closes on every
            // outcome.
            DialogManager.dimissDialog();
            if (result == null) {
                Toast.makeText(SpecialActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                // flag 1 carries a server message; any other value is treated as success and the
                // product list is read.
                int flag = (int) result.get("flag");
                if (flag == 1) {
                    String msg = (String) result.get("msg");
                    Toast.makeText(SpecialActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    List<Product> dataList = (List<Product>) result.get("products");
                    // 把请求到的商品加入Adapter
                    if (mType == 1) {
                        mAdapter.addItemTop(dataList);
                    } else if (mType == 2) {
                        mAdapter.addItemLast(dataList);
                    } else {
                        mAdapter.addItem(dataList);
                    }

                    // setAdapter runs on every successful load and rebinds the same adapter
                    // instance before notifying it.
                    gridView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogManager.showLoading(SpecialActivity.this, "正在加载...");

        }
    }
}
