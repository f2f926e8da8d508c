/*
 * Shows a list of requests to join, fetched from a JSON server call on a background task, and lets
 * the user open each request in a detail screen. onCreate sets the layout, gets the UserLogDao and
 * wires the item click handler. It then starts GetListTask, but only when the phone is online.
 * When the server reports code "0" and returns at least one entry, the task creates a
 * RequestAdapter and attaches it. Tapping a row saves a UserLog entry and opens
 * RequestAddDetailActivity for a result; the ContactPeople sent back replaces the row with the
 * same userId. The back button also saves a log entry and then finishes.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAddActivity extends WrapActivity {
	private ListView listView;
	private RequestAdapter adapter;
	/**
	 * Request code passed to startActivityForResult; onActivityResult only accepts results that
	 * carry this same code.
	 */
	private final int detailRequestCode = 17;

	UserLogDao userLogDao;
	/**
	 * Shared by the item click and back button handlers; each handler overwrites it with a new
	 * entry before saving it.
	 */
	UserLog userLog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invited_person);
		// Falls back to the application context when the inherited cta is unset, since userLogDao
		// and the network check below both need it.
		if (cta == null)
			cta = (AppContext) getApplicationContext();
		userLogDao = cta.getUserLogDao(this);
		findView();

		// Offline, no task runs, so the adapter stays null and the list stays empty.
		if (new PhoneState(cta).isConnectedToInternet())
			new GetListTask().execute();
		else
			Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.new_lvContacts);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saves a log entry before navigating. The user id and name come from shared
				// preferences and default to empty strings when absent.
				userLog = new UserLog("211045", "查看申请人提交信息", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
						""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
						.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(RequestAddActivity.this, RequestAddDetailActivity.class);
				// The extra key "Contactpeople" must match the key onActivityResult reads back
				// with getSerializableExtra.
				intent.putExtra("Contactpeople", adapter.getItem(position));
				startActivityForResult(intent, detailRequestCode);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the detail screen finishes without attaching an intent, so all three
		// checks guard the cast below.
		if (resultCode == RESULT_OK && detailRequestCode == requestCode && data != null) {
			ContactPeople cp = (ContactPeople) data.getSerializableExtra("Contactpeople");
			// The returned entry is matched by userId; if no row matches, the list is left
			// unchanged.
			adapter.replace(cp);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears whatever the base class put in both title areas, so only the single back button
		// added below remains.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("申请加入");
		Button btn = addLeftButton();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("211046", "返回企业/团队界面", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
						""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
						.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				finish();
			}
		});
	}

	/**
	 * list is filled in doInBackground and read in onPostExecute; AsyncTask runs the latter on the
	 * UI thread only after the former returns.
	 */
	private class GetListTask extends AsyncTask<Void, Void, String> {
		private List<ContactPeople> list;
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once per task instance and reused if onPreExecute runs again.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(RequestAddActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据,请稍候");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			// The server receives the timestamp Base64-encoded, while the signature below is built
			// from the raw timestamp string.
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// request signature: Base64 of the MD5 of "server" + timestamp
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanySearchService");
				paramJson.put("service_Method", "applyList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// regionId is sent only when cached login data exists and its region id is
				// non-empty.
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople contact = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					if (!TextUtils.isEmpty(contact.getRegionId()))
						paramJson.put("regionId", contact.getRegionId());
				}
				// Only the first page is requested: offset 0, up to 100 entries.
				paramJson.put("startNumber", "0");
				paramJson.put("pageSize", "100");

				JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544",
						paramJson));
				// The list is created only for code "0"; for any other code it stays null, and
				// onPostExecute just logs the code.
				if ("0".equals(result.getString("result"))) {
					list = new ArrayList<>();
					JSONArray jsonArray = result.getJSONArray("objectList");
					List<JSONObject> jsonList = JsonRpcUtils.resolveJsonArray(jsonArray);
					for (JSONObject jsono : jsonList) {
						ContactPeople cp = new ContactPeople();
						cp.setOpenId(jsono.getString("objectId"));
						cp.setUserId(jsono.getString("userId"));
						cp.setHeadId(jsono.getString("headId"));
						cp.setUserName(jsono.getString("username"));
						cp.setCreateTime(jsono.getString("createTime"));
						cp.setStatus(jsono.getString("status"));
						list.add(cp);
					}
				}
				// Returns the server code whatever its value; any exception, including a missing
				// "result" key, falls through to return null.
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if ("0".equals(result)) {
				// A successful but empty result sets no adapter, so the list view keeps showing
				// nothing.
				if (null != list && !list.isEmpty()) {
					adapter = new RequestAdapter();
					listView.setAdapter(adapter);
					adapter.setList(list);
				}
			} else
				Log.v("TAG", "result:___" + result);
		}
	}

	private class RequestAdapter extends BaseAdapter {
		private List<ContactPeople> list;

		public RequestAdapter() {
		}

		public RequestAdapter(List<ContactPeople> list) {
			super();
			this.list = list;
		}

		public void setList(List<ContactPeople> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		/**
		 * Linear scan; only the first entry whose userId equals the returned one is replaced.
		 */
		public void replace(ContactPeople cp) {
			for (int i = 0; i < list.size(); i++) {
				if (cp.getUserId().equals(list.get(i).getUserId())) {
					list.set(i, cp);
					break;
				}
			}
		}

		@Override
		public int getCount() {
			// Until setList runs, a null list reports zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public ContactPeople getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Each Holder inflates its own row view and is stored as the view's tag, so recycled
			// views skip both inflation and the findViewById lookups.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ContactPeople cp = getItem(position);
			holder.name_tv.setText(cp.getUserName());
			// Shows only the first 16 characters of createTime; for example, a 19-character value
			// loses its last 3. Values shorter than 16 characters throw.
			holder.time_tv.setText(cp.getCreateTime().substring(0, 16));
			// Status "0" shows the unapproved label in green, "1" the approved label in blue, and
			// any other value, including null, the rejected label in red.
			if ("0".equals(cp.getStatus())) {
				holder.handle_tv.setText("未审批");
				holder.handle_tv.setTextColor(getResources().getColor(
						R.color.holo_green_dark));
			} else if ("1".equals(cp.getStatus())) {
				holder.handle_tv.setText("同意");
				holder.handle_tv.setTextColor(getResources().getColor(
						R.color.blue));
			} else {
				holder.handle_tv.setText("拒绝");
				holder.handle_tv.setTextColor(getResources().getColor(
						R.color.red));
			}
			// headId "1" selects a bundled icon: the female icon for gender "1", and the male icon
			// otherwise, including when gender is null.
			if (cp.getHeadId().equals("1")){
				if(cp.getGender()!=null && cp.getGender().equals("0"))
					holder.user_head_iv.setImageResource(R.drawable.male_icon);
				else if(cp.getGender()!=null && cp.getGender().equals("1"))
					holder.user_head_iv.setImageResource(R.drawable.female_icon);
				else 
					holder.user_head_iv.setImageResource(R.drawable.male_icon);
			} else {
				// Otherwise headId is appended to the download path and ImageLoader fetches the
				// image. The display options are male for gender "0", female for "1", and the
				// general contact options for anything else.
				if (cp.getGender()!=null && cp.getGender().equals("0"))
					ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + cp.getHeadId(),
							holder.user_head_iv, Util.getMaleContactsViewPagerOption());
				else if (cp.getGender()!=null && cp.getGender().equals("1"))
					ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + cp.getHeadId(),
							holder.user_head_iv, Util.getFemaleContactsViewPagerOption());
				else
					ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + cp.getHeadId(),
							holder.user_head_iv, Util.getContactsViewPagerOption());
			}

			return convertView;
		}

		private class Holder {
			/**
			 * The field initializers run at construction in this order, so view is inflated first
			 * and the lookups below can find their children. The null parent means the row is not
			 * attached when inflated.
			 */
			View view = LayoutInflater.from(cta).inflate(R.layout.request_add_item, null);
			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
			TextView time_tv = (TextView) view.findViewById(R.id.time_tv);
			TextView handle_tv = (TextView) view.findViewById(R.id.handle_tv);
			ImageView user_head_iv = (ImageView) view.findViewById(R.id.user_head_iv);

			public Holder() {
			}
		}
	}
}
