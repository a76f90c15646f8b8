/*
 * Lets the user fill in an avatar, nickname, gender and location, then passes them to
 * UserHttpService.modifyUserInfo in one call. An avatar picked from the camera or gallery comes
 * back through onActivityResult and is written to a file on external storage. That file's path is
 * kept in picturePath for the upload. onSaveUser checks the nickname, shows a wait dialog and
 * starts the request, whose reply arrives as a Message on CompleteUserInfoHandler. On success the
 * handler copies the location into the application's current user and closes the screen; on error
 * it shows the returned text or a generic toast.
 */
package com.tornevel.zgxsd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class CompleteUserInfoActivity extends BaseActivity{
	
	/**
	 * Holds the activity only through a WeakReference, so a reply that lands after the activity is
	 * gone is ignored instead of keeping it in memory.
	 */
	private static class CompleteUserInfoHandler extends Handler{
		
		private final WeakReference<CompleteUserInfoActivity> mRef;
		
		public CompleteUserInfoHandler(CompleteUserInfoActivity activity){
			mRef = new WeakReference<CompleteUserInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CompleteUserInfoActivity act = mRef.get();
			if (act == null) {
				return;
			}
			// Dismissed for every message, including codes the switch does not handle, so the wait
			// dialog never stays up after a reply.
			act.mWaitProgressDialog.dismiss();
			
			switch(msg.what){
			case HttpConstant.SERVICE_MODIFYUSERINFO:
				act.mWaitProgressDialog.dismiss();
				Toast.makeText(act, act.getResources().getString(R.string.uedit_save_success), Toast.LENGTH_SHORT).show();
				// The application-level flag is set true here and false on error, so other screens
				// can tell whether the last save went through.
				act.mApp.setHasModifyUser(true);
				// Only the location is copied back into the stored user; nickname, gender and
				// avatar are not written to it here.
				act.saveUserToApp();
				act.finish();
				break;
			case HttpConstant.MSG_ERROR:
				act.mWaitProgressDialog.dismiss();
				if (msg.obj != null) {
					// A non-null obj is taken to be the error text and shown in a dialog; without
					// it a fixed failure toast is used.
					Utils.getErrorDialog(act, (String) msg.obj).show();
				}else {
					Toast.makeText(act, act.getResources().getString(R.string.uedit_save_fail), Toast.LENGTH_SHORT).show();
				}
				act.mApp.setHasModifyUser(false);
				break;
			default:
				break;
			}
		}
	}
	//程序全局Application
	private ZgxsdApplication mApp;
	
	private ImageView mBoyIv, mGirlIv;
	private EditText mNickNameEt;
	private EditText mLocationEt;
	private RadioGroup mSexRg;
	private SmartImageView mUIconSiv;
	private AlertDialog mChangeIconDialog;
	private ProgressDialog mWaitProgressDialog;
	
	private Bitmap mBitmap ;
	/**
	 * Path of the avatar file to upload, or null when none was saved. saveCameraPhoto and
	 * saveBitmap set it, a failed gallery write resets it, and onSaveUser passes it as it stands.
	 */
	private String picturePath;
	private Bitmap cameraBitmap;
	//用户对象
	private User mUser;
	/**
	 * "1" for boy, "2" for girl; it stays null until a radio button is picked, and onSaveUser
	 * sends it as it stands.
	 */
	private String mGender;
	private Handler mHandler = new CompleteUserInfoHandler(this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useredit);
		setTitle(R.string.title_complete_user_info);
		setLeftButtonVisibility(View.INVISIBLE);
		setRightButtonVisibility(View.INVISIBLE);
		// The shared layout's birthday row is UserEditActivity's (onBirthdayClick); it is not sent from here.
		((View) findViewById(R.id.tv_useredit_birthday_right).getParent()).setVisibility(View.GONE);
		mApp = (ZgxsdApplication) getApplication();
		
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode==RESULT_OK){
			if (requestCode==Constant.REQUEST_CODE_CAMERA) {
				// The earlier camera bitmap is recycled before it is replaced, so repeated
				// captures do not keep old pixel buffers alive.
				if (cameraBitmap != null) cameraBitmap.recycle();
				// No output URI was given to the camera, so it returns only a small bitmap in the
				// "data" extra.
				cameraBitmap = (Bitmap) data.getExtras().get("data");
				mUIconSiv.setImageBitmap(cameraBitmap);
				saveCameraPhoto();
			}else if(requestCode==Constant.REQUEST_CODE_GALLERY){
				Uri uri = data.getData();
				// Only the picked row's _id is read; the thumbnail is then looked up by that id.
				Cursor cursor = this.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);
				cursor.moveToFirst();
				// 获取到用户选中图片的 ID
				int imageId = cursor.getInt(0);
				// Kind 1 is MediaStore's MINI_KIND thumbnail, not the full-size image.
				mBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), imageId, 1, null);
				mUIconSiv.setImageBitmap(mBitmap);
				try {
					// saveBitmap points picturePath at header.png before writing, so the catch
					// below must clear it when the write fails.
					saveBitmap();
				} catch (IOException e) {
					// Not written: no picture is uploaded.
					picturePath = null;
					cursor.close();
					e.printStackTrace();
				}
				
				cursor.close();
			}
		}
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		mUIconSiv = (SmartImageView) findViewById(R.id.siv_useredit_uicon);
		mUIconSiv.setDrawingCacheEnabled(true);
		mBoyIv = (ImageView) findViewById(R.id.iv_useredit_boy);
		mGirlIv = (ImageView) findViewById(R.id.iv_useredit_girl);
		mNickNameEt = (EditText) findViewById(R.id.et_useredit_nickname_right);
		mLocationEt = (EditText) findViewById(R.id.et_useredit_location_right);
		mSexRg = (RadioGroup) findViewById(R.id.rg_useredit_sex);
		mWaitProgressDialog = Utils.getWaitProgressDialog(this);
		mWaitProgressDialog.setTitle(getResources().getString(R.string.uedit_save_wait));
		
		mUser = mApp.getCurrentUser();
		mUIconSiv.setImageResource(R.drawable.like_bg_avator_2);
		// 选择性别
		mSexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rbtn_useredit_boy:
						selectBoy();
						break;
					case R.id.rbtn_useredit_girl:
						selectGirl();
						break;
				}
			}
		});
		
		mChangeIconDialog = new AlertDialog.Builder(this)
			.setTitle("获取图片")
			.setItems(new String[]{"相机", "图库"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, Constant.REQUEST_CODE_CAMERA);
					}else if(which==1){
						Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			            startActivityForResult(intent, Constant.REQUEST_CODE_GALLERY);
					}
				}
			}).create();
	}
	
	private void saveUserToApp() {
		// Unlike onSaveUser, this reads the location untrimmed, so "  Paris " is stored with its
		// spaces.
		String location = mLocationEt.getText().toString();
		
		User user = mApp.getCurrentUser();
		user.setLocation(location);
		
		mApp.setUser(user);
	}

	/**
	 * 选择boy
	 */
	private void selectBoy() {
		mGender = "1";
		mSexRg.check(R.id.rbtn_useredit_boy);
		mBoyIv.setImageResource(R.drawable.mine_icon_boy);
		mGirlIv.setImageResource(R.drawable.mine_icon_girl_gray);
	}
	
	/**
	 * 选择girl
	 */
	private void selectGirl() {
		mGender = "2";
		mSexRg.check(R.id.rbtn_useredit_girl);
		mBoyIv.setImageResource(R.drawable.mine_icon_boy_gray);
		mGirlIv.setImageResource(R.drawable.mine_icon_girl);
	}
	
	/**
	 * 保存用户
	 * @param view
	 */
	public void onSaveUser(View view) {
		// Trimming makes a blank nickname count as empty: "   " becomes "", shows the toast, and
		// no request is sent.
		String nickName = mNickNameEt.getText().toString().trim();
		String gender = mGender;
		String location = mLocationEt.getText().toString().trim();
		
		if (nickName.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.uedit_nickname_empty), Toast.LENGTH_SHORT).show();
		}else {
			mWaitProgressDialog.show();
			// The wait dialog stays up until CompleteUserInfoHandler gets SERVICE_MODIFYUSERINFO
			// or MSG_ERROR.
			new UserHttpService(mHandler, this).modifyUserInfo(mApp.getUid(), picturePath, nickName, gender, location, null);
		}
	}
	
	public void onChangeIcon(View view) {
		mChangeIconDialog.show();
	}
	/**
	 * Encodes cameraBitmap as JPEG at quality 100 into memory, then writes it to temple/temp.jpg
	 * on external storage. picturePath is set only when every step up to the write succeeds; any
	 * exception leaves it unchanged.
	 */
	private void saveCameraPhoto() {
		 ByteArrayOutputStream baos=null;
		 FileOutputStream fos=null;
		 BufferedOutputStream bos=null;
		 try{
		   baos = new ByteArrayOutputStream();
		   cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		   byte[] photoBytes = baos.toByteArray();
		   String photoPath = Environment.getExternalStorageDirectory()+"/temple";
		   File dir = new File(photoPath);
		   if(!dir.exists())
		   {
			   // mkdir creates only this last folder, relying on the storage root already
			   // existing.
			   dir.mkdir();
		   }
		   File myPhoto = new File(photoPath,"temp.jpg");
		   // Any earlier temp.jpg is removed so each capture starts from a fresh file.
		   myPhoto.delete();
		   if(!myPhoto.exists())
		   {
		     myPhoto.createNewFile();
		   }
		   fos=new FileOutputStream(myPhoto);
		   bos=new BufferedOutputStream(fos);
		   bos.write(photoBytes);
		   // The bytes may still sit in bos's buffer here; closing bos in the finally block
		   // flushes them into the file.
		   picturePath = myPhoto.getPath();
		 }
		 catch(Exception e)
		 {
		   e.printStackTrace();
		 }
		 finally{
		   if (baos != null) {
		     try
		     {
		       baos.close();
		     }
		     catch(Exception e)
		     {
		       e.printStackTrace();
		     }
		   }
		   // bos is closed before fos so that its buffered bytes reach the stream first.
		   if (bos != null) {
		     try
		     {
		       bos.close();
		     }
		     catch(Exception e)
		     {
		       e.printStackTrace();
		     }
		   }
		   if (fos != null) {
		     try
		     {
		       fos.close();
		     }
		     catch(Exception e)
		     {
		       e.printStackTrace();
		     }
		   }
		 }
	}
	/**
	 * Writes the gallery thumbnail as PNG to zgxsd/header.png on external storage, making that
	 * folder if it is missing. An IOException (file not created or opened) reaches the caller.
	 */
	@SuppressLint("SdCardPath")
	public void saveBitmap() throws IOException
	{	  
	  picturePath = Environment.getExternalStorageDirectory()+"/zgxsd/header.png";
	  File f = new File(picturePath);
	
	  f.getParentFile().mkdirs();
	  f.createNewFile();
	  FileOutputStream fOut = new FileOutputStream(f);
	  // PNG is lossless, so the quality value of 100 has no effect on the output.
	  mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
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
