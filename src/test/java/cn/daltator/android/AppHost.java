/*
 * Walks once through the app's screens inside a Robolectric run and prints each screen's text to
 * standard output instead of asserting. The one test moves in a fixed order: splash, each guide
 * page, main, the left and then the right menu, and a fresh splash, each step waiting on the one
 * before. Helpers from Screens move time forward, poll a condition, pick up the activity that was
 * just started and flatten a view to text, while `menu` and `show` here choose which view gets
 * printed.
 */
package cn.daltator.android;

import static cn.daltator.android.Screens.advance;
import static cn.daltator.android.Screens.next;
import static cn.daltator.android.Screens.text;
import static cn.daltator.android.Screens.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.daltator.android.ui.activity.GuideActivity;
import cn.daltator.android.ui.activity.MainActivity;
import cn.daltator.android.ui.activity.SplashActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host, against the server stand-in, and prints what each
 * screen shows: splash, guide (first start), main, its left and right menus, then a second start.
 * Run by the README's start command; surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() {
		// `setup()` takes the splash through create, start and resume. The wait below then moves
		// time forward in 500-unit steps until the splash has asked for another activity.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("SplashActivity", splash);
		waitUntil("the splash to move on", () -> {
			advance(500);
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		GuideActivity guide = next(splash, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		View page = null;
		// Each pager index is jumped to without scrolling, so the pager's scrollX equals the left
		// edge of the page now shown. Matching that edge finds the right child, because child
		// order need not follow page order.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			advance(100);
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					page = pager.getChildAt(c);
					show("GuideActivity, page " + (i + 1), page);
				}
			}
		}
		// `page` holds the last page matched, which is taken to carry the start button. If no
		// child ever matched, it is still null here and the click fails.
		page.findViewById(R.id.bt_guide_start).performClick();
		MainActivity main = next(guide, MainActivity.class);
		waitUntil("the first products", () -> text(main).contains("￥"));
		show("MainActivity", main);
		main.findViewById(R.id.button_left).performClick();
		advance(500);
		// `menu` climbs from a view known to sit in the left menu up to the whole menu panel, so
		// all of its text is printed.
		show("MainActivity, left menu", menu(main.findViewById(R.id.tv_left_version_code)));
		// The second tap on the left button closes the left menu before the right one is opened.
		main.findViewById(R.id.button_left).performClick();
		main.findViewById(R.id.button_right).performClick();
		advance(500);
		show("MainActivity, right menu", menu(main.findViewById(R.id.right_menu_loginbtn)));

		Activity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil("the second splash to move on", () -> {
			advance(500);
			return shadowOf(second).peekNextStartedActivity() != null;
		});
		// `peekNextStartedActivity` reads the queued intent without taking it. Only its
		// component's short class name is printed.
		Intent intent = shadowOf(second).peekNextStartedActivity();
		System.out.println("== second start: SplashActivity opens " + intent.getComponent().getShortClassName());
	}

	/** The whole menu that holds this view. */
	private static View menu(View view) {
		// Stops at the child whose parent is the SlidingMenu. The view must sit inside one, or the
		// climb runs out of view parents.
		while (!(view.getParent() instanceof SlidingMenu)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static void show(String title, Activity activity) {
		// Uses the decor view, so the whole window is printed and not just the content layout.
		show(title, activity.getWindow().getDecorView());
	}

	private static void show(String title, View view) {
		System.out.println("== " + title + "\n" + text(view) + "\n");
	}
}
