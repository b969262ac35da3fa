/*
 * Fetches product, topic and favorite data from the shop's HTTP API and turns the JSON replies
 * into maps of Product, ProductImage, Friend and Topic objects. Each public method builds a
 * request URL or form parameters, then calls HttpCommonUtils for a GET or POST and hands the reply
 * text to a parser. The list endpoints share getMapProducts and getProducts. The image "shortcut"
 * field, which arrives as JSON text inside a string, goes through getJsonObject. When the reply
 * text parses, the map holds at least "flag" and "msg"; later keys are missing when parsing stops
 * partway, and a null reply gives null. The instance holds only fixed endpoint strings, so calls
 * need no order.
 */
package cn.daltator.android.data.module.product;

import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.entity.ProductImage;
import cn.daltator.android.data.entity.Topic;
import cn.daltator.android.utils.HttpCommonUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

public class ProductRemoteDao {
    /**
     * Endpoint for the home product list; getProducts, the paging methods and the category queries
     * all append their query parameters to it.
     */
    private String url = "http://api.giftshop.example/app/home/product";
    private String productsForFriendUrl = "http://api.giftshop.example/app/home/recByFriend";
    private String productsDetailsUrl = "http://api.giftshop.example/app/product/get";
    private String addFavoriteUrl = "http://api.giftshop.example/app/Product/like";
    private String cancelFavoriteUrl = "http://api.giftshop.example/app/product/cancellike";
    private String initSpecialUrl = "http://api.giftshop.example/app/index/init";
    private String specialDataUrl = "http://api.giftshop.example/app/topic/get";
    private String favoriteUrl = "http://api.giftshop.example/app/passport/like";

    /**
     * Returns only the "products" list from the first home page. The result is null when the
     * request yields null, when the reply had no data object, or when parsing failed before the
     * list was stored.
     */
    public List<Product> getProducts() {
        Map<String, Object> map = getMapProducts(url);
        return map == null ? null : (List<Product>) map.get("products");
    }

    /**
     * Sends the same request as getProducts but returns the whole map, so callers also get paging
     * fields such as "more" and "pn".
     */
    public Map<String, Object> getMoreProducts() {
        return getMapProducts(url);
    }

    /**
     * The page number goes into "pn"; for example, page 3 requests url + "?pn=3".
     */
    public Map<String, Object> getMoreProductsByPage(int page) {
        String pageUrl = url + "?pn=" + page;
        return getMapProducts(pageUrl);
    }

    public Map<String, Object> getProductsByCatogory(String category) {
        // The category is URL-encoded through HttpCommonUtils before being added as "tag".
        return getMapProducts(url + "?tag=" + HttpCommonUtils.urlencode(category));
    }

    /**
     * Null arguments become empty strings, so every parameter name always appears in the URL.
     * Token and tags are URL-encoded, while sorts and pager are appended as given.
     */
    public Map<String, Object> getProductsByCatogory(String token, String tags, String sorts, String pager) {
        token = token == null ? "" : token;
        tags = tags == null ? "" : tags;
        sorts = sorts == null ? "" : sorts;
        pager = pager == null ? "" : pager;
        String requestUrl = url + "?_t=" + HttpCommonUtils.urlencode(token) + "&tag=" + HttpCommonUtils.urlencode(tags) + "&sort=" + sorts + "&pn=" + pager;
        return getMapProducts(requestUrl);
    }

