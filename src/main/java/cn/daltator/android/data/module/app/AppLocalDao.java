/*
 * Reads and writes the settings Category row in the local database, through the handle that
 * MainApplication creates. Every method catches DbException and prints it instead of passing it
 * on. A failure therefore looks the same as having no data: -1 from getLastUpdate, and null from
 * the lookups.
 */
package cn.daltator.android.data.module.app;

import cn.daltator.android.data.app.MainApplication;
import cn.daltator.android.data.entity.Category;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * 本地数据处理接口
 */
public class AppLocalDao {
	private DbUtils dbUtils;
	/**
	 * The static handle is copied when the object is built; an instance created before
	 * MainApplication.onCreate keeps null.
	 */
	public AppLocalDao() {
		dbUtils = MainApplication.dbUtils;
	}

	/** 将系统设置分类信息保存到本地数据中 */
	public void saveCategory2Local(Category category) {
		try {
			dbUtils.save(category);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 将系统设置分类信息更新到本地数据中 */
	public void updateCategory2Local(Category category) {
		// 第二个参数为条件which,指定id为1的记录更新
		try {
			// Only the row with id 1 is changed, and only the seven named columns; if no such row
			// exists, nothing is updated.
			dbUtils.update(category,
					WhereBuilder.b("id", "=", 1), "scene",
					"price", "population", "lastupdate", "business", "grade",
					"relation");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/*** 查询本地的上次系统修改时间 */
	public int getLastUpdate() {
		// -1 stands for both "no settings row" and "query failed".
		int lastUpdate = -1;
		DbModel dbModel = null;
		try {
			dbModel = dbUtils.findDbModelFirst(Selector.from(Category.class)
					.select("lastupdate"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (dbModel == null) {
			lastUpdate = -1;
		} else {
			LogUtils.d("查询本地的上次系统修改时间为：" + dbModel.getInt("lastupdate"));
			lastUpdate = dbModel.getInt("lastupdate");
		}
		return lastUpdate;
	}

	/*** 从本地数据库中查询系统设置数据对象 */
	public Category getSysemSetting() {
		Category category = null;
		// Locking on this only stops calls on the same AppLocalDao instance from overlapping.
		synchronized (this) {
			try {
				category = dbUtils.findFirst(Category.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return category;
	}

	/** 从本地数据库中查询给定的分类字符串的值 ,如查询场景，scene */
	public String getCategoryFromLocal(String category) {
		String categoryResult = null;
		DbModel dbModel = null;
		try {
			// The argument is used as a column name, for example "scene"; the result is null when
			// no row exists or the query fails.
			dbModel = dbUtils.findDbModelFirst(Selector.from(Category.class)
					.select(category));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (dbModel != null) {
			categoryResult = dbModel.getString(category);
		}
		return categoryResult;
	}

}
