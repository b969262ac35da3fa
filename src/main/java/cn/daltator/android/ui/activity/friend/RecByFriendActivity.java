/*
 * Shows a staggered grid of products suggested for a friend, who arrives in the intent as the
 * Serializable "friend" extra. onCreate reads a token from the "login_state" preferences, builds
 * the grid with a text header, and starts ContentTask with the friend's pid only when the token is
 * non-empty. The task calls ProductService off the main thread. Back on the main thread, it hides
 * the loading dialog, sets the header label from the result's "type" and hands the products to the
 * adapter. The token, adapter, header label and friend are fields shared with the task.
 */
package cn.daltator.android.ui.activity.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.module.product.ProductService;
import cn.daltator.android.ui.adapter.StaggeredAdapter;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.staggeredutil.ImageFetcher;

import com.etsy.android.grid.StaggeredGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

public class RecByFriendActivity extends Activity {

	private Intent intent;
	private Friend mFriend;
	@ViewInject(R.id.rec_by_friend_view)
	private StaggeredGridView gridView;
	private StaggeredAdapter staggeredAdapter;
	private ImageFetcher mImageFetcher;
	/**
	 * Empty string when the preferences hold no "token", and an empty token means no products are
	 * requested.
	 */
	private String token;
	// 存储 数据
	private SharedPreferences sharedPreferences;
	private ProductService productService=new ProductService();
	@ViewInject(R.id.nav_recbyfriend)
	private NavigationBar navigationBar;
	private TextView tvLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rec_by_friend);
		ViewUtils.inject(this);
		intent=getIntent();
		initNavView();

		sharedPreferences = getSharedPreferences("login_state", Context.MODE_PRIVATE);
		token = sharedPreferences.getString("token", "");

		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.mipmap.loading_photo);
		mImageFetcher.setImageFadeIn(true);

		View header = LayoutInflater.from(this).inflate(
				R.layout.rec_by_friend_header, null);
		tvLabel = (TextView) header.findViewById(R.id.label_textview);
		tvLabel.setTypeface(FontsUtils.getTypeface(this));
		// The header goes in before setAdapter, and ContentTask later writes the result message
		// into its label.
		gridView.addHeaderView(header);
		gridView.setFastScrollEnabled(false);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		staggeredAdapter = new StaggeredAdapter(this, mImageFetcher);

		gridView.setAdapter(staggeredAdapter);

		staggeredAdapter.notifyDataSetChanged();

		// Needs both an intent and a non-empty token; otherwise the grid stays empty and no
		// request is sent.
		if (intent!=null&&!"".equalsIgnoreCase(token)) {
			mFriend = (Friend) intent.getSerializableExtra("friend");
			staggeredAdapter.setFriend(mFriend);
			initProductData();

		}
	}

	private void initNavView() {
		navigationBar.setTitleText("适合朋友的礼物");
		navigationBar.setRightButtonVisible(View.GONE);
		navigationBar.setTitleLeftButtonBackground(getResources().getDrawable(
				R.mipmap.ic_close));
		navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {

			@Override
			public void onRightClickListener() {

			}

			@Override
			public void onLeftClickListener() {
				finish();

			}
		});
	}
	private void initProductData() {

		String fid = mFriend.getPid();
		// Type 0 sends the result through the plain addItem branch in onPostExecute, not
		// addItemTop (1) or addItemLast (2).
		new ContentTask(this, 0).execute(fid);
	}
	/**
	 * Loads the friend's products in the background. mType chooses how they reach the adapter: 1
	 * uses addItemTop, 2 uses addItemLast, and any other value uses addItem.
	 */
	private class ContentTask extends AsyncTask<String, Integer, Map<String, Object>> {

		private Context mContext;

		private int mType = 0;

		public ContentTask(Context context, int type) {
			mContext = context;
			mType = type;
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {

			// params[0] is the friend's pid from initProductData. A null map returned here is
			// shown as the network error toast.
			return productService.getProductsForFriend(token, params[0]);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// Runs first, so the dialog shown in onPreExecute is dismissed on every outcome,
			// including a null result.
			DialogManager.dimissDialog();

			if (result == null) {
				Toast.makeText(RecByFriendActivity.this,
						RecByFriendActivity.this.getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			} else {
				// Flag 1 means the map carries a "msg" to show as a toast in place of products.
				// Any other flag value is handled as success.
				int flag = (Integer) result.get("flag");
				if (flag == 1) {
					String msg = (String) result.get("msg");
					Toast.makeText(RecByFriendActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
				} else {
					int type = (Integer) result.get("type");
					// Type 0 says there is nothing especially suited to the friend and that
					// popular gifts were picked instead. Type 1 says the gifts below suit the
					// friend. Any other type leaves the label unchanged.
					if (type == 0) {
						// Html.fromHtml makes the font tag colour the friend's name red inside the
						// sentence.
						tvLabel.setText(Html.fromHtml("暂时没有特别适合"
								+ "<font color=red>"
								+ mFriend.getName()
								+ "</font>"
								+ "的礼品，我们为您挑选了大众喜欢的一些礼品"));
					} else if (type == 1) {
						tvLabel.setText(Html.fromHtml("以下礼品适合送给："
								+ "<font color=red>"
								+ mFriend.getName()
								+ "</font>"));
					}
					List<Product> products = (List<Product>) result.get("products");
					// Without a "products" list the grid is left as it was, although the label may
					// already have changed above.
					if (products != null) {
						 if (mType == 1) {
							 staggeredAdapter.addItemTop(products);
							 // Each branch sets the adapter on the grid again and then notifies
							 // it, so the grid redraws with the merged items.
							 gridView.setAdapter(staggeredAdapter);
							 staggeredAdapter.notifyDataSetChanged();

						 }
						 else if(mType == 2){
							 staggeredAdapter.addItemLast(products);
							 gridView.setAdapter(staggeredAdapter);
							 staggeredAdapter.notifyDataSetChanged();

						 }
						 else
						 {
							 staggeredAdapter.addItem( products);
							 gridView.setAdapter(staggeredAdapter);
							 staggeredAdapter.notifyDataSetChanged();

						 }
						int more = (Integer) result.get("more");


					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the main thread before doInBackground starts, and dismissed at the top of
			// onPostExecute.
			DialogManager.showLoading(RecByFriendActivity.this, "正在加载...");
		}
	}

}
