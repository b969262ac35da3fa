/*
 * Maps the locally stored tag settings to a table through xUtils annotations. Each tag group
 * (scene, price range, population, business, grade, relation) is held as one comma-separated
 * string, and @Column stores lastUpdate in the column named lastupdate. scene, price, population
 * and lastUpdate have getters; business, grade and relation have setters only.
 */
package cn.daltator.android.data.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 系统设置（标签分类），本地只存一行，id 为 1。各标签为逗号分隔的列表
 */
@Table
public class Category extends BaseEntity {
	/**
	 * 场景
	 */
	private String scene;
	/**
	 * 价格区间
	 */
	private String price;
	/**
	 * 人群
	 */
	private String population;
	/**
	 * 行业
	 */
	private String business;
	/**
	 * 职级
	 */
	private String grade;
	/**
	 * 关系
	 */
	private String relation;
	/**
	 * 服务器设置的最后修改时间
	 */
	@Column(column = "lastupdate")
	private int lastUpdate;

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPopulation() {
		return population;
	}

	public void setPopulation(String population) {
		this.population = population;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public int getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(int lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

}
