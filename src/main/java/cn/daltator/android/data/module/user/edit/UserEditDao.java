/*
 * Sends profile changes to the account endpoints and keeps the local UserDetails row in step.
 * Full-profile, birthday and password edits go through HttpCommonUtils.httpPost with the params
 * field. The name edit and avatar upload build their own DefaultHttpClient requests, the avatar as
 * a multipart body. A successful avatar upload also parses the returned account into a
 * UserDetails, which updateLocalData can write over the row with the same phone. Failures are
 * printed and turned into -1, null or a partial map.
 */
package cn.daltator.android.data.module.user.edit;

import cn.daltator.android.data.app.MainApplication;
import cn.daltator.android.data.entity.UserDetails;
import cn.daltator.android.utils.HttpCommonUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的编辑查询信息远程访问数据层
 */
public class UserEditDao {
	/**
	 * Form parameters shared by editUserInfo, editBirthday and editPassword. Each call clears the
	 * old map and replaces it with a new one, so values from one request never carry into the
	 * next.
	 */
	Map<String,String> params;
//编辑用户名的接口
	private String editNameUrl = "https://api.reminder.example/app/passport/editName";
	//	管理生日的接口
	private String editBirthdayUrl = "https://api.reminder.example/app/passport/editBirthday";
	//	修改密码的接口
	private String editPasswordUrl = "https://api.reminder.example/app/passport/editPassword";
	private String editAllUrl = "https://api.reminder.example/app/passport/edit";
	private DbUtils dbUtils;
	private String uploadAvatarUrl = "https://api.reminder.example/app/passport/uploadAvatar";

	public UserEditDao(){
		dbUtils  = MainApplication.dbUtils;
	}

