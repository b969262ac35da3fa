/*
 * Order data carried between screens as a Serializable object; it is not annotated as a table.
 * Identifiers such as orderNo, fid and pid are strings, while productPrice, isEarlier and statu
 * are int codes. isUnfolded is display state for an expandable list row, not order data.
 */
package cn.daltator.android.data.entity;


import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {
	/**
	 * 订单号
	 */
	private String orderNo;
	/**
	 * 好友 id
	 */
	private String fid;
	/**
	 * 商品 id
	 */
	private String pid;
	/**
	 * 收货人
	 */
	private String consignee;
	/**
	 * 收货地址
	 */
	private String orderAdrress;
	/**
	 * 送达时间
	 */
	private String orderTime;
	/**
	 * 收货人电话
	 */
	private String phoneNumber;
	/**
	 * 祝福语
	 */
	private String greeting;
	/**
	 * 备注
	 */
	private String mark;
	/**
	 * 是否提前送达：0 否，1 是
	 */
	private int isEarlier;
	private String productName;
	/**
	 * 商品价格（元）
	 */
	private int productPrice;
	/**
	 * 送礼人
	 */
	private String sendPeople;
	/**
	 * 10 待支付，11 已支付，20 待收货，21 已收货，2 完成，9 关闭，99 删除
	 */
	private int statu;
	/**
	 * 商品缩略图
	 */
	private String thumbnailSrc;
	private boolean isReceived;
	/**
	 * 列表中是否展开
	 */
	private boolean isUnfolded;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getOrderAdrress() {
		return orderAdrress;
	}

	public void setOrderAdrress(String orderAdrress) {
		this.orderAdrress = orderAdrress;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public int getIsEarlier() {
		return isEarlier;
	}

	/**
	 * Takes 0 or 1 as an int rather than a boolean.
	 */
	public void setIsEarlier(int isEarlier) {
		this.isEarlier = isEarlier;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getProductPrice() {
		return productPrice;
	}

	/**
	 * The price is in whole yuan as an int; for example, 199 means ￥199.
	 */
	public void setProductPrice(int productPrice) {
		this.productPrice = productPrice;
	}

	public String getSendPeople() {
		return sendPeople;
	}

	public void setSendPeople(String sendPeople) {
		this.sendPeople = sendPeople;
	}

	public int getStatu() {
		return statu;
	}

	/**
	 * Status codes are not ordered by progress. For example, 2 (complete) is lower than 10
	 * (awaiting payment), so compare codes for equality, not with < or >.
	 */
	public void setStatu(int statu) {
		this.statu = statu;
	}

	public String getThumbnailSrc() {
		return thumbnailSrc;
	}

	public void setThumbnailSrc(String thumbnailSrc) {
		this.thumbnailSrc = thumbnailSrc;
	}

	public void setIsReceived(boolean isReceived) {
		this.isReceived = isReceived;
	}

	public boolean isUnfolded() {
		return isUnfolded;
	}

	/**
	 * The flag is held on each Order object, so the expanded state follows the instance, not the
	 * row position.
	 */
	public void setIsUnfolded(boolean isUnfolded) {
		this.isUnfolded = isUnfolded;
	}

}
