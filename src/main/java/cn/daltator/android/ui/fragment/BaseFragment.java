/*
 * Keeps two filter strings for fragments: a price per instance, logged on each read, and a tag in
 * a static field, so all subclass instances share one tag.
 */
package cn.daltator.android.ui.fragment;

import android.support.v4.app.Fragment;

import com.lidroid.xutils.util.LogUtils;

public class BaseFragment extends Fragment {
	
	private static String tagValues = null;
	//价格值
	private String price = null;
	
	/**
	 * 获取价格区间
	 */
	public String getPriceValue(){
		LogUtils.e("价格为："+price);
		return price;
	}
	
	
	
	public String getTagValues() {
		return tagValues;
	}
	public void setTagValues(String tagValues) {
		this.tagValues = tagValues;
	}
	
	/**
	 * 设置价格区间
	 */
	public void setPriceValue(String price) {
		this.price = price;
	}
	
	
}
