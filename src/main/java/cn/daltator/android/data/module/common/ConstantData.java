/*
 * Holds the string constants the client shares: full endpoint addresses on the shop API, three
 * setting keys and the broadcast action names. Each endpoint spells out the host and app path in
 * full rather than building on URL, so editing URL alone moves none of them. Because these are
 * static final String literals, javac inlines them into the classes that read them, so those
 * classes must be recompiled after any value here changes.
 */
package cn.daltator.android.data.module.common;

public class ConstantData {

    //  接口总地址
    public static final String URL = "http://api.shop.example/app/";

    // 获取所有系统信息
    public static final String SYSTEM_SETTING_URL = "http://api.shop.example/app/index/setting/";
    /**
     * These three hold no address; they are short keys kept beside the settings endpoint. Unlike
     * most endpoints here, that endpoint ends in a slash, so a caller that appends a key or a
     * query gets it straight after that slash.
     */
    public static final String SYSTEM_GRADE = "grade";
    public static final String SYSTEM_POPULATION = "population";
    public static final String SYSTEM_BUSINESS = "business";

    // 用户登录注册
    public static final String USER_SENDCODE_URL = "http://api.shop.example/app/passport/sendcode/";
    /**
     * Register and login also end in a slash, like send-code, while the edit endpoint below does
     * not; code that joins paths or a query string onto these constants has to follow each one's
     * own ending.
     */
    public static final String USER_REGISTER_URL = "http://api.shop.example/app/passport/register/";
    public static final String USER_LOGIN_URL = "http://api.shop.example/app/passport/login/";
    public static final String USER_EDIT_NAME_AND_BIRTHDAY_URL = "http://api.shop.example/app/passport/editNameAndBirthday";

    //首页数据
    public static final String HOME_URL = "http://api.shop.example/app/home/product";
    // 朋友推荐的数据
    public static final String HOME_PRODUCTS_FOR_FRIEND_URL="http://api.shop.example/app/home/recByFriend";

    //首页数据详情
    public static final String HOME_PRODUCT_DETAILS_URL = "http://api.shop.example/app/product/get";

    //收藏推荐信息
    public static final String PRODUCT_FAVORITE_URL = "http://api.shop.example/app/Product/like";
    //取消收藏
    public static final String PRODUCT_CANCEL_FAVORITE_URL="http://api.shop.example/app/product/cancellike";

    // 用户收藏的商品信息
    public static final String USER_FAVORITE_PRODUCT_URL = "http://api.shop.example/app/passport/like";

    // 好友
    public static final String FRIEND_URL = "http://api.shop.example/app/friend/getAll";
    // 邀请好友
    public static final String FRIEND_INVITE_URL = "http://api.shop.example/app/friend/invite";
    // 修改联系人类型
    public static final String FRIEND_EDIT_TYPE_URL = "http://api.shop.example/app/friend/editType";
    // 修改联系人信息
    public static final String FRIEND_EDIT_URL = "http://api.shop.example/app/friend/edit";
    // 上传头像
    public static final String USER_UPLOAD_AVATAR_URL="http://api.shop.example/app/passport/uploadAvatar";
    // 编辑用户信息
    public static final String USER_EDIT_ALL = "http://api.shop.example/app/passport/edit";
    // 编辑用户密码
    public static final String USER_EDIT_PASSWORD="http://api.shop.example/app/passport/editPassword";
    // 编辑用户名
    public static final String USER_EDIT_NAME="http://api.shop.example/app/passport/editName";
    // 编辑用户生日
    public static final String USER_EDIT_BIRTHDAY="http://api.shop.example/app/passport/editBirthday";
    // 推送
    public static final String PUSH_URL="http://api.shop.example/app/push/bind";

    // 获取好友
    public static final String FRIEND_GET_FRIEND_INFO_URL="http://api.shop.example/app/friend/get";


    //获取微语地址
    public static final String ORDER_WISHES_URL="http://api.shop.example/app/index/words";

    //创建订单相关
    public static final String ORDER_TRACE_CREATE_RUL="http://api.shop.example/app/trade/create";

    //订单相关
    public static final String ORDER_ALL_RUL="http://api.shop.example/app/trade/getMine";

    // 检测app的版本更新
    public static final String VERSION_UPDATE = "http://api.shop.example/app/index/version";
    // 检测特殊专场的更新
    public static final String INIT_SPECIAL = "http://api.shop.example/app/index/init";
    // 获取特殊专场的信息
    public static final String GET_SPECIAL_DATA = "http://api.shop.example/app/topic/get";

    // 获取所有提醒列表
    public static final String REMIND_ALL_URL = "http://api.shop.example/app/remind/getMine";
    // 编辑提醒列表
    public static final String REMIND_EDIT_URL="http://api.shop.example/app/remind/edit";
    // 创建提醒列表
    public static final String REMIND_CREATE_URL = "http://api.shop.example/app/remind/create";
    // 删除提醒
    public static final String REMIND_DELETE_URL = "http://api.shop.example/app/remind/delete";

    // 特殊专场的 action
    public static final String ACTION_SPECIAL = "android.intent.action.SPECIAL_BROADCAST";
    // 通过广播 action (seller 和 tag)
    // 但是用的是同一个action
    public static final String ACTION_TAGS_BRAODCAST_INTENT = "android.intent.action.TAGS_BROADCAST";
    /**
     * This constant holds the same string as the tags action, so an IntentFilter built from it
     * also matches tag broadcasts, and the reverse is true too. A receiver has to tell the two
     * kinds apart by the intent's extras or content, not by its action.
     */
    public static final String ACTION_PRODUCT_BRAODCAST_INTENT = "android.intent.action.TAGS_BROADCAST";
}
