/*
 * Robolectric tests walk the gift-order flow screen by screen: product page, purchase form,
 * recipient and greeting choosers, delivery form, payment confirmation, success screen and order
 * list, plus the parsing and sorting helpers behind them. setUp installs the contact rows that
 * PhoneContacts serves and loads one product. Helpers then chain: product() opens the product
 * screen, buy or suitFriend reach the purchase form, and commit and confirm advance further, each
 * taking the next screen from Screens.next. Chooser screens return their picks only through pick,
 * which passes each result to the caller by hand with receiveResult.
 */
package cn.daltator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.InviteFriend;
import cn.daltator.android.data.entity.Order;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.entity.SortModel;
import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.data.module.order.OrderRemoteDao;
import cn.daltator.android.data.module.product.ProductService;
import cn.daltator.android.ui.activity.BestWishesActivity;
import cn.daltator.android.ui.activity.ProductActivity;
import cn.daltator.android.ui.activity.order.ChooseFriendsActivity;
import cn.daltator.android.ui.activity.order.ChoosePhoneActivity;
import cn.daltator.android.ui.activity.order.OrderCommitActivity;
import cn.daltator.android.ui.activity.order.OrderConfirmActivity;
import cn.daltator.android.ui.activity.order.OrderSuccessActivity;
import cn.daltator.android.ui.activity.order.PresentPurchaseActivity;
import cn.daltator.android.ui.activity.user.MyOrderActivity;
import cn.daltator.android.ui.adapter.ChoosePhoneAdapter;
import cn.daltator.android.utils.CharacterParser;
import cn.daltator.android.utils.PinyinComparator;

