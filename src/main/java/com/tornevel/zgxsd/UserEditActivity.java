/*
 * Lets the user edit their profile: avatar, nickname, location, gender and birthday. init() fills
 * the form from the User passed in the launching Intent. The avatar can be replaced from the
 * camera or the gallery; on save, the displayed avatar is written to external storage and sent
 * with the form fields through UserHttpService. UserEditHandler receives the reply on the main
 * thread and, on success, copies the form values into the application's current user. The avatar
 * file path (mPicturePath) and the server icon path (mIconPath) are kept as fields shared between
 * these steps.
 */
package com.tornevel.zgxsd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.UserHttpService;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.utils.Constant;
import com.tornevel.zgxsd.utils.HttpConstant;
import com.tornevel.zgxsd.utils.Utils;
import com.loopj.android.image.SmartImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 个人信息的编辑页面
 * 一.形参说明如下：
 * mApp：用来获取和设置User
 * mUser：用来初始化当前要编辑的个人信息
 */
public class UserEditActivity extends BaseActivity {

	private ZgxsdApplication mApp;
	private ImageView mBoyIv;
	private ImageView mGirlIv;
	private EditText mNickNameEt;
	private EditText mLocationEt;
	private TextView mBirthdayTv;
	private RadioGroup mSexRg;
	/**
	 * Written only by saveUserToApp(), under the key "headicon", and only when the server returned
	 * an icon path.
	 */
	private SharedPreferences mPref;		// 用于保存头像路径
	private User mUser;
	/**
	 * Gender text from the incoming User; used only in init() to choose the initially highlighted
	 * button.
	 */
	private String mSex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useredit);
		setLeftButtonVisibility(View.VISIBLE); //设置左上角  -- 返回箭头 -- 按钮是否可用
		setRightButtonVisibility(View.INVISIBLE);
		setTitle(R.string.title_mine);
		init(); //初始化  UI 数据
		
		// init() never reads mApp, so assigning it afterwards works; every use comes later, from
		// the handler or onSaveUser().
		mApp = (ZgxsdApplication) getApplication(); //初始化Application   
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent .onPause(this);
	}

	//相片换完 -- 回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery screen returns a code other than RESULT_OK, so the current
		// avatar is left as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constant.REQUEST_CODE_CAMERA) {		//相机
				// The previous capture is recycled before the reference is replaced, so repeated
				// captures do not keep old bitmaps alive.
				if (mCameraBitmap != null) {
					mCameraBitmap.recycle();
				}
				// The camera intent is launched without an output file, so the result is read as a
				// Bitmap from the "data" extra.
				mCameraBitmap = (Bitmap) data.getExtras().get("data");
				mUIconSiv.setImageBitmap(mCameraBitmap);
				// Writes the capture to the shared header.jpg and sets mPicturePath; onSaveUser()
				// later overwrites that file from the drawing cache.
				saveCameraPhoto();  //保存图片
			} else if (requestCode == Constant.REQUEST_CODE_GALLERY) {		//图库

				Uri uri = data.getData();
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), uri);
					Log.d("TAG", "width=" + bitmap.getWidth());
					Log.d("TAG", "height=" +bitmap.getHeight());
					// A gallery image is only displayed here; it reaches the server through the
					// drawing cache when the user saves.
					mUIconSiv.setImageBitmap(bitmap);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/***************************分界线---- 上面 系统自带  回调函数  ---下面自己函数 ***********************************************/
	//Handler 类
	private static class UserEditHandler extends Handler {
		/**
		 * A weak reference lets a finished activity be collected while a reply is still pending;
		 * messages arriving after that are dropped.
		 */
		private final WeakReference<UserEditActivity> mRef;

		public UserEditHandler(UserEditActivity activity) {
			mRef = new WeakReference<UserEditActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UserEditActivity act = mRef.get();  //获取弱引用
			if (act == null) {
				return;
			}
			// Dismissed before the switch, so message types other than the two handled below still
			// close the dialog.
			act.mWaitProgressDialog.dismiss(); //隐藏加载框
			switch (msg.what) {
			case HttpConstant.SERVICE_MODIFYUSERINFO://修改个人信息成功
				// The server's icon path replaces mIconPath; saveUserToApp() stores it on the user
				// and in preferences only when it is non-null.
				act.mIconPath = msg.getData().getString("icon"); //存入头像
				act.mWaitProgressDialog.dismiss(); //隐藏加载对话框
				Toast.makeText(act, act.getResources().getString(R.string.uedit_save_success), Toast.LENGTH_SHORT).show(); // 修改成功
				act.mApp.setHasModifyUser(true); //更新个人信息
				act.saveUserToApp(); //保存用户信息
				break;
			case HttpConstant.MSG_ERROR://修改个人信息失败
				act.mWaitProgressDialog.dismiss();
				// A server error text in msg.obj is shown in a dialog; without one, a generic
				// failure toast appears.
				if (msg.obj != null) {//如果有错误返回
					Utils.getErrorDialog(act, (String) msg.obj)
							.show();
				} else {
					Toast.makeText(act, act.getResources().getString(R.string.uedit_save_fail), Toast.LENGTH_SHORT).show();
				}
				act.mApp.setHasModifyUser(false); //没能成功更新个人信息
				break;
			}
		}
	}

	//性别：1 男，2 女
	private String mGender;

	//初始化界面
	private void init() {
		mPref = PreferenceManager.getDefaultSharedPreferences(this); //获取默认的 SharedPreferences
		mUIconSiv = (SmartImageView) findViewById(R.id.siv_useredit_uicon);
		// onSaveUser() reads the avatar from this cache, so it must be enabled before any save.
		mUIconSiv.setDrawingCacheEnabled(true); //开启绘图缓存，保存时从缓存取头像
		mBoyIv = (ImageView) findViewById(R.id.iv_useredit_boy);
		mGirlIv = (ImageView) findViewById(R.id.iv_useredit_girl);
		mNickNameEt = (EditText) findViewById(R.id.et_useredit_nickname_right);
		mLocationEt = (EditText) findViewById(R.id.et_useredit_location_right);
		mBirthdayTv = (TextView) findViewById(R.id.tv_useredit_birthday_right);
		mSexRg = (RadioGroup) findViewById(R.id.rg_useredit_sex);

		mWaitProgressDialog = Utils.getWaitProgressDialog(this);  //获取  加载框
		mWaitProgressDialog.setTitle(getResources().getString(R.string.uedit_save_wait)); //设置标题
		
		mUser = getIntent().getParcelableExtra("user");  //获取实体类
		if(mUser != null) {
			String uiconPath = mUser.getUicon();
			if (uiconPath != null) {
				// Remote avatars load from their URL; any other value is decoded as a local file
				// path, such as the header.jpg this screen writes.
				if (uiconPath.startsWith("http")) {
					mUIconSiv.setImageUrl(mUser.getUicon());
				} else {
					mUIconSiv.setImageBitmap(BitmapFactory.decodeFile(uiconPath));
				}
			} else {
				mUIconSiv.setImageResource(R.drawable.like_bg_avator_2);
			}

			mBirthdayTv.setText(mUser.getBirthday());
			mNickNameEt.setText(mUser.getUname());
			mLocationEt.setText(mUser.getLocation());
			mNickNameEt.setSelection(mNickNameEt.getText().toString().length());  //调整 "光标的位置" 到末尾
			mLocationEt.setSelection(mLocationEt.getText().toString().length());
			mSex = mUser.getGender(); //获取性别
			
			// The incoming gender is matched against the two localized labels; any other value
			// leaves both buttons unselected and mGender null.
			if (getResources().getString(R.string.uedit_boy).equals(mSex)) {
				selectBoy();//选中男
			} else if (getResources().getString(R.string.uedit_girl).equals(mSex)) {
				selectGirl();  //选中女
			}
		}

		//设置监听
		mSexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_useredit_boy:
					selectBoy(); //选中男
					break;
				case R.id.rbtn_useredit_girl:
					selectGirl();
					break;
				default:
					break;
				}
			}
		});

		// 选择调用相机或图库的
		mChangeIconDialog = new AlertDialog.Builder(this).setTitle("获取图片")
				.setItems(new String[] { "相机", "图库" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the camera and item 1 the gallery; each result comes back
						// to onActivityResult() with its request code.
						if (which == 0) { //相机
							Intent imageCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(imageCapture, Constant.REQUEST_CODE_CAMERA);
						} else if (which == 1) { //图库
							Intent intent = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, Constant.REQUEST_CODE_GALLERY);
						}
					}
				})
				.create();
	}

	//保存当前用户
	private void saveUserToApp() {
		// Values are taken from the views again rather than from the request, so nickname and
		// location are stored untrimmed.
		String birthday = mBirthdayTv.getText().toString();
		String nickname = mNickNameEt.getText().toString();
		String location = mLocationEt.getText().toString();
		// Stays null when no gender was selected, and that null is written to the user.
		String gender = null;
		if ("1".equals(mGender)) {
			gender = "男";
		} else if("2".equals(mGender)) {
			gender = "女";
		}
		// The application's current user is changed in place and then passed back through
		// setUser().
		User user = mApp.getCurrentUser();  //获取用户信息
		user.setUname(nickname);  //设置昵称
		user.setLocation(location);  //设置地址
		user.setGender(gender);  //设置性别
		
		// Without a server icon path the user's previous avatar and the stored preference are
		// kept.
		if (mIconPath != null) {
			user.setUicon(mIconPath);  //设置头像
			mPref.edit().putString("headicon", mIconPath).commit();
		}
		user.setBirthday(birthday);

		mApp.setUser(user);  //保存到 Application
	}

	//选择男 - 切换图标
	private void selectBoy() {
		mGender = "1";
		mSexRg.check(R.id.rbtn_useredit_boy);  // 选择boy
		mBoyIv.setImageResource(R.drawable.mine_icon_boy);  //boy 亮了
		mGirlIv.setImageResource(R.drawable.mine_icon_girl_gray); //girl 变黑白
	}

    //选择女  -- 切换图标
	private void selectGirl() {
		mGender = "2";
		mSexRg.check(R.id.rbtn_useredit_girl);  //选择girl
		mBoyIv.setImageResource(R.drawable.mine_icon_boy_gray); //boy 变黑白, girl 亮了 
		mGirlIv.setImageResource(R.drawable.mine_icon_girl);
	}

	/**************************以下是用户相关方法**********************************/
	private SmartImageView mUIconSiv; //头像
	private Bitmap mCameraBitmap;  // 相机获取到的 位图
	private String mPicturePath;  //图片的物理路径
	/**
	 * Created when the field initializers run, so it exists before onCreate() and is handed to
	 * every UserHttpService request.
	 */
	private Handler mHandler = new UserEditHandler(this);  //创建 Handler 对象
	private ProgressDialog mWaitProgressDialog;  //加载对话框 实例
	private AlertDialog mChangeIconDialog; //修改 相机 相册 实例
	private String mIconPath;
	/**
	 * Appended to the external storage root; both save methods write header.jpg in this folder.
	 */
	private static final String HEAD_ICON_PATH = "/zgxsd/headicon";  // sdcard 上面保存的文件夹 名字。最后进行  拼装

	/**
	 * 保存个人信息的点击事件
	 * @param view
	 */
	public void onSaveUser(View view) {
				
		String nickname = mNickNameEt.getText().toString().trim();
		String gender = mGender;
		String location = mLocationEt.getText().toString().trim();
		String birthday = mBirthdayTv.getText().toString().trim();
			
		// Only the trimmed nickname is checked; empty location, birthday or gender are sent as
		// they are.
		if (nickname.equals("")) { //昵称不能为空
			Toast.makeText(this, getResources().getString(R.string.uedit_nickname_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			// The avatar is read from the drawing cache enabled in init(). It overwrites
			// headicon/header.jpg, the same file saveCameraPhoto() writes, and sets mPicturePath,
			// which the request below uploads. If it cannot be written, nothing is sent.
			try {
				saveBitmap(mUIconSiv.getDrawingCache());  //获取   头像图画缓存，并且保存起来
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.uedit_save_fail),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog stays open until UserEditHandler receives a reply.
			mWaitProgressDialog.show();
			UserHttpService userService = new UserHttpService(mHandler, this);
			userService.modifyUserInfo(mApp.getUid(), mPicturePath, nickname,
					gender, location, birthday);
		}
			
	}
		
	//显示修改头像的对话框
	public void onChangeIcon(View view) {
		mChangeIconDialog.show();
	}
  
	//生日的管理。直接使用 DatePickerDialog 对着个Dialog，进行管理
	public void onBirthdayClick(View view) {
		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();  //日历，日期运算
		DatePickerDialog dialog = new DatePickerDialog(this,  //实例化对象
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						
						Calendar now = Calendar.getInstance();      //当前时间
						int nowYear = now.get(Calendar.YEAR);
						int nowMonth = now.get(Calendar.MONTH);
						int nowDay = now.get(Calendar.DAY_OF_MONTH);
						
						// Years after the current one, or more than 99 years back, are rejected;
						// for example, 100 years before now fails because the difference is above
						// 99.
						if (year > nowYear || nowYear - year > 99) {
							Toast.makeText(
									UserEditActivity.this,
									getResources().getString(
											R.string.uedit_correct_input),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// DatePicker months are 0-based, like Calendar.MONTH, so they compare
						// directly; a later month of the current year is rejected.
						if (year == nowYear && nowMonth < monthOfYear) {  //当年不能大于当年当期  这一个月
							Toast.makeText(
									UserEditActivity.this,
									getResources().getString(
											R.string.uedit_correct_input),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (year == nowYear && nowMonth == monthOfYear && nowDay < dayOfMonth) { //当年不能大于当年当期  这一天
							Toast.makeText(
									UserEditActivity.this,
									getResources().getString(
											R.string.uedit_correct_input),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Only years are compared: a birthday later in the year still counts, so a
						// date 14 years back shows the notice before the actual birthday.
						if (nowYear - year >= 14) {//年满14岁时给出提示
							Toast.makeText(UserEditActivity.this, getResources().getString(
									R.string.uedit_more_than_fourteen),
									Toast.LENGTH_SHORT).show();
						}
						// The month is stored 0-based, so 1 is added for display; January 5 in
						// year Y shows as "Y-1-5".
						mBirthdayTv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);  //设置生日的显示 
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show(); //显示选着年月日的Dialog
	}

	/**
	 * 保存相机拍摄的图片到本地sd卡
	 */
	private void saveCameraPhoto() {
		FileOutputStream fOut = null;
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			// The whole JPEG at quality 100 is built in memory first, then written in a single
			// call.
			mCameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  //把BitMap中的数据压缩到 baos 中，to 字节数组输出流，是字节流
			byte[] photoBytes = baos.toByteArray();  //把方法从 baos 中转换成字节数组的方式，输出来
			String iconDirPath = Environment.getExternalStorageDirectory()  //文件夹
					+ HEAD_ICON_PATH;
			File iconDirFile = new File(iconDirPath);
			if (!iconDirFile.exists()) {
				iconDirFile.mkdir();
			}
			String iconFileName = "header" + ".jpg";

			File iconFile = new File(iconDirPath, iconFileName);
			// Any older header.jpg is deleted so the new capture fully replaces it.
			iconFile.delete();
			if (!iconFile.exists()) {
				iconFile.createNewFile();
			}
			fOut = new FileOutputStream(iconFile);
			bos = new BufferedOutputStream(fOut);
			bos.write(photoBytes);
			// Set only after the write call returns; any exception skips it and leaves the earlier
			// path in place.
			mPicturePath = iconFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (bos != null) {
					// Closing the buffered stream flushes its bytes to the file, so the file is
					// complete only after this close.
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
	@SuppressLint("SdCardPath")
	private void saveBitmap(Bitmap bitmap) throws IOException {
		String iconDirPath = Environment.getExternalStorageDirectory()  //文件夹
				+ HEAD_ICON_PATH;
		 File iconDirFile = new File(iconDirPath);
		 if (!iconDirFile.exists()) { // 如果目录不中存在，创建这个目录  
			 // mkdirs() also creates missing parent folders.
			 iconDirFile.mkdirs();
         }  
		 String iconFileName = "header" + ".jpg";
		 File file = new File(iconDirPath, iconFileName);  // 新建文件
		 file.delete();
		 if (!file.exists()) {  
			 file.createNewFile();
	     }  
		 // Set before anything is written, so the path is known even if compression then fails.
		 mPicturePath = file.getPath();
		 // A failure to open the file propagates to onSaveUser(), which shows a failure toast and
		 // sends nothing; failures to flush or close are only logged.
		 FileOutputStream fOut = new FileOutputStream(file);
	     // PNG is lossless, so the quality argument has no effect; the data is PNG even though the
	     // file is named header.jpg.
	     bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	     try {  
	         fOut.flush();  
	     } catch (IOException e) {  
	    	 e.printStackTrace();
	     }  
	     try {  
	    	 	fOut.close();  
	     } catch (IOException e) {  
	     		e.printStackTrace();
	     }  
	}	
}
