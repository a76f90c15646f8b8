/*
 * Static helpers shared by the app's screens: building the default uid/vsn/ctype parameters for
 * HTTP requests, creating progress, error and login dialogs, checking the network, turning
 * millisecond values into text, validating passwords and phone numbers, hashing with MD5, and
 * reading, scaling, saving and deleting image files. The class keeps no state, and each method
 * works on its own arguments. A few methods call each other: checkPassword runs checkPwdLength and
 * then checkPwdRegular, showErrorMessage falls back to showDefaultErrorMessage, and decodeUri
 * takes its sample size from scale. writeBitmapToStorage is the save step that WriteFileAsyncTask
 * runs off the main thread.
 */
package com.tornevel.zgxsd.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.tornevel.zgxsd.LoginActivity;
import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.RegisterActivity;
import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.UpdateWatchTimesHttp;
import com.tornevel.zgxsd.model.Content;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 该类为工具类
 */
@SuppressLint("DefaultLocale")
public class Utils {
	/**
	 * 用多表单上传数据
	 * @param uid
	 * @return
	 */
	public static MultipartEntity getDefaultMultipartEntity(String uid) {
		// Stays null when StringBody rejects the encoding, so callers must check for a null entity
		// before sending it.
		MultipartEntity mutipartEntity=null;
		try {
			// The null second argument is the boundary, and UTF-8 is used as the charset for the
			// parts.
			mutipartEntity=new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,null,Charset.forName("UTF-8"));
			// The three fields match getDefaultParams and getPageParams, so a change to the
			// version or ctype has to be made in all three places.
			mutipartEntity.addPart("uid", new StringBody(uid));
			mutipartEntity.addPart("vsn", new StringBody("1.2"));
			mutipartEntity.addPart("ctype", new StringBody(String.valueOf(Constant.CTYPE)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			mutipartEntity=null;
		}
		return mutipartEntity;
	}
	
	/**
	 * 默认参数,创建对象,并且赋值
	 * @return
	 */
	public static RequestParams getDefaultParams(String uid) {
		// The map holds only the fields every request carries, and callers add their own fields to
		// the returned object.
		RequestParams params=new RequestParams();
		params.put("uid",uid);
		params.put("vsn", "1.2");
		params.put("ctype", String.valueOf(Constant.CTYPE));
		return params;
	}
	/**
	 * 默认参数,创建对象,并且赋值
	 * @return
	 */
	public static RequestParams getPageParams(String uid,int page, int pageNum) {
		RequestParams params=new RequestParams();
		params.put("uid",uid);
		params.put("vsn", "1.2");
		params.put("ctype", String.valueOf(Constant.CTYPE));
		// Both paging values are sent as decimal strings, for example page 2 with 20 per page
		// gives "2" and "20".
		params.put("page", String.valueOf(page));
		params.put("pageNum", String.valueOf(pageNum));
		return params;
	}
	
	/**
	 * 获取进度对象
	 * @param context
	 * @return
	 */
	public static ProgressDialog getWaitProgressDialog(Context context) {
		// The dialog is only built here, and the caller decides when to show and dismiss it.
		ProgressDialog progressDialog=new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(R.string.progress_wait));
		return progressDialog;
	}
	
