/*
 * Shows the logged-in user's sign-in calendar: a month grid with the days that have sign-ins
 * marked, and a list of one chosen day's sign-in records below it. The calendar widget is added as
 * the list's header, so both scroll together. GetSignInAsMonTask fetches a month's signed days and
 * marks them on the widget. GetSignInAsMonDayTask fetches one day's records into qiandaoList,
 * which SignInCalendarAdapter renders. Both tasks read the shared fields date and selectedDay, and
 * onCreate must call initComponent before the other init steps because they use the views it looks
 * up.
 */
package com.synerex.mobile.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Qiandao;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CalendarWeight;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInCalendarActivity extends WrapActivity{

	private SignInCalendarAdapter mAdapter;
	private CalendarWeight calendar;
	/**
	 * Day sent as createTime by the day task, in the widget's date form with year, month and day
	 * separated by dashes. It stays null until a day comes from the intent or from a click, and
	 * the click handler fetches nothing while it is null.
	 */
	private String date = null;
	/**
	 * Last day whose records were requested, so a repeated click on the same day does not refetch
	 * or clear the list.
	 */
	private String selectedDay;
	private TextView calendar_month;
	private TextView user_name;
	private ImageView headIcon;
	private ListView signList;
	private LinearLayout loading_ll;
	
	/**
	 * Backing data for mAdapter. The day task appends to it on the UI thread and a new day
	 * selection clears it, so it only ever holds one day's records.
	 */
	private List<Qiandao> qiandaoList=new ArrayList<Qiandao>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sign_in_calendar_list);
		initComponent();
		initUI();
		addListener();
		initDate();
	}
	/**
	 * Only one day request runs at a time. A cancelled AsyncTask skips onPostExecute, so
	 * cancelling the old one keeps a slower earlier reply from appending another day's rows.
	 */
	private GetSignInAsMonDayTask getSignInAsMonDayTask;
	private void initDate(){
		
		// Optional extra with a date part, a space, then a time. Without a space, indexOf returns
		// -1 and substring throws.
		String signTime=getIntent().getStringExtra("SignInOfDay");
		//if signTime is null ,then go show current of month calendar ,else show the signTime correspond month
		if(signTime==null){
			// No day was passed in, so only the marks for the month the widget already shows are
			// loaded and the record list stays empty.
			new GetSignInAsMonTask(calendar.getCalendarYear(),calendar.getCalendarMonth()).execute();
		}else{
			// Keeps the part before the first space. A "yyyy-MM-dd HH:mm" value gives
			// "yyyy-MM-dd", whose first two dash fields become year and month.
			date=signTime.substring(0, signTime.indexOf(" "));
			String[] datas=date.split("-");
			int year=Integer.valueOf(datas[0]);
			int month=Integer.valueOf(datas[1]);
			new GetSignInAsMonTask(year,month).execute();
			
			calendar.showCalendar(year,month);
			
			if(getSignInAsMonDayTask!=null){
				getSignInAsMonDayTask.cancel(true);
			}
			getSignInAsMonDayTask=new GetSignInAsMonDayTask();
			getSignInAsMonDayTask.execute();
			
			// Recording the preset day means a later click on that same day is ignored.
			selectedDay=date;
		}
		
	}

	private void initComponent() {
		signList=(ListView) findViewById(R.id.list);
		loading_ll=(LinearLayout) findViewById(R.id.loading_ll);
		// The calendar header comes from a separate layout, so its views are looked up on the
		// inflated view and not on the activity.
		View view = LayoutInflater.from(this).inflate(R.layout.sign_in_calendar,null);
		calendar = (CalendarWeight) view.findViewById(R.id.calendar);
		calendar_month = (TextView) view.findViewById(R.id.calendar_month);
		user_name=(TextView) view.findViewById(R.id.user_name);
		headIcon=(ImageView) view.findViewById(R.id.user_head);
		calendar.setFocuseBgRes(R.drawable.item_pink_light);
		
		// On older platform versions ListView only accepts header views added before setAdapter,
		// so this order is kept.
		signList.addHeaderView(view);
		mAdapter=new SignInCalendarAdapter();
		signList.setAdapter(mAdapter);
		
		
		
	}

	private void initUI() {
		// The label is the year, the year character, the month number and the month character, for
		// example 2024 and 3 give the year, then "3", then the month character.
		calendar_month.setText(new StringBuilder(String.valueOf(calendar.getCalendarYear())).append(
				"年").append(calendar.getCalendarMonth()).append("月").toString());
		updateUserHead();
	}

	private void addListener() {
		calendar.setOnCalendarDateChangedListener(new CalendarWeight.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				calendar_month.setText(new StringBuilder(String.valueOf(year)).append(
						"年").append(month).append("月").toString());
			}
		});

		RelativeLayout calendar_last_month = (RelativeLayout) findViewById(R.id.calendar_last_month);
		calendar_last_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});

		RelativeLayout calendar_next_month = (RelativeLayout) findViewById(R.id.calendar_next_month);
		calendar_next_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});

		calendar.setOnCalendarClickListener(new CalendarWeight.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// Month is the text between the first and last dash of the clicked date, so
				// "yyyy-03-15" gives 3.
				int month =  Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-")+1, dateFormat.lastIndexOf("-")));
				// A cell from the previous or next month flips the widget instead of selecting it.
				// The 11 difference covers the year wrap: showing 1 and clicking 12 gives 1 - 12 =
				// -11, so lastMonth runs; showing 12 and clicking 1 gives 1 - 12 = -11 in the
				// second test, so nextMonth runs.
				if(calendar.getCalendarMonth() - month == 1//跨年跳转
						|| calendar.getCalendarMonth() - month == -11){
					calendar.lastMonth();
				}else if(month - calendar.getCalendarMonth() == 1 //跨年跳转
						|| month - calendar.getCalendarMonth() == -11){
					calendar.nextMonth();
				}else{
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat, R.drawable.item_pink_light);
					date = dateFormat;//最后一步，设置全局变量date
				}
				// After a flip, date still holds the previous day and equals selectedDay, so the
				// return skips any refetch.
				if (date != null) {
					if(selectedDay!=null&&selectedDay.equals(date))
						return;
					// Clearing the list before the request starts removes the old day's rows while
					// the new ones load. This matters because the day task appends rather than
					// replaces.
					qiandaoList.clear();
					mAdapter.notifyDataSetChanged();
					if(getSignInAsMonDayTask!=null){
						getSignInAsMonDayTask.cancel(true);
					}
					getSignInAsMonDayTask= new GetSignInAsMonDayTask();
					getSignInAsMonDayTask.execute();
				}
				selectedDay=date;
			}
		});

		// The widget requests marks with a year and month. Each request starts its own month task,
		// and these tasks are never cancelled.
		calendar.setOnAddMarkListener(new CalendarWeight.OnAddMarkListener() {
			@Override
			public void addMark(int year, int month) {
				new GetSignInAsMonTask(year,month).execute();
			}
		});
	}
	/**
	 * Fetches the days with sign-ins for one month. It keeps that year and month itself, so its
	 * marks land on the month it asked for even if the visible month has changed by then.
	 */
	private class GetSignInAsMonTask extends AsyncTask<Void, Void, JSONObject>{
		private int yeas;
		private int month;
		public GetSignInAsMonTask(int yeas,int month){
			this.yeas=yeas;
			this.month=month;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			
			
			// Builds the request signature from today's device date as yyyyMMdd. The timestamp is
			// that string in Base64, and the sign is Util.md5 of a fixed prefix plus the same
			// date, with the md5 string's bytes then Base64-encoded.
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp=format.format(new Date());
			String formatTimestamp_base64= Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start="server"+formatTimestamp;
			String signMd5=Util.md5(sign_start);
			String signBase64=Base64Utils.encode(signMd5.getBytes());
			
			JSONObject paramJson=new JSONObject();
			
			JSONObject jo = null;
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);	
				paramJson.put("service_Type", "PersonalSignSearchService");
				paramJson.put("service_Method", "signRecordMonth");
				// User id from shared preferences, or an empty string when none is stored.
				paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				DecimalFormat df = new DecimalFormat("00");
				// Month is zero-padded to two digits, so 2024 and 3 become "2024-03".
				paramJson.put("createTime", yeas+"-"+df.format(month));
				// Any network or parse failure is only printed, and jo stays null, which
				// onPostExecute reports with a failure toast.
				jo = new JSONObject(ReqServer._postJson("http://server.example:12544",paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jo;
			
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result!=null){
				try {
					// A result of "0" means success. Any other result ends without a mark or a
					// toast.
					if(result.getString("result").equals("0")){
						String signInDay=result.getString("day");
						if(signInDay!=null){
							String[] days=signInDay.split(",");
							DecimalFormat df = new DecimalFormat("00");
							for(String day:days){
								// "day" holds day numbers separated by commas. Each is appended
								// exactly as returned, so "5" gives "yyyy-MM-5", and its padding
								// must match the widget's own date keys for the mark to show.
								calendar.addMark(yeas+"-"+df.format(month)+"-"+day, 0);
							}
						}
					}
				} catch (JSONException e) {
					Toast.makeText(SignInCalendarActivity.this, "获取签到数据失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(SignInCalendarActivity.this, "获取签到数据失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Renders qiandaoList. Positions count only the data rows, not the calendar header, which the
	 * ListView wrapper handles.
	 */
	private class SignInCalendarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qiandaoList.size();
		}

		@Override
		public Qiandao getItem(int position){
			return qiandaoList.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their Holder as the view tag. Every branch below sets both the
			// colour and the visibility so that no state carries over from a reused row.
			Holder holder;
			if (convertView==null) {
				holder=new Holder();
				convertView=holder.view;
				convertView.setTag(holder);
			}else {
				holder=(Holder) convertView.getTag();
			}
			// The first row gets the highlight colour and the record indicator, the last row
			// green, and all others gray. With a single record, the position 0 branch wins.
			if(position==0){
				holder.signin_time_tv.setTextColor(getResources().getColor(R.color.holo_DoderBlue));
				holder.signin_record_tv.setVisibility(View.VISIBLE);
			}else if(getCount()==(position+1)){
				holder.signin_time_tv.setTextColor(getResources().getColor(R.color.holo_green_dark));
				holder.signin_record_tv.setVisibility(View.GONE);
			}else{
				holder.signin_time_tv.setTextColor(getResources().getColor(R.color.DimGray));
				holder.signin_record_tv.setVisibility(View.GONE);
			}
			
			holder.signin_address_tv.setText("位置: "+getItem(position).getQiandaoDetailAddress());
			// Shows the first 16 characters of createTime, so "yyyy-MM-dd HH:mm:ss" becomes
			// "yyyy-MM-dd HH:mm". A shorter string makes substring throw.
			holder.signin_time_tv.setText("时间: "+getItem(position).getQiandaoTime().substring(0, 16));
			return convertView;
		}
		
		/**
		 * Field initializers run in order, so the row is inflated before the three lookups that
		 * read from it.
		 */
		class Holder {
			
			public View view = LayoutInflater.from(
					SignInCalendarActivity.this).inflate(R.layout.sign_in_item, null);
			
			public TextView  signin_address_tv =  (TextView) view
					.findViewById(R.id.signin_address_tv);
			
			public TextView signin_time_tv = (TextView) view
					.findViewById(R.id.signin_time_tv);
			
			public LinearLayout signin_record_tv=(LinearLayout) view.findViewById(R.id.signin_record_ll);

		}
	}
	
	
	
	/**
	 * Fetches the records for the field date, which is read on the worker thread when the request
	 * is built. The loading overlay is shown in onPreExecute and hidden in onPostExecute.
	 */
	private class GetSignInAsMonDayTask extends AsyncTask<Void, Void, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_ll.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			
			
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp=format.format(new Date());
			String formatTimestamp_base64= Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start="server"+formatTimestamp;
			String signMd5=Util.md5(sign_start);
			String signBase64=Base64Utils.encode(signMd5.getBytes());
			
			JSONObject paramJson=new JSONObject();
			
			JSONObject jo = null;
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);	
				paramJson.put("service_Type", "PersonalSignSearchService");
				paramJson.put("service_Method", "signRecordDay");
				paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("createTime", date);
				jo = new JSONObject(ReqServer._postJson("http://server.example:12544",paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jo;
			
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			loading_ll.setVisibility(View.GONE);
			if(result!=null){
				try {
					if(result.getString("result").equals("0")){
						// Only a success with a non-zero count appends rows and refreshes. A zero
						// count or a non-"0" result leaves the list as the click handler cleared
						// it, and shows no toast.
						if(!result.getString("signRecordListCount").equals("0")){
							
							JSONArray qiaodaoJsonArray = result.getJSONArray("signRecordList");
							List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(qiaodaoJsonArray);
							for(JSONObject jqiaodao:auditList){
								Qiandao qiandao=new Qiandao();
								
								qiandao.setQiandaoDetailAddress(jqiaodao.getString("address"));
								qiandao.setQiandaoTime(jqiaodao.getString("createTime"));
								qiandaoList.add(qiandao);
							}
							mAdapter.notifyDataSetChanged();
							return;
						}
					}
				} catch (JSONException e) {
					Toast.makeText(SignInCalendarActivity.this, "获取签到数据失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(SignInCalendarActivity.this, "获取签到数据失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	
	
	
	
	/**
	 * Fills the header's avatar and name from the cached login contact. Without that cache both
	 * keep their layout defaults. A head id of "1" selects a built-in icon by gender ("0" male,
	 * "1" female, anything else male). Any other id is downloaded by that id, with display options
	 * chosen by gender.
	 */
	private void updateUserHead() {
		if (Util.webUtil
				.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			
		ContactPeople contact = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			
				if (contact.getHeadId().equals("1")) {
					if (contact.getGender() != null && contact.getGender().equals("0")) {
						headIcon
								.setImageResource(R.drawable.male_icon);
					} else if (contact.getGender() != null && contact.getGender().equals("1")) {
						headIcon
								.setImageResource(R.drawable.female_icon);
					} else {
						headIcon
								.setImageResource(R.drawable.male_icon);
					}
				} else {
					if (contact.getGender() != null && contact.getGender().equals("0")) {
						ImageLoader
								.getInstance()
								.displayImage(
										"http://server.example/rest/download/" + contact.getHeadId(),
										headIcon,
										Util	.getMaleContactsViewPagerOption());
					} else if (contact.getGender() != null && contact.getGender().equals("1")) {
						ImageLoader
								.getInstance()
								.displayImage(
										"http://server.example/rest/download/" + contact.getHeadId(),
										headIcon,
										Util	.getFemaleContactsViewPagerOption());
					} else {
						ImageLoader
								.getInstance()
								.displayImage(
										"http://server.example/rest/download/" + contact.getHeadId(),
										headIcon, 
										Util.getContactsViewPagerOption());
					}
				}
				
				user_name.setText(contact.getUserName());
			}	
	}

/**
 * Replaces the inherited top bar contents with the calendar title and a left button that closes
 * this screen.
 */
@Override
	protected void initTopMenu(){
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("打卡日历");
		Button leftbutton = addLeftButton();
		leftbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				SignInCalendarActivity.this.finish();
			}
		});
	}
	
}
