/*
 * Calls the reminder HTTP endpoints through HttpCommonUtils and turns each JSON reply into a map
 * for callers. Listing sends the token as the _t query parameter of a GET, while create, edit and
 * delete send form parameters by POST. Each method returns null when the reply is null or empty.
 * Otherwise it returns a map holding the reply's flag and msg, plus a reminds list when listing.
 * The four endpoint URLs are the only state, and no call depends on another.
 */
package cn.daltator.android.data.module.remind;

import cn.daltator.android.data.entity.Remind;
import cn.daltator.android.utils.HttpCommonUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒数据远程访问层
 */
public class RemindRemoteDao {
//	获取所有提醒的url
	private String remindAllUrl = "https://api.reminder.example/app/remind/getMine";
//	添加提醒url
	private String addRemindUrl = "https://api.reminder.example/app/remind/create";
//	删除提醒URL
	private String delRemindUrl = "https://api.reminder.example/app/remind/delete";
	private String editRemindUrl = "https://api.reminder.example/app/remind/edit";//编辑提醒的

//	获取所有的提醒
	public Map<String,Object> getAllReminds(String token){
		String encodedToken = HttpCommonUtils.urlencode(token);
		// The token is URL-encoded because it is appended to the query string by hand, where
		// characters such as & or + would otherwise split or alter the _t value.
		String jsonStr = HttpCommonUtils.httpGet(remindAllUrl+"?_t="+encodedToken);
		int flag = -1;
		String msg = null;
		Map<String,Object> map = null;
		if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)){
			LogUtils.e("返回的Date字符串为"+jsonStr);
			map = new HashMap<String, Object>();
			try {
				// If the body is not a JSON object, the catch leaves the map empty but not null.
				JSONObject jsonObject = new JSONObject(jsonStr);
				// optInt gives 0 when flag is absent or not numeric, and optString gives an empty
				// string for a missing msg, so both keys exist whenever the body parses.
				flag = jsonObject.optInt("flag");
				map.put("flag",flag);
				msg = jsonObject.optString("msg");
				map.put("msg",msg);
				JSONObject dataObject = jsonObject.optJSONObject("data");
				// reminds is put only when both data and its reminds array exist. A missing key
				// therefore means no list was sent, while an empty array yields an empty list.
				if (dataObject != null){
					JSONArray remindsArray = dataObject.optJSONArray("reminds");
					if (remindsArray != null){
						List<Remind> reminds = new ArrayList<Remind>();
						for (int i=0;i<remindsArray.length();i++){
                            JSONObject remindObject = remindsArray.getJSONObject(i);
                            Remind remind = new Remind();
                            remind.setTitle(remindObject.optString("name"));
                            remind.setTime(remindObject.optString("date"));
                            // Unlike the optString calls, getString throws when type is absent.
                            // The catch then skips putting reminds, so one such entry drops the
                            // whole list while flag and msg stay.
                            remind.setCycle(remindObject.getString("type"));
                            remind.setStyle(remindObject.optString("notice_type"));
                            remind.setDescription(remindObject.optString("desc"));
                            remind.setRid(remindObject.optString("id"));
                            // The server's date goes into time and event_date into paramDate.
                            remind.setParamDate(remindObject.optString("event_date"));
                            reminds.add(remind);
						}
						map.put("reminds",reminds);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

//	添加新提醒
	public Map<String,Object> addRemind(String token,Remind remind){
		Map<String,Object> map = null;
		Map<String,String> params = new HashMap<String, String>();
		params.put("_t",token);
		params.put("type",remind.getCycle());
		params.put("notice_type",remind.getStyle());
		// getTime is sent as event_date, the field getAllReminds reads into paramDate, not the
		// date field it reads into time.
		params.put("event_date",remind.getTime());
		params.put("name",remind.getTitle());
		params.put("desc",remind.getDescription());
		String jsonStr = HttpCommonUtils.httpPost(addRemindUrl, params);
		int flag = -1;
		String msg = null;
		if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)){
			map = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				flag = jsonObject.optInt("flag");
				map.put("flag",flag);
				msg = jsonObject.optString("msg");
				map.put("msg",msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

//	删除提醒
	public Map<String,Object> delRemind(String token,String id){
//		"_t":"tokenID","id":"1"
		Map<String,String> params = new HashMap<String, String>();
		params.put("_t",token);
		// id is the value getAllReminds stored through setRid.
		params.put("id",id);
		String jsonStr = HttpCommonUtils.httpPost(delRemindUrl, params);
		Map<String,Object> map = null;
		if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)){
			LogUtils.e("返回的字符串为："+jsonStr);
			map = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				int flag = jsonObject.optInt("flag");
				String msg = jsonObject.optString("msg");
				map.put("flag",flag);
				map.put("msg",msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Sends the same fields as addRemind plus id from getRid, so the Remind must carry the server
	 * id read in by getAllReminds. The reply is reduced to flag and msg the same way, and null
	 * means no reply.
	 */
	public Map<String,Object> editRemind(String token,Remind remind){
		int flag = -1;
		Map<String,String> params = new HashMap<String, String>();
		Map<String,Object> map = null;
		params.put("_t",token);
		params.put("type",remind.getCycle());
		params.put("notice_type",remind.getStyle());
		params.put("event_date",remind.getTime());
		params.put("name",remind.getTitle());
		params.put("desc",remind.getDescription());
		params.put("id",remind.getRid());
		String jsonStr = HttpCommonUtils.httpPost(editRemindUrl,params);
		String msg = null;
		if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)){
			map = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				flag = jsonObject.optInt("flag");
				map.put("flag",flag);
				msg = jsonObject.optString("msg");
				map.put("msg",msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