import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/** The phone's contacts; 张三's number is written with a dash and a space. */
	private static final String[] NAMES = {"张三", "8哥", "Tom", "王芳", "阿姨", "白云", "陈明", "邓丽", "范冰", "高山", "黄河"};
	/**
	 * Expected order of the contact list: by first pinyin letter (阿姨, 白云, 陈明 … Tom, 王芳, 张三) with
	 * 8哥 last; position 2 is 陈明 and position 9 is 张三, the rows the tests jump to and tap.
	 */
	private static final List<String> SORTED = Arrays.asList("阿姨", "白云", "陈明", "邓丽", "范冰", "高山", "黄河", "Tom",
			"王芳", "张三", "8哥");

	/**
	 * Fetched once per test in setUp; product() passes it as an extra and assertions compare names
	 * against it.
	 */
	private Product product;

	@Before
	public void setUp() {
		// Row i is {name, number}; every number except 张三's is 139 plus i padded to eight digits,
		// so 8哥 at i = 1 gets 13900000001, the number read back at list row 10.
		String[][] contacts = new String[NAMES.length][];
		for (int i = 0; i < NAMES.length; i++) {
			contacts[i] = new String[] { NAMES[i], i == 0 ? "138-0013 8000" : String.format("139%08d", i) };
		}
		// Must run before any screen reads contacts, because the provider answers only from the
		// rows given here.
		PhoneContacts.install(contacts);
		// Details come from the app's own ProductService; the map's "product" entry is the Product
		// the screens later receive as an extra.
		product = (Product) new ProductService().getProductDetailsInfo("", 14).get("product");
	}

	// J36
	@Test
	public void startPurchaseFromProduct() {
		PresentPurchaseActivity purchase = buy(product());
		String shown = Screens.text(purchase);
		// Both the name and the price text must appear in the purchase screen's visible text; the
		// assertion message shows that whole text on failure.
		assertTrue(shown, shown.contains(product.getName()) && shown.contains("￥1688"));
		assertEquals("请选择好友", label(purchase).getHint().toString());
		// Confirming with no recipient is refused with a toast and opens nothing.
		refused(purchase, R.id.bt_purchase_confirm_info, "请选择送礼的好友");
	}

	// J37
	@Test
	public void chooseRecipientAmongFriends() {
		// A fresh signed-in account with one invited friend, 李雷; the invite call needs the token
		// that login returns.
		invite(Screens.login(Screens.newAccount()));
		PresentPurchaseActivity purchase = buy(product());
		purchase.findViewById(R.id.ll_purchase_send_people).performClick();
		// The chooser starts only after the friend list arrives, so the test polls for the started
		// intent before taking it.
		Screens.waitUntil("the friends to load", () -> shadowOf(purchase).peekNextStartedActivity() != null);
		ChooseFriendsActivity choose = Screens.next(purchase, ChooseFriendsActivity.class);
		ListView friends = (ListView) choose.findViewById(R.id.lv_friend_choose_friend);
		// Two rows: one named 我 at position 0, and the invited 李雷 at position 1, which pick taps
		// next.
		assertEquals(2, friends.getAdapter().getCount());
		assertEquals("我", ((Friend) friends.getAdapter().getItem(0)).getName());
		pick(purchase, choose, friends, 1);
		assertEquals("李雷", label(purchase).getText().toString());
		OrderCommitActivity commit = commit(purchase);
		// The recipient and the phone given in invite carry through to the order form.
		assertEquals("送给：李雷", text(commit, R.id.tv_order_send_people_name));
		assertEquals("13700137000", text(commit, R.id.tv_order_phone));
	}

	// J38
	@Test
	public void choosePhoneContactAsRecipient() {
		PresentPurchaseActivity purchase = buy(product());
		purchase.findViewById(R.id.ll_purchase_send_people).performClick();
		// No account is signed in in this test, and the tap opens the phone-contact chooser.
		ChoosePhoneActivity phones = Screens.next(purchase, ChoosePhoneActivity.class);
		ListView list = contacts(phones);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SortModel) list.getAdapter().getItem(i)).getName());
		}
		// Names must come out in SORTED order, not in the install order of NAMES.
		assertEquals(SORTED, names);
		// Row 10 is 8哥 (NAMES index 1), so its number is 139 followed by 00000001.
		assertEquals("13900000001", ((SortModel) list.getAdapter().getItem(10)).getPhone());
		View bar = phones.findViewById(R.id.sidrbar);
		// Pressing the third band of the index bar shows its letter, C, in the overlay text view.
		touch(bar, MotionEvent.ACTION_DOWN, 2);
		assertEquals("C", text(phones, R.id.dialog));
		touch(bar, MotionEvent.ACTION_UP, 2);
		// Releasing scrolls the list to the first C entry, 陈明 at position 2.
		Screens.waitUntil("the list to jump to C", () -> list.getFirstVisiblePosition() == 2);
		// Row 9 is 张三, whose stored number 138-0013 8000 must come back with the dash and space
		// removed, in the toast and on the form.
		pick(purchase, phones, list, 9);
		assertEquals("张三：13800138000", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", label(purchase).getText().toString());
		// The chosen contact's number becomes the order phone on the next screen.
		assertEquals("13800138000", text(commit(purchase), R.id.tv_order_phone));
	}

	// J39
	@Test
	public void chooseGreeting() {
		PresentPurchaseActivity purchase = buy(product());
		purchase.findViewById(R.id.ll_purchase_greeting).performClick();
		BestWishesActivity wishes = Screens.next(purchase, BestWishesActivity.class);
		ListView list = (ListView) wishes.findViewById(R.id.bestwishes_listview);
		// The list gets its adapter only after the greetings load, so wait for it.
		Screens.waitUntil("the greetings", () -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		pick(purchase, wishes, list, 0);
		// Picking row 0 fills both the greeting title and the remarks text on the purchase form.
		assertEquals("生日祝福", text(purchase, R.id.tv_purchase_greeting_name));
		assertEquals("愿你的每一天都如今天般快乐，生日快乐！", text(purchase, R.id.et_purchase_marks));
	}

	// J40
	@Test
	public void fillDeliveryDetails() {
		invite(Screens.login(Screens.newAccount()));
		// suitFriend preselects 李雷, so the form shows him as consignee without any chooser.
		OrderCommitActivity commit = commit(suitFriend(product()));
		assertEquals("李雷", text(commit, R.id.tv_consignee_name));
		assertEquals("请添加收货地址", ((EditText) commit.findViewById(R.id.et_order_address_text)).getHint().toString());
		((EditText) commit.findViewById(R.id.et_order_address_text)).setText("北京市海淀区1号");
		// Tapping the time row opens a dialog with a NumberPicker of delivery days.
		Dialog dialog = dateDialog(commit);
		NumberPicker days = (NumberPicker) dialog.findViewById(R.id.np_date);
		String[] values = days.getDisplayedValues();
		assertEquals(30, values.length);
		// Entries run from tomorrow, day(1), to 30 days ahead, day(30); the picker starts at value
		// 1, and confirming without a spin stores values[1], as checked below.
		assertEquals(1, days.getValue());
		assertTrue(values[0], values[0].startsWith(day(1)));
		assertTrue(values[29], values[29].startsWith(day(30)));
		// Tapping tgb is expected to leave the order with isEarlier 1, checked on the confirm
		// screen.
		dialog.findViewById(R.id.tgb).performClick();
		dialog.findViewById(R.id.btn_timer_commit).performClick();
		assertEquals(values[1], text(commit, R.id.tv_order_time_text));
		commit.findViewById(R.id.ll_order_phone).performClick();
		ChoosePhoneActivity phones = Screens.next(commit, ChoosePhoneActivity.class);
		// The order phone can also come from contacts; row 9 is 张三.
		pick(commit, phones, contacts(phones), 9);
		assertEquals("13800138000", text(commit, R.id.tv_order_phone));
		commit.findViewById(R.id.bt_order_commit).performClick();
		// The order travels as the Serializable extra "order"; the confirm screen shows its
		// address, time and phone.
		OrderConfirmActivity confirm = Screens.next(commit, OrderConfirmActivity.class);
		assertEquals("北京市海淀区1号", text(confirm, R.id.tv_order_confirm_address_text));
		assertEquals(values[1], text(confirm, R.id.tv_order_confirm_time_text));
		assertEquals("13800138000", text(confirm, R.id.tv_order_confirm_phone));
		assertEquals(1, ((Order) confirm.getIntent().getSerializableExtra("order")).getIsEarlier());
	}

	// J41, J42
	@Test
	public void confirmAndPay() {
		invite(Screens.login(Screens.newAccount()));
		OrderConfirmActivity confirm = confirm(commit(suitFriend(product())));
		// The first payment uses the wechat row with no next result set, and must toast failure
		// and start nothing.
		pay(confirm, R.id.rl_wechat_layout);
		Screens.toast("支付失败");
		assertNull(shadowOf(confirm).peekNextStartedActivity());
		// Only the following payment reports success.
		PaymentActivity.setNextResult("success");
		pay(confirm, R.id.rl_alipay_layout);
		Screens.toast("支付成功");
		OrderSuccessActivity success = Screens.next(confirm, OrderSuccessActivity.class);
		assertEquals(product.getName(), text(success, R.id.tv_success_title));
		// The order number text is 订单号： then a 1 and five more digits.
		assertTrue(text(success, R.id.tv_success_order_no).matches("订单号：1\\d{5}"));
		success.findViewById(R.id.btn_check_order).performClick();
		// Checking the order closes the confirm screen too, not only the success screen.
		assertTrue(confirm.isFinishing());
		MyOrderActivity orders = Screens.next(success, MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.lv_my_orders);
		Screens.waitUntil("my orders", () -> list.getAdapter() != null);
		// The list holds 2 orders and item 0 is this product.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(product.getName(), ((Order) list.getAdapter().getItem(0)).getProductName());
	}

	@Test
	public void contactIndexRules() {
		// Chinese characters become lowercase pinyin with no separators; ASCII letters and digits
		// pass unchanged.
		assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));
		assertEquals("Tom8", CharacterParser.getInstance().getSelling("Tom8"));
		List<SortModel> models = new ArrayList<SortModel>();
		// Sort letters given out of order, with two # entries.
		for (String letter : new String[] {"#", "W", "A", "#", "C"}) {
			SortModel model = new SortModel();
			model.setSortLetters(letter);
			models.add(model);
		}
		Collections.sort(models, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (SortModel model : models) {
			order.append(model.getSortLetters());
		}
		// Letters sort A to Z and every # goes after all letters.
		assertEquals("ACW##", order.toString());
		ChoosePhoneAdapter adapter = new ChoosePhoneAdapter(Robolectric.setupActivity(Activity.class), models);
		// The adapter returns the first position whose sort letter matches: W is at 2, the first #
		// at 3, and B, which is absent, gives -1.
		assertEquals(2, adapter.getPositionForSection('W'));
		assertEquals(3, adapter.getPositionForSection('#'));
		assertEquals(-1, adapter.getPositionForSection('B'));
	}

	@Test
	public void payResultBranches() {
		// A bare Order is enough to open the confirm screen for result handling.
		OrderConfirmActivity confirm = Screens.open(OrderConfirmActivity.class,
				new Intent().putExtra("order", new Order()));
		// Each pay_result string maps to its own toast; none of the three, success included,
		// starts another screen here.
		String[][] cases = {{"cancel", "取消支付"}, {"unknown", "支付异常"}, {"success", "支付成功"}};
		for (String[] c : cases) {
			shadowOf(confirm).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", c[0]));
			Screens.toast(c[1]);
		}
		assertNull(shadowOf(confirm).peekNextStartedActivity());
		ShadowToast.reset();
		// A RESULT_CANCELED reply is ignored: after 100 ms no toast has been shown.
		shadowOf(confirm).callOnActivityResult(1, Activity.RESULT_CANCELED, new Intent().putExtra("pay_result", "fail"));
		Screens.advance(100);
		assertEquals(0, ShadowToast.shownToastCount());
		// A payment method chosen on one screen does not carry over to a new confirm screen.
		confirm.findViewById(R.id.rl_alipay_layout).performClick();
		confirm.finish();
		OrderConfirmActivity next = Screens.open(OrderConfirmActivity.class, new Intent().putExtra("order", new Order()));
		next.findViewById(R.id.bt_order_confirm_commit).performClick();
		Screens.toast("请选择支付方式");
	}

	@Test
	public void requiredFieldsAreRefused() {
		// An order with only a recipient set, so the commit form's own checks decide.
		Order order = new Order();
		order.setSendPeople("李雷");
		OrderCommitActivity commit = Screens.open(OrderCommitActivity.class, new Intent().putExtra("order", order));
		// Checks come in order: address first, then delivery time once an address is there.
		refused(commit, R.id.bt_order_commit, "请添加收货地址");
		((EditText) commit.findViewById(R.id.et_order_address_text)).setText("北京市海淀区1号");
		refused(commit, R.id.bt_order_commit, "请添加收货时间");
		OrderConfirmActivity confirm = Screens.open(OrderConfirmActivity.class, new Intent().putExtra("order", order));
		refused(confirm, R.id.bt_order_confirm_commit, "请选择支付方式");
		// A second tap on the same method row clears the choice, so commit is refused again.
		confirm.findViewById(R.id.rl_alipay_layout).performClick();
		confirm.findViewById(R.id.rl_alipay_layout).performClick();
		refused(confirm, R.id.bt_order_confirm_commit, "请选择支付方式");
	}

	/** ProductActivity opened with the extras a product cell passes, after its details loaded. */
	private ProductActivity product() {
		ProductActivity screen = Screens.open(ProductActivity.class, new Intent().putExtra("product", product));
		ViewGroup images = (ViewGroup) screen.findViewById(R.id.ll_product_images);
		// Image views are added only after the details load, so a non-empty image row marks the
		// screen ready.
		Screens.waitUntil("the product details", () -> images.getChildCount() > 0);
		return screen;
	}

	private static PresentPurchaseActivity buy(ProductActivity screen) {
		// The buy button opens the purchase form with no recipient chosen.
		screen.findViewById(R.id.bt_product_buy).performClick();
		return Screens.next(screen, PresentPurchaseActivity.class);
	}

	/** Taps the first suitable-friend row of the product screen. */
	private static PresentPurchaseActivity suitFriend(ProductActivity screen) {
		ListView friends = (ListView) screen.findViewById(R.id.lv_product_suit_friends);
		// The row comes from the adapter's getView, so the click reaches the listener that getView
		// sets on the row layout.
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.rl_suit_friend_item_layout).performClick();
		return Screens.next(screen, PresentPurchaseActivity.class);
	}

	private static OrderCommitActivity commit(PresentPurchaseActivity purchase) {
		// Submitting needs a recipient already chosen, otherwise the tap is refused and next finds
		// no screen.
		purchase.findViewById(R.id.bt_purchase_confirm_info).performClick();
		return Screens.next(purchase, OrderCommitActivity.class);
	}

	private static OrderConfirmActivity confirm(OrderCommitActivity commit) {
		((EditText) commit.findViewById(R.id.et_order_address_text)).setText("北京市海淀区1号");
		// Confirming the date dialog without a spin keeps the picker's starting day.
		dateDialog(commit).findViewById(R.id.btn_timer_commit).performClick();
		commit.findViewById(R.id.bt_order_commit).performClick();
		return Screens.next(commit, OrderConfirmActivity.class);
	}

	private static Dialog dateDialog(OrderCommitActivity commit) {
		commit.findViewById(R.id.ll_order_time).performClick();
		// The screen keeps no handle on the dialog, so the latest shown dialog is taken from
		// Robolectric's shadow.
		return ShadowDialog.getLatestDialog();
	}

	/** Pays with the method row; runs the payment screen the charge goes to, as the system resolves it. */
	private static void pay(OrderConfirmActivity confirm, int method) {
		confirm.findViewById(method).performClick();
		confirm.findViewById(R.id.bt_order_confirm_commit).performClick();
		// Wait until the confirm screen has started the payment screen.
		Screens.waitUntil("the charge", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent started = shadowOf(confirm).getNextStartedActivity();
		// The intent names the app's WXPayEntryActivity, and the manifest resolves it to
		// PaymentActivity as its target, so the test builds PaymentActivity itself from the same
		// intent.
		assertEquals(confirm.getPackageName() + ".wxapi.WXPayEntryActivity", started.getComponent().getClassName());
		ActivityInfo info = confirm.getPackageManager().resolveActivity(started, 0).activityInfo;
		assertEquals(PaymentActivity.class.getName(), info.targetActivity);
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).create().get();
		// PaymentActivity's result code and intent go back to the confirm screen, which then
		// toasts and may start the success screen.
		shadowOf(confirm).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
	}

	/** Gives the account the friend 李雷 through the app's own invite call. */
	private static void invite(String token) {
		List<InviteFriend> list = Collections.singletonList(new InviteFriend("李雷", "13700137000"));
		// The reply's flag must be 0, so the friend exists before any screen looks for it.
		assertEquals(0, new FriendService().inviteFriends(token, list).get("flag"));
	}

	private static ListView contacts(ChoosePhoneActivity phones) {
		ListView list = (ListView) phones.findViewById(R.id.country_lvcountry);
		// Wait until the list has an adapter before any row is read.
		Screens.waitUntil("the contacts", () -> list.getAdapter() != null);
		return list;
	}

	/** Taps a row of the chooser and hands its result back to the caller. */
	private static void pick(Activity caller, Activity chooser, ListView list, int position) {
		// The position doubles as the row id; the click makes the chooser set its result and
		// finish.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertTrue(chooser.isFinishing());
		// The caller gets the chooser's intent, result code and result intent, as if returning to
		// it.
		shadowOf(caller).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
	}

	private static void touch(View bar, int action, int letter) {
		// The bar is split into 27 equal bands and y is the middle of band letter; for a 540 px
		// bar, letter 2 gives 540 × 2.5 / 27 = 50.
		float y = bar.getHeight() * (letter + 0.5f) / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0));
	}

	private static void refused(Activity screen, int button, String message) {
		// Toasts from earlier steps are cleared so that only this tap's message counts.
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		Screens.toast(message);
		// A refused tap must leave the screen in place.
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}

	private static TextView label(PresentPurchaseActivity purchase) {
		return (TextView) purchase.findViewById(R.id.tv_purchase_send_people_name);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		// Formats the day offset days from now as yyyy-MM-dd, using Locale.US so the digits are
		// ASCII; offset 1 is tomorrow.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	@Test
	public void orderRepliesWithMissingPartsStillParse() throws Exception {
		// The dao answers orderAllUrl with this body; an empty data object must still give an
		// empty orders list.
		OrderRemoteDao dao = Replies.answer(new OrderRemoteDao(), "orderAllUrl", "{\"flag\":0,\"data\":{}}");
		assertEquals(0, ((List<?>) dao.getOrders("t").get("orders")).size());
		// The first trade lacks fid, fname and status, while the second has all of them.
		Replies.answer(dao, "orderAllUrl", "{\"flag\":0,\"data\":{\"trades\":[{\"title\":\"a\",\"reciver\":[]},"
				+ "{\"title\":\"b\",\"fid\":\"3\",\"fname\":\"Li\",\"status\":\"21\",\"reciver\":[{\"name\":\"Wang\"}]}]}}");
		List<Order> orders = (List<Order>) dao.getOrders("t").get("orders");
		// A trade with no fname shows 我 as sender and status 0.
		assertEquals("我", orders.get(0).getSendPeople());
		assertEquals(0, orders.get(0).getStatu());
		// A present fname, a numeric status string and the first reciver's name fill sender,
		// status and consignee.
		assertEquals("Li", orders.get(1).getSendPeople());
		assertEquals(21, orders.get(1).getStatu());
		assertEquals("Wang", orders.get(1).getConsignee());
		// Wishes parse the same way: data with no list gives an empty list.
		Replies.answer(dao, "wishesUrl", "{\"flag\":0,\"data\":{}}");
		assertEquals(0, ((List<?>) dao.getWishes().get("wishes")).size());
	}
}
