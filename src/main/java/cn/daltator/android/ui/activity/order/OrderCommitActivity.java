/*
 * Shows an order handed in through the launching Intent under the key "order" and lets the user
 * complete its delivery details before confirming. onCreate binds the views, keeps the Intent,
 * fills the screen from the Order in initData, then sets up the title bar and fonts. The delivery
 * date comes from a bottom dialog listing the next 30 days, and the phone can be filled from the
 * result of ChoosePhoneActivity. On commit the trimmed text of the form fields is copied into that
 * same Order, which is then passed to OrderConfirmActivity.
 */
package cn.daltator.android.ui.activity.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.daltator.android.R;
import cn.daltator.android.data.app.ActivityTask;
import cn.daltator.android.data.entity.Order;
import cn.daltator.android.ui.activity.base.BaseActivity;
import cn.daltator.android.ui.widget.view.CustomNumberPicker;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

public class OrderCommitActivity extends BaseActivity {

	//导航条
	@ViewInject(R.id.order_commit_navigationbar)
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
	//祝福语
	@ViewInject(R.id.tv_order_greeting_str)
	private TextView tvGreetingStr;
	//收货人姓名
	@ViewInject(R.id.tv_consignee_name)
	private EditText etConsigneeName;
	//收货人姓名布局
	@ViewInject(R.id.ll_order_consignee)
	private LinearLayout llConsigneeLayout;

	//收货地址
	@ViewInject(R.id.et_order_address_text)
	private EditText etOrderAddress;
	//收货地址布局
	@ViewInject(R.id.ll_order_address)
	private LinearLayout llOrderAddressLayout;

	//收货时间
	@ViewInject(R.id.tv_order_time_text)
	private TextView tvOrderTimeStr;
	//收货时间布局
	@ViewInject(R.id.ll_order_time)
	private LinearLayout llOrderTimeLayout;

	//收货人手机号
	@ViewInject(R.id.tv_order_phone)
	private EditText etOrderPhone;
	//收货人手机号布局
	@ViewInject(R.id.ll_order_phone)
	private LinearLayout llOrderPhoneLayout;

	//订单留言
	@ViewInject(R.id.et_order_mark)
	private EditText etOrderMark;

	//提交按钮
	@ViewInject(R.id.bt_order_commit)
	private Button btOrderCommit;


	//接收intent传过来的order实体
	private Intent intent;

	//收货人姓名标签
	@ViewInject(R.id.tv_consignee_name_text)
	private TextView tvNameText;

	//收货地址标签
	@ViewInject(R.id.tv_order_adrress_text)
	private TextView tvOrderAddressText;

	//收货时间标签
	@ViewInject(R.id.tv_order_time)
	private TextView tvOrderTime;

	//收货人手机号标签
	@ViewInject(R.id.tv_order_phone_text)
	private TextView tvOrderPhoneText;

	//订单留言标签
	@ViewInject(R.id.tv_order_mark_label)
	private TextView tvOrderMarkLabel;

	/**
	 * Shared scratch calendar for the date dialog; each loop pass resets it to the current time
	 * before adding days, so earlier passes never accumulate.
	 */
	private Calendar mDate = Calendar.getInstance();

	//上个页面传过来的order
	private Order order;

