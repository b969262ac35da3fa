/*
 * Product row mapped to a table by xUtils and passed between screens as a Serializable extra, for
 * example into ProductActivity and on to the purchase screen. pid is the server id used in detail
 * and favorite requests. favorite is a count that ProductActivity changes locally by one after a
 * like or unlike succeeds.
 */
package cn.daltator.android.data.entity;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 商品实体类
 */
@Table
public class Product extends BaseEntity implements Serializable {
	/**
	 * 服务器上的商品 id
	 */
	private int pid;
	private String name;
	/**
	 * 广告语
	 */
	private String adwords;
	/**
	 * 简介
	 */
	private String brief;
	/**
	 * 价格（元）
	 */
	private int price;
	/**
	 * 喜欢的人数
	 */
	private int favorite;
	private String tags;
	/**
	 * The image's pixel size is stored beside url. A ratio such as imgHeight / imgWidth = 600 /
	 * 400 gives the height for a given width.
	 */
	private int imgWidth;
	private int imgHeight;
	/**
	 * 缩略图地址
	 */
	private String url;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAdwords(String adwords) {
		this.adwords = adwords;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
