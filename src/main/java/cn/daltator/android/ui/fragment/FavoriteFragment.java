/*
 * Shows products fetched with sort key "fav" and the shared tag in a staggered grid, one page at a
 * time. Reaching the bottom or tapping the footer button posts message 1 to the handler, which
 * raises pager and starts a ContentTask. The task's onPostExecute appends the page, sets the
 * footer text and clears isScollingLoading. isLoading says whether more pages may exist. A tag
 * event from EventBus clears the grid and reloads page 1.
 */
package cn.daltator.android.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 收藏
 *
 */
public class FavoriteFragment extends BaseFragment {
	private ProgressBar loadingMorePregressbar;
	private Button btnLoadingMore;
	private int more = -1;
	/**
	 * Page of the newest request, counting from 1; the handler raises it before a load and each
	 * failure path in onPostExecute lowers it again.
	 */
	private int pager = 1;
	private ContentTask task; // the newest page load, dropped when the filter changes
	private ProductService productService = new ProductService();
	private StaggeredGridView gridView;
	private String token; //token
	private StaggeredAdapter mAdapter;
	private boolean isLoading=true; //fales 无更多 true还有没加载的项
	private ImageFetcher mImageFetcher;
	private int mScrollState;
	private boolean isScollingLoading=false;  //防止滑到底部,重复加载的问题
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.staggered_layout, container, false);
		// Paired with the unregister in onDestroyView, so onEvent arrives only while a view
		// exists.
		EventBus.getDefault().register(this);
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (null != mAdapter) {
			mAdapter.notifyDataSetChanged();
		}

		MainActivity.btMainPrice.setClickable(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gridView = (StaggeredGridView) view.findViewById(R.id.staggered_view);

		//处理图片
		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.mipmap.loading_photo);
		mImageFetcher.setImageFadeIn(true);

		//添加空白头部
		View header=LayoutInflater.from(getActivity()).inflate(R.layout.text, null);
		gridView.addHeaderView(header);
		// The footer holds the spinner and the button; onPreExecute shows the spinner, and
		// onPostExecute hides it and shows the button with a status text.
		View footer=LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
		loadingMorePregressbar=(ProgressBar)footer.findViewById(R.id.pagination_loading_more);
		btnLoadingMore=(Button)footer.findViewById(R.id.btn_loading_more);
		gridView.addFooterView(footer);
		btnLoadingMore.setTypeface(FontsUtils.getTypeface(getActivity()));
		gridView.setFastScrollEnabled(true);
		mAdapter=new StaggeredAdapter(getActivity(),mImageFetcher);



		gridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstVisible,totalItem,visibleItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogUtils.e("scrollState------------------------------------------------"+scrollState);
				mScrollState = scrollState;
				if (!isScollingLoading){  //没有在加载中
					if (isLoading){  //true 代表还有数据
						// Loads only once scrolling stops at the bottom. Example: first 8, visible
						// 4, total 12 gives 8 + 4 == 12, so the last row, footer included, is on
						// screen; firstVisible != 0 skips a list still showing its top row.
						if (mScrollState==SCROLL_STATE_IDLE){

							//如果为底部, 执行更新操作
							if (firstVisible!=0&&totalItem!=0&&(firstVisible+visibleItem) == totalItem){
								// Set before posting so later idle events do nothing until
								// onPostExecute clears it.
								isScollingLoading=true;
								handler.sendEmptyMessage(1);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				firstVisible=firstVisibleItem;
				totalItem=totalItemCount;
				visibleItem=visibleItemCount;
			}
		});

		btnLoadingMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                isScollingLoading=true;
                handler.sendEmptyMessage(1);

			}
		});

		// A new view has a new, empty adapter, so it starts again from page 1.
		pager = 1;
        AddItemToContainer(pager);

	}

	private void AddItemToContainer(int pageindex) {
		task = new ContentTask();
		task.execute(new String[] { String.valueOf(pageindex) });
	}
	
	private class ContentTask extends AsyncTask<String, Integer, Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(String... params) {
			// Runs off the UI thread and fetches one page with the token, the tag, sort key fav
			// and the page number as text.
			return productService.getProductsByCatogory(
					token, 
					getTagValues(), 
					"fav", 
					params[0]);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			loadingMorePregressbar.setVisibility(View.GONE);
			isScollingLoading=false;
			// A null result means the request failed. isLoading stays true so the footer button
			// can retry, and pager goes back so the retry asks for the same page.
			if (result == null) {
				pager--;
				isLoading=true;
				btnLoadingMore.setVisibility(View.VISIBLE);
				btnLoadingMore.setText("连接失败，点击重试");
			}
			else {
				// Unboxed to int, so the map must hold flag; 1 is treated as an error and its msg
				// is shown on the button.
				int flag = (Integer) result.get("flag");
				
				if (flag == 1) {
					pager--;
					isLoading=true;
					String msg = (String) result.get("msg");
					btnLoadingMore.setVisibility(View.VISIBLE);
					btnLoadingMore.setText(msg+"，点击重试");
				}
				else {
					@SuppressWarnings("unchecked")
					List<Product> products = (List<Product>) result.get("products");
					// Groups as (list non-empty) || pager != 1, so a later page is appended even
					// when empty, while an empty or missing first page falls to the placeholder
					// branch.
					if (products!=null&&products.size()!=0||pager!=1) {
						mAdapter.addItemLast(products);
						mAdapter.notifyDataSetChanged();

						if (pager==1&&mAdapter.getCount()>0){
							gridView.setSelection(0);
							gridView.resetToTop();
						}

						// 0 sets isLoading false, which stops both scroll and button loads; a
						// value other than 0 or 1 leaves isLoading as it was and the button hidden
						// from onPreExecute.
						more = (Integer) result.get("more");
						if (more == 0) {
							isLoading=false;
							btnLoadingMore.setVisibility(View.VISIBLE);
							btnLoadingMore.setText("没有更多了");
						} else if (more == 1) {
							isLoading=true;
							btnLoadingMore.setVisibility(View.VISIBLE);
							btnLoadingMore.setText("点击查看更多");
						}
					}else {
						// Empty first page: the no-items text is shown but isLoading stays true,
						// so a tap asks for page 2.
						isLoading=true;
						btnLoadingMore.setVisibility(View.VISIBLE);
						btnLoadingMore.setText("暂无商品");
						mAdapter.addItem(products);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnLoadingMore.setVisibility(View.GONE);
			loadingMorePregressbar.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	


	/**
	 * Built without a looper argument, so it runs messages on the thread that creates the
	 * fragment.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				if (isLoading) {
					// pager advances before the request and goes back if the request fails.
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
	
	//标签选中事件
	@SuppressWarnings("unused")
	public void onEvent(NoticeEvent event){
		// Only the action 标签, compared ignoring case, is handled. Its message becomes the tag,
		// which is static in BaseFragment and so also changes the filter every other subclass
		// instance reads.
		if ("标签".equalsIgnoreCase(event.getAction())) {
			pager = 1;
			setTagValues(event.getMessage());
			mAdapter.clear();
            mAdapter.notifyDataSetChanged();
			// If the task is still running, cancel(false) lets doInBackground finish, but
			// AsyncTask then calls onCancelled instead of onPostExecute, so that page is never
			// shown.
			task.cancel(false); // its page belongs to the old filter
			AddItemToContainer(pager);
		}
	}
	
}
