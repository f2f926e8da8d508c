/*
 * Shows a fixed five-row menu of business record categories, and tapping a row saves a usage log
 * entry through the DAO before opening the matching record screen. onCreate must get the DAO
 * first, then fill the row data, then bind the list, because clicks save through the DAO and the
 * adapter reads the rows. It also has a worker-thread request to an RPC service that reports back
 * to a main-thread Handler with message 1 for failure or 2 for success, carrying the parsed
 * response.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 活动记录 */
public class ActivityRecordActivity extends WrapActivity implements
		AdapterView.OnItemClickListener {
	private TextView rightBtn;// 右上方的图标
	private ListView activity_record_list;
	private SimpleAdapter adapter;
	/**
	 * Backing rows for the SimpleAdapter; each map holds "header" (a drawable id kept as text,
	 * since the map stores only strings) and "title", filled once by initData.
	 */
	private List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
	UserLogDao userLogDao;
	/**
	 * Holds the log entry built by the latest click; each click replaces it.
	 */
	UserLog userLog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		userLogDao = cta.getUserLogDao(ActivityRecordActivity.this);
		// Rows are added before findView builds the adapter, so the list shows all five entries
		// when first drawn.
		initData();
		findView();
	}

	private void initData() {
		// header and titles are parallel arrays read with the same index, and list positions 0 to
		// 4 must line up with the cases in onItemClick; adding a row means extending both arrays
		// and the switch.
		int[] header = new int[] { R.drawable.clue, R.drawable.custom,
				R.drawable.chance, R.drawable.contract, R.drawable.my_task_icon };
		String[] titles = new String[] { "销售线索", "客户", "销售机会", "合同", "任务" };
		for (int i = 0; i < titles.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("header", header[i] + "");
			map.put("title", titles[i] + "");
			lists.add(map);
		}
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// The inherited title bar is cleared so only this screen's back button and title remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView tv = (TextView) findViewById(R.id.title_maintitle);
		tv.setText("活动记录");

		Button backButton = addLeftButton();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findView() {
		activity_record_list = (ListView) findViewById(R.id.activity_record_list1);
		adapter = new SimpleAdapter(this, lists, R.layout.activity_record_item,
				new String[] { "header", "title" }, new int[] {
						R.id.activity_record_item_header,
						R.id.activity_record_item_title });
		activity_record_list.setAdapter(adapter);
		activity_record_list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Each case records a UserLog with its module code and title, the stored user id and name
		// (empty string if not stored) and the current time, then picks the target screen; for
		// example, position 2 logs "销售机会" and opens ActivityRecordChanceActivity.
		switch (position) {
		case 0:
			userLog = new UserLog(
					"800019",
					"销售线索",
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,
							""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			intent.setClass(this, ActivityRecordClueActivity.class);
			break;
		case 1:
			userLog = new UserLog(
					"800020",
					"客户",
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,
							""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			intent.setClass(this, ActivityRecordCustomerActivity.class);
			break;
		case 2:
			userLog = new UserLog(
					"800021",
					"销售机会",
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,
							""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			intent.setClass(this, ActivityRecordChanceActivity.class);
			break;
		case 3:
			userLog = new UserLog(
					"800022",
					"合同",
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,
							""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			intent.setClass(this, ActivityRecordContractActivity.class);
			break;
		case 4:
			userLog = new UserLog(
					"800023",
					"任务",
					cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
					cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,
							""), DateUtil.getCurrentDateTime(),
					DateUtil.getCurrentDateTime(), "1", null, null, "4");
			userLogDao.saveUserLog(userLog);
			intent.setClass(this, ActivityRecordTaskActivity.class);
			break;

		default:
			break;
		}
		// The log entry is saved on the main thread before the new screen starts.
		startActivity(intent);
	}

	/**
	 * Runs the request on a new thread; with no network it returns without sending any message, so
	 * no Toast appears.
	 */
	public void recordDetail(int flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtils.hasNetwork(ActivityRecordActivity.this)) {
					String timestamp = Util.formatTimeString();
					String timestamp_base64 = Base64Utils.encode(timestamp
							.getBytes());
					// The sign is the MD5 of "server" plus the plain timestamp, upper-cased and
					// then Base64-encoded, while the timestamp itself is sent Base64-encoded.
					String sign = "server" + timestamp;
					String sign_md5 = Util.md5(sign).toUpperCase();
					String sign_base64 = Base64Utils.encode(sign_md5.getBytes());

					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", timestamp_base64);
						paramJson.put("sign", sign_base64);
						paramJson.put("service_Type", "BusinessLogService");
						paramJson.put("service_Method", "businessCount");
						// regionId is sent only when a cached login user object exists.
						if (Util.webUtil
								.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							paramJson
									.put("regionId",
											((ContactPeople) Util.webUtil
													.readObject(CommonData.SAVE_LOGIN_USER_DATA))
													.getRegionId());
						}
						// flag is sent as a string, e.g. 3 becomes "3".
						paramJson.put("flag", String.valueOf(flag));
						JSONObject object = new JSONObject(ReqServer._postJson(
								"http://rpc.example:12544", paramJson));
						Log.d("ActivityRecordActivity", "活动记录,paramJson:"+paramJson);
						Log.d("ActivityRecordActivity", "活动记录,response:"+object);
						// A "result" of "0" sends message 2 with the whole response; any other
						// value sends message 1.
						if (object.getString("result").equals("0")) {
							recordDetailHandle.sendMessage(recordDetailHandle
									.obtainMessage(2, object));
						} else {
							recordDetailHandle.sendMessage(recordDetailHandle
									.obtainMessage(1, null));
						}
					} catch (Exception e) {
						// Any failure, including a network error or a response that is not JSON,
						// is reported to the Handler as message 1.
						recordDetailHandle.sendMessage(recordDetailHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * where showing a Toast is allowed.
	 */
	Handler recordDetailHandle = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
			case 1:
				Toast.makeText(ActivityRecordActivity.this, "获取活动记录详情失败！",
						1000).show();
				break;
			case 2:
				JSONObject object = (JSONObject) msg.obj;
				try {
					// A response without "objectList" throws here and is only logged.
					JSONArray objectList = object.getJSONArray("objectList");
					List<JSONObject> list = JsonRpcUtils
							.resolveJsonArray(objectList);
					for (int i = 0; i < list.size(); i++) {
						JSONObject jsonObj = list.get(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

}
