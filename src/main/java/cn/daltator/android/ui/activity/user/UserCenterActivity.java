/*
 * Shows the user-center menu. ViewUtils.inject fills the @ViewInject fields in onCreate, and it
 * must run before initFont and intEvent touch them. The profile, order, password and favorite
 * buttons each open their own activity only when NetworkHelper reports a connection; otherwise a
 * toast is shown. Exit and back are bound through @OnClick. Exit blanks the "login_state"
 * preferences that RegisterActivity fills, deletes stored friends through FriendService, and
 * returns RESULT_OK to the caller.
 */
package cn.daltator.android.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.entity.UserDetails;
import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.data.module.user.UserService;
import cn.daltator.android.ui.activity.MainActivity;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.NetworkHelper;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UserCenterActivity extends Activity {
	@ViewInject(R.id.title_text)
	private TextView titleText;
	//我的资料
	@ViewInject(R.id.bt_center_myinfo)
	private Button myInfoBtn;   
	//我的收藏
	@ViewInject(R.id.bt_center_favorite_present)
	private Button favoriteguirenliBtn;
	//我的订单
	@ViewInject(R.id.bt_center_order)
	private Button myOrderBtn;
	//修改密码
	@ViewInject(R.id.bt_center_modify_password)
	private Button modifyPasswordBtn;
	//退出
	@ViewInject(R.id.bt_center_exit)
	private Button exitBtn;
	//返回按钮
	@ViewInject(R.id.center_back)
	private ImageButton backBtn;
	
	private SharedPreferences preferences;
	
	private UserService userService = new UserService();

	/**
	 * Loaded from "login_state" in initData and set to an empty string when no phone was stored.
	 */
	private String phone;

	private UserDetails userDetails;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		// Until this call the annotated view fields are null, so it must come before initFont and
		// intEvent.
		ViewUtils.inject(this);
		initFont();
		initData();
		intEvent();
	}

	private void initFont() {
		titleText.setTypeface(FontsUtils.getTypeface(this));
		myInfoBtn.setTypeface(FontsUtils.getTypeface(this));
		favoriteguirenliBtn.setTypeface(FontsUtils.getTypeface(this));
		myOrderBtn.setTypeface(FontsUtils.getTypeface(this));
		modifyPasswordBtn.setTypeface(FontsUtils.getTypeface(this));
		exitBtn.setTypeface(FontsUtils.getTypeface(this));
	}
	
	private void initData(){
		preferences = getSharedPreferences("login_state", MODE_PRIVATE);
		phone = preferences.getString("phone", "");
	}
	
	private void intEvent() {
		myInfoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connectivity is checked at tap time, not once in onCreate, so a lost connection
				// is caught on each press.
				if(!NetworkHelper.isNetworkConnected(UserCenterActivity.this)){
					Toast.makeText(UserCenterActivity.this, "无网络连接，请连接网络后重试", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(UserCenterActivity.this,MyProfileActivity.class);
					startActivity(intent);
				}

			}
		});
		myOrderBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetworkHelper.isNetworkConnected(UserCenterActivity.this)){
					Toast.makeText(UserCenterActivity.this, "无网络连接，请连接网络后重试", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(UserCenterActivity.this,MyOrderActivity.class); 
					startActivity(intent);
				}
				
			}
		});
		modifyPasswordBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetworkHelper.isNetworkConnected(UserCenterActivity.this)){
					Toast.makeText(UserCenterActivity.this, "无网络连接，请连接网络后重试", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(UserCenterActivity.this,MyModifyPasswordActivity.class); 
					startActivity(intent);
				}
				
			}
		});
		favoriteguirenliBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!NetworkHelper.isNetworkConnected(UserCenterActivity.this)){
					Toast.makeText(UserCenterActivity.this, "无网络连接，请连接网络后重试", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(UserCenterActivity.this,MyFavoriteActivity.class);  
					startActivity(intent);
				}
				
			}
		});
	}
	
	/**
	 * Bound to exitBtn through the annotation scanned by ViewUtils.inject, not through
	 * setOnClickListener.
	 */
	@OnClick(R.id.bt_center_exit)
	public void exit(View view){
		
		//清除登录信息
		SharedPreferences sharedPreferences = getSharedPreferences("login_state", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Keys are overwritten with false or empty strings rather than removed. Readers that
		// default to "" therefore see the same value as when nobody ever logged in.
		editor.putBoolean("is_login", false);
		editor.putString("token", "");
		editor.putString("phone", "");
		editor.putString("user_name", "");
		editor.putString("user_avatar", "");
		editor.commit();
		
		//清除登录用户的好友信息
		FriendService friendService = new FriendService();
		// Stored friends are cleared so the next account does not see the previous user's list.
		friendService.deleteAll();
		
		Intent intent = new Intent(this, MainActivity.class);
		// The result goes to whichever activity started this one for a result. The intent's
		// MainActivity target does not open a new screen here.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@OnClick(R.id.center_back)
	public void back(View view) {
		// No result is set, so a caller waiting for a result gets RESULT_CANCELED, unlike exit.
		finish();
	}
	
}
