package cn.daltator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.daltator.android.data.module.user.register.UserRegisterService;
import cn.daltator.android.ui.activity.SplashActivity;
import cn.daltator.android.ui.activity.user.LoginActivity;
import cn.daltator.android.utils.HttpCommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

/** Drives the app's screens under Robolectric against the server stand-in (stubs/server). */
public final class Screens {
	private Screens() {
	}

	public static final String PASSWORD = "123456";
	private static final Random RANDOM = new Random();

	/** Registers a new account through the app's register service, with the code the SMS stand-in sent. */
	public static String newAccount() {
		String phone = "13" + (100000000 + RANDOM.nextInt(900000000));
		UserRegisterService service = new UserRegisterService();
		assertEquals(0, service.sendRegisterCode(phone));
		String code = HttpCommonUtils.httpGet("http://api.giftapp.example/_test/smscode?tel=" + phone);
		assertEquals(0, service.getUserRegister(phone, PASSWORD, code.trim()).get("flag"));
		return phone;
	}

	/** Logs in on the login screen, as the right menu's login button leads to; returns the token. */
	public static String login(String phone) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil("the login to finish", () -> login.isFinishing());
		return login.getSharedPreferences("login_state", 0).getString("token", "");
	}

	/** Starts the app as its launcher does, the guide already seen, and runs the splash until it opens the next screen. */
	public static SplashActivity launch() {
		RuntimeEnvironment.getApplication().getSharedPreferences("first_install", 0).edit()
				.putBoolean("is_installed", true).commit();
		SplashActivity splash = open(SplashActivity.class, new Intent());
		waitUntil("the splash to move on", () -> {
			advance(500);
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		return splash;
	}

	/** Runs the main looper (and so AsyncTask results and posted messages) until the condition holds. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets delayed messages (such as the splash's 2 s) come due. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the screen that {@code from} started last, as the system would, and checks its class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Waits for a toast with this text. */
	public static void toast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}

	/** The texts of the shown views, in layout order, one per line. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getGlobalVisibleRect(new Rect())) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
