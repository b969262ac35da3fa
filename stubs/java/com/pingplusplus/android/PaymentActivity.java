// Stand-in for the Ping++ payment screen, written from the app's calls. No payment channel can be
// reached: it answers at once RESULT_OK with pay_result "fail" (unpaid), unless a test's own call
// to setNextResult chose another answer for the next payment.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
	private static String nextResult;

	/** For tests only: the pay_result of the next payment (used once). */
	public static synchronized void setNextResult(String payResult) {
		nextResult = payResult;
	}

	private static synchronized String takeResult() {
		String result = nextResult == null ? "fail" : nextResult;
		nextResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = takeResult();
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", "fail".equals(result) ? "payment unavailable: stand-in" : "");
		data.putExtra("extra_msg", "");
		setResult(RESULT_OK, data);
		finish();
	}
}
