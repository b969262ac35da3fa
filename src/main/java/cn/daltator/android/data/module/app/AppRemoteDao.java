/*
 * Fetches settings and version data from two fixed HTTP endpoints and parses the JSON replies.
 * getLastUpdate does a full settings fetch and keeps only its lastupdate value. The server's keys
 * are mapped to Category fields, and list-shaped values are flattened by trimStr.
 */
package cn.daltator.android.data.module.app;

import cn.daltator.android.data.entity.Category;
import cn.daltator.android.utils.HttpCommonUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRemoteDao {
	private String url;
	private String  versionUpdateUrl;
	
	public AppRemoteDao() {
		super();
		url = "http://api.giftapp.example/api/index/setting/";		
		versionUpdateUrl ="http://api.giftapp.example/api/index/version";
	}

	/**
	 * Each call makes a full settings request; the result is -1 when there is no response or
	 * parsing fails.
	 */
	public int getLastUpdate() {
		int lastUpdate = -1;
		Category category = getSystemSetting();
		if (category != null)
			lastUpdate = category.getLastUpdate();
		return lastUpdate;
	}

	/***
	 * 从服务器获取系统设置数据
	 * 
	 * @return
	 */
	public Category getSystemSetting() {
		// On no response or a JSON error the result is null, so the caller keeps the stored
		// settings.
		Category category = null;
		String result = HttpCommonUtils.httpGet(url);
		if (result != null) {
			LogUtils.e("返回的系统设置信息getSystemSetting：" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				int flag = jsonObject.optInt("flag");
				// getJSONObject throws when "data" is missing. category is only created after this
				// line, so a missing "data" leaves the result null.
				JSONObject dataObject = jsonObject.getJSONObject("data");
				category = new Category();
				// optInt gives 0 when the key is missing, so a reply without "lastupdate" stores
				// 0, not -1.
				int lastupdate = dataObject.optInt("lastupdate");
				// Server keys map to fields as tag1 → scene, tag2 → population, tag3 → price,
				// career → business, title → grade.
				String scene = dataObject.optString("tag1");
				String population = dataObject.optString("tag2");
				String price = dataObject.optString("tag3");
				String business = dataObject.optString("career");
				String grade = dataObject.optString("title");
				String ralation = dataObject.optString("relation");
				scene = trimStr(scene);
				population = trimStr(population);
				price = trimStr(price);
				business = trimStr(business);
				grade = trimStr(grade);
				ralation = trimStr(ralation);
				LogUtils.e("场景：" + scene +"\n"+"对象人群：" + population
						+"\n"+"档次价格 ：" + price +"\n"+"行业：" + business+"\n"+
						"职级：" + grade +"\n"+"关系：" + ralation+"\n");
				category.setBusiness(business);
				category.setGrade(grade);
				category.setRelation(ralation);
				category.setLastUpdate(lastupdate);
				category.setPopulation(population);
				category.setPrice(price);
				category.setScene(scene);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return category;
	}
	
	public Map<String, String> getVersion(){
		Map<String, String> versionInfo = null;
		String result = HttpCommonUtils.httpGet(versionUpdateUrl);
		if(result != null){
			// The map is created before parsing, so a reply that fails to parse gives an empty
			// map, not null; null means no response at all.
			versionInfo = new HashMap<String, String>();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// optJSONObject returns null when "data" is missing. The next line then throws
				// NullPointerException, which the catch of Exception absorbs, leaving the map
				// empty.
				JSONObject dataObject = jsonObject.optJSONObject("data");
				// optString gives "" for a missing key, so "number" and "url" can be empty
				// strings.
				String number = dataObject.optString("number");
				String url = dataObject.optString("url");
				versionInfo.put("number", number);
				versionInfo.put("url", url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionInfo;
	}

	/***
	 * 去除首尾的[ ]和双引号
	 * 
	 * @param string
	 * @return
	 */
	private String trimStr(String string) {
		// Drops the first and last character, then every double quote: ["a","b"] becomes a,b. A
		// missing key (an empty string) stays empty.
		return string.length() < 2 ? "" : string.substring(1,string.length()-1).replace("\"", "");
	}
}
