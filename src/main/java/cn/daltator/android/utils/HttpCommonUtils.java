/*
 * Sends GET and form POST requests through a fresh Apache HttpClient each time; both go through
 * execute, which applies the timeouts, maps any non-200 status to null and shuts the client down.
 * httpGet first runs the address through encodeUrl, which percent-encodes in UTF-8 every character
 * outside letters, digits and URL_SAFE. Any exception is printed and turned into a null result.
 */
package cn.daltator.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具：失败（含非 200 应答）时返回 null，应答按 UTF-8 解码
 */
public class HttpCommonUtils {
	/**
	 * Used for both connecting and waiting for data, so either step can take up to 10 seconds.
	 */
	private static final int TIMEOUT = 10 * 1000;
	/** URL 中原样保留的字符，其余按 UTF-8 编成 %XX */
	private static final String URL_SAFE = "-._~:/?&=+,;@!$*'()";

	/**
	 * GET 请求；地址中未编码的中文等字符会先编码
	 */
	public static String httpGet(String url) {
		try {
			// encodeUrl runs inside the try, so an encoding error also ends as null.
			return execute(new HttpGet(encodeUrl(url)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 表单 POST（UTF-8），值为 null 的参数按 "" 发送
	 */
	public static String httpPost(String url, Map<String, String> params) {
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String value = entry.getValue();
					// A null value would break the form entity, so it is sent as an empty string.
					pairs.add(new BasicNameValuePair(entry.getKey(), value == null ? "" : value));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * UTF-8 URL 编码，null 视为 ""
	 */
	public static String urlencode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String execute(HttpUriRequest request) throws Exception {
		// Each call gets its own client; the finally block shuts its connection manager down even
		// when execute throws.
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpResponse response = client.execute(request);
			// Any status other than 200 returns null, the same as a failure, so callers cannot
			// tell them apart.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 编码地址中不安全的字符，已有的 %XX 保持不变
	 */
	private static String encodeUrl(String url) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Letters, digits and URL_SAFE characters pass through; a percent sign passes only
			// when two hex digits follow, so existing escapes are not encoded twice.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| URL_SAFE.indexOf(c) >= 0 || (c == '%' && isEscape(url, i))) {
				sb.append(c);
			} else {
				// A surrogate pair is encoded as one code point: an emoji gives four %XX groups,
				// while "中" gives %E4%B8%AD.
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes("utf-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				// Skips the low surrogate already encoded, since the loop adds one more.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isEscape(String s, int i) {
		// For "%41" at the end of a string, i + 2 is the last index, so the escape still counts.
		return i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
				&& Character.digit(s.charAt(i + 2), 16) >= 0;
	}
}
