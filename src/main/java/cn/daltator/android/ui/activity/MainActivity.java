/*
 * Hosts the main screen: a three-page ViewPager (price, new product and favorite fragments) with a
 * SlidingMenu on each side. onCreate must run in this order: inject views, wire the top buttons,
 * build the pager, then build both menus. The left menu fills its filter grids from locally stored
 * category settings, and a tap on any grid cell posts a NoticeEvent with action "标签" on the
 * default EventBus. The price-order button posts action "调价" instead. The right menu reads the
 * "login_state" preferences and loads the friend lists on a background task, and onResume rebuilds
 * it each time the screen returns.
 */
package cn.daltator.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.config.ConstantValues;
import cn.daltator.android.data.entity.Category;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.NoticeEvent;
import cn.daltator.android.data.entity.Topic;
import cn.daltator.android.data.module.app.AppService;
import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.data.module.product.ProductService;
import cn.daltator.android.ui.activity.friend.AddContactsActivity;
import cn.daltator.android.ui.activity.remind.RemindActivity;
import cn.daltator.android.ui.activity.user.LoginActivity;
import cn.daltator.android.ui.activity.user.UserCenterActivity;
import cn.daltator.android.ui.adapter.FriendAdapter;
import cn.daltator.android.ui.adapter.GridViewAdapter;
import cn.daltator.android.ui.fragment.FavoriteFragment;
import cn.daltator.android.ui.fragment.NewProductFragment;
import cn.daltator.android.ui.fragment.PriceFragment;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.manager.DialogManager.OnConfirmListener;
import cn.daltator.android.ui.manager.UpdateManager;
import cn.daltator.android.ui.widget.view.MyGridView;
import cn.daltator.android.ui.widget.view.MyListView;
import cn.daltator.android.utils.AppUtils;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.NetworkHelper;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fields are declared throughout the class body, near the methods that use them. btMainPrice,
 * imgBtPriceOrder and price are public static, so they belong to the class rather than to one
 * instance.
 */
public class MainActivity extends FragmentActivity implements OnClickListener {
	/*
	 * 左边部分
	 */
	// 滑动菜单
	private SlidingMenu slidingMenu;

	// gridview
	private GridViewAdapter sceneAdapter;
	/**
	 * Like sceneAdapter and populationAdapter, this stays null until TagsTask.onPostExecute finds
	 * a non-null matching field in the loaded Category.
	 */
	private GridViewAdapter priceAdapter;
	private GridViewAdapter populationAdapter;
	/**
	 * Filled by ViewUtils.inject(this) in onCreate; initView dereferences it, so injection has to
	 * happen first.
	 */
	@ViewInject(R.id.bt_main_price)
    public  static Button btMainPrice;
	@ViewInject(R.id.bt_main_new_product)
	private Button btMainNewProducts;
	@ViewInject(R.id.bt_main_favorite)
	private Button btMainFavorite;

	/**
	 * Shows the topic image loaded by SpecialTask; tapping it opens SpecialActivity.
	 */
	private ImageView specialLayout;
	/**
	 * Reassigned to the "label" file by processVersionUpdate and to "login_state" by
	 * initLoginState and the header click, so it holds whichever file was opened last.
	 */
	private SharedPreferences preferences;

	/**
	 * Set only by SpecialTask when the result's flag is not 1, so it can still be null when
	 * specialLayout is tapped.
	 */
	private Topic topic;

	// fragments
	@ViewInject(R.id.pager)
	private ViewPager viewPager;

	/**
	 * Used for the user avatar; the stub, empty-URI and failure cases all show
	 * icon_default_header, and loaded images are cached in memory and on disk.
	 */
	public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showStubImage(R.mipmap.icon_default_header)
			.showImageForEmptyUri(R.mipmap.icon_default_header)
			.showImageOnFail(R.mipmap.icon_default_header).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();

	private DisplayMetrics dm;
	/**
	 * Same settings as imageOptions but with left_category_bg as the placeholder; used for the
	 * topic image in specialLayout.
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showStubImage(R.mipmap.left_category_bg)
			.showImageForEmptyUri(R.mipmap.left_category_bg)
			.showImageOnFail(R.mipmap.left_category_bg).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();

    /**
     * Null until the first order toggle; after that it is "price1" while the price_down icon shows
     * and "price0" while price_up shows.
     */
    public  static String price;
	@ViewInject(R.id.imgbt_price_order)
    public   static ImageButton imgBtPriceOrder;

