package cn.daltator.android.data.entity;

/**
 * 商品详情图：f 地址，w 宽，h 高
 */
public class ProductImage {
	private String f;
	private int w;
	private int h;

	public String getF() {
		return f;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

}
