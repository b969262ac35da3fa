/*
 * Registers a new account by phone number: onCreate binds the phone, password and SMS-code fields
 * and routes the back, send-code and register buttons through one onClick switch. sendCode checks
 * the phone, asks UserRegisterService on a background task to send a code, and starts a 120-second
 * countdown that locks the send button. register checks all three fields and calls the service in
 * the background. On success it writes is_login, token and phone to the "login_state" preferences,
 * saves the phone locally on a separate thread, and opens EditSelfInfoActivity with the returned
 * User.
 */
package cn.daltator.android.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.app.ActivityTask;
import cn.daltator.android.data.entity.User;
import cn.daltator.android.data.entity.UserDetails;
import cn.daltator.android.data.module.user.UserService;
import cn.daltator.android.data.module.user.register.UserRegisterService;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.ValidateUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.Map;

public class RegisterActivity extends Activity  implements View.OnClickListener {

	private Button  btSendCode;//发送验证码Button
	private Button btRegister;//注册Button
	private Button backBtn;
	private EditText etRegisterCode;//验证码
	private EditText etRegisterPhone;
	private EditText etRegisterPassword;
	/**
	 * Non-null only while a resend countdown runs; sendCode checks it so a second timer is never
	 * started, and onFinish sets it back to null.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Written on the UI thread by sendCode or register and read later by their background tasks
	 * and the success handler, so it holds whichever phone number was last validated.
	 */
	private String phoneNumber;
	private String passWord;
	private String smsCode;
	private UserRegisterService registerService = new UserRegisterService();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.register);
		// Registered with ActivityTask, which back() and onBackPressed also use to close this
		// screen.
		ActivityTask.addActivity(this);
		
		btSendCode = (Button) this.findViewById(R.id.bt_register_send_smscode);
		btRegister = (Button) this.findViewById(R.id.btn_register);
		etRegisterCode = (EditText) this.findViewById(R.id.et_register_smscode);
		etRegisterPassword = (EditText) this.findViewById(R.id.et_register_password);
		etRegisterPhone = (EditText) this.findViewById(R.id.et_register_phone);
		
		backBtn = (Button) this.findViewById(R.id.btn_register_back);
		
		// Must run after the findViewById calls, since it sets the typeface on each of those
		// views.
		initFont();
		
		backBtn.setOnClickListener(this);
		btSendCode.setOnClickListener(this);
		btRegister.setOnClickListener(this);
	}
	
	public void back() {
		ActivityTask.finishCurrentActivity();
	}
	
	private void initFont() {
		etRegisterPhone.setTypeface(FontsUtils.getTypeface(this));
		etRegisterPassword.setTypeface(FontsUtils.getTypeface(this));
		etRegisterCode.setTypeface(FontsUtils.getTypeface(this));
		btSendCode.setTypeface(FontsUtils.getTypeface(this));
		btRegister.setTypeface(FontsUtils.getTypeface(this));
		backBtn.setTypeface(FontsUtils.getTypeface(this));
	}
	
	/**
	 * An empty phone is rejected before the format check, and each failed check returns before the
	 * countdown starts.
	 */
	public void sendCode() {
		
		//手机号不能为空
		if(etRegisterPhone.getText().toString().trim().equalsIgnoreCase("")){
			Toast.makeText(RegisterActivity.this, "请输入手机号",Toast.LENGTH_SHORT).show();
			return;
		}else {
			phoneNumber = etRegisterPhone.getText().toString().trim();
			if(!ValidateUtils.isMobileNO(phoneNumber)){
				Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",Toast.LENGTH_SHORT).show();
				return;
			}else{
				// The service result decides the toast: 0 means the code was sent, and any other
				// value shows the retry message.
				new AsyncTask<Object, Object, Integer>() {

					@Override
					protected void onPostExecute(Integer flag) {
						super.onPostExecute(flag);
						int res = flag;//0代表发送成功
						if(res == 0){
							Toast.makeText(RegisterActivity.this, "验证码发送成功",Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(RegisterActivity.this, "验证码发送失败，请重试",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					protected Integer doInBackground(Object... params) {
						// Reads the phoneNumber field when the task runs, not a copy taken when it
						// was created.
						return registerService.sendRegisterCode(phoneNumber);
					}
				}.execute();
					
			}
		}
		
		//如果倒计时没有开始，就开始倒计时
		if (countDownTimer == null) {
			countDownTimer = new CountDownTimer(120000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					btSendCode.setText(millisUntilFinished / 1000 + "秒后重发");
					btSendCode.setTextColor(Color.parseColor("#444444"));
					// Removing the listener and clearing clickable on every tick keeps taps from
					// calling sendCode again during the countdown.
					btSendCode.setOnClickListener(null);
					btSendCode.setClickable(false);
				}

				@Override
				public void onFinish() {
					btSendCode.setText("重新发送");              
					btSendCode.setTextColor(Color.parseColor("#7e4989"));
					btSendCode.setClickable(true);
					// Clearing the field lets the next sendCode start a fresh timer, and restoring
					// this activity as listener re-enables the button.
					countDownTimer = null;
					btSendCode.setOnClickListener(RegisterActivity.this);
				}
			}.start();
		}
	}
	
	public void register() {
        //对手机号码和密码进行验证
		if(etRegisterPhone.getText().toString().trim().equalsIgnoreCase("")||etRegisterPassword.getText().toString().trim().equalsIgnoreCase("")){
			Toast.makeText(RegisterActivity.this, "请输入手机号或密码",Toast.LENGTH_SHORT).show();
			return;
		}
		if(etRegisterCode.getText().toString().trim().equalsIgnoreCase("")){
			Toast.makeText(RegisterActivity.this, "请输入验证码",Toast.LENGTH_SHORT).show();
			return;
		}else if(!ValidateUtils.isMobileNO(etRegisterPhone.getText().toString().trim())){
			Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",Toast.LENGTH_SHORT).show();
			return;
		}
		else{
			
			phoneNumber = etRegisterPhone.getText().toString().trim();
			passWord = etRegisterPassword.getText().toString().trim();
			smsCode = etRegisterCode.getText().toString().trim();
			
			new AsyncTask<Object, Object, Map<String, Object>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					DialogManager.showLoading(RegisterActivity.this, "正在注册...");
				}
				@Override
				protected void onPostExecute(Map<String, Object> objectMap) {
					super.onPostExecute(objectMap);
					DialogManager.dimissDialog();
					// A null map means the service returned nothing, so only a generic failure
					// toast is shown.
					if (objectMap == null) {
						Toast.makeText(RegisterActivity.this, "注册失败，请重试", Toast.LENGTH_SHORT).show();
					} else {
						int flag = (Integer) objectMap.get("flag");
						String msg = (String) objectMap.get("msg");
						//flag为1表示注册没成功
						if(flag == 1){
							Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
						}else{
							String token = (String) objectMap.get("token");
							LogUtils.e("注册时已获取到token");
							User user = (User) objectMap.get("user");
							
							//存储登录状态、电话等信息
							SharedPreferences sharedPreferences = getSharedPreferences("login_state", MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putBoolean("is_login", true);
							editor.putString("token", token);
							editor.putString("phone", phoneNumber);
							// commit writes synchronously, so the login state is stored before the
							// next screen opens.
							editor.commit();
							saveUser2Local(phoneNumber);
							//跳转到完善个人信息界面
							go2EditMyselfInfo(user);
						}
						
					}
				}

				@Override
				protected Map<String,Object> doInBackground(Object... params) {
					try {
						// Waits one second before the request, which keeps the loading dialog up
						// at least that long. An interrupt is only printed, and the request still
						// goes ahead.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return registerService.getUserRegister(phoneNumber, passWord, smsCode);
				}
			}.execute();
		}
	}
	
	private void saveUser2Local(String phone){
		final UserDetails userDetails = new UserDetails();
		userDetails.setPhone(phone);
		final UserService userService = new UserService();
		// save2Local runs on a plain thread so the UI thread does not wait for it. Nothing reports
		// when it finishes.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				userService.save2Local(userDetails);
			}
		}).start();
	}
	
	private void go2EditMyselfInfo(User user){
		
		Intent intent = new Intent(RegisterActivity.this, EditSelfInfoActivity.class);
		intent.putExtra("user",user);
		startActivity(intent);
		
	}

	
	@Override
	public void onBackPressed() {
		ActivityTask.finishCurrentActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_back:
			back();
			break;
		case R.id.bt_register_send_smscode:
			sendCode();
			break;
		case R.id.btn_register:
			register();
			break;
		}
	}
}
