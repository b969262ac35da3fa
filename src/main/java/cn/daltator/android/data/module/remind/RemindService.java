/*
 * Thin pass-through layer: each method hands its token and arguments to one RemindRemoteDao
 * created with the service. It returns that call's map unchanged, including null when the server
 * sent nothing.
 */
package cn.daltator.android.data.module.remind;

import cn.daltator.android.data.entity.Remind;

import java.util.Map;

/**
 * 提醒数据具体业务层
 */
public class RemindService {
	private RemindRemoteDao remoteDao = new RemindRemoteDao();

//	获取所有提醒的
	public Map<String,Object> getAllReminds(String token){
        return remoteDao.getAllReminds(token);
	}

	public Map<String,Object> addRemind(String token,Remind remind){
		return remoteDao.addRemind(token, remind);
	}
	public Map<String,Object> delRemind(String token,String id){
		return remoteDao.delRemind(token, id);
	}
	public Map<String,Object> editRemind(String token,Remind remind){
		return remoteDao.editRemind(token, remind);
	}
}
