/*
 * Robolectric tests for app start and system jobs. They cover the application's setup, and
 * SplashActivity starting push, storing settings and the server version, then handing off to
 * GuideActivity or MainActivity. They also cover the guide pages, MainActivity's double-back exit
 * and update prompt, the crash handler's log, and AppRemoteDao reply parsing. State is shared
 * through the APP_LABEL and APP_FIRST_INSTALL preferences and the local Category table. moveOn
 * finds the next screen by advancing the scheduler until the splash starts one, and updateDialog
 * scans the dialogs shown after a given count.
 */
package cn.daltator.android;

import static cn.daltator.android.Screens.advance;
import static cn.daltator.android.Screens.next;
import static cn.daltator.android.Screens.open;
import static cn.daltator.android.Screens.text;
import static cn.daltator.android.Screens.toast;
import static cn.daltator.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.daltator.android.data.app.CrachHandler;
import cn.daltator.android.data.app.MainApplication;
import cn.daltator.android.data.config.ConstantValues;
import cn.daltator.android.data.entity.Category;
import cn.daltator.android.data.module.app.AppRemoteDao;
import cn.daltator.android.data.module.app.AppService;
import cn.daltator.android.ui.activity.GuideActivity;
import cn.daltator.android.ui.activity.MainActivity;
import cn.daltator.android.ui.activity.SplashActivity;
import cn.daltator.android.ui.service.MyPushService;
import cn.daltator.android.utils.GetuiUtils;
import cn.daltator.android.utils.HttpCommonUtils;
import cn.daltator.android.utils.StorageHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Launch and system jobs: app start, splash, first-run guide, update check, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
	/**
	 * Download URL reported for version 1.0, which the splash stores as download_url.
	 */
	private static final String APK = "http://api.giftapp.example/download/gift.apk";
	/**
	 * Relation list stored locally after a successful fetch.
	 */
	private static final String RELATION = "父母,恋人,朋友,同事,领导,孩子";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void appStartPreparesFoldersDatabaseImageLoaderAndCrashHandler() {
		String sd = StorageHelper.getSDCardPath();
		// These checks rely on the application's startup having run before the test body.
		assertTrue(new File(sd + ConstantValues.LOGGER_FILE_PATH).isDirectory());
		assertTrue(new File(sd + ConstantValues.PROJECT_NAME_IMAGE_CACHE).isDirectory());
		assertNotNull(MainApplication.dbUtils);
		// Nothing is stored locally until a splash fetches the settings.
		assertNull(new AppService().getSysemSettingFromLocal());
		assertTrue(ImageLoader.getInstance().isInited());
		assertSame(CrachHandler.getCrachHandlerInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void splashStartsPushStoresSettingsAndVersionThenOpensGuideAfterTwoSeconds() {
		// Push is stopped first, so isPushTurnedOn below reflects the service the splash starts.
		GetuiUtils.stopService(app);
		SplashActivity splash = splash();
		Intent service = shadowOf(splash).getNextStartedService();
		assertEquals(MyPushService.class.getName(), service.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is created
		// here from that intent.
		Robolectric.buildService(MyPushService.class, service).create();
		assertTrue(GetuiUtils.isPushTurnedOn(app));

		// The version fetch runs in the background, so the test polls until download_url is
		// written.
		waitUntil("the version fetch", () -> !label().getString("download_url", "").isEmpty());
		assertEquals("1.0", label().getString("version_code", ""));
		assertEquals(APK, label().getString("download_url", ""));
		assertEquals(RELATION, new AppService().getCategoryFromLocal("relation"));
		// After 1500 ms nothing has started yet; moveOn advances further, which matches the
		// roughly two-second hand-off in the test name.
		advance(1500);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		moveOn(splash, GuideActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		SplashActivity splash = splash();
		splash.onBackPressed();
		waitUntil("the version fetch", () -> !label().getString("download_url", "").isEmpty());
		// Back was pressed during the splash, so even 2500 ms later no screen is started.
		advance(2500);
		assertNull(shadowOf(splash).peekNextStartedActivity());
	}

	@Test
	public void guideEndsOnMainAndIsSkippedNextStart() {
		GuideActivity guide = moveOn(splash(), GuideActivity.class);
		assertTrue(text(guide).contains("挑选礼物"));
		assertFalse(text(guide).contains("立即体验"));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Jumps to the last page without animation. The loop then clicks whichever page's start
		// button is visible, since the pager keeps more than one page as children.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		advance(100);
		assertTrue(text(guide).contains("提醒重要的日子"));
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.bt_guide_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		next(guide, MainActivity.class);
		assertTrue(guide.isFinishing());
		// Finishing the guide marks the app as installed, so the next splash goes straight to
		// MainActivity.
		assertTrue(app.getSharedPreferences(ConstantValues.APP_FIRST_INSTALL, Context.MODE_MULTI_PROCESS)
				.getBoolean(ConstantValues.APP_IS_INSTALLED, false));
		moveOn(splash(), MainActivity.class);
	}

	@Test
	public void newServerVersionPromptsUpdateThatOpensDownload() {
		installed();
		String url = "http://api.giftapp.example/download/gift-2.0.apk";
		SplashActivity splash;
		try {
			setServerVersion("2.0", url);
			splash = splash();
			waitUntil("the version fetch", () -> "2.0".equals(label().getString("version_code", "")));
		} finally {
			setServerVersion("1.0", APK);
		}
		// Counts the dialogs already shown so only those opened by MainActivity are searched.
		int shown = ShadowDialog.getShownDialogs().size();
		MainActivity main = moveOn(splash, MainActivity.class);
		AlertDialog dialog = updateDialog(shown);
		assertNotNull(dialog);
		// The positive button starts ACTION_VIEW on the 2.0 download URL.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		advance(10);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesMain() {
		MainActivity main = open(MainActivity.class, new Intent());
		main.onBackPressed();
		toast("再按一次退出贵人礼");
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAgainAfterTwoSecondsOnlyWarnsAgain() throws InterruptedException {
		MainActivity main = open(MainActivity.class, new Intent());
		main.onBackPressed();
		// Real 2.1 s sleep, past the two-second window. The next back only warns again, and a
		// third back exits.
		Thread.sleep(2100);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsInsertedOnceThenUpdatedAndKeptWhenOffline() throws Exception {
		AppService service = new AppService();
		moveOn(splash(), GuideActivity.class);
		Category stored = service.getSysemSettingFromLocal();
		// The first fetch stores scene and price in the single Category row and the tag lists by
		// category key.
		assertEquals("全部,生日,节日,商务,婚庆,探望,纪念日", stored.getScene());
		assertEquals("百元以下,百元到三百,三百到千元,千元以上", stored.getPrice());
		assertEquals("IT,金融,教育,医疗,政府,制造,其他", service.getCategoryFromLocal("business"));
		assertEquals("职员,主管,经理,总监,总裁", service.getCategoryFromLocal("grade"));
		assertEquals(RELATION, service.getCategoryFromLocal("relation"));
		assertEquals(20250101, service.getLastUpdateFromLocal());

		// Changes relation locally. The next online start overwrites it and still keeps exactly
		// one Category row.
		stored.setRelation("旧");
		service.updateCategory2Local(stored);
		moveOn(splash(), GuideActivity.class);
		assertEquals(1, MainApplication.dbUtils.findAll(Category.class).size());
		assertEquals(RELATION, service.getCategoryFromLocal("relation"));

		service.updateCategory2Local(stored);
		// With stored preferences cleared and no network, the start keeps the stale 旧 and writes
		// no version.
		label().edit().clear().commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		moveOn(splash(), GuideActivity.class);
		assertEquals("旧", service.getCategoryFromLocal("relation"));
		assertEquals("", label().getString("version_code", ""));
	}

	@Test
	public void crashHandlerAppendsEachCrashToLogAndHandsOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		try {
			// A recording handler is installed before init, and both crashes must reach it. The
			// previous handler is put back in finally.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
			CrachHandler.getCrachHandlerInstance().init(app);
			crash("第一次崩溃");
			crash("第二次崩溃");
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		File log = new File(StorageHelper.getSDCardPath() + ConstantValues.LOGGER_FILE_PATH
				+ ConstantValues.LOGGER_FILE_NAME);
		// Both crashes are expected in the one log file, with the thread name and the exception.
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("t4-crash") && text.contains("IllegalStateException: 第一次崩溃")
				&& text.contains("第二次崩溃"));
		assertEquals(2, handedOn.size());
		assertEquals("第二次崩溃", handedOn.get(1).getMessage());
	}

	@Test
	public void updatePromptOnlyForAnotherVersionUntilIgnored() {
		installed();
		// An empty or equal (1.0) version shows no prompt, and 2.0 does. Ignoring sets
		// APP_DOWNLOAD_IGNORE, after which 2.0 prompts no more.
		assertNull(mainUpdateDialog(""));
		assertNull(mainUpdateDialog("1.0"));
		AlertDialog dialog = mainUpdateDialog("2.0");
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		advance(10);
		assertFalse(dialog.isShowing());
		assertTrue(label().getBoolean(ConstantValues.APP_DOWNLOAD_IGNORE, false));
		assertNull(mainUpdateDialog("2.0"));
	}

	private static SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Lets the splash finish its fetch and its delay, then opens the screen it started. */
	private static <T extends android.app.Activity> T moveOn(SplashActivity splash, Class<T> to) {
		// Advances 500 ms per poll until the splash has started an activity.
		waitUntil("the splash to move on", () -> {
			advance(500);
			return shadowOf(splash).peekNextStartedActivity() != null;
		});
		return next(splash, to);
	}

	private SharedPreferences label() {
		return app.getSharedPreferences(ConstantValues.APP_LABEL, Context.MODE_PRIVATE);
	}

	private void installed() {
		app.getSharedPreferences(ConstantValues.APP_FIRST_INSTALL, Context.MODE_MULTI_PROCESS).edit()
				.putBoolean(ConstantValues.APP_IS_INSTALLED, true).commit();
	}

	private static void setServerVersion(String number, String url) {
		// Calls the _test/version endpoint with the URL-encoded version and URL; the call fails
		// the test on a null reply.
		assertNotNull(HttpCommonUtils.httpGet("http://api.giftapp.example/_test/version?number="
				+ HttpCommonUtils.urlencode(number) + "&url=" + HttpCommonUtils.urlencode(url)));
	}

	private static void crash(String message) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		}, "t4-crash");
		thread.start();
		thread.join();
	}

	/** Opens MainActivity with this stored server version; the update prompt it shows, or null. */
	private AlertDialog mainUpdateDialog(String version) {
		// Stores the server version that MainActivity compares against on start.
		label().edit().putString(ConstantValues.APP_VERSION_CODE, version).commit();
		int shown = ShadowDialog.getShownDialogs().size();
		open(MainActivity.class, new Intent());
		return updateDialog(shown);
	}

	private static AlertDialog updateDialog(int from) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (Dialog dialog : dialogs.subList(from, dialogs.size())) {
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			// Matched by its message text, because other dialogs may be open too.
			if (dialog.isShowing() && message != null
					&& "有新版本可以更新，是否立即更新？".equals(message.getText().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void settingsReplyWithoutDataIsNoneAndAMissingTagKeyIsEmpty() throws Exception {
		// The tag1 array is joined with commas into scene, and a missing tag key gives an empty
		// string.
		AppRemoteDao dao = Replies.answer(new AppRemoteDao(), "url",
				"{\"flag\":0,\"data\":{\"lastupdate\":5,\"tag1\":[\"a\",\"b\"]}}");
		Category category = dao.getSystemSetting();
		assertEquals("a,b", category.getScene());
		assertEquals("", category.getPopulation());
		// A non-zero flag makes getSystemSetting return null.
		Replies.answer(dao, "url", "{\"flag\":1,\"msg\":\"busy\"}");
		assertNull(dao.getSystemSetting());
	}
}