	public Map<String, Object> editUserInfo(String token, UserDetails userDetails) {
		if (params != null){
			params.clear();
		}
		params = new HashMap<String, String>();
		params.put("_t", token);
		params.put("name", userDetails.getUserName());
		// Gender is sent as its decimal string; for example, 1 becomes "1".
		params.put("gender", String.valueOf(userDetails.getGender()));
		params.put("birthday", userDetails.getBirthday());
		// Local names map to server names: business to career, grade to title and area to
		// district.
		params.put("career", userDetails.getBusiness());
		params.put("title", userDetails.getGrade());
		params.put("city", userDetails.getCity());
		params.put("province","");
		params.put("district", userDetails.getArea());
		params.put("address", userDetails.getAddress());
		params.put("tel", userDetails.getPhone());
		String jsonStr = HttpCommonUtils.httpPost(editAllUrl, params);
		Map<String,Object> map = null;
		// Null means no reply; a reply that is not JSON gives an empty map.
		if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)){
			int flag = -1;
			String msg = null;
			map = new HashMap<String, Object>();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				flag = jsonObject.optInt("flag");
				map.put("flag", flag);
				msg = jsonObject.optString("msg");
				map.put("msg", msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	//	修改用户名的方法
	public int editName(String token,String newName){
		// -1 stays when any step throws, because the catch of Exception covers both a network
		// failure and an unparseable body.
		int flag = -1;
		String jsonStr = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(editNameUrl);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("_t",token));
		nameValuePairs.add(new BasicNameValuePair("name",newName));
		UrlEncodedFormEntity urlEntity = null;
		try {
			urlEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
			httpPost.setEntity(urlEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			jsonStr = EntityUtils.toString(httpEntity, "utf-8");
			if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)){
				String msg = null;
				LogUtils.e("编辑姓名返回的json字符串："+jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				flag = jsonObject.optInt("flag");
				msg = jsonObject.optString("msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public int editBirthday(String token, String birthday) {
		if (params != null){
			params.clear();
		}
		params = new HashMap<String, String>();
		params.put("_t",token);
		params.put("birthday",birthday);
		int flag = -1;
		String jsonStr = HttpCommonUtils.httpPost(editBirthdayUrl, params);
		// Only null is checked here. An empty body makes the JSONObject constructor throw, so flag
		// stays -1 just as for no reply.
		if (jsonStr != null){
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				flag = jsonObject.optInt("flag");
				String msg = jsonObject.optString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}


	/**
	 * Returns the server's msg text rather than a flag. Null means no reply or an unparseable one,
	 * and a reply without msg gives an empty string.
	 */
	public String editPassword(String token, String oldPass, String newPass) {
		if (params != null){
			params.clear();
		}
		params = new HashMap<String, String>();
		params.put("_t", token);
		params.put("oldpw", oldPass);
		params.put("newpw", newPass);
		String jsonStr = HttpCommonUtils.httpPost(editPasswordUrl, params);
		LogUtils.e("修改密码时返回的字符串"+jsonStr);
		String msg = null;
		if (jsonStr != null){
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				msg = jsonObject.optString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

// 上传头像
	public Map<String,Object> uploadUserAvatar(String token,String filePath){
		HttpClient httpClient = new DefaultHttpClient();
		MultipartEntity multipartEntity = new MultipartEntity();
		// Unlike the other methods, this map is never null. After a failure it holds whatever keys
		// were put before the exception, possibly none.
		Map<String,Object> map = new HashMap<>();
		HttpEntity httpEntity = null;
		try {
			StringBody tokenBody = new StringBody(token, Charset.forName("UTF-8"));
			multipartEntity.addPart("_t",tokenBody);
			FileBody fileBody = new FileBody(new File(filePath));
			multipartEntity.addPart("image",fileBody);
			HttpPost httpPost = new HttpPost(uploadAvatarUrl);
			httpPost.setEntity(multipartEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			httpEntity = httpResponse.getEntity();
			String jsonStr = EntityUtils.toString(httpEntity,"UTF-8");
			// 返回内容含有密码字段，不写入日志
			LogUtils.e("上传头像时已收到返回的字符串");
			JSONObject jsonObject = new JSONObject(jsonStr);
			int flag = jsonObject.optInt("flag");
			map.put("flag",flag);
			String msg = jsonObject.optString("msg");
			map.put("msg",msg);
			// The account is parsed only on flag 0, which optInt also returns when flag is
			// missing.
			if (flag == 0){
				// data and pass are read as strings and parsed again. If either is absent,
				// getJsonObject returns null and the next call throws, which the catch absorbs,
				// leaving only flag and msg.
				JSONObject dataObject = getJsonObject(jsonObject.optString("data"));
				JSONObject passObject = getJsonObject(dataObject.optString("pass"));
				UserDetails userDetails = new UserDetails();
				userDetails.setPassid(passObject.optString("id"));
				// province and city are joined with no separator; for example, "Guangdong" and
				// "Shenzhen" give "GuangdongShenzhen".
				userDetails.setCity(passObject.optString("province")+passObject.optString("city"));
				userDetails.setBusiness(passObject.optString("career"));
				userDetails.setGrade(passObject.optString("title"));
				userDetails.setUserName(passObject.optString("name"));
				userDetails.setPhone(passObject.optString("tel"));
				userDetails.setBirthday(passObject.optString("birthday"));
				userDetails.setAvatarUrl(passObject.optString("avatar"));
				userDetails.setGender(passObject.optInt("gender"));
				userDetails.setPassWord(passObject.optString("password"));
				userDetails.setAddress(passObject.optString("address"));
				userDetails.setArea(passObject.optString("district"));
				// birth is set only when a birth object exists, taken from its text field.
				JSONObject birthObject = passObject.optJSONObject("birth");
				if (birthObject != null){
					String birth = birthObject.optString("text");
					userDetails.setBirth(birth);
				}
				map.put("userDetails",userDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Returns null for a null string or for text that is not a JSON object, so callers get null
	 * instead of an exception.
	 */
	private JSONObject getJsonObject(String string) {
		JSONObject jsonObject = null;
		if (string != null){
			try {
				jsonObject = new JSONObject(string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * 更新更改信息保存到本地
	 */
	public void updateLocalData(UserDetails userDetails) {
		try {
			// Writes only these columns to the row matching the phone, so phone itself and columns
			// such as passid or lastmodifytime keep their stored values.
			dbUtils.update(userDetails,WhereBuilder.b("phone","=",userDetails.getPhone()),"username","birthday","birth","progress","business","city","address","gender","grade","area","avatarname");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
