/*
 * Robolectric tests that drive the account screens from start to end. Each test builds activities,
 * types into their fields, clicks, and checks toasts, started intents, result codes, the
 * application object and the default shared preferences, while the screens send requests to
 * ZgxsdServer, started in setUp. Replies come back off the test's own flow, so await polls a
 * condition while idling the main looper, and settle drains late replies after each test. Accounts
 * that must exist beforehand are made by registerOnServer, which posts directly to the server with
 * a fresh number from newPhone.
 */
package com.tornevel.zgxsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tornevel.zgxsd.testing.DeviceProvider;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.server.ZgxsdServer;
import com.tornevel.zgxsd.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs (issue 6), each run from its screen against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Seeds newPhone's counter from the clock so each run starts from a different number; %
	 * 90000000 keeps it within the eight digits newPhone pads to.
	 */
	private static int sPhone = (int) (System.nanoTime() % 90000000);

	private ZgxsdApplication mApp;
	private SharedPreferences mPref;

	@Before
	public void setUp() {
		// post calls start() again and uses its return value as the base URL.
		ZgxsdServer.start();
		mApp = (ZgxsdApplication) RuntimeEnvironment.getApplication();
		mPref = PreferenceManager.getDefaultSharedPreferences(mApp);
	}

	/** Lets the replies still on their way (the tabs load their lists) arrive within this test. */
	@After
	public void settle() throws Exception {
		// Ten rounds of a 50 ms sleep and an idle, about half a second, each round running
		// whatever reached the main looper meanwhile.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	// ---- 1. main tabs

	@Test
	public void tabsSwitchAndMineAsksForLoginFirst() throws Exception {
		// setup() takes the activity through create, start, resume and visible, so the tab host
		// and its first tab exist before the checks.
		TabhostActivity tabs = Robolectric.buildActivity(TabhostActivity.class).setup().get();
		TabHost host = tabs.findViewById(R.id.tabhost);
		// Tab 0 is home; the test walks sing (1), dub (2) and mine (3) by their icons and checks
		// that the pressed icon follows the selection while the previous one returns to normal.
		assertEquals(0, host.getCurrentTab());
		assertIcon(tabs, R.id.iv_tab_home, R.drawable.plaza_tabbar_btn_index_pressed);

		tabs.findViewById(R.id.iv_tab_sing).performClick();
		assertEquals(1, host.getCurrentTab());
		assertTrue(child(tabs) instanceof SingActivity);
		assertIcon(tabs, R.id.iv_tab_sing, R.drawable.plaza_tabbar_btn_sing_pressed);
		assertIcon(tabs, R.id.iv_tab_home, R.drawable.plaza_tabbar_btn_index_normal);

		tabs.findViewById(R.id.iv_tab_dub).performClick();
		assertEquals(2, host.getCurrentTab());
		assertTrue(child(tabs) instanceof DubActivity);

		// Not logged in: the login dialog, and the tab stays.
		tabs.findViewById(R.id.iv_tab_mine).performClick();
		assertEquals(2, host.getCurrentTab());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先登录", shadowOf(dialog).getTitle().toString());
		// The neutral button leads to registration; the dialog is opened again below for the
		// positive button, which leads to login.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling runs the work the click posted before the started activity is read.
		ShadowLooper.idleMainLooper();
		assertEquals(RegisterActivity.class.getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());
		tabs.findViewById(R.id.iv_tab_mine).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf((Activity) tabs).getNextStartedActivity().getComponent().getClassName());

		// Login state and uid set straight on the application are enough for the mine tab to open
		// without the login screen.
		mApp.setIsLogin(true);
		mApp.setUid("10001");
		tabs.findViewById(R.id.iv_tab_mine).performClick();
		assertEquals(3, host.getCurrentTab());
		assertTrue(child(tabs) instanceof MineActivity);
		assertIcon(tabs, R.id.iv_tab_mine, R.drawable.plaza_tabbar_btn_my_pressed);
		assertIcon(tabs, R.id.iv_tab_dub, R.drawable.plaza_tabbar_btn_dub_normal);
	}

	@Test
	public void localSongPickedOnSingTabReachesTheTabHost() throws Exception {
		TabhostActivity tabs = Robolectric.buildActivity(TabhostActivity.class).setup().get();
		tabs.findViewById(R.id.iv_tab_sing).performClick();
		SingActivity sing = (SingActivity) child(tabs);
		// Item 1 of the options dialog chooses a local song; the pick is started for result
		// through the tab host, so the result is handed to tabs, not to the sing child.
		sing.onSingOption(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		Intent pick = shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri song = Uri.parse("content://media/external/audio/media/7");
		// The cursor answers the song URI with title, artist and file path; the artist "<unknown>"
		// is expected back as 未知歌手 in the Accompany.
		MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA });
		row.addRow(new Object[] { "小星星", "<unknown>", "/sdcard/Music/star.mp3" });
		provide(song, row);
		shadowOf((Activity) tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));

		Intent recording = shadowOf((Activity) tabs).getNextStartedActivity();
		assertEquals(RecordingActivity.class.getName(), recording.getComponent().getClassName());
		Accompany accompany = recording.getParcelableExtra("accompany");
		assertEquals("小星星", accompany.getSong());
		assertEquals("未知歌手", accompany.getChild());
		assertEquals("/sdcard/Music/star.mp3", accompany.getAccompaniment());
		// which 2 and challenge 1 are the extras the recording screen gets for a local song.
		assertEquals(2, recording.getIntExtra("which", 0));
		assertEquals(1, recording.getIntExtra("challenge", 0));
	}

	// ---- 2. log in with phone and password

	@Test
	public void loginWithPhoneAndPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With abc124 the login is refused: a toast, the screen stays open and the application
		// stays logged out; abc123 then succeeds for the same phone.
		type(login, R.id.et_login_phone_id, "13800000002");
		type(login, R.id.et_login_pwd, "abc124");
		login.findViewById(R.id.iv_login_signin).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(mApp.isLogin());

		type(login, R.id.et_login_pwd, "abc123");
		login.findViewById(R.id.iv_login_signin).performClick();
		// A successful login finishes without starting another screen and stores uid, islogin and
		// headicon in the default preferences as well as on the application.
		await(login::isFinishing);
		assertTrue(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("10002", mPref.getString("uid", null));
		assertTrue(mPref.getBoolean("islogin", false));
		assertTrue(mApp.isLogin());
		assertEquals("10002", mApp.getUid());
		assertNotNull(mApp.getCurrentUser().getUicon());
		assertEquals(mApp.getCurrentUser().getUicon(), mPref.getString("headicon", null));
	}

	// ---- 3. third-party login

	@Test
	public void qqLoginThroughTheSignInStandIn() throws Exception {
		// This property picks the user id the third-party sign-in returns; finally clears it so no
		// other test sees it.
		System.setProperty("sharesdk.userid", "qq-10003");
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.onQQLogin(null);
			await(login::isFinishing);
			assertTrue(login.isFinishing());
			assertEquals("10003", mPref.getString("uid", null));
			assertEquals("QZone", mPref.getString("name", null));
			assertEquals("小歌手", mPref.getString("nickname", null));
			assertEquals("男", mPref.getString("gender", null));
			assertTrue(mApp.isLogin());
			assertEquals("10003", mApp.getUid());

			// Again with QQ still authorised (no sign-in screen): the same account.
			mApp.setIsLogin(false);
			LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
			again.onQQLogin(null);
			await(again::isFinishing);
			assertTrue(mApp.isLogin());
			assertEquals("10003", mApp.getUid());
		} finally {
			System.clearProperty("sharesdk.userid");
		}
	}

	// ---- 4. continue as guest after logging out

	@Test
	public void guestAfterLogout() {
		// The login_is_from_logout extra shows the guest button on the right and hides the back
		// button on the left; guest opens the tab host and finishes without logging in.
		Intent fromLogout = new Intent(mApp, LoginActivity.class).putExtra("login_is_from_logout", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromLogout).setup().get();
		View guest = login.findViewById(R.id.btn_common_activity_right);
		assertEquals(View.VISIBLE, guest.getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.btn_common_activity_left).getVisibility());
		guest.performClick();
		assertEquals(TabhostActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertFalse(mApp.isLogin());
	}

	@Test
	public void oldRegisterScreenOpensLogin() {
		// As on a device: an intent that no activity takes fails.
		shadowOf(mApp).checkActivities(true);
		// Not created: its layout is not among the resources here.
		OldRegisterActivity old = Robolectric.buildActivity(OldRegisterActivity.class).get();
		// With checkActivities on, this passes only if the intent onRegister starts resolves to a
		// declared activity.
		old.onRegister(null);
		assertEquals(LoginActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
		assertTrue(old.isFinishing());
	}

	// ---- 5. register

	@Test
	public void registerWithSmsCode() throws Exception {
		mApp.setUid("10001");
		// A fresh number, so the server has no account for it yet.
		String phone = newPhone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_register_phone, phone);
		reg.findViewById(R.id.ib_send_phone).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码已发送，请查收短信", ShadowToast.getTextOfLatestToast());
		// While the countdown runs the send button is not clickable; idling lets the countdown
		// write its resend text into the label.
		assertFalse(reg.findViewById(R.id.ib_send_phone).isClickable());
		ShadowLooper.idleMainLooper();
		assertTrue(text(reg, R.id.tv_reg_countdown).startsWith("重新发送"));

		// lastSmsCode reads the code the server issued for this phone, as the user would read it
		// from the text message.
		type(reg, R.id.et_register_check, ZgxsdServer.lastSmsCode(phone));
		type(reg, R.id.et_register_password, "sing2024");
		type(reg, R.id.et_register_password2, "sing2024");
		// Clicking the check box ticks the service agreement, which registration requires.
		reg.findViewById(R.id.check_register).performClick();
		reg.findViewById(R.id.btn_register_register).performClick();
		await(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Registration ends by opening CompleteUserInfoActivity, returning RESULT_OK and logging
		// in with the new uid; on the server the new account's name is the phone number.
		assertEquals(CompleteUserInfoActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		String uid = mPref.getString("uid", null);
		assertTrue(mPref.getBoolean("islogin", false));
		assertTrue(mApp.isLogin());
		assertEquals(uid, mApp.getUid());
		assertEquals(phone, post("/userInfo", "uid", uid).getString("name"));
	}

	@Test
	public void registerShowsTheAgreement() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.tv_serviece_agreement).performClick();
		await(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent intent = shadowOf(reg).getNextStartedActivity();
		assertEquals(6, intent.getIntExtra("service_agreement", 0));
		CopyrightNoticeActivity notice = Robolectric.buildActivity(CopyrightNoticeActivity.class, intent).setup().get();
		assertEquals("服务协议", text(notice, R.id.tv_common_activity_title));
		assertTrue(text(notice, R.id.tv_copyright_notice).contains("请在家长的陪同下使用本软件"));
	}

	// ---- 6. forgot and reset the password, then log in with the new one

	@Test
	public void forgotAndResetPasswordThenLogIn() throws Exception {
		String phone = newPhone();
		// The account is made directly on the server with old111, so only the reset flow below
		// changes its password.
		String uid = registerOnServer(phone, "old111");

		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(forgot, R.id.et_phonenumber, phone);
		forgot.findViewById(R.id.iv_sendcode).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("验证码已发送，请查收短信", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.et_verification, ZgxsdServer.lastSmsCode(phone));
		forgot.findViewById(R.id.iv_login_next).performClick();
		// Next is started for result, so ForgotPasswordActivity can finish when the reset screen
		// reports RESULT_OK.
		Intent next = shadowOf(forgot).getNextStartedActivityForResult().intent;
		assertEquals(phone, next.getStringExtra("reset_password_phone"));

		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
		type(reset, R.id.et_reset_new_pwd, "new222");
		type(reset, R.id.et_reset_confirm_new_pwd, "new222");
		reset.onResetPwdSubmit(null);
		await(reset::isFinishing);
		assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		// The two screens are built separately, so the reset screen's result is delivered to
		// forgot by hand.
		shadowOf(forgot).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(forgot.isFinishing());
		// Resetting the password does not log the user in.
		assertFalse(mApp.isLogin());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_phone_id, phone);
		type(login, R.id.et_login_pwd, "new222");
		login.onLoginById(null);
		await(login::isFinishing);
		assertTrue(mApp.isLogin());
		assertEquals(uid, mApp.getUid());
	}

	// ---- 7. complete and edit the profile

	@Test
	public void completeProfileAfterRegistering() throws Exception {
		String uid = registerOnServer(newPhone(), "abc123");
		mApp.setUid(uid);
		// An empty User gives the screen a current user to fill; the uid appears in the uploaded
		// avatar's path, checked as icon/<uid>.
		mApp.setUser(new User());
		CompleteUserInfoActivity complete = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
		// For a profile being completed the birthday row is hidden.
		assertEquals(View.GONE, ((View) complete.findViewById(R.id.tv_useredit_birthday_right).getParent()).getVisibility());

		// The avatar from the camera: the device hands back its thumbnail.
		complete.onChangeIcon(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(complete).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The bitmap goes in the "data" extra, where ACTION_IMAGE_CAPTURE returns its thumbnail
		// when no output URI is given.
		shadowOf(complete).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));

		type(complete, R.id.et_useredit_nickname_right, "跳跳");
		complete.findViewById(R.id.rbtn_useredit_girl).performClick();
		type(complete, R.id.et_useredit_location_right, "上海");
		complete.onSaveUser(null);
		await(complete::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// A saved profile marks the user as modified and updates the application's current user,
		// as well as the server's record checked below.
		assertTrue(mApp.hasModifyUser());
		assertEquals("上海", mApp.getCurrentUser().getLocation());

		JSONObject info = post("/userInfo", "uid", uid);
		assertEquals("跳跳", info.getString("name"));
		assertEquals("上海", info.getString("location"));
		assertTrue(info.getString("icon").contains("icon/" + uid));
	}

	@Test
	public void completeProfileWithAGalleryPicture() throws Exception {
		String uid = registerOnServer(newPhone(), "abc123");
		mApp.setUid(uid);
		mApp.setUser(new User());
		// The app's folder is not on the storage (yet): the storage came after the app's start.
		try (Stream<Path> tree = Files.walk(new File(Environment.getExternalStorageDirectory(), "zgxsd").toPath())) {
			// Reverse path order deletes files before the folders holding them, since File.delete
			// cannot remove a folder that is not empty.
			tree.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		CompleteUserInfoActivity complete = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
		complete.onChangeIcon(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(complete).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());

		// The device's photo 42 and its thumbnail.
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42);
		// The provider needs only an _id column; the picture itself comes from the thumbnail
		// bitmap stubbed into the media store below.
		MatrixCursor row = new MatrixCursor(new String[] { "_id" });
		row.addRow(new Object[] { 42 });
		provide(picked, row);
		ShadowMediaStore.setStubBitmapForThumbnails(picture(Color.YELLOW));
		shadowOf(complete).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

		type(complete, R.id.et_useredit_nickname_right, "圆圆");
		complete.onSaveUser(null);
		await(complete::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(post("/userInfo", "uid", uid).getString("icon").contains("icon/" + uid));
	}

	@Test
	public void editProfileWithBirthday() throws Exception {
		String uid = registerOnServer(newPhone(), "abc123");
		mApp.setUid(uid);
		User user = new User();
		user.setUname("小明");
		user.setGender("男");
		user.setLocation("北京");
		mApp.setUser(user);
		// The user is passed as the "user" extra, and the edit screen fills its fields from it,
		// e.g. the nickname and the boy icon checked next.
		Intent edit = new Intent(mApp, UserEditActivity.class).putExtra("user", user);
		UserEditActivity ue = Robolectric.buildActivity(UserEditActivity.class, edit).setup().get();
		assertEquals("小明", text(ue, R.id.et_useredit_nickname_right));
		assertIcon(ue, R.id.iv_useredit_boy, R.drawable.mine_icon_boy);

		// The avatar from the gallery.
		ue.onChangeIcon(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(ue).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		// Here the gallery answers with a file URI to a PNG in the cache folder rather than a
		// media store URI.
		File photo = new File(mApp.getCacheDir(), "face.png");
		try (OutputStream out = new FileOutputStream(photo)) {
			picture(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(ue).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		ue.onBirthdayClick(null);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 2 is March and the screen shows 2015-3-5, with no
		// zero padding.
		date.updateDate(2015, 2, 5);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2015-3-5", text(ue, R.id.tv_useredit_birthday_right));

		ue.findViewById(R.id.rbtn_useredit_girl).performClick();
		type(ue, R.id.et_useredit_nickname_right, "小明明");
		ue.onSaveUser(null);
		// Waits for this exact text rather than any toast.
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		User kept = mApp.getCurrentUser();
		assertEquals("小明明", kept.getUname());
		assertEquals("女", kept.getGender());
		assertEquals("2015-3-5", kept.getBirthday());
		// The kept icon is the uploaded path, also stored under headicon.
		assertTrue(kept.getUicon().contains("icon/" + uid));
		assertEquals(kept.getUicon(), mPref.getString("headicon", null));
		JSONObject info = post("/userInfo", "uid", uid);
		assertEquals("小明明", info.getString("name"));
	}

	@Test
	public void cropAPicture() throws Exception {
		// Storage is reported as mounted before cropping; the written file is then expected under
		// zgxsd/dub/userimage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File png = new File(mApp.getCacheDir(), "photo.png");
		try (OutputStream out = new FileOutputStream(png)) {
			picture(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(mApp, CropActivity.class).putExtra("bundle_uri_image", Uri.fromFile(png).toString());
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		// setup() does not report window focus, so focus is given by hand before the OK button is
		// pressed.
		crop.onWindowFocusChanged(true);
		crop.findViewById(R.id.btn_ok).performClick();
		await(crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Uri written = shadowOf(crop).getResultIntent().getData();
		assertEquals("file", written.getScheme());
		assertTrue(written.getPath().contains("zgxsd/dub/userimage"));
		assertTrue(new File(written.getPath()).length() > 0);

		// The same intent in a second activity: cancel finishes it with RESULT_CANCELED.
		CropActivity cancel = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
		cancel.findViewById(R.id.btn_cancel).performClick();
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
	}

	// ---- 8. settings

	@Test
	public void settingsUpdateCheckAndVersionNotes() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The app reports 1.2 while the server offers 1.3, so clicking the version line starts an
		// ACTION_VIEW download of the 1.3 apk.
		assertEquals("当前版本：1.2", text(setting, R.id.tv_setting_version));
		setting.findViewById(R.id.tv_setting_version).performClick();
		await(() -> shadowOf(setting).peekNextStartedActivity() != null);
		Intent download = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getData().toString().endsWith("zgxsd-1.3.apk"));

		// The version notes open the same notice screen as the agreement, with its own title and
		// text.
		setting.findViewById(R.id.tv_setting_version_declare).performClick();
		await(() -> shadowOf(setting).peekNextStartedActivity() != null);
		Intent notes = shadowOf(setting).getNextStartedActivity();
		CopyrightNoticeActivity notice = Robolectric.buildActivity(CopyrightNoticeActivity.class, notes).setup().get();
		assertEquals("版本说明", text(notice, R.id.tv_common_activity_title));
		assertTrue(text(notice, R.id.tv_copyright_notice).contains("1.3 版本说明"));

		// An app version with a two-digit part is still older than the server's 1.3.
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionName = "1.2.10";
		SettingActivity older = Robolectric.buildActivity(SettingActivity.class).setup().get();
		older.findViewById(R.id.tv_setting_version).performClick();
		await(() -> shadowOf(older).peekNextStartedActivity() != null);
		assertTrue(shadowOf(older).getNextStartedActivity().getData().toString().endsWith("zgxsd-1.3.apk"));
	}

	@Test
	public void sendFeedback() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_setting_version_feedback).performClick();
		// The feedback screen is built from the intent the settings screen started.
		Intent intent = shadowOf(setting).getNextStartedActivity();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
		type(feedback, R.id.ed_feedback_content, "希望多一些儿歌");
		feedback.doSendFeedback(null);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("反馈已提交，谢谢你", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutFromMineSettingsOpensLoginFromLogout() throws Exception {
		mApp.setUid("10001");
		mApp.setIsLogin(true);
		mApp.setUser(new User());
		// Preferences are filled as well, so the test can see logout remove islogin and headicon.
		mPref.edit().putString("uid", "10001").putBoolean("islogin", true).putString("headicon", "x").commit();
		TabhostActivity tabs = Robolectric.buildActivity(TabhostActivity.class).setup().get();
		tabs.findViewById(R.id.iv_tab_mine).performClick();
		MineActivity mine = (MineActivity) child(tabs);
		// The right header button on the mine tab opens settings for result through the tab host.
		mine.findViewById(R.id.iv_common_activity_right).performClick();

		Intent settings = shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
		// Logout clears the application's login and user, removes the keys from the preferences
		// and finishes with RESULT_OK.
		setting.onLogout(null);
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertFalse(mApp.isLogin());
		assertNull(mApp.getCurrentUser());
		assertFalse(mPref.contains("islogin"));
		assertFalse(mPref.contains("headicon"));

		// Given that result, the tab host opens LoginActivity with login_is_from_logout and
		// finishes itself.
		shadowOf((Activity) tabs).receiveResult(settings, Activity.RESULT_OK, null);
		Intent login = shadowOf((Activity) tabs).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("login_is_from_logout", false));
		assertTrue(tabs.isFinishing());
	}

	// ---- helpers

	static void await(Callable<Boolean> done) throws Exception {
		// Up to 100 checks 50 ms apart, about five seconds; on timeout it returns quietly, so each
		// caller asserts the condition itself afterwards.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Types into a field the way a user does: it takes the focus first (Robolectric's activity
	 * shadow reports the focused view only when told).
	 */
	static void type(Activity act, int id, String text) {
		EditText field = act.findViewById(id);
		field.requestFocus();
		shadowOf(act).setCurrentFocus(field);
		// setText on the focused field is what the screens later read back.
		field.setText(text);
	}

	/** The current tab's activity (Robolectric's activity shadow answers getParent only when told). */
	static Activity child(TabhostActivity tabs) {
		Activity child = tabs.getCurrentActivity();
		shadowOf(child).setParent(tabs);
		return child;
	}

	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	static void assertIcon(Activity act, int id, int drawable) {
		// getCreatedFromResId tells which resource the drawable was loaded from, and that id is
		// compared with the expected one.
		assertEquals(drawable, shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	/** What the device's media store answers for the picked item. */
	static void provide(Uri uri, final Cursor cursor) {
		// Registered for the URI's authority, the provider answers every query routed to it with
		// the same cursor, whatever the projection, selection or order.
		ShadowContentResolver.registerProviderInternal(uri.getAuthority(), new DeviceProvider() {
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return cursor; }
		});
	}

	static String newPhone() {
		// 139 plus eight zero-padded digits gives an 11-digit number, e.g. counter 1234 gives
		// 13900001234; the post-increment hands each call a new number.
		return "139" + String.format("%08d", sPhone++);
	}

	static Bitmap picture(int color) {
		// A 120 by 90 bitmap filled with one colour, small enough to pass as a camera thumbnail or
		// gallery photo.
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** An account made straight on the server (as another phone would): its uid. */
	static String registerOnServer(String phone, String pwd) throws Exception {
		// Asks for an SMS code with pictype 1, then registers with that code; both password fields
		// carry Utils.MD5 of the plain password.
		post("/getValidateCode", "phoneid", phone, "pictype", "1");
		String md5 = Utils.MD5(pwd);
		return post("/userReg", "phoneid", phone, "validateCd", ZgxsdServer.lastSmsCode(phone),
				"firstpwd", md5, "secondpwd", md5).getString("uid");
	}

	static JSONObject post(String path, String... pairs) throws Exception {
		// Every body starts with vsn=1.2 and ctype=1; pairs are read as name, value, name, value,
		// so their count must be even, and only the values are URL-encoded.
		StringBuilder form = new StringBuilder("vsn=1.2&ctype=1");
		for (int i = 0; i < pairs.length; i += 2) {
			form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		// start() returns the base URL that the path is appended to.
		HttpURLConnection c = (HttpURLConnection) new URL(ZgxsdServer.start() + path).openConnection();
		c.setDoOutput(true);
		// setDoOutput makes the request a POST; the body is written first, and getInputStream then
		// reads the whole reply as one JSON object.
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
