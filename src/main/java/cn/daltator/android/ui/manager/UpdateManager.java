/*
 * Shows an update dialog: confirming opens the stored download address with an ACTION_VIEW intent,
 * ignoring stores a flag. Address and flag share the private preferences file named
 * ConstantValues.APP_LABEL. checkUpdateInfo does not read the flag and shows the dialog on every
 * call.
 */
package cn.daltator.android.ui.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import cn.daltator.android.data.config.ConstantValues;

/**
 * 版本更新：提示发现新版本，更新时用浏览器打开下载地址，忽略后不再提示
 */
public class UpdateManager {
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void checkUpdateInfo() {
		final SharedPreferences preferences = mContext.getSharedPreferences(
				ConstantValues.APP_LABEL, Context.MODE_PRIVATE);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本");
		builder.setMessage("有新版本可以更新，是否立即更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Read at click time, not when the dialog is built, so the address stored last is
				// used.
				String url = preferences.getString(ConstantValues.APP_DOWNLOAD_URL, "");
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// commit writes the flag synchronously before the click handler returns.
				preferences.edit().putBoolean(ConstantValues.APP_DOWNLOAD_IGNORE, true).commit();
			}
		});
		builder.show();
	}
}
