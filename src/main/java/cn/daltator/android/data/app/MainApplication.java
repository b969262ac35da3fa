/*
 * Sets up shared services once, when the application process starts, in this order: crash
 * reporting, a custom crash handler, log tagging, the app's folders on the SD card, a database
 * handle and the image loader. The database handle goes into the static dbUtils field, which
 * AppLocalDao copies in its constructor, so DAOs must be built after onCreate has run. The image
 * loader is configured once here, and later image display relies on that configuration.
 */
package cn.daltator.android.data.app;

import android.app.Application;

import cn.daltator.android.data.config.ConstantValues;
import cn.daltator.android.utils.FileUtils;
import cn.daltator.android.utils.StorageHelper;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class MainApplication extends Application {
	// 数据库
	public static DbUtils dbUtils;
	// java和数据操作对象对应，对应 dao
	private DbUtils.DaoConfig daoConfig;

	@Override
	public void onCreate() {
		super.onCreate();
		// 崩溃日志
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",
				false);
		// 自定义错误处理机制
		CrachHandler crachHandler = CrachHandler.getCrachHandlerInstance();
		crachHandler.init(this);
		// 初始化日志工具
		LogUtils.customTagPrefix = "DALTATOR_";
		LogUtils.allowD = true;
		// 初始化文件夹和文件
		String path = StorageHelper.getSDCardPath() + ConstantValues.PROJECT_NAME;
		File file = new File(path);
		if (!file.exists()) {
			// mkdir creates only the last folder level, and its result is not checked, so the SD
			// card root must already exist.
			file.mkdir();
		}
		// The log folder "/DALTATOR/log/" sits inside the project folder, so it has to be created
		// after the project folder; mkdir does not create missing parents.
		String logpath = StorageHelper.getSDCardPath()
				+ ConstantValues.LOGGER_FILE_PATH;
		File logfile = new File(logpath);
		if (!logfile.exists()) {
			logfile.mkdir();
		}
		// 初始化数据库
		dbUtils = DbUtils.create(this);
		dbUtils.configAllowTransaction(true);
		dbUtils.configDebug(true);
		// *****************初始化图片引擎************************
		String catchDir = FileUtils
				.getDirAbsolutPath(ConstantValues.PROJECT_NAME_IMAGE_CACHE);
		File cacheDir = new File(catchDir);
		/* 默认配置项 */
		DisplayImageOptions options = DisplayImageOptions.createSimple();
		// Worked numbers: the memory cache holds 2 * 1024 * 1024 = 2 MB, the disk cache 50 MB, and
		// downloads time out after 5 s to connect and 10 s to read. Thread priority is
		// NORM_PRIORITY - 2 = 3. LIFO loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				/* 配置 缓存图像的最大大小 */
				.memoryCacheExtraOptions(480, 800)
				// 设置线程池大小
				.threadPoolSize(3)
				// 设置线程优先级
				.threadPriority(Thread.NORM_PRIORITY - 2)
				/* 内存中不缓存同一图片的多种尺寸 */
				.denyCacheImageMultipleSizesInMemory()
				/* 按使用频率限制大小的内存缓存 */
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				/* 内存缓存的最大值以字节为单位 */
				.memoryCacheSize(2 * 1024 * 1024)
				/* 设置 磁盘缓存的最大值，以字节为单位 */
				.discCacheSize(50 * 1024 * 1024)
				// 设置任务阻塞时的工作队列模式
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				/* 设置磁盘缓存的文件数 */
				.discCacheFileCount(100)
				/* 磁盘缓存的实现，缓存到指定目录 */
				.discCache(new UnlimitedDiskCache(cacheDir))
				/* 用哈希码生成缓存文件名 */
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				/* 设置图片显示配置 */
				.defaultDisplayImageOptions(options)
				/* 设置图片下载的连接和读取超时时间 */
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 10 * 1000))
				/* 输出调试日志 */
				.writeDebugLogs().build();
		// This must run before any image is displayed through ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);
	}

	// 系统内存不足时会被回调
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
