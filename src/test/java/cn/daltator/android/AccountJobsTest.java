/*
 * Robolectric tests that drive the account screens end to end by clicking views, filling fields
 * and reading toasts, preferences, local storage and the server's copy of the user. Screens
 * supplies accounts, launches activities and waits; the helpers at the bottom fill fields, pick
 * dates on the birthday wheels, fake drags and camera pictures, and create orders through
 * OrderService. Most tests need a fresh registered account and then check the same facts three
 * ways: on screen, in the "login_state" preferences and through a second login. The last tests
 * cover parsing with canned replies and dialog buttons without any screen flow.
 */
package cn.daltator.android;

import static cn.daltator.android.Screens.PASSWORD;
import static cn.daltator.android.Screens.advance;
import static cn.daltator.android.Screens.next;
import static cn.daltator.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.daltator.android.data.entity.Order;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.entity.Trade;
import cn.daltator.android.data.entity.User;
import cn.daltator.android.data.entity.UserDetails;
import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.data.module.order.OrderService;
import cn.daltator.android.data.module.product.ProductService;
import cn.daltator.android.data.module.user.UserService;
import cn.daltator.android.data.module.user.login.UserLoginDao;
import cn.daltator.android.data.module.user.login.UserLoginService;
import cn.daltator.android.data.module.user.register.UserRegisterDao;
import cn.daltator.android.ui.activity.EditNameActivity;
import cn.daltator.android.ui.activity.MainActivity;
import cn.daltator.android.ui.activity.friend.ImportFriendActivity;
import cn.daltator.android.ui.activity.order.OrderConfirmActivity;
import cn.daltator.android.ui.activity.user.EditSelfInfoActivity;
import cn.daltator.android.ui.activity.user.LoginActivity;
import cn.daltator.android.ui.activity.user.MyFavoriteActivity;
import cn.daltator.android.ui.activity.user.MyModifyPasswordActivity;
import cn.daltator.android.ui.activity.user.MyModifyPhoneActivity;
import cn.daltator.android.ui.activity.user.MyOrderActivity;
import cn.daltator.android.ui.activity.user.MyProfileActivity;
import cn.daltator.android.ui.activity.user.RegisterActivity;
import cn.daltator.android.ui.activity.user.UserCenterActivity;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.wheelview.WheelView;
import cn.daltator.android.utils.DateUtils.DateUtil;
import cn.daltator.android.utils.HttpCommonUtils;
import cn.daltator.android.utils.ValidateUtils;
import cn.daltator.android.utils.brithUtil.Lunar;

