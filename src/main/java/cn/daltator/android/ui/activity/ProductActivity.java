/*
 * Shows the product passed in the "product" extra, then refreshes it from the server in
 * DetailTask. DetailTask replaces the product, sets the like state, and fills the image strip, the
 * HTML body and the list of suitable friends. LikeTask toggles the favorite on the server and, on
 * success, flips isLike and changes the shown count by one without fetching again. Both tasks
 * report a null result as a network error and flag 1 as a server message.
 */
package cn.daltator.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.entity.ProductImage;
import cn.daltator.android.data.module.product.ProductService;
import cn.daltator.android.ui.activity.base.BaseActivity;
import cn.daltator.android.ui.activity.order.PresentPurchaseActivity;
import cn.daltator.android.ui.adapter.ProductSuitFriendAdapter;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.MyListView;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品详情：图片、介绍、喜欢，适合送的好友，以及“送给TA”
 */
public class ProductActivity extends BaseActivity {

	@ViewInject(R.id.product_navigationbar)
	private NavigationBar navigationBar;
	@ViewInject(R.id.ll_product_images)
	private LinearLayout llProductImages;
	@ViewInject(R.id.tv_product_name)
	private TextView tvProductName;
	@ViewInject(R.id.tv_product_price)
	private TextView tvProductPrice;
	@ViewInject(R.id.bt_product_like)
	private Button btProductLike;
	@ViewInject(R.id.tv_product_like_count)
	private TextView tvProductLikeCount;
	@ViewInject(R.id.tv_product_body)
	private TextView tvProductBody;
	@ViewInject(R.id.tv_product_suit_text)
	private TextView tvProductSuitText;
	@ViewInject(R.id.lv_product_suit_friends)
	private MyListView lvSuitFriends;
	@ViewInject(R.id.bt_product_buy)
	private Button btProductBuy;

	private ProductService productService = new ProductService();
	private Product product;
	// 从好友推荐页进入时的好友，可为空
	private Friend friend;
	// 1 已喜欢
	private int isLike;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		ViewUtils.inject(this);

		// Both extras are read before anything is drawn. showProduct and DetailTask dereference
		// product, so the caller must supply it; friend may be null and is passed on unchanged to
		// the purchase screen.
		product = (Product) getIntent().getSerializableExtra("product");
		friend = (Friend) getIntent().getSerializableExtra("friend");

