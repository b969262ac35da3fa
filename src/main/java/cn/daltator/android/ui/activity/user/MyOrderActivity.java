/*
 * Lists the signed-in user's orders and offers a call to the gift hotline. onCreate injects the
 * views, reads the token from the "login_state" preferences and sets up the navigation bar.
 * onResume starts an OrderTask each time the screen comes to the front; the task shows a loading
 * dialog, fetches orders through OrderService and binds them to the list with a fresh
 * MyOrderAdapter.
 */
package cn.daltator.android.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Order;
import cn.daltator.android.data.module.order.OrderService;
import cn.daltator.android.ui.adapter.MyOrderAdapter;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */
public class MyOrderActivity extends Activity {
		@ViewInject(R.id.my_order_navigationbar)
		private NavigationBar navigationBar;

		@ViewInject(R.id.lv_my_orders)
		private ListView lvOrders;

		@ViewInject(R.id.bt_hot_line)
		private RelativeLayout btHotLine;

		@ViewInject(R.id.bt_hot_textview)
		private TextView tvHotLineLabel;

		/**
		 * Starts empty and is replaced by the list from each successful OrderTask.
		 */
		private List<Order> orders = new ArrayList<Order>();
		private String token;
		private SharedPreferences preferences;

		private OrderService orderService;
		public MyOrderActivity() {
				orderService = new OrderService();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.my_orders);
				ViewUtils.inject(this);
				preferences = getSharedPreferences("login_state", MODE_PRIVATE);

				// Read only in onCreate, so every reload on resume uses the token present when the
				// screen was created.
				token = preferences.getString("token", "");

				// 设置字体
				tvHotLineLabel.setTypeface(FontsUtils.getTypeface(this));
				initView();
		}

		@Override
		protected void onResume() {
				super.onResume();
				// Reloading here means the list is refreshed on first display and again whenever
				// the user returns to this screen.
				initData();
		}

		/****************************************
		 * 方法说明:初始化数据
		 */
		private void initData() {
				new OrderTask().execute();
		}

		/***************************************
		 * 方法说明:初始化视图
		 */
		private void initView() {
				navigationBar.setTitleText("我的订单");
				navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
				navigationBar.setRightButtonVisible(View.GONE);
				navigationBar
								.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {
										@Override
										public void onLeftClickListener() {
												MyOrderActivity.this.finish();
										}

										@Override
										public void onRightClickListener() {

										}
								});
		}

		@OnClick(R.id.bt_hot_line)
		public void hotLine(View view) {
				// The call is only placed after Ok in the confirm dialog; cancel leaves the screen
				// as it is.
				DialogManager.showConfirmDialog(this, "致电专属礼物顾问",
								"400-000-0000", new DialogManager.OnConfirmListener() {
										@Override
										public void Ok() {
												// ACTION_CALL with a tel: URI places the call
												// directly instead of opening the dialer.
												Intent phoneIntent = new Intent(
																"android.intent.action.CALL", Uri.parse("tel:" + "4000000000"));
										//手机拨打电话
										 MyOrderActivity.this.startActivity(phoneIntent);
										}

										@Override
										public void cancel() {

										}
								});
		}

		/**
		 * 加载订单数据
		 * 
		 */
		class OrderTask extends AsyncTask<Object, Object, Object> {
				@Override
				protected void onPreExecute() {
						super.onPreExecute();
						DialogManager.showLoading(MyOrderActivity.this, "正在加载...");
				}

				@Override
				protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						Map<String, Object> map = (Map<String, Object>) result;
						if (map == null) {
								DialogManager.dimissDialog();
								Toast.makeText(
												MyOrderActivity.this,
												MyOrderActivity.this.getResources().getString(R.string.network_error),
												Toast.LENGTH_SHORT).show();

						}
						else {
							int flag = (Integer)map.get("flag");
								// Flag 1 means the server refused the request and msg holds the
								// reason; any other value carries the orders list.
								if ( flag == 1) {
										DialogManager.dimissDialog();
										String msg = (String)map.get("msg");
										Toast.makeText(MyOrderActivity.this, msg,
														Toast.LENGTH_SHORT).show();
								}
								else {
										orders = (List<Order>) map.get("orders");
										// A new adapter per load replaces the previous one rather
										// than merging into it.
										MyOrderAdapter myOrderAdapter = new MyOrderAdapter(
														MyOrderActivity.this, orders);
										lvOrders.setAdapter(myOrderAdapter);
										DialogManager.dimissDialog();
								}

						}
				}

				@Override
				protected Object doInBackground(Object... params) {
						// Runs off the UI thread; its returned map, or null when there is no
						// reply, goes straight to onPostExecute.
						return orderService.getOrders(token);
				}
		}
}