import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Account jobs (J19–J29): login, register, own profile, user center, password, orders, likes, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final String TEST = "http://api.giftapp.example/_test/";
	/**
	 * Order matches the screens array in userCenterFromTheRightMenuHeader, which relies on it
	 * pairing each button with its screen.
	 */
	private static final int[] CENTER_BUTTONS = {R.id.bt_center_myinfo, R.id.bt_center_favorite_present,
			R.id.bt_center_order, R.id.bt_center_modify_password};

	@Test
	public void logInFromTheRightMenu() {
		// A new account that logs in with PASSWORD, as the asserts below show.
		String phone = Screens.newAccount();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.right_menu_loginbtn).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		fill(login, R.id.et_login_phone, phone);
		fill(login, R.id.et_login_password, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// Login finishes asynchronously, so the test polls until the login screen closes.
		waitUntil("the login", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The default name is 用户 plus the last four digits: substring(7) of an 11-digit phone.
		String name = "用户" + phone.substring(7);
		assertSignedIn();
		assertEquals(phone, prefs().getString("phone", ""));
		assertEquals(name, prefs().getString("user_name", ""));
		UserDetails details = new UserService().getUserDetailsInfoFromLocal(phone);
		assertEquals(name, details.getUserName());
		// New accounts carry this default birthday text.
		assertEquals("公历1990年01月01日", details.getBirth());
		// The header is checked only after a pause and resume of the main screen.
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_state).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.no_login_layout).getVisibility());
		assertEquals(name, text(main, R.id.username_textview));
	}

	@Test
	public void registerWithTheSmsCode() {
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		login.findViewById(R.id.btn_new_account).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);
		// 15 followed by a number from 100000000 to 999999999, so always 11 digits with a valid
		// prefix.
		String phone = "15" + (100000000 + new Random().nextInt(900000000));
		fill(register, R.id.et_register_phone, phone);
		Button send = register.findViewById(R.id.bt_register_send_smscode);
		send.performClick();
		Screens.toast("验证码发送成功");
		advance(1000);
		// After one second the button counts down, showing 119 or 118 depending on where the tick
		// falls, and can't be clicked.
		assertTrue(send.getText().toString().matches("11[89]秒后重发"));
		assertFalse(send.isClickable());
		// Once the countdown has run out, the button is usable again.
		advance(120000);
		assertEquals("重新发送", send.getText().toString());
		assertTrue(send.isClickable());
		fill(register, R.id.et_register_password, PASSWORD);
		// A wrong code is tried first and must be refused before the real one.
		fill(register, R.id.et_register_smscode, "000000");
		register.findViewById(R.id.btn_register).performClick();
		Screens.toast("验证码错误");
		// The real code is fetched from the test server's sms endpoint for this phone.
		String code = HttpCommonUtils.httpGet(TEST + "smscode?tel=" + phone).trim();
		fill(register, R.id.et_register_smscode, code);
		register.findViewById(R.id.btn_register).performClick();
		// Registration is asynchronous; it is done once the profile screen has been started.
		waitUntil("the profile screen", () -> shadowOf(register).peekNextStartedActivity() != null);
		EditSelfInfoActivity self = next(register, EditSelfInfoActivity.class);
		assertEquals(phone, ((User) self.getIntent().getSerializableExtra("user")).getPhomeNumber());
		assertSignedIn();
		assertEquals(phone, prefs().getString("phone", ""));
		// The local user record is written in the background, so the test waits for it.
		waitUntil("the local user", () -> new UserService().getUserDetailsInfoFromLocal(phone) != null);
	}

	@Test
	public void completeTheProfileAfterRegistering() {
		String phone = Screens.newAccount();
		Screens.login(phone);
		// An empty User is enough to open the screen for a logged-in account.
		EditSelfInfoActivity self = Screens.open(EditSelfInfoActivity.class, new Intent().putExtra("user", new User()));
		fill(self, R.id.et_self_name, "王小明");
		self.findViewById(R.id.tv_self_birthday).performClick();
		pickDate(R.id.rb_datetime_lunar, 1988, 8, 15);
		// The wheel text has spaces between year, month and day, while the stored text below has
		// none.
		assertEquals("农历1988年 八月 十五", text(self, R.id.tv_self_birthday));
		self.findViewById(R.id.iv_self_avatar).performClick();
		takePicture(self);
		self.findViewById(R.id.bt_self_commit).performClick();
		waitUntil("the import prompt", () -> shadowOf(self).peekNextStartedActivity() != null);
		next(self, ImportFriendActivity.class);
		String avatar = prefs().getString("user_avatar", "");
		// The avatar address must be the server's avatar folder followed by two numbers joined by
		// an underscore and ".png".
		assertTrue(avatar, avatar.matches("http://api.giftshop.example/img/avatar/\\d+_\\d+.png"));
		assertEquals("王小明", prefs().getString("user_name", ""));
		UserDetails local = new UserService().getUserDetailsInfoFromLocal(phone);
		assertEquals("王小明", local.getUserName());
		// Birthday code: leading 1 for lunar, then year, month and day as yyyymmdd.
		assertEquals("119880815", local.getBirthday());
		assertEquals("农历1988年八月十五", local.getBirth());
		assertEquals(avatar, local.getAvatarUrl());
		// Reads the server's copy by logging in again.
		UserDetails remote = serverCopy(phone, PASSWORD);
		assertEquals("王小明", remote.getUserName());
		assertEquals("119880815", remote.getBirthday());
		assertEquals(avatar, remote.getAvatarUrl());
	}

	@Test
	public void userCenterFromTheRightMenuHeader() {
		MainActivity main = Screens.open(MainActivity.class, new Intent());
		main.findViewById(R.id.user_header_layout).performClick();
		// Without a login the header only shows a toast and starts nothing.
		assertEquals("对不起，您还没有登录，请登录后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		Screens.login(Screens.newAccount());
		main.findViewById(R.id.user_header_layout).performClick();
		// The user center is started for a result with request code 3.
		assertEquals(3, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		UserCenterActivity center = next(main, UserCenterActivity.class);
		Class<?>[] screens = {MyProfileActivity.class, MyFavoriteActivity.class, MyOrderActivity.class,
				MyModifyPasswordActivity.class};
		// getNextStartedActivity removes the intent it returns, so each pass sees the screen
		// started by its own button.
		for (int i = 0; i < CENTER_BUTTONS.length; i++) {
			center.findViewById(CENTER_BUTTONS[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
		center.findViewById(R.id.center_back).performClick();
		assertTrue(center.isFinishing());
		// Back closes the center without a result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(center).getResultCode());
	}

	@Test
	public void editMyProfile() {
		String phone = Screens.newAccount();
		Screens.login(phone);
		MainActivity main = next(Screens.launch(), MainActivity.class);
		ListView friends = main.findViewById(R.id.friend_mylistview);
		// The friend list is filled asynchronously; row 0 is the user's own row.
		waitUntil("the 我 row", () -> friends.getAdapter() != null && friends.getAdapter().getCount() > 0);
		// The row is built from the adapter and its edit icon clicked directly.
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.icon_edit_imageBtn).performClick();
		MyProfileActivity profile = next(main, MyProfileActivity.class);
		String shown = Screens.text(profile);
		assertTrue(shown, shown.contains("用户" + phone.substring(7)) && shown.contains(phone)
				&& shown.contains("公历1990年01月01日"));

		profile.findViewById(R.id.ll_profile_name).performClick();
		EditNameActivity edit = next(profile, EditNameActivity.class);
		fill(edit, R.id.et_edit_name, "李雷");
		edit.findViewById(R.id.bt_commit).performClick();
		// Robolectric does not pass results between activities, so the edit screen's result is
		// handed to the profile screen by hand.
		shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitUntil("the new name", () -> text(profile, R.id.tv_profile_name).equals("李雷"));
		profile.findViewById(R.id.ll_profile_birthday).performClick();
		// Solar 1985-03-07, stored below as code 019850307.
		pickDate(R.id.rb_datetime_solar, 1985, 3, 7);
		waitUntil("the new birthday", () -> text(profile, R.id.tv_profile_birthday).equals("公历1985年03月07日"));
		profile.findViewById(R.id.ll_profile_gender).performClick();
		// In the gender dialog this button picks 男, as the assert below shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_take_picture).performClick();
		pick(profile, R.id.ll_profile_business, "金融");
		pick(profile, R.id.ll_profile_grade, "经理");
		profile.findViewById(R.id.ll_profile_city).performClick();
		// Committing the city dialog without changes keeps its starting selection.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_province_commit).performClick();
		assertEquals("男", text(profile, R.id.tv_profile_gender));
		assertEquals("陕西省西安市新城区", text(profile, R.id.tv_profile_city));
		// After the address, the third child of the title bar is tapped to save, and the toast
		// confirms it.
		fill(profile, R.id.et_profile_address, "雁塔路1号");
		((ViewGroup) profile.findViewById(R.id.nav_my_profile)).getChildAt(2).performClick();
		Screens.toast("资料修改成功");
		profile.findViewById(R.id.ll_profile_avatar).performClick();
		// Choosing the album must start an ACTION_PICK intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_select_from_album).performClick();
		Intent album = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Reading the picked URI yields the bytes PIC7, so the upload can be traced.
		shadowOf(profile.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream("PIC7".getBytes()));
		shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
		// The upload is asynchronous; the stored avatar address stops ending in default.png once
		// it is done.
		waitUntil("the new avatar", () -> !prefs().getString("user_avatar", "").endsWith("default.png"));
		// Fetching the new avatar address returns the uploaded bytes.
		assertEquals("PIC7", HttpCommonUtils.httpGet(prefs().getString("user_avatar", "")));

		assertEquals("李雷", prefs().getString("user_name", ""));
		// The same fields are checked in the local record and on the server.
		for (UserDetails user : new UserDetails[] {new UserService().getUserDetailsInfoFromLocal(phone),
				serverCopy(phone, PASSWORD)}) {
			assertEquals("李雷", user.getUserName());
			// A leading 0 marks a solar birthday.
			assertEquals("019850307", user.getBirthday());
			// 男 is stored as gender 1.
			assertEquals(1, user.getGender());
			assertEquals("金融", user.getBusiness());
			assertEquals("经理", user.getGrade());
			assertEquals("陕西省西安市新城区", user.getCity());
			assertEquals("雁塔路1号", user.getAddress());
			assertEquals(prefs().getString("user_avatar", ""), user.getAvatarUrl());
		}
		profile.findViewById(R.id.ll_profile_phone).performClick();
		// The phone row leads to the phone change screen.
		next(profile, MyModifyPhoneActivity.class);
	}

	@Test
	public void changeThePassword() {
		String phone = Screens.newAccount();
		Screens.login(phone);
		MyModifyPasswordActivity screen = fromCenter(R.id.bt_center_modify_password, MyModifyPasswordActivity.class);
		assertEquals(phone, text(screen, R.id.tv_modify_password));
		changePassword(screen, PASSWORD, "654321");
		waitUntil("the screen to close", screen::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password now succeeds with flag 0.
		assertEquals(0, new UserLoginService().getUserLogin(phone, "654321").get("flag"));
	}

	@Test
	public void myOrdersListTradesAndOpenPaymentForUnpaidOnes() {
		String phone = Screens.newAccount();
		String token = Screens.login(phone);
		// Order for product 3, then marked paid through the test server's pay endpoint.
		String paid = trade(token, phone, "3");
		HttpCommonUtils.httpGet(TEST + "pay?id=" + paid);
		String unpaid = trade(token, phone, "6");
		MyOrderActivity orders = fromCenter(R.id.bt_center_order, MyOrderActivity.class);
		ListView list = orders.findViewById(R.id.lv_my_orders);
		waitUntil("the orders", () -> list.getAdapter() != null);
		// Two orders, with the unpaid one, created last, in the first row.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals(unpaid, text(first, R.id.tv_order_no));
		assertEquals("香薰蜡烛", text(first, R.id.tv_order_product_name));
		assertEquals("￥89", text(first, R.id.tv_order_product_price));
		// The order's phone is the user's own number, so the recipient shows as 我.
		assertEquals("送给：我", text(first, R.id.tv_order_send_people_name));
		assertEquals("等待支付", text(first, R.id.tv_bottom_state));
		assertEquals("支付完成", text(second, R.id.tv_bottom_state));
		second.findViewById(R.id.ll_order_item_layout).performClick();
		// A paid order opens nothing.
		assertNull(shadowOf(orders).getNextStartedActivity());
		first.findViewById(R.id.ll_order_item_layout).performClick();
		OrderConfirmActivity confirm = next(orders, OrderConfirmActivity.class);
		// The confirm screen gets the unpaid order to pay for.
		assertEquals(unpaid, ((Order) confirm.getIntent().getSerializableExtra("order")).getOrderNo());
		assertEquals("香薰蜡烛", text(confirm, R.id.tv_order_product_name));
	}

	@Test
	public void myLikedGifts() {
		String token = Screens.login(Screens.newAccount());
		ProductService products = new ProductService();
		// Product 7 is liked through the service before the screen opens.
		assertEquals(0, products.addFavorite(token, "7").get("flag"));
		try {
			MyFavoriteActivity liked = fromCenter(R.id.bt_center_favorite_present, MyFavoriteActivity.class);
			StaggeredGridView grid = liked.findViewById(R.id.my_favorite_view);
			waitUntil("the liked gifts", () -> grid.getAdapter() != null);
			assertEquals(1, grid.getAdapter().getCount());
			assertEquals("儿童积木", ((Product) grid.getAdapter().getItem(0)).getName());
		} finally {
			// The like is removed even when an assert fails, so later runs start clean.
			products.cancelFavorite(token, "7");
		}
	}

	@Test
	public void logOutFromTheUserCenter() {
		// The order goes to a second number so that local friends exist for the logout to clear.
		trade(Screens.login(Screens.newAccount()), "13912345678", "3");
		MainActivity main = Screens.open(MainActivity.class, new Intent());
		waitUntil("the friends stored", () -> localFriends() > 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_state).getVisibility());
		main.findViewById(R.id.user_header_layout).performClick();
		UserCenterActivity center = next(main, UserCenterActivity.class);
		center.findViewById(R.id.bt_center_exit).performClick();
		assertTrue(center.isFinishing());
		assertFalse(prefs().getBoolean("is_login", true));
		for (String key : new String[] {"token", "phone", "user_name", "user_avatar"}) {
			// The default is null, so getting "" proves each key was rewritten as empty.
			assertEquals(key, "", prefs().getString(key, null));
		}
		assertEquals(0, localFriends());
		// The center's result is handed to the main screen by hand, which then shows the
		// logged-out header.
		shadowOf(main).receiveResult(center.getIntent(), shadowOf(center).getResultCode(), shadowOf(center).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_login_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.login_state).getVisibility());
	}

	@Test
	public void loginRefusesEmptyFieldsBadPhonesAndWrongPasswords() {
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		// Empty phone, blank password, 10 digits, and a prefix of 12.
		String[][] cases = {{"", PASSWORD, "手机号或密码不能为空"}, {"13800000000", "  ", "手机号或密码不能为空"},
				{"1380000000", PASSWORD, "请输入正确的手机账号"}, {"12800000000", PASSWORD, "请输入正确的手机账号"}};
		for (String[] c : cases) {
			fill(login, R.id.et_login_phone, c[0]);
			fill(login, R.id.et_login_password, c[1]);
			login.findViewById(R.id.btn_login).performClick();
			// The phone is the message, naming the case that failed.
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}
		// An existing account with a wrong password.
		fill(login, R.id.et_login_phone, Screens.newAccount());
		fill(login, R.id.et_login_password, "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		Screens.toast("手机号或密码错误");
		assertFalse(login.isFinishing());
		// Login state stays false after the refusal.
		assertFalse(prefs().getBoolean("is_login", false));
	}

	@Test
	public void registerRefusesBadInput() {
		RegisterActivity register = Screens.open(RegisterActivity.class, new Intent());
		// Empty and too short phones refused when sending a code.
		String[][] sends = {{"", "请输入手机号"}, {"1380000", "请输入正确的手机号码"}};
		for (String[] c : sends) {
			fill(register, R.id.et_register_phone, c[0]);
			register.findViewById(R.id.bt_register_send_smscode).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// A code of one space counts as missing; a short phone is refused even with the other
		// fields filled.
		String[][] registers = {{"", PASSWORD, "123456", "请输入手机号或密码"}, {"13800000000", "", "123456", "请输入手机号或密码"},
				{"13800000000", PASSWORD, " ", "请输入验证码"}, {"1380000", PASSWORD, "123456", "请输入正确的手机号码"}};
		for (String[] c : registers) {
			fill(register, R.id.et_register_phone, c[0]);
			fill(register, R.id.et_register_password, c[1]);
			fill(register, R.id.et_register_smscode, c[2]);
			register.findViewById(R.id.btn_register).performClick();
			// Phone and code together name the failing case.
			assertEquals(c[0] + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		// For an existing account, sending a code fails and registering reports it as taken.
		fill(register, R.id.et_register_phone, Screens.newAccount());
		register.findViewById(R.id.bt_register_send_smscode).performClick();
		Screens.toast("验证码发送失败，请重试");
		register.findViewById(R.id.btn_register).performClick();
		Screens.toast("该手机号已注册");
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void selfInfoRefusalsAndBirthdayWheelRules() {
		Screens.login(Screens.newAccount());
		EditSelfInfoActivity self = Screens.open(EditSelfInfoActivity.class, new Intent());
		// Name is checked before the birthday, so the second toast needs a name.
		self.findViewById(R.id.bt_self_commit).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		fill(self, R.id.et_self_name, "王小明");
		self.findViewById(R.id.bt_self_commit).performClick();
		assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
		self.findViewById(R.id.tv_self_birthday).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rb_datetime_solar).performClick();
		WheelView year = wheel(dialog, R.id.wv_datetime_year);
		// Lets the dialog settle for 100 ms before the wheel's height is read.
		advance(100);
		int before = year.getCurrentItem();
		// The wheel is five rows tall, so two fifths of its height is two row heights; the drag
		// moves up by that much and scrollBy steps forward twice, leaving offset 0.
		drag(year, -year.getHeight() * 2 / 5);
		advance(1000);
		assertEquals(before + 2, year.getCurrentItem());
		// Year 2000, January, day 31 (item 30); moving to February rebuilds the days as 29 and
		// clamps the day to item 28, giving the 29th.
		wheel(dialog, R.id.wv_datetime_year).setCurrentItem(2000 - 1900);
		wheel(dialog, R.id.wv_datetime_month).setCurrentItem(0);
		wheel(dialog, R.id.wv_datetime_day).setCurrentItem(30);
		wheel(dialog, R.id.wv_datetime_month).setCurrentItem(1);
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("公历2000年02月29日", text(self, R.id.tv_self_birthday));
		self.findViewById(R.id.tv_self_birthday).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// January 31 of 2001, then lunar mode rebuilds the days as 30 and clamps to the 30th,
		// shown as 三十.
		wheel(dialog, R.id.wv_datetime_year).setCurrentItem(2001 - 1900);
		wheel(dialog, R.id.wv_datetime_month).setCurrentItem(0);
		wheel(dialog, R.id.wv_datetime_day).setCurrentItem(30);
		dialog.findViewById(R.id.rb_datetime_lunar).performClick();
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals("农历2001年 正月 三十", text(self, R.id.tv_self_birthday));
		self.findViewById(R.id.tv_self_birthday).performClick();
		// Cancel keeps the previous birthday text.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_cancel).performClick();
		assertEquals("农历2001年 正月 三十", text(self, R.id.tv_self_birthday));
	}

	@Test
	public void passwordChangeRefusals() {
		Screens.login(Screens.newAccount());
		MyModifyPasswordActivity screen = Screens.open(MyModifyPasswordActivity.class, new Intent());
		// Old password is checked first, then the new one.
		changePassword(screen, "", "");
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		changePassword(screen, PASSWORD, "");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		// A wrong old password is refused by the server and the screen stays open.
		changePassword(screen, "wrong1", "654321");
		Screens.toast("原密码错误");
		assertFalse(screen.isFinishing());
	}

	@Test
	public void userCenterButtonsNeedTheNetwork() {
		Screens.login(Screens.newAccount());
		UserCenterActivity center = Screens.open(UserCenterActivity.class, new Intent());
		ConnectivityManager cm = (ConnectivityManager) center.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the helper reports no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int id : CENTER_BUTTONS) {
			// Cleared each pass so the toast checked is this button's own.
			ShadowToast.reset();
			center.findViewById(id).performClick();
			assertEquals("无网络连接，请连接网络后重试", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(center).getNextStartedActivity());
		}
	}

	@Test
	public void birthdayCodesAsText() {
		// First digit 0 is solar with a zero-padded date, 1 is lunar with month and day names.
		assertEquals("公历1990年01月01日", DateUtil.processDate2String("019900101"));
		assertEquals("农历1988年八月十五", DateUtil.processDate2String("119880815"));
		assertEquals("农历2001年正月初一", DateUtil.processDate2String("120010101"));
		assertEquals("农历1999年冬月初十", DateUtil.processDate2String("119991110"));
		assertEquals("农历1999年腊月二十", DateUtil.processDate2String("119991220"));
		// Covers the special days 10, 20 and 30 and each side of the tens boundaries.
		String[] days = {"初一", "初九", "初十", "十一", "十九", "二十", "廿一", "廿九", "三十"};
		int[] numbers = {1, 9, 10, 11, 19, 20, 21, 29, 30};
		for (int i = 0; i < days.length; i++) {
			assertEquals(days[i], Lunar.getChinaDayString(numbers[i]));
		}
	}

	@Test
	public void mobileNumbers() {
		for (String ok : new String[] {"13800000000", "15912345678", "19987654321"}) {
			assertTrue(ok, ValidateUtils.isMobileNO(ok));
		}
		// Short, long, prefix 12, prefix 2, a letter and a leading space all fail.
		for (String bad : new String[] {"", "1380000000", "138000000001", "12800000000", "23800000000",
				"1380000000a", " 13800000000"}) {
			assertFalse(bad, ValidateUtils.isMobileNO(bad));
		}
		assertFalse(ValidateUtils.isMobileNO(null));
	}

	/** is_login is set and the stored token is one the server accepts. */
	private static void assertSignedIn() {
		// The token is tested by asking the server for orders with it.
		assertTrue(prefs().getBoolean("is_login", false));
		assertEquals(0, new OrderService().getOrders(prefs().getString("token", "")).get("flag"));
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the app keeps its login state in this file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("login_state", 0);
	}

	/** Launch as on a phone that has run the app before: the splash stores the settings, then main. */
	private static <T extends Activity> T fromCenter(int button, Class<T> type) {
		// Opens the user center directly and returns the screen its button starts.
		UserCenterActivity center = Screens.open(UserCenterActivity.class, new Intent());
		center.findViewById(button).performClick();
		return next(center, type);
	}

	private static void fill(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static WheelView wheel(Dialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	/**
	 * Type first, since switching mode rebuilds the month and day wheels; day last, since a year
	 * or month change rebuilds and may clamp the days.
	 */
	private static void pickDate(int type, int year, int month, int day) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(type).performClick();
		wheel(dialog, R.id.wv_datetime_year).setCurrentItem(year - 1900);
		wheel(dialog, R.id.wv_datetime_month).setCurrentItem(month - 1);
		wheel(dialog, R.id.wv_datetime_day).setCurrentItem(day - 1);
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
	}

	/**
	 * Down at the centre, a move by dy after 500 ms and up at the same place after 1000 ms.
	 */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/**
	 * Selects the value by its position in the picker's displayed values, then commits.
	 */
	private static void pick(Activity activity, int row, String value) {
		activity.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberpicker_relation);
		picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
		dialog.findViewById(R.id.btn_commit).performClick();
	}

	/** Chooses 拍照 in the avatar dialog and returns a camera picture to the screen. */
	private static void takePicture(Activity screen) {
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_take_picture).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 16 by 16 bitmap sent in the "data" extra, as a camera thumbnail.
		Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	private static void changePassword(Activity screen, String old, String now) {
		fill(screen, R.id.et_input_old_password, old);
		fill(screen, R.id.et_input_new_password, now);
		screen.findViewById(R.id.btn_modify_password_commit).performClick();
	}

	/** The user as the server has it, read by logging in through the app's login service. */
	private static UserDetails serverCopy(String phone, String password) {
		// Flag 0 means the login worked; the map then holds the user's details.
		Map<String, Object> map = new UserLoginService().getUserLogin(phone, password);
		assertEquals(0, map.get("flag"));
		return (UserDetails) map.get("userDetails");
	}

	private static String trade(String token, String phone, String pid) {
		Order order = new Order();
		order.setPid(pid);
		order.setConsignee("张三");
		order.setOrderAdrress("西安市雁塔路1号");
		order.setOrderTime("2025-06-01");
		order.setPhoneNumber(phone);
		order.setGreeting("生日快乐");
		// Creates the order and returns the server's order id.
		Map<String, Object> map = new OrderService().getChangeObject(token, order, 1);
		assertEquals(0, map.get("flag"));
		return ((Trade) map.get("trade")).getOrderId();
	}

	private static int localFriends() {
		List<?> friends = new FriendService().getFriendsFromLocal();
		// No stored list counts as zero friends.
		return friends == null ? 0 : friends.size();
	}

	@Test
	public void accountRepliesWithoutDataOrPass() throws Exception {
		// A login reply with only a token still yields the token and a UserDetails object.
		UserLoginDao login = Replies.answer(new UserLoginDao(), "loginUrl", "{\"flag\":0,\"data\":{\"_t\":\"abc\"}}");
		Map<String, Object> answer = login.getUserLogin("13800000000", PASSWORD);
		assertEquals("abc", answer.get("token"));
		assertTrue(answer.get("userDetails") instanceof UserDetails);
		UserRegisterDao register = Replies.answer(new UserRegisterDao(), "registerUrl", "{\"flag\":0}");
		assertEquals(0, register.getUserRegister("13800000000", PASSWORD, "1234").get("flag"));
		// An upload reply with flag 1 makes uploadAvatar return null.
		Replies.answer(register, "uploadAvatarUrl", "{\"flag\":1,\"msg\":\"busy\"}");
		// A real temp file, so the upload has a file to send.
		File image = File.createTempFile("avatar", ".jpg");
		assertNull(register.uploadAvatar("t", image.getPath()));
	}

	@Test
	public void messageDialogButtonsCloseTheirOwnDialog() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<String> taps = new ArrayList<>();
		Dialog message = new DialogManager(activity).showMsgDialog("标题", "内容", "确定", "取消", true,
				new DialogManager.ManagerCallback() {
					public void onGetReturnValue(ArrayList<Object> returnValues) {
					}

					public void onPositiveClickListener() {
						taps.add("确定");
					}

					public void onNegativeClickListener() {
					}

					public void onNeutralClickListener() {
					}
				});
		// The loading dialog is shown and dismissed before the tap, and must not take the message
		// dialog with it.
		DialogManager.showLoading(activity, "正在加载...");
		DialogManager.dimissDialog();
		((android.app.AlertDialog) message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		advance(100);
		// The positive button calls its callback once.
		assertEquals(Arrays.asList("确定"), taps);
		// The positive button also closes its own dialog.
		assertFalse(message.isShowing());
	}
}
