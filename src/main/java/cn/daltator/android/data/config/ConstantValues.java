/*
 * Collects shared constants: Bundle keys, result strings, storage key names, request codes and
 * folder names. PROJECT_NAME has a slash at both ends, so it can be appended straight to a storage
 * root, and the other folders are built from it. For example, the image cache is
 * "/DALTATOR/.cache/" and the log folder is "/DALTATOR/log/". MainApplication appends these to the
 * SD card path. The request codes 2, 3 and 4 are distinct, so a result can be matched to the
 * request that produced it.
 */
package cn.daltator.android.data.config;

/**
 * 常量值统一管理
 */
public class ConstantValues {
	/**
	 * 用于Bundle传递
	 */
	public static final String PHONE_VALUE = "phone";
	/**
	 * 用于bundle传递登陆后服务器给返回的令牌
	 * */
	public static final String TOKEN_VALUE = "token";
	/**
	 * 成功
	 */
	public static final String SUCCESS = "success";
	/**
	 * 失败
	 */
	public static final String FAILURE = "failure";
	/**
	 * 存储的文件名称
	 */
	public static final String LOGIN_FILE_NAME = "login_state";
	public static final String LOGIN_STATE = "is_login";
	public static final String USER_NAME = "user_name";
	public static final String USER_AVATAR = "user_avatar";
	public static final String APP_VERSION_CODE = "version_code";
	public static final String APP_FIRST_INSTALL = "first_install";
	public static final String APP_IS_INSTALLED = "is_installed";
	public static final String APP_DOWNLOAD_URL = "download_url";
	public static final String APP_DOWNLOAD_IGNORE = "ignore";
	public static final String APP_LABEL = "label";
	/**
	 * 启动意图，跳转到登陆界面
	 */
	public static final int REQUEST_INTENT_LOGIN = 2;
	/**
	 * 启动意图，跳转到用户中心页面
	 */
	public static final int REQUEST_INTENT_USERCENTER = 3;
	/**
	 * 启动意图，跳转到问候页面
	 */
	public static final int REQUEST_BEST_WISHES = 4;
	/**
	 * 适配Android3.0以上
	 */
	public static final int VERSION_SDK_ELEVEN = 11;
	/**
	 * 项目文件夹名称
	 */
	public static final String PROJECT_NAME = "/" + "DALTATOR" + "/";
	/**
	 * 项目中缓存文件夹名称
	 */
	public static final String PROJECT_NAME_IMAGE_CACHE = PROJECT_NAME
			+ ".cache/";
	/**
	 * 图片存储的名称
	 */
	public static final String TAKE_PICTURE_PATH = "pic/";
	/**
	 * 日志存储文件名称
	 */
	public static final String LOGGER_FILE_NAME = "work.txt";
	/**
	 * 日志存储文件路径
	 */
	public static final String LOGGER_FILE_PATH = PROJECT_NAME + "log/";
}
