/*
 * Installs a singleton as the default uncaught-exception handler. init must be called with a
 * context first. After that, an uncaught exception on any thread is appended to a log file under
 * the SD card path, with a timestamp and the thread name, and is then passed on to the handler
 * that was installed before.
 */
package cn.daltator.android.data.app;

import android.content.Context;

import cn.daltator.android.data.config.ConstantValues;
import cn.daltator.android.utils.StorageHelper;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 自定义错误处理：把未捕获的异常追加写入日志文件，再交给原来的处理器
 */
public class CrachHandler implements Thread.UncaughtExceptionHandler {

	private static CrachHandler instance = new CrachHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrachHandler() {
	}

	public static CrachHandler getCrachHandlerInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// The previous handler is captured before it is replaced, so uncaughtException can still
		// hand the crash on afterwards.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String path = StorageHelper.getSDCardPath()
				+ ConstantValues.LOGGER_FILE_PATH + ConstantValues.LOGGER_FILE_NAME;
		try {
			// The second argument true opens the file in append mode, so each crash adds an entry
			// after the earlier ones.
			PrintWriter writer = new PrintWriter(new FileWriter(path, true));
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.format(new Date()) + " " + thread.getName());
			ex.printStackTrace(writer);
			writer.println();
			writer.close();
		} catch (Exception e) {
			// A failure to write the log is only printed, so the crash still reaches the previous
			// handler below.
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
