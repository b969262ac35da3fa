/*
 * Robolectric tests that run the friend screens end to end. Each test makes a fresh account and
 * adds friends through FriendService. It then opens MainActivity and its right-hand menu, clicks
 * rows, dialogs and buttons, and checks what the lists, toasts and started activities show.
 * login() sets friends, phone and token, and openMain() sets main. Tests must therefore call
 * login() before invite() and openMain() before names(), row() or editScreen(). Helpers build rows
 * through each adapter instead of reading on-screen children, and waitUntil polls until background
 * loads finish.
 */
package cn.daltator.android;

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
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.InviteFriend;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.entity.Remind;
import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.data.module.remind.RemindService;
import cn.daltator.android.ui.activity.EditNameActivity;
import cn.daltator.android.ui.activity.MainActivity;
import cn.daltator.android.ui.activity.ProductActivity;
import cn.daltator.android.ui.activity.friend.AddContactsActivity;
import cn.daltator.android.ui.activity.friend.EditFriendInfoActivity;
import cn.daltator.android.ui.activity.friend.ImportFriendActivity;
import cn.daltator.android.ui.activity.friend.RecByFriendActivity;
import cn.daltator.android.ui.activity.user.EditSelfInfoActivity;
import cn.daltator.android.ui.adapter.FriendAdapter;
import cn.daltator.android.ui.adapter.ProductSuitFriendAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	/**
	 * Three phone contacts installed before each test. The first number carries a country code and
	 * separators, and the add-contacts screen is expected to show it as 13800000001.
	 */
	private static final String[][] CONTACTS = { { "张三", "+86 138-0000-0001" }, { "李四", "13800000002" },
			{ "王五", "13800000003" } };

	/**
	 * Set by login(); stays null in tests that never log in.
	 */
	private FriendService friends;
	/**
	 * Set by openMain(); names(), row(), editScreen() and toggleType() all read the activity from
	 * it.
	 */
	private ActivityController<MainActivity> main;
	private String phone;
	private String token;

	@Before
	public void contacts() {
		// Runs before each test so every screen that lists contacts sees the same three entries.
		PhoneContacts.install(CONTACTS);
	}

	@Test
	public void rightMenuListsGuirenAndFriends() {
		login();
		// The first invite is made a guiren (type 1) as soon as its pid comes back; the second
		// stays an ordinary friend.
		friends.editFriendType(token, invite("贵人甲", "13900000001"), 1);
		invite("好友乙", "13900000002");
		Remind remind = new Remind();
		remind.setTitle("生日");
		remind.setTime("019900101");
		remind.setCycle("1");
		remind.setStyle("[0]");
		// The reminder must be accepted (flag 0) for the important-events count below to read 1.
		assertEquals(0, new RemindService().addRemind(token, remind).get("flag"));
		openMain();
		// The friend list also holds the user's own 我 entry. The count text matches the list size:
		// two rows here give 2位好友, and three in the add-contacts test give 3位好友.
		waitUntil("the guiren list", () -> names(R.id.guiren_mylistview).equals(Arrays.asList("贵人甲")));
		assertEquals(Arrays.asList("我", "好友乙"), names(R.id.friend_mylistview));
		assertEquals("2位好友", text(main.get(), R.id.friend_count));
		assertEquals("我生命中最重要的贵人", text(main.get(), R.id.guiren_count));
		assertEquals("重要事件（1）", text(main.get(), R.id.tv_login_state_remind));
		// The no-friend hint is hidden once a friend exists; with only 我 listed it is visible, as
		// the next test checks.
		assertEquals(View.GONE, main.get().findViewById(R.id.tv_login_state_no_friend).getVisibility());
	}

	@Test
	public void addContactsInvitesTheCheckedOnes() {
		login();
		openMain();
		waitUntil("the friend list", () -> names(R.id.friend_mylistview).equals(Arrays.asList("我")));
		// Only 我 is listed, so the no-friend hint shows.
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_login_state_no_friend).getVisibility());
		main.get().findViewById(R.id.add_friend_layout).performClick();
		AddContactsActivity add = next(main.get(), AddContactsActivity.class);
		assertEquals(3, contactList(add).getCount());
		pick(add, "张三");
		pick(add, "李四");
		add.findViewById(R.id.bt_add_contacts_invite).performClick();
		// The add screen finishes only after the invite request returns, so the test polls for it.
		waitUntil("the invite", () -> add.isFinishing());
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming main makes it reload its lists from the server.
		main.pause().resume();
		// Waits on the size first because the order of the two new rows is not fixed by the test.
		waitUntil("the new friends", () -> names(R.id.friend_mylistview).size() == 3);
		assertTrue(names(R.id.friend_mylistview).containsAll(Arrays.asList("我", "张三", "李四")));
		assertEquals("3位好友", text(main.get(), R.id.friend_count));

		main.get().findViewById(R.id.add_friend_layout).performClick();
		AddContactsActivity again = next(main.get(), AddContactsActivity.class);
		// A second visit marks existing friends: 张三's number shows normalised with 已添加, and its
		// box is checked and disabled. 王五 was never invited and stays unchecked.
		View zhang = contact(again, "张三");
		assertEquals("13800000001  已添加", text(zhang, R.id.tv_contact_phone));
		assertTrue(check(zhang).isChecked());
		assertFalse(check(zhang).isEnabled());
		assertFalse(check(contact(again, "王五")).isChecked());
	}

	@Test
	public void importPromptOpensContactsOrClosesTheChain() {
		// The self-info screen is opened first because the import prompt is expected to finish
		// both it and itself, whichever button is pressed.
		Activity self = Screens.open(EditSelfInfoActivity.class, new Intent());
		ImportFriendActivity prompt = Screens.open(ImportFriendActivity.class, new Intent());
		prompt.findViewById(R.id.bt_import_friend).performClick();
		AddContactsActivity add = next(prompt, AddContactsActivity.class);
		assertEquals(3, contactList(add).getCount());
		assertTrue(self.isFinishing() && prompt.isFinishing());

		Activity self2 = Screens.open(EditSelfInfoActivity.class, new Intent());
		ImportFriendActivity prompt2 = Screens.open(ImportFriendActivity.class, new Intent());
		// Ignoring closes both screens and starts no activity.
		prompt2.findViewById(R.id.bt_ignore).performClick();
		assertTrue(self2.isFinishing() && prompt2.isFinishing());
		assertNull(shadowOf(prompt2).getNextStartedActivity());
	}

	@Test
	public void editFriendInfoSavesEveryField() {
		login();
		String pid = invite("小明", "13900000011");
		openMain();
		EditFriendInfoActivity edit = editScreen(R.id.friend_mylistview, "小明", "小明（好友）");
		// A fresh invite holding only a name and phone starts at 30%.
		assertEquals("30%完整度", text(edit, R.id.tv_edit_friend_progress));
		edit.findViewById(R.id.et_friend_name).performClick();
		EditNameActivity name = next(edit, EditNameActivity.class);
		((EditText) name.findViewById(R.id.et_edit_name)).setText(" 明明 ");
		name.findViewById(R.id.bt_commit).performClick();
		// Robolectric does not pass activity results back by itself, so the name screen's result
		// is handed to the edit screen here. The entered " 明明 " comes back trimmed.
		shadowOf(edit).receiveResult(name.getIntent(), shadowOf(name).getResultCode(),
				shadowOf(name).getResultIntent());
		assertEquals("明明", text(edit, R.id.et_friend_name));
		// Gender dialog: its button with id bt_take_picture picks the value that is later saved as
		// male 1.
		dialogButton(R.id.et_friend_gender, edit, R.id.bt_take_picture);
		edit.findViewById(R.id.et_friend_birthday).performClick();
		// Choosing solar and confirming leaves today's date. It shows as 公历 plus yyyy年MM月dd日 and
		// is saved as "0" followed by yyyyMMdd.
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_datetime_solar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_sure).performClick();
		Date today = new Date();
		assertEquals("公历" + new SimpleDateFormat("yyyy年MM月dd日").format(today), text(edit, R.id.et_friend_birthday));
		edit.findViewById(R.id.et_friend_business).performClick();
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberpicker_relation)).setValue(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
		// Grade, relation and city are confirmed without moving their pickers; the saved values
		// checked below are 主管, 恋人 and 陕西省西安市新城区.
		dialogButton(R.id.et_friend_grade, edit, R.id.btn_commit);
		dialogButton(R.id.et_friend_relative, edit, R.id.btn_commit);
		dialogButton(R.id.et_friend_city, edit, R.id.btn_province_commit);
		((EditText) edit.findViewById(R.id.et_friend_address)).setText("雁塔路1号");
		((EditText) edit.findViewById(R.id.et_story_with)).setText("大学同学");
		edit.findViewById(R.id.bt_sure_edit).performClick();
		waitUntil("the save", () -> edit.isFinishing());
		assertEquals("好友信息修改成功", ShadowToast.getTextOfLatestToast());

		// Reads the friend back from the server and checks every edited field, plus the phone kept
		// from the invite.
		Friend saved = (Friend) friends.getFriendInfo(token, pid).get("friend");
		assertEquals(Arrays.asList("明明", 1, "0" + new SimpleDateFormat("yyyyMMdd").format(today), "医疗", "主管",
				"恋人", "陕西省西安市新城区", "雁塔路1号", "大学同学", "13900000011"),
				Arrays.asList(saved.getName(), saved.getMale(), saved.getBirthday(), saved.getCareer(),
						saved.getTitle(), saved.getRelation(), saved.getCity(), saved.getAddress(),
						saved.getStory(), saved.getTel()));
	}

	@Test
	public void setGuirenAndBackToFriend() {
		login();
		invite("老王", "13900000031");
		openMain();
		EditFriendInfoActivity edit = editScreen(R.id.friend_mylistview, "老王", "老王（好友）");
		// Becoming a guiren moves the friend to the guiren list and leaves only 我 in the friend
		// list.
		toggleType(edit, "设置为贵人");
		waitUntil("the guiren list", () -> names(R.id.guiren_mylistview).equals(Arrays.asList("老王")));
		assertEquals(Arrays.asList("我"), names(R.id.friend_mylistview));
		EditFriendInfoActivity back = editScreen(R.id.guiren_mylistview, "老王", "老王（贵人）");
		// Back to friend type: the friend returns after 我 and the guiren list empties.
		toggleType(back, "设置为好友");
		waitUntil("the friend list", () -> names(R.id.friend_mylistview).equals(Arrays.asList("我", "老王")));
		assertTrue(names(R.id.guiren_mylistview).isEmpty());
	}

	@Test
	public void giftsForAFriendOpenProductWithThatFriend() {
		login();
		// Gives the new friend the relation 父母 on the server before main loads.
		relation(invite("小红", "13900000041"), "小红", "父母");
		openMain();
		waitUntil("the friend list", () -> names(R.id.friend_mylistview).contains("小红"));
		row(R.id.friend_mylistview, "小红").findViewById(R.id.icon_gift_imageBtn).performClick();
		RecByFriendActivity rec = next(main.get(), RecByFriendActivity.class);
		waitUntil("the gifts", () -> text(rec, R.id.label_textview).equals("以下礼品适合送给：小红"));
		ViewGroup gridView = (ViewGroup) rec.findViewById(R.id.rec_by_friend_view);
		// The grid adapter may hold items that are not products, so the loop skips to the first
		// cell whose item is a Product.
		ListAdapter grid = (ListAdapter) ((android.widget.AdapterView<?>) gridView).getAdapter();
		int cell = 0;
		while (!(grid.getItem(cell) instanceof Product)) {
			cell++;
		}
		Product product = (Product) grid.getItem(cell);
		// Clicking the cell opens the product detail, and its intent carries both the chosen
		// product and the friend.
		grid.getView(cell, null, gridView).findViewById(R.id.staggered_list).performClick();
		ProductActivity detail = next(rec, ProductActivity.class);
		assertEquals("小红", ((Friend) detail.getIntent().getSerializableExtra("friend")).getName());
		assertEquals(product.getName(), ((Product) detail.getIntent().getSerializableExtra("product")).getName());
	}

	@Test
	public void localCopyIsUpsertedByTelWithoutOwnPhoneAndShownOffline() {
		login();
		invite("甲", "13900000051");
		openMain();
		waitUntil("the friend list", () -> names(R.id.friend_mylistview).contains("甲"));
		// Loading main also writes the server friends to the local store, without the user's own 我
		// entry.
		waitUntil("the local copy", () -> localNames().equals(Arrays.asList("甲")));
		// save2Local is given the user's phone. The entry with that tel is dropped, 甲乙 replaces 甲
		// because both share tel 13900000051, and 丙 is added, leaving two rows.
		friends.save2Local(Arrays.asList(friend("我", phone), friend("甲乙", "13900000051"),
				friend("丙", "13900000052")), phone);
		assertEquals(Arrays.asList("甲乙", "丙"), localNames());

		// With no active network, resuming main lists the local copy, 甲乙 and 丙, after 我.
		shadowOf((ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		main.pause().resume();
		waitUntil("the local friends", () -> names(R.id.friend_mylistview).equals(Arrays.asList("我", "甲乙", "丙")));
		row(R.id.friend_mylistview, "丙").findViewById(R.id.icon_edit_imageBtn).performClick();
		// Offline, the edit button only toasts the no-network message.
		Screens.toast("无网络连接，请连接网络后重试");
		// Resets the toasts so the next check cannot be met by the edit button's toast.
		ShadowToast.reset();
		row(R.id.friend_mylistview, "丙").findViewById(R.id.icon_gift_imageBtn).performClick();
		Screens.toast("无网络连接，请连接网络后重试");
		// Neither offline click may start an activity.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void editScreenCountsCompletenessAndShowsRefusals() {
		login();
		// Friend built without a tel. editFriendInfo stores gender 2, career IT and address 长安街
		// for the invited pid.
		Friend f = friend("小李", null);
		f.setPid(invite("小李", "13900000061"));
		f.setMale(2);
		f.setCareer("IT");
		f.setAddress("长安街");
		assertEquals(0, friends.editFriendInfo(token, f).get("flag"));
		Screens.launch();
		// The edit screen is opened directly with the friend as its "data" extra instead of
		// through main.
		EditFriendInfoActivity edit = Screens.open(EditFriendInfoActivity.class, new Intent().putExtra("data", f));
		waitUntil("the friend", () -> text(edit, R.id.title_friend_name_tv).equals("小李（好友）"));
		// Gender, career and address on top of a bare invite raise completeness from 30% to 60%.
		assertEquals("60%完整度", text(edit, R.id.tv_edit_friend_progress));
		// Gender 2 shows as 女. The unset birthday and grade show empty text with the hint 未设置.
		// City shows 陕西省西安市新城区 although it was never set.
		assertEquals(Arrays.asList("女", "", "未设置", "IT", "", "未设置", "陕西省西安市新城区", "长安街", ""),
				Arrays.asList(text(edit, R.id.et_friend_gender), text(edit, R.id.et_friend_birthday),
						((TextView) edit.findViewById(R.id.et_friend_birthday)).getHint().toString(),
						text(edit, R.id.et_friend_business), text(edit, R.id.et_friend_grade),
						((TextView) edit.findViewById(R.id.et_friend_grade)).getHint().toString(),
						text(edit, R.id.et_friend_city), text(edit, R.id.et_friend_address),
						text(edit, R.id.et_story_with)));

		// An id with no friend behind it: opening toasts 好友不存在, and saving finishes the screen
		// with the same toast.
		f.setPid("999999999");
		EditFriendInfoActivity other = Screens.open(EditFriendInfoActivity.class, new Intent().putExtra("data", f));
		Screens.toast("好友不存在");
		ShadowToast.reset();
		other.findViewById(R.id.bt_sure_edit).performClick();
		waitUntil("the refused save", () -> other.isFinishing());
		assertEquals("好友不存在", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The gift screen also toasts 好友不存在 for the unknown pid. A real friend with no relation
		// gets the popular-gifts fallback label.
		Screens.open(RecByFriendActivity.class, new Intent().putExtra("friend", f));
		Screens.toast("好友不存在");
		f.setPid(invite("小赵", "13900000062"));
		f.setName("小赵");
		RecByFriendActivity popular = Screens.open(RecByFriendActivity.class, new Intent().putExtra("friend", f));
		waitUntil("the popular gifts", () -> text(popular, R.id.label_textview)
				.equals("暂时没有特别适合小赵的礼品，我们为您挑选了大众喜欢的一些礼品"));
	}

	@Test
	public void addContactsRefusesEmptyChoiceAndMarksOwnPhone() {
		// No login here. The "exist" list holds a friend with 王五's number, so that contact shows
		// as already added.
		Friend me = friend("我", "13800000003");
		Intent intent = new Intent().putExtra("exist", new ArrayList<Friend>(Arrays.asList(me)));
		AddContactsActivity add = Screens.open(AddContactsActivity.class, intent);
		assertEquals("13800000003  已添加", text(contact(add, "王五"), R.id.tv_contact_phone));
		// Clicking an added contact does not select it, so the invite is refused with 请选择要添加的联系人.
		pick(add, "王五");
		add.findViewById(R.id.bt_add_contacts_invite).performClick();
		Screens.toast("请选择要添加的联系人");
		// Each click toggles the box, so the third click leaves 李四 checked.
		pick(add, "李四");
		assertTrue(check(contact(add, "李四")).isChecked());
		pick(add, "李四");
		assertFalse(check(contact(add, "李四")).isChecked());
		pick(add, "李四");
		add.findViewById(R.id.bt_add_contacts_invite).performClick();
		// A contact is chosen but nobody is logged in, so the invite stops at 请先登录 and the screen
		// stays open.
		Screens.toast("请先登录");
		assertFalse(add.isFinishing());
	}

	private void login() {
		// Each call makes a new account, so friends from other tests never show up.
		phone = Screens.newAccount();
		token = Screens.login(phone);
		friends = new FriendService();
	}

	/** Invites a contact through the app's service; returns the new friend's id. */
	@SuppressWarnings("unchecked")
	private String invite(String name, String tel) {
		// Sends one invite and takes the pid of the first friend in the reply's "friends" list.
		Map<String, Object> r = friends.inviteFriends(token, Arrays.asList(new InviteFriend(name, tel)));
		return ((List<Friend>) r.get("friends")).get(0).getPid();
	}

	private void relation(String pid, String name, String relation) {
		Friend f = friend(name, null);
		f.setPid(pid);
		f.setRelation(relation);
		// Only name, pid and relation are set; the test fails unless the server answers flag 0.
		assertEquals(0, friends.editFriendInfo(token, f).get("flag"));
	}

	private static Friend friend(String name, String tel) {
		Friend f = new Friend();
		f.setName(name);
		f.setTel(tel);
		return f;
	}

	private void openMain() {
		// The launch must lead to MainActivity, and main is built from that same intent so it gets
		// the launch's extras.
		Intent intent = shadowOf(Screens.launch()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Opens the right menu with the friend and guiren lists, then advances the clock 500 ms so
		// posted work can run.
		main.get().findViewById(R.id.button_right).performClick();
		advance(500);
	}

	private List<String> names(int listId) {
		ListAdapter adapter = ((ListView) main.get().findViewById(listId)).getAdapter();
		List<String> out = new ArrayList<String>();
		// A list with no adapter yet yields an empty list, so waitUntil can keep polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(((Friend) adapter.getItem(i)).getName());
		}
		return out;
	}

	private List<String> localNames() {
		List<String> out = new ArrayList<String>();
		for (Friend f : friends.getFriendsFromLocal()) {
			out.add(f.getName());
		}
		return out;
	}

	private View row(int listId, String name) {
		ListView list = (ListView) main.get().findViewById(listId);
		// Builds a fresh row view for the named friend. indexOf returns -1 when the name is
		// absent.
		return list.getAdapter().getView(names(listId).indexOf(name), null, list);
	}

	private EditFriendInfoActivity editScreen(int listId, String name, String title) {
		waitUntil(name + " in the list", () -> names(listId).contains(name));
		row(listId, name).findViewById(R.id.icon_edit_imageBtn).performClick();
		EditFriendInfoActivity edit = next(main.get(), EditFriendInfoActivity.class);
		// The friend loads asynchronously, so the test waits for the title text, such as 老王（贵人）.
		waitUntil("the friend to load", () -> text(edit, R.id.title_friend_name_tv).equals(title));
		return edit;
	}

	private void toggleType(EditFriendInfoActivity edit, String label) {
		assertEquals(label, text(edit, R.id.bt_set_vip));
		// Resets the toasts so the success toast checked below comes from this click.
		ShadowToast.reset();
		edit.findViewById(R.id.bt_set_vip).performClick();
		// Waits for the screen to close, then pause/resume reloads both lists in main.
		waitUntil("the type change", () -> edit.isFinishing());
		assertEquals("好友信息修改成功", ShadowToast.getTextOfLatestToast());
		main.pause().resume();
	}

	private static void dialogButton(int field, Activity activity, int button) {
		activity.findViewById(field).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Each picker dialog must close on its confirm button.
		assertFalse(dialog.isShowing());
	}

	private static ListView contactList(Activity add) {
		return (ListView) add.findViewById(R.id.lv_add_contacts);
	}

	private static int position(Activity add, String name) {
		ListAdapter adapter = contactList(add).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The contact adapter's items are compared with the name itself, so each item is the
			// contact's name string.
			if (name.equals(adapter.getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no contact " + name);
	}

	private static void pick(Activity add, String name) {
		int i = position(add, name);
		// With a null view, the click goes to the list's item-click listener, with position and id
		// both i.
		contactList(add).performItemClick(null, i, i);
	}

	private static View contact(Activity add, String name) {
		return contactList(add).getAdapter().getView(position(add, name), null, contactList(add));
	}

	private static CheckBox check(View row) {
		return (CheckBox) row.findViewById(R.id.cb_contact_check);
	}

	private static String text(Activity activity, int id) {
		// Searches the whole decor view, not just the content layout.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void recycledFriendRowsShowTheirOwnType() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Friend common = new Friend();
		common.setName("甲");
		common.setType(0);
		Friend guiren = new Friend();
		guiren.setName("乙");
		guiren.setType(1);
		List<Friend> friends = Arrays.asList(common, guiren);
		ListView parent = new ListView(activity);
		for (BaseAdapter adapter : new BaseAdapter[] {new FriendAdapter(activity, friends),
				new ProductSuitFriendAdapter(activity, friends, new Product())}) {
			// Builds row 0 (type 0), then recycles that view for row 1 (type 1) in each adapter.
			// The vip icon must switch to the guiren avatar instead of keeping row 0's state.
			View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
			ImageView vip = (ImageView) row.findViewById(R.id.imageview_vip);
			assertEquals(R.mipmap.avatar_guiren, shadowOf(vip.getDrawable()).getCreatedFromResId());
		}
	}
}
