/*
 * Shows a rule text fetched over HTTP. onCreate calls init, which shows a wait dialog and asks a
 * SingHttpService for the current user's rule, handing it this activity's handler. The handler
 * treats message 101 as the reply: it closes the dialog and renders the bundled "rule" string as
 * HTML in the text view.
 */
package com.tornevel.zgxsd;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.tornevel.zgxsd.app.ZgxsdApplication;
import com.tornevel.zgxsd.http.SingHttpService;
import com.tornevel.zgxsd.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class SingRuleActivity extends BaseActivity {
	private Handler mHandler = new SingRuleHandler(this);
	private ZgxsdApplication app;
	private ProgressDialog mWaitDialog;

	private TextView mRuleTv;
	private SingHttpService mSingHttpService;

	/**
	 * Static and holding only a weak reference, so a pending message does not keep a destroyed
	 * activity alive; messages that arrive after the activity is collected are dropped.
	 */
	private static class SingRuleHandler extends Handler {
		private final WeakReference<SingRuleActivity> mRef;

		public SingRuleHandler(SingRuleActivity activity) {
			mRef = new WeakReference<SingRuleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SingRuleActivity act = mRef.get();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case 101:
				act.mWaitDialog.dismiss();
				String rule = msg.getData().getString("rule");
				act.mRuleTv.setText(Html.fromHtml(rule));
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singrule);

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

	private void init() {
		app = (ZgxsdApplication) getApplication();
		mRuleTv = (TextView) findViewById(R.id.rule_tv);
		mWaitDialog = Utils.getWaitProgressDialog(this);
		mWaitDialog.show();

		// The dialog is created and shown before the request is made, so message 101 has a dialog
		// to dismiss.
		mSingHttpService = new SingHttpService(mHandler);
		mSingHttpService.singRule(app.getUid());
	}

}
