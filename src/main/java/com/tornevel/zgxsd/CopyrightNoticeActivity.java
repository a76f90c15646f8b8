package com.tornevel.zgxsd;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.tornevel.zgxsd.utils.Constant;
import com.umeng.analytics.MobclickAgent;

public class CopyrightNoticeActivity extends BaseActivity {
	private TextView mNoticeTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyrightnotice);
        int openedFrom = getIntent().getIntExtra("service_agreement", -1);
        if (openedFrom == Constant.INTENT_FROM_REGISTER) {
        	setTitle(R.string.title_service_agreement);
		}else{
			setTitle(R.string.title_copyright_notice);
		}
		
		
		mNoticeTv = (TextView) findViewById(R.id.tv_copyright_notice);
		String notice = getIntent().getStringExtra("versionDesc");
		// Html.fromHtml turns the markup into styled text, so tags are rendered rather than shown.
		mNoticeTv.setText(Html.fromHtml(notice));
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
}
