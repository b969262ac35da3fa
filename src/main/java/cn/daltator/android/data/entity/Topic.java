/*
 * Serializable topic with two images: a cover (shortUrl, shortWidth, shortHeight) and a detail
 * picture (imageUrl, imageWidth, imageHeight). The dimensions are strings, so code that sizes a
 * view must parse them first, e.g. Integer.parseInt(shortWidth). tid, name, desc and the two urls
 * have getters; status and the dimensions have setters only.
 */
package cn.daltator.android.data.entity;


import java.io.Serializable;

/**
 * 专题
 */
public class Topic implements Serializable {
	private String tid;
	private int status;
	private String name;
	private String desc;
	private String shortHeight;
	private String shortWidth;
	/**
	 * 封面图
	 */
	private String shortUrl;
	private String imageHeight;
	private String imageWidth;
	/**
	 * 详情大图
	 */
	private String imageUrl;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setShortHeight(String shortHeight) {
		this.shortHeight = shortHeight;
	}

	public void setShortWidth(String shortWidth) {
		this.shortWidth = shortWidth;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
