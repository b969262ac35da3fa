/*
 * Builds and shows alert dialogs: a loading dialog with a custom layout, a two-button confirm
 * dialog, a message dialog, and a single-choice list whose pick is returned through a callback.
 * The context and the last dialog shown are kept in static fields, so all instances share them.
 * The constructor sets the context that the instance methods use, and dimissDialog closes
 * whichever loading, message or single-choice dialog was shown last. Button presses are reported
 * through ManagerCallback or OnConfirmListener.
 */
package cn.daltator.android.ui.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.daltator.android.R;
import cn.daltator.android.utils.FontsUtils;

import java.util.ArrayList;

public class DialogManager {
	/**
	 * Static, so constructing another DialogManager replaces the context used by every existing
	 * instance.
	 */
	private static Context mContext;
	/**
	 * The confirm dialog is never stored here, so dimissDialog can't close it.
	 */
	private static Dialog mDialog = null;

	/**
	 * Index of the checked item in the current single-choice dialog; the item listener writes it
	 * and the positive button reads it.
	 */
	private int mSingleChoiceID = -1;
	private ArrayList<Object> returnValues = null;

	public DialogManager(Context context) {
		mContext = context;
	}

	/**
	 * showMsgDialog calls the positive and negative methods. showSingleChoiceDialog calls
	 * onGetReturnValue for its positive button and onNegativeClickListener for its negative
	 * button.
	 */
	public interface ManagerCallback {
		public abstract void onGetReturnValue(ArrayList<Object> returnValues);

		public abstract void onPositiveClickListener();

		public abstract void onNegativeClickListener();

		public abstract void onNeutralClickListener();
	}

	public interface OnConfirmListener {
		void Ok();

		void cancel();
	}

	public static void showLoading(Context context, String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A new loading dialog replaces mDialog without dismissing an earlier one.
		mDialog = builder.create();
		mDialog.show();
		// The layout is set on the window after show(), replacing the alert's default content.
		mDialog.getWindow().setContentView(R.layout.loading);
		TextView loadingText = (TextView) mDialog.getWindow().findViewById(
				R.id.text_string);
		loadingText.setTypeface(FontsUtils.getTypeface(context));
		loadingText.setText(string);
		mDialog.show();
		// Touches outside don't close it, but the back key still can, because the builder keeps
		// its default cancelable setting.
		mDialog.setCanceledOnTouchOutside(false);
	}

	public static void dimissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Cleared even when nothing was showing, so calling this again does nothing.
		mDialog = null;
	}

	public static void showConfirmDialog(Context context, String title,
			String msg, final OnConfirmListener listener) {
		// Uses the support-library builder, unlike the other methods.
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				listener.Ok();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				listener.cancel();
			}
		});
		builder.show();
	}

	public Dialog showMsgDialog(String title, String msg,
			String btnPositiveName, String btnNegativeName,
			boolean isCancelable, final ManagerCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(isCancelable);
		builder.setPositiveButton(btnPositiveName,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						callback.onPositiveClickListener();
						// Dismisses this dialog, whatever mDialog holds at click time.
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(btnNegativeName,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						callback.onNegativeClickListener();
						dialog.dismiss();
					}
				});
		mDialog = builder.create();
		mDialog.show();
		return mDialog;
	}

	/**
	 * items must be non-empty, because the positive button reads the selected index, which starts
	 * at 0.
	 */
	public Dialog showSingleChoiceDialog(String title, final String[] items,
			String btnPositiveName, String btnNegativeName,
			boolean isCancelable, final ManagerCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setCancelable(isCancelable);
		DialogInterface.OnClickListener singleListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// whichButton is the index of the tapped item. Example: tapping the third of
				// {"A","B","C"} stores 2, and the positive button then returns a list holding "C".
				mSingleChoiceID = whichButton;
			}
		};

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// A new list on each press, so a list the callback received earlier is not changed
				// later.
				returnValues = new ArrayList<Object>();
				returnValues.add(items[mSingleChoiceID]);
				callback.onGetReturnValue(returnValues);
				dialog.dismiss();
			}
		};
		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				callback.onNegativeClickListener();
				dialog.dismiss();
			}
		};
		// The first item starts out checked
		mSingleChoiceID = 0;
		builder.setSingleChoiceItems(items, 0, singleListener);
		builder.setPositiveButton(btnPositiveName, positiveListener);
		builder.setNegativeButton(btnNegativeName, negativeListener);

		mDialog = builder.create();
		mDialog.show();
		return mDialog;
	}
}
