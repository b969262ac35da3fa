/*
 * Gives callers a single entry point to friend data by passing each call unchanged either to a
 * remote DAO for server requests or to a local DAO for the SQLite table. Results are never
 * combined: to sync server friends into storage, the caller takes the lists out of
 * getFriendsFromRemote's map and passes them to save2Local.
 */
package cn.daltator.android.data.module.friend;

import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.InviteFriend;

import java.util.List;
import java.util.Map;

public class FriendService {

    // 本地操作
    private FriendLocalDao localDao;
    // 远程操作
    private FriendRemoteDao remoteDao;

    /**
     * Each service creates its own DAO pair, and the local DAO captures MainApplication.dbUtils at
     * this moment.
     */
    public FriendService() {
        localDao = new FriendLocalDao();
        remoteDao = new FriendRemoteDao();
    }

    // 和远程相关的一些方法

    /**
     * 从服务器获取好友
     */
    public Map<String ,Object>getFriendsFromRemote(String token){
        return  remoteDao.getFriends(token);
    }

    /**
     * 邀请联系人
     */
    public Map<String ,Object> inviteFriends(String token,List<InviteFriend>list){
        return remoteDao.inviteFriends(token,list);
    }

    /**
     * 修改联系人属性
     */
    public Map<String ,Object> editFriendType(String token,String pid,int type){
        return  remoteDao.editFriendType(token,pid,type);
    }

    /**
     * 修改好友信息
     */
    public Map<String ,Object> editFriendInfo(String token,Friend friend){
        return  remoteDao.editFriendInfo(token,friend);
    }

    /**
     * 获取好友信息,包含生日信息
     */
    public Map<String,Object> getFriendInfo(String token,String fid){
        return  remoteDao.getFriendInfo(token,fid);
    }

    //  和本地相关的一些方法

    /**
     * 从本地获取联系人信息
     */
    public List<Friend> getFriendsFromLocal() {
        return localDao.getFriends();
    }

    /**
     * 把整理好的朋友数据保存到本地
     */
    public void save2Local(List<Friend> friends, String tel) {
        // tel is the user's own number and is left out of storage. Remote friend lists arrive with
        // +86 already stripped, so tel should be given in that same form for the skip to match.
        localDao.save2Local(friends, tel);
    }

    /**
     * 删除所有的好友信息
     */
    public void deleteAll() {
        localDao.deleteAll();
    }

}
