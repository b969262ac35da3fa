/*
 * The user's profile, mapped to a table by xUtils. Through @Column, userName and avatarUrl are
 * stored under the column names username and avatarname. gender uses 0 for undisclosed, 1 for male
 * and 2 for female; birthday uses the type digit plus yyyyMMdd code, with birth as the display
 * text. passid and passWord have setters only.
 */
package cn.daltator.android.data.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 用户详细资料（本地表）
 */
@Table
public class UserDetails extends BaseEntity {
	/**
	 * 服务器上的用户 id
	 */
	private String passid;
	private String phone;
	/**
	 * The column name is the lowercase username, so a query against this table by column must use
	 * that name, not userName.
	 */
	@Column(column = "username")
	private String userName;
	private String passWord;
	/**
	 * 0 保密，1 男，2 女
	 */
	private int gender;
	/**
	 * 生日编码：类型位 + yyyyMMdd
	 */
	private String birthday;
	/**
	 * 生日的显示文字
	 */
	private String birth;
	/**
	 * The value is stored in the avatarname column even though the field is avatarUrl; queries by
	 * column must use avatarname.
	 */
	@Column(column = "avatarname")
	private String avatarUrl;
	/**
	 * city and area are separate strings, and unlike Friend there is no province field.
	 */
	private String city;
	private String area;
	private String address;
	private String business;
	private String grade;
	/**
	 * 资料完成度（只存表）
	 */
	private int progress;
	/**
	 * 只存表
	 */
	private String lastmodifytime;

	public void setPassid(String passid) {
		this.passid = passid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

}
