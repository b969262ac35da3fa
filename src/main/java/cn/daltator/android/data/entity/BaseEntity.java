/*
 * Gives subclasses an integer id column, marked as the primary key and unique.
 */
package cn.daltator.android.data.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Unique;

public class BaseEntity {
	// 主键是唯一的
	@Id(column = "id")
	@Unique
	public int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
