/*
 * Delegates every user-edit call to one UserEditDao made in the constructor, passing the authcode
 * as the token. It returns the DAO's result unchanged, so its failure values (-1, null or partial
 * maps) reach callers as they are.
 */
package cn.daltator.android.data.module.user.edit;

import cn.daltator.android.data.entity.UserDetails;

import java.util.Map;

/**
 * 用户信息查询编辑的业务具体实现层
 */
public class UserEditService {
	UserEditDao editDao;

	public UserEditService(){
		editDao = new UserEditDao();
	}

	public int editName(String authcode, String newName) {
		return editDao.editName(authcode,newName);

	}

	public int editBirthday(String authcode, String birthday) {
		return editDao.editBirthday(authcode,birthday);
	}

	public Map<String,Object> editUserInfo(String authcode,UserDetails userDetails){
		return editDao.editUserInfo(authcode, userDetails);
	}

	public String editPassword(String authcode,String oldPass,String newPass){
		return editDao.editPassword(authcode, oldPass, newPass);
	}

	public Map<String,Object> uploadUserAvatar(String authcode,String filePath){
		return editDao.uploadUserAvatar(authcode,filePath);
	}

	/**
	 * Only the DAO's fixed column list is written to the row matching the phone, and nothing is
	 * sent to the server.
	 */
	public void updateLocalData(UserDetails userDetails) {
		editDao.updateLocalData(userDetails);

	}

}
