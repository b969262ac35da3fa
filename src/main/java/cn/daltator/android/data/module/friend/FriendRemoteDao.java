/*
 * Calls the friend endpoints of the shop API through HttpCommonUtils and turns each JSON reply
 * into a Map<String, Object>. Each map-returning call gives null when the reply is null or empty.
 * Otherwise it returns a map that gains the server's flag and msg once the reply parses, plus
 * parsed Friend objects under call-specific keys when a data section is present. JSONException is
 * caught and printed, so a malformed reply leaves a map holding whatever was stored before the
 * failure. GET calls encode the token and append it to the URL as _t, and POST calls send it as
 * the _t form field.
 */
package cn.daltator.android.data.module.friend;

import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.InviteFriend;
import cn.daltator.android.data.module.common.ConstantData;
import cn.daltator.android.utils.HttpCommonUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRemoteDao {

    // 服务器获取好友信息的url
    private String friendURL = ConstantData.FRIEND_URL + "?_t=";
    private String inviteUrl = ConstantData.FRIEND_INVITE_URL;
    private String editFriendTypeUrl = ConstantData.FRIEND_EDIT_TYPE_URL;
    private String editUrl = ConstantData.FRIEND_EDIT_URL;
    private String getFriendInfoUrl=ConstantData.FRIEND_GET_FRIEND_INFO_URL;

    /**
     * 从服务器中获取
     */
    public Map<String, Object> getFriends(String token) {
        String encodedToken = null;
        try {
            // token must be non-null, since URLEncoder.encode rejects null with
            // NullPointerException. The catch cannot run in practice because every Java platform
            // supports UTF-8; if it did, the URL would end in "_t=null".
            encodedToken = URLEncoder.encode(token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // friendURL already ends with "?_t=", so the encoded token makes up the whole query
        // string.
        String json = HttpCommonUtils.httpGet(friendURL + encodedToken);
        Map<String, Object> returnMap = null;
        if (json != null && !"".equalsIgnoreCase(json)) {
            LogUtils.e(json);
            returnMap = new HashMap<String, Object>();
            try {
                JSONObject mainObject = new JSONObject(json);
                // msg
                String msg = mainObject.optString("msg");
                returnMap.put("msg", msg);
                // flag
                int flag = mainObject.optInt("flag");
                // flag and msg are stored before data is examined, so they survive a missing or
                // malformed data section.
                returnMap.put("flag", flag);

                // data
                JSONObject objectData = getJsonObject(mainObject.optString("data"));
                // data is read as text and parsed again: optString gives a nested object's JSON
                // text, while a missing data gives "". getJsonObject fails to parse "", so the map
                // returns with only msg and flag.
                if (objectData == null) return returnMap;
                // num
                int friendNum = objectData.optInt("num");
                // count is the server's num, 0 when absent, and is not checked against the lengths
                // of the two lists below.
                returnMap.put("count", friendNum);
                // friend0
                // 朋友群
                JSONArray friendArray0 = objectData.optJSONArray("friend0");
                List<Friend> friendList0 = new ArrayList<Friend>();
                // friend0 is put only when the array exists, so callers must allow the key to be
                // missing. A non-object element makes getJSONObject throw, which ends parsing
                // before friend0 is put and before friend1 is read.
                if (friendArray0 != null) {
                    for (int i = 0; i < friendArray0.length(); i++) {
                        JSONObject object = friendArray0.getJSONObject(i);
                        Friend friend = new Friend();
                        // name
                        String name = object.optString("name");
                        friend.setName(name);
                        // tel
                        String tel = object.optString("tel");
                        // Worked example: "+86123" becomes " 123" and trim leaves "123"; a "+86"
                        // inside the number would leave an inner space. FriendLocalDao.save2Local
                        // matches stored rows on this stripped form.
                        tel = tel.replace("+86", " ").trim();
                        friend.setTel(tel);
                        // address
                        String address = object.optString("address");
                        friend.setAddress(address);
                        // id
                        String pid = object.optString("id");
                        friend.setPid(pid);
                        //type
                        friend.setType(object.optInt("type"));
                        // relation
                        friend.setRelation(object.optString("relation"));
                        friendList0.add(friend);
                    }
                    returnMap.put("friend0", friendList0);
                }

                // 潜在用户群
                List<Friend> friendList1 = new ArrayList<Friend>();
                // friend1
                JSONArray friendArray1 = objectData.optJSONArray("friend1");
                // Same mapping as friend0, except relation is never read, so these Friend objects
                // keep whatever relation a new Friend starts with.
                if (friendArray1 != null) {
                    for (int i = 0; i < friendArray1.length(); i++) {
                        JSONObject object = friendArray1.getJSONObject(i);
                        Friend friend = new Friend();
                        // name
                        String name = object.optString("name");
                        friend.setName(name);
                        // tel
                        String tel = object.optString("tel");
                        tel = tel.replace("+86", " ").trim();
                        friend.setTel(tel);
                        // address
                        String address = object.optString("address");
                        friend.setAddress(address);
                        // id
                        String pid = object.optString("id");
                        friend.setPid(pid);
                        //type
                        friend.setType(object.optInt("type"));
                        friendList1.add(friend);
                    }
                    returnMap.put("friend1", friendList1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnMap;
    }

    /**
     * 邀请好友
     */
    public Map<String, Object> inviteFriends(String token, List<InviteFriend> list) {
        Map<String, String> params = new HashMap<String, String>();
        // The raw token goes in as _t, unlike the GET calls, which encode it into the URL. friends
        // carries the whole InviteFriend list as one JSON array string from getJsonArrayStr.
        params.put("_t", token);
        // json
        params.put("friends", getJsonArrayStr(list));
        // 数据
        String json = HttpCommonUtils.httpPost(inviteUrl, params);
        // 解析数据
        Map<String, Object> returnMap = null;
        if (json != null && !"".equalsIgnoreCase(json)) {
            returnMap = new HashMap<String, Object>();
            JSONObject mainObject = null;
            // 获取json对象
            try {
                mainObject = new JSONObject(json);
                if (mainObject == null) return returnMap;
                // msg
                String msg = mainObject.optString("msg");
                returnMap.put("msg", msg);
                // flag
                int flag = mainObject.optInt("flag");
                returnMap.put("flag", flag);
                // data
                JSONObject dataObject = getJsonObject(mainObject.optString("data"));
                if (dataObject == null) return returnMap;
                // friends
                JSONArray friendsArray = dataObject.optJSONArray("friends");
                List<Friend> friends = new ArrayList<Friend>();
                if (friendsArray != null) {
                    for (int i = 0; i < friendsArray.length(); i++) {
                        JSONObject object = friendsArray.getJSONObject(i);
                        Friend friend = new Friend();
                        // name
                        friend.setName(object.optString("name"));
                        // tel
                        friend.setTel(object.optString("tel"));
                        // passid
                        friend.setPid(object.optString("passid"));
                        // Unlike getFriends, the reply's tel is stored without removing +86, and
                        // pid is taken from passid rather than id.
                        friends.add(friend);
                    }
                    returnMap.put("friends", friends);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnMap;
    }

    /**
     * 修改联系人标签,例如重要的,次要的
     */
    public Map<String, Object> editFriendType(String token, String pid, int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_t", token);
        params.put("fid", pid);
        // type travels as its decimal text, so 2 becomes "2". fid is the pid that getFriends fills
        // from the reply's id.
        params.put("type", String.valueOf(type));
        // 请求服务器
        String json = HttpCommonUtils.httpPost(editFriendTypeUrl, params);
        // 解析数据
        Map<String, Object> returnMap = null;
        if (json != null && !"".equalsIgnoreCase(json)) {
            JSONObject mainObject = null;
            // The map exists before parsing, so a reply that is not JSON yields an empty map while
            // no reply yields null; callers can tell the two apart.
            returnMap = new HashMap<String, Object>();
            // 解析数据
            try {
                mainObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mainObject != null) {
                // flag
                int flag = mainObject.optInt("flag");
                returnMap.put("flag", flag);
                // msg
                String msg = mainObject.optString("msg");
                returnMap.put("msg", msg);
            }
        }
        return returnMap;
    }

    /**
     * 修改好友信息
     */
    public Map<String, Object> editFriendInfo(String token, Friend friend) {
        // friend must be non-null. Each field is sent as it is, and fid carries the pid filled
        // from id by getFriends or getFriendInfo.
        Map<String, String> params = new HashMap<String, String>();
        // token
        params.put("_t", token);
        // pid
        params.put("fid", friend.getPid());
        // 姓名
        params.put("name", friend.getName());
        // 手机号
        params.put("tel", friend.getTel());
        // 性别
        params.put("male", String.valueOf(friend.getMale()));
        // 生日
        params.put("birthday", friend.getBirthday());
        // 职业
        params.put("career", friend.getCareer());
        // 职位
        params.put("title", friend.getTitle());
        // 省份
        params.put("province", friend.getProvince());
        // 城市
        params.put("city", friend.getCity());
        // 地区
        params.put("district", friend.getDistrict());
        // 地址
        params.put("address", friend.getAddress());
        // 关系
        params.put("relation", friend.getRelation());
        // 故事
        params.put("story", friend.getStory());
        // 请求服务器
        String json = HttpCommonUtils.httpPost(editUrl, params);
        // 解析数据
        Map<String, Object> returnMap = null;
        if (json != null && !"".equalsIgnoreCase(json)) {
            JSONObject mainObject = null;
            try {
                mainObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 操作主要数据
            returnMap = new HashMap<String, Object>();
            // As in editFriendType, the map is built after the parse attempt, so an unparsable
            // reply gives an empty map rather than null.
            if (mainObject != null) {
                // flag
                int flag = mainObject.optInt("flag");
                returnMap.put("flag", flag);
                // 获取msg
                String msg = mainObject.optString("msg");
                returnMap.put("msg", msg);
            }
        }
        return returnMap;
    }

    /**
     * 获取好友信息,包含生日信息
     */
    public Map<String, Object> getFriendInfo(String token, String fid) {
        // encode token
        String tokenEncoded = HttpCommonUtils.urlencode(token);
        // Only the token is encoded; fid is joined as given, so it must hold no characters that
        // need escaping in a query.
        String url=getFriendInfoUrl+"?_t="+tokenEncoded+"&fid="+fid;
        String json=HttpCommonUtils.httpGet(url);
        Map<String,Object> returnMap=null;
        if(json!=null&&!"".equals(json)){
            returnMap=new HashMap<String,Object>();
            try {
                JSONObject mainObject=new JSONObject(json);
                // flag
                int flag=mainObject.optInt("flag");
                returnMap.put("flag",flag);
                // msg
                String msg=mainObject.optString("msg");
                returnMap.put("msg",msg);
                // 数据
                JSONObject dataObject=mainObject.optJSONObject("data");
                // Here data must arrive as a JSON object through optJSONObject, not as text parsed
                // again the way getFriends and inviteFriends do, so data sent as a string gives no
                // friend.
                if(dataObject!=null){
                    // friend
                    JSONObject friendObject=dataObject.optJSONObject("friend");
                    if(friendObject!=null){
                        Friend friend=new Friend();
                        // name
                        String name=friendObject.optString("name");
                        friend.setName(name);
                        // birthday
                        String birthday=friendObject.optString("birthday");
                        friend.setBirthday(birthday);
                        // tel
                        String tel = friendObject.optString("tel");
                        tel = tel.replace("+86", " ").trim();
                        friend.setTel(tel);
                        // address
                        String address = friendObject.optString("address");
                        friend.setAddress(address);
                        // career
                        String career = friendObject.optString("career");
                        friend.setCareer(career);
                        // city
                        String city = friendObject.optString("city");
                        friend.setCity(city);
                        // district
                        String district = friendObject.optString("district");
                        friend.setDistrict(district);
                        // male
                        int male = friendObject.optInt("male");
                        friend.setMale(male);
                        // id
                        String pid = friendObject.optString("id");
                        friend.setPid(pid);
                        //type
                        int type=friendObject.optInt("type");
                        friend.setType(type);
                        // relation
                        String relation=friendObject.optString("relation");
                        friend.setRelation(relation);
                        // title
                        String title=friendObject.optString("title");
                        friend.setTitle(title);
                        // province
                        String province=friendObject.optString("province");
                        friend.setProvince(province);
                        // story
                        String story=friendObject.optString("story");
                        friend.setStory(story);
                        // 详细生日信息
                        JSONObject birthObject=friendObject.optJSONObject("birth");
                        // birth is a separate object whose text field fills birth, kept apart from
                        // the plain birthday string read above.
                        if(birthObject!=null){
                            String birth=birthObject.optString("text");
                            friend.setBirth(birth);
                        }
                        // friend is stored only when both data and data.friend exist; otherwise
                        // the map holds just flag and msg.
                        returnMap.put("friend",friend);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnMap;
    }

    /**
     * 把List转换成Json字符串发给服务器
     */
    private String getJsonArrayStr(List<InviteFriend> list) {
        // Gson names each JSON key after the matching InviteFriend field unless annotated
        // otherwise, so renaming a field changes what the server receives.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(list);
        LogUtils.e("List转换成Json的字符串为：" + jsonStr);
        return jsonStr;
    }

    /**
     * 解析json的data部分的数据
     *
     * @return 解析失败时为 null
     */
    private JSONObject getJsonObject(String json) {
        JSONObject mainObject = null;
        try {
            // An empty string, which optString returns for a missing key, throws JSONException
            // here, and the method returns null.
            mainObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObject;
    }

    /**
     * 给调用者提供一个远程获取好友的数量
     */
    public int getFriendsSize() {
        LogUtils.d("从远程获取好友数量");
        return 12;
    }

}
