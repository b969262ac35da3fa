/*
 * Fetches greeting wishes, submits new orders and lists the user's orders from a remote HTTP API,
 * turning each JSON reply into a HashMap. Each method follows the same path. It calls
 * HttpCommonUtils and returns null when no body arrives. Otherwise it copies the top-level flag
 * and msg, plus the parsed contents of the data object, into the map. A JSONException is printed
 * and swallowed, so callers get whatever keys were filled before the failure.
 */
package cn.daltator.android.data.module.order;

import cn.daltator.android.data.entity.Order;
import cn.daltator.android.data.entity.Trade;
import cn.daltator.android.utils.HttpCommonUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRemoteDao {

    /**
     * These are the endpoints for the three calls; getOrders appends the token as a query string
     * to the last one.
     */
    private String wishesUrl = "https://api.giftshop.example/app/index/words";
    private String orderCreateUrl = "https://api.giftshop.example/app/trade/create";
    private String orderAllUrl = "https://api.giftshop.example/app/trade/getMine";

    /**
     * Returns null only when httpGet yields null. An empty body instead fails in the JSONObject
     * constructor and comes back as an empty map. The wishes key, a list of title/content maps, is
     * present only when the reply has a data object.
     */
    public Map<String , Object> getWishes() {

        String json = HttpCommonUtils.httpGet(wishesUrl);
        if (json == null)
            return null;
        Map<String, Object> entity = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            entity.put("flag" , jsonObject.optInt("flag"));
            entity.put("msg" , jsonObject.optString("msg"));
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                JSONArray wordsArray = dataObject.optJSONArray("words");
                List<Map<String,String>> list = new ArrayList<Map<String, String>>();
                // A missing words array gives an empty list. An element that is not an object
                // throws, so the put of wishes below is skipped.
                for (int i = 0;wordsArray != null && i < wordsArray.length(); i++) {
                    JSONObject wordsObject = wordsArray.getJSONObject(i);
                    Map<String , String> map = new HashMap< String , String >();
                    map.put("title" , wordsObject.optString("title"));
                    map.put("content" , wordsObject.optString("content"));
                    list.add(map);
                }
                entity.put("wishes" , list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Posts the order's fields with the token and pay type to create a trade, so order must not be
     * null. On success the map holds charge as a string and, when data.trade exists, a Trade built
     * from it.
     */
    public Map<String , Object> getChangeObject(String token ,  Order order, int paytype) {

        Map<String , String> map = new HashMap< String , String >();
        map.put("_t" , token);
        map.put("tid" , order.getOrderNo());
        map.put("fid" , order.getFid());
        map.put("pid" , order.getPid());
        map.put("reciverName" , order.getConsignee());
        map.put("reciverAddress" , order.getOrderAdrress());
        map.put("reciverDate" , order.getOrderTime());
        map.put("reciverTel" , order.getPhoneNumber());
        // Numeric fields are sent as their decimal text; for example, paytype 1 is sent as "1".
        map.put("reciverEarlier" , String.valueOf(order.getIsEarlier()));
        map.put("word" , order.getGreeting());
        map.put("paytype" , String.valueOf(paytype));
        map.put("body" , order.getMark());
        String json = HttpCommonUtils.httpPost(orderCreateUrl , map);
        // Both a null and an empty body count as no reply and give null.
        if (json == null || "".equalsIgnoreCase(json))
            return null;
        Map<String, Object> entity = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            entity.put("flag" , jsonObject.optInt("flag"));
            entity.put("msg" , jsonObject.optString("msg"));
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                // optString gives an empty string when charge is absent, so the charge key is set
                // whenever data exists.
                String charge = dataObject.optString("charge");
                entity.put("charge" , charge);
                JSONObject tradeObject = dataObject.optJSONObject("trade");
                if (tradeObject != null) {
                    String orderId = tradeObject.optString("id");
                    String title = tradeObject.optString("title");
                    String body = tradeObject.optString("body");
                    String totalPrice = tradeObject.optString("total_price");
                    String createTime = tradeObject.optString("create_time");
                    String passid = tradeObject.optString("passid");
                    String fid = tradeObject.optString("fid");
                    Trade trade = new Trade();
                    trade.setOrderId(orderId);
                    trade.setTitle(title);
                    trade.setBody(body);
                    trade.setTotalPrice(totalPrice);
                    trade.setCreateTime(createTime);
                    trade.setPassid(passid);
                    trade.setFid(fid);
                    entity.put("trade" , trade);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Fetches the user's trades and maps each one to an Order stored under the orders key; a null
     * or empty body gives null.
     */
    public Map<String , Object> getOrders(String token) {

        // The token is URL-encoded because it is appended directly into the query string.
        String encodedToken = HttpCommonUtils.urlencode(token);
        String json = HttpCommonUtils.httpGet(orderAllUrl+"?_t="+encodedToken);
        if (json == null || "".equalsIgnoreCase(json))
            return null;
        // Logs the raw reply at error level before parsing.
        LogUtils.e("我的订单："+json);
        Map<String, Object> entity = new HashMap<String, Object>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            entity.put("flag" , jsonObject.optInt("flag"));
            entity.put("msg" , jsonObject.optString("msg"));
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject != null) {
                List<Order> orders = new ArrayList<Order>();
                JSONArray jsonArray = dataObject.optJSONArray("trades");
                // A missing trades array yields an empty orders list.
                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                    JSONObject orderObject = jsonArray.getJSONObject(i);
                    Order order = new Order();
                    order.setProductName(orderObject.optString("title"));
                    // This is integer division, so 1999 becomes 19 and a missing total_price gives
                    // 0.
                    order.setProductPrice(orderObject.optInt("total_price") / 100);
                    order.setFid(orderObject.optString("fid"));
                    order.setPid(orderObject.optString("pid"));
                    // A fid of 0 (or none) marks the order as the user's own, shown as "我";
                    // otherwise the sender is taken from fname.
                    if (orderObject.optInt("fid") == 0) {
                        order.setSendPeople("我");
                    } else {
                        order.setSendPeople(orderObject.optString("fname"));
                    }

                    String statu = orderObject.optString("status");   // 订单状态
                    order.setStatu(orderObject.optInt("status"));
                    // Status 21 or 2 marks the order received, and every status leaves it
                    // unfolded. The status is compared as text, so a JSON number 21 and a string
                    // "21" both match.
                    if (statu.equalsIgnoreCase("21") || statu.equalsIgnoreCase("2")) {
                        order.setIsReceived(true);
                        order.setIsUnfolded(true);
                    } else if (statu.equalsIgnoreCase("10")) {
                        order.setIsReceived(false);
                        order.setIsUnfolded(true);
                    } else {
                        order.setIsReceived(false);
                        order.setIsUnfolded(true);
                    }

                    JSONObject shortObject = orderObject.optJSONObject("shortcut");
                    if (shortObject != null)
                        order.setThumbnailSrc(shortObject.optString("f"));
                    JSONArray receiverArray = orderObject.optJSONArray("reciver");
                    // Only the first receiver is read; when there is none, the delivery fields
                    // stay unset.
                    if (receiverArray != null && receiverArray.length() > 0) {
                        JSONObject reciver = receiverArray.getJSONObject(0);
                        order.setOrderTime(reciver.optString("time"));   // 时间
                        order.setGreeting(reciver.optString("word"));   // 话
                        order.setPhoneNumber(reciver.optString("tel")); // 电话
                        order.setOrderNo(reciver.optString("trade_id")); // 订单ID
                        order.setOrderAdrress(reciver.optString("full_address")); // 详细地址
                        order.setConsignee(reciver.optString("name"));   // 名字
                        order.setIsEarlier(reciver.optInt("earlier"));
                    }

                    orders.add(order);
                }
                entity.put("orders" , orders);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }
}
