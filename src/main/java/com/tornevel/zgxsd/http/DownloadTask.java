/*
 * Runs one file download off the main thread and reports the result to a Handler. doInBackground
 * picks a folder on external storage by mDownloadType, or the app cache when storage is not
 * mounted. It then streams the URL into mFileName in that folder and publishes percent progress.
 * onProgressUpdate forwards progress for two download types only. onPostExecute sends either a
 * success message with the saved path, or DOWNLOAD_FAILED after removing any partial file.
 * mAppDirectory is written in the background step and read in onPostExecute, which AsyncTask runs
 * afterwards.
 */
package com.tornevel.zgxsd.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tornevel.zgxsd.utils.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads urlString[0] into a file named mFileName. The folder depends on mDownloadType, and the
 * result is reported to mHandler.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private String mFileName;
	private String mAppDirectory;
	/**
	 * Chooses both the target folder and the message code sent on success.
	 */
	private int mDownloadType;
	/**
	 * A caller-supplied index, sent back as "which" in progress and success bundles so the
	 * receiver can match them to its item.
	 */
	private int mWhich;
	private Handler mHandler;

	public DownloadTask(Context context, Handler handler, String fileName, int downloadType,int which) {// 构造函数
		this.mDownloadType = downloadType;
		this.mContext = context;
		this.mHandler = handler;
		this.mFileName = fileName;
		this.mWhich = which;
		mProgressDialog = new ProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@SuppressWarnings("resource")
	@Override
	protected Boolean doInBackground(String... urlString) {
		try {
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				File appFolder ;
				// DOWNLOAD_DUB_SEGMENT and DOWNLOAD_SEGMENT share one folder, and any type not
				// listed here falls through to the dub lrc folder.
				if (mDownloadType == Constant.DOWNLOAD_DUB_SEGMENT) {
					appFolder = new File(Environment
							.getExternalStorageDirectory(), "/zgxsd/dub/selected/");
				} else if (mDownloadType == Constant.DOWNLOAD_DUB_MP3) {
					appFolder = new File(Environment
							.getExternalStorageDirectory(), "/zgxsd/dub/mp3/");
				}else if(mDownloadType == Constant.DOWNLOAD_SEGMENT){
					appFolder = new File(Environment
							.getExternalStorageDirectory(),"/zgxsd/dub/selected/");
				}else if(mDownloadType == Constant.DOWNLOAD_LRC){
					appFolder = new File(Environment
							.getExternalStorageDirectory(),"/zgxsd/sing/lrc/");
				} else if(mDownloadType == Constant.DOWNLOAD_SONG){
					appFolder = new File(Environment
							.getExternalStorageDirectory(),"/zgxsd/sing/accompaniment/");
				}else{
					appFolder = new File(Environment
							.getExternalStorageDirectory(), "/zgxsd/dub/lrc/");
				}

				// mkdirs also creates any missing parent folders, so the FileOutputStream below
				// can open the file inside them.
				if (!appFolder.exists())
					appFolder.mkdirs();
				mAppDirectory = appFolder.getPath();
			} else {
				mAppDirectory = mContext.getCacheDir().getPath();
			}
		    Log.d("info", "dir="+mAppDirectory);
			URL url = new URL(urlString[0]);
			
			URLConnection conexion = url.openConnection();
			conexion.connect();

			// 下载文件大小
			int lenghtOfFile = conexion.getContentLength();
			InputStream input = new BufferedInputStream(url.openStream());

			OutputStream output = new FileOutputStream(new File(mAppDirectory,
					mFileName));

			byte data[] = new byte[1024 * 8];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				// The percent of the reported content length is computed in long before the cast,
				// so 4096 of 16384 bytes gives 25.
				publishProgress((int) (total * 100 / lenghtOfFile));
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private int mLastProgress = 0;

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mDownloadType == Constant.DOWNLOAD_DUB_SEGMENT
				|| mDownloadType == Constant.DOWNLOAD_SONG) {
			// Sends at most one message for each whole-percent rise, so repeated values from small
			// reads are dropped. For example, after 25 a second 25 is skipped and 26 is sent.
			if(values[0] - mLastProgress >= 1){
				mLastProgress = values[0];
				Bundle bundle = new Bundle();
				bundle.putInt("which", mWhich);
				bundle.putInt("progress", values[0]);
				bundle.putInt("download_state", 1);
				Message msg = Message.obtain(mHandler,Constant.DOWNLOAD_PROGRESS);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		if (result) {
			
			Bundle bundle = new Bundle();
			// download_state 2 marks a finished download, where progress messages carry 1.
			bundle.putString("download_path", mAppDirectory+"/"+mFileName);
			bundle.putInt("download_state", 2);
			bundle.putInt("which", mWhich);
			Message msg;
			switch (mDownloadType) {
			case Constant.DOWNLOAD_LRC:
				msg = Message.obtain(mHandler, Constant.DOWNLOAD_LRC);
				break;
			case Constant.DOWNLOAD_SONG:
				msg = Message.obtain(mHandler,Constant.DOWNLOAD_SONG);
				break;
			case Constant.DOWNLOAD_DUB_SEGMENT:
				msg = Message.obtain(mHandler,Constant.DOWNLOAD_DUB_SEGMENT);
				break;
			case Constant.DOWNLOAD_DUB_MP3:
				msg = Message.obtain(mHandler, Constant.DOWNLOAD_DUB_MP3);
				break;
				
			case Constant.DOWNLOAD_SEGMENT:
				Log.d("info", "finish download segment");
				msg = Message.obtain(mHandler, Constant.DOWNLOAD_SEGMENT);
				break;
			// Unlisted types are reported as DOWNLOAD_LRC, which matches the fallback folder
			// chosen in doInBackground.
			default:
				msg = Message.obtain(mHandler, Constant.DOWNLOAD_LRC);
			}
			msg.setData(bundle);
			msg.sendToTarget();
		} else {
			// http请求完成后，但出错，删除文件
			File file = new File(mAppDirectory, mFileName);
			// A failed run may have left a partial file behind, and the isFile check keeps this
			// from touching a folder or a file that is not there.
			if (file.isFile()) {
				file.delete();
			}
			mHandler.sendEmptyMessage(Constant.DOWNLOAD_FAILED);
		}
	}

}
