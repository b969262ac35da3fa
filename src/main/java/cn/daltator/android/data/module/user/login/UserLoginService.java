/*
 * Passes login requests straight to the UserLoginDao it creates and returns that DAO's map
 * unchanged.
 */
package cn.daltator.android.data.module.user.login;

import java.util.Map;

public class UserLoginService {

    UserLoginDao loginDao = new UserLoginDao();

    public Map<String, Object> getUserLogin(String tel, String pass) {
        return loginDao.getUserLogin(tel, pass);
    }
}
