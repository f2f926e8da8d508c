/*
 * Edits a list of per-date attendance rules (Signdefine) carried in a SignManage under the intent
 * extra "signmanage", then returns that SignManage with RESULT_OK when the title-bar done button
 * is pressed. onCreate reads the extra, findView seeds SignCalendarAdapter from it, and
 * addListener wires the time pickers, work/rest switch, add-date picker and bottom edit panel. A
 * row tap stores the chosen entry in the shared fields sf and type. The panel's confirm button
 * later writes into that same sf, so a row must be tapped before confirming. Entries are matched
 * by their curTime date string throughout.
 */
package com.synerex.mobile.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.SignManage;
import com.synerex.mobile.entity.Signdefine;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.SignDefineComparator;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.ConfirmDialog.ClickListenerInterface;
import com.tencent.mm.sdk.platformtools.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SignCalendarSetActivity extends WrapActivity {

	private LinearLayout sign_calendar_day_on_ll;
	private LinearLayout sign_calendar_day_off_ll;
	private LinearLayout workon_time_ll;
	private TextView workon_time_tv;
	private LinearLayout workoff_time_ll;
	private TextView workoff_time_tv;
	private EditText work_time_et;
	private LinearLayout bottom_sign_ll;
	private TextView tv_cancle;
	private TextView tv_ok;
	private TextView sign_calendar_setting_work;
	private TextView sign_calendar_setting_sleep;
	private TextView add_define;
	private ListView lv_lists;
	SignCalendarAdapter adapter;
	Signdefine sf;
	ScrollView scrollView;
	String today;
	String type;
	private Context context;
	SignManage signmanage;
	boolean isHave = false;
	InputMethodManager imm;
	UserLogDao userLogDao;

	UserLog userLog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		if (intent != null) {
			// Read before setContentView and findView because findView seeds the adapter from
			// signmanage.
			signmanage = (SignManage) intent.getExtras().get("signmanage");
		}
		setContentView(R.layout.sign_calendar_setting);
		// The save button writes a UserLog through this DAO, so it must be set before that button
		// can be used.
		userLogDao = cta.getUserLogDao(this);
		findView();
		addListener();

	}

	protected void initTopMenu() {
		super.initTopMenu();
		// Both title containers are cleared so only the back button and the done button added
		// below remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		/** 设置标题 */
		final TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("自定义日期");

		/** 设置左边按钮 */
		final Button home = addLeftButton();
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				finish();
			}
		});

		/** 设置右边按钮 */
		TextView saveButton = addRightButton();
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputKeyCode();
				// The user id and user name come from shared preferences with "" as the default;
				// the current date-time fills two of the fields.
				userLog = new UserLog(
						"313006",
						"设置修改完成保存设置",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences.getString(
								cta.LOGIN_USER_USERNAME, ""),
						DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				// A SignManage is created when none was passed in, so the result always carries
				// the edited list.
				if (signmanage == null) {
					signmanage = new SignManage();
				}
				// When the adapter was seeded in findView, setDataList kept the list reference, so
				// this may be the very list read from signmanage.
				signmanage.setSignDefineList(adapter.defines);
				// The incoming intent is reused as the result, so any other extras it held are
				// sent back as well.
				Intent intent = getIntent();
				intent.putExtra("signmanage", signmanage);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/** 添加“完成”按钮 */
	public TextView addRightButton() {
		// The same tv_finish view is made visible, labelled "完成" and placed in the right title
		// area.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	private void findView() {
		sign_calendar_setting_work = (TextView) findViewById(R.id.sign_calendar_setting_work);
		sign_calendar_setting_sleep = (TextView) findViewById(R.id.sign_calendar_setting_sleep);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		sign_calendar_day_on_ll = (LinearLayout) findViewById(R.id.sign_calendar_day_on_ll);
		sign_calendar_day_off_ll = (LinearLayout) findViewById(R.id.sign_calendar_day_off_ll);
		workoff_time_ll = (LinearLayout) findViewById(R.id.workoff_time_ll);
		workoff_time_tv = (TextView) findViewById(R.id.workoff_time_tv);
		workon_time_ll = (LinearLayout) findViewById(R.id.workon_time_ll);
		workon_time_tv = (TextView) findViewById(R.id.workon_time_tv);
		work_time_et = (EditText) findViewById(R.id.work_time_et);
		bottom_sign_ll = (LinearLayout) findViewById(R.id.bottom_sign_ll);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		add_define = (TextView) findViewById(R.id.add_define);
		lv_lists = (ListView) findViewById(R.id.lv_list);

		// The adapter starts with its own empty ArrayList, which stays in use when signmanage or
		// its list is null.
		adapter = new SignCalendarAdapter(context);
		lv_lists.setAdapter(adapter);
		if (signmanage != null) {
			List<Signdefine> lists = signmanage.getSignDefineList();
			if (lists != null) {
				adapter.setDataList(lists);
			}
		}

		lv_lists.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter has no header and uses the position as the row id, so the position
				// indexes defines directly; sf is the live list entry, not a copy.
				sf = adapter.defines.get(position);
				bottom_sign_ll.setVisibility(View.VISIBLE);
				// A null type or any value other than "1" is treated as a rest day ("2").
				if (sf.getType() != null && sf.getType().equals("1")) {
					type = "1";
					initSwitch("1");
				} else {
					type = "2";
					initSwitch("2");
				}
			}

		});

		lv_lists.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final ConfirmDialog dialog = new ConfirmDialog(context, "提示",
						"确认要删除吗", "确认", "取消");
				dialog.show();
				dialog.setClicklistener(new ClickListenerInterface() {

					@Override
					public void doConfirm() {
						// Removal happens only on confirm, using the position captured when the
						// long press began.
						adapter.defines.remove(position);
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}

					@Override
					public void doCancel() {
						dialog.cancel();
					}
				});
				return false;
			}

		});

		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the scroll area hides the edit panel; returning false leaves the
				// touch to the ScrollView, so scrolling still works.
				bottom_sign_ll.setVisibility(View.GONE);
				return false;
			}
		});

	}

	private void addListener() {
		workon_time_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePickerDialog time = new TimePickerDialog(
						SignCalendarSetActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

								// Single digits are zero-padded, so hour 9 and minute 5 give
								// "09:05".
								String str_hour = String.valueOf(hourOfDay);
								String str_minute = String.valueOf(minute);
								if (str_hour.length() == 1) {
									str_hour = "0" + hourOfDay;
								}
								if (str_minute.length() == 1) {
									str_minute = "0" + minute;
								}
								workon_time_tv.setText(str_hour + ":"
										+ str_minute);
							}

						}, 9, 0, true);
				time.show();
			}
		});

		workoff_time_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimePickerDialog time = new TimePickerDialog(
						SignCalendarSetActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								String str_hour = String.valueOf(hourOfDay);
								String str_minute = String.valueOf(minute);
								if (str_hour.length() == 1) {
									str_hour = "0" + hourOfDay;
								}
								if (str_minute.length() == 1) {
									str_minute = "0" + minute;
								}
								workoff_time_tv.setText(str_hour + ":"
										+ str_minute);
							}

						}, 18, 0, true);
				time.show();
			}
		});

		sign_calendar_setting_work.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// type is stored as well as shown, because the panel's confirm button saves it
				// into sf.
				type = "1";
				initSwitch("1");
			}
		});

		sign_calendar_setting_sleep.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "2";
				initSwitch("2");
			}
		});

		add_define.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDateTimePickerDialog dp = new MyDateTimePickerDialog(context,
						new MyDateTimePickerDialog.OnDateTimeSetListener()

						{
							@Override
							public void onDateTimeSet(int year,
													  int monthOfYear, int dayOfMonth, int hour, int minute) {
								String monthOfYearStr = String
										.valueOf(monthOfYear);
								String dayOfMonthStr = String
										.valueOf(dayOfMonth);

								// Padding gives fixed-width parts, so month 3 and day 7 become
								// "-03-07" and match the yyyy-MM-dd pattern of df.
								if (monthOfYearStr.length() == 1) {
									monthOfYearStr = "0" + monthOfYearStr;
								}
								if (dayOfMonthStr.length() == 1) {
									dayOfMonthStr = "0" + dayOfMonthStr;
								}

								final String dateStr = year + "-"
										+ monthOfYearStr + "-" + dayOfMonthStr;
								Date pickedDate = null;
								try {
									// df yields midnight of the picked day in local time.
									pickedDate = df.parse(dateStr);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								final Date date_now = new Date();
								Log.i("com.synerex.mobile",
										pickedDate.getTime() + "-----------------" + date_now.getTime());

								// Because pickedDate is at midnight, picking today is rejected,
								// since that midnight is already past; tomorrow and later are
								// accepted.
								if (pickedDate.after(date_now)) {
									boolean flag = false;
									// A duplicate is any existing entry whose curTime string
									// equals dateStr; the local sf here hides the sf field.
									for (int i = 0; i < adapter.defines.size(); i++) {
										Signdefine sf = adapter.defines.get(i);
										if (sf.getCurTime().equals(dateStr)) {
											Toast.makeText(
													context,
													dateStr + "已设置考勤规则",
													Toast.LENGTH_SHORT).show();
											flag = true;
											break;
										}
									}
									if (!flag) {
										// A new date starts as a work day from 9:00 to 17:30 with
										// length "8".
										Signdefine signdefine = new Signdefine();
										signdefine.setCurTime(dateStr);
										signdefine.setType("1");
										signdefine.setStartDate("9:00");
										signdefine.setEndDate("17:30");
										signdefine.setLength("8");
										// It is inserted at index 0 so it shows at the top; the
										// list is not re-sorted.
										adapter.addSignDefine(0, signdefine);
									}
								} else {
									Toast.makeText(context, "考勤日期必须大于当前时间",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				dp.hideHourAndMin();
				dp.show();
			}
		});

		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bottom_sign_ll.setVisibility(View.GONE);
			}
		});

		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String startDate = workon_time_tv.getText().toString();
				String endDate = workoff_time_tv.getText().toString();
				String length = work_time_et.getText().toString();
				// Only the length is required; the start and end texts are saved as displayed.
				if (TextUtils.isEmpty(length)) {
					Toast.makeText(SignCalendarSetActivity.this, "请输入上班时长",
							1000).show();
				} else {
					// sf is the list entry itself, so these setters already change the row;
					// updateData then copies the values to every entry with the same curTime and
					// refreshes the list.
					sf.setStartDate(startDate);
					sf.setEndDate(endDate);
					sf.setLength(length);
					sf.setType(type);
					adapter.updateData(sf);
					bottom_sign_ll.setVisibility(View.GONE);

				}
			}
		});
	}

	/**
	 * "1" shows the work-day layout; any other value shows the rest-day layout.
	 */
	public void initSwitch(String type) {
		if (type.equals("1")) {
			sign_calendar_day_on_ll.setVisibility(View.VISIBLE);
			sign_calendar_day_off_ll.setVisibility(View.GONE);
		} else {
			sign_calendar_day_off_ll.setVisibility(View.VISIBLE);
			sign_calendar_day_on_ll.setVisibility(View.GONE);
		}

	}

	public void hideInputKeyCode() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token is taken from work_time_et, the field whose keyboard may be open.
		imm.hideSoftInputFromWindow(work_time_et.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Holds the rules as a plain list in display order; the activity reads and removes from
	 * defines directly, then calls notifyDataSetChanged itself.
	 */
	class SignCalendarAdapter extends BaseAdapter {
		private List<Signdefine> defines;
		private Context context;

		public SignCalendarAdapter(Context context) {
			this.context = context;
			defines = new ArrayList<Signdefine>();
		}

		/**
		 * The given list is sorted in place and kept by reference, so later edits show up in the
		 * caller's list.
		 */
		public void setDataList(List<Signdefine> list) {
			Collections.sort(list, new SignDefineComparator());
			defines = list;
			notifyDataSetChanged();
		}

		public void addSignDefine(Signdefine sf) {
			defines.add(sf);
			notifyDataSetChanged();
		}

		public void addSignDefine(int i, Signdefine sf) {
			defines.add(i, sf);
			notifyDataSetChanged();
		}

		/**
		 * Every entry with an equal curTime is updated; add_define refuses duplicate dates, so
		 * normally only one matches.
		 */
		public void updateData(Signdefine sf) {
			for (int i = 0; i < defines.size(); i++) {
				Signdefine sf1 = defines.get(i);
				if (sf1.getCurTime().equals(sf.getCurTime())) {
					sf1.setStartDate(sf.getStartDate());
					sf1.setEndDate(sf.getEndDate());
					sf1.setLength(sf.getLength());
					sf1.setType(sf.getType());
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return defines.size();
		}

		@Override
		public Signdefine getItem(int position) {
			return defines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row gets a Holder that inflates its own view and is stored as the tag; a
			// recycled row gets its Holder back from that tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Signdefine sf = defines.get(position);
			// The start, end and date texts are set only when non-empty.
			if (!TextUtils.isEmpty(sf.getStartDate())) {
				holder.workon.setText(sf.getStartDate());
			}
			if (!TextUtils.isEmpty(sf.getEndDate())) {
				holder.workout.setText(sf.getEndDate());
			}
			// Rest days ("2") always show "8小时" whatever their length; all other types, null
			// included, show as attendance with their own length.
			if (sf.getType() != null && sf.getType().equals("2")) {
				holder.status.setText("休息");
				holder.status.setTextColor(getResources().getColor(
						R.color.sign_week_color));
				holder.worklength.setText("8小时");
			} else {
				holder.status.setText("考勤");
				holder.status.setTextColor(getResources().getColor(
						R.color.leaves_approve_color));
				holder.worklength.setText(sf.getLength() + "小时");
			}
			if (!TextUtils.isEmpty(sf.getCurTime())) {
				holder.workdate.setText(sf.getCurTime());
			}
			return convertView;
		}

		public class Holder {
			/**
			 * This field initializer runs before the constructor body, so the view exists when the
			 * constructor looks up its children.
			 */
			public View view = LayoutInflater.from(context).inflate(
					R.layout.sign_calendar_item, null);
			public TextView workon, workout, worklength, status, workdate;

			public Holder() {
				workon = (TextView) view.findViewById(R.id.workon);
				workout = (TextView) view.findViewById(R.id.workout);
				worklength = (TextView) view.findViewById(R.id.worklength);
				status = (TextView) view.findViewById(R.id.status);
				workdate = (TextView) view.findViewById(R.id.date);
			}
		}
	}

	/**
	 * An instance field, so it is ready before onCreate even though it is declared last; its
	 * pattern matches the dateStr built in add_define.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
}
