/*
 * Facade for the sign-up screens. Sending the verification code goes through
 * UserService.sendPhoneCode. Registration, the name and birthday update and the avatar upload are
 * passed unchanged to a UserRegisterDao. Both helpers are created together with this service.
 */
package cn.daltator.android.data.module.user.register;

import cn.daltator.android.data.module.user.UserService;

import java.util.Map;

public class UserRegisterService {

    UserRegisterDao registerDao = new UserRegisterDao();
    UserService userService = new UserService();

    public int sendRegisterCode(String tel) {
        return userService.sendPhoneCode(tel);
    }

    public Map<String, Object> getUserRegister(String tel, String pass, String code) {
        return registerDao.getUserRegister(tel, pass, code);
    }

    public Map<String, Object> updateNameAndBirthday(String token, String name, String birthday) {
        return registerDao.updateNameAndBirthday(token, name, birthday);
    }

    public String uploadAvatar(String token, String imgPath) {
        return registerDao.uploadAvatar(token, imgPath);
    }
}
