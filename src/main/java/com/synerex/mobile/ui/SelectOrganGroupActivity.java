/*
 * Lists the logged-in user's groups. Tapping one opens SelectOrganGroupMemberActivity with that
 * group plus all of this screen's extras. A background thread posts a signed search request and
 * sends the parsed JSON reply to the handler, which rebuilds the rows on the main thread. A
 * successful result from the member screen is returned unchanged to this screen's caller, and this
 * screen then closes.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择人员: 群组列表, 选群组后在 SelectOrganGroupMemberActivity 选人, 结果原样返回 (whichSelect, dojob)
 */
public class SelectOrganGroupActivity extends WrapActivity {
	private static final int SELECT_MEMBER = 1;
	private ListView listView;
	private final List<ContactPeople> groups = new ArrayList<ContactPeople>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		setContentView(R.layout.select_organ_list);
		((TextView) findViewById(R.id.title_maintitle)).setText("群组");
		listView = (ListView) findViewById(R.id.select_organ_lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectOrganGroupActivity.this, SelectOrganGroupMemberActivity.class);
				intent.putExtras(getIntent());
				intent.putExtra("group_member", groups.get(position));
				startActivityForResult(intent, SELECT_MEMBER);
			}
		});
		// Read on the main thread before the worker starts; the thread sends this final copy as
		// id.
		final String loginId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		new Thread(new Runnable() {
			public void run() {
				String formatTimestamp = Util.formatTimeString();
				try {
					JSONObject paramJson = new JSONObject();
					paramJson.put("timestamp", Base64Utils.encode(formatTimestamp.getBytes()));
					// sign is the Base64 of the MD5 text of a fixed prefix plus the same timestamp
					// sent above.
					paramJson.put("sign", Base64Utils.encode(Util.md5("server" + formatTimestamp).getBytes()));
					paramJson.put("service_Type", "SearchService");
					paramJson.put("service_Method", "searchGroupNewList");
					paramJson.put("id", loginId);
					// Asks for one page starting at 1 with a page size of 100; no later pages are
					// requested.
					paramJson.put("startNumber", "1");
					paramJson.put("pageSize", "100");
					// The network call and JSON parsing run off the main thread, and only the
					// parsed object is handed to the handler. A failed call or a non-JSON reply is
					// printed and no message is sent, so the list stays as it was.
					handler.sendMessage(handler.obtainMessage(2, new JSONObject(ReqServer._postJson("http://api.server.example:12544", paramJson))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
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
			// The handler ignores msg.what and treats obj as the reply; a reply without
			// searchGroupList changes nothing.
			JSONArray array = ((JSONObject) msg.obj).optJSONArray("searchGroupList");
			if (array == null)
				return;
			groups.clear();
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				// Each row copies the group id, name, member count and chat group id. groups and
				// names are filled in the same order, so a tapped position indexes groups
				// directly.
				JSONObject jo = array.optJSONObject(i);
				ContactPeople g = new ContactPeople();
				g.setGroupId(jo.optString("groupId"));
				g.setGroupname(jo.optString("groupname"));
				g.setNum(jo.optString("num"));
				g.setImGroupId(jo.optString("imGroupId"));
				groups.add(g);
				names.add(g.getGroupname() + "(" + g.getNum() + "人)");
			}
			listView.setAdapter(new ArrayAdapter<String>(SelectOrganGroupActivity.this, android.R.layout.simple_list_item_1, names));
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK forwards the picked people; after a cancel this screen stays open for
		// another group.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
