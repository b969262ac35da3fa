/*
 * Gives callers one entry point for product data. Each network method forwards its arguments
 * unchanged to ProductRemoteDao and returns the result as is, while the local methods forward to
 * ProductLocalDao. Nothing is cached, merged or checked here, so nulls and partial maps from the
 * remote side reach the caller directly.
 */
package cn.daltator.android.data.module.product;

import cn.daltator.android.data.entity.Product;

import java.util.List;
import java.util.Map;

public class ProductService {

    /**
     * Each service instance creates its own pair of DAOs; the remote one holds only endpoint
     * strings.
     */
    ProductLocalDao localDao = new ProductLocalDao();
    ProductRemoteDao remoteDao = new ProductRemoteDao();

    public Map<String, Object> getProductsByCatogory(String token, String tag, String sort, String page) {
        return remoteDao.getProductsByCatogory(token, tag, sort, page);
    }

    public List<Product> getProductsFromRemote() {
        return remoteDao.getProducts();
    }

    public Map<String, Object> getMoreProducts() {
        return remoteDao.getMoreProducts();
    }

    public Map<String, Object> getMoreProductsByPage(int page) {
        return remoteDao.getMoreProductsByPage(page);
    }

    public Map<String, Object> getProductsForFriend(String token, String fid) {
        return remoteDao.getProductsForFriend(token, fid);
    }

    public Map<String, Object> getProductDetailsInfo(String token, int pid) {
        return remoteDao.getProductDetailsInfo(token, pid);
    }

    public Map<String, Object> addFavorite(String token, String pid) {
        return remoteDao.addFavorite(token, pid);
    }

    public Map<String, Object> cancelFavorite(String token, String pid) {
        return remoteDao.cancelFavorite(token, pid);
    }

    public Map<String, Object> initSpecial() {
        return remoteDao.initSpecial();
    }

    public Map<String, Object> getTopicData(String tid){
        return  remoteDao.getTopicData(tid);
    }

    public Map<String, Object> getMyFavoriteProducts(String token){
        return remoteDao.getMyFavoriteProducts(token);
    }

    /**
     * Reads products through the local DAO rather than the network.
     */
    public List<Product> getProductsFromLocal() {
        return localDao.getProducts();
    }

    public void save2Local(List<Product> list) {
        localDao.save2Local(list);
    }

}
