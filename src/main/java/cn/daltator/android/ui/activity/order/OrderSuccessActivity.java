/*
 * Shows the result screen after a purchase. onCreate inflates the layout and binds the annotated
 * views through xUtils' ViewUtils.inject. It then registers the activity with ActivityTask and
 * sets up the navigation bar and fonts. When a launching intent is present, it also fills in the
 * order details from the intent's "trade" extra. The back key, the nav bar's left button and the
 * check-order button all call ActivityTask.finishAllActivity, and the check-order button then also
 * starts MyOrderActivity.
 */
package cn.daltator.android.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.data.app.ActivityTask;
import cn.daltator.android.data.entity.Trade;
import cn.daltator.android.ui.activity.base.BaseActivity;
import cn.daltator.android.ui.activity.user.MyOrderActivity;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Do : 支付成功后的界面跳转
 */
public class OrderSuccessActivity extends BaseActivity {

    @ViewInject(R.id.pay_success_nav)
    private NavigationBar navigationBar;
    @ViewInject(R.id.tv_success_title_label)
    private TextView tvTitleLabel;
    @ViewInject(R.id.tv_success_title)
    private TextView tvTitleText;
    @ViewInject(R.id.tv_success_order_no)
    private TextView tvOrderNo;
    @ViewInject(R.id.tv_success_time)
    private TextView tvOrderTime;
    @ViewInject(R.id.tv_success_check_order_label)
    private TextView tvCheckOrderLabel;
    @ViewInject(R.id.btn_check_order)
    private Button btnCheckOrder;
    /**
     * Launching intent, kept as a field so iniView can read the "trade" extra after onCreate has
     * checked it for null.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success);
        // Must run after setContentView, because the @ViewInject fields are looked up in the
        // inflated layout, and every init call below dereferences them.
        ViewUtils.inject(this);

        intent = getIntent();
        ActivityTask.addActivity(this);

        initNavView();
        initFont();
        if (intent != null) {
            // Only reached with a non-null intent; iniView casts the "trade" extra directly, so
            // the caller must put a Trade under that key.
            iniView();
        }
    }

    @OnClick(R.id.btn_check_order)
    public void checkOrder(View v){
        // The activities tracked by ActivityTask are finished before the order list is started,
        // which is the same exit that the back key and the nav bar's left button use.
        ActivityTask.finishAllActivity();
        Intent intent = new Intent(this, MyOrderActivity.class);
        startActivity(intent);
    }

    private void iniView(){
        Trade trade = (Trade) intent.getSerializableExtra("trade");
        tvTitleText.setText(trade.getTitle());
        // Labels are built in code by prefixing the value, e.g. order id 123 is shown as 订单号：123.
        tvOrderNo.setText("订单号：" + trade.getOrderId());
        tvOrderTime.setText("购买时间：" + trade.getCreateTime());

    }

    /**
     * 设置字体
     */
    private void initFont() {
        tvTitleLabel.setTypeface(FontsUtils.getTypeface(this));
        tvTitleText.setTypeface(FontsUtils.getTypeface(this));
        tvOrderNo.setTypeface(FontsUtils.getTypeface(this));
        tvOrderTime.setTypeface(FontsUtils.getTypeface(this));
        tvCheckOrderLabel.setTypeface(FontsUtils.getTypeface(this));
        btnCheckOrder.setTypeface(FontsUtils.getTypeface(this));
    }

    /**
     * 初始化导航条
     */
    private void initNavView() {
        navigationBar.setTitleText("购买结果");
        navigationBar
                .setTitleLeftButtonBackground(getResources().getDrawable(R.mipmap.icon_back));
        navigationBar.setRightButtonVisible(View.GONE);
        navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {

            @Override
            public void onLeftClickListener() {
                ActivityTask.finishAllActivity();
            }

            @Override
            public void onRightClickListener() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does exactly what the nav bar's left
        // button does.
        ActivityTask.finishAllActivity();
    }
}
