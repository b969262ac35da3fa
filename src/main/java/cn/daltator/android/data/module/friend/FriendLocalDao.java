/*
 * Keeps friend records in the app's shared xUtils SQLite database. getFriends loads every Friend
 * row and getFriendsSize counts them. save2Local upserts by phone number, asking getFriendByTel
 * whether a row exists before it chooses insert or a partial update, and deleteAll empties the
 * table. Database errors are caught and printed, so callers see null, -1 or a partly applied write
 * rather than an exception.
 */
package cn.daltator.android.data.module.friend;

import cn.daltator.android.data.app.MainApplication;
import cn.daltator.android.data.entity.Friend;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class FriendLocalDao {

    /**
     * Read from MainApplication when the DAO is constructed, so that static must be set first;
     * assigning it later does not reach DAOs already built.
     */
    private DbUtils dbUtils = MainApplication.dbUtils;

    /**
     * 获取所有客户的信息
     */
    public List<Friend> getFriends() {
        LogUtils.d("从本地获取好友列表");
        List<Friend> lists = null;
        try {
            lists = dbUtils.findAll(Friend.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lists;
    }

    /**
     * 获取本地好友的数量
     *
     * @return 好友数量, 查询失败时为 -1
     */
    public int getFriendsSize() {
        List<Friend> lists = getFriends();
        LogUtils.d("获取本地好友数量");
        return lists == null ? -1 : lists.size();
    }

    /**
     * 把整理好的朋友数据保存到本地
     * 这里要去掉自己的信息
     */
    public void save2Local(List<Friend> friends, String tel) {
        try {
            for (Friend friend : friends) {
                // 去掉自己
                if (friend.getTel().equalsIgnoreCase(tel)) continue;
                // A single try wraps the whole loop, so a DbException on one friend stops the loop
                // and leaves earlier friends written. A friend whose tel is null throws
                // NullPointerException in the self check above, and this handler does not catch
                // it.
                if (getFriendByTel(friend.getTel()) == null) {
                    dbUtils.save(friend);
                } else {
                    // Existing rows are matched by tel and only these columns are rewritten, so
                    // any field left out of this list keeps its stored value.
                    dbUtils.update(
                            friend,
                            WhereBuilder.b("tel", "=", friend.getTel()),
                            "pid", "male", "birthday", "career", "title",
                            "city", "address", "name", "type", "relation", "progress"
                    );
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过手机号,查找这个朋友在不在数据库
     *
     * @return 存在时为查到的记录, 不存在时为 null
     */
    private DbModel getFriendByTel(String tel) {
        DbModel model = null;
        try {
            model = dbUtils.findDbModelFirst(DbModelSelector.from(Friend.class).where("tel", "=", tel));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * 删除所有的好友信息
     */
    public void deleteAll() {
        try {
            dbUtils.deleteAll(Friend.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
