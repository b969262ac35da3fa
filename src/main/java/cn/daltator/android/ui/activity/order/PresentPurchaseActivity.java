/*
 * Collects the details of a gift purchase before the order is committed. The product and an
 * optional preselected friend arrive as intent extras. The user then picks a recipient and a
 * greeting, and the confirm button copies everything into an Order that it passes to
 * OrderCommitActivity. Which recipient picker opens depends on login: with a saved token,
 * ChooseFriendsTask loads friends off the main thread and opens ChooseFriendsActivity; without
 * one, the contact picker ChoosePhoneActivity opens. onActivityResult routes each picker's reply
 * by request code into the labels and into the shared mFriend, which the confirm step reads.
 */
package cn.daltator.android.ui.activity.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.app.ActivityTask;
import cn.daltator.android.data.config.ConstantValues;
import cn.daltator.android.data.entity.Friend;
import cn.daltator.android.data.entity.Order;
import cn.daltator.android.data.entity.Product;
import cn.daltator.android.data.entity.UserDetails;
import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.data.module.user.UserService;
import cn.daltator.android.ui.activity.BestWishesActivity;
import cn.daltator.android.ui.activity.base.BaseActivity;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.ui.widget.view.NavigationBar;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单填写信息页面
 *
 */
public class PresentPurchaseActivity extends BaseActivity {

    /**
     * Request codes for onActivityResult. The greeting picker uses REQUEST_BEST_WISHES (4), so
     * these must stay different from 4.
     */
    public static final int CHOOSE_FRIEND_CODE = 2;
    public static final int CHOOSE_PHONE_CODE = 3;

    @ViewInject(R.id.present_perchase_navigationbar)
    private NavigationBar navigationBar;
    @ViewInject(R.id.tv_purchase_send_text)
    private TextView tvSendText;
    @ViewInject(R.id.ll_purchase_send_people)
    private LinearLayout sendPeopleLayout;
    @ViewInject(R.id.tv_purchase_send_people_name)
    private TextView sendPeopleName;
    @ViewInject(R.id.tv_purchase_wishes_text)
    private TextView tvWishesText;
    @ViewInject(R.id.ll_purchase_greeting)
    private LinearLayout greetingLayout;
    @ViewInject(R.id.tv_purchase_greeting_name)
    private TextView greetingName;
    @ViewInject(R.id.tv_menu_product_name)
    private TextView productName;
    @ViewInject(R.id.tv_menu_product_price)
    private TextView productPrice;
    @ViewInject(R.id.imageview_product_thumbnail)
    private ImageView productThumbnail;
    @ViewInject(R.id.et_purchase_marks)
    private EditText etPurchaseMarks;
    @ViewInject(R.id.bt_purchase_confirm_info)
    private Button btPurchaseConfirmInfo;

    /**
     * Used from ChooseFriendsTask's background thread for both the local and the remote friend
     * lists.
     */
    private FriendService friendService;
    private Product product;
    /**
     * A single Order instance is reused for every confirm click; each click overwrites its fields
     * before the order is sent on.
     */
    private Order order = new Order(); // 订单信息
    /**
     * Recipient data read at confirm time. initView replaces a null value with an empty Friend, so
     * the picker results in onActivityResult always have an object to copy into.
     */
    private Friend mFriend; // 好友信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.present_purchase);
        ViewUtils.inject(this);

        friendService = new FriendService();

        Intent intent = getIntent();

        ActivityTask.addActivity(this);

