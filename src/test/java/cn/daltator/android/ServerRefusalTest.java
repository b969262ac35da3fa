/*
 * Calls the app's service classes directly and hands each returned map to refused(), which
 * requires flag 1 and a non-empty msg. The wrong-code case first sends a real code and reads it
 * back from the smscode endpoint, so only the changed code can cause the refusal. The
 * missing-token case passes an empty string to three token-taking services.
 */
package cn.daltator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.daltator.android.data.module.friend.FriendService;
import cn.daltator.android.data.module.order.OrderService;
import cn.daltator.android.data.module.remind.RemindService;
import cn.daltator.android.data.module.user.login.UserLoginService;
import cn.daltator.android.data.module.user.register.UserRegisterService;
import cn.daltator.android.utils.HttpCommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The server stand-in refuses a wrong SMS code, a wrong password and a missing token with flag 1 and a message. */
@RunWith(RobolectricTestRunner.class)
public class ServerRefusalTest {

	@Test
	public void wrongCodeOrPasswordIsRefused() {
		// Gives an 11-digit number starting 13; for example, a random value of 0.5 adds 450000000
		// to 100000000, which gives 13550000000.
		String phone = "13" + (100000000 + (int) (Math.random() * 900000000));
		UserRegisterService register = new UserRegisterService();
		assertEquals(0, register.sendRegisterCode(phone));
		String code = HttpCommonUtils.httpGet("http://api.giftapp.example/_test/smscode?tel=" + phone).trim();
		refused(register.getUserRegister(phone, Screens.PASSWORD, code + "1"));
		String known = Screens.newAccount();
		refused(new UserLoginService().getUserLogin(known, Screens.PASSWORD + "x"));
	}

	@Test
	public void missingTokenIsRefused() {
		refused(new RemindService().getAllReminds(""));
		refused(new FriendService().getFriendsFromRemote(""));
		refused(new OrderService().getOrders(""));
	}

	/**
	 * The 1 is boxed to Integer for the compare, so a flag that arrives as Long 1 fails, and a
	 * missing msg throws rather than failing the assertion.
	 */
	private static void refused(Map<String, Object> answer) {
		assertEquals(1, answer.get("flag"));
		assertFalse(((String) answer.get("msg")).isEmpty());
	}
}