    /**
     * The token is UTF-8 encoded with URLEncoder, while fid is appended unchanged. The reply goes
     * to the same parser as the home list, and a null or empty reply gives null.
     */
    public Map<String, Object> getProductsForFriend(String token, String fid) {
        String result = null;
        try {
            token = URLEncoder.encode(token, "utf-8");
            result = HttpCommonUtils.httpGet(productsForFriendUrl + "?_t=" + token
                    + "&fid=" + fid);
            LogUtils.e("适合好友的多有产品返回的字符串为：" + result);
            if (result != null && !"".equalsIgnoreCase(result)) {
                return getProducts(result);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a detail map with "flag", "msg", "isLike" (from data.is_like), "product", "body",
     * "images" and, when present, "friends0" and "friends1". A null reply gives null; an empty
     * reply fails to parse and gives an empty map.
     */
    public Map<String, Object> getProductDetailsInfo(String token, int pid) {
        String result = null;
        try {
            token = URLEncoder.encode(token, "utf-8");
            result = HttpCommonUtils.httpGet(productsDetailsUrl + "?_t=" + token + "&pid=" + pid);
            LogUtils.e("产品的详细信息返回的字符串为：" + result);
            if (result != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    map.put("flag", jsonObject.optInt("flag"));
                    map.put("msg", jsonObject.optString("msg"));

                    // getJSONObject throws when "data" is missing or is not an object, so such
                    // replies return with only "flag" and "msg".
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    map.put("isLike", dataObject.optInt("is_like"));
                    Product product = new Product();
                    JSONObject productObject = dataObject.optJSONObject("product");
                    if (productObject != null) {
                        product.setPid(productObject.optInt("id"));
                        product.setName(productObject.optString("name"));
                        product.setBrief(productObject.optString("brief"));
                        // The price arrives in hundredths and is divided with integer division,
                        // which drops the remainder: 1999 becomes 19.
                        product.setPrice(productObject.optInt("price") / 100);
                        product.setAdwords(productObject.optString("adwords"));
                        product.setFavorite(productObject.optInt("num_of_like"));
                        product.setTags(productObject.optString("tags"));
                        // Unlike the list parsers, no length check comes before parsing here.
                        // getJsonObject returns null for unparseable text, which leaves the url
                        // and image size unset.
                        JSONObject shortcutObject = getJsonObject(productObject.optString("shortcut"));
                        if (shortcutObject != null) {
                            product.setUrl(shortcutObject.optString("f"));
                            LogUtils.e("获取图片的路径不为空：" + product.getUrl());
                            product.setImgHeight(shortcutObject.optInt("h"));
                            product.setImgWidth(shortcutObject.optInt("w"));
                        }
                        // The product is stored before the images are read. If "images" is
                        // missing, the getString below throws, and the returned map keeps
                        // "product" but lacks "body" and "images".
                        map.put("product", product);

                        String body = dataObject.optString("body");
                        Gson gson = new Gson();
                        // Gson maps the "images" array string to ProductImage objects. The
                        // anonymous TypeToken subclass keeps the generic list type available at
                        // runtime.
                        List<ProductImage> images = gson.fromJson(dataObject.getString("images"), new TypeToken<List<ProductImage>>() {
                        }.getType());

                        map.put("body", body);
                        map.put("images", images);

                        // Friend groups are JSON arrays under "friend0" and "friend1". optString
                        // yields "" for an absent key, which getFriends turns into null.
                        JSONObject friendsObject = dataObject.optJSONObject("friends");
                        if (friendsObject != null) {
                            List<Friend> friends0 = getFriends(friendsObject.optString("friend0"));
                            map.put("friends0", friends0);

                            List<Friend> friends1 = getFriends(friendsObject.optString("friend1"));
                            map.put("friends1", friends1);
                        }

                    }
                    return map;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // hand back whatever was parsed before the failure
                    return map;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses JSON array text into Friend objects. Null or empty input gives null. A parse error
     * returns the friends built so far, or an empty list if the text is not an array.
     */
    private List<Friend> getFriends(String result) {
        if (result != null && !"".equalsIgnoreCase(result)) {
            List<Friend> friends = new ArrayList<Friend>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject friendObject = jsonArray.getJSONObject(i);
                    if (friendObject != null) {
                        Friend friend = new Friend();
                        friend.setName(friendObject.optString("name"));

                        friend.setBirthday(friendObject.optString("birthday"));
                        String phone = friendObject.optString("tel");
                        // Each "+86" becomes a space and spaces at both ends are trimmed, so
                        // "+86123" yields "123".
                        phone = phone.replace("+86", " ").trim();
                        friend.setTel(phone);
                        friend.setAddress(friendObject.optString("address"));
                        friend.setCareer(friendObject.optString("career"));
                        friend.setCity(friendObject.optString("city"));
                        friend.setDistrict(friendObject.optString("district"));
                        friend.setMale(friendObject.optInt("male"));
                        friend.setPid(friendObject.optString("id"));
                        friend.setType(friendObject.optInt("type"));
                        friend.setRelation(friendObject.optString("relation"));
                        friend.setTitle(friendObject.optString("title"));

                        friends.add(friend);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return friends;
        }
        return null;
    }

    /**
     * Shared GET path for the home list endpoint. A null reply gives null; anything else,
     * including an empty string, goes to getProducts, which turns unparseable text into an empty
     * map.
     */
    private Map<String, Object> getMapProducts(String requestUrl) {
        String result = HttpCommonUtils.httpGet(requestUrl);
        if (result != null) {
            LogUtils.e("返回的result结果为：" + result);
            return getProducts(result);
        }
        return null;
    }

    /**
     * Parses a list reply into a map with "flag", "msg", the paging fields "more", "pn", "sort",
     * "type" and "tags" (read from "tag"), and "products". A missing data object returns early
     * without "products". A JSON error keeps the keys already stored but also leaves out
     * "products", since that key is stored only after the loop.
     */
    private Map<String, Object> getProducts(String result) {
        Map<String, Object> map = new HashMap<String, Object>();
        List<Product> products = new ArrayList<Product>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            map.put("flag", jsonObject.optInt("flag"));
            map.put("msg", jsonObject.optString("msg"));

            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null)
                return map;
            map.put("more", data.optInt("more"));
            map.put("pn", data.optInt("pn"));
            map.put("sort", data.optString("sort"));
            map.put("type", data.optInt("type"));
            map.put("tags", data.optString("tag"));

            // A missing array still yields an empty "products" list.
            JSONArray jsonArray = data.optJSONArray("products");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Product product = new Product();
                    JSONObject productObject = jsonArray.getJSONObject(i);
                    product.setPid(productObject.optInt("id"));
                    product.setName(productObject.optString("name"));
                    product.setAdwords(productObject.optString("adwords"));
                    product.setBrief(productObject.optString("brief"));
                    product.setPrice(productObject.optInt("price") / 100);
                    product.setFavorite(productObject.optInt("num_of_like"));
                    product.setTags(productObject.optString("tags"));

                    String shortcut = productObject.optString("shortcut");
                    shortcut = shortcut.trim();
                    JSONObject cutJson = null;
                    // Shortcut strings of ten characters or fewer after trimming are not parsed,
                    // so image width, height and url stay unset. This includes the empty string
                    // optString gives for an absent key.
                    if (shortcut.length() > 10){
                       cutJson = getJsonObject(shortcut);
                    }

                    if (cutJson != null) {
                        product.setImgWidth(cutJson.optInt("w"));
                        product.setImgHeight(cutJson.optInt("h"));
                        product.setUrl(cutJson.optString("f"));
                    }
                    products.add(product);
                }
            }
            map.put("products", products);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Sends token and pid as POST form fields. A null or empty reply gives null; otherwise the
     * result is a map with "flag" and "msg", or an empty map if the reply is not JSON.
     */
    public Map<String, Object> addFavorite(String token, String pid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_t", token);
        params.put("pid", pid);

        String result = HttpCommonUtils.httpPost(addFavoriteUrl, params);
        if (result != null && !"".equalsIgnoreCase(result)) {
            Map<String, Object> objectMap = new HashMap<String, Object>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                objectMap.put("flag", jsonObject.optInt("flag"));
                objectMap.put("msg", jsonObject.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objectMap;
        }
        return null;
    }

    /**
     * Mirrors addFavorite against the cancel endpoint, with the same reply handling.
     */
    public Map<String, Object> cancelFavorite(String token, String pid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("_t", token);
        params.put("pid", pid);

        String result = HttpCommonUtils.httpPost(cancelFavoriteUrl, params);
        if (result != null && !"".equalsIgnoreCase(result)) {
            Map<String, Object> objectMap = new HashMap<String, Object>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                objectMap.put("flag", jsonObject.optInt("flag"));
                objectMap.put("msg", jsonObject.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objectMap;
        }
        return null;
    }

    /**
     * Reads the opening topic. Here "shortcut" and "image" are nested JSON objects rather than
     * strings, and their width and height are kept as strings. "topic" is added only when both
     * "data" and "data.topic" exist.
     */
    public Map<String, Object> initSpecial() {
        String result = HttpCommonUtils.httpGet(initSpecialUrl);
        if (result != null && !"".equalsIgnoreCase(result)) {
            Map<String, Object> objectMap = new HashMap<String, Object>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                objectMap.put("flag", jsonObject.optInt("flag"));
                objectMap.put("msg", jsonObject.optString("msg"));

                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    JSONObject topicObject = dataObject.optJSONObject("topic");
                    if (topicObject != null) {
                        Topic topic = new Topic();
                        topic.setTid(topicObject.optString("id"));
                        topic.setStatus(topicObject.optInt("status"));
                        topic.setName(topicObject.optString("name"));
                        topic.setDesc(topicObject.optString("desc"));

                        JSONObject shortObject = topicObject.optJSONObject("shortcut");
                        if (shortObject != null) {
                            topic.setShortHeight(shortObject.optString("h"));
                            topic.setShortWidth(shortObject.optString("w"));
                            topic.setShortUrl(shortObject.optString("f"));
                        }
                        JSONObject imageObject = topicObject.optJSONObject("image");
                        if (imageObject != null) {
                            topic.setImageWidth(imageObject.optString("w"));
                            topic.setImageHeight(imageObject.optString("h"));
                            topic.setImageUrl(imageObject.optString("f"));
                        }
                        objectMap.put("topic", topic);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objectMap;
        }
        return null;
    }

    /**
     * tid is appended to the query unencoded. "products" is added only when "data" is an object,
     * and its entries are parsed the same way as in getProducts.
     */
    public Map<String, Object> getTopicData(String tid) {
        String result = HttpCommonUtils.httpGet(specialDataUrl + "?tid=" + tid);
        LogUtils.e("专题页返回数据：" + result);
        if (result != null && !"".equalsIgnoreCase(result)) {
            Map<String, Object> objectMap = new HashMap<String, Object>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                objectMap.put("flag", jsonObject.optInt("flag"));
                objectMap.put("msg", jsonObject.optString("msg"));

                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    List<Product> products = new ArrayList<Product>();
                    JSONArray productArray = dataObject.optJSONArray("products");
                    // The null check sits in the loop condition, so a missing array gives an empty
                    // list rather than an exception.
                    for (int i = 0; productArray != null && i < productArray.length(); i++) {
                        Product product = new Product();
                        JSONObject productObject = productArray.getJSONObject(i);
                        product.setPid(productObject.optInt("id"));
                        product.setName(productObject.optString("name"));
                        product.setAdwords(productObject.optString("adwords"));
                        product.setBrief(productObject.optString("brief"));
                        product.setPrice(productObject.optInt("price") / 100);
                        product.setFavorite(productObject.optInt("num_of_like"));
                        product.setTags(productObject.optString("tags"));

                        String shortcut = productObject.optString("shortcut");
                        shortcut = shortcut.trim();
                        JSONObject cutJson = null;
                        if (shortcut.length() > 10){
                            cutJson = getJsonObject(shortcut);
                        }
                        if (cutJson != null) {
                            product.setImgWidth(cutJson.optInt("w"));
                            product.setImgHeight(cutJson.optInt("h"));
                            product.setUrl(cutJson.optString("f"));
                        }
                        products.add(product);
                    }
                    objectMap.put("products", products);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objectMap;
        }
        return null;
    }

    /**
     * Here "data" is itself the product array, not an object holding one. A missing array still
     * yields an empty "products" list, while a JSON error inside the loop leaves "products" out.
     */
    public Map<String, Object> getMyFavoriteProducts(String token) {
        token = HttpCommonUtils.urlencode(token);
        String result = HttpCommonUtils.httpGet(favoriteUrl + "?_t=" + token);
        if (result != null && !"".equalsIgnoreCase(result)) {
            Map<String, Object> objectMap = new HashMap<String, Object>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                objectMap.put("flag", jsonObject.optInt("flag"));
                objectMap.put("msg", jsonObject.optString("msg"));

                List<Product> products = new ArrayList<Product>();
                JSONArray dataArray = jsonObject.optJSONArray("data");
                for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                    JSONObject productObject = dataArray.getJSONObject(i);
                    Product product = new Product();
                    product.setPid(productObject.optInt("id"));
                    product.setName(productObject.optString("name"));
                    product.setAdwords(productObject.optString("adwords"));
                    product.setBrief(productObject.optString("brief"));
                    product.setPrice(productObject.optInt("price") / 100);
                    product.setFavorite(productObject.optInt("num_of_like"));
                    product.setTags(productObject.optString("tags"));

                    String shortcut = productObject.optString("shortcut");
                    shortcut = shortcut.trim();
                    JSONObject cutJson = null;
                    if (shortcut.length() > 10){
                        cutJson = getJsonObject(shortcut);
                    }

                    if (cutJson != null) {
                        product.setImgWidth(cutJson.optInt("w"));
                        product.setImgHeight(cutJson.optInt("h"));
                        product.setUrl(cutJson.optString("f"));
                    }
                    products.add(product);
                }
                objectMap.put("products", products);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return objectMap;
        }
        return null;
    }

    /**
     * Parses text into a JSONObject, returning null instead of throwing when the text is not a
     * valid object.
     */
    private JSONObject getJsonObject(String str) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