	private RelativeLayout leftButton;// 左按钮
	private ImageButton rightButton;// 右按钮
	/**
	 * List order fixes the page indices, and onPageSelected and onClick rely on them: 0 is price,
	 * 1 is new product, 2 is favorite.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before ViewUtils.inject, because injection looks the annotated
		// views up in the content view.
		setContentView(R.layout.main);
		ViewUtils.inject(this);// 注入
		dm = getResources().getDisplayMetrics();
		// initView assigns imageviewRedRound, which SpecialTask (started inside initSlidingMenu)
		// reads, so initView has to come before initSlidingMenu.
		initView();
		initViewPager();

		initSlidingMenu();
		//进入主界面判断是否需要更新
		processVersionUpdate();

	}

	/**
	 * Compares the version name stored under "version_code" in the "label" preferences with the
	 * installed version name. It asks UpdateManager to check only when "ignore" is false, the
	 * stored value is non-empty, and the two differ ignoring case. Example: stored "1.2",
	 * installed "1.1" triggers a check; stored "" or "1.1" does not.
	 */
	public void processVersionUpdate() {
		UpdateManager updateManager = new UpdateManager(this);
		preferences=getSharedPreferences("label", Context.MODE_PRIVATE);
		String latestVersion=preferences.getString("version_code","");
		String currentVersionName=AppUtils.getAppVersionName(this);
		boolean isIgnore=preferences.getBoolean("ignore",false);
		if (!isIgnore&&!"".equalsIgnoreCase(latestVersion)&&!latestVersion.equalsIgnoreCase(currentVersionName)){
			updateManager.checkUpdateInfo();

		}
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		fragments.add(new PriceFragment());
		fragments.add(new NewProductFragment());
		fragments.add(new FavoriteFragment());

		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
		// The listener is attached before the first page is selected. The tab colors for page 0
		// are then set by hand below, matching what onPageSelected does for position 0.
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		viewPager.setCurrentItem(0);
		btMainFavorite.setTextColor(Color.parseColor("#cacaca"));
		btMainNewProducts.setTextColor(Color.parseColor("#cacaca"));

	}

