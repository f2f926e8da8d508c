/*
 * Lists the members of the group passed in the "group_member" extra, and on tap opens that
 * contact's detail with edit set to false. onCreate titles the screen with the group name and
 * calls getData. getData builds a signed SearchService request and hands it, with handler, to
 * OrganGroupMember. The handler refills list and sets a SortAdapter when a message with what 2
 * carries records.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.OrganGroupMember;
import com.synerex.mobile.ui.fragments.SortAdapter;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 群组人员列表 (group_member: 群组)
 */
public class OrganGroupMemberActivity extends WrapActivity {
	private ContactPeople cp_var;
	private ListView listView;
	/**
	 * Shared by the adapter and the click handler, so a tapped position maps to the same contact.
	 */
	private final List<ContactPeople> list = new ArrayList<ContactPeople>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before getData reads the logged-in user id from it.
		cta = (AppContext) getApplicationContext();
		setContentView(R.layout.organ_client);
		cp_var = (ContactPeople) getIntent().getSerializableExtra("group_member");
		// Without the extra, the title, the list listener and the request are all skipped, leaving
		// an empty screen.
		if (cp_var == null)
			return;
		((TextView) findViewById(R.id.title_maintitle)).setText(cp_var.getGroupname());
		listView = (ListView) findViewById(R.id.organ_client_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(OrganGroupMemberActivity.this, ContactDetailActivity.class);
				i.putExtra("contact", list.get(position));
				i.putExtra("edit", false);
				startActivity(i);
			}
		});
		getData();
	}

	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		addLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 2 with an OrganGroupMember holding non-null records updates the screen;
			// any other message leaves the old list.
			if (msg.what == 2 && msg.obj instanceof OrganGroupMember && ((OrganGroupMember) msg.obj).getRecords() != null) {
				list.clear();
				list.addAll(((OrganGroupMember) msg.obj).getRecords());
				// A fresh adapter is set on each update, built on the refilled list.
				listView.setAdapter(new SortAdapter(OrganGroupMemberActivity.this, list));
			}
		}
	};

	private void getData() {
		// Signs with the day only (yyyyMMdd), unlike the Util.formatTimeString timestamps used by
		// the other server calls here.
		String formatTimestamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("timestamp", Base64Utils.encode(formatTimestamp.getBytes()));
			paramJson.put("sign", Base64Utils.encode(Util.md5("server" + formatTimestamp).getBytes()));
			paramJson.put("service_Type", "SearchService");
			paramJson.put("service_Method", "searchGroupUserList");
			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
			paramJson.put("groupId", cp_var.getGroupId());
		} catch (Exception e) {
		}
		new OrganGroupMember(handler).getData(paramJson, 1, 5);
	}
}
