/*
 * Describes a user row with phone number, password and creation time columns, plus the id
 * inherited from BaseEntity. The column names are the strings given in the annotations, such as
 * "phome_number". The creation time is kept as a String, so its format is not enforced.
 * Serializable lets a User be passed between components.
 */
package cn.daltator.android.data.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 用户实体类
 */
@Table
public class User extends BaseEntity implements Serializable {
	/**
	 * 用户的电话号码
	 */
	@Column(column = "phome_number")
	private String phomeNumber;
	/**
	 * 用户的登陆密码
	 */
	@Column(column = "password")
	private String password;
	/**
	 * 用户的注册时间
	 */
	@Column(column = "creat_time")
	private String creatTime;

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getPhomeNumber() {
		return phomeNumber;
	}

	public void setPhomeNumber(String phomeNumber) {
		this.phomeNumber = phomeNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
