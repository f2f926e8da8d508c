/*
 * Edits an existing attendance rule that arrives as a SignManage extra. The user can change its
 * days, start and end times, work length, location, allowed offset, visible users and exempt
 * users, then submit or delete the rule on the server. findView copies the rule into the widgets
 * and into the fields that commitSign later sends. Sub-screens started with startActivityForResult
 * write their picks back into those same fields in onActivityResult. Network calls run on plain
 * background threads and report through commitHandler and deleteSetHandle, which show toasts or
 * finish with RESULT_OK on the main thread; each attempt is also recorded through UserLogDao.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.entity.SignManage;
import com.synerex.mobile.entity.Signdefine;
import com.synerex.mobile.entity.Signdept;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到部门设置
 */
public class SigndeptsetActivity extends WrapActivity {
	/**
	 * Used only as the log tag for the submitted parameters.
	 */
	private final String tag = "SigndeptsetActivity";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
	 * must stay distinct (1, 3, 4, 5 and 6 here).
	 */
	private final int SELECT_ADDRESS = 4; // 选择打卡地点
	private final int SELECT_DAY = 5; // 选择星期
	private final int SELECT_MAP_DEV = 6; // 选择打卡精度
	private final int ENTER_SIGNRESULT_VISUAL = 1;// 选择可见范围
	private final int SELECT_NO_SIGN = 3;// 选择免签人员

	// --------------签到数据
	private String departmentIds;// 选择的部门ID，逗号分隔
	/**
	 * Rebuilt whenever the exempt list changes; an empty selection sets it to an empty string, so
	 * commitSign leaves the key out.
	 */
	private String noUserIds;// 免签的人员ID，逗号分隔
	private String viewUserIds;// 可见人员ID，逗号分隔
	/**
	 * Passed to SigndayActivity and replaced by its result; sent as an empty string when never
	 * set.
	 */
	private String week;// 签到日期
	/**
	 * Set only by the text watcher on the work-length field after a value passes its range check;
	 * commitSign sends "8" while it is still empty.
	 */
	private String worklength;// 工作日长度，float型
	/**
	 * Sent as the request's type field, and reset to "1" before sending if it is empty.
	 */
	private String type_deparment = "1";

	private List<ContactPeople> taskPartStaffList; // 选择的可见人员List
	List<ContactPeople> nosignUserList_final; // 选择的免签人员List
	/**
	 * Each entry becomes one element of signDefinedList in the submit request; replaced whenever
	 * the day picker returns.
	 */
	List<Signdefine> defineList;// 指定时间段
	private String latitude;// 打卡位置纬度
	private String longitude;// 打卡位置经度
	private String detailAddress;// 打卡位置
	/**
	 * Shown with a metre suffix; commitSign substitutes "500" when it is empty.
	 */
	private String offset;// 允许位置偏差
	/**
	 * 0 means the time row is active and shows a time. 1 means the switch shows the closed image,
	 * the row is disabled and its text is cleared, so an empty time is submitted.
	 */
	int workonClick = 0;// 上班时间开关点击状态，0或1
	int workoffClick = 0;// 下班时间开关点击状态，0或1
	private ImageView sign_dept_workon_auto_iv;
	private ImageView sign_dept_workoff_auto_iv;
	private LinearLayout sign_dept_nosign_ll; // 选择免签人员
	private TextView sign_dept_nosign_tv; // 选择免签人员的数量
	private LinearLayout sign_dept_delete_ll; // 删除考勤设置
	private TextView sign_dept_name_tv; // 部门名称
	private LinearLayout sign_dept_result_visual_ll; // 选择可见范围
	private LinearLayout sign_dept_work_day_ll; // 选择应考勤日
	private TextView sign_dept_result_visual_count; // 可见范围数量
	private LinearLayout sign_dept_workon_time_ll; // 上班的时间
	private LinearLayout sign_dept_workoff_time_ll; // 下班的时间
	private TextView sign_dept_workon_time_tv; // 上班的时间数值
	private TextView sign_dept_workoff_time_tv;// 下班的时间数值
	private EditText sign_dept_work_time_et; // 工作时长
	private TextView sign_dept_work_day_tv; // 应考勤日
	private LinearLayout sign_dept_address_ll; // 选择地点
	private TextView sign_dept_address_tv; // 地点
	private LinearLayout sign_dept_presion_ll; // 打卡精度
	private TextView sign_dept_presion_tv; // 打卡精度数值
	/**
	 * The rule being edited, read from the launch intent; it stays null when no extra was passed.
	 * The day picker returns a replacement copy that overwrites it.
	 */
	private SignManage signmanage;

