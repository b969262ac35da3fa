/*
 * Holds static references to one contact row's name text, phone text and check box, shared by
 * every instance.
 */
package cn.daltator.android.ui.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

public class ContactViewHolder {

	public static TextView userNameTv ; // 名字
	public static TextView phoneTextView ; // 电话
	public static CheckBox checkBox ; // checkBox控件
	
}
