/*
 * Combines the remote and local user stores. Code sending and the remote time go to UserRemoteDao,
 * and lookups and saves go to UserLocalDao. isEqualTime feeds the remote time into the local
 * lookup.
 */
package cn.daltator.android.data.module.user;

import cn.daltator.android.data.entity.UserDetails;

import com.lidroid.xutils.util.LogUtils;

/**
 * 用户信息数据的具体业务层
 */
public class UserService {
	private UserRemoteDao remoteDao;
	private UserLocalDao localDao;
	public UserService(){
		remoteDao = new UserRemoteDao();
		localDao = new UserLocalDao();
	}

	/**
	 * 从服务器获取最后一次修改时间
	 */
	public String getLastModifyTimeFromRemote(){
		return remoteDao.getLastModifyTime();
	}

	/**
	 * 发送验证码的方法
	 * @return 服务器返回的结果
	 */
	public int sendPhoneCode(String phoneNum){
		return remoteDao.sendPhoneCode(phoneNum);
	}

	/**
	 * 从本地获取用户信息
	 * @param phone 手机号
	 */
	public UserDetails getUserDetailsInfoFromLocal(String phone){
		return localDao.getUserDetailsInfo(phone);
	}

	public void save2Local(UserDetails userDetails){
		// All Friend rows are deleted before the user row is saved, so saving a profile also
		// clears the local friend list.
		localDao.deleteFriends();
		localDao.save2Local(userDetails);

	}

	/**
	 * 判断LastModifyTime是否是相同的
	 */
	public int isEqualTime(){
		LogUtils.d("从本地查询上次修改时间，并与远程数据比较");
		int flag = localDao.getLastModifyTime(getLastModifyTimeFromRemote());

		// Passes the lookup's 0 or 1 straight through; 1 means some local row has the remote time.
		if (flag == 0){//本地没有相同修改时间的记录
			return 0;
		}else {
			return 1;
		}
	}



}
