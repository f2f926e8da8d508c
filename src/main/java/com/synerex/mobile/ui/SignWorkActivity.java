/*
 * Shows one day's attendance summary for the given objectId. It counts late and missing sign-ins
 * at the start of work, and early leaves and missing sign-outs at the end. onCreate reads the
 * date, objectId and weekday extras; when all three are present, signWork posts a signed JSON
 * request from a background thread. signworkHandle receives the reply on the main thread, fills
 * the counts, date and weekday, and shows each row's arrow only when its count is above zero.
 * Tapping a row opens SignWorkDetailActivity with a titleId from 1 to 4 plus the same createTime
 * and objectId.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import org.json.JSONObject;

public class SignWorkActivity extends WrapActivity implements OnClickListener {

	private RelativeLayout sign_report_work_in_late_rl;
	private TextView tv_sign_report_work_in_time;
	private TextView tv_sign_report_work_in_late_number;
	private RelativeLayout sign_report_work_in_sign_rl;
	private TextView tv_sign_report_work_in_sign_number;

	private ImageView iv_work_in_late_more; // 迟到 跳转详情
	private ImageView iv_work_in_sign_more;	// 未签到 跳转详情
	private ImageView iv_work_out_late_more;	// 早退	跳转详情
	private ImageView iv_work_out_sign_more;	// 未签到 跳转详情
	private RelativeLayout sign_report_work_out_late_rl;
	private TextView tv_sign_report_work_out_time;
	private TextView tv_sign_report_work_out_late_number;
	private RelativeLayout sign_report_work_out_sign_rl;
	private TextView tv_sign_report_work_out_sign_number;

	/**
	 * Date string from the "date" extra. It is sent to the server, shown as the page date and
	 * passed on to the detail screen.
	 */
	private String createTime;
	private String objectId;
	private String weekday;	// 周 
	
	private TextView tv_sign_report_work_date;	// 日期 string
	private TextView tv_sign_report_work_week;	// 周 string

	UserLogDao userLogDao;
	UserLog userLog = null;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.sign_report_work);
		userLogDao = cta.getUserLogDao(SignWorkActivity.this);
		initTopMenu();
		// initView must run before signWork starts, because the handler writes into the views it
		// binds.
		initView(); 
		// 页面跳转，参数
		Bundle bundle = getIntent().getExtras(); // 页面跳转传递参数
		// If any of the three extras is missing, no request is made and the views keep their
		// layout texts. createTime and objectId then stay null for the row clicks.
		if (bundle.containsKey("date") && bundle.containsKey("objectId") && bundle.containsKey("weekday")) {
			createTime = bundle.getString("date");
			objectId = bundle.getString("objectId");
			weekday = bundle.getString("weekday");
			Log.d("SignWorkActivity", "onCreate:date:" + createTime + ",objectId:" + objectId);
			signWork(objectId, createTime);
		}
	}

	/**
	 * Binds the count texts and arrow images and registers the four count rows for clicks. The
	 * arrow images themselves get no listener.
	 */
	private void initView(){
		tv_sign_report_work_date = (TextView) findViewById(R.id.tv_sign_report_work_date);
		tv_sign_report_work_week = (TextView) findViewById(R.id.tv_sign_report_work_week);
		
		sign_report_work_in_late_rl = (RelativeLayout) findViewById(R.id.sign_report_work_in_late_rl);
		tv_sign_report_work_in_time = (TextView) findViewById(R.id.tv_sign_report_work_in_time);
		tv_sign_report_work_in_late_number = (TextView) findViewById(R.id.tv_sign_report_work_in_late_number);
		sign_report_work_in_sign_rl = (RelativeLayout) findViewById(R.id.sign_report_work_in_sign_rl);
		tv_sign_report_work_in_sign_number = (TextView) findViewById(R.id.tv_sign_report_work_in_sign_number);
		
		iv_work_in_late_more = (ImageView) findViewById(R.id.iv_work_in_late_more);
		iv_work_in_sign_more = (ImageView) findViewById(R.id.iv_work_in_sign_more);
		
		sign_report_work_out_late_rl = (RelativeLayout) findViewById(R.id.sign_report_work_out_late_rl);
		tv_sign_report_work_out_time = (TextView) findViewById(R.id.tv_sign_report_work_out_time);
		tv_sign_report_work_out_late_number = (TextView) findViewById(R.id.tv_sign_report_work_out_late_number);
		sign_report_work_out_sign_rl = (RelativeLayout) findViewById(R.id.sign_report_work_out_sign_rl);
		tv_sign_report_work_out_sign_number = (TextView) findViewById(R.id.tv_sign_report_work_out_sign_number);
		
		iv_work_out_late_more = (ImageView) findViewById(R.id.iv_work_out_late_more);
		iv_work_out_sign_more = (ImageView) findViewById(R.id.iv_work_out_sign_more);
		
		sign_report_work_in_late_rl.setOnClickListener(this);
		sign_report_work_in_sign_rl.setOnClickListener(this);
		sign_report_work_out_late_rl.setOnClickListener(this);
		sign_report_work_out_sign_rl.setOnClickListener(this);
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("考勤详情");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch. Only the four rows are registered, so each click
		// reaches one case, and titleId tells the detail screen which of the four lists to show.
		Intent intent = new Intent(context, SignWorkDetailActivity.class);;
		switch (v.getId()) {
			case R.id.sign_report_work_in_late_rl:
				intent.putExtra("titleId", 1); // 上班 迟到时间
				intent.putExtra("createTime", createTime);
				intent.putExtra("objectId", objectId);
				break;
			case R.id.sign_report_work_in_sign_rl: // 未签到时间
				intent.putExtra("titleId", 2); // 上班
				intent.putExtra("createTime", createTime);
				intent.putExtra("objectId", objectId);
				break;
			case R.id.sign_report_work_out_late_rl: // 早退时间
				intent.putExtra("titleId", 3); // 下班
				intent.putExtra("createTime", createTime);
				intent.putExtra("objectId", objectId);
				break;
			case R.id.sign_report_work_out_sign_rl: // 未签到时间
				intent.putExtra("titleId", 4); // 下班
				intent.putExtra("createTime", createTime);
				intent.putExtra("objectId", objectId);
				break;
		}
		startActivity(intent);
	}

	/**
	 * 获取指定时间、指定用户的考勤详情
	 * @param objectId
	 * @param createTime
	 */
	public void signWork(final String objectId, final String createTime) {
		// Network work runs off the main thread. Its outcome reaches the UI only through
		// signworkHandle messages, since views must not be touched from this thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a network, nothing is sent and no message is posted, so the user sees no
				// toast and the counts stay as laid out.
				if (!NetUtils.hasNetwork(SignWorkActivity.this)) {
					// 网络断开或未连接
				} else {
					// The timestamp field carries the timestamp in Base64. sign is the Base64 of
					// the uppercased MD5 result of "server" followed by the plain timestamp.
					String timestamp = Util.formatTimeString();
					String timestamp_base64 = Base64Utils.encode(timestamp
							.getBytes());
					String sign_start = "server" + timestamp;
					String md5_result = Util.md5(sign_start).toUpperCase();
					String sign_base64 = Base64Utils
							.encode(md5_result.getBytes());
					JSONObject requestJson = new JSONObject();
					try {
						requestJson.put("timestamp", timestamp_base64);
						requestJson.put("sign", sign_base64);
						requestJson.put("service_Type", "SignInSearchService");
						requestJson
								.put("service_Method", "signInRecordDetail");
						// The user id comes from the logged-in user id saved in shared
						// preferences, with an empty string when none is stored.
						requestJson.put("id", cta.sharedPreferences.getString(
								cta.LOGIN_USER_ID, ""));
						requestJson.put("objectId", objectId);
						requestJson.put("createTime", createTime);
						Log.d("SignWorkActivity", "7. 获取考勤详情,Request:,objectId:"
								+ objectId + ",createTime:" + createTime);
						Log.d("SignWorkActivity",
								"7. 获取考勤详情,ReqServer:"
										+ ReqServer._postJson(
												"http://server.example:12544",
												requestJson));
						JSONObject result_login = new JSONObject(ReqServer
								._postJson("http://server.example:12544", requestJson));
						// A result of "0" forwards the whole reply as message 2. Any other result,
						// a reply that is not JSON, or a missing result key ends in message 1.
						if (result_login.getString("result").equals("0")) {
							signworkHandle.sendMessage(signworkHandle
									.obtainMessage(2, result_login));
						} else {
							signworkHandle.sendMessage(signworkHandle
									.obtainMessage(1, null));
						}
					} catch (Exception e) {
						signworkHandle
								.sendMessage(signworkHandle.obtainMessage(1,
										null));
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Created as an activity field on the main thread, so handleMessage runs on the UI thread and
	 * may update views. Message 1 shows a server error toast; message 2 carries the reply JSON.
	 */
	Handler signworkHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			switch (msg.what) {
				case 1:
					Toast.makeText(SignWorkActivity.this, "服务器数据异常！", 1000).show();
					break;
				case 2:
					JSONObject result_signwork = (JSONObject) msg.obj;
					try {
						// getInt throws if a count is missing or not numeric. All four reads
						// happen before any setText, so the catch below then leaves every view
						// unchanged.
						int startNoNum = result_signwork.getInt("startNoNum");		// 上班 未签到数量
						int startLateNum = result_signwork.getInt("startLateNum");	// 上班 迟到数量
						int endNoNum = result_signwork.getInt("endNoNum");			// 下班 未签退数量
						int endLateNum = result_signwork.getInt("endLateNum");		// 下班	早退数量
						Log.d("SignWorkActivity", "上班 未签到 数量:" + startNoNum +
								",上班 迟到 数量" + startLateNum +
								",下班 未签到 数量" + endNoNum +
								",下班 早退 数量" + endLateNum);
						tv_sign_report_work_in_late_number.setText(startLateNum + "");
						tv_sign_report_work_in_sign_number.setText(startNoNum + "");
						tv_sign_report_work_out_late_number.setText(endLateNum + "");
						tv_sign_report_work_out_sign_number.setText(endNoNum + "");
						tv_sign_report_work_date.setText(createTime);
						tv_sign_report_work_week.setText(weekday);
						// A count of zero or less hides that row's arrow, e.g. startNoNum 0 hides
						// the missing sign-in arrow while startLateNum 2 shows the late arrow. The
						// rows stay clickable either way.
						if(startNoNum <= 0) {	// 上班 未签到 为0时隐藏箭头
							iv_work_in_sign_more.setVisibility(View.INVISIBLE);
						} else {
							iv_work_in_sign_more.setVisibility(View.VISIBLE);
						}
						if(startLateNum <= 0) {		// 上班 迟到 为0时隐藏箭头
							iv_work_in_late_more.setVisibility(View.INVISIBLE);
						} else {
							iv_work_in_late_more.setVisibility(View.VISIBLE);
						}
						if(endNoNum <= 0) {	// 下班 未签退 为0时隐藏箭头
							iv_work_out_sign_more.setVisibility(View.INVISIBLE);
						} else {
							iv_work_out_sign_more.setVisibility(View.VISIBLE);
						}
						if(endLateNum <= 0) {		// 下班 早退 为0时隐藏箭头
							iv_work_out_late_more.setVisibility(View.INVISIBLE);
						} else {
							iv_work_out_late_more.setVisibility(View.VISIBLE);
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