	@Override
	public TextView addRightButton() {
		// Reuses the base class's finish text view, makes it visible and mounts it in the right
		// title area; initTopMenu attaches the submit listener to it.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The rule must be read before findView, which fills the widgets and fields from it.
		if (getIntent().getSerializableExtra("signmanage") != null) {
			signmanage = (SignManage) getIntent().getSerializableExtra(
					"signmanage");
		}
		setContentView(R.layout.sign_dept_set);
		// The listeners and worker threads save their UserLog records through this DAO.
		userLogDao = cta.getUserLogDao(this);
		findView();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Both title containers are emptied first, so only the back and finish buttons added below
		// appear.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("考勤设置");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView saveButton = addRightButton();
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check runs before the confirmation dialog, so with no connection
				// only a toast is shown and nothing is logged or sent.
				if (NetUtils.hasNetwork(SigndeptsetActivity.this)) {
					new AlertDialog.Builder(SigndeptsetActivity.this)
							.setTitle("提示")
							.setMessage("确定修改打卡设置吗？")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											//点击完成
											userLog = new UserLog("311033",
													"修改考勤设置点完成提交",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
													cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
													DateUtil.getCurrentDateTime(), "1",
													null, null,"4");
											// Records the submit attempt with status "1" before
											// the request starts; commitSign adds a separate
											// status "0" record if the request fails.
											userLogDao.saveUserLog(userLog);
											commitSign();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else {
					Toast.makeText(SigndeptsetActivity.this, "请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private void findView() {
		sign_dept_workon_auto_iv = (ImageView) findViewById(R.id.sign_dept_workon_auto_iv);
		sign_dept_workoff_auto_iv = (ImageView) findViewById(R.id.sign_dept_workoff_auto_iv);

		sign_dept_nosign_ll = (LinearLayout) findViewById(R.id.sign_dept_nosign_ll);
		sign_dept_nosign_tv = (TextView) findViewById(R.id.sign_dept_nosign_tv);
		sign_dept_delete_ll = (LinearLayout) findViewById(R.id.sign_dept_delete_ll);
		sign_dept_presion_tv = (TextView) findViewById(R.id.sign_dept_presion_tv);
		sign_dept_name_tv = (TextView) findViewById(R.id.sign_dept_name_tv);
		sign_dept_result_visual_ll = (LinearLayout) findViewById(R.id.sign_dept_result_visual_ll);
		sign_dept_work_day_ll = (LinearLayout) findViewById(R.id.sign_dept_work_day_ll);
		sign_dept_result_visual_count = (TextView) findViewById(R.id.sign_dept_result_visual_count);
		sign_dept_workon_time_ll = (LinearLayout) findViewById(R.id.sign_dept_workon_time_ll);
		sign_dept_workoff_time_ll = (LinearLayout) findViewById(R.id.sign_dept_workoff_time_ll);
		sign_dept_workon_time_tv = (TextView) findViewById(R.id.sign_dept_workon_time_tv);
		sign_dept_workoff_time_tv = (TextView) findViewById(R.id.sign_dept_workoff_time_tv);
		sign_dept_work_time_et = (EditText) findViewById(R.id.sign_dept_work_time_et);
		sign_dept_work_day_tv = (TextView) findViewById(R.id.sign_dept_work_day_tv);
		sign_dept_address_ll = (LinearLayout) findViewById(R.id.sign_dept_address_ll);
		sign_dept_address_tv = (TextView) findViewById(R.id.sign_dept_address_tv);
		sign_dept_presion_ll = (LinearLayout) findViewById(R.id.sign_dept_presion_ll);

		// 设置应用显示值
		StringBuilder sb_name = new StringBuilder();
		StringBuilder sb_depId = new StringBuilder();
		// Everything below depends on signmanage; without it the ID strings, lists and labels stay
		// unset.
		if (signmanage != null) {
			List<Signdept> sdList = signmanage.getDepartmentList();
			// Appends each name and ID followed by a comma, then drops the last character. For
			// departments with IDs 12 and 15 the builder holds "12,15," and departmentIds becomes
			// "12,15"; an empty list leaves departmentIds null.
			for (Signdept sd : sdList) {
				sb_name.append(sd.getDeptName());
				sb_name.append(",");
				sb_depId.append(sd.getDeptId());
				sb_depId.append(",");
			}
			if (sb_name.length() > 1) {
				sign_dept_name_tv.setText(sb_name.subSequence(0, sb_name
						.length() - 1));
			}
			if (sb_depId.length() > 1) {
				departmentIds = sb_depId.substring(0, sb_depId.length() - 1);
			}
			detailAddress = signmanage.getAddress();
			sign_dept_workon_time_tv.setText(signmanage.getStartDate());
			sign_dept_workoff_time_tv.setText(signmanage.getEndDate());

			// The text watcher is attached later in this method, so this setText does not pass
			// through it, and worklength stays null until the user edits the field.
			sign_dept_work_time_et.setText(signmanage.getLength());
			week = signmanage.getWeek();
			sign_dept_work_day_tv.setText(Util
					.getWeekdayname(signmanage.getWeek()));
			taskPartStaffList = signmanage.getViewUserList();
			sign_dept_result_visual_count.setText(taskPartStaffList.size()
					+ "人");
			sign_dept_address_tv.setText(signmanage.getAddress());
			sign_dept_presion_tv.setText(signmanage.getOffset() + "米");
			StringBuilder sb_visual = new StringBuilder();
			for (ContactPeople cp : taskPartStaffList) {
				sb_visual.append(cp.getUserId());
				sb_visual.append(",");
			}
			if (sb_visual.length() > 1) {
				viewUserIds = sb_visual.substring(0, sb_visual.length() - 1);
			}

			latitude = signmanage.getLatitude();

			longitude = signmanage.getLongitude();

			offset = signmanage.getOffset();

			sign_dept_nosign_tv.setText(String.valueOf(signmanage
					.getNoUserList().size())
					+ "人");
			// Exempt IDs are joined the same way as department IDs, giving for example "3,8" for
			// two exempt users.
			if (signmanage.getNoUserList() != null) {
				nosignUserList_final = signmanage.getNoUserList();
				StringBuilder sb_noUserIds = new StringBuilder();
				for (ContactPeople cp : nosignUserList_final) {
					sb_noUserIds.append(cp.getUserId());
					sb_noUserIds.append(",");
				}
				if (sb_noUserIds.length() > 1) {
					noUserIds = sb_noUserIds.substring(0,
							sb_noUserIds.length() - 1);
				}
			}
			// defineList stays null when the rule has none, and commitSign then leaves out
			// signDefinedList.
			if (signmanage.getSignDefineList() != null) {
				defineList = signmanage.getSignDefineList();
			}

		}
		// 添加监听事件
		// 免签人员
		sign_dept_nosign_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SigndeptsetActivity.this,
						SignnodepartActivity.class);
				List<Depart> departList = new ArrayList<Depart>();
				// Converts the rule's departments into Depart objects for the exempt-user picker;
				// the current exemptions are passed along when present.
				List<Signdept> sdList = signmanage.getDepartmentList();
				for (Signdept sd : sdList) {
					Depart de = new Depart();
					de.setName(sd.getDeptName());
					de.setDepartmentId(sd.getDeptId());
					departList.add(de);
				}
				i.putExtra("selectdepList", (Serializable) departList);
				if (nosignUserList_final != null) {
					i.putExtra("nosignUserList_final",
							(Serializable) nosignUserList_final);
				}
				startActivityForResult(i, SELECT_NO_SIGN);
			}
		});
		// 删除考勤
		sign_dept_delete_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(
						SigndeptsetActivity.this, "提示", "确定要删除该考勤规则吗？", "确认", "取消");
				confirmDialog.show();
				confirmDialog
						.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
							@Override
							public void doConfirm() {
								// Logs the delete attempt with status "1" before the request;
								// deleteReportSetting adds a status "0" record on failure.
								userLog = new UserLog("311034", "删除考勤",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
										cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
										 DateUtil.getCurrentDateTime(), "1",null,null,"4");
								userLogDao.saveUserLog(userLog);
								deleteReportSetting(signmanage.getObjectId());
								confirmDialog.dismiss();
							}

