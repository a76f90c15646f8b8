/*
 * Uploads a recording and its metadata as one multipart POST to /videoUpload while showing a
 * horizontal progress dialog. postVideo starts an AsyncTask that builds the body with
 * getMultipartEntity, stores the body's full length in mTotal, and runs the request. While the
 * body is written, CountingOutputStream adds up the bytes and sets the dialog's percent from
 * mTotal. onPostExecute reads the reply's success flag, shows a toast, and sends message 11 to the
 * Handler only when the flag is true.
 */
package com.tornevel.zgxsd.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.tornevel.zgxsd.R;
import com.tornevel.zgxsd.utils.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileTask {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private Handler mHandler;
	/**
	 * The dialog is fixed to 0..100 and cannot be cancelled, matching the percent values
	 * CountingOutputStream computes.
	 */
	public UploadFileTask(Context context,Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Each call starts a new AsyncTask, and the dialog and mTotal belong to this instance, so
	 * every such task shares them.
	 */
	public void postVideo(final String uid,final File accompanyfile,final File recordfile,final double lon,final double lat,final int uploadType,
			final String songName,final int vodId, final String title,final int mode,final String filmname,
			final File uiconFile,final int withearphone) {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String sResponse = null;
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost postRequest = new HttpPost(
							HttpUtils.BASE_URL + "/videoUpload");
					httpClient.getParams().setParameter(
							CoreProtocolPNames.PROTOCOL_VERSION,
							HttpVersion.HTTP_1_1);

					postRequest.setEntity(getMultipartEntity(uid,accompanyfile,recordfile,lon,lat,uploadType,songName,vodId,title,mode,filmname,uiconFile,withearphone));
					// The entity is written inside execute below, so the progress base must be set
					// before that call. The base is the whole body's length, every part included.
					mTotal = postRequest.getEntity().getContentLength();
					HttpResponse httpResponse = httpClient.execute(postRequest);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent(), "UTF-8"));
					StringBuilder s = new StringBuilder();
					// readLine strips line breaks, so a reply spread over several lines is joined
					// into one string before it is parsed.
					while ((sResponse = reader.readLine()) != null) {
						s.append(sResponse);
					}
					sResponse = s.toString();
				} catch (Exception e) {
					e.printStackTrace();
					mProgressDialog.dismiss();
					// A null result makes onPostExecute skip parsing and only dismiss the dialog.
					sResponse = null;
				}
				return sResponse;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				mProgressDialog.setProgress(progress[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// A reply without a boolean success field throws JSONException here and
						// ends with no toast and no message.
						boolean isSuccess = json.getBoolean("success");
						if(isSuccess){
							Toast.makeText(mContext, R.string.toast_upload_success, Toast.LENGTH_SHORT).show();
							mHandler.sendEmptyMessage(11);
						}else{
							Toast.makeText(mContext, R.string.toast_upload_false, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mProgressDialog.dismiss();
			}

			@Override
			protected void onPreExecute() {
				mProgressDialog.show();
			}

		}.execute("");
	}

	private MultipartEntity getMultipartEntity(String uid,File accompanyfile,File recordfile,double lon,double lat, 
			int uploadType,String songName,int vodId,String title,int mode,
			String filmname,File uiconFile,int withearphone) {
		// Starts from the uid, vsn and ctype parts, then adds the upload fields to that same
		// counting entity.
		MultipartEntity entity = getDefaultMultipartEntity(uid);
		try {
			entity.addPart("file", new FileBody(recordfile));//将录音文件添加到请求体中
			entity.addPart("lon", new StringBody(lon+""));
			entity.addPart("lat", new StringBody(lat+""));
			entity.addPart("withearphone", new StringBody(withearphone+""));
			entity.addPart("uploadType", new StringBody(uploadType+""));
			
			if(uploadType == 2){//背景音由vodId指定，不上传伴奏文件
				entity.addPart("vodId", new StringBody(vodId+""));
			}else{
				// Any uploadType other than 2 requires accompanyfile, since it is sent as
				// accomFile and vodId is left out.
				FileBody fileBody = new FileBody(accompanyfile);
				entity.addPart("accomFile", fileBody);
			}
			// title, filmname and uiconFile are optional, and their parts are left out when null,
			// while songName has no such check.
			if(title != null){
				entity.addPart("title", new StringBody(title,Charset.forName("UTF-8")));
			}
			entity.addPart("songName", new StringBody(songName,Charset.forName("UTF-8")));
			entity.addPart("mode", new StringBody(mode+"",Charset
					.forName("UTF-8")));
			if(filmname != null){
				entity.addPart("filmname", new StringBody(filmname,Charset.forName("UTF-8")));
			}
			if(uiconFile != null){
				FileBody imgfile = new FileBody(uiconFile);
				entity.addPart("image", imgfile);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return entity;
	}

	public MultipartEntity getDefaultMultipartEntity(String uid) {
		MultipartEntity entity = null;
		try {
			entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
					null, Charset.forName("UTF-8")) {
				// Writing through CountingOutputStream is what drives the progress dialog, and the
				// library's own writeTo still does the multipart layout.
				@Override
				public void writeTo(OutputStream outstream) throws IOException {
					super.writeTo(new CountingOutputStream(outstream));
				}
			};
			entity.addPart("uid", new StringBody(uid));
			entity.addPart("vsn", new StringBody("1.2"));
			entity.addPart("ctype", new StringBody(String.valueOf(Constant.CTYPE)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			entity = null;
		}
		return entity;
	}

	// 上传文件 进度条
	private long mTotal = 0;

	class CountingOutputStream extends FilterOutputStream {

		/**
		 * Counts bytes written through the array form of write only, because the single-byte write
		 * below does not add to it.
		 */
		private int transferred = 0;

		public CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			this.transferred += length;
			// mTotal stays 0 until postVideo sets it, and skipping the update when it is not
			// positive avoids dividing by zero. For example, 2,500,000 of 5,000,000 bytes gives
			// 50.
			if (mTotal > 0) {
				mProgressDialog.setProgress((int) (this.transferred * 100L / mTotal));
			}
			super.write(buffer, offset, length);
		}

		@Override
		public void write(int oneByte) throws IOException {
			super.write(oneByte);
		}

		@Override
		public void flush() throws IOException {
			super.flush();
		}

		@Override
		public void close() throws IOException {
			super.close();
		}
	}
	
}
