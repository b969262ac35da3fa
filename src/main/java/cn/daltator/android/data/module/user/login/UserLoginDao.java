/*
 * Sends a phone number and password to the login endpoint and turns the JSON reply into a map for
 * the caller. getUserLogin posts the form through HttpCommonUtils and hands only a non-empty reply
 * to getUser. getUser records flag and msg, and when flag is 0 it also adds the token and a
 * UserDetails built from the nested pass object. getJsonObject parses the nested data and pass
 * strings for it. A null result means no reply arrived; a map without flag means the reply was not
 * a JSON object.
 */
package cn.daltator.android.data.module.user.login;

import cn.daltator.android.data.entity.UserDetails;
import cn.daltator.android.utils.HttpCommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginDao {

    /**
     * Endpoint that receives the tel and pw form fields posted by getUserLogin.
     */
    private String loginUrl = "https://api.gifts.example/service/passport/login/";

    /**
     * 登录的Post方法
     *
     * @param tel  登录手机号码
     * @param pass 登录密码
     * @return Map集合,在json不为空的条件下,一定会获取到flag,若还为0,则代表json是正确的
     */
    public Map<String, Object> getUserLogin(String tel, String pass) {
        // Stays null when the reply is null or empty, so callers can tell a missing reply from a
        // refusal carried in flag and msg.
        Map<String, Object> userLogin = null;
        Map<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("pw", pass);
        String json = HttpCommonUtils.httpPost(loginUrl, params);
        if (json != null && !"".equalsIgnoreCase(json)) {
            userLogin = getUser(json);
        }
        return userLogin;
    }

    private Map<String, Object> getUser(String json) {
        // Created before parsing, so a reply that is not a JSON object yields an empty map rather
        // than null.
        Map<String, Object> objectMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt falls back to 0 when flag is absent or not numeric, so such a reply takes the
            // success branch below.
            int flag = jsonObject.optInt("flag");
            objectMap.put("flag", flag);
            String msg = jsonObject.optString("msg");
            objectMap.put("msg", msg);
            if (flag == 0) {
                // optString turns a nested object into its JSON text, so data works whether it
                // arrives as an object or as an encoded string.
                JSONObject jDataObject = getJsonObject(jsonObject.optString("data"));
                String token = jDataObject.optString("_t");
                objectMap.put("token", token);
                // Defaults to an empty object when pass is missing, so the setters below receive
                // empty strings instead of failing.
                JSONObject jPassObject = getJsonObject(jDataObject.optString("pass", "{}"));
                UserDetails userDetails = new UserDetails();
                userDetails.setPassid(jPassObject.optString("id"));
                // Province and city are joined with no separator, e.g. province "A" and city "B"
                // give "AB".
                userDetails.setCity(jPassObject.optString("province") + jPassObject.optString("city"));
                userDetails.setBusiness(jPassObject.optString("career"));
                userDetails.setGrade(jPassObject.optString("title"));
                userDetails.setUserName(jPassObject.optString("name"));
                userDetails.setPhone(jPassObject.optString("tel"));
                userDetails.setBirthday(jPassObject.optString("birthday"));
                userDetails.setAvatarUrl(jPassObject.optString("avatar"));
                // optInt gives 0 when gender is missing.
                userDetails.setGender(jPassObject.optInt("gender"));
                userDetails.setPassWord(jPassObject.optString("password"));
                userDetails.setAddress(jPassObject.optString("address"));
                userDetails.setArea(jPassObject.optString("district"));

                // birth is optional; only its text field is kept, separately from the birthday
                // string above.
                JSONObject jBirthObject = jPassObject.optJSONObject("birth");
                if (jBirthObject != null) {
                    String text = jBirthObject.optString("text");
                    userDetails.setBirth(text);
                }
                objectMap.put("userDetails", userDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objectMap;
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object.
     */
    private JSONObject getJsonObject(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
