/*
 * Wraps the passport calls used during sign-up: registering with phone, password and verification
 * code, updating name and birthday, and uploading an avatar image. The first two post form fields
 * through HttpCommonUtils and return a map with flag and msg, or null when the reply is null or
 * empty. uploadAvatar builds its own multipart request with Apache HttpClient and returns only the
 * avatar value from the reply. The later two calls send a token under _t, the same key under which
 * the register reply carries its token. getJsonObject turns null or unparsable text into null.
 */
package cn.daltator.android.data.module.user.register;

import cn.daltator.android.data.entity.User;
import cn.daltator.android.utils.HttpCommonUtils;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterDao {

    private String registerUrl = "https://api.gifts.example/service/passport/register/";
    private String editNameAndBirthdayUrl = "https://api.gifts.example/service/passport/editNameAndBirthday";//更新姓名，生日
    private String uploadAvatarUrl = "https://api.gifts.example/service/passport/uploadAvatar";//上传头像

    /**
     * 注册的Post方法
     *
     * @param tel  登录手机号
     * @param pass 密码
     * @param code 验证码
     * @return 注册结果
     */
    public Map<String, Object> getUserRegister(String tel, String pass, String code) {
        // Stays null unless a non-empty reply arrives.
        Map<String, Object> register = null;
        Map<String, String> parmas = new HashMap<>();
        parmas.put("tel", tel);
        parmas.put("pw", pass);
        parmas.put("code", code);
        String json = HttpCommonUtils.httpPost(registerUrl, parmas);
        if (json != null && !"".equalsIgnoreCase(json)) {
            // From here on the map exists, so an unparsable reply gives an empty map instead of
            // null.
            register = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optInt yields 0 when flag is missing, which the branch below treats as success.
                int flag = jsonObject.optInt("flag");
                register.put("flag", flag);
                String msg = jsonObject.optString("msg");
                register.put("msg", msg);
                if (flag == 0) {
                    // A missing data field falls back to "{}", so jDataObject is not null and the
                    // token simply comes out empty.
                    JSONObject jDataObject = getJsonObject(jsonObject.optString("data", "{}"));
                    String token = jDataObject.optString("_t");
                    register.put("token", token);
                    // No default here: a missing pass gives "", which getJsonObject cannot parse,
                    // so it returns null and the user entry is left out.
                    JSONObject userObject = getJsonObject(jDataObject.optString("pass"));
                    if (userObject != null) {
                        LogUtils.e("userObjectb不为空");
                        User user = new User();
                        user.setPhomeNumber(userObject.optString("tel"));
                        user.setPassword(userObject.optString("password"));
                        LogUtils.e("注册成功时，返回的电话号码：" + userObject.optString("tel"));
                        // create_time is read as a long and stored as its decimal text; a missing
                        // value becomes "0".
                        user.setCreatTime(String.valueOf(userObject.optLong("create_time")));
                        register.put("user", user);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return register;
    }

    /**
     * 更新姓名和生日的POST方法
     *
     * @param token    登录成功时返回的Token
     * @param name     修改后的姓名
     * @param birthday 修改后生日
     * @return 操作结果
     */
    public Map<String, Object> updateNameAndBirthday(String token, String name, String birthday) {
        // Unlike registration, the map is created up front and replaced by null only when no reply
        // arrives.
        Map<String, Object> update = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("_t", token);
        params.put("name", name);
        params.put("birthday", birthday);
        String json = HttpCommonUtils.httpPost(editNameAndBirthdayUrl, params);
        if (json != null && !"".equalsIgnoreCase(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int flag = jsonObject.optInt("flag");
                update.put("flag", flag);
                // msg is copied only when flag is 1; any other flag gives a map holding flag
                // alone.
                if (flag == 1) {
                    String msg = jsonObject.optString("msg");
                    update.put("msg", msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // null tells the caller that no reply arrived.
            update = null;
        }
        return update;
    }

    /**
     * 上传头像的POST方法
     *
     * @param token   登录成功时返回的Token
     * @param imgPath 头像的路径
     * @return 返回上传的头像地址
     */
    public String uploadAvatar(String token, String imgPath) {

        String avatar = null;
        // The upload does not use HttpCommonUtils; it posts a multipart body through a new client
        // on each call.
        HttpClient httpClient = new DefaultHttpClient();

        MultipartEntity multipartEntity = new MultipartEntity();

        try {
            // The token goes out as a UTF-8 text part named _t, next to the file part named image.
            StringBody tokenBody = new StringBody(token, Charset.forName("UTF-8"));
            multipartEntity.addPart("_t", tokenBody);
            FileBody fileBody = new FileBody(new File(imgPath));
            multipartEntity.addPart("image", fileBody);
            HttpPost post = new HttpPost(uploadAvatarUrl);
            post.setEntity(multipartEntity);
            HttpResponse httpResponse = httpClient.execute(post);

            String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            LogUtils.e("上传头像时返回的字符串：" + json);
            try {
                // getJSONObject throws when data or pass is missing, which leaves avatar null;
                // when only avatar is missing, optString gives "".
                avatar = new JSONObject(json).getJSONObject("data").getJSONObject("pass").optString("avatar");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return avatar;
    }

    private JSONObject getJsonObject(String json) {
        JSONObject jsonObject = null;
        // null input returns null without any parsing attempt.
        if (json != null) {
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

}
