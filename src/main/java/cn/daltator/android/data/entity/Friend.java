/*
 * Friend record used both as an xUtils table row and, because it is Serializable, as an Intent
 * extra passed between screens. It is a plain bean that keeps codes such as type, male and the
 * birthday encoding as raw values, with birth holding the ready display text. progress has no
 * accessor here.
 */
package cn.daltator.android.data.entity;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 好友实体类（本地表 + Intent 传递）
 */
@Table
public class Friend extends BaseEntity implements Serializable {
	/**
	 * 服务器上的好友 id，"0" 为自己
	 */
	private String pid;
	private String name;
	/**
	 * 手机号，本地按它判断是否已存在
	 */
	private String tel;
	/**
	 * 0 好友，1 贵人
	 */
	private int type;
	/**
	 * 0 保密，1 男，2 女
	 */
	private int male;
	/**
	 * 生日编码：类型位（1 农历，0 公历）+ yyyyMMdd
	 */
	private String birthday;
	/**
	 * 生日的显示文字
	 */
	private String birth;
	/**
	 * 行业
	 */
	private String career;
	/**
	 * 职位
	 */
	private String title;
	/**
	 * Province, city and district are separate strings beside the free-text address, so a location
	 * takes four fields.
	 */
	private String province;
	private String city;
	private String district;
	private String address;
	/**
	 * 关系
	 */
	private String relation;
	/**
	 * 故事
	 */
	private String story;
	/**
	 * 资料完成度（只存表）
	 */
	private int progress;

	public String getPid() {
		return pid;
	}

	/**
	 * pid is kept as a String, so a check for the user's own record must compare with "0" as a
	 * string.
	 */
	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMale() {
		return male;
	}

	public void setMale(int male) {
		this.male = male;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Expects the encoded form, for example "019900101" for the Gregorian date 1990-01-01 (type
	 * digit 0, then yyyyMMdd). The display text is set separately through setBirth.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getStory() {
		return story;
	}

	public void setStory(String story) {
		this.story = story;
	}

}
