/*
 * Shows products in a staggered grid with a header and a footer, and loads them one page at a time
 * through a background task. The first page is requested when the view is created. Later pages are
 * requested when scrolling stops at the end of the grid or when the footer button is tapped; both
 * go through a handler message that raises the page counter. Price and tag events from the bus
 * reset the counter, clear the adapter, store the new filter value and start again. The scroll
 * listener, handler, event handler and task results all share the fields pager, isLoading and
 * isScollingLoading.
 */
package cn.daltator.android.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.NoticeEvent;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.module.product.ProductService;
import cn.daltator.android.ui.activity.MainActivity;
import cn.daltator.android.ui.adapter.StaggeredAdapter;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.staggeredutil.ImageFetcher;

import com.etsy.android.grid.StaggeredGridView;
import com.lidroid.xutils.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class PriceFragment extends BaseFragment {

	/**
	 * Holds the last "more" value from the server, where 0 means no further pages and 1 means
	 * another page exists; it is -1 until the first successful result.
	 */
	private int more = -1;
	/**
	 * The 1-based page number sent with each request. It is raised before a follow-up load and
	 * lowered again when that load fails, so it names the page last asked for or shown.
	 */
	private int pager = 1;
	private ContentTask task; // the newest page load, dropped when the filter changes

	private StaggeredGridView gridView;
	private Button btnLoadingMore;
	private ProgressBar loadingMorePregressbar;
	private StaggeredAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private ProductService productService = new ProductService();
	private String token;
	/**
	 * True while further pages may be requested; the handler loads only when it is set, and a
	 * response with more equal to 0 clears it.
	 */
	private boolean isLoading = true;

	private int mScrollState;

	/**
	 * Stays true until the first request returns, and price events are ignored until then.
	 */
	private boolean isFirstLoading = true;
	/**
	 * Set when a scroll or tap queues a page request and cleared in onPostExecute, so repeated
	 * idle events at the end of the list don't queue a second load in the meantime.
	 */
	private boolean isScollingLoading = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.staggered_layout, container,
				false);
		// Unregistered in onDestroyView, so filter events only reach a fragment whose views exist.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		gridView = (StaggeredGridView) view.findViewById(R.id.staggered_view);

		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.mipmap.loading_photo);
		mImageFetcher.setImageFadeIn(true);

		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.text, null);
		
		// The header and footer count as grid items, so totalItemCount in the scroll listener
		// includes them.
		gridView.addHeaderView(header);
		View footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_more, null);
		loadingMorePregressbar = (ProgressBar) footer
				.findViewById(R.id.pagination_loading_more);
		btnLoadingMore = (Button) footer.findViewById(R.id.btn_loading_more);
		gridView.addFooterView(footer);
		btnLoadingMore.setTypeface(FontsUtils.getTypeface(getActivity()));

		gridView.setFastScrollEnabled(true);
		gridView.setAnimationCacheEnabled(false);

		mAdapter = new StaggeredAdapter(getActivity(), mImageFetcher);
		mAdapter.clear();
		gridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int firstVisible;
			int visibleItem;
			int totalItem;		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtils.e("scrollState------------------------------------------------" + scrollState);
				
				mScrollState = scrollState;

				if (isScollingLoading) {
					return;
				}

				// Load the next page once scrolling stops at the end of the list
				if (isLoading && mScrollState == SCROLL_STATE_IDLE
						&& firstVisible != 0 && totalItem != 0
						&& firstVisible + visibleItem == totalItem) {

					// Example: with a header, 14 products and a footer, totalItem is 16, and
					// firstVisible 10 plus visibleItem 6 equals 16, so the end is reached. The
					// firstVisible != 0 test stops a list that fits on one screen from triggering
					// a load.
					isScollingLoading = true;
					handler.sendEmptyMessage(1);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only records positions; the load decision waits until the scroll state becomes
				// idle.
				this.firstVisible = firstVisibleItem;
				this.totalItem = totalItemCount;
				this.visibleItem = visibleItemCount;
			}
		});
		
		btnLoadingMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Takes the same path as scrolling, so when isLoading is false the handler ignores
				// the tap.
				isScollingLoading = true;
				handler.sendEmptyMessage(1);
			}
		});

		// A new view has a new, empty adapter, so it starts again from page 1.
		pager = 1;
		AddItemToContainer(pager);

		
	}

	/**
	 * Stores the task so a filter change can cancel it; the page requested comes from the pager
	 * field, read in doInBackground.
	 */
	private synchronized void AddItemToContainer(int pageindex) {
		task = new ContentTask();
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Raising pager here and lowering it on failure in onPostExecute keeps it on the page
			// that was last shown. Example: page 3 fails, pager drops to 2, and the retry tap asks
			// for 3 again.
			if (msg.what == 1) {
				if (isLoading) {
					pager++;
					AddItemToContainer(pager);
				}
			}
		};
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	public synchronized void onEvent(NoticeEvent event) {
		// Ignored until the first page has come back; after that the listing restarts from page 1
		// with the message stored as the price filter.
		if ("调价".equals(event.getAction())) {
			if (!isFirstLoading) {
				pager = 1;
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				setPriceValue(event.getMessage());
				// cancel(false) lets a running request finish, but AsyncTask then calls
				// onCancelled instead of onPostExecute, so the old page never reaches the adapter.
				task.cancel(false); // its page belongs to the old filter
				AddItemToContainer(pager);
			}
		}

		// Unlike the price event, this is handled even before the first load returns, and the
		// action is compared ignoring case.
		if ("标签".equalsIgnoreCase(event.getAction())) {
			pager = 1;
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
			setTagValues(event.getMessage());
			task.cancel(false); // its page belongs to the old filter
			AddItemToContainer(pager);
		}
	}

	private class ContentTask extends
			AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Both filter values and the page are read here at run time, so a change made after
			// execute() but before this runs is included.
			return productService.getProductsByCatogory(token, getTagValues(),
					getPriceValue(), String.valueOf(pager));
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// Every branch below makes the main price button clickable again after onPreExecute
			// disabled it, and clearing isScollingLoading lets scroll loads start again.
			loadingMorePregressbar.setVisibility(View.GONE);
			isFirstLoading = false;
			isScollingLoading = false;
			LogUtils.e("pager为：" + pager);
			// A null result is a failed request. isLoading stays true so the footer button can
			// retry, and pager goes back so the retry asks for the same page.
			if (result == null) {
				pager--;
				isLoading = true;
				MainActivity.btMainPrice.setClickable(true);
				btnLoadingMore.setVisibility(View.VISIBLE);
				btnLoadingMore.setText("连接失败，点击重试");
				return;
			}

			// Flag 1 marks an error whose text is in "msg"; any other flag is treated as success
			// with "products" and "more".
			int flag = (Integer) result.get("flag");
			
			if (flag == 1) {
				pager--;
				isLoading = true;
				MainActivity.btMainPrice.setClickable(true);
				String msg = (String) result.get("msg");	
				btnLoadingMore.setVisibility(View.VISIBLE);
				btnLoadingMore.setText(msg + "，点击重试");
				return;
			} else {
				List<Product> products = (List<Product>) result.get("products");
				
				// An empty first page shows the "暂无商品" notice instead of the paging text.
				if ((products == null || products.size() == 0) && pager == 1) {
					isLoading = true;
					MainActivity.btMainPrice.setClickable(true);
					btnLoadingMore.setVisibility(View.VISIBLE);
					btnLoadingMore.setText("暂无商品");
					mAdapter.addItem(products);
					mAdapter.notifyDataSetChanged();
					return;
				} else {
						// Later pages, and a first page that has items, are appended after the
						// items already shown.
						mAdapter.addItemLast(products);
					mAdapter.notifyDataSetChanged();				

					// On page 1 the grid jumps back to the top, so results for a new filter start
					// from the top.
					if (pager == 1){
						if (mAdapter.getCount() > 0){
							gridView.setSelection(0);
							gridView.resetToTop();
						}
					}				
					
					// Any value other than 0 or 1 leaves isLoading and the footer text as they
					// were.
					more = (Integer) result.get("more");
					if (more == 0) {
						isLoading = false;
						btnLoadingMore.setVisibility(View.VISIBLE);
						btnLoadingMore.setText("没有更多了");
					} else if (more == 1) {
						isLoading = true;
						btnLoadingMore.setVisibility(View.VISIBLE);
						btnLoadingMore.setText("点击查看更多");
					}
					MainActivity.btMainPrice.setClickable(true);
				}			
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			MainActivity.btMainPrice.setClickable(false);
			// The footer button is hidden while the progress bar shows, so it can't queue another
			// load during this one.
			btnLoadingMore.setVisibility(View.GONE);
			loadingMorePregressbar.setVisibility(View.VISIBLE);
		}
	}

}
