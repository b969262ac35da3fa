/*
 * Single-field holder for one detail image. ProductActivity uses f as the url of each image it
 * adds.
 */
package cn.daltator.android.data.entity;

/**
 * 商品详情图：f 为图片地址
 */
public class ProductImage {
	private String f;

	public String getF() {
		return f;
	}

}
