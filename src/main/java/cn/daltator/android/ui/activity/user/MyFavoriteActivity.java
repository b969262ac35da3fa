/*
 * Shows the signed-in user's favourite products in a staggered grid. onCreate reads the token from
 * the "login_state" preferences, prepares an ImageFetcher and a StaggeredAdapter, then runs one
 * ContentTask with type 0. That task shows a loading dialog, fetches the products through
 * ProductService and fills the adapter. preferences and token are not declared in this class, so
 * they are inherited; onResume refreshes the token but does not reload the list.
 */
package cn.daltator.android.ui.activity.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.module.product.ProductService;
import cn.daltator.android.ui.activity.base.BaseActivity;
import cn.daltator.android.ui.adapter.StaggeredAdapter;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.staggeredutil.ImageFetcher;

import com.etsy.android.grid.StaggeredGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Map;

/**
 * 我喜欢的礼物
 */
public class MyFavoriteActivity extends BaseActivity {
		private ProductService productService;
		private StaggeredAdapter adapter;
		private ImageFetcher mImageFetcher;
		@ViewInject(R.id.my_favorite_view)
		private StaggeredGridView gridView;
		@ViewInject(R.id.nav_my_favorite)
		private NavigationBar navigationBar;

		public MyFavoriteActivity() {
				// Created in the constructor, so the service exists before onCreate and before any
				// ContentTask reads it.
				productService = new ProductService();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.my_favorite_product);
				ViewUtils.inject(this);
				initNavView();
				preferences = getSharedPreferences("login_state", MODE_PRIVATE);
				token = preferences.getString("token", "");

				// 初始化图片加载类，显示无加载图片的样式
				mImageFetcher = new ImageFetcher(this, 240);
				// Placeholder shown in a cell while its picture loads; fade-in is switched on
				// next.
				mImageFetcher.setLoadingImage(R.mipmap.loading_photo);
				mImageFetcher.setImageFadeIn(true);
				adapter = new StaggeredAdapter(this, mImageFetcher);

				// Type 0 makes onPostExecute use addItem; the token read just above is the task's
				// only parameter.
				new ContentTask(this, 0).execute(token);
		}

		@Override
		protected void onResume() {
				super.onResume();
				preferences = getSharedPreferences("login_state", MODE_PRIVATE);
				token = preferences.getString("token", "");
		}

		/***************************************
		 * 方法说明:初始化navigation
		 */
		private void initNavView() {
				navigationBar.setTitleText("我喜欢的礼物");
				navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
				navigationBar.setRightButtonVisible(View.GONE);
				navigationBar
								.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {
										@Override
										public void onLeftClickListener() {
												MyFavoriteActivity.this.finish();
										}
										@Override
										public void onRightClickListener() {

										}
								});
		}

		/**
		 * Loads favourites for one token and merges them into the shared adapter; mType picks the
		 * merge: 1 puts the new products at the top, 2 at the end, and any other value goes
		 * through addItem.
		 */
		private class ContentTask extends
						AsyncTask<String, Integer, Map<String, Object>> {
				private Context mContext;
				private int mType = 0;

				public ContentTask(Context context, int type) {
						super();
						mContext = context;
						mType = type;
				}

				@Override
				protected Map<String, Object> doInBackground(String... params) {
						// 网络获取数据
						return  productService.getMyFavoriteProducts(params[0]);
				}

				@Override
				protected void onPostExecute(Map<String, Object> map) {
						// The loading dialog from onPreExecute is closed first, so it goes away on
						// every outcome, including a null map from a failed request.
						DialogManager.dimissDialog();
						if (map == null) {
								Toast
												.makeText(
																MyFavoriteActivity.this,
																MyFavoriteActivity.this
																				.getResources()
																				.getString(
																								R.string.network_error),
																Toast.LENGTH_SHORT).show();
						}
						else {
								int flag = (Integer)map.get("flag");
								// Flag 1 is a server-side failure with its reason in msg; any
								// other value means the products list is present.
								if (flag == 1) {
										String msg = (String)map.get("msg");
										Toast.makeText(MyFavoriteActivity.this,
														msg, Toast.LENGTH_SHORT).show();
								}
								else {
										List<Product> products = (List<Product>)map.get("products");
										// Each branch sets the adapter on the grid again and then
										// notifies it, so the grid shows the adapter's merged
										// contents.
										if (mType == 1) {
												adapter.addItemTop(products);
												gridView.setAdapter(adapter);
												adapter.notifyDataSetChanged();
										}
										else if (mType == 2) {
												adapter.addItemLast(products);
												gridView.setAdapter(adapter);
												adapter.notifyDataSetChanged();
										}
										else {
												adapter.addItem(products);
												gridView.setAdapter(adapter);
												adapter.notifyDataSetChanged();
										}
								}

						}
				}

				@Override
				protected void onPreExecute() {
						super.onPreExecute();
						DialogManager.showLoading(MyFavoriteActivity.this, "正在加载...");
				}
		}
}
