/*
 * Starts the Getui push SDK with the application context when the service is created; onBind
 * returns null, so it runs only when started.
 */
package cn.daltator.android.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.daltator.android.utils.GetuiUtils;

/**
 * 启动个推推送服务
 */
public class MyPushService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		GetuiUtils.initPushSDK(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
