/*
 * Stores and looks up UserDetails rows in the local database through the DbUtils handle from
 * MainApplication, keyed by phone number. Saving updates a fixed column list when a row with the
 * same phone exists and inserts otherwise. Another method clears all Friend rows, and a lookup
 * reports whether any row carries a given lastmodifytime. Database errors are printed and
 * swallowed, so lookups then yield null or 0.
 */
package cn.daltator.android.data.module.user;

import cn.daltator.android.data.app.MainApplication;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.UserDetails;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * 用户数据的本地访问层
 */
public class UserLocalDao {
	private DbUtils dbUtils;
	private UserDetails userDetails;

	public UserLocalDao(){
		// The shared handle is read once here, so a later reassignment of MainApplication.dbUtils
		// is not seen by this instance.
		dbUtils = MainApplication.dbUtils;
	}

	/**
	 * 从本地获取userDetails
	 * @param phone 手机号
	 */
	public UserDetails getUserDetailsInfo(String phone){
		UserDetails userDetails = null;
		try {
			userDetails = dbUtils.findFirst(Selector.from(UserDetails.class).where("phone", "=", phone));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userDetails;
	}


	/**
	 * 保存到本地
	 */
	public void save2Local(UserDetails userDetails){
		try {
			UserDetails storedDetails = dbUtils.findFirst(Selector.from(UserDetails.class).where("phone", "=", userDetails.getPhone()));
			if (storedDetails != null){
				// Only these columns are overwritten on update; phone is the match key and every
				// other column keeps its stored value.
				String[] columns = {"avatarname","username","gender","birthday","business","grade","city","area","address","progress","birth","passid"};
				dbUtils.update(userDetails, WhereBuilder.b("phone", "=", userDetails.getPhone()), columns);
			}else {
				dbUtils.save(userDetails);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除朋友们的数据
	 */
	public void deleteFriends(){
		try {
			dbUtils.deleteAll(Friend.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询本地是否有与给定修改时间相同的记录
	 * @return 有则为1，否则为0
	 */
	public int getLastModifyTime(String time){
		UserDetails sameTimeDetails = null;
		try {
			sameTimeDetails = dbUtils.findFirst(Selector.from(UserDetails.class).where(WhereBuilder.b("lastmodifytime","=",time)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		int flag = 0;
		// For example, a matching row gives 1, while no row or a DbException gives 0.
		if (sameTimeDetails == null){
			flag = 0;
		}else {
			flag = 1;
		}
		return flag;
	}
}
