/*
 * Screen for changing the phone number. The send-code button shows a toast and starts a two-minute
 * countdown; the countdown shows the remaining seconds on the button and keeps it unclickable
 * until it ends. The back button closes the screen, and onDestroy cancels the countdown held in
 * countDownTimer.
 */
package cn.daltator.android.ui.activity.user;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.daltator.android.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改手机号码
 */
public class MyModifyPhoneActivity extends Activity {
		@ViewInject(R.id.et_modify_phone)
		private EditText etModifyPhoneNumber;

		@ViewInject(R.id.et_modify_phone_smscode)
		private EditText etModifyCode;

		@ViewInject(R.id.bt_modify_phone_send_smscode)
		private Button btSendCode;

		@ViewInject(R.id.btn_modify_commit)
		private Button btCommit;

		@ViewInject(R.id.bt_modify_phone_back)
		private ImageButton modifyPhoneBack;

		/**
		 * Holds the most recent timer so onDestroy can cancel it.
		 */
		private CountDownTimer countDownTimer;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.my_modify_phone);

				ViewUtils.inject(this);
				initView();
				initEvent();
		}

		private void initView() {

		}

		private void initEvent() {

		}

		/*****************************************
		 * 方法说明:发送验证码，倒计时结束后允许重发
		 * 
		 * @param view
		 */
		@OnClick(R.id.bt_modify_phone_send_smscode)
		public void sendCode(View view) {
				Toast.makeText(this, "发送验证码", Toast.LENGTH_SHORT).show();
				// 120000 ms in 1000 ms ticks; each tick shows whole seconds left, for example
				// 119500 ms becomes "119秒后重发".
				countDownTimer = new CountDownTimer(120000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
								btSendCode.setText(millisUntilFinished / 1000
												+ "秒后重发");
								btSendCode.setTextColor(getResources().getColor(R.color.gray));
								// Clicks stay disabled while the timer runs, so the countdown
								// cannot be started twice through the button.
								btSendCode.setClickable(false);
						}

						@Override
						public void onFinish() {
								btSendCode.setText("重新发送");
								// onFinish restores white text and clickability, ending the
								// two-minute lockout.
								btSendCode.setTextColor(Color.parseColor("#ffffff"));
								btSendCode.setClickable(true);
						}
				};
				countDownTimer.start();

		}

		@OnClick(R.id.bt_modify_phone_back)
		public void back(View view) {
				finish();
		}

		@Override
		protected void onDestroy() {
				super.onDestroy();
				// The countdown stops with the screen.
				if (countDownTimer != null)
						countDownTimer.cancel();
		}
}
