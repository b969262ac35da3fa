/*
 * Shows the completed Order received under the Intent key "order" as read-only text and lets the
 * user pick one of two payment methods before paying. The two payment rows toggle a single choice
 * kept in PAY (0 none, 1 Alipay, 2 WeChat), together with the isAlipay and isWechatPay flags.
 * Paying runs PaymentTask, which asks OrderService for a charge in the background using the saved
 * login token, keeps the returned Trade, and opens this app's WXPayEntryActivity for a result.
 * onActivityResult then reads the outcome and, on success, opens OrderSuccessActivity with that
 * Trade.
 */
package cn.daltator.android.ui.activity.order;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.app.ActivityTask;
import cn.daltator.android.data.entity.Order;
import cn.daltator.android.data.entity.Trade;
import cn.daltator.android.data.module.order.OrderService;
import cn.daltator.android.ui.activity.base.BaseActivity;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class OrderConfirmActivity extends BaseActivity {


    //导航条
    @ViewInject(R.id.order_confirm_navigationbar)
    private NavigationBar navigationBar;
    //缩略图
    @ViewInject(R.id.imageview_order_thumbnail)
    private ImageView productThumbnail;
    //商品名
    @ViewInject(R.id.tv_order_product_name)
    private TextView tvProductName;
    //价格
    @ViewInject(R.id.tv_order_product_price)
    private TextView tvProductPrice;
    //送给
    @ViewInject(R.id.tv_order_send_people_name)
    private TextView tvSendPeopleName;
    @ViewInject(R.id.tv_order_greeting_str)
    //祝福语
    private TextView tvGreetingStr;
    //收货人姓名
    @ViewInject(R.id.tv_confirm_consignee_name)
    private TextView tvConsigneeName;
    //收货地址
    @ViewInject(R.id.tv_order_confirm_address_text)
    private TextView tvOrderAddressStr;
    //收货时间
    @ViewInject(R.id.tv_order_confirm_time_text)
    private TextView tvOrderTimeStr;
    //收货人手机号
    @ViewInject(R.id.tv_order_confirm_phone)
    private TextView tvOrderPhone;
    //提交按钮
    @ViewInject(R.id.bt_order_confirm_commit)
    private Button payOrder;


    @ViewInject(R.id.tv_consignee_text)
    private TextView tvConsigneeText;
    @ViewInject(R.id.tv_address_text)
    private TextView tvAddressText;
    @ViewInject(R.id.tv_time_text)
    private TextView tvTimeText;
    @ViewInject(R.id.tv_phone_text)
    private TextView tvPhoneText;


    //接收intent传过来的order实体
    private Intent intent;
    //上个页面传过来的order
    private Order order;
    //选择支付方式：0 未选择，1 支付宝，2 微信
    private int PAY = 0;

    @ViewInject(R.id.checkbox_alipay)
    private CheckBox chkAlipay;
    @ViewInject(R.id.checkbox_wechat)
    private CheckBox chkWechat;

    @ViewInject(R.id.tv_alipay_label)
    private TextView tvAlipayLabel;
    @ViewInject(R.id.tv_wechat_label)
    private TextView tvWechatLabel;


    @ViewInject(R.id.rl_alipay_layout)
    private RelativeLayout rlAlipayLayout;
    @ViewInject(R.id.rl_wechat_layout)
    private RelativeLayout rlWechatLayout;


    /**
     * These flags mirror PAY: isAlipay is true only when PAY is 1, and isWechatPay only when PAY
     * is 2; both click handlers and the reset after launching payment keep them in step.
     */
    private boolean isAlipay = false;
    private boolean isWechatPay = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm);
        ViewUtils.inject(this);
        preferences = getSharedPreferences("login_state", MODE_PRIVATE);
        // token is passed to OrderService on every payment request; an empty string is used when
        // no login state was saved.
        token = preferences.getString("token", "");

        // Kept for initDate, which reads the order from it; initDate runs last, after the fonts
        // and title are set.
        intent = getIntent();

        ActivityTask.addActivity(this);


        //初始化字体
        initFont();

        //初始化标题view
        initTitleView();
        //初始化数据
        initDate();
    }

    /**
     * 初始化字体
     */
    private void initFont() {

        //商品名
        tvProductName.setTypeface(FontsUtils.getTypeface(this));
        //送给
        tvSendPeopleName.setTypeface(FontsUtils.getTypeface(this));
        //祝福语
        tvGreetingStr.setTypeface(FontsUtils.getTypeface(this));
        //收货人姓名
        tvConsigneeName.setTypeface(FontsUtils.getTypeface(this));
        //收货地址
        tvOrderAddressStr.setTypeface(FontsUtils.getTypeface(this));
        //收货时间
        tvOrderTimeStr.setTypeface(FontsUtils.getTypeface(this));
        //收货人手机号
        tvOrderPhone.setTypeface(FontsUtils.getTypeface(this));
        //提交按钮
        payOrder.setTypeface(FontsUtils.getTypeface(this));




        tvConsigneeText.setTypeface(FontsUtils.getTypeface(this));
        tvAddressText.setTypeface(FontsUtils.getTypeface(this));
        tvTimeText.setTypeface(FontsUtils.getTypeface(this));
        tvPhoneText.setTypeface(FontsUtils.getTypeface(this));

        tvAlipayLabel.setTypeface(FontsUtils.getTypeface(this));
        tvWechatLabel.setTypeface(FontsUtils.getTypeface(this));

        //价格
        tvProductPrice.setTypeface(FontsUtils.getTypeface(this));




    }


    /**
     * 初始化数据，从订单实体中读取商品、地址、时间和电话
     */
    private void initDate() {
        //获取传过来的数据
        if (intent != null) {
            // Unlike on the commit screen, consignee, address, time and phone are shown as plain
            // text here, so the Order cannot be edited on this screen.
            order = (Order) intent.getSerializableExtra("order");
            //商品名
            tvProductName.setText(order.getProductName());

            //价格
            tvProductPrice.setText("￥" + order.getProductPrice());

            //送给
            tvSendPeopleName.setText("送给：" + order.getSendPeople());

            //收货人姓名
            tvConsigneeName.setText(order.getConsignee());

            //送给祝福语
            tvGreetingStr.setText("祝福：" + order.getGreeting());

            //收货地址
            tvOrderAddressStr.setText(order.getOrderAdrress());

            //收货时间
            tvOrderTimeStr.setText(order.getOrderTime());

            //收货人手机号
            tvOrderPhone.setText(order.getPhoneNumber());

            //加载图片
            ImageLoader.getInstance().displayImage(order.getThumbnailSrc(), productThumbnail, imageOptions);
        } else {
            //商品名
            tvProductName.setText("未填写");

            //送给
            tvSendPeopleName.setText("送给：为填写");

            //送给祝福语
            tvGreetingStr.setText("祝福：未填写");

        }

    }


    /**
     * 初始化标题
     */
    private void initTitleView() {
        // The title is a fixed string here, while the commit screen uses the app name resource.
        navigationBar.setTitleText("我的订单");
        navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
        navigationBar.setRightButtonVisible(View.GONE);
        navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {
            @Override
            public void onLeftClickListener() {
                ActivityTask.finishCurrentActivity();
            }

            @Override
            public void onRightClickListener() {

            }
        });
    }


    /**
     * 支付宝支付
     * @param view
     */

    @OnClick(R.id.rl_alipay_layout)
    public void clickAlipayLayout(View view) {
        // Tapping the Alipay row toggles it: from PAY 0 or 2 it selects Alipay and clears WeChat,
        // giving PAY 1; tapping again returns PAY to 0 with nothing selected.
        if (!isAlipay) {
            chkAlipay.setChecked(true);
            chkWechat.setChecked(false);
            PAY = 1;
            isAlipay = true;
            isWechatPay = false;
        } else {
            chkAlipay.setChecked(false);
            PAY = 0;
            isAlipay = false;
        }

    }

    /**
     * 微信支付
     * @param view
     */

    @OnClick(R.id.rl_wechat_layout)
    public void clickWechatPayLayout(View view) {
        // Mirror of the Alipay handler: from PAY 1 a tap gives PAY 2 and unchecks Alipay, and a
        // second tap gives PAY 0.
        if (!isWechatPay) {
            chkWechat.setChecked(true);
            chkAlipay.setChecked(false);
            PAY = 2;
            isWechatPay = true;
            isAlipay = false;
        } else {
            chkWechat.setChecked(false);
            PAY = 0;
            isWechatPay = false;
        }
    }


    /**
     * 按所选方式发起支付
     */
    @OnClick(R.id.bt_order_confirm_commit)
    public void pay(View view) {
        // Without a choice no request is sent; otherwise the method number itself, 1 or 2, is the
        // value passed to the background task.
        if(PAY == 0)
        {
            Toast.makeText(this,"请选择支付方式",Toast.LENGTH_SHORT).show();
        }
        else
        {
            if(PAY == 1) {
                new PaymentTask().execute(1);
            }
            if(PAY == 2)
            {
                new PaymentTask().execute(2);
            }
        }
    }


    /**
     * Ties the charge launch in PaymentTask to its outcome in onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private OrderService orderService = new OrderService();
    /**
     * Set by PaymentTask just before the payment screen opens, and read when its result arrives so
     * it can be handed to OrderSuccessActivity.
     */
    private Trade trade;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 处理返回值
         * "success" - 支付成功
         * "fail"    - 支付失败
         * "cancel"  - 取消支付
         */
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only a RESULT_OK finish is read; any other result code shows nothing.
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");

                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息



                // pay_result is compared case-insensitively; a success with no stored Trade shows
                // the toast but stays on this screen, and any value other than the three known
                // ones gets the generic error toast.
                if(result.equalsIgnoreCase("success")){
                    Toast.makeText(this,"支付成功", Toast.LENGTH_SHORT).show();
                    if(trade!=null){
                        Intent intent = new Intent(this,OrderSuccessActivity.class);
                        intent.putExtra("trade",trade);
                        startActivity(intent);
                    }

                }else if(result.equalsIgnoreCase("fail")){
                    //支付失败
                    Toast.makeText(this,"支付失败", Toast.LENGTH_SHORT).show();
                }else if(result.equalsIgnoreCase("cancel")){
                    //取消支付
                    Toast.makeText(this,"取消支付", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(this,"支付异常", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Raw AsyncTask: the Integer method number given to execute arrives as params[0], and the
     * service result reaches onPostExecute as an Object that is cast back to a map.
     */
    class PaymentTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // The loading dialog opened here is closed first thing in onPostExecute, on every
            // outcome.
            DialogManager.showLoading(OrderConfirmActivity.this, "正在加载...");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the UI thread; a null return is treated as a network failure.
            return orderService.getChangeObject(token, order, (Integer)params[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            DialogManager.dimissDialog();

            Map<String, Object> objectMap = (Map<String, Object>) o;
            if (objectMap == null) {
                // The network_error string resource is used both for a null result and for a
                // missing charge.
                Toast.makeText(OrderConfirmActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            } else {
                // flag 1 means the server declined, and its msg is shown; any other flag value
                // goes on to look for a charge string.
                int flag = (Integer) objectMap.get("flag");
                if (flag == 1) {
                    String msg = (String) objectMap.get("msg");
                    Toast.makeText(OrderConfirmActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    String data = (String) objectMap.get("charge");

                    if (data == null) {
                        Toast.makeText(OrderConfirmActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    } else {
                        trade = (Trade) objectMap.get("trade");
                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        // The payment screen is addressed by an explicit component built from this
                        // app's own package name, and the charge string is passed under the
                        // payment library's CHARGE extra key.
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);

                        // The selection is cleared once the payment screen is launched, so a later
                        // tap on pay shows the choose-a-method toast until a method is picked
                        // again.
                        PAY = 0;
                        chkAlipay.setChecked(false);
                        chkWechat.setChecked(false);
                        isAlipay = false;
                        isWechatPay = false;
                    }
                }
            }
        }
    }


}
