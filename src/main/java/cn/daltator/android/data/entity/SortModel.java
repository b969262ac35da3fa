/*
 * One contact row for a list grouped by initial: name, phone and sortLetters, which is the group
 * key shared by rows in the same section.
 */
package cn.daltator.android.data.entity;

/**
 * 通讯录列表的一行
 */
public class SortModel {
	private String name;
	private String phone;
	/**
	 * 首字母 A-Z 或 #
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
