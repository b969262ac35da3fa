/*
 * Base class for screens that need the login state. It loads the login preferences and token in
 * onCreate and again in onResume. Subclasses can therefore read token in their own onCreate after
 * calling super.onCreate, and see a fresh value when they return to the front after a login.
 * imageOptions gives every subclass the same placeholder, failure image and memory and disk
 * caching.
 */
package cn.daltator.android.ui.activity.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.daltator.android.R;
import cn.daltator.android.data.config.ConstantValues;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 页面基类：登录状态（preferences、token）和图片显示配置
 */
public class BaseActivity extends Activity {
	// 登录状态 login_state
	protected SharedPreferences preferences;
	// 登录令牌，未登录时为""
	protected String token;
	// 商品图片的显示配置
	protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.loading_photo)
			.showImageForEmptyUri(R.mipmap.loading_photo)
			.showImageOnFail(R.mipmap.loading_photo_failed)
			.cacheInMemory(true).cacheOnDisk(true).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readToken();
	}

	/**
	 * 回到前台时重新读取，登录后令牌即是最新的
	 */
	@Override
	protected void onResume() {
		super.onResume();
		readToken();
	}

	private void readToken() {
		preferences = getSharedPreferences(ConstantValues.LOGIN_FILE_NAME,
				MODE_PRIVATE);
		token = preferences.getString(ConstantValues.TOKEN_VALUE, "");
	}
}
