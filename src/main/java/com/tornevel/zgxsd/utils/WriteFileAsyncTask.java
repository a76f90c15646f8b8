/*
 * Saves a single bitmap on a background thread through Utils.writeBitmapToStorage while showing a
 * spinner that cannot be cancelled. When a URI comes back, it hands the file's URI to the calling
 * Activity as an OK result and finishes that Activity. Otherwise it shows a failure toast.
 */
package com.tornevel.zgxsd.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tornevel.zgxsd.R;

import java.io.FileNotFoundException;

public class WriteFileAsyncTask extends AsyncTask<Bitmap, Void, Uri> {

  private ProgressDialog mProgressDialog;
  private Context mContext;

  public WriteFileAsyncTask(Context context) {
    mContext = context;
    mProgressDialog = new ProgressDialog(context);
  }

  @Override protected Uri doInBackground(Bitmap... bitmaps) {
    Uri res = null;
    try {
      // Only the first bitmap is used, and it is recycled after the write, so the caller must not
      // draw it afterwards.
      res = Uri.parse("file://"+Utils.writeBitmapToStorage(mContext, bitmaps[0]));
      bitmaps[0].recycle();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return res;
  }

  @Override protected void onPostExecute(Uri result) {
    super.onPostExecute(result);
    mProgressDialog.dismiss();
    // mContext must be an Activity, because the success path casts it in order to set the result
    // and finish.
    if(result != null) {
      Intent data = new Intent();
      data.setData(result);
      Activity act = (Activity)mContext;
      act.setResult(Activity.RESULT_OK, data);
      act.finish();
    }else {
      Toast.makeText(mContext, mContext.getString(R.string.toast_failed_write_bitmap), Toast.LENGTH_SHORT).show();
    }
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    // This runs on the main thread before doInBackground, and setCancelable(false) blocks
    // back-press from closing the dialog while the file is written.
    mProgressDialog.setMessage(mContext.getString(R.string.dialog_load_cropped_image));
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    mProgressDialog.setCancelable(false);
    mProgressDialog.show();
  }
}