		initTitleView();
		initFont();
		// Fields from the extra are shown at once while isLike is still 0, so the button reads
		// "喜欢" until DetailTask returns the real state.
		showProduct();
		initEvent();
		new DetailTask().execute();
	}

	private void initTitleView() {
		navigationBar.setTitleText("礼物详情");
		navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
		navigationBar.setRightButtonVisible(View.GONE);
		navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {
			@Override
			public void onLeftClickListener() {
				ProductActivity.this.finish();
			}

			@Override
			public void onRightClickListener() {

			}
		});
	}

	private void initFont() {
		tvProductName.setTypeface(FontsUtils.getTypeface(this));
		tvProductPrice.setTypeface(FontsUtils.getTypeface(this));
		btProductLike.setTypeface(FontsUtils.getTypeface(this));
		tvProductLikeCount.setTypeface(FontsUtils.getTypeface(this));
		tvProductBody.setTypeface(FontsUtils.getTypeface(this));
		tvProductSuitText.setTypeface(FontsUtils.getTypeface(this));
		btProductBuy.setTypeface(FontsUtils.getTypeface(this));
	}

	/**
	 * 名称、价格和喜欢数
	 */
	private void showProduct() {
		tvProductName.setText(product.getName());
		// The price is in whole yuan; for example, 199 is shown as ￥199.
		tvProductPrice.setText("￥" + product.getPrice());
		showLike();
	}

	private void showLike() {
		btProductLike.setText(isLike == 1 ? "已喜欢" : "喜欢");
		tvProductLikeCount.setText(String.valueOf(product.getFavorite()));
	}

	private void addImage(String url) {
		ImageView imageView = new ImageView(this);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.rightMargin = 10;
		llProductImages.addView(imageView, params);
		// The image loads asynchronously with BaseActivity's imageOptions, so the placeholder
		// shows until it arrives and a failure shows the failed image.
		ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
	}

	private void initEvent() {
		btProductLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a stored token, no like request is sent and a toast only asks the user
				// to log in.
				if ("".equals(token)) {
					Toast.makeText(ProductActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				} else {
					new LikeTask().execute();
				}
			}
		});
		btProductBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductActivity.this, PresentPurchaseActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("friend", friend);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载商品详情
	 */
	private class DetailTask extends AsyncTask<Void, Integer, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogManager.showLoading(ProductActivity.this, "正在加载...");
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Only the service call runs in the background; every view update waits for
			// onPostExecute.
			return productService.getProductDetailsInfo(token, product.getPid());
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> map) {
			// The dialog is closed first, so it goes away on every outcome, including errors.
			DialogManager.dimissDialog();
			if (map == null) {
				Toast.makeText(ProductActivity.this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Unboxing requires an Integer flag in every response. A value of 1 means the server
			// rejected the request, and msg holds its text.
			if ((Integer) map.get("flag") == 1) {
				Toast.makeText(ProductActivity.this, (String) map.get("msg"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// If the response has no product, the one from the extra is kept, so later uses of
			// product stay non-null.
			if (map.get("product") != null) {
				product = (Product) map.get("product");
			}
			// isLike must be present as an Integer. A value of 1 means already liked and sets the
			// button text through showProduct.
			isLike = (Integer) map.get("isLike");
			showProduct();

			llProductImages.removeAllViews();
			List<ProductImage> images = (List<ProductImage>) map.get("images");
			if (images != null && images.size() > 0) {
				for (ProductImage image : images) {
					addImage(image.getF());
				}
			} else {
				// With no detail images, the product's thumbnail url is shown as the only image.
				addImage(product.getUrl());
			}

			String body = (String) map.get("body");
			if (body != null) {
				tvProductBody.setText(Html.fromHtml(body));
			}

			// 贵人在前，好友在后
			List<Friend> friends = new ArrayList<Friend>();
			// friends1 entries are added before friends0 entries. For example, 2 and 3 entries
			// give a list of 5, with the first 2 taken from friends1.
			if (map.get("friends1") != null) {
				friends.addAll((List<Friend>) map.get("friends1"));
			}
			if (map.get("friends0") != null) {
				friends.addAll((List<Friend>) map.get("friends0"));
			}
			// The heading is hidden when both lists are empty or missing. The adapter is still
			// set, with an empty list.
			tvProductSuitText.setVisibility(friends.size() > 0 ? View.VISIBLE : View.GONE);
			lvSuitFriends.setAdapter(new ProductSuitFriendAdapter(ProductActivity.this,
					friends, product));
		}
	}

	/**
	 * 喜欢 / 取消喜欢
	 */
	private class LikeTask extends AsyncTask<Void, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			String pid = String.valueOf(product.getPid());
			// The request is chosen from the current state: if already liked it cancels, otherwise
			// it adds. isLike changes only after the request succeeds.
			if (isLike == 1) {
				return productService.cancelFavorite(token, pid);
			}
			return productService.addFavorite(token, pid);
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			if (map == null) {
				Toast.makeText(ProductActivity.this,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			} else if ((Integer) map.get("flag") == 1) {
				Toast.makeText(ProductActivity.this, (String) map.get("msg"),
						Toast.LENGTH_SHORT).show();
			} else {
				// The state and count change only on success. For example, not liked with 12 likes
				// becomes liked with 13, and a later cancel brings the count back to 12.
				isLike = isLike == 1 ? 0 : 1;
				product.setFavorite(product.getFavorite() + (isLike == 1 ? 1 : -1));
				showLike();
			}
		}
	}
}