	/**
	 * Returns the same fragment instances held in fragments, so the page count is always the list
	 * size, here three.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Only onPageSelected acts. It greys out (#cacaca) the tabs that are not selected and darkens
	 * (#444444) the selected one.
	 */
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 restores the order icon from isPriceUp and re-enables it. Pages 1 and 2 show
			// price_none and disable it, as onClick does for the same tabs.
			if (position == 0) {
				btMainPrice.setTextColor(Color.parseColor("#444444"));
				btMainFavorite.setTextColor(Color.parseColor("#cacaca"));
				btMainNewProducts.setTextColor(Color.parseColor("#cacaca"));
                if (isPriceUp){
                    imgBtPriceOrder.setImageResource(R.mipmap.price_up);
                }else {
                    imgBtPriceOrder.setImageResource(R.mipmap.price_down);
                }
                imgBtPriceOrder.setClickable(true);
			} else if (position == 1) {
				btMainPrice.setTextColor(Color.parseColor("#cacaca"));
				btMainFavorite.setTextColor(Color.parseColor("#cacaca"));
				btMainNewProducts.setTextColor(Color.parseColor("#444444"));
				imgBtPriceOrder.setImageResource(R.mipmap.price_none);
				imgBtPriceOrder.setClickable(false);
			} else if (position == 2) {
				btMainPrice.setTextColor(Color.parseColor("#cacaca"));
				btMainFavorite.setTextColor(Color.parseColor("#444444"));
				btMainNewProducts.setTextColor(Color.parseColor("#cacaca"));
				imgBtPriceOrder.setImageResource(R.mipmap.price_none);
				imgBtPriceOrder.setClickable(false);
			}
		}
	};

	/**
	 * 初始化界面
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// The red dot lives in the main layout, not in a menu, which is why it is looked up here
		// rather than in initLeftMenu.
		imageviewRedRound = (ImageView) findViewById(R.id.imageview_red_round);
		leftButton = (RelativeLayout) findViewById(R.id.button_left);
		rightButton = (ImageButton) findViewById(R.id.button_right);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click handlers read slidingMenu only when pressed, so it is enough that
				// initSlidingMenu assigns it later in onCreate.
				slidingMenu.toggle();// toggle左滑动框

			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button acts as a toggle for the secondary (right) menu: if it is open,
				// the content comes back; otherwise the right menu opens.
				if (slidingMenu.isSecondaryMenuShowing()) {
					slidingMenu.showContent();
				} else {
					slidingMenu.showSecondaryMenu();
				}
			}
		});

		btMainPrice.setTypeface(FontsUtils.getTypeface(this));
		btMainNewProducts.setTypeface(FontsUtils.getTypeface(this));
		btMainFavorite.setTypeface(FontsUtils.getTypeface(this));

		// All four share this activity's onClick, which dispatches on the view id.
		btMainPrice.setOnClickListener(this);
		btMainNewProducts.setOnClickListener(this);
		btMainFavorite.setOnClickListener(this);
        imgBtPriceOrder.setOnClickListener(this);
	}

	private View leftView;
	private View rightView;

	/**
	 * 左边滑菜单
	 */
	private void initSlidingMenu() {
		// Both menus are inflated without a parent; SlidingMenu attaches them through setMenu and
		// setSecondaryMenu.
		leftView = LayoutInflater.from(this).inflate(R.layout.slidingmenu_left,
				null);
		rightView = LayoutInflater.from(this).inflate(
				R.layout.slidingmenu_right, null);

		slidingMenu = new SlidingMenu(this);
		// LEFT_RIGHT gives one menu on each side. With TOUCHMODE_MARGIN, a swipe opens a menu only
		// from the screen edge, so swipes across the content reach the ViewPager.
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 触摸模式
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.left_shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(leftView);
		slidingMenu.setSecondaryMenu(rightView);
		// 初始化
		initLeftMenu(leftView);
		initRightMenu(rightView);
		initEvent();
	}

    /**
     * True while the price_up icon is shown; processPriceOrder flips it on every price tap.
     */
    private boolean isPriceUp=true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The price tab and the order icon share a case, so each tap on the price tab also flips
		// the order. Trace with isPriceUp true on page 1: setCurrentItem fires onPageSelected(0),
		// which shows price_up; processPriceOrder then shows price_down, sets "price1" and clears
		// isPriceUp.
		case R.id.bt_main_price:
		case R.id.imgbt_price_order:
			viewPager.setCurrentItem(0, false);
            processPriceOrder();

			break;
		case R.id.bt_main_new_product:
			viewPager.setCurrentItem(1, false);
            imgBtPriceOrder.setClickable(false);
			imgBtPriceOrder.setImageResource(R.mipmap.price_none);
			break;
		case R.id.bt_main_favorite:
			viewPager.setCurrentItem(2, false);
            imgBtPriceOrder.setClickable(false);
			imgBtPriceOrder.setImageResource(R.mipmap.price_none);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理价格排序
	 */
	private void processPriceOrder() {
        if (isPriceUp){
            imgBtPriceOrder.setImageResource(R.mipmap.price_down);
            price="price1";
            isPriceUp=false;
        }else {
            imgBtPriceOrder.setImageResource(R.mipmap.price_up);
            price="price0";
            isPriceUp=true;

        }
		//发送价格排序
		NoticeEvent event=new NoticeEvent();
		event.setAction("调价");
		event.setMessage(price);
		EventBus.getDefault().post(event);
	}

	// 个人中心
	private TextView userNameTextView;// 账号名

	private MyListView guirenMyListView;
	private MyListView friendMyListView;

	/**
	 * friendLists is emptied before freshRightView. It gets a new list only when initFriendData's
	 * background task assigns one, so until then, and always while logged out, addFriendLayout
	 * passes an empty list.
	 */
	@Override
	public void onResume() {
		if (friendLists != null || friendLists.size() > 0) {
			friendLists.clear();
		}
		freshRightView();
		super.onResume();
	}

	/**
	 * Shows userName when it is non-empty and phone otherwise. An empty avatar string makes
	 * ImageLoader show icon_default_header through imageOptions.
	 */
	private void refreshAvatar() {
		if (userName != null && !userName.equalsIgnoreCase("")) {
			userNameTextView.setText(userName);

		}else {
			userNameTextView.setText(phone);

		}

		ImageLoader.getInstance().displayImage(avatar, headerImageBtn,
				imageOptions);

	}

	private ImageButton imageBtnScene;
	private ImageButton imageBtnPopulation;
	private ImageButton imageBtnPrice;

	private MyGridView sceneGridView;

	private MyGridView peopleGridView;

	private MyGridView priceGridView;

	/**
	 * Each array holds one comma-separated Category field, split in TagsTask; the index matches
	 * the grid cell position used by tagHandler.
	 */
	private String[] sceneStr;
	private String[] priceStr;
	private String[] populationStr;

	private RelativeLayout rlClientLayout;
	private RelativeLayout rlPopulationLayout;
	private RelativeLayout rlPriceLayout;
	/**
	 * 初始化左边菜单
	 */
	private void initLeftMenu(View view) {
		specialLayout = (ImageView) view.findViewById(R.id.special_layout);
		imageBtnScene = (ImageButton) view.findViewById(R.id.imagebtn_scene);// 场景
		sceneGridView = (MyGridView) view.findViewById(R.id.scene_cardview);
		imageBtnPopulation = (ImageButton) view
				.findViewById(R.id.imagebtn_people);// 人群
		peopleGridView = (MyGridView) view.findViewById(R.id.people_cardview);
		imageBtnPrice = (ImageButton) view.findViewById(R.id.imagebtn_price);
		priceGridView = (MyGridView) view.findViewById(R.id.price_cardview);
		personalLayout = (LinearLayout) view.findViewById(R.id.personal_layout);// 个人中心
		rlClientLayout = (RelativeLayout) view.findViewById(R.id.rl_client_layout);
		rlPopulationLayout = (RelativeLayout) view.findViewById(R.id.rl_population_layout);
		rlPriceLayout = (RelativeLayout) view.findViewById(R.id.rl_price_layout);

		tvPersonalText = (TextView) view.findViewById(R.id.tv_personal_text);
		tvFilterText = (TextView) view.findViewById(R.id.tv_filter_text);
		tvSceneText = (TextView) view.findViewById(R.id.tv_scene_text);
		tvPopulationText = (TextView) view.findViewById(R.id.tv_population_text);
		tvPriceText = (TextView) view.findViewById(R.id.tv_price_text);
		tvVersionCode=(TextView)view.findViewById(R.id.tv_left_version_code);

		tvPersonalText.setTypeface(FontsUtils.getTypeface(this));
		tvFilterText.setTypeface(FontsUtils.getTypeface(this));
		tvSceneText.setTypeface(FontsUtils.getTypeface(this));
		tvPopulationText.setTypeface(FontsUtils.getTypeface(this));
		tvPriceText.setTypeface(FontsUtils.getTypeface(this));
		tvVersionCode.setTypeface(FontsUtils.getTypeface(this));
		String versionName=AppUtils.getAppVersionName(this);
		tvVersionCode.setText("v"+versionName);

		initGridView();

		initSpecialData();

		// 条目控制
		rlClientLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Each row sets only its own flag before processIsUnfolded, which opens that grid
				// and closes the other two; tapping an already open row keeps it open.
				isSceneUnfolded = true;
				processIsUnfolded();
			}
		});
		rlPopulationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPopulationUnfolded = true;
				processIsUnfolded();
			}
		});
		rlPriceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPriceUnfolded = true;
				processIsUnfolded();
			}
		});

		//专题
		specialLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏小红点
				imageviewRedRound.setVisibility(View.GONE);
				Intent intent = new Intent(MainActivity.this,
						SpecialActivity.class);

				// topic is Serializable or Parcelable as far as putExtra accepts it; it is null if
				// SpecialTask has not set it.
				intent.putExtra("topic", topic);
				startActivity(intent);
			}
		});
		personalLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打电话

				DialogManager.showConfirmDialog(MainActivity.this, "致电专属礼物顾问", 
						"400-0000-000", new OnConfirmListener() {
							@Override
							public void cancel() {
							}

							@Override
							public void Ok() {
								 Intent phoneIntent = new Intent(
								 "android.intent.action.CALL",
								 Uri.parse("tel:"+"4000000000"));
								 startActivity(phoneIntent);
							}
						});
			}

		});
	}

	private AppService appService = new AppService();

	/**
	 * 处理GridView
	 */
	private void initGridView() {
		// The grids have no adapter until this task's onPostExecute runs, so taps before then do
		// nothing.
		new TagsTask().execute();

		// 标签触摸
		sceneGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// what tells tagHandler which grid was tapped: 1 scene, 2 population, 3
						// price. getChildAt uses the index among the grid's current child views,
						// which equals position only while item 0 is the first child.
						Message msg = new Message();
						msg.obj = parent.getChildAt(position);
						msg.arg1 = position;
						msg.what = 1;
						// The highlight and the event happen 300 ms later, while showContent(true)
						// animates the menu closed.
						tagHandler.sendMessageDelayed(msg, 300);
						slidingMenu.showContent(true);
					}
				});
		priceGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Message msg = new Message();
						msg.obj = parent.getChildAt(position);
						msg.arg1 = position;
						msg.what = 3;
						tagHandler.sendMessageDelayed(msg, 300);
						slidingMenu.showContent(true);
					}
				});
		peopleGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Message msg = new Message();
						msg.obj = parent.getChildAt(position);
						msg.what = 2;
						msg.arg1 = position;
						tagHandler.sendMessageDelayed(msg, 300);
						slidingMenu.showContent(true);
					}
				});
	}

	/**
	 * Built with the no-argument constructor on the main thread, so messages run on the main
	 * looper and may touch views. selectedGridView is shared by all three grids, so one cell stays
	 * highlighted across the whole menu. Each case puts back the plain background on the previous
	 * cell, highlights the new one, and posts a "标签" NoticeEvent carrying the cell text.
	 */
	private Handler tagHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			View gridView = (View) msg.obj;
			int position = msg.arg1;
			NoticeEvent noticeEvent = new NoticeEvent();

			switch (msg.what) {
			case 1:// 场景
				if (selectedGridView != null) {
					selectedGridView.setBackgroundDrawable(getResources()
							.getDrawable(R.mipmap.left_grid_item_bg));
				}
				selectedGridView = gridView;
				selectedGridView.setBackgroundDrawable(getResources()
						.getDrawable(R.mipmap.left_grid_item_bg_selected));

				// 发送标签通知
				noticeEvent.setAction("标签");
				// Only the scene grid treats its first cell as the default and sends an empty
				// message. Example: scene "a,b,c" sends "" for position 0 and "c" for position 2,
				// while the price and population grids send their first label unchanged.
				if (position == 0) {
					noticeEvent.setMessage("");// 默认
				}else {
					noticeEvent.setMessage(sceneStr[position]);
				}
				
				EventBus.getDefault().post(noticeEvent);

				break;
			case 2:// 重要人群
				if (selectedGridView != null) {
					selectedGridView.setBackgroundDrawable(getResources()
							.getDrawable(R.mipmap.left_grid_item_bg));
				}
				selectedGridView = gridView;
				selectedGridView.setBackgroundDrawable(getResources()
						.getDrawable(R.mipmap.left_grid_item_bg_selected));

				// 发送通知
				noticeEvent.setAction("标签");
				noticeEvent.setMessage(populationStr[position]);// 人群
				EventBus.getDefault().post(noticeEvent);
				

				break;
			case 3:// 价格
				if (selectedGridView != null) {
					selectedGridView.setBackgroundDrawable(getResources()
							.getDrawable(R.mipmap.left_grid_item_bg));
				}
				selectedGridView = gridView;
				selectedGridView.setBackgroundDrawable(getResources()
						.getDrawable(R.mipmap.left_grid_item_bg_selected));

				// 发送通知
				noticeEvent.setAction("标签");
				noticeEvent.setMessage(priceStr[position]);// 价格
				EventBus.getDefault().post(noticeEvent);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * A raw AsyncTask; doInBackground reads the Category from local storage off the main thread.
	 */
	public class TagsTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] arg0) {
			return appService.getSysemSettingFromLocal();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The grids are views, so their adapters are set here on the main thread.
			Category category = (Category) result;
			if (category != null) {
				if (category.getScene() != null) {
					// String.split drops trailing empty strings, so "a,b," yields two cells. A
					// null field leaves that grid without an adapter and its array null.
					sceneStr = category.getScene().split(",");
					sceneAdapter = new GridViewAdapter(MainActivity.this,
							sceneStr);
					sceneGridView.setAdapter(sceneAdapter);
				}
				if (category.getPrice() != null) {
					priceStr = category.getPrice().split(",");
					priceAdapter = new GridViewAdapter(MainActivity.this,
							priceStr);
					priceGridView.setAdapter(priceAdapter);
				}
				if (category.getPopulation() != null) {
					populationStr = category.getPopulation().split(",");
					populationAdapter = new GridViewAdapter(MainActivity.this,
							populationStr);
					peopleGridView.setAdapter(populationAdapter);
				}
			}
		}
	}

	// 展开控制
	private boolean isSceneUnfolded = false;// 展开
	private boolean isPriceUnfolded = false;
	private boolean isPopulationUnfolded = false;

	/**
	 * Runs three blocks in order. A block whose flag is set shows its grid, hides the other two,
	 * points its arrow down and the others up, and resets the flag. A block whose flag is clear
	 * hides only its own grid. Trace after a price-row click: the scene block hides scene, the
	 * price block shows price, the population block hides people, so only price stays visible.
	 */
	private void processIsUnfolded() {
		if (isSceneUnfolded) {
			priceGridView.setVisibility(View.GONE);
			peopleGridView.setVisibility(View.GONE);
			sceneGridView.setVisibility(View.VISIBLE);
			imageBtnPopulation.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_up));

			imageBtnPrice.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_up));
			imageBtnScene.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_down));
			isSceneUnfolded = false;
		} else {
			sceneGridView.setVisibility(View.GONE);
			imageBtnScene.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_up));
		}
		if (isPriceUnfolded) {
			priceGridView.setVisibility(View.VISIBLE);
			peopleGridView.setVisibility(View.GONE);
			sceneGridView.setVisibility(View.GONE);

			imageBtnPopulation.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_up));
			imageBtnPrice.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_down));
			imageBtnScene.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_up));
			isPriceUnfolded = false;
		} else {
			priceGridView.setVisibility(View.GONE);
			imageBtnPrice.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_up));
		}
		if (isPopulationUnfolded) {
			priceGridView.setVisibility(View.GONE);
			peopleGridView.setVisibility(View.VISIBLE);
			sceneGridView.setVisibility(View.GONE);
			imageBtnPopulation.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_down));

			imageBtnPrice.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_up));
			imageBtnScene.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_up));
			isPopulationUnfolded = false;
		} else {
			peopleGridView.setVisibility(View.GONE);
			imageBtnPopulation.setImageDrawable(getResources().getDrawable(
					R.mipmap.arrow_up));
		}

	}

	private LinearLayout noLoginLayout;
	private LinearLayout loginSeccessLayout;
	private String phone;
	private String userName;
	private String token;
	private String avatar;

	/**
	 * Uses MODE_MULTI_PROCESS so the values are read again from the file that other activities
	 * write. When logged in it shows the logged-in layout and starts the friend load; when logged
	 * out the friend lists are not reloaded.
	 */
	private void initLoginState() {
		preferences = getSharedPreferences("login_state",
				Context.MODE_MULTI_PROCESS);
		boolean isLogin = preferences.getBoolean("is_login", false);
		phone = preferences.getString("phone", "");
		userName = preferences.getString("user_name", "");
		token = preferences.getString("token", "");
		avatar = preferences.getString("user_avatar", "");
		if (isLogin) {
			noLoginLayout.setVisibility(View.GONE);
			loginSeccessLayout.setVisibility(View.VISIBLE);
			userNameTextView.setText(userName);
			initFriendData();
		} else {
			noLoginLayout.setVisibility(View.VISIBLE);
			loginSeccessLayout.setVisibility(View.GONE);
		}

	}

	private TextView tvPersonalText;
	private TextView tvFilterText;
	private TextView tvSceneText;
	private TextView tvPopulationText;
	private TextView tvPriceText;
	private TextView tvVersionCode;
	private TextView tvNoLoginRemind;
	private TextView tvLoginStateRemind;
	private TextView tvLoginStateNoFriend;
	private TextView tvLoginStateAdd;
	private TextView tvGuirenCount;
	private TextView tvFirendCount;

	private ImageView headerImageBtn;// 头像
	private LinearLayout headerLayout;// header

	private LinearLayout reminderLayout;
	private LinearLayout addFriendLayout;
	private Button loginBtn;
	/**
	 * The cell last highlighted by tagHandler in any of the three grids; null until the first tap.
	 */
	private View selectedGridView;

	private LinearLayout personalLayout;

	private ImageView imageviewRedRound;

	private void initSpecialData() {
		new SpecialTask().execute();

	}

	/**
	 * productService.initSpecial returns a map with "flag" and, when the flag is not 1, "topic". A
	 * null result or flag 1 shows the cached "short_url" from "login_state". Any other flag shows
	 * the red dot, saves the topic's short URL if it is non-null, then displays the saved URL. The
	 * last good image therefore survives failed loads.
	 */
	private class SpecialTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] arg0) {
			return productService.initSpecial();
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			Map<String, Object> data = (Map<String, Object>) o;
			if (data == null) {
				SharedPreferences preferences = getSharedPreferences(
						"login_state",
						Context.MODE_MULTI_PROCESS);
				String shortUrl = preferences.getString(
						"short_url", "");
				ImageLoader.getInstance().displayImage(shortUrl, specialLayout,
						options);
			} else {
				if ((int) data.get("flag") == 1) {
					SharedPreferences preferences = getSharedPreferences(
							"login_state",
							Context.MODE_MULTI_PROCESS);
					String shortUrl = preferences.getString(
							"short_url", "");
					ImageLoader.getInstance().displayImage(shortUrl,
							specialLayout, options);
				} else {
					int visibility = imageviewRedRound.getVisibility();
					if (visibility != View.VISIBLE) {
						imageviewRedRound.setVisibility(View.VISIBLE);

					}
					topic = (Topic) data.get("topic");
					if (topic.getShortUrl() != null) {
						SharedPreferences preferences = getSharedPreferences(
								"login_state",
								Context.MODE_MULTI_PROCESS);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("short_url",
								topic.getShortUrl());
						// commit writes synchronously, so the read just below returns the URL that
						// was just saved.
						editor.commit();
					}

					SharedPreferences preferences = getSharedPreferences(
							"login_state",
							Context.MODE_MULTI_PROCESS);
					String shortUrl = preferences.getString(
							"short_url", "");
					ImageLoader.getInstance().displayImage(shortUrl,
							specialLayout, options);
				}
			}
		}

	}

	private ProductService productService = new ProductService();
	private FriendService friendService = new FriendService();
	/**
	 * Raw List so it can be handed to initFriendAdapter; splitFriend replaces it with a new list
	 * on every load.
	 */
	private List guirenFriends = new ArrayList<Friend>();
	private List<Friend> commonFriends = new ArrayList<Friend>();

	/**
	 * Builds a list that starts with a type 0 "我" entry carrying the user's phone. Offline, local
	 * friends are inserted after it. Online with a non-empty token, remote friends are inserted
	 * and the result is saved locally. Online with an empty token, only "我" remains. splitFriend
	 * then runs on the worker thread, and onPostExecute on the main thread rebuilds the adapters
	 * from the resulting fields.
	 */
	private void initFriendData() {
		new AsyncTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object[] params) {
				Map<String, Object> data = null;
				List<Friend> friendList = new ArrayList<>();
				Friend friend = new Friend();
				friend.setName("我");
				friend.setTel(phone);
				friend.setType(0);
				friendList.add(friend);

				if (!NetworkHelper.isNetworkConnected(MainActivity.this)) {
					// 没有网络，从本地数据库取数据
					List<Friend> friends = friendService
							.getFriendsFromLocal();
					if (friends != null) {
						// Inserting at index 1 keeps "我" first; if the local list is null,
						// friendLists is left unchanged.
						friendList.addAll(1, friends);
						friendLists = friendList;
					}

				} else {
					// 访问远程数据
					if (!"".equalsIgnoreCase(token)) {
						// 1.登录，获取自己的好友
						data = friendService
								.getFriendsFromRemote(token);
						// A null remote result returns before splitFriend, so guirenFriends and
						// commonFriends keep their previous contents and onPostExecute redraws the
						// old data.
						if (data == null) {
							return data;
						}
						List<Friend> list0 = (List<Friend>) data.get("friend0");
						List<Friend> list1 = (List<Friend>) data.get("friend1");
						if (list0 != null) {
							friendList.addAll(1, list0);
						}
						if (list1 != null) {
							// list1 is inserted at index 1 after list0, so it ends up ahead of it.
							// Trace: [我] plus list0 [A,B] gives [我,A,B]; adding list1 [C] at 1
							// gives [我,C,A,B].
							friendList.addAll(1, list1);
						}
						friendLists = friendList;
						friendService.save2Local(friendList,phone);

					}

				}
				// Runs even when the branch added nothing, so the lists then hold only the "我"
				// entry and the no-friend hint shows.
				splitFriend(friendList);
				return data;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				Map<String, Object> data = (Map<String, Object>) o;
				initFriendAdapter(commonFriends, guirenFriends);
				if (data != null) {
					// 有数据处理
					if ((int) data.get("flag") == 1) {
						String message = (String) data.get("msg");
						Toast.makeText(MainActivity.this, message,
								Toast.LENGTH_SHORT).show();
					} else {
						int count = (int) data.get("count");

						tvLoginStateRemind.setText("重要事件（" + count + "）");
					}
				}
			}
		}.execute();
	}

	/**
	 * Type 1 friends go to guirenFriends, which fills the 贵人 list view. Every other type,
	 * including the "我" entry (type 0), goes to commonFriends, which fills the friend list view.
	 * The fields are replaced with new lists, not cleared, so adapters built earlier keep their
	 * old lists.
	 */
	private void splitFriend(List<Friend> friendList) {
		// 拆分
		List splitGuiren = new ArrayList<Friend>();
		List<Friend> splitCommon = new ArrayList<Friend>();
		for (Friend friend : friendList) {
			if (friend.getType() == 1) {
				splitGuiren.add(friend);
			} else {
				splitCommon.add(friend);
			}
		}
		guirenFriends = splitGuiren;
		commonFriends = splitCommon;
	}

	/**
	 * Starts at 0, so the first back press always finds more than 2000 ms elapsed and shows the
	 * toast.
	 */
	private long exitTime = 0;
	/**
	 * Passed to AddContactsActivity as the "exist" extra; ArrayList is Serializable, which the
	 * cast there needs.
	 */
	private List<Friend> friendLists = new ArrayList<Friend>();

	/**
	 * 初始化右边
	 * 
	 * @param view
	 */
	private void initRightMenu(View view) {
		tvNoLoginRemind = (TextView) view.findViewById(R.id.tv_no_login_remind);
		tvNoLoginRemind.setTypeface(FontsUtils.getTypeface(this));
		tvLoginStateRemind = (TextView) view.findViewById(R.id.tv_login_state_remind);
		tvLoginStateRemind.setTypeface(FontsUtils.getTypeface(this));
		tvLoginStateAdd = (TextView) view.findViewById(R.id.tv_login_state_add);
		tvLoginStateAdd.setTypeface(FontsUtils.getTypeface(this));
		tvLoginStateNoFriend = (TextView) view.findViewById(R.id.tv_login_state_no_friend);
		tvLoginStateNoFriend.setTypeface(FontsUtils.getTypeface(this));

		headerImageBtn = (ImageView) view.findViewById(R.id.icon_header);
		userNameTextView = (TextView) view.findViewById(R.id.username_textview);

		userNameTextView.setTypeface(FontsUtils.getTypeface(this));
		headerLayout = (LinearLayout) view.findViewById(R.id.user_header_layout);

		reminderLayout = (LinearLayout) view.findViewById(R.id.reminder_layout);
		addFriendLayout = (LinearLayout) view.findViewById(R.id.add_friend_layout);
		guirenMyListView = (MyListView) view.findViewById(R.id.guiren_mylistview);
		friendMyListView = (MyListView) view.findViewById(R.id.friend_mylistview);
		tvGuirenCount = (TextView) view.findViewById(R.id.guiren_count);
		tvGuirenCount.setTypeface(FontsUtils.getTypeface(this));
		tvFirendCount = (TextView) view.findViewById(R.id.friend_count);
		tvFirendCount.setTypeface(FontsUtils.getTypeface(this));
		noLoginLayout = (LinearLayout) view.findViewById(R.id.no_login_layout);
		loginSeccessLayout = (LinearLayout) view.findViewById(R.id.login_state);
		loginBtn = (Button) view.findViewById(R.id.right_menu_loginbtn);
		loginBtn.setTypeface(FontsUtils.getTypeface(this));

		refreshAvatar();

	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {

		headerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				preferences = getSharedPreferences("login_state",
						Context.MODE_MULTI_PROCESS);
				boolean isLogin = preferences.getBoolean("is_login",
						false);
				if (isLogin) {
					// 跳转页面
					Intent intent = new Intent(MainActivity.this,
							UserCenterActivity.class);
					// The result comes back through onActivityResult with this request code.
					startActivityForResult(intent, ConstantValues.REQUEST_INTENT_USERCENTER);
				} else {
					Toast.makeText(MainActivity.this, "对不起，您还没有登录，请登录后重试",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		reminderLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!NetworkHelper.isNetworkConnected(MainActivity.this)) {
					Toast.makeText(MainActivity.this, getResources().getString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MainActivity.this,
							RemindActivity.class);
					startActivity(intent);
				}

			}
		});
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				// onActivityResult does not handle this code; the right menu is refreshed by
				// onResume when the activity returns.
				startActivityForResult(intent, ConstantValues.REQUEST_INTENT_LOGIN);
			}
		});
		addFriendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,
						AddContactsActivity.class);
				intent.putExtra("exist", (Serializable) friendLists);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == ConstantValues.REQUEST_INTENT_USERCENTER && resultCode == RESULT_OK) {
				freshRightView();
			}
		}
	}

	/**
	 * Reloads the login state (which may start an asynchronous friend load), redraws the adapters
	 * from the current lists, then redraws the name and avatar. Newer friend data replaces the
	 * adapters later in initFriendData's onPostExecute.
	 */
	public void freshRightView() {
		initLoginState();
		initFriendAdapter(commonFriends, guirenFriends);
		refreshAvatar();
	}

	/**
	 * Builds new adapters on every call rather than updating the existing ones.
	 */
	private void initFriendAdapter(List<Friend> commonFriends, List<Friend> guirenFriends) {
		if (commonFriends != null) {
			FriendAdapter friendAdapter = new FriendAdapter(this, commonFriends);
			friendMyListView.setAdapter(friendAdapter);
		}
		if (guirenFriends != null) {
			FriendAdapter guirenAdapter = new FriendAdapter(this, guirenFriends);
			guirenMyListView.setAdapter(guirenAdapter);
		}

		tvGuirenCount.setText("我生命中最重要的贵人");
		// commonFriends includes the "我" entry, so this count counts the user too.
		tvFirendCount.setText(commonFriends.size() + "位好友");
		// 有好友就不提示
		if (guirenFriends.size() + commonFriends.size() == 1) {
			tvLoginStateNoFriend.setVisibility(View.VISIBLE);
		} else {
			tvLoginStateNoFriend.setVisibility(View.GONE);

		}

	}

	/**
	 * Exit needs two presses no more than 2000 ms apart. Trace: a press at 10000 ms shows the
	 * toast and stores 10000; a press at 11500 ms (1500 elapsed) finishes; a press at 12500 ms
	 * instead (2500 elapsed) shows the toast again and restarts the window.
	 */
	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(MainActivity.this, "再按一次退出贵人礼", Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			exitTime = 0;
			finish();
		}
	}

}