	public static ProgressDialog getDownloadProgressDialog(Context context) {
		ProgressDialog progressDialog=new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(R.string.download_wait));
		return progressDialog;
	}
	
	/**
	 * 获取进度对象
	 * @param context
	 * @return
	 */
	public static ProgressDialog getSendProgressDialog(Context context) {
		ProgressDialog progressDialog=new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(R.string.progress_send));
		return progressDialog;
	}
	/**
	 * 获取错误对象
	 * @param context
	 * @param errorMessage
	 * @return
	 */
	public static AlertDialog getErrorDialog(Context context,String errorMessage) {
		// The dialog has no buttons, so the user closes it with back or a touch outside it.
		AlertDialog errorDialog=new AlertDialog.Builder(context)
		.setTitle("errorMessage")
		.setMessage(errorMessage)
		.create();
		return errorDialog;
	}
	/**
	 * 检测网络是否打开,如果没有打开,则提示并返回false
	 * @param context
	 * @return true:打开,false:没有打开
	 */
	public static boolean checkNetworkState(Context context){
		boolean flag=false;
		ConnectivityManager manager=(ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile radio has no mobile network info: its state counts as UNKNOWN,
		// and a missing Wi-Fi as DISCONNECTED.
		NetworkInfo mobileInfo=manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile=mobileInfo==null?NetworkInfo.State.UNKNOWN:mobileInfo.getState();
		NetworkInfo wifiInfo=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi=wifiInfo==null?NetworkInfo.State.DISCONNECTED:wifiInfo.getState();
		// The device counts as offline only when mobile is DISCONNECTED or UNKNOWN and Wi-Fi is
		// DISCONNECTED. Any other state, such as Wi-Fi CONNECTING, returns true. The toast is a
		// side effect of the offline case.
		if ((mobile==NetworkInfo.State.DISCONNECTED||mobile==NetworkInfo.State.UNKNOWN)&&wifi==NetworkInfo.State.DISCONNECTED) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG)
			    .show();
			flag=false;
		} else {
			flag=true;
		}
		return flag;
	}
	/**
	 * 将毫秒时间拆分为年、月、日数组
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String [] mineTimeFormat(String date) {
		// The formatter uses the device's default time zone. For "0" in UTC the text is
		// "1970/01/01 00:00:00", which gives ["1970","01","01"] as zero-padded strings. A value
		// that is not a number throws NumberFormatException.
		SimpleDateFormat format=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str=format.format(new Date(Long.parseLong(date)));
		String [] arr=str.substring(0, str.indexOf(" ")).split("/");
		return arr;
	}
	
	/**
	 * 将时间转换成text形式
	 * @param date
	 * @return
	 */
	public static String timeBeforeNow(String date) {
		long timeMillis = Long.parseLong(date);
		long nowMillis = System.currentTimeMillis();
		// Integer division truncates toward zero, so a time up to 999 ms in the future still gives
		// 0 and "0秒前", and only later times reach the date branch.
		long distance=(nowMillis-timeMillis)/1000;
		if(distance<0) {
			String temp = DateFormat.format("yyyy-MM-dd",timeMillis).toString();
			return temp;
		} else if(distance==0) {
			return "0秒前";
		} else if(distance<60){
			return distance+"秒前";
		}else if(distance<3600){
			// For example 90 seconds gives 90/60 = 1, so "1分钟前". Each branch truncates rather than
			// rounds.
			distance=distance/60;
			return distance+"分钟前";
		} else if(distance<86400){
			distance=distance/60/60;
			return distance+"小时前";
		} else if(distance<604800) {
			distance=distance/60/60/24;
			return distance+"天前";
		} else if(distance<2419200){
			// Seven to 27 days give weeks, for example 14 days is 1209600 seconds, which gives
			// "2周前". From 28 days (2419200 seconds) on, the date is shown.
			distance=distance/60/60/24/7;
			return distance+"周前";
		} else {
			String temp = DateFormat.format("yyyy-MM-dd",timeMillis).toString();
			return temp;
		}
	}
	/**
	 * 转换时间
	 * @param duration
	 */
	public static String convertTime(int duration){
		// Minutes wrap at 60, so hours are not shown. For example 3725000 ms is 3725 seconds and
		// 62 minutes, which gives "2分05秒". Under a minute only seconds show, as in "05秒".
		int totalSeconds = duration / 1000;
    	int totalMinutes = totalSeconds / 60;
    	int seconds = totalSeconds % 60;
    	int minutes = totalMinutes % 60;
    	if(totalSeconds >= 60){
    		return String.format("%d分%02d秒",minutes, seconds);
    	}
    	return String.format("%02d秒", seconds);
    }
	/**
	 * 转换时间
	 * @param data
	 * @return
	 */
	public static String convertData(long data){
		SimpleDateFormat dateformat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// SimpleDateFormat accepts the boxed long as epoch milliseconds and formats it in the
		// default time zone.
		return dateformat.format(data);
    }
	/**
	 * 转化为分钟:秒
	 * @param duration
	 */
	public static String toTime(int duration){
		int totalSeconds = duration / 1000;
    	int totalMinutes = totalSeconds / 60;
    	int seconds = totalSeconds % 60;
    	int minutes = totalMinutes % 60;
    	// For example 65000 ms gives "01:05". The minutes also wrap at 60 here.
    	return String.format("%02d:%02d", minutes, seconds);
    }
	/**
	 * 获取播放类型
	 * @param videoUrl
	 * @return
	 */
	public static String getMimeType(String videoUrl) {
		String type = null;  
        // The extension is taken from the URL text alone.
        String extension = MimeTypeMap.getFileExtensionFromUrl(videoUrl);  
        if (extension != null) {  
            MimeTypeMap mime = MimeTypeMap.getSingleton();  
            type = mime.getMimeTypeFromExtension(extension);  
            if (isEmpty(type)) {
            	type = "video/*";  
            }
        }  
        return type;  
	}
	/**
	 * 判断是否为空
	 * @param string
	 * @return
	 */
	public static boolean isEmpty(String string) {
		// A string of spaces counts as not empty.
		return string == null || string.length() == 0;
	}
	/**
	 * 播放视频,并且同时传递消息,到服务器进行记录,进行了多少次播放
	 * @param content
	 * @param context
	 * @param handler
	 * @param uid
	 */
	public static void doPlay(Content content,Context context,Handler handler,String uid) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String videoUrl = content.getVideo();
		Uri uri = Uri.parse(videoUrl);
		intent.setDataAndType(uri, getMimeType(videoUrl));
		// The viewer is started before the watch count is sent. If no app handles the intent,
		// startActivity throws and the count is not sent. A cid that is not a number throws after
		// the player has already opened.
		context.startActivity(intent);
		//统计播放次数
		new UpdateWatchTimesHttp(handler).updateWatchTimes(uid, Integer.parseInt(content.getCid()));
	}
	/**
	 * 判断是否登陆
	 * @return
	 */
	public static boolean isLogin(Activity activity) {
		// This only works when the manifest's application class is ZgxsdApplication, because the
		// cast fails otherwise.
		return ((ZgxsdApplication)activity.getApplication()).isLogin();
	}
	/**
	 * 得到登陆时的提示对话框
	 * @param context
	 * @return
	 */
	public static AlertDialog getLoginDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_please_login);
		builder.setMessage(R.string.dialog_login_message);
		// Positive opens login and neutral opens registration. The negative button has a null
		// listener, so it only dismisses the dialog.
		builder.setPositiveButton(R.string.dialog_login,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 跳转到登陆界面
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		});
		builder.setNeutralButton(R.string.dialog_register,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 跳转到注册界面
				context.startActivity(new Intent(context, RegisterActivity.class));
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		return builder.create();
	}
	
	/**
	 * MD5摘要计算,返回十六进制字符串.
	 */
	public static String MD5( String word){
		MessageDigest md=null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			 e.printStackTrace();
			// An empty string is the result when MD5 is not available, so callers cannot tell that
			// case apart from a hash.
			return "";
		}
	    char[] charArray = word.toCharArray();
	    byte[] byteArray = new byte[charArray.length];
	    for (int i = 0; i < charArray.length; i++) {
	        // Each char is cast to a byte, which keeps only its low 8 bits. A char above U+00FF
	        // therefore hashes like the char with those same low bits.
	        byteArray[i] = (byte) charArray[i];
	    }
	    byte[] byteArray2 = md.digest(byteArray);
	    StringBuffer hexValue = new StringBuffer();
	    for (int i = 0; i < byteArray2.length; i++) {
	        // The mask turns the signed byte into 0..255, and the leading zero keeps two digits
	        // per byte. For example -1 becomes "ff" and 10 becomes "0a", giving 32 lowercase hex
	        // characters in all.
	        int val = ((int) byteArray2[i]) & 0xff;
	        if (val < 16) {
	            hexValue.append("0");
	        }
	        hexValue.append(Integer.toHexString(val));
	    }
	    return hexValue.toString();
	
	}
	 /**
     * @方法功能说明:检查密码长度
     * @param str
     * @return
     */
    private static boolean checkPwdLength(String str){
      boolean isTrue=false;
      // The length must be 6 to 16 characters, both ends included.
      if(str.length()<=16){
        if(str.length()>=6){
          isTrue=true;
        }
      }
    return isTrue;
    }
 
    /**
     * @方法功能说明:检查密码格式是否符合
     * @return 返回符合格式-or-不符合
     */
    private static boolean checkPwdRegular(String str){
      boolean isTrue=false;
      //密码必须为字母和数字的组合
      Pattern pattern=Pattern.compile("([0-9]+[a-zA-Z][0-9a-zA-Z]*|[a-zA-Z]+[0-9][0-9a-zA-Z]*)");
      Matcher matcher=pattern.matcher(str);
      isTrue=matcher.find();
    return isTrue;
    } 
  /**
     * @方法功能说明:找回密码,输入密码,确认密码,是否为空的验证
   * @参数要求:@param context
     * @参数要求:@param firstPwd 第一次输入的密码
   * @参数要求:@param secondPwd 第二次输入的密码
     * @return boolean true是通过验证,false不通过
     */
    public static boolean checkPassword(Context context, String firstPwd,
        String secondPwd) {
      boolean isTrue = false;
      // The checks run in a fixed order: not empty, equal, length, then format. The first one that
      // fails shows its toast and returns false. Length and format are checked on firstPwd only,
      // since it already equals secondPwd. A null firstPwd passes the empty check and then throws
      // on equals.
      if (!"".equals(firstPwd) && !"".equals(secondPwd)) {
        if (firstPwd.equals(secondPwd)) {
          if (checkPwdLength(firstPwd)) {
            if (checkPwdRegular(firstPwd)) {
              isTrue = true;
            } else {
              Toast.makeText(context, R.string.toast_pwd_regular,
                  Toast.LENGTH_SHORT).show();
            }
          } else {
            Toast.makeText(context,R.string.toast_pwd_length,
                Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(context,R.string.toast_confirm_pwd,
              Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(context, R.string.toast_reset_pwd_can_not_be_null,
            Toast.LENGTH_SHORT).show();
      }
      return isTrue;
    }
 
    /**
     * @方法功能说明:检查手机号是否输入正确
     * @参数要求:@param context
     * @参数要求:@param phoneNumber
     * @return
     */
    public static boolean checkPhoneNumber(Context context, String phoneNumber) {
      boolean isTrue = false;
      if (!"".equals(phoneNumber)) {
        if (checkPhoneNumberRegular(phoneNumber)) {
          isTrue = true;
        } else {
          Toast.makeText(context, R.string.toast_phone_regular,
              Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(context, R.string.toast_phone_number_cannot_empty,
            Toast.LENGTH_SHORT).show();
      }
      return isTrue;
    }
 
    /**
     * @方法功能说明:输入手机号必须是数字
     */
    private static boolean checkPhoneNumberRegular(String phoneNumber) {
      boolean isTrue = false;
      // With find() and no anchors, the pattern can match inside a longer string. For example
      // "+8613812345678" passes because it contains "13812345678".
      Pattern pattern = Pattern.compile("1[0-9]{10}");//以1开头的11位数字
      Matcher matcher = pattern.matcher(phoneNumber);
      isTrue = matcher.find();
      return isTrue;
    }
    /**
     * 显示默认的错误数据
     * @param context
     */
    public static void showDefaultErrorMessage(Context context) {
    	Toast.makeText(context, R.string.error_load, Toast.LENGTH_SHORT).show();
    }
    /**
     * 显示错误数据
     * @param context
     * @param object
     */
    public static void showErrorMessage(Context context,Object object) {
    	if(object!=null) {
    		// The object is cast to String, so any other non-null type throws ClassCastException.
    		getErrorDialog(context, (String)object).show();
    	} else {
    		showDefaultErrorMessage(context);
    	}
    }
    
    public static int dipTopx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results. For example 3 dp at density 1.5
        // gives 4.5 + 0.5, which is 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxTodip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * 获取到sdk版本号
     * @return
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            // This is the platform API level of the running device.
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {

        }
        return version;
    }
    
    public static String writeBitmapToStorage(Context context, Bitmap bitmap)
      throws FileNotFoundException {
    	String appDirectory = null;
        String TAG = "Utils";
    	String state = Environment.getExternalStorageState();
    	// When external storage is mounted, the file goes to zgxsd/dub/userimage on it. Otherwise
    	// it goes to the app's cache directory.
    	if (state.equals(Environment.MEDIA_MOUNTED)) {
    		File appFolder = new File(Environment.getExternalStorageDirectory(),"/zgxsd/dub/userimage/");
    		if (!appFolder.exists()) {
    			appFolder.mkdirs();
    		}
    		appDirectory = appFolder.getPath();
    	} else {
    		appDirectory = context.getCacheDir().getPath();
    	}
        String fileRetorno = null;
        if(bitmap != null) {
            // The name follows the same pattern as generateFileName: the app name, then the
            // current millisecond time, then ".png".
            String currentFileName = context.getResources().getString(R.string.app_name)+"_"+Long.toString(System.currentTimeMillis())+".png";
            Log.d(TAG, "Writing to:"+currentFileName);
            File dir = new File(appDirectory);
            Log.d(TAG, "dir : "+dir.getAbsolutePath());
            // mkdir returns false for a folder that already exists, so isDirectory is what lets an
            // existing folder pass. If neither holds, the method returns null.
            if(dir.mkdir() || dir.isDirectory()) {
                Log.d(TAG, "dir exists now");
                File file = new File(dir, currentFileName);
                FileOutputStream fStream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fStream);
                try {
                    fStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "Write successful !");
                // The result is the absolute path of the new file. It is null when the bitmap is
                // null or the folder is unusable, and opening the stream can throw
                // FileNotFoundException.
                fileRetorno = file.getAbsolutePath();
            }
        }
        return fileRetorno;
    }
    /**
     * 自动生成文件名
     * @param context
     * @return
     */
    public static String generateFileName(Context context) {
        return context.getResources().getString(R.string.app_name)+"_"+Long.toString(System.currentTimeMillis())+".png";
    }
    /**
     * 解析uri数据
     * @param selectedImage
     * @param context
     * @return
     * @throws FileNotFoundException
     */
    public static Bitmap decodeUri(Uri selectedImage, Context context) throws FileNotFoundException {
        int SIZE_LIMIT = 1024;
        boolean MAX_SIZE_ENABLED = true;

        // Decode image size only
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass reads only the width and height, without allocating pixels. The stream
        // is then opened a second time for the real decode, because the first one has been read.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, o);

        int scale = 1;
        if (MAX_SIZE_ENABLED) {
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            // For example a 4000x3000 image halves to 2000x1500 and then 1000x750, giving scale 4,
            // and decodes at about 1000x750.
            scale = scale(width_tmp, height_tmp, SIZE_LIMIT, SIZE_LIMIT);
            Log.d("UTILS", "scale = " + scale);
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(selectedImage), null, o2);
    }

    private static int scale(int width, int height, int maxWidth, int maxHeigth) {
        int scale = 1;
        // Halving continues only while both sides are at least the limit. A 5000x800 image
        // therefore keeps scale 1, and the result is always a power of two.
        while ((width >= maxWidth) && (height >= maxHeigth)) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        return scale;
    }
    /**
     * 删除文件
     * @param directory 文件夹路径
     * @param fileName  文件名字
     */
    public static void deleteFile(String directory, String fileName) {
        File file = new File(directory, fileName);
        // Folders and missing paths are skipped, and whether the delete worked is not reported.
        if (file.isFile()) {
            file.delete();
        }
    }
    /**
     * 根据文件路径删除文件
     * @param filePaht 文件路径
     */
    public static void deleteFile(String filePaht) {
        File file = new File(filePaht);
        if (file.isFile()) {
            file.delete();
        }
    }
    /**
     * 加载均衡器参数
     * @param mediaPlayer
     * @param equalizer
     * @return the new Equalizer, enabled; the caller releases it with its player
     */
    public static Equalizer setupEqualizerFx(MediaPlayer mediaPlayer, Equalizer equalizer) {
        // The new Equalizer is assigned to the local parameter and returned; the caller's
        // reference is not changed.
        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());  
        // Enabled, so the band levels below are heard as soon as they are set.
        equalizer.setEnabled(true);  
        //get those parameters of the equalizer by some get methods  
        short bands = equalizer.getNumberOfBands();  
        // The band level range is given in millibels. Each band is pushed to one end of it.
        final short minEQLevel = equalizer.getBandLevelRange()[0];  
        final short maxEQLevel = equalizer.getBandLevelRange()[1];  
                            
        for (short i = 0; i < bands; i++) {  
            final short band = i;  
            //get every band value  
            int centerFreq = equalizer.getCenterFreq(band) / 1000; 
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz. Bands centred from
            // 500 to 3000 Hz are raised to the maximum, and every other band is cut to the
            // minimum.
            if(centerFreq>=500&&centerFreq<=3000) {
            	equalizer.setBandLevel(band,maxEQLevel);
            } else {
            	equalizer.setBandLevel(band,minEQLevel);
            }
            
        }
        return equalizer;
    }
    
    /**
     * Compares two version names such as "1.2.10" part by part as numbers; a missing part counts
     * as 0, so "1.2" equals "1.2.0" and "1.10" is newer than "1.9".
     * @return less than 0, 0 or more than 0 as first is older than, the same as or newer than second
     */
    public static int compareVersion(String first, String second) {
        // The dot is escaped because split takes a regular expression. A part that is not a
        // number, such as "2-beta", makes parseInt throw NumberFormatException.
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            int firstPart = i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0;
            int secondPart = i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0;
            if (firstPart != secondPart) {
                // For "1.10" against "1.9" the first parts are equal, then 10 against 9 gives a
                // positive result.
                return Integer.compare(firstPart, secondPart);
            }
        }
        return 0;
    }

    public static String getVersionName(Context context) throws Exception
    {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks for the basic package info only. A missing package surfaces as the thrown
        // Exception.
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
                0);
        String version = packInfo.versionName;
        return version;
    }
}
