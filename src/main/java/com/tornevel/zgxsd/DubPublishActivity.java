/*
 * Shows a finished dubbing or singing take for review, then lets the user save it to the local
 * database, upload it, or record again. Intent extras read in initData choose the branch.
 * from_where 3 plays a film segment video next to a separate m4a voice track, and the two are kept
 * in step through PlayContentView messages sent to the shared handler. from_where 4 plays a sung
 * take; when recorded with which 2, a worker thread first mixes a WAV voice recording with a
 * decoded accompaniment into an AAC file, and player setup waits until the handler receives the
 * progress value -1. An optional photo goes through a gallery-or-camera chooser and then the crop
 * screen, and its URI feeds both the saved record and the upload.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.database.SegmentHelper;
import com.tornevel.zgxsd.database.SingHelper;
import com.tornevel.zgxsd.http.UploadFileTask;
import com.tornevel.zgxsd.model.Accompany;
import com.tornevel.zgxsd.model.Dub;
import com.tornevel.zgxsd.model.SavedRecord;
import com.tornevel.zgxsd.model.SavedSong;
import com.tornevel.zgxsd.model.User;
import com.tornevel.zgxsd.utils.DubUtils;
import com.tornevel.zgxsd.utils.RecorderParameter;
import com.tornevel.zgxsd.utils.SingUtils;
import com.tornevel.zgxsd.utils.Utils;
import com.tornevel.zgxsd.widget.PlayContentView;
import com.intervigil.wave.WaveReader;
import com.loopj.android.image.SmartImageView;
import com.todoroo.aacenc.AACEncoder;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class DubPublishActivity extends BaseActivity {
	private static final String TAG = "DubPublishActivity";
	/**
	 * Message code for mixing progress; obj carries a percent from 0 upward, or -1 once the AAC
	 * file is written.
	 */
	private static final int MSG_MIX_PROGRESS = 22;
	/**
	 * Size of the picture view, taken when the chooser opens; the crop screen and the final
	 * scaling both use it.
	 */
	private int mWidth;
	private int mHeight;
	private PlayContentView mPlayContentView;
	private RelativeLayout mAddphotoRl;
	private ImageView mPictureIv;
	private ImageView mLineIv;
	private ImageView mUploadIv;
	private EditText mTitleEt;
	private SmartImageView mHeadPortraitSiv;
	/**
	 * Current picture URI: set to the camera output path before the chooser opens, then replaced
	 * by a picked or cropped image; hasCroppedPhoto tells the cases apart.
	 */
	private Uri mURI;

	private Dub mDub;
	private Accompany mAccompany;
	private String mRecordName;
	private SharedPreferences mPref;
	private UploadFileTask mUploadFileTask;

	private int mFromWhere; // 3 from dub, 4 from sing
	private String mRecordPath;
	private String mSegmentPath;
	private int mRecordDuration;
	private MediaPlayer mRecordPlayer;
	private RecordPlayerListener mRecordPlayerListener;
	private SegmentHelper mSegmentHelper;
	private SingHelper mSingHelper;
	private String mAccompanyPath;
	private String mSongRecordPath;
	private int mMatchType;

	/**
	 * Cleared by either save method so that onDestroy keeps the take's file.
	 */
	private boolean mDeleteOnDestroy = true;
	private ProgressDialog mMixProgressDialog;
	/**
	 * The which extra, read only for sung takes: 2 means a mixed AAC take and 1 an mp4 take, while
	 * dub takes keep 0.
	 */
	private int mRecordWay;
	/**
	 * The from_local extra; 5 marks a take played from its accompaniment path, which is not saved,
	 * deleted or re-recorded from this screen.
	 */
	private int mFromLocal;
	/**
	 * Headset flag sent with saves and uploads; initData folds it to 1 or 2.
	 */
	private int withearphone = 1;

	private ZgxsdApplication mZgxsdApp;

	/**
	 * Shared with LowMixRunnable and the three-argument mix, which feeds it block by block between
	 * init and uninit.
	 */
	private AACEncoder aacEncoder = new AACEncoder();
	/**
	 * Receives player, upload and mix-progress messages; the mix threads post here so that the UI
	 * work runs on the main thread.
	 */
	private Handler mHandler = new DubPublishHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dubpublish);

		mZgxsdApp = (ZgxsdApplication) getApplication();

		mPictureIv = (ImageView) findViewById(R.id.iv_addphoto);
		mUploadIv = (ImageView) findViewById(R.id.iv_dubpublic_upload);
		mTitleEt = (EditText) findViewById(R.id.et_dubpublic_titile);
		mHeadPortraitSiv = (SmartImageView) findViewById(R.id.siv_dubpublic_avatar);
		mPlayContentView = (PlayContentView) findViewById(R.id.pcv_dubpublic);
		mAddphotoRl = (RelativeLayout) findViewById(R.id.rl_addphoto);
		mLineIv = (ImageView) findViewById(R.id.iv_line);
		mMixProgressDialog = new ProgressDialog(this);

		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Both players pause together so the voice track does not run on alone.
		mPlayContentView.pauseMediaPlayer();
		pauseRecordPlayer();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mDeleteOnDestroy stays true unless one of the save methods ran, so an unsaved take is removed
		// when the screen closes. Files with from_local 5 are never deleted here. mSegmentPath is
		// null, and the player not set up, while a sung take still mixes.
		if (mDeleteOnDestroy && mFromLocal != 5
				&& (mFromWhere == 3 ? mRecordPath : mSegmentPath) != null) {
			if (mFromWhere == 3) {
				Utils.deleteFile(mRecordPath);
			} else {
				Utils.deleteFile(mSegmentPath);
			}
		}
		if (mSegmentPath != null) {
			mPlayContentView.releaseMediaPlayer();
		}
		releaseRecordPlayer();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
		if (mSegmentPath != null) {
			// Playback paused in onPause resumes here; the content view restarts only if a segment
			// path has been set up.
			mPlayContentView.restartMediaPlayer();
		}
		if (mRecordPlayer != null) {
			mRecordPlayer.start();
		}
		// The avatar is reloaded from the current user each time the screen comes back.
		User user = mZgxsdApp.getCurrentUser();
		if (user != null) {
			mHeadPortraitSiv.setImageUrl(user.getUicon());
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent imageReturnedIntent) {

		Log.d(TAG, "onActivityResult");

		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case 10: // picture picked or taken
			// Returning leaves the current picture unchanged.
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			if (resultCode == RESULT_OK) {
				// A gallery pick returns its URI in the data; a camera result has none, so mURI
				// keeps the output path set in onPickPicture and that file is cropped.
				if (imageReturnedIntent != null
						&& imageReturnedIntent.getData() != null) {
					mURI = imageReturnedIntent.getData();
				}
				crop();
			}
			break;
		case 11: // picture cropped
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			if (resultCode == RESULT_OK) {
				// The cropped result's data URI becomes mURI and the shown picture.
				dealWithPicture(imageReturnedIntent, true);
			}
			break;
		}
	}

	/**
	 * launch a chooser to pick a picture or take a photo
	 * 
	 * @param view
	 */
	public void onPickPicture(View view) {
		// The view size is captured now so that the crop screen and dealWithPicture scale to it.
		mWidth = mPictureIv.getWidth();
		mHeight = mPictureIv.getHeight();
		Intent pickIntent = new Intent();
		pickIntent.setType("image/*");
		pickIntent.setAction(Intent.ACTION_GET_CONTENT);

		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		String dirPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/zgxsd/pics/";
		File dir = new File(dirPath);
		String path = Utils.generateFileName(this);
		// mkdirs returns false when the folder already exists, so isDirectory covers that case; if
		// neither holds, the photo goes straight under /zgxsd.
		if (dir.mkdirs() || dir.isDirectory()) {
			path = "file://" + dirPath + path;
		} else {
			path = "file://"
					+ Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/zgxsd" + path;
		}

		Log.w(TAG, "[pick] path = " + path);

		// The camera writes its photo to this URI, which onActivityResult keeps when the camera
		// result carries no data.
		mURI = Uri.parse(path);
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mURI);

		// One chooser offers the gallery pick plus the camera as an extra initial intent; both
		// report back under request code 10.
		Intent chooserIntent = Intent.createChooser(pickIntent,
				getString(R.string.dialog_pick_picture));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Intent[] { takePhotoIntent });
		startActivityForResult(chooserIntent, 10);

	}

	/**
	 * launch Cropper to crop from picture
	 */
	private void crop() {
		Intent cropIntent = new Intent(this, CropActivity.class);
		// The URI travels as a string together with the target view size; the crop result returns
		// under request code 11.
		cropIntent.putExtra("bundle_uri_image", mURI.toString());
		cropIntent.putExtra("intent_valueWidth", mWidth);
		cropIntent.putExtra("intent_valueHeight", mHeight);
		System.gc();
		startActivityForResult(cropIntent, 11);
	}

	/**
	 * 
	 * @param imageReturnedIntent
	 * @param crop
	 *            flag if the image is from Cropper or the camera
	 */
	private void dealWithPicture(final Intent imageReturnedIntent,
			boolean crop) {
		if (imageReturnedIntent != null) {

			// we have an image URI
			if (imageReturnedIntent.getData() != null) {
				mURI = imageReturnedIntent.getData();
				Log.d(TAG, "uri photo : " + mURI.toString());
				// decode the image and scale it to the ImageView size
				try {
					// The image is decoded and then scaled to the size captured in onPickPicture,
					// so mWidth and mHeight must already be set.
					Bitmap bitmap = Utils.decodeUri(mURI, this);
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mWidth,
							mHeight, true);
					// The old bitmap is recycled only after the new one is shown, so the view
					// never draws a recycled bitmap.
					Drawable previousImage = mPictureIv.getDrawable();
					mPictureIv.setImageBitmap(scaled);
					// free the previous bitmap
					if (previousImage != null
							&& previousImage instanceof BitmapDrawable) {
						((BitmapDrawable) previousImage).getBitmap().recycle();
					}

				} catch (FileNotFoundException e) {
					Log.e(TAG, "File " + mURI.getPath() + " not found.", e);
				}
			}
			// no URI, the camera may have returned a bitmap
			else {
				Log.d(TAG, "camera didn't return an URI");
				Bitmap b = (Bitmap) imageReturnedIntent.getExtras().get("data");
				if (b == null) {
					Log.d(TAG,
							"camera is dumb. Not an URI, nor a bitmap. Then what?");
				}
				// not cropped, so write the bitmap to storage
				if (!crop) {
					try {
						mURI = Uri.parse("file://"
								+ Utils.writeBitmapToStorage(this, b));
					} catch (FileNotFoundException e2) {
						Log.e(TAG,
								"DubPublishActivity - Camera returned a null Uri, and we couldn't write the file to storage",
								e2);
					}
				}
			}
		}
	}

	private void initData() {
		setTitleSize(24);
		setTitle(getResources().getString(R.string.title_publish));
		mPref = PreferenceManager.getDefaultSharedPreferences(this);

		Intent intent = getIntent();
		// Any value other than 2, including a missing extra read as 0, becomes 1; for example, 3
		// gives 1.
		withearphone = intent.getIntExtra("withearphone", 0);
		if (withearphone != 2) {
			withearphone = 1;
		} else {
			withearphone = 2;
		}
		mFromWhere = intent.getIntExtra("from_where", 0);
		// Dub takes show the photo area. Sung takes hide it and the divider, and they also carry
		// the accompaniment, match type, recording way and local flag.
		if (mFromWhere == 3) { // from dub
			mAddphotoRl.setVisibility(View.VISIBLE);
			mDub = intent.getParcelableExtra("dub");
			mRecordDuration = intent.getIntExtra(
					"record_duration", 0);
			mRecordName = intent.getStringExtra("record_name");

		} else if (mFromWhere == 4) { // from sing
			mAddphotoRl.setVisibility(View.GONE);
			mLineIv.setVisibility(View.GONE);
			mAccompanyPath = getIntent().getStringExtra("music_path");
			mSongRecordPath = getIntent().getStringExtra("record_path");
			mAccompany = getIntent().getParcelableExtra("accompany");
			mMatchType = getIntent().getIntExtra("challenge", 0);
			mRecordDuration = intent.getIntExtra(
					"record_duration", 0);
			mRecordName = intent.getStringExtra("record_name");
			mRecordWay = intent.getIntExtra("which", -1);
			mFromLocal = intent.getIntExtra("from_local", -1);
		}

		// Only sung takes can have way 2, because dub takes leave mRecordWay at 0. These takes are
		// mixed first: the dialog shows progress, and player setup waits for the handler's -1
		// message.
		if (mRecordWay == 2) {
			mMixProgressDialog.setMessage("已合成0%");
			mMixProgressDialog.show();
			// getTotalMemory returns kB, so the bar is 524288 kB. A first line of MemTotal:
			// 1000000 kB picks the high mix, which holds the whole mix in memory for encoding. A
			// read failure returns 0 and picks the low mix, which encodes block by block.
			if (getTotalMemory() > 512 * 1024) {
				Log.d(TAG, "use high mix");
				new Thread(new HighMixRunnable()).start();
			} else {
				Log.d(TAG, "use low mix");
				new Thread(new LowMixRunnable()).start();
			}
		} else {
			// Same setup order as the handler's -1 case: helpers, view flags, paths, then players,
			// because initPlayers reads the paths set just before it.
			mSegmentHelper = new SegmentHelper(this);
			mSingHelper = new SingHelper(this);

			mPlayContentView.hidePreviousNext();
			mPlayContentView.setPreviousNextFlag(false);
			mPlayContentView.setDubTag(true);
			setPlayersPath();
			initPlayers();
			// Lyrics come from the accompaniment, and only for sung takes that are not local.
			if (mFromWhere == 4 && mFromLocal != 5) {

				mPlayContentView.checkLrc(mAccompany.getLyric(),
						mAccompany.getAid() + "",
						1);
			}

			playDubContent();
		}

		User user = mZgxsdApp.getCurrentUser();
		if (user != null) {
			mHeadPortraitSiv.setImageUrl(user.getUicon());
		}

	}

	private void playDubContent() {
		// For a dub, the video and the separate voice track start together; a sung take has only
		// the content view.
		if (mFromWhere == 3) {
			mPlayContentView.playContent();
			playRecord();
		} else if (mFromWhere == 4) {
			mPlayContentView.playContent();
		}
	}

	private void playRecord() {
		try {
			// reset lets the same player be loaded again, and the voice length passed to the view
			// sets its record time. Any failure is only printed, and the voice track stays silent.
			mRecordPlayer.reset();
			mRecordPlayer.setDataSource(mRecordPath);
			mRecordPlayer.prepare();
			mPlayContentView.setRecordTime(true, mRecordPlayer.getDuration());
			mRecordPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initPlayers() {
		// Dub takes also get their own record player, whose completion pauses the video.
		if (mFromWhere == 3) {
			mPlayContentView.initMediaPlayer(mHandler, mSegmentPath, "1");
			mRecordPlayer = new MediaPlayer();
			mRecordPlayerListener = new RecordPlayerListener();
			mRecordPlayer.setOnCompletionListener(mRecordPlayerListener);
		} else if (mFromWhere == 4) {
			// Mode "2" goes to the view only for mixed AAC takes; local and mp4 takes pass "1". A
			// sung take with neither way set gets no player.
			if (mFromLocal == 5) {
				mPlayContentView.initMediaPlayer(mHandler, mSegmentPath, "1");

			} else if (mRecordWay == 2) {
				mPlayContentView.initMediaPlayer(mHandler, mSegmentPath, "2");
			} else if (mRecordWay == 1) {
				mPlayContentView.initMediaPlayer(mHandler, mSegmentPath, "1");
			}
		}

	}

	private void setPlayersPath() {
		// Example: aid 12 and record name take1 give SELECTED_SEGMENT_FOLDER + 12.mp4 and
		// SAVED_RECORD_FOLDER + take1.m4a.
		if (mFromWhere == 3) {
			mSegmentPath = DubUtils.SELECTED_SEGMENT_FOLDER + mDub.getAid()
					+ ".mp4";
			mRecordPath = DubUtils.SAVED_RECORD_FOLDER + mRecordName + ".m4a";
		} else if (mFromWhere == 4) {
			// A local take plays the accompaniment path itself. Otherwise the saved song file is
			// chosen by recording way: .aac for the mixed way 2 and .mp4 for way 1.
			if (mFromLocal == 5) {
				mSegmentPath = mAccompany.getAccompaniment();
			} else if (mRecordWay == 2) {
				mSegmentPath = SingUtils.SAVED_SONG_FOLDER + mRecordName
						+ ".aac";
			} else if (mRecordWay == 1) {
				mSegmentPath = SingUtils.SAVED_SONG_FOLDER + mRecordName
						+ ".mp4";
			}
		}
	}

	public void saveRecord(View view) {

		// The button is disabled before saving so a second tap adds no second row; for a local
		// take it is disabled but nothing is saved.
		view.setClickable(false);
		view.setEnabled(false);
		((ImageView) view).setImageResource(R.drawable.dub_send_btn_save_pressed);

		if (mFromLocal != 5) {
			if (mFromWhere == 3) {
				saveToDatabase();
			} else if (mFromWhere == 4) {
				saveSongtoDatabase();
			}
		}
	}

	private void saveSongtoDatabase() {
		// Clearing the flag first keeps the song file past onDestroy. mSingHelper is created in
		// initData's non-mix branch or in the handler's -1 case, so it must exist before this
		// runs.
		mDeleteOnDestroy = false;
		SavedSong savedSong = new SavedSong();
		savedSong.setAge(mAccompany.getAge());
		savedSong.setChild(mAccompany.getChild());
		savedSong.setDate(System.currentTimeMillis());
		savedSong.setDuration(mRecordDuration);
		savedSong.setIcon(mAccompany.getIcon());
		savedSong.setAid(mAccompany.getAid());
		savedSong.setLyricPath(mAccompany.getLyric());
		// The stored path is absolute and follows the recording way, matching setPlayersPath.
		if (mRecordWay == 2) {
			savedSong.setRecordPath(SingUtils.SAVED_SONG_FOLDER + mRecordName
					+ ".aac");
		} else if (mRecordWay == 1) {
			savedSong.setRecordPath(SingUtils.SAVED_SONG_FOLDER + mRecordName
					+ ".mp4");
		}
		savedSong.setSong(mAccompany.getSong());
		savedSong.setTitle(mTitleEt.getText().toString());
		savedSong.setHeadset(withearphone);
		
		mSingHelper.addSavedSong(savedSong);

	}

	private void saveToDatabase() {
		mDeleteOnDestroy = false;
		SavedRecord savedRecord = new SavedRecord();
		savedRecord.setAid(mDub.getAid());
		savedRecord.setFilmName(mDub.getFilmname());
		savedRecord.setSegment(mDub.getSegment());
		savedRecord.setDuration(mRecordDuration);
		savedRecord.setSavedDate(System.currentTimeMillis());
		// Only the file name, without a folder, is stored here, while setPlayersPath prefixes it
		// with SAVED_RECORD_FOLDER.
		savedRecord.setRecordPath(mRecordName + ".m4a");
		savedRecord.setContentPic(mDub.getIcon());
		// An empty string stands for no photo.
		if (!hasCroppedPhoto()) {
			savedRecord.setUserImage("");
		} else {
			savedRecord.setUserImage(mURI.toString());
		}
		savedRecord.setTitle(mTitleEt.getText().toString());
		mSegmentHelper.addSavedRecord(savedRecord);

	}

	/**
	 * Only a cropped photo lies under "userimage/"; a cancelled pick or crop leaves the camera URI
	 * set in onPickPicture, which is no photo.
	 */
	private boolean hasCroppedPhoto() {
		return mURI != null && mURI.toString().contains("userimage/");
	}

	private void releaseRecordPlayer() {
		if (mRecordPlayer != null) {
			// Nulling the field makes pauseRecordPlayer and onRestart skip the released player.
			mRecordPlayer.stop();
			mRecordPlayer.release();
			mRecordPlayer = null;
		}
	}

	public void doUploadFile(View view) {
		if (Utils.isLogin(this)) {
			// The isUploading preference allows one upload at a time; while it is set, the user
			// only gets a toast.
			boolean isUploading = mPref.getBoolean("isUploading", false);
			if (!isUploading) {
				String title = mTitleEt.getText().toString().trim();
				File headFile = null;
				// The text after "userimage/" is taken as the file name under USERIMAGE_FOLDER.
				if (hasCroppedPhoto()) {
					// Example: a URI ending in userimage/abc.jpg gives USERIMAGE_FOLDER + abc.jpg.
					String pathHead = (mURI.toString().split("userimage/"))[1];
					headFile = new File(
							DubUtils.USERIMAGE_FOLDER + pathHead);
				}
				// The task reports back through mHandler.
				mUploadFileTask = new UploadFileTask(this, mHandler);

				if (mFromWhere == 3) {
					File recordFile = null;
					// The dub voice file is rebuilt under the external storage /zgxsd/dub/saved/
					// folder; Integer.parseInt below throws if the aid is not numeric.
					if (mRecordName != null) {
						recordFile = new File(Environment
								.getExternalStorageDirectory()
								+ "/zgxsd/dub/saved/" + mRecordName + ".m4a");
					}
					mUploadFileTask.postVideo(mZgxsdApp.getUid(), null, recordFile,
							0.0, 0.0,
							2, mDub.getSegment(),
							Integer.parseInt(mDub.getAid()), title,
							2, mDub.getFilmname(),
							headFile, withearphone);

				} else if (mFromWhere == 4) {
					File recordFile = null;
					if (mSongRecordPath != null) {
						recordFile = new File(mSongRecordPath);
					}
					// Match type 1, from the challenge extra, also uploads the accompaniment file;
					// otherwise only the sung file goes up. No photo is sent for songs.
					if (mMatchType == 1) {
						File accompanyFile = new File(mAccompanyPath);
						mUploadFileTask.postVideo(mZgxsdApp.getUid(), accompanyFile,
								recordFile, 0.0, 0.0,
								1,
								mAccompany.getSong(),
								mAccompany.getAid(), title,
								1, mAccompany.getSong(),
								null, withearphone);
					} else {
						mUploadFileTask.postVideo(mZgxsdApp.getUid(), null,
								recordFile, 0.0, 0.0,
								2,
								mAccompany.getSong(),
								mAccompany.getAid(), title,
								1, mAccompany.getSong(),
								null, withearphone);
					}
				}
			} else {
				Toast.makeText(this, R.string.connot_upload_meanwhile, Toast.LENGTH_SHORT).show();
			}
		} else {
			Utils.getLoginDialog(this).show();
		}
	}

	private void pauseRecordPlayer() {
		// A null or stopped player is left alone.
		if ((mRecordPlayer != null) && (mRecordPlayer.isPlaying())) {
			mRecordPlayer.pause();
		}
	}

	public void doRecord(View view) {
		// Each branch opens a new recording screen and finishes this one, so onDestroy deletes the
		// unsaved take; local takes do nothing.
		if (mFromWhere == 3) {
			Intent intent = new Intent(this, DubRecordActivity.class);
			intent.putExtra("dub", mDub);
			startActivity(intent);
			finish();
		} else if (mFromWhere == 4 && mFromLocal != 5) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("accompany", mAccompany);
			Intent singIntent = new Intent(this, RecordingActivity.class);
			singIntent.putExtra("which", mRecordWay);
			// A retake is always started with challenge 2, whatever mMatchType was.
			singIntent.putExtra("challenge", 2);
			singIntent.putExtras(bundle);
			startActivity(singIntent);
			finish();
		}
	}

	private void mix(FileOutputStream fos, byte[] sourceBytes,
			short[] audioShort, int sourceSize) throws IOException {

		// sourceSize is in bytes, so half of it is the sample count. Each mixed sample goes back
		// as two little-endian bytes appended to the raw mix file.
		short[] sourceShort = byteToShortArray(sourceBytes, sourceSize / 2);
		short[] mixed = mixVoice(sourceShort, audioShort, sourceSize / 2);
		byte[] outStream = new byte[mixed.length * 2];
		for (int i = 0; i < mixed.length; i++) {
			byte[] b = shortToByteArray(mixed[i]);
			outStream[i * 2] = b[0];
			outStream[i * 2 + 1] = b[1];
		}

		fos.write(outStream, 0, outStream.length);
		fos.flush();
	}
	
	/**
	 * Same mix, but the bytes go to the shared encoder, which LowMixRunnable has already
	 * initialised.
	 */
	private void mix(byte[] sourceBytes,
			short[] audioShort, int sourceSize) throws IOException {

		short[] sourceShort = byteToShortArray(sourceBytes, sourceSize / 2);
		short[] mixed = mixVoice(sourceShort, audioShort, sourceSize / 2);
		byte[] outStream = new byte[mixed.length * 2];
		for (int i = 0; i < mixed.length; i++) {
			byte[] b = shortToByteArray(mixed[i]);
			outStream[i * 2] = b[0];
			outStream[i * 2 + 1] = b[1];
		}
		aacEncoder.encode(outStream);

	}

	// averages each source sample with the record sample at half the index
	private short[] mixVoice(short[] source, short[] audio, int items) {
		// Each record sample is paired with two source samples. Example: source 1000 and 3000 with
		// record 2000 give 1500 and 2500. The int sum of two shorts cannot overflow, and halving
		// it stays in short range.
		short[] array = new short[items];
		for (int i = 0; i < items; i++) {
			array[i] = (short) ((source[i] + audio[i / 2]) / 2);
		}
		return array;
	}

	private short[] byteToShortArray(byte[] data, int items) {
		short[] retVal = new short[items];
		// Little-endian: bytes 0x34 then 0x12 give 0x1234, and masking stops the low byte from
		// sign-extending.
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);
		return retVal;
	}
	private byte[] shortToByteArray(short s) {
		int shortByteLength = 2;
		byte[] shortBuf = new byte[shortByteLength];
		for (int i = 0; i < shortByteLength; i++) {
			// With a two-byte buffer the offset is i * 8, so index 0 gets the low byte: 0x1234
			// gives 0x34, 0x12, the inverse of byteToShortArray.
			int offset = (shortBuf.length - shortByteLength + i) * 8;
			shortBuf[i] = (byte) ((s >>> offset) & 0xFF);
		}
		return shortBuf;
	}

	private void encodeToAAC() throws IOException {
		
		Log.d(TAG, "start encode");
		long startTime = System.currentTimeMillis();

		// A fresh local encoder is used here; the field encoder serves the low-memory path.
		AACEncoder aacEncoder = new AACEncoder();
		aacEncoder.init(1411000, 2, 44100, 16,
				SingUtils.SAVED_SONG_FOLDER + mRecordName
						+ ".aac");
		// The whole raw mix is read into memory and encoded in one call, which is why this path
		// runs only above the memory bar.
		aacEncoder.encode(getMixByteArray());
		aacEncoder.uninit();
		long endTime = System.currentTimeMillis();
		Log.d(TAG, "finish encode,use= " + (endTime - startTime) + " ms");
		mSongRecordPath = SingUtils.SAVED_SONG_FOLDER + mRecordName
				+ ".aac";
		// -1 tells the handler that mixing is done and player setup may run.
		mHandler.sendMessage(Message.obtain(mHandler, MSG_MIX_PROGRESS, -1));

	}

	private byte[] getMixByteArray() {
		try {
			File mixFile = new File(SingUtils.SDCARD_PATH + "/zgxsd/mix.raw");
			FileInputStream fis = new FileInputStream(mixFile);
			// The array is sized from the file length and filled by repeated reads until full; any
			// failure prints the error and returns null.
			byte[] bs = new byte[(int) mixFile.length()];
			int pos = 0;
			while (pos != bs.length) {
				pos += fis.read(bs, pos, bs.length - pos);
			}
			fis.close();
			return bs;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	private class RecordPlayerListener implements
			MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// When the voice track ends, the video is paused too.
			mPlayContentView.pauseMediaPlayer();
		}
	}

	private class LowMixRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// The encoder writes to the same .aac path that setPlayersPath and
				// saveSongtoDatabase use.
				aacEncoder
						.init(1411000, 2,
								44100, 16, SingUtils.SAVED_SONG_FOLDER
										+ mRecordName + ".aac");

				File decodeFile = new File(SingUtils.DECODE_FILEPATH);
				FileInputStream decodeInputStream = new FileInputStream(
						decodeFile);
				// decode.raw is a WAV file: its 44-byte header is not mixed in.
				decodeInputStream.skip(44);
				File recordFile = new File(SingUtils.RECORD_FILEPATH);
				WaveReader recordReader = new WaveReader(recordFile);
				recordReader.openWave();

				// Each decode block of n bytes pairs with n / 4 record samples, because mixVoice
				// uses one record sample per two decode samples. Example: 2048 bytes pair with 512
				// record samples.
				byte[] decodeBuffer = new byte[RecorderParameter.bufferSizeInBytes / 2];
				short[] recordBuffer = new short[decodeBuffer.length / 4];
				int progress = 0;
				long recordContentSize = recordFile.length();
				long totalContentSize = 0;
				long startTime = System.currentTimeMillis();
				while (true) {
					int decodeSize = decodeInputStream.read(decodeBuffer, 0,
							decodeBuffer.length);
					int recordSize = recordReader.read(recordBuffer,
							recordBuffer.length);
					// The end of the record stream ends the mix: inputs are closed, both temporary
					// files are deleted, the encoder is finished, and -1 is posted.
					if (recordSize <= 0) {
						long endTime = System.currentTimeMillis();
						Log.d(TAG, "finish mix,use ="
								+ (endTime - startTime) + " ms");
						decodeInputStream.close();
						recordReader.closeWaveFile();
						decodeFile.delete();
						recordFile.delete();
						aacEncoder.uninit();

						mSongRecordPath = SingUtils.SAVED_SONG_FOLDER
								+ mRecordName + ".aac";
						
						mHandler.sendMessage(Message.obtain(
								mHandler, MSG_MIX_PROGRESS, -1));
						break;
					}
					// recordSize * 4 is the number of decode bytes matching the samples read, and
					// min trims it to a shorter decode read.
					mix(decodeBuffer, recordBuffer, Math.min(decodeSize, recordSize * 4));
					// Progress counts record bytes against the record file length. Example: 102400
					// of 1024000 bytes gives 10.
					totalContentSize += recordSize * 2;
					progress = (int) (totalContentSize * 100 / recordContentSize);
					mHandler.sendMessage(Message.obtain(mHandler,
							MSG_MIX_PROGRESS, progress));
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private class HighMixRunnable implements Runnable {

		@Override
		public void run() {
			try {
				File decodeFile = new File(SingUtils.DECODE_FILEPATH);
				FileInputStream decodeInputStream = new FileInputStream(
						decodeFile);
				// decode.raw is a WAV file: its 44-byte header is not mixed in.
				decodeInputStream.skip(44);
				File recordFile = new File(SingUtils.RECORD_FILEPATH);
				WaveReader recordReader = new WaveReader(recordFile);
				recordReader.openWave();

				// This path writes the raw mix to mix.raw; encodeToAAC then encodes it and posts
				// -1 when done.
				File mixFile = new File(SingUtils.SDCARD_PATH
						+ "/zgxsd/mix.raw");
				mixFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(mixFile);

				byte[] decodeBuffer = new byte[RecorderParameter.bufferSizeInBytes / 2];
				short[] recordBuffer = new short[decodeBuffer.length / 4];
				int progress = 0;
				long recordContentSize = recordFile.length();
				long totalContentSize = 0;
				long startTime = System.currentTimeMillis();
				while (true) {
					int decodeSize = decodeInputStream.read(decodeBuffer, 0,
							decodeBuffer.length);
					int recordSize = recordReader.read(recordBuffer,
							recordBuffer.length);
					if (recordSize <= 0) {
						long endTime = System.currentTimeMillis();
						Log.d(TAG,
								"finish mix,use =" + (endTime - startTime)
										+ " ms");
						decodeInputStream.close();
						recordReader.closeWaveFile();
						decodeFile.delete();
						recordFile.delete();
						fos.close();

						// The streams are closed before encodeToAAC reads mix.raw back.
						encodeToAAC();
						break;
					}
					mix(fos, decodeBuffer, recordBuffer, Math.min(decodeSize, recordSize * 4));
					totalContentSize += recordSize * 2;
					progress = (int) (totalContentSize * 100 / recordContentSize);
					mHandler.sendMessage(Message.obtain(mHandler,
							MSG_MIX_PROGRESS, progress));
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private long getTotalMemory() {
		String firstLine = "";
		long totalKb = 0;

		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			firstLine = reader.readLine();
			reader.close();

			Log.d(TAG, "firstLine=" + firstLine);
			// Example: MemTotal: 2048000 kB yields 2048000, taken from the text between the colon
			// and kB.
			String totalMemory = firstLine.substring(firstLine.indexOf(":") + 1,
					firstLine.indexOf("kB")).trim();
			Log.d(TAG, "totalMemory=" + totalMemory);
			totalKb = Long.valueOf(totalMemory);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return totalKb;
	}

	private static class DubPublishHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages or mix threads still hold
		 * the handler.
		 */
		private final WeakReference<DubPublishActivity> mRef;

		public DubPublishHandler(DubPublishActivity activity) {
			mRef = new WeakReference<DubPublishActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DubPublishActivity act = mRef.get();
			// A closed screen takes no more messages, so a mix that ends later starts no players.
			if (act == null || act.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 11: // disable the upload button
				act.mUploadIv.setClickable(false);
				act.mUploadIv.setEnabled(false);
				act.mUploadIv.setImageResource(R.drawable.dub_send_btn_upload_pressed);
				break;

			case PlayContentView.MSG_PLAY_PAUSE: // pause the record
				act.pauseRecordPlayer();
				break;
			case PlayContentView.MSG_PLAY_START: // resume the record
				if (act.mFromWhere == 3) {
					// Only dub takes have a record player; for sung takes mRecordPlayer is null.
					act.mRecordPlayer.start();
				}
				break;

			case PlayContentView.MSG_PROGRESS_CHANGE: // seek the record in step with the content
				if (act.mFromWhere == 3) {
					int dest = msg.arg1;
					int sMax = msg.arg2;
					// Seeks the voice track to the same fraction: dest 5000 of sMax 20000 with an
					// 18000 ms track gives 4500.
					int recordMax = act.mRecordPlayer.getDuration();
					act.mRecordPlayer.seekTo(recordMax * dest / sMax);

				}
				break;
			case MSG_MIX_PROGRESS:
				int progress = (Integer) msg.obj;
				// On -1 this repeats initData's non-mix setup: it creates the helpers that saving
				// needs, reloads the avatar and starts playing the new .aac file.
				if (progress == -1) {
					act.mMixProgressDialog.setMessage("已合成100%");
					act.mMixProgressDialog.dismiss();
					act.mSegmentHelper = new SegmentHelper(act);
					act.mSingHelper = new SingHelper(act);
					User user = act.mZgxsdApp.getCurrentUser();
					if (user != null) {
						act.mHeadPortraitSiv.setImageUrl(user.getUicon());
					}

					act.mPlayContentView.hidePreviousNext();
					act.mPlayContentView.setPreviousNextFlag(false);
					act.setPlayersPath();
					act.initPlayers();

					if (act.mFromWhere == 4
							&& act.mFromLocal != 5) {
						act.mPlayContentView.checkLrc(
								act.mAccompany.getLyric(),
								act.mAccompany.getAid() + "",
								1);
					}

					act.playDubContent();
				} else {
					act.mMixProgressDialog.setMessage("已合成" + progress + "%");
				}
				break;
			default:
				break;
			}
		}
	}

}
