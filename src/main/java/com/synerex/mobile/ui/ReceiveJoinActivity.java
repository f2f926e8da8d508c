/*
 * Invitation menu screen with three entries that each open another screen. The QR-code entry
 * passes a link built from the logged-in user's id and, when it is known, a region id.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

/** 邀请同事/好友加入: 从好友中邀请, 二维码邀请, 邀请记录 */
public class ReceiveJoinActivity extends WrapActivity implements View.OnClickListener {

	private boolean isCompanyRec;
	private String regionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_join);
		isCompanyRec = getIntent().getBooleanExtra("isCompanyRec", false);
		regionId = getIntent().getStringExtra("regionId");
		// Without a regionId extra, the region falls back to that of the cached login user. If
		// neither exists, regionId stays null and the link leaves it out.
		if (regionId == null && Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if (cp != null)
				regionId = cp.getRegionId();
		}
		findViewById(R.id.receive_friend_tv).setOnClickListener(this);
		findViewById(R.id.receive_code_tv).setOnClickListener(this);
		findViewById(R.id.receive_record_tv).setOnClickListener(this);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Empties both title-bar containers, then adds one back button that closes this screen.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("邀请");
		addLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.receive_friend_tv:
			intent.setClass(this, SelectFriendToComActivity.class);
			break;
		case R.id.receive_code_tv:
			intent.setClass(this, ShowCodeActivity.class);
			// The user id comes from shared preferences and is empty when missing; the region
			// parameter is appended only when regionId is non-null.
			intent.putExtra("Url", "http://www.appserver.example/invite?userId=" + cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
					+ (regionId != null ? "&regionId=" + regionId : ""));
			break;
		// Any other clicked view, here the record entry, opens the invited-people list and
		// forwards isCompanyRec.
		default:
			intent.setClass(this, InvitedPersonActivity.class);
			intent.putExtra("isCompanyRec", isCompanyRec);
		}
		startActivity(intent);
	}
}