        if (intent != null) {

            // product is required, because initView and the confirm step dereference it without a
            // check; the friend extra may be absent.
            product = (Product) intent.getSerializableExtra("product");
            mFriend = (Friend) intent.getSerializableExtra("friend");

        }
        initTitleView();
        initView();
        initFont();
        initEvent();

    }

    /**
     * 初始化字体样式
     */
    private void initFont() {
        tvSendText.setTypeface(FontsUtils.getTypeface(this));
        tvWishesText.setTypeface(FontsUtils.getTypeface(this));
        sendPeopleName.setTypeface(FontsUtils.getTypeface(this));
        productName.setTypeface(FontsUtils.getTypeface(this));
        productPrice.setTypeface(FontsUtils.getTypeface(this));
        etPurchaseMarks.setTypeface(FontsUtils.getTypeface(this));
        greetingName.setTypeface(FontsUtils.getTypeface(this));
        btPurchaseConfirmInfo.setTypeface(FontsUtils.getTypeface(this));
    }

    /**
     * 初始化数据
     */
    private void initView() {

        productName.setText(product.getName());
        productPrice.setText("￥" + product.getPrice());
        ImageLoader.getInstance().displayImage(product.getUrl(), productThumbnail, imageOptions);

        if (mFriend != null) {
            sendPeopleName.setText(mFriend.getName());

        } else {
            sendPeopleName.setHint("请选择好友");
            // With no friend passed in, the label only shows a hint and its text stays "", which
            // the confirm check treats as no recipient chosen.
            mFriend = new Friend();
        }
    }

    /**
     * 初始化按钮事件
     */
    private void initEvent() {

        sendPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-empty token under "login_state" counts as logged in; a missing token
                // defaults to "" and sends the user to the contact picker instead.
                String token = getSharedPreferences("login_state", MODE_PRIVATE).getString("token",
                        "");

                if (! "".equalsIgnoreCase(token)) {

                    new ChooseFriendsTask().execute();

                } else {

                    Intent intent = new Intent(PresentPurchaseActivity.this,
                            ChoosePhoneActivity.class);
                    startActivityForResult(intent, CHOOSE_PHONE_CODE);

                }
            }
        });

        greetingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PresentPurchaseActivity.this, BestWishesActivity.class);
                // The reply carries "title" and "content" extras, which are handled in
                // onActivityResult.
                startActivityForResult(intent, ConstantValues.REQUEST_BEST_WISHES);
            }
        });

        /**
         * 确认信息
         */
        btPurchaseConfirmInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the label's text gates confirmation. A hint alone leaves the text as "" and
                // shows the toast, while a name set by either picker lets the order through.
                if ("".equalsIgnoreCase(sendPeopleName.getText().toString().trim())) {

                    Toast.makeText(PresentPurchaseActivity.this, "请选择送礼的好友", Toast.LENGTH_SHORT)
                            .show();

                } else {

                    // After a contact pick only the phone number has been set on mFriend, so the
                    // address and fid come from whatever the friend extra or an earlier friend
                    // pick left there.
                    if (mFriend != null) {
                        order.setOrderAdrress(mFriend.getAddress());
                        order.setPhoneNumber(mFriend.getTel());
                        order.setFid(mFriend.getPid());
                    }
                    order.setProductName(product.getName());
                    order.setProductPrice(product.getPrice());
                    order.setThumbnailSrc(product.getUrl());
                    // The label's text becomes the order's sendPeople value, so a picked name or 我
                    // ends up here.
                    order.setSendPeople(sendPeopleName.getText().toString().trim());
                    // The greeting comes from the editable marks field, which the greeting picker
                    // fills in but the user can still change.
                    order.setGreeting(etPurchaseMarks.getText().toString().trim());
                    order.setPid(String.valueOf(product.getPid()));

                    Intent intent = new Intent(PresentPurchaseActivity.this,
                            OrderCommitActivity.class);
                    intent.putExtra("order", order);
                    // This activity is not finished, so it stays registered with ActivityTask
                    // behind the commit screen.
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * 初始化导航条
     */
    private void initTitleView() {
        navigationBar.setTitleText(R.string.app_name);
        navigationBar.setTitleLeftButtonBackground(R.mipmap.icon_back);
        navigationBar.setRightButtonVisible(View.GONE);
        navigationBar.setOnTitleClickLisener(new NavigationBar.OnTitleClickListener() {
            @Override
            public void onLeftClickListener() {
                ActivityTask.finishCurrentActivity();
            }

            @Override
            public void onRightClickListener() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {
            // Replies without data are ignored entirely, and each branch also requires RESULT_OK
            // together with its own request code.
            if (resultCode == RESULT_OK && requestCode == ConstantValues.REQUEST_BEST_WISHES) {

                String contentStr = data.getStringExtra("content");
                String title = data.getStringExtra("title");
                greetingName.setText(title);
                etPurchaseMarks.setText(contentStr);

            }
            if (resultCode == RESULT_OK && requestCode == CHOOSE_FRIEND_CODE) {

                Friend friend = (Friend) data.getSerializableExtra("friend");

                sendPeopleName.setText(friend.getName());

                if (friend != null) {
                    // Only the address, phone and pid are copied into the existing mFriend; the
                    // name is kept in the label, which the confirm step reads.
                    mFriend.setAddress(friend.getAddress());
                    mFriend.setTel(friend.getTel());
                    mFriend.setPid(friend.getPid());
                }
            }
            if (requestCode == CHOOSE_PHONE_CODE && resultCode == RESULT_OK) {
                String phone = data.getStringExtra("phone");
                String name = data.getStringExtra("name");
                sendPeopleName.setText(name);
                // A contact pick sets the label and mFriend's phone, which the confirm step copies
                // into the order.
                mFriend.setTel(phone);
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground returns a List of Friend as an Object, and onPostExecute casts
     * it back on the main thread before opening the picker.
     */
    private class ChooseFriendsTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogManager.showLoading(PresentPurchaseActivity.this, "加载好友...");
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The loading dialog shown in onPreExecute is dismissed before the picker is launched.
            DialogManager.dimissDialog();

            @SuppressWarnings({
                    "unchecked", "UnnecessaryLocalVariable"
            })
            List<Friend> friendList = (List<Friend>) o;

            List<Friend> guirens = new ArrayList<>();
            List<Friend> friends = new ArrayList<>();

            UserService userService = new UserService();
            String phone = getSharedPreferences("login_state", MODE_MULTI_PROCESS).getString("phone", "");
            // The current user's details are read from local storage, keyed by the phone saved
            // under "login_state". They become a Friend named 我 with pid "0", and that entry is
            // put at the head of the ordinary friends list.
            UserDetails userDetails = userService.getUserDetailsInfoFromLocal(phone);
            Friend me = new Friend();
            me.setName("我");
            me.setBirthday(userDetails.getBirthday());
            me.setBirth(userDetails.getBirth());
            me.setTel(userDetails.getPhone());
            me.setPid("0");
            me.setMale(userDetails.getGender());
            me.setAddress(userDetails.getAddress());
            friends.add(0, me);

            // Type 1 goes to the guiren list and type 0 to the friends list; any other type is
            // dropped. For example, types [1, 0, 2] give one guiren and two friends, counting 我.
            if (friendList.size() > 0) {

                for (Friend friend : friendList) {
                    if (friend.getType() == 1) {
                        guirens.add(friend);
                    }
                    if (friend.getType() == 0) {
                        friends.add(friend);
                    }

                }
            }

            Intent intent = new Intent(PresentPurchaseActivity.this, ChooseFriendsActivity.class);
            // ArrayList is Serializable, so both lists can travel as intent extras.
            intent.putExtra("guiren", (Serializable) guirens);
            intent.putExtra("friend", (Serializable) friends);
            startActivityForResult(intent, CHOOSE_FRIEND_CODE);

        }

        @Override
        protected Object doInBackground(Object[] params) {

            List<Friend> friendList = new ArrayList<>();
            List<Friend> fromLocal = friendService.getFriendsFromLocal();
            // The remote fetch happens only when the local store returns null or an empty list; a
            // non-empty local list is returned as it is.
            if (fromLocal == null || fromLocal.size() == 0) {
                preferences = getSharedPreferences("login_state", MODE_PRIVATE);
                token = preferences.getString("token", "");
                Map<String, Object> objectMap = friendService.getFriendsFromRemote(token);

                if (objectMap != null) {
                    // Only flag 0 reads the lists; any other flag leaves friendList empty.
                    int flag = (Integer) objectMap.get("flag");
                    if (flag == 0) {
                        @SuppressWarnings({
                                "unchecked", "UnnecessaryLocalVariable"
                        })
                        List<Friend> friend1 = (List<Friend>) objectMap.get("friend1");
                        // friend1 entries are added before friend0 entries, and onPostExecute
                        // later sorts them by type.
                        if (friend1 != null && friend1.size() > 0) {
                            friendList.addAll(friend1);
                        }
                        @SuppressWarnings("unchecked")
                        List<Friend> friend0 = (List<Friend>) objectMap.get("friend0");
                        if (friend0 != null && friend0.size() > 0) {
                            friendList.addAll(friend0);
                        }
                    }
                }

            } else {
                friendList.addAll(fromLocal);
            }

            // When nothing is found the list is empty, so onPostExecute still opens the picker,
            // offering only 我.
            return friendList;
        }
    }
}
