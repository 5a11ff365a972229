/*
 * Robolectric tests that drive the account screens against a BackendServer from TestSupport. They
 * open activities with extras, type into fields, tap buttons and wait for the expected toast, then
 * check the next started activity and the saved preferences. Helpers post forms straight to the
 * server's API to make fresh accounts and read back the verification codes it issued. After each
 * login tap, TestSupport.playWebLogin runs before the success toast is awaited.
 */
package com.elretor.distribution;

import static com.elretor.distribution.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elretor.distribution.ui.activity.BindNewPhoneActivity;
import com.elretor.distribution.ui.activity.BindOldPhoneActivity;
import com.elretor.distribution.ui.activity.MainActivity;
import com.elretor.distribution.ui.activity.ModifyPwdActivity;
import com.elretor.distribution.ui.activity.ModifyPwdPhoneActivity;
import com.elretor.distribution.ui.activity.ModifyPwdSuccessActivity;
import com.elretor.distribution.ui.activity.ModifyUserInfoActivity;
import com.elretor.distribution.ui.activity.PhoneManageActivity;
import com.elretor.distribution.ui.activity.RegisterActivity;
import com.elretor.distribution.ui.activity.SettingActivity;
import com.elretor.distribution.ui.activity.SplashActivity;
import com.elretor.distribution.utils.LoginUtils;
import com.elretor.distribution.utils.SharedPeferencesUtils;
import com.elretor.distribution.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.rong.imkit.RongIM;
import server.BackendServer;

