/*
 * Sends the phone number as the UTF-8 tel form field by POST to the verification-code endpoint,
 * using a new DefaultHttpClient per call, and reads the flag from the JSON reply. The
 * last-modify-time method returns a fixed string without any request.
 */
package cn.daltator.android.data.module.user;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * 用户信息数据远程访问层
 */
public class UserRemoteDao {
//	发送验证码
	private String sendCodeUrl = "https://api.reminder.example/app/passport/sendcode/";
	public int sendPhoneCode(String phoneNum){
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(sendCodeUrl);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("tel",phoneNum));
		UrlEncodedFormEntity urlEntity = null;
		try {
			urlEntity = new UrlEncodedFormEntity(nameValuePairs,"utf-8");
			httpPost.setEntity(urlEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// -1 means no usable reply: either an IOException left result null or the body failed to
		// parse. A reply without flag gives 0 via optInt.
		int flag = -1;
		if (result != null){
			try {
				JSONObject jsonObject = new JSONObject(result);
				flag = jsonObject.optInt("flag");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	public String getLastModifyTime(){
		// UserService.isEqualTime looks up this value in the local lastmodifytime column.
		return "123456789";

	}

}
