/*
 * Shows a list of orders as rows inflated from my_orders_item, using a cached holder so each row's
 * views are looked up and given the app typeface only once. On every bind it fills in the order's
 * number, time, product, recipient, greeting, price and address details. It maps the numeric
 * status code to a Chinese label and loads the thumbnail asynchronously through Universal Image
 * Loader. Each order's unfolded flag decides whether the compact view or the detailed view is
 * shown. Tapping a row opens the order confirmation screen, but only for orders still awaiting
 * payment.
 */
package cn.daltator.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Order;
import cn.daltator.android.ui.activity.order.OrderConfirmActivity;
import cn.daltator.android.ui.widget.view.OrderRoundImageView;
import cn.daltator.android.utils.FontsUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * The caller's list as passed in. The adapter never copies or modifies it, and it reads the
	 * flag that chooses the folded or unfolded layout from each Order.
	 */
	private List<Order> orderList;
	//异步加载图片
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.mipmap.loading_photo)
			.showImageForEmptyUri(R.mipmap.loading_photo)
			.showImageOnFail(R.mipmap.loading_photo_failed)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();
			
	public MyOrderAdapter(Context _context,final List<Order> _orderList){
		mContext = _context;
		orderList = _orderList;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The order is fetched before the view is handled, and it is final so the click listener
		// below can capture it.
		final Order order = orderList.get(position);
		// A new row is set up once: its views are looked up into a ViewHolder, the typeface is
		// applied, and the holder is stored as the view's tag. A recycled row gets its holder back
		// from the tag instead.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_orders_item, parent, false);  
			viewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
			viewHolder.tvReceivingTime = (TextView) convertView.findViewById(R.id.tv_receiving_time);
			viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_order_product_name);
			viewHolder.tvSendPeopleName = (TextView) convertView.findViewById(R.id.tv_order_send_people_name);
			viewHolder.tvGreetingStr = (TextView) convertView.findViewById(R.id.tv_order_greeting_str);
			viewHolder.tvProductPrice = (TextView) convertView.findViewById(R.id.tv_order_product_price);
			viewHolder.tvTopState = (TextView) convertView.findViewById(R.id.tv_top_state);
			viewHolder.tvBottomState = (TextView) convertView.findViewById(R.id.tv_bottom_state);
			viewHolder.productThumbnail = (OrderRoundImageView) convertView.findViewById(R.id.imageview_order_thumbnail);
			viewHolder.rlInformationLayout = (RelativeLayout) convertView.findViewById(R.id.rl_order_imformation_layout);
			viewHolder.tvConsigneeName = (TextView) convertView.findViewById(R.id.tv_order_consignee_name);
			viewHolder.tvOrderAddressStr = (TextView) convertView.findViewById(R.id.tv_order_address_text);
			viewHolder.tvOrderTimeStr = (TextView) convertView.findViewById(R.id.tv_order_time_text);
			viewHolder.tvOrderPhone = (TextView) convertView.findViewById(R.id.tv_order_phone);
			viewHolder.textviewNo = (TextView) convertView.findViewById(R.id.textview_no);
			viewHolder.receivingTextview = (TextView) convertView.findViewById(R.id.receiving_textview);
			viewHolder.consigneeTextview = (TextView) convertView.findViewById(R.id.consignee_textview);
			viewHolder.textviewReceiving = (TextView) convertView.findViewById(R.id.textview_receiving);
			viewHolder.phoneTextview = (TextView) convertView.findViewById(R.id.phone_textview);
			viewHolder.addressTextview = (TextView) convertView.findViewById(R.id.address_textview);
			viewHolder.llOrderItemLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_item_layout);

			// Typefaces are set only when a row is created, since a recycled view keeps them and
			// only the text below changes per order.
			viewHolder.tvOrderNo.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvReceivingTime.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvProductName.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvSendPeopleName.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvGreetingStr.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvProductPrice.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvTopState.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvBottomState.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvConsigneeName.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvOrderAddressStr.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvOrderTimeStr.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.tvOrderPhone.setTypeface(FontsUtils.getTypeface(mContext));

			viewHolder.textviewNo.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.receivingTextview.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.consigneeTextview.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.textviewReceiving.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.phoneTextview.setTypeface(FontsUtils.getTypeface(mContext));
			viewHolder.addressTextview.setTypeface(FontsUtils.getTypeface(mContext));
			convertView.setTag(viewHolder);
		}else{
			  viewHolder = (ViewHolder) convertView.getTag();
		}
		// Everything from here runs on every bind, so each field must be overwritten for the
		// current order or it would show the previous order's data.
		viewHolder.tvOrderNo.setText(order.getOrderNo());
		viewHolder.tvReceivingTime.setText(order.getOrderTime());
		viewHolder.tvProductName.setText(order.getProductName());
		viewHolder.tvSendPeopleName.setText("送给："+order.getSendPeople());
		viewHolder.tvGreetingStr.setText("祝福："+order.getGreeting());
		// The price is an int shown with a yuan sign, so 128 is shown as "￥128".
		int price = order.getProductPrice();
		viewHolder.tvProductPrice.setText("￥"+price);
		// The status code sets both labels to the same text. Any code other than 10, 11, 21, 20,
		// 2, 9 and 99 sets no text, so the labels keep what they held before.
		final int statu = order.getStatu();
		if (statu == 10) {
			viewHolder.tvTopState.setText("等待支付");
			viewHolder.tvBottomState.setText("等待支付");
		}else if (statu == 11) {
			viewHolder.tvTopState.setText("支付完成");
			viewHolder.tvBottomState.setText("支付完成");
		}else if (statu == 21) {
			viewHolder.tvTopState.setText("已收货");
			viewHolder.tvBottomState.setText("已收货");
		}else if (statu == 20) {
			viewHolder.tvTopState.setText("等待收货");
			viewHolder.tvBottomState.setText("等待收货");
		}else if (statu == 2) {
			viewHolder.tvTopState.setText("交易完成");
			viewHolder.tvBottomState.setText("交易完成");
		}else if (statu == 9) {
			viewHolder.tvTopState.setText("交易已关闭");
			viewHolder.tvBottomState.setText("交易已关闭");
		}else if (statu == 99) {
			viewHolder.tvTopState.setText("交易已删除");
			viewHolder.tvBottomState.setText("交易已删除");
		}
		// The image is loaded with imageOptions. These show the loading placeholder while the
		// image loads or when the URI is empty, show the failure image on error, and cache the
		// image in memory and on disk.
		ImageLoader.getInstance().displayImage(
				order.getThumbnailSrc(),
				viewHolder.productThumbnail,imageOptions);
		viewHolder.tvConsigneeName.setText(order.getConsignee());
		viewHolder.tvOrderAddressStr.setText(order.getOrderAdrress());
		viewHolder.tvOrderTimeStr.setText(order.getOrderTime());
		viewHolder.tvOrderPhone.setText(order.getPhoneNumber());
		// Both branches set all four visibilities. A folded order shows only the top status label,
		// while an unfolded one hides that label and shows the bottom label, the detail block and
		// the greeting.
		if (!order.isUnfolded()) {
			viewHolder.tvTopState.setVisibility(View.VISIBLE);
			viewHolder.tvBottomState.setVisibility(View.GONE);
			viewHolder.rlInformationLayout.setVisibility(View.GONE);
			viewHolder.tvGreetingStr.setVisibility(View.GONE);
		}else {
			viewHolder.tvTopState.setVisibility(View.GONE);
			viewHolder.tvBottomState.setVisibility(View.VISIBLE);
			viewHolder.rlInformationLayout.setVisibility(View.VISIBLE);
			viewHolder.tvGreetingStr.setVisibility(View.VISIBLE);
		}
		
		// The listener is replaced on every bind so it always uses this row's order and status.
		viewHolder.llOrderItemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only status 10, awaiting payment, opens the confirmation screen with the order
				// under the key "order". Taps on orders with any other status do nothing.
				if (statu == 10) {
					Intent intent = new Intent(mContext,OrderConfirmActivity.class);
					//价格暂设为原价格
					order.setProductPrice(order.getProductPrice());
					intent.putExtra("order", order);
					mContext.startActivity(intent);
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Static, so it holds no reference to the adapter. One instance per inflated row caches that
	 * row's views.
	 */
	static class ViewHolder {

		TextView tvOrderNo;// 订单编号
		TextView tvReceivingTime;// 入账时间
		TextView tvProductName;// 商品名称
		TextView tvSendPeopleName;// 送给谁(送礼人)
		TextView tvGreetingStr;// 祝福语
		TextView tvProductPrice;// 商品价格
		TextView tvTopState;// 订单状态显示在缩略图下方
		TextView tvBottomState;// 订单状态显示在订单信息上方
		OrderRoundImageView productThumbnail;// 商品缩略图
		RelativeLayout rlInformationLayout;// 展开layout布局
		TextView tvConsigneeName;// 收货人姓名
		TextView tvOrderAddressStr;// 收货地址描述
		TextView tvOrderTimeStr;// 订单入账时间
		TextView tvOrderPhone;// 收货人电话
		TextView textviewNo;// 内为：订单编号
		TextView receivingTextview;// 内为：入账时间
		TextView consigneeTextview;// 内为：收货人
		TextView textviewReceiving;// 内为：收货地址
		TextView phoneTextview;// 内为：收货人电话
		TextView addressTextview;// 内为： 收货地址
		LinearLayout llOrderItemLayout;// 订单布局
	}
}