							@Override
							public void doCancel() {
								confirmDialog.cancel();
							}
						});
			}
		});
		// 自动设置上班时间
		sign_dept_workon_auto_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips workonClick between 0 and 1. Turning it off hides and clears the
				// start time and disables its row so the time picker cannot open. Turning it back
				// on restores the rule's stored start time, not any time picked earlier.
				if (workonClick == 0) {
					workonClick++;
					sign_dept_workon_auto_iv
							.setImageDrawable(getResources().getDrawable(
									R.drawable.huizhi_close_activity));
					sign_dept_workon_time_tv.setVisibility(View.INVISIBLE);
					sign_dept_workon_time_ll.setEnabled(false);
					sign_dept_workon_time_tv.setText("");
				} else {
					workonClick = 0;
					sign_dept_workon_auto_iv.setImageDrawable(getResources()
							.getDrawable(R.drawable.huizhi_open_activity));
					sign_dept_workon_time_tv.setVisibility(View.VISIBLE);
					sign_dept_workon_time_ll.setEnabled(true);
					sign_dept_workon_time_tv.setText(
							signmanage.getStartDate());
				}
			}
		});

		// 自动设置下班时间
		sign_dept_workoff_auto_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same toggle as for the start time, applied to the end time and workoffClick.
				if (workoffClick == 0) {
					workoffClick++;
					sign_dept_workoff_auto_iv
							.setImageDrawable(getResources().getDrawable(
									R.drawable.huizhi_close_activity));
					sign_dept_workoff_time_tv.setVisibility(View.INVISIBLE);
					sign_dept_workoff_time_ll.setEnabled(false);
					sign_dept_workoff_time_tv.setText("");
				} else {
					workoffClick = 0;
					sign_dept_workoff_auto_iv.setImageDrawable(getResources()
							.getDrawable(R.drawable.huizhi_open_activity));
					sign_dept_workoff_time_tv.setVisibility(View.VISIBLE);
					sign_dept_workoff_time_ll.setEnabled(true);
					sign_dept_workoff_time_tv
							.setText(signmanage.getEndDate());
				}
			}
		});
		// 输入工作时常
		sign_dept_work_time_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field re-enters this callback with empty text, which this length
				// check skips, so the reset does not loop.
				if (s.length() > 0) {
					float worklen;
					// Text that is not yet a number, such as ".", is ignored and leaves worklength
					// unchanged.
					try {
						worklen = Float.parseFloat(s.toString());
					} catch (NumberFormatException e) {
						return;
					}
					// Values above 0 and up to 24 are stored: "7.5" stores "7.5", while "25" or
					// "0" show a toast and clear the field. String.valueOf(float) turns an entered
					// 8 into "8.0".
					if (worklen == 0 || worklen > 24) {
						Toast.makeText(SigndeptsetActivity.this, "请输入合法时间",
								Toast.LENGTH_SHORT).show();
						sign_dept_work_time_et.setText("");
					} else {
						worklength = String.valueOf(worklen);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 选择地点
		sign_dept_address_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SigndeptsetActivity.this,
						SignaddressActivity.class);
				// The location screen returns detailAddress, latitude and longitude, handled under
				// SELECT_ADDRESS.
				startActivityForResult(i, SELECT_ADDRESS);
			}
		});
		// 选择打卡精度
		sign_dept_presion_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SigndeptsetActivity.this,
						SignSettingMapDevActivity.class);
				// The offset screen returns its choice as the string extra "offset".
				startActivityForResult(i, SELECT_MAP_DEV);
			}
		});
		// 选择应考勤日
		sign_dept_work_day_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_day = new Intent(SigndeptsetActivity.this,
						SigndayActivity.class);
				// Both the current week and the whole rule are passed; the picker returns an
				// updated rule that replaces signmanage.
				intent_day.putExtra("week", week);
				intent_day.putExtra("signmanage", signmanage);
				startActivityForResult(intent_day, SELECT_DAY);
			}
		});
		// 选择上班时间(用时间控件实现)
		sign_dept_workon_time_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog always opens at 09:30 in 24-hour mode rather than at the time
				// currently shown.
				TimePickerDialog time = new TimePickerDialog(
						SigndeptsetActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								String str_hour = String.valueOf(hourOfDay);
								String str_minute = String.valueOf(minute);
								// Pads single digits to two, so hour 9 and minute 5 become
								// "09:05".
								if (str_hour.length() == 1) {
									str_hour = "0" + hourOfDay;
								}
								if (str_minute.length() == 1) {
									str_minute = "0" + minute;
								}
								sign_dept_workon_time_tv.setText(str_hour + ":"
										+ str_minute);
							}
						}, 9, 30, true);
				time.show();
			}
		});
		// 选择下班时间(用时间控件实现)
		sign_dept_workoff_time_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens at 18:00; padding works as for the start time, so 18 and 0 give "18:00".
				TimePickerDialog time = new TimePickerDialog(
						SigndeptsetActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								String str_hour = String.valueOf(hourOfDay);
								String str_minute = String.valueOf(minute);
								if (str_hour.length() == 1) {
									str_hour = "0" + hourOfDay;
								}
								if (str_minute.length() == 1) {
									str_minute = "0" + minute;
								}
								sign_dept_workoff_time_tv.setText(str_hour
										+ ":" + str_minute);
							}
						}, 18, 0, true);
				time.show();
			}
		});
		// 选择可见人员
		sign_dept_result_visual_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_result = new Intent(SigndeptsetActivity.this,
						SignresultActivity.class);
				// The from marker is sent only together with an existing list.
				if (taskPartStaffList != null) {
					intent_result.putExtra("taskPartStaffList",
							(Serializable) taskPartStaffList);
					intent_result.putExtra("from", "Sign");
				}
				startActivityForResult(intent_result, ENTER_SIGNRESULT_VISUAL);
			}
		});
	}

	/**
	 * Shared with the worker threads, which assign userLog before saving it.
	 */
	UserLogDao userLogDao;
	UserLog userLog = null;

	// 提交修改
	private void commitSign() {
		// The request runs on a new thread because the network call blocks; results go to
		// commitHandler because toasts and finish must run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The timestamp is today's date as yyyyMMdd, sent Base64-encoded. The sign is the
				// Base64 of Util.md5 applied to a fixed prefix plus that same date, so both values
				// change daily.
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());
				String signBase64 = Base64Utils.encode(Util.md5(
						"server" + formatTimestamp).getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "SignInService");
					paramJson.put("service_Method", "signManage");
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("signInManageId", signmanage.getObjectId());
					// regionId is added only when the logged-in user's data is cached.
					if (Util.webUtil
							.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						paramJson
								.put("regionId",
										((ContactPeople) Util.webUtil
												.readObject(CommonData.SAVE_LOGIN_USER_DATA))
												.getRegionId());
					}
					if (!TextUtils.isEmpty(latitude)) {
						paramJson.put("latitude", latitude);
					}
					if (!TextUtils.isEmpty(longitude)) {
						paramJson.put("longitude", longitude);
					}
					if (!TextUtils.isEmpty(detailAddress)) {
						paramJson.put("address", detailAddress);
					}
					// Defaults fill values the user never set: offset "500", length "8", an empty
					// week and type "1". These assignments also change the fields themselves, so a
					// later submit sees the defaults.
					if (TextUtils.isEmpty(offset)) {
						offset = "500";
					}
					paramJson.put("offset",offset + "");
					if (!TextUtils.isEmpty(noUserIds)) {
						paramJson.put("noUserIds", noUserIds);
					}
					if (!TextUtils.isEmpty(viewUserIds)) {
						paramJson.put("viewUserIds", viewUserIds);
					}
					// Times are read from the labels, so a switched-off time is sent as an empty
					// string.
					paramJson.put("startDate",
							sign_dept_workon_time_tv.getText().toString());
					paramJson.put("endDate", sign_dept_workoff_time_tv.getText()
							.toString());
					if (TextUtils.isEmpty(worklength)) {
						worklength = "8";
					}
					paramJson.put("length", worklength + "");
					if (TextUtils.isEmpty(week)) {
						week = "";
					}
					paramJson.put("week", week + "");
					// With org.json, putting a null departmentIds removes the key rather than
					// adding it.
					paramJson.put("departmentId", departmentIds);
					if (TextUtils.isEmpty(type_deparment)) {
						type_deparment = "1";
					}
					paramJson.put("type", type_deparment);
					// 封装指定时间段
					if (defineList != null) {
						JSONArray jsonArray = new JSONArray();
						for (int i = 0; i < defineList.size(); i++) {
							JSONObject obj = new JSONObject();
							Signdefine sf = defineList.get(i);
							// Only entries of type "1" carry start, end and length; every entry
							// carries curTime and type. A null type throws here, and the whole
							// submit is treated as failed.
							if (sf.getType().equals("1")) {
								obj.put("startDate", sf.getStartDate());
								obj.put("endDate", sf.getEndDate());
								obj.put("length", sf.getLength());
							}
							obj.put("curTime", sf.getCurTime());
							obj.put("type", sf.getType());
							jsonArray.put(obj);
						}
						paramJson.put("signDefinedList", jsonArray);
					}
					// Result "0" means success. Any other value, or any exception while building,
					// sending or parsing, logs a failed UserLog and sends message 1.
					JSONObject resultJson = new JSONObject(ReqServer._postJson(
							"http://server.example:12544", paramJson));
					Log.i(tag, "paramJson:" + paramJson);
					if (resultJson.getString("result").equals("0")) {
						commitHandler.sendMessage(commitHandler.obtainMessage(2,
								resultJson));
					} else {
						userLog = new UserLog("311033", "修改考勤设置点完成提交",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
												cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(), 
												DateUtil.getCurrentDateTime(), "0",
												"修改考勤设置失败", resultJson.toString(),"4");
						userLogDao.saveUserLog(userLog);
						commitHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					userLog = new UserLog("311033", "修改考勤设置点完成提交",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
											cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
											DateUtil.getCurrentDateTime(), "0","修改考勤设置失败","Exception","4");
					userLogDao.saveUserLog(userLog);
					commitHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 提交后结果
	 */
	Handler commitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Built with the no-argument Handler constructor during construction on the main
			// thread, so its messages are handled there. Message 1 shows a failure toast; message
			// 2 returns RESULT_OK with an empty intent and closes the screen.
			switch (msg.what) {
			case 1:
				Toast.makeText(SigndeptsetActivity.this, "考勤规则修改失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Log.e("signmanageid", ((JSONObject) msg.obj).toString());
				try {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * 删除考勤设置
	 */
	public void deleteReportSetting(final String objectId) {
		// The network check runs on the worker thread; with no connection it returns without
		// sending a message, so no toast appears.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtils.hasNetwork(SigndeptsetActivity.this)) {
					// Unlike commitSign, the timestamp comes from Util.formatTimeString, and the
					// MD5 is upper-cased before Base64 encoding.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "SignInService");
						paramJson.put("service_Method", "delete");
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						paramJson.put("objectId", objectId);
						JSONObject response = new JSONObject(ReqServer
								._postJson("http://server.example:12544", paramJson));
						// Only the results "0" and "1" are handled; any other value sends no
						// message.
						if (response.getString("result").equals("0")) {
							deleteSetHandle.sendMessage(deleteSetHandle
									.obtainMessage(2, response));
						} else if (response.getString("result").equals("1")) {
							//删除
							userLog = new UserLog("311034", "删除考勤",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
											cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(), 
											DateUtil.getCurrentDateTime(), "0", "删除考勤失败", response.toString(),"4");
							userLogDao.saveUserLog(userLog);
							deleteSetHandle.sendMessage(deleteSetHandle
									.obtainMessage(1, response));
						}
					} catch (Exception e) {
						//删除
						userLog = new UserLog("311034", "删除考勤",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(), 
								 DateUtil.getCurrentDateTime(), "0", "删除考勤失败", "Exception","4");
						userLogDao.saveUserLog(userLog);
						// The exception path sends message 1 with a null payload; the handler does
						// not read the payload for that case.
						deleteSetHandle.sendMessage(deleteSetHandle
								.obtainMessage(1, null));
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	Handler deleteSetHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("handleMessage", "msg.what:" + msg.what);
			// Message 2 sends the launching intent back with RESULT_OK and finishes; the success
			// toast is shown after finish has been requested.
			switch (msg.what) {
			case 1:
				Toast.makeText(SigndeptsetActivity.this, "删除考勤设置失败！",
						1000).show();
				break;
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
					Toast.makeText(SigndeptsetActivity.this, "删除成功！",
							1000).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Results are ignored unless the code is RESULT_OK and the intent is non-null, so a
		// cancelled picker leaves every field unchanged.
		if (resultCode == RESULT_OK) {
			if (i != null) {
				switch (requestCode) {
				case SELECT_DAY:// 选择应考勤日
					week = i.getStringExtra("week");
					String weekname = i.getStringExtra("weekname");
					sign_dept_work_day_tv.setText("每周" + weekname);
					// The returned rule replaces signmanage. Times and length are copied only when
					// non-empty, but defineList is taken as is and may become null. The length
					// setText now passes through the watcher added in findView, so a valid length
					// also updates worklength.
					signmanage = (SignManage) i.getExtras().get("signmanage");

					if (!TextUtils.isEmpty(signmanage.getStartDate())) {
						sign_dept_workon_time_tv.setText(signmanage
								.getStartDate());
					}
					if (!TextUtils.isEmpty(signmanage.getEndDate())) {
						sign_dept_workoff_time_tv.setText(signmanage
								.getEndDate());
					}
					if (!TextUtils.isEmpty(signmanage.getLength())) {
						sign_dept_work_time_et
								.setText(signmanage.getLength());
					}
					// 获取指定时间段
					defineList = signmanage.getSignDefineList();
					break;
				case SELECT_ADDRESS:// 选择打卡地址
					// Address and coordinates are overwritten together, even when one of the
					// extras is absent.
					detailAddress = i.getStringExtra("detailAddress");// 位置
					latitude = i.getStringExtra("latitude");
					longitude = i.getStringExtra("longitude");
					sign_dept_address_tv.setText(detailAddress);
					break;
				case ENTER_SIGNRESULT_VISUAL:// 选择可见人员
					// An empty returned list sets viewUserIds to an empty string, so the key is
					// left out of the next submit.
					if (i.getSerializableExtra("listContacts") != null) {
						taskPartStaffList = (ArrayList<ContactPeople>) i
								.getSerializableExtra("listContacts");
						sign_dept_result_visual_count.setText(taskPartStaffList
								.size() + "人");
						StringBuilder sb_visual = new StringBuilder();
						for (ContactPeople cp : taskPartStaffList) {
							sb_visual.append(cp.getUserId());
							sb_visual.append(",");
						}
						if (sb_visual.length() > 1) {
							viewUserIds = sb_visual.substring(0,
									sb_visual.length() - 1);
						}
						if (taskPartStaffList.size() == 0) {
							viewUserIds = "";
						}
					}
					break;
				case SELECT_NO_SIGN:// 选择免签人员
					// Handled like the visible list: IDs are rejoined, and an empty list sets
					// noUserIds to an empty string.
					if (i.getExtras().getSerializable("listContacts") != null) {
						nosignUserList_final = (List<ContactPeople>) i.getExtras()
								.getSerializable("listContacts");
						sign_dept_nosign_tv.setText(nosignUserList_final
								.size() + "人");
						StringBuilder sb_noUserIds = new StringBuilder();
						for (ContactPeople cp : nosignUserList_final) {
							sb_noUserIds.append(cp.getUserId());
							sb_noUserIds.append(",");
						}
						if (sb_noUserIds.length() > 1) {
							noUserIds = sb_noUserIds.substring(0,
									sb_noUserIds.length() - 1);
						}
						if (nosignUserList_final.size() == 0) {
							noUserIds = "";
						}
					}
					break;
				case SELECT_MAP_DEV:// 打卡精度
					// offset becomes null when the extra is absent; the label keeps its old text
					// and commitSign then sends "500".
					offset = i.getStringExtra("offset");
					if (!TextUtils.isEmpty(offset)) {
						sign_dept_presion_tv.setText(offset + "米");
					}
					break;
				}

			}
		}
	}
}
