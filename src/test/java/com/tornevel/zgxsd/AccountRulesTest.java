/*
 * Robolectric tests that submit wrong or incomplete input on the account screens and assert the
 * exact refusal toast and that the screen stays open. They also check that a relaunch restores
 * login from preferences and that a code is sent on a device with only Wi-Fi. They reuse await,
 * type and settle from AccountJobsTest, and each test starts with the server running and uid 10001
 * set on the application.
 */
package com.tornevel.zgxsd;

import static com.tornevel.zgxsd.AccountJobsTest.await;
import static com.tornevel.zgxsd.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.server.ZgxsdServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the account jobs rest on: the phone and password checks, empty fields, and the login
 * state kept across a relaunch.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	private ZgxsdApplication mApp;

	@Before
	public void setUp() {
		ZgxsdServer.start();
		mApp = (ZgxsdApplication) RuntimeEnvironment.getApplication();
		mApp.setUid("10001");
	}

	@After
	public void settle() throws Exception {
		// settle touches no instance state, so a new AccountJobsTest is enough to run it.
		new AccountJobsTest().settle();
	}

	@Test
	public void registerChecksPhonePasswordsAgreementAndCodeInOrder() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// With the phone empty the send button refuses and stays clickable, so no countdown
		// started.
		reg.findViewById(R.id.ib_send_phone).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.findViewById(R.id.ib_send_phone).isClickable());

		// Each row leaves exactly one field wrong and the others valid, so its toast names that
		// rule; ab12 breaks only the 6-to-16 length, abcdefg only the letters-and-digits rule.
		refused(reg, "", "abc123", "abc123", true, "123456", "手机号不能为空");
		refused(reg, "2380000000", "abc123", "abc123", true, "123456", "请输入正确的手机号");
		refused(reg, "13900000000", "", "", true, "123456", "密码不能为空");
		refused(reg, "13900000000", "abc123", "abc124", true, "123456", "两次输入的密码不一致");
		refused(reg, "13900000000", "ab12", "ab12", true, "123456", "密码长度须为6到16位");
		refused(reg, "13900000000", "abcdefg", "abcdefg", true, "123456", "密码须由字母和数字组成");
		refused(reg, "13900000000", "abc123", "abc123", false, "123456", "请先同意服务协议");
		refused(reg, "13900000000", "abc123", "abc123", true, "", "验证码不能为空");
	}

	/**
	 * Fills every field, sets the agreement box, taps register, then checks the toast and that the
	 * form stays usable.
	 */
	private static void refused(RegisterActivity reg, String phone, String pwd, String pwd2, boolean agree,
			String code, String toast) {
		type(reg, R.id.et_register_phone, phone);
		type(reg, R.id.et_register_password, pwd);
		type(reg, R.id.et_register_password2, pwd2);
		type(reg, R.id.et_register_check, code);
		((CheckBox) reg.findViewById(R.id.check_register)).setChecked(agree);
		reg.findViewById(R.id.btn_register_register).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Nothing was sent: the form is still open for changes.
		assertTrue(reg.findViewById(R.id.et_register_phone).isEnabled());
		assertTrue(reg.findViewById(R.id.btn_register_register).isClickable());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_phone_id, "13800000001");
		// A blank password counts as empty; the refusal comes before any progress dialog or
		// request.
		type(login, R.id.et_login_pwd, "  ");
		login.findViewById(R.id.iv_login_signin).performClick();
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(login.isFinishing());

		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		// Forgot password checks the phone first and the code second, and starts no reset screen
		// while either is missing.
		forgot.findViewById(R.id.iv_login_next).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.et_phonenumber, "13800000001");
		forgot.findViewById(R.id.iv_login_next).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forgot).getNextStartedActivity());

		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(feedback, R.id.ed_feedback_content, "   ");
		feedback.doSendFeedback(null);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		// An empty User leaves the nickname blank, so saving is refused and the screen stays open.
		mApp.setUser(new User());
		CompleteUserInfoActivity complete = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
		complete.onSaveUser(null);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(complete.isFinishing());
	}

	@Test
	public void profileSaveWhereTheAvatarCannotBeWrittenFailsWithItsNotice() throws Exception {
		// The avatar's folder cannot be made: a file stands in its place.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "zgxsd/headicon").createNewFile());
		User user = new User();
		user.setUname("小明");
		Intent intent = new Intent(mApp, UserEditActivity.class).putExtra("user", user);
		UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class, intent).setup().get();
		// Saving fails with a toast, leaves no dialog open and keeps the screen for another try.
		edit.onSaveUser(null);
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void loginStateIsKeptAcrossARelaunch() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_phone_id, "13800000001");
		type(login, R.id.et_login_pwd, "abc123");
		login.onLoginById(null);
		await(login::isFinishing);
		String icon = mApp.getCurrentUser().getUicon();

		// The process ends: the application's state is gone, the preferences stay.
		mApp.setIsLogin(false);
		mApp.setUid(null);
		mApp.setUser(null);
		// Building SplashActivity is what must reload login, uid and user from the preferences
		// that the earlier login wrote.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(mApp.isLogin());
		assertEquals("10001", mApp.getUid());
		assertEquals(icon, mApp.getCurrentUser().getUicon());

		// With the restored state the mine tab opens directly instead of showing the login dialog.
		TabhostActivity tabs = Robolectric.buildActivity(TabhostActivity.class).setup().get();
		tabs.findViewById(R.id.iv_tab_mine).performClick();
		assertEquals(3, ((TabHost) tabs.findViewById(R.id.tabhost)).getCurrentTab());
		assertTrue(tabs.getCurrentActivity() instanceof MineActivity);
	}

	@Test
	public void aDeviceWithoutMobileNetworkSendsTheCode() throws Exception {
		// A Wi-Fi-only tablet on its Wi-Fi: it has no mobile network at all.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		// No mobile NetworkInfo at all, while Wi-Fi is connected; the code must still be sent.
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_register_phone, AccountJobsTest.newPhone());
		reg.findViewById(R.id.ib_send_phone).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码已发送，请查收短信", ShadowToast.getTextOfLatestToast());
	}
}