/** Login, register, forgotten and changed password, nickname, bound phone, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private BackendServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
		// Clears the url recorded by TestSupport.PostingWebView, so a value left from an earlier
		// test is not read as this one's.
		TestSupport.PostingWebView.url = null;
	}

	static HttpURLConnection post(String url, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the caller sees the server's first answer.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		// Writing a body turns the connection into a POST; the request goes out when the response
		// is read.
		c.getOutputStream().write(body);
		return c;
	}

	static String api(String name, String form) throws Exception {
		// The form goes as raw UTF-8 bytes with no encoding, so values must not contain & or =;
		// the response body comes back as a string.
		HttpURLConnection c = post("http://distribution-service.example/appservice/distributioninterface/" + name, form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static int seq;

	/** A phone number no account has yet. */
	static String phone() {
		// Eleven digits: 135 plus eight digits from the clock in microseconds plus a counter,
		// modulo 10^8. For example, 1234567890123 µs with seq 0 gives 13567890123; the counter
		// keeps two calls in the same microsecond apart.
		return "135" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
	}

	/** An account made through the server's own register endpoints; returns its phone. */
	String newUser(String pwd) throws Exception {
		String phone = phone();
		// Requests a code for the phone, then registers with the code server.lastCode reports for
		// it.
		api("getcode", "type=0&phone=" + phone);
		api("register", "phone=" + phone + "&pwd=" + pwd + "&code=" + server.lastCode(phone));
		return phone;
	}

	static <T extends Activity> T open(Class<T> cls, Object... extras) {
		Intent intent = new Intent(AppApplication.getContext(), cls);
		// Extras must come as key, value pairs; Integer values go in as int extras and anything
		// else is cast to String.
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		// setup runs the lifecycle up to resumed and visible, so the views are ready to use.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the toast a person reads. */
	static void click(Activity a, int id, String toast) {
		// Resetting first keeps a toast from an earlier click from satisfying this wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.showedToast(toast));
	}

	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Short class name plus the whichpage extra, -1 when absent, e.g.
		// ".ui.activity.MainActivity 3"; getNextStartedActivity also takes the intent off the
		// queue.
		return i.getComponent().getShortClassName() + " " + i.getIntExtra("whichpage", -1);
	}

	static String pref(String key) {
		// Missing keys read as "" and false, so a cleared session matches these defaults.
		return SharedPeferencesUtils.getString(AppApplication.getContext(), key, "");
	}

	static boolean logined() {
		return SharedPeferencesUtils.getBoolean(AppApplication.getContext(), "isLogined", false);
	}

	/** Fills in the login screen (whichpage 3, my tab) and taps login. */
	static WXEntryActivity tryLogin(String phone, String pwd) {
		WXEntryActivity a = open(WXEntryActivity.class, "whichpage", 3);
		type(a, R.id.et_phone, phone);
		type(a, R.id.et_pwd, pwd);
		// Does not wait, so callers wait for the success or error toast themselves.
		ShadowToast.reset();
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	static WXEntryActivity login(String phone, String pwd) throws Exception {
		WXEntryActivity a = tryLogin(phone, pwd);
		TestSupport.playWebLogin();
		waitFor(() -> ShadowToast.showedToast("登录成功"));
		// user_name holds the login phone, which the bound-phone test also checks.
		assertEquals(phone, pref("user_name"));
		return a;
	}

	@Test
	public void loginSavesSessionAndRemembersPassword() throws Exception {
		WXEntryActivity a = open(WXEntryActivity.class, "whichpage", 3);
		assertEquals("微宝登录", text(a, R.id.tv_title));
		type(a, R.id.et_phone, "13800138000");
		type(a, R.id.et_pwd, "abc123");
		// Ticks the checkbox, so the second login screen below comes up with the phone and
		// password already filled in.
		a.findViewById(R.id.cb_auto_login).performClick();
		a.findViewById(R.id.btn_login).performClick();
		TestSupport.playWebLogin();
		waitFor(() -> ShadowToast.showedToast("登录成功"));
		assertTrue(logined());
		// The fixed account 13800138000 is user 1001 on the test server, with IM token
		// rongtoken-1001.
		assertEquals("1001", pref("userid"));
		assertEquals("rongtoken-1001", pref("im_token"));
		// waitFor polls until RongIM reports 1001 as its current user.
		waitFor(() -> "1001".equals(RongIM.getInstance().getCurrentUserId()));
		assertEquals(".ui.activity.MainActivity 3", started(a));

		// A new login screen, even with another whichpage, shows the remembered phone and
		// password.
		WXEntryActivity again = open(WXEntryActivity.class, "whichpage", 1);
		assertEquals("13800138000", text(again, R.id.et_phone));
		assertEquals("abc123", text(again, R.id.et_pwd));
	}

	@Test
	public void loginChecksEachFieldAndAnswer() throws Exception {
		WXEntryActivity a = open(WXEntryActivity.class, "whichpage", 3);
		// One check per click, in order: empty phone, a number starting with 12, empty password,
		// wrong password for the known account, then a fresh phone that has no account.
		click(a, R.id.btn_login, "手机号码为空");
		type(a, R.id.et_phone, "12800138000");
		click(a, R.id.btn_login, "手机号码格式不正确");
		type(a, R.id.et_phone, "13800138000");
		click(a, R.id.btn_login, "密码为空");
		type(a, R.id.et_pwd, "abc124");
		click(a, R.id.btn_login, "密码错误");
		type(a, R.id.et_phone, phone());
		click(a, R.id.btn_login, "用户名不存在");
		assertFalse(logined());
		assertEquals("", pref("password_bak")); // typed, but "remember password" is off
		// No screen is started after any of these failures.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void autoLoginAtStartUsesTheSavedAccount() throws Exception {
		// Marks the session as logged in and stores the account, so SplashActivity logs in without
		// a tap.
		SharedPeferencesUtils.saveBoolean(AppApplication.getContext(), "isLogined", true);
		LoginUtils.getInstance().saveUserAccountInfo("13800138000", "abc123");
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestSupport.playWebLogin();
		waitFor(() -> "1001".equals(pref("userid")));
		// The uniqueKey saved by the automatic login must be accepted by the API, which answers
		// with code 1.
		assertTrue(api("getordernum", "unique_key=" + pref("uniqueKey")).contains("\"code\":\"1\""));
	}

	@Test
	public void registerSendsCodeThenLogsTheNewAccountIn() throws Exception {
		String phone = phone();
		RegisterActivity a = open(RegisterActivity.class, "whichpage", 3);
		assertEquals("优品注册", text(a, R.id.tv_title));
		type(a, R.id.et_phone, phone);
		click(a, R.id.btn_code, "发送成功");
		// Once a code is sent, the code button turns into a 60 second countdown.
		assertEquals("60秒后重新发送", text(a, R.id.btn_code));
		type(a, R.id.et_code, server.lastCode(phone));
		type(a, R.id.et_pwd, "pass99");
		click(a, R.id.btn_register, "注册成功,正在登录");
		TestSupport.playWebLogin();
		waitFor(() -> ShadowToast.showedToast("登录成功"));
		assertTrue(logined());
		assertEquals(phone, pref("user_name"));
		assertEquals(".ui.activity.MainActivity 3", started(a));
		assertEquals("", pref("password_bak")); // "remember password" is off
	}

	@Test
	public void registerChecksEachFieldAndAnswer() throws Exception {
		RegisterActivity a = open(RegisterActivity.class, "whichpage", 3);
		click(a, R.id.btn_code, "手机号码为空");
		type(a, R.id.et_phone, "1380013800");
		click(a, R.id.btn_code, "手机号码格式不正确");
		type(a, R.id.et_phone, "13800138000");
		click(a, R.id.btn_code, "手机号已注册");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After the registered-phone answer and one second of main looper time, the button shows
		// the retry label.
		assertEquals("重新获取验证码", text(a, R.id.btn_code));
		click(a, R.id.btn_register, "验证码为空");
		type(a, R.id.et_code, "123456");
		click(a, R.id.btn_register, "登录密码为空");
		type(a, R.id.et_pwd, "123456");
		click(a, R.id.btn_register, "密码格式错误");
		type(a, R.id.et_pwd, "abc123");
		// With a registered phone, register is refused for the phone; with a fresh phone, the
		// made-up code 123456 is refused.
		click(a, R.id.btn_register, "手机号码已注册");
		type(a, R.id.et_phone, phone());
		click(a, R.id.btn_register, "验证码错误或超时");
		assertFalse(logined());
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		String phone = newUser("abc123");
		WXEntryActivity login = open(WXEntryActivity.class, "whichpage", 3);
		login.findViewById(R.id.btn_modify_pwd).performClick();
		ModifyPwdPhoneActivity a = TestSupport.next(login);
		assertEquals("忘记密码", text(a, R.id.tv_title));
		type(a, R.id.et_phone, phone);
		click(a, R.id.btn_code, "发送成功");
		type(a, R.id.et_code, server.lastCode(phone));
		click(a, R.id.btn_next, "验证码正确");
		ModifyPwdActivity m = TestSupport.next(a);
		type(m, R.id.et_newpwd, "new456");
		m.findViewById(R.id.btn_complete).performClick();
		// No toast is awaited here; the wait is for the success screen to start.
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		ModifyPwdSuccessActivity s = TestSupport.next(m);
		assertEquals("密码修改成功，请返回登录页", text(s, R.id.tv_hint));
		s.findViewById(R.id.btn_goback).performClick();
		// Going back opens the login screen on whichpage 3.
		assertEquals(".wxapi.WXEntryActivity 3", started(s));

		// The old password now fails, and login succeeds with the new one.
		tryLogin(phone, "abc123");
		waitFor(() -> ShadowToast.showedToast("密码错误"));
		login(phone, "new456");
	}

	@Test
	public void forgottenPasswordChecks() throws Exception {
		String phone = newUser("abc123");
		ModifyPwdPhoneActivity a = open(ModifyPwdPhoneActivity.class, "type", 0);
		type(a, R.id.et_phone, phone());
		// An unregistered phone gets no code.
		click(a, R.id.btn_code, "手机号未注册");
		type(a, R.id.et_phone, phone);
		click(a, R.id.btn_next, "验证码为空！");
		type(a, R.id.et_code, "000000");
		click(a, R.id.btn_next, "验证码错误或超时");
		// Opened directly with the made-up code 000000: abcdef, letters only, is refused for its
		// format, then abc456 passes that check and the code is rejected.
		ModifyPwdActivity m = open(ModifyPwdActivity.class, "type", 0, "phone", phone, "code", "000000");
		type(m, R.id.et_newpwd, "abcdef");
		click(m, R.id.btn_complete, "密码格式错误");
		type(m, R.id.et_newpwd, "abc456");
		click(m, R.id.btn_complete, "验证码错误或超时");
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void changedPasswordHoldsAtNextLogin() throws Exception {
		String phone = newUser("abc123");
		login(phone, "abc123");
		MainActivity main = open(MainActivity.class, "whichpage", 3);
		main.findViewById(R.id.btn_modify_pwd).performClick();
		ModifyPwdPhoneActivity a = TestSupport.next(main);
		assertEquals("修改密码", text(a, R.id.tv_title));
		type(a, R.id.et_phone, "13800138000");
		// From the personal centre, only the logged-in account's phone is accepted, so another
		// registered number is refused.
		click(a, R.id.btn_code, "手机号码不正确！");
		type(a, R.id.et_phone, phone);
		click(a, R.id.btn_code, "发送成功");
		type(a, R.id.et_code, server.lastCode(phone));
		click(a, R.id.btn_next, "验证码正确");
		ModifyPwdActivity m = TestSupport.next(a);
		type(m, R.id.et_newpwd, "xyz789");
		click(m, R.id.btn_complete, "修改密码成功");
		ModifyPwdSuccessActivity s = TestSupport.next(m);
		assertEquals("密码修改成功，返回个人中心", text(s, R.id.tv_hint));
		s.findViewById(R.id.btn_goback).performClick();
		assertEquals(".ui.activity.MainActivity 3", started(s));
		// LoginUtils holds the new password after the change.
		assertEquals("xyz789", LoginUtils.getInstance().getUserPassword());

		tryLogin(phone, "abc123");
		waitFor(() -> ShadowToast.showedToast("密码错误"));
		login(phone, "xyz789");
		assertEquals("", pref("password_bak")); // "remember password" is off
	}

	@Test
	public void nicknameComesBackToSettingsAndHolds() throws Exception {
		String phone = newUser("abc123");
		login(phone, "abc123");
		SettingActivity s = open(SettingActivity.class);
		// A new account's default nickname is 用户 plus the phone's last four digits, e.g.
		// 13512345678 gives 用户5678.
		assertEquals("用户" + phone.substring(7), text(s, R.id.tv_nick1));
		assertEquals(phone, text(s, R.id.tv_phone));
		s.findViewById(R.id.rl_nick).performClick();
		// Peeked, not taken, so the result can be handed back for the same request below.
		Intent request = shadowOf(s).peekNextStartedActivityForResult().intent;
		ModifyUserInfoActivity m = TestSupport.next(s);
		assertEquals("昵称", text(m, R.id.tv_title));
		// Saving the unchanged name, then a blank one, is refused before 小王 is accepted.
		click(m, R.id.btn_right, "未修改");
		type(m, R.id.et_detail, " ");
		click(m, R.id.btn_right, "输入内容为空");
		type(m, R.id.et_detail, "小王");
		click(m, R.id.btn_right, "修改成功");
		assertTrue(m.isFinishing());
		// Robolectric does not deliver the result on its own, so the finished screen's result code
		// and data are passed to settings by hand.
		shadowOf(s).receiveResult(request, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals("小王", text(s, R.id.tv_nick1));
		assertEquals("小王", text(s, R.id.tv_nick2));

		// Wiping preferences and logging in again shows the nickname comes back from the server.
		SharedPeferencesUtils.clear(AppApplication.getContext());
		login(phone, "abc123");
		assertEquals("小王", pref("real_name"));
	}

	@Test
	public void boundPhoneIsTheLoginNameAfterwards() throws Exception {
		String phone = newUser("abc123"), newPhone = phone();
		login(phone, "abc123");
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.rl_phone).performClick();
		PhoneManageActivity p = TestSupport.next(s);
		assertEquals(phone, text(p, R.id.tv_phone));
		p.findViewById(R.id.btn_unbind).performClick();
		BindOldPhoneActivity o = TestSupport.next(p);
		assertEquals(phone, text(o, R.id.et_phone));
		type(o, R.id.et_phone, "13800138000");
		click(o, R.id.btn_code, "手机号码不正确！");
		type(o, R.id.et_phone, phone);
		click(o, R.id.btn_code, "发送成功");
		type(o, R.id.et_code, server.lastCode(phone));
		click(o, R.id.btn_next, "验证码正确");
		BindNewPhoneActivity n = TestSupport.next(o);
		type(n, R.id.et_phone, "13800138000");
		click(n, R.id.btn_code, "发送成功");
		type(n, R.id.et_code, server.lastCode("13800138000"));
		// 13800138000 already belongs to an account, so binding it is refused.
		click(n, R.id.btn_next, "手机号已有人绑定");
		// Moves the looper past the 60 second countdown, so the code button can send again.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		type(n, R.id.et_phone, newPhone);
		click(n, R.id.btn_code, "发送成功");
		type(n, R.id.et_code, server.lastCode(newPhone));
		click(n, R.id.btn_next, "修改绑定手机号成功");
		// The success screen is started without a whichpage extra, hence -1.
		assertEquals(".ui.activity.BindPhoneSuccessActivity -1", started(n));
		assertEquals(newPhone, pref("user_name"));

		// The old phone no longer logs in; the new phone logs in with the same password.
		tryLogin(phone, "abc123");
		waitFor(() -> ShadowToast.showedToast("用户名不存在"));
		login(newPhone, "abc123");
	}

	@Test
	public void logoutClearsTheSession() throws Exception {
		login("13800138000", "abc123");
		// Makes sure the IM user is set, so that clearing it on logout can be checked.
		waitFor(() -> "1001".equals(RongIM.getInstance().getCurrentUserId()));
		SettingActivity s = open(SettingActivity.class);
		s.findViewById(R.id.btn_exit).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(d.getWindow().getDecorView()).contains("确定退出"));
		// Confirming clears the login flag, userid and the IM user, and opens MainActivity on
		// whichpage 0.
		d.findViewById(R.id.btn_sure).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertFalse(logined());
		assertEquals("", pref("userid"));
		assertNull(RongIM.getInstance().getCurrentUserId());
		assertEquals(".ui.activity.MainActivity 0", started(s));
	}
}
