/*
 * Delegates the wish, order-creation and order-list requests to one OrderRemoteDao built in the
 * constructor, handing its maps, null included, straight back to callers.
 */
package cn.daltator.android.data.module.order;

import cn.daltator.android.data.entity.Order;

import java.util.List;
import java.util.Map;

public class OrderService {
    private OrderRemoteDao remoteDao;

    public OrderService() {
        remoteDao = new OrderRemoteDao();
    }

    public List<Order> getOrdersById(String phone) {
        return null;
    }

    public Map<String , Object> getWishes() {
        return remoteDao.getWishes();
    }

    public Map<String , Object> getChangeObject(String token, Order order, int paytype) {
        return remoteDao.getChangeObject(token , order , paytype);
    }

    public Map<String , Object> getOrders(String token) {
        return remoteDao.getOrders(token);
    }

}
