/*
 * Checks the main screen's browsing behaviour in Robolectric: its three product pages (by price,
 * newest and most liked), the left menu's tag grids, the topic screen, the hotline dialog and the
 * product detail with like and buy. Each test reaches MainActivity through `startMain`, which
 * launches the splash and builds main from the intent the splash started. The controller is kept
 * in a field so `@After` can close it. Product grids are read only through their adapters. `cell`
 * skips the first adapter item as a header, and the last item's view carries the footer TextView
 * whose text shows the load state. Assertions on loaded data go through `waitUntil` polling. Some
 * tests point a ProductRemoteDao's URL field elsewhere by reflection or through `Replies.answer`,
 * so that requests fail or are refused.
 */
package cn.daltator.android;

import static cn.daltator.android.Screens.advance;
import static cn.daltator.android.Screens.next;
import static cn.daltator.android.Screens.text;
import static cn.daltator.android.Screens.toast;
import static cn.daltator.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.daltator.android.data.entity.Category;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.InviteFriend;
import cn.daltator.android.data.entity.NoticeEvent;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.entity.Topic;
import cn.daltator.android.data.module.app.AppService;
import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.data.module.product.ProductRemoteDao;
import cn.daltator.android.ui.activity.MainActivity;
import cn.daltator.android.ui.activity.ProductActivity;
import cn.daltator.android.ui.activity.SpecialActivity;
import cn.daltator.android.ui.activity.SplashActivity;
import cn.daltator.android.ui.activity.order.PresentPurchaseActivity;
import cn.daltator.android.ui.fragment.FavoriteFragment;
import cn.daltator.android.ui.fragment.NewProductFragment;
import cn.daltator.android.ui.fragment.PriceFragment;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Browse, filter, topic, hotline and product detail jobs of the main screen (jobs.md J8-J18). */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	/**
	 * Indexed by the `page` argument of the helpers: 0 price, 1 new, 2 favorite. The `tabs` array
	 * in `failedPageIsAskedAgainOnRetry` must follow the same order.
	 */
	private static final Class<?>[] PAGES = {PriceFragment.class, NewProductFragment.class,
			FavoriteFragment.class};
	/**
	 * Footer texts compared verbatim with the footer view's text: MORE offers another page,
	 * NO_MORE marks the end.
	 */
	private static final String MORE = "点击查看更多";
	private static final String NO_MORE = "没有更多了";
	/**
	 * Set only by `startMain`. It stays null in tests that never open main, which is why
	 * `closeMain` checks it first.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void clearSharedTag() {
		// Clears the tag through a throwaway instance. This only affects later fragments because
		// the tag is held beyond any one instance, so a tag chosen in one test would otherwise
		// filter the next.
		new PriceFragment().setTagValues(null);
	}

	@After
	public void closeMain() {
		if (controller != null) {
			// Runs main down to destroy so its fragments and any listeners from this test do not
			// carry into the next one.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void browseByPriceNewestAndMostLiked() {
		MainActivity main = startMain(null);
		// Waits until page 0 has shown its first batch and offers more, so the tab taps below act
		// on a loaded page.
		footer(main, 0, MORE);
		// The price button toggles the sort order. The first tap sorts high to low and the second
		// low to high, each checked by the first product's name and price cell.
		main.findViewById(R.id.bt_main_price).performClick();
		waitUntil("high to low", () -> "情侣对表".equals(first(main, 0)));
		assertEquals("￥1688", cellText(main, 0, R.id.price_textview));
		main.findViewById(R.id.bt_main_price).performClick();
		waitUntil("low to high", () -> "多肉盆栽".equals(first(main, 0)));
		assertEquals("￥49", cellText(main, 0, R.id.price_textview));

		main.findViewById(R.id.bt_main_new_product).performClick();
		// Once the new-products tab is chosen, the price order icon no longer takes taps.
		assertFalse(main.findViewById(R.id.imgbt_price_order).isClickable());
		footer(main, 1, MORE);
		assertEquals("多肉盆栽", first(main, 1));
		main.findViewById(R.id.bt_main_favorite).performClick();
		footer(main, 2, MORE);
		List<Product> liked = products(grid(main, 2));
		// The liked page must not rise anywhere, so each adjacent pair is checked for a
		// non-increasing favorite count.
		for (int i = 1; i < liked.size(); i++) {
			assertTrue(liked.get(i - 1).getFavorite() >= liked.get(i).getFavorite());
		}
	}

	@Test
	public void loadMoreAppendsNextPage() {
		MainActivity main = startMain(null);
		footer(main, 0, MORE);
		assertEquals("永生花礼盒", first(main, 0));
		footerView(main, 0).performClick();
		// The first page holds 6 products. One tap on more brings the total to 12, and index 6 is
		// the first product of page 2.
		waitUntil("page 2", () -> products(grid(main, 0)).size() == 12);
		assertEquals("儿童积木", products(grid(main, 0)).get(6).getName());
		loadAllOnce(main, 0);
	}

	@Test
	public void tabsShowEveryProductOnceAfterComingBack() {
		MainActivity main = startMain(null);
		footer(main, 0, MORE);
		main.findViewById(R.id.imgbt_price_order).performClick();
		waitUntil("high to low by the order icon", () -> "情侣对表".equals(first(main, 0)));
		main.findViewById(R.id.bt_main_favorite).performClick();
		footer(main, 2, MORE);
		footerView(main, 2).performClick();
		footer(main, 2, MORE);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Moving the pager to page 1 and straight back to 0 exercises the return to the price page
		// without going through its tab button.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		footer(main, 0, MORE);
		assertEquals("情侣对表", first(main, 0));
		loadAllOnce(main, 0);
		main.findViewById(R.id.bt_main_new_product).performClick();
		footerView(main, 1).performClick();
		footer(main, 1, MORE);
		main.findViewById(R.id.bt_main_favorite).performClick();
		main.findViewById(R.id.bt_main_new_product).performClick();
		loadAllOnce(main, 1);
		main.findViewById(R.id.bt_main_favorite).performClick();
		loadAllOnce(main, 2);
	}

	@Test
	public void filterByLeftMenuTag() {
		MainActivity main = startMain(null);
		footer(main, 1, MORE);
		main.findViewById(R.id.button_left).performClick();
		advance(500);
		// The left menu is open once its version label is shown. The label's text is read from the
		// view, not from the build.
		assertTrue(main.findViewById(R.id.tv_left_version_code).isShown());
		assertEquals("v1.0", ((TextView) main.findViewById(R.id.tv_left_version_code)).getText());
		AdapterView<?> scene = (AdapterView<?>) main.findViewById(R.id.scene_cardview);
		assertEquals(Arrays.asList("全部", "生日", "节日", "商务", "婚庆", "探望", "纪念日"), labels(scene));
		assertEquals(6, ((AdapterView<?>) main.findViewById(R.id.people_cardview)).getCount());
		assertEquals(4, ((AdapterView<?>) main.findViewById(R.id.price_cardview)).getCount());
		// Choosing the second scene tag closes the menu and marks the cell with the selected
		// background. Both filtered pages then end with no more, page 0 holding exactly these five
		// products.
		View cell = tapTag(scene, 1);
		assertFalse(main.findViewById(R.id.tv_left_version_code).isShown());
		assertEquals(R.mipmap.left_grid_item_bg_selected, shadowOf(cell.getBackground()).getCreatedFromResId());
		footer(main, 0, NO_MORE);
		footer(main, 1, NO_MORE);
		assertEquals(Arrays.asList("永生花礼盒", "智能手环", "香薰蜡烛", "儿童积木", "蓝牙音箱"), names(grid(main, 0)));
		assertEquals("蓝牙音箱", first(main, 1));
	}

	@Test
	public void specialTopicShowsItsProducts() {
		MainActivity main = startMain(null);
		View dot = main.findViewById(R.id.imageview_red_round);
		// The red dot appears only after the new topic has been fetched. Opening the topic entry
		// hides it before SpecialActivity is even picked up.
		waitUntil("the new topic's red dot", () -> dot.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.button_left).performClick();
		main.findViewById(R.id.special_layout).performClick();
		assertEquals(View.GONE, dot.getVisibility());
		SpecialActivity special = next(main, SpecialActivity.class);
		assertEquals("母亲节特辑", ((TextView) special.findViewById(R.id.tv_special_title)).getText());
		AbsListView grid = (AbsListView) special.findViewById(R.id.staggeredView);
		// The topic grid has no adapter until its products arrive, so a non-null adapter means
		// loading has finished.
		waitUntil("the topic's products", () -> grid.getAdapter() != null);
		assertEquals(Arrays.asList("羊绒围巾", "按摩颈枕", "保温杯", "茶叶礼罐"), names(grid));
		assertTrue(text(special).contains("为妈妈挑一份贴心的礼物"));
		cell(grid, 0).performClick();
		assertEquals("羊绒围巾", textOf(openDetail(special), R.id.tv_product_name));
	}

	@Test
	public void hotlineCallsTheAdvisor() {
		MainActivity main = startMain(null);
		main.findViewById(R.id.button_left).performClick();
		main.findViewById(R.id.personal_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("400-0000-000", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// `button1` is the dialog's positive button. The short advance lets its click run before
		// the started call intent is taken.
		dialog.findViewById(android.R.id.button1).performClick();
		advance(100);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialed number keeps only the digits of the number shown in the dialog.
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void productDetailLikeAndBuy() {
		// Logs a new account in and invites one friend, so the detail screen lists exactly one
		// friend row to buy for.
		String token = Screens.login(Screens.newAccount());
		new FriendService().inviteFriends(token, Collections.singletonList(new InviteFriend("小李", "13800001111")));
		MainActivity main = startMain(null);
		footer(main, 0, MORE);
		cell(grid(main, 0), 0).performClick();
		ProductActivity detail = openDetail(main);
		assertEquals("永生花礼盒", textOf(detail, R.id.tv_product_name));
		assertEquals("￥299", textOf(detail, R.id.tv_product_price));
		assertTrue(textOf(detail, R.id.tv_product_body).contains("精选进口玫瑰"));
		assertEquals(3, ((android.view.ViewGroup) detail.findViewById(R.id.ll_product_images)).getChildCount());
		assertEquals("喜欢", textOf(detail, R.id.bt_product_like));
		// The like count is read first, so the checks below hold whatever count the product starts
		// with: one tap adds 1, the next takes it back.
		int likes = Integer.parseInt(textOf(detail, R.id.tv_product_like_count));
		detail.findViewById(R.id.bt_product_like).performClick();
		waitUntil("liked", () -> "已喜欢".equals(textOf(detail, R.id.bt_product_like)));
		assertEquals(String.valueOf(likes + 1), textOf(detail, R.id.tv_product_like_count));
		detail.findViewById(R.id.bt_product_like).performClick();
		waitUntil("unliked", () -> "喜欢".equals(textOf(detail, R.id.bt_product_like)));
		assertEquals(String.valueOf(likes), textOf(detail, R.id.tv_product_like_count));

		AbsListView friends = (AbsListView) detail.findViewById(R.id.lv_product_suit_friends);
		ListAdapter rows = friends.getAdapter();
		assertEquals(1, rows.getCount());
		// The row is built fresh through the adapter rather than taken from the screen. The tap
		// works because the click listener is attached while the row view is made.
		rows.getView(0, null, friends).findViewById(R.id.rl_suit_friend_item_layout).performClick();
		PresentPurchaseActivity purchase = next(detail, PresentPurchaseActivity.class);
		assertEquals("小李", ((Friend) purchase.getIntent().getSerializableExtra("friend")).getName());
		assertTrue(text(purchase).contains("永生花礼盒"));
		// The plain buy button opens the same purchase screen with the product extra (pid 1) and
		// no friend extra.
		detail.findViewById(R.id.bt_product_buy).performClick();
		purchase = next(detail, PresentPurchaseActivity.class);
		assertEquals(1, ((Product) purchase.getIntent().getSerializableExtra("product")).getPid());
		assertNull(purchase.getIntent().getSerializableExtra("friend"));
	}

	@Test
	public void tagWithoutProductsShowsEmptyPage() {
		// Adds one scene to the locally stored category before main starts, so the scene grid gets
		// an eighth cell at index 7 that matches no products. Both pages then show the empty
		// footer.
		MainActivity main = startMain("毕业");
		footer(main, 1, MORE);
		main.findViewById(R.id.button_left).performClick();
		advance(500);
		AdapterView<?> scene = (AdapterView<?>) main.findViewById(R.id.scene_cardview);
		tapTag(scene, 7);
		footer(main, 0, "暂无商品");
		footer(main, 1, "暂无商品");
		assertEquals(0, products(grid(main, 0)).size());
	}

	@Test
	public void sceneAllClearsTheTagAndGroupsFold() {
		MainActivity main = startMain(null);
		footer(main, 1, MORE);
		main.findViewById(R.id.button_left).performClick();
		View scene = main.findViewById(R.id.scene_cardview);
		View people = main.findViewById(R.id.people_cardview);
		View price = main.findViewById(R.id.price_cardview);
		// Tapping a group header leaves only that group's grid open. Its arrow turns down and the
		// other arrows point up.
		main.findViewById(R.id.rl_population_layout).performClick();
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), visibility(scene, people, price));
		assertEquals(R.mipmap.arrow_down, arrow(main, R.id.imagebtn_people));
		assertEquals(R.mipmap.arrow_up, arrow(main, R.id.imagebtn_scene));
		// After two taps on the price header, only the price grid is open.
		main.findViewById(R.id.rl_price_layout).performClick();
		main.findViewById(R.id.rl_price_layout).performClick();
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), visibility(scene, people, price));
		main.findViewById(R.id.rl_population_layout).performClick();
		advance(500);
		// The second people tag filters page 0 to 6 products with no more to load.
		View lover = tapTag((AdapterView<?>) people, 1);
		footer(main, 0, NO_MORE);
		assertEquals(6, products(grid(main, 0)).size());

		main.findViewById(R.id.button_left).performClick();
		main.findViewById(R.id.rl_client_layout).performClick();
		assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.GONE), visibility(scene, people, price));
		advance(500);
		// Choosing the scene's first tag, "all", clears the people tag's selected background and
		// brings back the full, unfiltered lists with more to load.
		View all = tapTag((AdapterView<?>) scene, 0);
		assertEquals(R.mipmap.left_grid_item_bg, shadowOf(lover.getBackground()).getCreatedFromResId());
		assertEquals(R.mipmap.left_grid_item_bg_selected, shadowOf(all.getBackground()).getCreatedFromResId());
		footer(main, 0, MORE);
		footer(main, 1, MORE);
		assertEquals("永生花礼盒", first(main, 0));
	}

	@Test
	public void productLikeNeedsLoginRefusalsAndOffline() {
		MainActivity main = startMain(null);
		footer(main, 0, MORE);
		cell(grid(main, 0), 0).performClick();
		ProductActivity anonymous = openDetail(main);
		// Without a login, the detail screen hides the suit-friend text and a like only gives a
		// toast. `toast` checks the given text was shown.
		assertEquals(View.GONE, anonymous.findViewById(R.id.tv_product_suit_text).getVisibility());
		anonymous.findViewById(R.id.bt_product_like).performClick();
		toast("请先登录");

		Screens.login(Screens.newAccount());
		cell(grid(main, 0), 0).performClick();
		ProductActivity one = openDetail(main);
		// Two detail screens are opened for the same product. After the first one likes it, the
		// second still shows the unliked label. Its like is refused with a toast and its label
		// stays unchanged.
		cell(grid(main, 0), 0).performClick();
		ProductActivity stale = openDetail(main);
		one.findViewById(R.id.bt_product_like).performClick();
		waitUntil("liked", () -> "已喜欢".equals(textOf(one, R.id.bt_product_like)));
		stale.findViewById(R.id.bt_product_like).performClick();
		toast("已经喜欢过了");
		assertEquals("喜欢", textOf(stale, R.id.bt_product_like));
		one.findViewById(R.id.bt_product_like).performClick();
		waitUntil("unliked", () -> "喜欢".equals(textOf(one, R.id.bt_product_like)));

		Product missing = new Product();
		missing.setPid(99);
		// A product whose pid 99 has no match on the server makes the detail screen show its
		// not-found toast.
		Screens.open(ProductActivity.class, new Intent(main, ProductActivity.class).putExtra("product", missing));
		toast("商品不存在");

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, tapping a product cell gives the offline toast and starts no
		// activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		cell(grid(main, 0), 0).performClick();
		toast("无网络连接，请连接网络后重试");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void specialTopicRefusedOrMissing() {
		// With no topic extra, the topic screen loads nothing and shows no toast, even after time
		// is moved forward.
		SpecialActivity none = Screens.open(SpecialActivity.class, new Intent());
		advance(500);
		assertNull(((AbsListView) none.findViewById(R.id.staggeredView)).getAdapter());
		assertNull(ShadowToast.getTextOfLatestToast());
		Topic gone = new Topic();
		gone.setTid("99");
		Screens.open(SpecialActivity.class, new Intent().putExtra("topic", gone));
		toast("专题不存在");
	}

	private MainActivity startMain(String extraScene) {
		// `Screens.launch` returns the splash once it has started its next activity. That intent
		// is taken here to build main, so main gets the splash's extras.
		SplashActivity splash = Screens.launch();
		if (extraScene != null) {
			AppService settings = new AppService();
			Category category = settings.getSysemSettingFromLocal();
			// Appends the extra scene to the stored comma-separated scene list. It has to be saved
			// before main is built, because main reads the list from local storage.
			category.setScene(category.getScene() + "," + extraScene);
			settings.updateCategory2Local(category);
		}
		controller = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup();
		return controller.get();
	}

	private static ProductActivity openDetail(Activity from) {
		ProductActivity detail = next(from, ProductActivity.class);
		// The body text is empty until the product has loaded, so non-empty text marks the detail
		// as ready.
		waitUntil("the product detail", () -> textOf(detail, R.id.tv_product_body).length() > 0);
		return detail;
	}

	/** Taps a tag cell and lets the menu's 300 ms pass. */
	private static View tapTag(AdapterView<?> grid, int position) {
		// `getChildAt(position)` expects the grid to be unscrolled, with child index equal to
		// adapter position. The item id passed is the position itself.
		View cell = grid.getChildAt(position);
		grid.performItemClick(cell, position, position);
		// Advances 400 so that the menu's 300 delay has passed before the caller checks anything.
		advance(400);
		return cell;
	}

	private static AbsListView grid(MainActivity main, int page) {
		// Each product page's root view is its grid.
		return (AbsListView) fragment(main, page).getView();
	}

	private static TextView footerView(MainActivity main, int page) {
		ListAdapter a = grid(main, page).getAdapter();
		// The last adapter item is the footer row. Its view is built anew on every call, so it
		// shows the adapter's current load state, and clicking it runs the listener attached in
		// `getView`.
		return (TextView) a.getView(a.getCount() - 1, null, grid(main, page)).findViewById(R.id.btn_loading_more);
	}

	private static void footer(MainActivity main, int page, String text) {
		waitUntil("footer " + text, () -> {
			TextView footer = footerView(main, page);
			return footer.getVisibility() == View.VISIBLE && text.equals(footer.getText().toString());
		});
	}

	/** Taps "more" until the page says there is no more, then checks the 16 products came once each. */
	private static void loadAllOnce(MainActivity main, int page) {
		// Each poll taps more whenever it is offered, so this one wait pulls in every remaining
		// page. It ends only when the footer shows NO_MORE.
		waitUntil("page " + page + " to its end", () -> {
			TextView footer = footerView(main, page);
			boolean shown = footer.getVisibility() == View.VISIBLE;
			if (shown && MORE.equals(footer.getText().toString())) {
				footer.performClick();
			}
			return shown && NO_MORE.equals(footer.getText().toString());
		});
		List<String> names = names(grid(main, page));
		assertEquals(16, names.size());
		// A set of the same names is also 16 only if no product came twice.
		assertEquals(16, new HashSet<>(names).size());
	}

	/** A product cell of the grid (after its header). */
	private static View cell(AbsListView grid, int position) {
		ListAdapter a = grid.getAdapter();
		// Adds 1 to skip the header at adapter index 0.
		return a.getView(position + 1, null, grid).findViewById(R.id.staggered_list);
	}

	private static String cellText(MainActivity main, int position, int id) {
		// Always reads from page 0, the price page.
		return ((TextView) cell(grid(main, 0), position).findViewById(id)).getText().toString();
	}

	private static List<Product> products(AbsListView grid) {
		ListAdapter adapter = grid.getAdapter();
		List<Product> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Keeps only Product items, leaving out the non-product items such as the header and
			// footer rows.
			if (adapter.getItem(i) instanceof Product) {
				out.add((Product) adapter.getItem(i));
			}
		}
		return out;
	}

	private static List<String> names(AbsListView grid) {
		List<String> out = new ArrayList<>();
		for (Product p : products(grid)) {
			out.add(p.getName());
		}
		return out;
	}

	private static String first(MainActivity main, int page) {
		List<String> names = names(grid(main, page));
		// Returns null for an empty page. Callers compare with `"name".equals(first(...))`, which
		// is simply false until products arrive.
		return names.isEmpty() ? null : names.get(0);
	}

	private static List<String> labels(AdapterView<?> grid) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			out.add((String) grid.getItemAtPosition(i));
		}
		return out;
	}

	private static List<Integer> visibility(View... views) {
		List<Integer> out = new ArrayList<>();
		for (View v : views) {
			out.add(v.getVisibility());
		}
		return out;
	}

	private static int arrow(MainActivity main, int id) {
		// Returns the resource id the ImageView's drawable was made from, which tells which arrow
		// it shows.
		return shadowOf(((android.widget.ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void productRepliesWithoutDataOrAnswer() throws Exception {
		ProductRemoteDao dao = new ProductRemoteDao();
		// A flag of 1 marks a refused reply. The detail call hands back its msg, the category call
		// its flag, and the favorites call an empty product list.
		String refusal = "{\"flag\":1,\"msg\":\"busy\"}";
		Replies.answer(dao, "productsDetailsUrl", refusal);
		assertEquals("busy", dao.getProductDetailsInfo("t", 1).get("msg"));
		Replies.answer(dao, "url", refusal);
		assertEquals(1, dao.getProductsByCatogory("t", "", "", "1").get("flag"));
		Replies.answer(dao, "favoriteUrl", refusal);
		assertEquals(0, ((List<?>) dao.getMyFavoriteProducts("t").get("products")).size());
		java.lang.reflect.Field url = ProductRemoteDao.class.getDeclaredField("url");
		url.setAccessible(true);
		// Port 1 on loopback has no listener, so the request fails and `getProducts` returns null.
		url.set(dao, "http://127.0.0.1:1/");
		assertNull(dao.getProducts());
	}

	@Test
	public void failedPageIsAskedAgainOnRetry() throws Exception {
		MainActivity main = startMain(null);
		int[] tabs = {R.id.bt_main_price, R.id.bt_main_new_product, R.id.bt_main_favorite};
		for (int page = 0; page < 3; page++) {
			main.findViewById(tabs[page]).performClick();
			footer(main, page, MORE);
			// Reaches the page fragment's own DAO through `productService.remoteDao`, so only that
			// page's requests are refused.
			Object dao = field(field(fragment(main, page), "productService"), "remoteDao");
			Field url = ProductRemoteDao.class.getDeclaredField("url");
			url.setAccessible(true);
			Object address = url.get(dao);
			// The saved address is restored after the refusal, so the retry tap reaches the real
			// server again.
			Replies.answer(dao, "url", "{\"flag\":1,\"msg\":\"忙\"}");
			footerView(main, page).performClick();
			// The footer shows the refusal's msg followed by the retry text. The retry must then
			// ask for the failed page again, or `loadAllOnce` would count fewer than 16 products.
			footer(main, page, "忙，点击重试");
			url.set(dao, address);
			footerView(main, page).performClick();
			loadAllOnce(main, page);
		}
	}

	@Test
	public void tagChosenWhileAPageLoadsShowsOnlyThatTag() {
		MainActivity main = startMain(null);
		footer(main, 1, MORE);
		// Two tag events are posted back to back while pages may still be loading. Both pages must
		// end with just the last tag's three products, with nothing left over from the first tag.
		for (String tag : new String[] {"婚庆", "探望"}) {
			NoticeEvent event = new NoticeEvent();
			event.setAction("标签");
			event.setMessage(tag);
			EventBus.getDefault().post(event);
		}
		for (int page = 0; page < 2; page++) {
			footer(main, page, NO_MORE);
			List<String> names = names(grid(main, page));
			assertEquals(new HashSet<>(Arrays.asList("按摩颈枕", "保温杯", "多肉盆栽")), new HashSet<>(names));
			assertEquals(3, names.size());
		}
	}

	@Test
	public void moreThenScrollToTheEndLoadsOnePage() throws Exception {
		MainActivity main = startMain(null);
		main.findViewById(R.id.bt_main_favorite).performClick();
		footer(main, 2, MORE);
		AbsListView grid = grid(main, 2);
		// The grid's scroll listener lives in a private field of the grid's superclass, so it is
		// read by reflection to drive scrolling by hand.
		Field listener = grid.getClass().getSuperclass().getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener.get(grid);
		footerView(main, 2).performClick();
		// First visible 1 with 7 visible out of 8 items (header, 6 products, footer) reaches the
		// end of the list while the more request is running.
		scroll.onScroll(grid, 1, 7, 8);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		footer(main, 2, MORE);
		// The sleep gives any background load time to finish, and the advance then runs its posted
		// result. Exactly 12 products means the scroll did not start a second page.
		Thread.sleep(500);
		advance(100);
		assertEquals(12, products(grid).size());
	}

	private static Fragment fragment(MainActivity main, int page) {
		// Picks the page by exact class. If the fragment has not been added yet, this fails with
		// the page index.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.getClass() == PAGES[page]) {
				return f;
			}
		}
		throw new AssertionError("no page " + page);
	}

	private static Object field(Object owner, String name) throws Exception {
		// `getDeclaredField` searches only the runtime class itself, so the named field must be
		// declared there and not inherited.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
