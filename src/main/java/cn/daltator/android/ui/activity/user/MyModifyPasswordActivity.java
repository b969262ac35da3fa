/*
 * Lets the signed-in user change their password. onCreate injects the views, sets the app font,
 * reads phone and token from the "login_state" preferences written at login and shows the phone
 * number. The commit button checks that both password fields are non-empty. An AsyncTask then
 * calls UserEditService.editPassword with the token and both passwords and reports the returned
 * message; only success closes the screen.
 */
package cn.daltator.android.ui.activity.user;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltator.android.R;
import cn.daltator.android.data.module.user.UserService;
import cn.daltator.android.data.module.user.edit.UserEditService;
import cn.daltator.android.utils.FontsUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改密码
 */
public class MyModifyPasswordActivity extends Activity {
		@ViewInject(R.id.tv_modify_title_text)
		private TextView tvModifyLabel;

		@ViewInject(R.id.tv_modify_password)
		private TextView tvCurrentPhoneNumber;

		@ViewInject(R.id.tv_old_pass_label)
		private TextView tvOldPassLabel;

		/**
		 * Bound to the view whose id is textview; initFont gives it the app typeface like the
		 * other labels.
		 */
		@ViewInject(R.id.textview)
		private TextView tvPhoneLabel;

		@ViewInject(R.id.tv_new_pass_label)
		private TextView tvNewPassLabel;

		@ViewInject(R.id.et_input_old_password)
		private EditText etInputOldPassword;

		@ViewInject(R.id.et_input_new_password)
		private EditText etInputNewPassword;

		@ViewInject(R.id.btn_modify_password_commit)
		private Button btCommit;

		@ViewInject(R.id.bt_modify_password_back)
		private ImageView imageBtnBack;

		/**
		 * Read once in onCreate from the "login_state" preferences; when nothing is stored the
		 * default of empty text is used.
		 */
		private String phone;
		private String token;
		private SharedPreferences preferences;
		private UserService userService;

		public MyModifyPasswordActivity() {
				userService = new UserService();
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.my_modify_password);

				ViewUtils.inject(this);
				// Runs right after injection, because every view it styles is one of the injected
				// fields.
				initFont();
				preferences = getSharedPreferences("login_state", MODE_PRIVATE);
				phone = preferences.getString("phone", "");
				token = preferences.getString("token", "");
				// Must follow the preference reads, since it copies phone into the label.
				initView();
		}

		/***************************************
		 * 方法说明:初始化字体
		 */
		private void initFont() {
				tvModifyLabel.setTypeface(FontsUtils.getTypeface(this));
				tvCurrentPhoneNumber.setTypeface(FontsUtils.getTypeface(this));
				tvOldPassLabel.setTypeface(FontsUtils.getTypeface(this));
				etInputOldPassword.setTypeface(FontsUtils.getTypeface(this));
				tvNewPassLabel.setTypeface(FontsUtils.getTypeface(this));
				etInputNewPassword.setTypeface(FontsUtils.getTypeface(this));
				btCommit.setTypeface(FontsUtils.getTypeface(this));
				tvPhoneLabel.setTypeface(FontsUtils.getTypeface(this));
		}

		/***************************************
		 * 方法说明:初始化布局
		 */
		private void initView() {
				tvCurrentPhoneNumber.setText(phone);

		}

		@OnClick(R.id.btn_modify_password_commit)
		public void commit(View view) {
				// Trimmed text is compared with the empty string, so input of only spaces counts
				// as missing; the old password is checked before the new one, so only the first
				// missing field is reported.
				if (etInputOldPassword.getText().toString().trim().equalsIgnoreCase("")) {
						Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				}
				else if (etInputNewPassword.getText().toString().trim()
								.equalsIgnoreCase("")) {
						Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				}
				else {
						// A new service and task are created per tap, so each valid tap sends its
						// own request.
						UserEditService editService = new UserEditService();
						new AsyncTask<Object, Object, Object>() {

								@Override
								protected void onPostExecute(Object result) {
										super.onPostExecute(result);
										// The result of editPassword is used as a message. An
										// empty string means success and closes the screen; any
										// other text is shown as the reason, and null (no reply)
										// as a network error.
										String msg = (String) result;
										if (msg != null
														&& msg.equalsIgnoreCase("")) {
												Toast
																.makeText(
																				MyModifyPasswordActivity.this,
																				"密码修改成功",
																				Toast.LENGTH_SHORT)
																.show();
												// Only this success branch closes the screen; on
												// failure the fields stay filled so the user can try
												// again.
												MyModifyPasswordActivity.this.finish();
										}
										else {
												Toast
																.makeText(
																				MyModifyPasswordActivity.this,
																				msg == null ? getResources().getString(R.string.network_error) : msg,
																				Toast.LENGTH_SHORT)
																.show();
										}
								}

								@Override
								protected Object doInBackground(Object... params) {
										// Both passwords are trimmed before sending, as in the
										// empty checks above.
										return	editService
														.editPassword(
																		token,
																		MyModifyPasswordActivity.this.etInputOldPassword
																						.getText()
																						.toString()
																						.trim(),
																		MyModifyPasswordActivity.this.etInputNewPassword
																						.getText()
																						.toString()
																						.trim());
								}
						}.execute();

				}
		}

		@OnClick(R.id.bt_modify_password_back)
		public void back(View view) {
				// The back image only finishes the screen; nothing is sent or saved.
				finish();
		}

}
