/*
 * Reads and stores Product rows through the xUtils DbUtils instance held by MainApplication. Query
 * failures are logged, and work is skipped when that instance is null.
 */
package cn.daltator.android.data.module.product;

import cn.daltator.android.data.app.MainApplication;
import cn.daltator.android.data.entity.Product;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class ProductLocalDao {

    /**
     * The reference is copied once when the class loads, so a later assignment in MainApplication
     * is not seen here.
     */
    private static DbUtils dbUtils = MainApplication.dbUtils;
    private List<Product> mList = null;

    /**
     * Caches the last result in mList. If dbUtils is null or the query fails, the previous list is
     * returned, which is null on the first call.
     */
    public List<Product> getProducts() {
        synchronized (this) {
            if (dbUtils != null) {
                try {
                    mList = dbUtils.findAll(Product.class);
                } catch (DbException e) {
                    e.printStackTrace();
                    LogUtils.e("findALlLocalProducts：数据库查询出错");
                }
            }
            return mList;
        }
    }

    public Product findProductByPid(int pid) {
        Product product = null;
        if (dbUtilsIsNotNull()) {
            try {
                product = dbUtils.findFirst(Selector.from(Product.class).where(
                        "pid", "=", pid));
            } catch (DbException e) {
                e.printStackTrace();
                LogUtils.e("findProductByPid：数据库查询出错");
            }
        }
        return product;
    }

    private boolean dbUtilsIsNotNull() {
        return dbUtils != null;
    }

    /**
     * Saves only products whose pid is not stored yet, so duplicates are skipped. A failed save is
     * printed and the loop continues, while a null dbUtils ends the loop.
     */
    public void save2Local(List<Product> products) {
        for (Product p : products) {
            Product storedProduct = findProductByPid(p.getPid());
            if (dbUtilsIsNotNull()) {
                if (storedProduct == null) {
                    try {
                        dbUtils.save(p);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Passes any DbException to the caller instead of logging it.
     */
    public List<Product> getDbProducts(Class<?> entityType) throws DbException {
        return dbUtils.findAll(Selector.from(entityType));
    }



}