	//提取数据
	private String consigneeStr, addressStr, timeStr, phoneStr, markStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_commit);
		// Binds the @ViewInject fields and @OnClick handlers against the layout just set, so it
		// must follow setContentView and come before every method below that touches a view.
		ViewUtils.inject(this);
		// preferences and token are inherited fields; token falls back to an empty string when no
		// login state was saved.
		preferences = getSharedPreferences("login_state", MODE_PRIVATE);
		token = preferences.getString("token", "");

		// Must be set before initData, which reads the order from it.
		intent = getIntent();

		ActivityTask.addActivity(this);


		//初始化数据
		initData();
		//初始化标题view
		initTitleView();
		//初始化字体
		initFont();


	}


	@OnClick(R.id.ll_order_time)
	public void chooseReceiptDateTime(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final Dialog dialog = builder.create();
		dialog.show();
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.timer_picker_dialog, null);
		//未来30天的日期
		final String[] values = new String[30];
		// i runs from 1 to 30, so today is excluded: values[0] is tomorrow and values[29] is 30
		// days ahead, each formatted as the date plus the weekday name.
		for (int i = 1; i < 31; i++) {
			mDate.setTime(new Date());
			mDate.add(Calendar.DATE, i);
			values[i - 1] = (String) DateFormat.format("yyyy-MM-dd EEEE", mDate);
			LogUtils.e("values[" + (i - 1) + "]:" + values[i - 1]);
		}
		final CustomNumberPicker datePicker = (CustomNumberPicker) dialogView.findViewById(R.id.np_date);

		datePicker.setDisplayedValues(values);
		datePicker.setMaxValue(values.length - 1);
		datePicker.setMinValue(0);
		// Index 1 preselects the second entry, the day after tomorrow; with wrapping off, the
		// wheel stops at index 0 and index 29 instead of cycling.
		datePicker.setValue(1);
		datePicker.setWrapSelectorWheel(false);

		Button btn_timer_cancel = (Button) dialogView.findViewById(R.id.btn_timer_cancel);
		Button btn_timer_commit = (Button) dialogView.findViewById(R.id.btn_timer_commit);
		TextView tvLabel = (TextView) dialogView.findViewById(R.id.tv_label);
		final ToggleButton toggleButton = (ToggleButton) dialogView.findViewById(R.id.tgb);


		tvLabel.setTypeface(FontsUtils.getTypeface(this));
		btn_timer_cancel.setTypeface(FontsUtils.getTypeface(this));
		btn_timer_commit.setTypeface(FontsUtils.getTypeface(this));

		// The dialog was already shown above, and its window content is replaced here with the
		// inflated picker layout, anchored to the bottom of the screen.
		dialog.getWindow().setContentView(dialogView);

		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		btn_timer_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_timer_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only this button writes a date; the label text, not a Date, becomes the order
				// time that commit later checks and stores.
				tvOrderTimeStr.setText(values[datePicker.getValue()]);
				dialog.dismiss();
			}
		});

		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The early-delivery flag is written to the Order as soon as the toggle is tapped,
				// whether the date is then confirmed or cancelled; with no Order the tap has no
				// effect.
				if(order!=null){
					if(toggleButton.isChecked()){
						order.setIsEarlier(1);
					}else{
						order.setIsEarlier(0);
					}
				}

			}
		});
	}


	/**
	 * 初始化字体
	 */
	private void initFont() {
		tvProductName.setTypeface(FontsUtils.getTypeface(this));
		tvSendPeopleName.setTypeface(FontsUtils.getTypeface(this));
		tvGreetingStr.setTypeface(FontsUtils.getTypeface(this));
		tvProductPrice.setTypeface(FontsUtils.getTypeface(this));


		etConsigneeName.setTypeface(FontsUtils.getTypeface(this));

		etOrderAddress.setTypeface(FontsUtils.getTypeface(this));

		tvOrderTimeStr.setTypeface(FontsUtils.getTypeface(this));

		etOrderPhone.setTypeface(FontsUtils.getTypeface(this));

		btOrderCommit.setTypeface(FontsUtils.getTypeface(this));

		tvNameText.setTypeface(FontsUtils.getTypeface(this));
		tvOrderAddressText.setTypeface(FontsUtils.getTypeface(this));
		tvOrderTime.setTypeface(FontsUtils.getTypeface(this));
		tvOrderPhoneText.setTypeface(FontsUtils.getTypeface(this));
		tvOrderMarkLabel.setTypeface(FontsUtils.getTypeface(this));
		etOrderMark.setTypeface(FontsUtils.getTypeface(this));
	}


	/**
	 * 选择电话按钮被点击
	 *
	 * @param view
	 */
	@OnClick(R.id.ll_order_phone)
	public void choosPhone(View view) {
		Intent intent = new Intent(this, ChoosePhoneActivity.class);
		// The chosen number comes back through onActivityResult under request code CHOOSE_PHONE.
		startActivityForResult(intent, CHOOSE_PHONE);

	}

	public static final int CHOOSE_PHONE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finish with no result Intent, such as backing out of the picker, leaves the phone
		// field untouched; resultCode is not checked, so any returned Intent is read.
		if (null == data) {
			return;
		}
		switch (requestCode) {
			case CHOOSE_PHONE:
				String phone = data.getStringExtra("phone");
				etOrderPhone.setText(phone);
				break;
			default:
				break;
		}
	}


	/**
	 * Copies the trimmed form text into the five string fields; commit calls it only after the
	 * address and time checks pass.
	 */
	private void getDataFromUi() {
		consigneeStr = etConsigneeName.getText().toString().trim();

		addressStr = etOrderAddress.getText().toString().trim();

		timeStr = tvOrderTimeStr.getText().toString().trim();

		phoneStr = etOrderPhone.getText().toString().trim();

		markStr = etOrderMark.getText().toString().trim();
	}

	/**
	 * 初始化数据，从订单实体中读取商品、地址和电话
	 */
	private void initData() {
		//获取传过来的数据
		if (intent != null) {
			// The Order kept here is the same object that commit later fills in and forwards to
			// the confirm screen.
			order = (Order) intent.getSerializableExtra("order");
			//商品名
			tvProductName.setText(order.getProductName());

			//价格
			tvProductPrice.setText("￥" + order.getProductPrice());

			//送给
			tvSendPeopleName.setText("送给：" + order.getSendPeople());

			//送给姓名
			etConsigneeName.setText(order.getSendPeople());

			//送给祝福语
			tvGreetingStr.setText("祝福：" + order.getGreeting());

			//加载图片
			ImageLoader.getInstance().displayImage(order.getThumbnailSrc(), productThumbnail, imageOptions);

			//收货地址  ,如果没有地址，显示--提示文字
			String address = order.getOrderAdrress();


			// An empty address leaves the field empty with a hint, so commit keeps refusing until
			// the user types one; the phone below gets the same treatment but is not required by
			// commit.
			if (address == null || "".equalsIgnoreCase(address)) {
				//收货地址文本框
				etOrderAddress.setHint("请添加收货地址");
			} else {
				etOrderAddress.setText(address);
			}


			//收货人手机号  ,如果没有手机号，显示--提示文字
			String phone = order.getPhoneNumber();
			if (phone == null || "".equalsIgnoreCase(phone)) {
				//收货人手机号
				etOrderPhone.setHint("手机号尚未填写,请添加手机号");
			} else {
				etOrderPhone.setText(phone);
			}
		} else {

			// Without an Intent only placeholders are shown and order stays null, so commit
			// validates the form but never moves on.
			tvProductName.setText("未知");

			//价格
			tvProductPrice.setText("￥未知");

			//送给
			tvSendPeopleName.setText("送给：未填写");


			//送给祝福语
			tvGreetingStr.setText("祝福：未填写");

		}


	}

	/**
	 * 初始化
	 */
	private void initTitleView() {
		navigationBar.setTitleText(R.string.app_name);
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
	 * 点击提交按钮,提交信息
	 *
	 * @param view
	 */
	@OnClick(R.id.bt_order_commit)
	public void commit(View view) {
		//判断地址和时间是否为空，否则提示为空
		if ("".equalsIgnoreCase(etOrderAddress.getText().toString().trim())) {
			// Checks run in order, address before time, so only the first missing field is
			// reported per tap.
			Toast.makeText(this, "请添加收货地址", Toast.LENGTH_SHORT).show();
		} else if ("".equalsIgnoreCase(tvOrderTimeStr.getText().toString().trim())) {
			Toast.makeText(this, "请添加收货时间", Toast.LENGTH_SHORT).show();
		} else {
			//从界面获取数据
			getDataFromUi();
			// A null order ends the tap silently after validation.
			if (order != null) {
				//填充order
				order.setConsignee(consigneeStr);

				// orderAdrress and the other fields are overwritten with what the form shows,
				// including an empty consignee, phone or mark.
				order.setOrderAdrress(addressStr);

				order.setOrderTime(timeStr);

				order.setPhoneNumber(phoneStr);

				order.setMark(markStr);

				//跳转到确认页面，显示详细信息
				Intent intent = new Intent(this, OrderConfirmActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
			}
		}
	}


}
