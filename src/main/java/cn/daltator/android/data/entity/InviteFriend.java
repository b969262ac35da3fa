/*
 * Immutable name-and-phone pair. AddContactsActivity builds one for each checked contact and hands
 * the list to the invite request.
 */
package cn.daltator.android.data.entity;

/**
 * 邀请的通讯录好友，以 JSON 数组提交
 */
public class InviteFriend {
	private String name;
	private String tel;

	public InviteFriend(String name, String tel) {
		this.name = name;
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

}
