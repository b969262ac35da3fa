/*
 * Signs a user in: the login button checks that both fields are filled and the phone number is
 * valid, then an AsyncTask shows a loading dialog, calls UserLoginService in the background and
 * handles the returned map on the UI thread. A map with flag 1 shows its msg. Any other flag
 * counts as success: it stores the user details through UserService and writes is_login, token,
 * phone, user name and avatar into the "login_state" preferences that the favourites, password and
 * order screens read. The screen registers itself with ActivityTask on creation and leaves through
 * ActivityTask.finishCurrentActivity on success or back press.
 */
package cn.daltator.android.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.app.ActivityTask;
import cn.daltator.android.data.entity.UserDetails;
import cn.daltator.android.data.module.user.UserService;
import cn.daltator.android.data.module.user.login.UserLoginService;
import cn.daltator.android.ui.activity.base.BaseActivity;
import cn.daltator.android.ui.manager.DialogManager;
import cn.daltator.android.utils.DateUtils.DateUtil;
import cn.daltator.android.utils.FontsUtils;
import cn.daltator.android.utils.ValidateUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {
		@ViewInject(R.id.et_login_phone)
		private EditText etPhone;

		@ViewInject(R.id.et_login_password)
		private EditText etPassword;

		@ViewInject(R.id.btn_login)
		private Button btnLogin;

		@ViewInject(R.id.btn_new_account)
		private Button newAccoutBtn;

		private String phoneNumber;
		private String password;
		private String requestCode;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.login);
				// Fills the @ViewInject fields and binds the @OnClick methods; it has to run after
				// setContentView and before initFont, which uses the injected views.
				ViewUtils.inject(this);
				// Registering here is what lets ActivityTask.finishCurrentActivity close this
				// screen after a successful login or a back press.
				ActivityTask.addActivity(this);

				initFont();
		}

		/***************************************
		 * 方法说明:设置字体
		 */
		private void initFont() {
				newAccoutBtn.setTypeface(FontsUtils.getTypeface(this));
				btnLogin.setTypeface(FontsUtils.getTypeface(this));
				etPhone.setTypeface(FontsUtils.getTypeface(this));
				etPassword.setTypeface(FontsUtils.getTypeface(this));
		}

		/**
		 * 方法说明:注册按钮
		 * 
		 * @param view
		 * 
		 */
		@OnClick(R.id.btn_new_account)
		public void go2Register(View view) {
				Intent intent = new Intent(LoginActivity.this,
								RegisterActivity.class);
				startActivity(intent);
		}



		/**
		 * 方法说明:登录按钮,网络请求，数据类型：entity接收["flag",1]：登录失败，其他:登录成功，["userDetails"]用户信息，["token"]身份标识
		 * 
		 * @param view
		 * 
		 */
		@OnClick(R.id.btn_login)
		public void login(View view) {
				// Both fields are trimmed first, so input of only spaces counts as empty and stops
				// here.
				if (etPhone.getText().toString().trim().equals("")
								|| etPassword.getText().toString().trim().equals("")) {
						Toast.makeText(this, "手机号或密码不能为空", Toast.LENGTH_SHORT).show();
				}
				else {
						if (!ValidateUtils.isMobileNO(etPhone.getText().toString()
										.trim())) {
								Toast.makeText(this, "请输入正确的手机账号",
												Toast.LENGTH_SHORT).show();
						}
						else {
								// Stored in fields because doInBackground reads them off the UI
								// thread; the password is trimmed too, so leading or trailing
								// spaces are not sent with the login.
								phoneNumber = etPhone.getText().toString().trim();
								password = etPassword.getText().toString().trim();

								new AsyncTask<Object, Object, Object>() {
										// Filled by doInBackground and read in onPostExecute; the
										// task's own result is always null, so this field carries
										// the outcome, and null here means no reply and shows the
										// network error.
										Map<String, Object>  objectMap;
										UserLoginService loginService = new UserLoginService();

										@Override
										protected void onPreExecute() {
												super.onPreExecute();
												DialogManager.showLoading(LoginActivity.this,"正在登录，请稍后");
										}

										@Override
										protected void onPostExecute(Object result) {
                                            DialogManager.dimissDialog();
												super.onPostExecute(result);
												if (objectMap == null) {
														Toast
																		.makeText(
																						LoginActivity.this,
																						LoginActivity.this
																										.getResources()
																										.getString(
																														R.string.network_error),
																						Toast.LENGTH_SHORT).show();
												}
												else {
														// Flag 1 means the server refused the login and msg
														// holds its reason; any other flag value is treated
														// as success.
														if ((Integer) objectMap.get("flag") == 1) {
																String msg = (String)objectMap.get("msg");
                                                                Toast.makeText(LoginActivity.this, msg,Toast.LENGTH_SHORT).show();
														}
														else {
																Toast.makeText(LoginActivity.this,"登录成功", Toast.LENGTH_SHORT)
																				.show();

																/**
																 * 本地化储存用户信息
																 */
																UserDetails details = (UserDetails) objectMap
																				.get("userDetails");
																// When a birthday is present it is converted by
																// DateUtil and set as birth before save2Local, so
																// the stored details carry the converted text.
																String birthday = details.getBirthday();
																if (birthday != null) {
																		String birthText = DateUtil.processDate2String(birthday);
                                                                        // 转换日期格式
                                                                        details.setBirth(birthText);
																}
                                                                UserService userService = new UserService();
																userService.save2Local(details);

																String avatarUrl = details.getAvatarUrl();
																String token = (String)objectMap.get("token");
																String phone = details.getPhone();

																// Same "login_state" file that the favourites,
																// password and order screens read the token and
																// phone from.
																SharedPreferences sharedPreferences =  LoginActivity.this.getSharedPreferences("login_state",Context.MODE_MULTI_PROCESS);
																SharedPreferences.Editor editor = sharedPreferences.edit();

																editor.putBoolean("is_login", true);

																editor.putString("token", token);
																editor.putString("phone", phone);
																editor.putString("user_name",details.getUserName());
																editor.putString("user_avatar",avatarUrl);
																// commit writes synchronously, so the values are
																// stored before the screen closes on the next line.
																editor.commit();
																ActivityTask.finishCurrentActivity();
														}
												}
										}

										@Override
										protected Object doInBackground(Object... params) {
												// 发起请求
												try {
														// The request starts after a one-second pause; an
														// interrupt only prints the stack trace and the
														// request still runs.
														Thread.sleep(1000);
												}
												catch (InterruptedException e) {
														e.printStackTrace();
												}
												objectMap = loginService.getUserLogin(phoneNumber,password);
												return null;
										}
								}.execute();

						}
				}
		}

		@Override
		public void onBackPressed() {
				super.onBackPressed();
				// Besides the normal back handling, this also removes the screen through
				// ActivityTask.
				ActivityTask.finishCurrentActivity();
		}
}
