/*
 * Serializable payment-trade bean in which every field is a String, totalPrice included, so an
 * amount such as "199.00" is carried as text. orderId, title and createTime have getters; body,
 * totalPrice, passid and fid have setters only.
 */
package cn.daltator.android.data.entity;


import java.io.Serializable;

/**
 * 支付交易
 */
public class Trade implements Serializable {
	private String orderId;
	private String title;
	private String body;
	private String totalPrice;
	private String createTime;
	private String passid;
	private String fid;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setPassid(String passid) {
		this.passid = passid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

}
