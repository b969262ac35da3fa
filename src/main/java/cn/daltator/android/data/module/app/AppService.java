/*
 * Gives callers one object for both sources of settings and version data. Each method hands the
 * call straight to AppRemoteDao or AppLocalDao and returns its result unchanged. Failures arrive
 * as -1 or null, as the DAOs produce them.
 */
package cn.daltator.android.data.module.app;

import cn.daltator.android.data.entity.Category;

import java.util.Map;

/**
 * 系统设置与版本信息的访问接口，数据来自服务器或本地数据库
 */
public class AppService {
	AppRemoteDao remoteDao;
	AppLocalDao localDao;
	
	/**
	 * Building AppLocalDao here copies MainApplication.dbUtils, so this object must be created
	 * after the application has started.
	 */
	public AppService() {
		super();
		remoteDao = new AppRemoteDao();
		localDao = new AppLocalDao();
	}

	/***
	 * 从服务器返回最新的最近修改时间
	 * 
	 * @return
	 */
	public int getLastUpdateFromRemote() {
		// This fetches the whole settings object from the server only to read its lastupdate.
		return remoteDao.getLastUpdate();
	}
	
	/***
	 * 从服务器获取系统设置数据
	 * 
	 * @return
	 */
	public Category getSystemSettingFromRemote() {
		return remoteDao.getSystemSetting();
	}
	
	/**
	 * 返回系统的版本信息
	 * @return
	 */
	public Map<String, String> getVersion(){
		return remoteDao.getVersion();
	}

	/*** 查询本地的上次系统修改时间 */
	public int getLastUpdateFromLocal() {
		return localDao.getLastUpdate();
	}
	
	/** 将系统设置分类信息保存到本地数据中 */
	public void saveCategory2Local(Category category) {
		localDao.saveCategory2Local(category);
	}
	
	/** 将系统设置分类信息更新到本地数据中 */
	public void updateCategory2Local(Category category) {
		localDao.updateCategory2Local(category);
	}

	/*** 从本地数据库中查询系统设置数据对象 */
	public Category getSysemSettingFromLocal() {
		return localDao.getSysemSetting();
	}
	
	/** 从本地数据库中查询给定的分类字符串的值 */
	public String getCategoryFromLocal(String category){
		return localDao.getCategoryFromLocal(category);
	}
}
