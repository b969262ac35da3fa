/*
 * Serializable reminder passed between screens, with every field a String. cycle and style are
 * codes kept as text, so comparisons must use string equality, such as "2".equals(cycle).
 * paramDate uses the same type digit plus yyyyMMdd encoding as Friend.birthday.
 */
package cn.daltator.android.data.entity;


import java.io.Serializable;

/**
 * 提醒
 */
public class Remind implements Serializable {
	private String rid;
	private String title;
	/**
	 * 提醒日期
	 */
	private String time;
	/**
	 * "1" 一次，"2" 每年
	 */
	private String cycle;
	/**
	 * 提醒方式，逗号分隔
	 */
	private String style;
	private String description;
	/**
	 * 日期编码：类型位 + yyyyMMdd
	 */
	private String paramDate;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getParamDate() {
		return paramDate;
	}

	public void setParamDate(String paramDate) {
		this.paramDate = paramDate;
	}

}
