/*
 * Robolectric tests drive the reminder screens: the list opened from the main screen's right menu,
 * the add and edit form with its date, notice and cycle dialogs, swipe-revealed edit and delete
 * buttons on rows, refusal and offline cases, and the date text formatter. Each test signs in a
 * new account first, seeds reminders through RemindService, then reaches the list through main()
 * and open(). Screen helpers poll with waitUntil and advance the clock. Dialog helpers always act
 * on the latest shown dialog, so taps must follow the order in which dialogs open. mine() reads
 * the account's reminders back to check what was saved.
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
import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.daltator.android.data.entity.Remind;
import cn.daltator.android.data.module.remind.RemindService;
import cn.daltator.android.ui.activity.MainActivity;
import cn.daltator.android.ui.activity.remind.AddRemindActivity;
import cn.daltator.android.ui.activity.remind.RemindActivity;
import cn.daltator.android.ui.widget.view.SwipeItemLayout;
import cn.daltator.android.ui.widget.wheelview.WheelView;
import cn.daltator.android.utils.DateUtils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Reminder jobs J43–J46, from the right menu's reminder row, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {
	/**
	 * The app's own service, used to seed, delete and read reminders directly, outside the
	 * screens.
	 */
	private final RemindService service = new RemindService();

	@Test
	public void listShowsEmptyThenRowsWithTheirTexts() {
		String token = Screens.login(Screens.newAccount());
		MainActivity main = main();
		RemindActivity list = open(main);
		// A new account has no reminders, so the banner shows the empty text.
		assertEquals("暂无重要提醒", banner(list));
		list.findViewById(R.id.bt_remind_back).performClick();
		assertTrue(list.isFinishing());
		// Seed dates are 1 for lunar or 0 for solar followed by yyyyMMdd; notices are
		// comma-separated, and cycles 2 and 1 show as 每年循环 and 仅一次.
		seed(token, "生日", "119900815", "0,3", "2");
		seed(token, "纪念日", "020250502", "1,7", "1");
		list = open(main);
		rows(list, 2);
		View row = row(list, 0);
		assertTrue(row instanceof SwipeItemLayout);
		String first = text(row);
		// The row joins title and date text with a newline; notice 0,3 reads 当天,提前三天.
		assertTrue(first, first.contains("生日\n农历1990年八月十五") && first.contains("当天,提前三天")
				&& first.contains("每年循环"));
		// The row's delete button is not part of its text until the row is swiped.
		assertFalse(first.contains("删除"));
		String second = text(row(list, 1));
		assertTrue(second, second.contains("纪念日\n公历2025年05月02日") && second.contains("提前一天,提前七天")
				&& second.contains("仅一次"));
		// Swiping the second row must reveal its buttons; swipe checks that itself.
		swipe(list, 1);
	}

	@Test
	public void addReminder() {
		String token = Screens.login(Screens.newAccount());
		RemindActivity list = open(main());
		list.findViewById(R.id.btn_add_remind).performClick();
		AddRemindActivity add = next(list, AddRemindActivity.class);
		edit(add, R.id.et_add_remind_name, "妈妈生日");
		// Lunar, with zero-based wheel positions: year 90 gives 1990, month 7 gives 八月, and day 14
		// gives 十五.
		pickDate(add, true, 90, 7, 14);
		assertEquals("农历1990年 八月 十五", field(add, R.id.et_add_remind_time));
		// The notice dialog starts with 当日 chosen, so adding 提前三天 makes two; the form writes 当日
		// where the list writes 当天.
		dialog(add, R.id.et_add_remind_style, R.id.rl_three_layout, R.id.btn_choose_sure);
		assertEquals("当日,提前三天", field(add, R.id.et_add_remind_style));
		dialog(add, R.id.et_add_remind_recycle, R.id.rl_year_layout, R.id.btn_choose_cycle_sure);
		assertEquals("每年循环", field(add, R.id.et_add_remind_recycle));
		// Reopening the cycle dialog and cancelling keeps 每年循环, as the saved cycle 2 confirms.
		dialog(add, R.id.et_add_remind_recycle, R.id.rl_once_layout, R.id.btn_choose_cycle_cancel);
		edit(add, R.id.et_add_remind_remarks, "买花");
		add.findViewById(R.id.remind_button_right).performClick();
		toast("事件添加成功");
		// The form closes after saving and the list reloads with one row.
		back(add, list, 1);
		String row = text(row(list, 0));
		assertTrue(row, row.contains("妈妈生日\n农历1990年八月十五") && row.contains("当天,提前三天")
				&& row.contains("每年循环"));
		Remind saved = mine(token).get(0);
		// The picked lunar date is stored as 1 followed by 19900815.
		assertEquals("119900815", saved.getParamDate());
		assertEquals("买花", saved.getDescription());
		assertEquals("2", saved.getCycle());
	}

	@Test
	public void editReminderFromItsRow() {
		String token = Screens.login(Screens.newAccount());
		seed(token, "生日", "119900815", "0,3", "2");
		RemindActivity list = open(main());
		rows(list, 1);
		swipe(list, 0).findViewById(R.id.bt_remind_item_edit).performClick();
		AddRemindActivity form = next(list, AddRemindActivity.class);
		// Opened from a row, the form's right button reads 保存 and every field is filled from the
		// reminder.
		assertEquals("保存", ((TextView) form.findViewById(R.id.remind_button_right)).getText().toString());
		assertEquals("生日|农历1990年八月十五|当天,提前三天|每年循环|备注", field(form, R.id.et_add_remind_name) + "|"
				+ field(form, R.id.et_add_remind_time) + "|" + field(form, R.id.et_add_remind_style) + "|"
				+ field(form, R.id.et_add_remind_recycle) + "|" + field(form, R.id.et_add_remind_remarks));
		// Confirming the notice dialog untouched rewrites the field in the form's wording, 当日
		// instead of 当天.
		dialog(form, R.id.et_add_remind_style, R.id.btn_choose_sure);
		assertEquals("当日,提前三天", field(form, R.id.et_add_remind_style));
		edit(form, R.id.et_add_remind_name, "爸爸生日");
		// Switching the cycle to once is saved as 1.
		dialog(form, R.id.et_add_remind_recycle, R.id.rl_once_layout, R.id.btn_choose_cycle_sure);
		form.findViewById(R.id.remind_button_right).performClick();
		toast("事件保存成功");
		back(form, list, 1);
		String row = text(row(list, 0));
		assertTrue(row, row.contains("爸爸生日\n农历1990年八月十五") && row.contains("当天,提前三天")
				&& row.contains("仅一次"));
		assertEquals("1", mine(token).get(0).getCycle());
	}

	@Test
	public void deleteReminderFromItsRow() {
		String token = Screens.login(Screens.newAccount());
		seed(token, "生日", "119900815", "0", "2");
		RemindActivity list = open(main());
		rows(list, 1);
		swipe(list, 0).findViewById(R.id.bt_remind_item_del).performClick();
		// Deleting the only row empties the list and shows the empty banner.
		waitUntil("the empty list", () -> "暂无重要提醒".equals(banner(list)));
		assertEquals(0, ((ListView) list.findViewById(R.id.remind_listview)).getAdapter().getCount());
		assertTrue(mine(token).isEmpty());
	}

	@Test
	public void twoQuickDeletesThenAnEmptyReload() {
		String token = Screens.login(Screens.newAccount());
		seed(token, "生日", "119900815", "0", "2");
		seed(token, "纪念日", "020250502", "1,7", "1");
		seed(token, "婚礼", "020260101", "0", "1");
		RemindActivity list = open(main());
		rows(list, 3);
		// Both rows are swiped open before either delete is tapped, so the two deletes run back to
		// back.
		View first = swipe(list, 0).findViewById(R.id.bt_remind_item_del);
		View second = swipe(list, 1).findViewById(R.id.bt_remind_item_del);
		first.performClick();
		second.performClick();
		// One row must remain, and the server keeps 婚礼, the third seeded reminder.
		rows(list, 1);
		assertEquals("婚礼", mine(token).get(0).getTitle());
		// The last reminder is deleted outside the screen; on resume the list must drop its stale
		// row and show no child views.
		assertEquals(0, service.delRemind(token, mine(token).get(0).getRid()).get("flag"));
		new Instrumentation().callActivityOnResume(list);
		waitUntil("the empty list", () -> "暂无重要提醒".equals(banner(list)));
		assertEquals(0, ((ListView) list.findViewById(R.id.remind_listview)).getChildCount());
	}

	@Test
	public void formChecksInOrderAndAtMostTwoNotices() {
		Screens.login(Screens.newAccount());
		RemindActivity list = open(main());
		list.findViewById(R.id.btn_add_remind).performClick();
		AddRemindActivity add = next(list, AddRemindActivity.class);
		View save = add.findViewById(R.id.remind_button_right);
		save.performClick();
		toast("请添加提醒名称");
		edit(add, R.id.et_add_remind_name, "生日");
		save.performClick();
		toast("请设置事件时间");
		pickDate(add, false, 125, 4, 1);
		assertEquals("公历2025年05月02日", field(add, R.id.et_add_remind_time));
		save.performClick();
		toast("请设置提醒方式");
		// With 当日 preselected, picking 提前三天 and then 提前五天 would make three choices, so the dialog
		// refuses.
		dialog(add, R.id.et_add_remind_style, R.id.rl_three_layout, R.id.rl_five_layout);
		toast("只能选择两项");
		click(R.id.btn_choose_cancel);
		// Tapping 当日 empties the choice; confirming an empty choice is refused, and the dialog
		// stays open for the next taps.
		dialog(add, R.id.et_add_remind_style, R.id.rl_current_layout, R.id.btn_choose_sure);
		toast("请选择提醒方式");
		click(R.id.rl_five_layout);
		click(R.id.rl_seven_layout);
		click(R.id.btn_choose_sure);
		// Five days and seven days read 提前五天,提前一周.
		assertEquals("提前五天,提前一周", field(add, R.id.et_add_remind_style));
		save.performClick();
		toast("请设置循环方式");
		// Confirming the cycle dialog untouched picks 仅一次.
		dialog(add, R.id.et_add_remind_recycle, R.id.btn_choose_cycle_sure);
		assertEquals("仅一次", field(add, R.id.et_add_remind_recycle));
		save.performClick();
		toast("请添加备注");
		// With no remarks the form refuses to save and stays open.
		assertFalse(add.isFinishing());
	}

	@Test
	public void refusalsAndNetworkOff() {
		String token = Screens.login(Screens.newAccount());
		seed(token, "生日", "119900815", "0", "2");
		MainActivity main = main();
		RemindActivity list = open(main);
		rows(list, 1);
		// Deleting the reminder on the server first leaves the row's delete pointing at a reminder
		// that no longer exists.
		assertEquals(0, service.delRemind(token, mine(token).get(0).getRid()).get("flag"));
		swipe(list, 0).findViewById(R.id.bt_remind_item_del).performClick();
		toast("提醒不存在");
		// The refusal shows the network banner while the old row stays in the adapter.
		waitUntil("the refusal banner", () -> "网络异常，请重试".equals(banner(list)));
		assertEquals(1, ((ListView) list.findViewById(R.id.remind_listview)).getAdapter().getCount());
		list.finish();

		// A token the server does not know, written to the login_state preferences, makes the list
		// refuse with 请先登录.
		main.getSharedPreferences("login_state", 0).edit().putString("token", "stale").commit();
		RemindActivity refused = open(main);
		toast("请先登录");
		assertEquals("数据异常，请重试", banner(refused));

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the menu row toasts and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.reminder_layout).performClick();
		toast("网络连接失败，请检查网络");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void reminderDateTexts() {
		// Lunar days use 初一 to 初十, 十一 to 二十, 廿 for 21 to 29, and 三十; months 1, 11 and 12 are 正月,
		// 冬月 and 腊月; solar dates keep two-digit months and days.
		assertEquals("农历1990年八月十五", DateUtil.processDate2String("119900815"));
		assertEquals("农历2000年正月初一", DateUtil.processDate2String("120000101"));
		assertEquals("农历2000年冬月初十", DateUtil.processDate2String("120001110"));
		assertEquals("农历2000年腊月二十", DateUtil.processDate2String("120001220"));
		assertEquals("农历2000年二月廿一", DateUtil.processDate2String("120000221"));
		assertEquals("农历2000年三月三十", DateUtil.processDate2String("120000330"));
		assertEquals("农历2000年四月十一", DateUtil.processDate2String("120000411"));
		assertEquals("公历1990年05月03日", DateUtil.processDate2String("019900503"));
	}

	/** Starts the app as on a later launch: splash, then main with its right menu open. */
	private static MainActivity main() {
		// Screens.launch opens the splash screen, and next takes the main screen it starts.
		MainActivity main = next(Screens.launch(), MainActivity.class);
		main.findViewById(R.id.button_right).performClick();
		// Lets the right menu finish opening before its rows are tapped.
		advance(500);
		return main;
	}

	/** Taps the right menu's reminder row and waits for the list to load. */
	private static RemindActivity open(MainActivity main) {
		main.findViewById(R.id.reminder_layout).performClick();
		RemindActivity list = next(main, RemindActivity.class);
		// The banner shows 加载中,请稍后.. while the list loads; any other state means loading has
		// ended.
		waitUntil("the reminders to load", () -> !"加载中,请稍后..".equals(banner(list)));
		return list;
	}

	/** The form has closed; the list comes back to the front and reloads. */
	private static void back(Activity form, RemindActivity list, int count) {
		assertTrue(form.isFinishing());
		// Resumes the list by hand, as returning to it would, so that its reload runs.
		new Instrumentation().callActivityOnResume(list);
		waitUntil("the reminders to reload", () -> !"加载中,请稍后..".equals(banner(list)));
		rows(list, count);
	}

	private static String banner(RemindActivity list) {
		TextView banner = (TextView) list.findViewById(R.id.tv_remind_text);
		// A hidden banner reads as empty text, so waits match only what the user sees.
		return banner.getVisibility() == View.VISIBLE ? banner.getText().toString() : "";
	}

	private static void rows(RemindActivity list, int count) {
		ListView view = (ListView) list.findViewById(R.id.remind_listview);
		waitUntil(count + " rows", () -> {
			// Each poll advances the clock 20 ms so posted work and layout can run; both the
			// laid-out rows and the adapter must reach count.
			advance(20);
			return view.getChildCount() == count && view.getAdapter().getCount() == count;
		});
	}

	private static View row(RemindActivity list, int i) {
		return ((ListView) list.findViewById(R.id.remind_listview)).getChildAt(i);
	}

	/** Swipes a row to the left with the finger, as a user opens its edit and delete buttons. */
	private static View swipe(RemindActivity list, int i) {
		ListView view = (ListView) list.findViewById(R.id.remind_listview);
		View row = view.getChildAt(i);
		float y = row.getTop() + row.getHeight() / 2f;
		// The finger moves from 5 px inside the right edge to x = 5 in five equal steps 10 ms
		// apart; for a 480 px row that is 475, 381, 287, 193, 99, 5.
		float x = row.getWidth() - 5;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 5; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, step * 10, MotionEvent.ACTION_MOVE, x - step * (x - 5) / 5, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 5, y, 0));
		// Gives the row time to settle open before its text is read.
		advance(400);
		assertTrue(text(row), text(row).contains("编辑\n删除"));
		return row;
	}

	/** Opens the wheel, picks solar or lunar and the wheel positions, and confirms. */
	private static void pickDate(AddRemindActivity add, boolean lunar, int year, int month, int day) {
		add.findViewById(R.id.et_add_remind_time).performClick();
		// The lunar or solar radio sits in the dialog that the time field just opened, so it is
		// tapped before the wheels are set.
		click(lunar ? R.id.rb_datetime_lunar : R.id.rb_datetime_solar);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wv_datetime_year)).setCurrentItem(year);
		((WheelView) dialog.findViewById(R.id.wv_datetime_month)).setCurrentItem(month);
		((WheelView) dialog.findViewById(R.id.wv_datetime_day)).setCurrentItem(day);
		click(R.id.btn_datetime_sure);
		// Confirming must close the dialog.
		assertFalse(dialog.isShowing());
	}

	/** Taps a form field, then the given views of the dialog it opens. */
	private static void dialog(AddRemindActivity add, int field, int... taps) {
		// Each tap goes to whatever dialog is latest, so the field tap must open that dialog
		// first.
		add.findViewById(field).performClick();
		for (int id : taps) {
			click(id);
		}
	}

	private static void click(int id) {
		// Always the most recently shown dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static void edit(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void seed(String token, String name, String date, String notice, String cycle) {
		Remind remind = new Remind();
		remind.setTitle(name);
		remind.setTime(date);
		remind.setStyle(notice);
		remind.setCycle(cycle);
		// Every seeded reminder has remarks 备注, which the edit test expects in its remarks field.
		remind.setDescription("备注");
		// Flag 0 is required, so a rejected seed fails the test at once.
		assertEquals(0, service.addRemind(token, remind).get("flag"));
	}

	@SuppressWarnings("unchecked")
	private List<Remind> mine(String token) {
		// Reads the account's reminders from the server under "reminds".
		return (List<Remind>) service.getAllReminds(token).get("reminds");
	}
}
