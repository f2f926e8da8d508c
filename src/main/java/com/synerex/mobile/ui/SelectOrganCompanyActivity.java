/*
 * Shows the departments of the companies the logged-in user belongs to. Tapping one opens
 * SelectOrganMemberActivity with that department plus all of this screen's own extras. The signed
 * request is built in onCreate and handed to OrganCompany, which reports back through the handler.
 * A successful result from the member screen is passed unchanged to this screen's caller, and this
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
import com.synerex.mobile.entity.OrganCompany;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择人员: 企业部门列表, 选部门后在 SelectOrganMemberActivity 选人, 结果原样返回 (whichSelect)
 */
public class SelectOrganCompanyActivity extends WrapActivity {
	private static final int SELECT_MEMBER = 1;
	private ListView listView;
	private final List<ContactPeople> departs = new ArrayList<ContactPeople>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the request below reads the login user id from it.
		cta = (AppContext) getApplicationContext();
		setContentView(R.layout.select_organ_list);
		((TextView) findViewById(R.id.title_maintitle)).setText("企业/团队");
		listView = (ListView) findViewById(R.id.select_organ_lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectOrganCompanyActivity.this, SelectOrganMemberActivity.class);
				intent.putExtras(getIntent());
				// Position i maps to departs[i] because the handler fills departs and the row
				// names in the same order.
				intent.putExtra("member", departs.get(position));
				startActivityForResult(intent, SELECT_MEMBER);
			}
		});
		String formatTimestamp = Util.formatTimeString();
		JSONObject paramJson = new JSONObject();
		try {
			// The timestamp is sent Base64-encoded; sign is the Base64 of the MD5 text of a fixed
			// prefix plus that same timestamp, so both fields must use formatTimestamp.
			paramJson.put("timestamp", Base64Utils.encode(formatTimestamp.getBytes()));
			paramJson.put("sign", Base64Utils.encode(Util.md5("server" + formatTimestamp).getBytes()));
			paramJson.put("service_Type", "SearchService");
			paramJson.put("service_Method", "comDepartFromUserList");
			paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
		} catch (Exception e) {
		}
		new OrganCompany(handler).getData(paramJson, 1, 5);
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
			// Other message codes, and results without records, are ignored and leave any earlier
			// list in place.
			if (msg.what == 2 && msg.obj instanceof OrganCompany && ((OrganCompany) msg.obj).getRecords() != null) {
				departs.clear();
				List<String> names = new ArrayList<String>();
				for (ContactPeople company : ((OrganCompany) msg.obj).getRecords()) {
					// Companies with no department list add no rows; the departments of all
					// companies are flattened into one list, each labelled with its name and head
					// count.
					if (company.getDepartmentList() == null)
						continue;
					for (ContactPeople d : company.getDepartmentList()) {
						departs.add(d);
						names.add(d.getDepartmentName() + "(" + d.getNum() + "人)");
					}
				}
				listView.setAdapter(new ArrayAdapter<String>(SelectOrganCompanyActivity.this, android.R.layout.simple_list_item_1, names));
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK forwards the member screen's data; after a cancel this screen stays open
		// so another department can be chosen.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
