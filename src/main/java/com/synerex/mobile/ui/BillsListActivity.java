/*
 * Shows a list of bills for one day, either today or a chosen day of the current week, loaded from
 * a JSON service over HTTP, and lets the user change each bill's count or open a bill to edit it.
 * In week mode, seven day labels and the dates in datesOfweek share one index, and tapping a label
 * clears the adapter and runs GetBillsListTask for that date. GetBillsListTask fills BillsAdapter,
 * while each row's plus and minus buttons change a Bills count in place and send it with
 * UpdateBookkeepingTask, which puts the old count back if the request fails. Edits made here or in
 * BookkeepingActivity set isChanged, which finish turns into RESULT_OK for the caller.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Bills;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillsListActivity extends WrapActivity {

	private BillsAdapter adapter;
	private ListView list_lv;
	private TextView headTitle;
	private WaitDialog waitDlg;
	/**
	 * Request codes that onActivityResult uses to tell a new bill (from the right title button)
	 * from an edited one (from a list row).
	 */
	private final int BOOKKEEP = 1;
	private final int CHANGEBILLS = 2;
	/**
	 * Seven date strings, index 0 for getDayOfCurrentWeek(1) through index 6 for
	 * getDayOfCurrentWeek(7), in the same order as textViews; set only in week mode.
	 */
	private List<String> datesOfweek;
	private String isWeekBills;
	private TextView[] textViews;
	/**
	 * Index into textViews of the highlighted day; it stays -1 when the screen is not in week
	 * mode.
	 */
	private int selectedWeeks=-1; // 选中的周几
	/**
	 * Set once any bill has been saved; finish reads it to report RESULT_OK.
	 */
	private boolean isChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bills_list);
		initComponents();
	}

	private void initComponents() {
		isWeekBills = getIntent().getStringExtra("BILLS");
		// Week mode is chosen only when the "BILLS" extra is exactly "WEEK"; any other value, or
		// none, shows today's bills under a date title.
		if(!StringUtils.isNullOrEmpty(isWeekBills)&&"WEEK".equals(isWeekBills)){
			datesOfweek= new ArrayList<String>();
			for(int i=1;i<=7;i++){
				datesOfweek.add(CalendarUtil.getInstance().getDayOfCurrentWeek(i));
			}
			headTitle.setText("第"+CalendarUtil.getInstance().getWeekOfYeas()+"周");
			findViewById(R.id.weeks_hsv).setVisibility(View.VISIBLE);
			// The order here sets the index rules: the zeroOfweek label is last, at index 6, and
			// Onclick and onActivityResult depend on this.
			textViews = new TextView[]{
					(TextView)findViewById(R.id.oneOfweek_tv),
					(TextView)findViewById(R.id.twoOfweek_tv),
					(TextView)findViewById(R.id.threeOfweek_tv),
					(TextView)findViewById(R.id.fourOfweek_tv),
					(TextView)findViewById(R.id.fiveOfweek_tv),
					(TextView)findViewById(R.id.sixOfweek_tv),
					(TextView)findViewById(R.id.zeroOfweek_tv)
					};
			// Converts getDayOfWeek to a textViews index: a value of 2 gives 1, then 0 (the first
			// label), and a value of 1 gives 0, which is sent to 6 (the last label).
			selectedWeeks=CalendarUtil.getInstance().getDayOfWeek()-1;
			if(selectedWeeks!=0){
				selectedWeeks=selectedWeeks-1;
			}else{
				selectedWeeks=6;
			}
			textViews[selectedWeeks].setBackgroundResource(R.color.SelectedWeekColor);
		}else{
			headTitle.setText(CalendarUtil.getInstance().dateFormat(new Date(),"MM月dd日"));
		}
		list_lv = (ListView) findViewById(R.id.billsList_lv);
		list_lv.setDivider(getResources().getDrawable(R.drawable.line));
		adapter = new BillsAdapter();
		list_lv.setAdapter(adapter);
		// The first load always asks for today's date, even in week mode, and this matches the
		// highlighted day set above.
		if (new PhoneState(cta).isConnectedToInternet()) {
			new GetBillsListTask().execute(CalendarUtil.getInstance()
					.dateFormat(new Date(), "yyyy-MM-dd"));
		} else {
			Toast.makeText(BillsListActivity.this, "请检查网" + "络状态是否正常",
					Toast.LENGTH_SHORT).show();
		}
		
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(BillsListActivity.this, BookkeepingActivity.class);
				// Passes the row's Bills to the editor; the edited copy comes back under the same
				// key and is matched by id in onActivityResult.
				intent.putExtra("BILLS", adapter.getItem(position));
				startActivityForResult(intent, CHANGEBILLS);
				
			}
		});
	}

	/**
	 * Click handler for the week labels, so it needs week mode, where textViews and datesOfweek
	 * are set. An unknown view id leaves index at 0.
	 */
	public void Onclick(View view){
		int index=0;
		switch (view.getId()) {
		case R.id.zeroOfweek_tv:
			index=6;
			break;
		case R.id.oneOfweek_tv:
			index=0;
			break;
		case R.id.twoOfweek_tv:
			index=1;
			break;
		case R.id.threeOfweek_tv:
			index=2;
			break;
		case R.id.fourOfweek_tv:
			index=3;
			break;
		case R.id.fiveOfweek_tv:
			index=4;
			break;
		case R.id.sixOfweek_tv:
			index=5;
			break;
		}
		textViews[selectedWeeks].setBackgroundResource(R.color.message_bg);
		textViews[index].setBackgroundResource(R.color.SelectedWeekColor);
		// Clears the old day's rows at once, so they are not shown while the new day loads.
		adapter.clear();
		adapter.notifyDataSetChanged();
		selectedWeeks = index;
		if (new PhoneState(cta).isConnectedToInternet()) {
			new GetBillsListTask().execute(datesOfweek.get(index));
		} else {
			Toast.makeText(BillsListActivity.this, "请检查网" + "络状态是否正常",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void finish() {
		// RESULT_OK is set only after a bill was saved here or in the editor; otherwise the result
		// stays at its default.
		if(isChanged){
			setResult(RESULT_OK);
		}
		super.finish();
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the title areas that the base class set up, so that only the buttons added below
		// are shown.
		this.leftTitle.removeAllViews();
		this.rightTitle.removeAllViews();
		headTitle = (TextView) findViewById(R.id.title_maintitle);
		headTitle.setText("11月12日");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BillsListActivity.this, BookkeepingActivity.class);
				startActivityForResult(intent, BOOKKEEP);
			}
		});
	}

	@Override
	public TextView addRightButton() {
		TextView rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, this.rightTitle);
		this.rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		this.rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightBtn;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		this.leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			if(BOOKKEEP == requestCode){
				if(data==null){
					return;
				}
				// 今天在周视图中的下标（周一为0，周日为6）
				int todayIndex = (CalendarUtil.getInstance().getDayOfWeek() + 5) % 7;
				// A new bill is fetched again only when the list on screen is today's, either in
				// day mode (-1) or with today's label selected; other days are left as they are.
				if(-1==selectedWeeks||selectedWeeks== todayIndex){
					if (new PhoneState(cta).isConnectedToInternet()) {
						new GetBillsListTask().execute(CalendarUtil.getInstance()
								.dateFormat(new Date(), "yyyy-MM-dd"));
					} else {
						Toast.makeText(BillsListActivity.this, "请检查网" + "络状态是否正常",
								Toast.LENGTH_SHORT).show();
					}	
				}
			}
			if(CHANGEBILLS == requestCode){
				if(data==null){
					return;
				}
				// Set as soon as the editor returns data, even if no row id matches below.
				isChanged = true;
				Bills mBill = (Bills) data.getSerializableExtra("BILLS");
				for (int i = 0; i < adapter.getCount(); i++) {
					if(mBill.getId().equals(adapter.getItem(i).getId())){
						// Swaps the edited object into the list at the position that has the same
						// id; every matching position is replaced.
						adapter.mLists.set(i, mBill);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	class BillsAdapter extends BaseAdapter {
		
		private List<Bills> mLists=new ArrayList<Bills>();
		
		public BillsAdapter() {
		}
		
		/**
		 * Uses the caller's list itself, not a copy, so a later clear() empties that same list.
		 */
		public void setList(List<Bills> lists){
			this.mLists=lists;
		}

		public void remove(Bills bills){
			mLists.remove(bills);
		};
		
		public void clear(){
			mLists.clear();
		};

		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public Bills getItem(int position) {
			return mLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new Holder inflates and stores a row view, and a reused view
			// gives back its Holder through the tag.
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final Bills bills = getItem(position);
			holder.goodsName_tv.setText(bills.getName());
			holder.income_tv.setText(bills.getIncome() + "￥");
			holder.cost_tv.setText(bills.getCost() + "￥");
			holder.num_tv.setText(bills.getNum());
			// Drops everything up to and including the first hyphen, so a value that starts with a
			// year loses its year part; with no hyphen, indexOf gives -1 and the whole string is
			// kept.
			holder.createTime_tv.setText(bills.getCreateTime().substring(bills.getCreateTime().indexOf("-")+1));
			Util.updateImageView(holder.icon_iv, bills.getHeadId(), R.drawable.default_image);

			// The listeners below are set again on each bind, so a recycled row always acts on the
			// bill it now shows.
			final TextView num_tv = holder.num_tv;
			holder.add_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (new PhoneState(cta).isConnectedToInternet()) {
						// The task is built before the count changes, so it saves the old count
						// for rollback; the new count is then set on the model, and the text view
						// is updated only after the server accepts it.
						UpdateBookkeepingTask task = new UpdateBookkeepingTask(bills, num_tv);
						bills.setNum(Integer.valueOf(bills.getNum())+1+"");
						task.execute();
					} else {
						Toast.makeText(BillsListActivity.this, "请检查网"
								+ "络状态是否正常", Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.remove_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (new PhoneState(cta).isConnectedToInternet()) {
						// Minus does nothing once the count is 0, so a count never goes below zero
						// from here.
						if(Integer.valueOf(bills.getNum())>0){
							UpdateBookkeepingTask task = new UpdateBookkeepingTask(bills, num_tv);
							bills.setNum(Integer.valueOf(bills.getNum())-1+"");
							task.execute();
						}
					} else {
						Toast.makeText(BillsListActivity.this, "请检查网"
								+ "络状态是否正常", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}

		class Holder {
			/**
			 * Inflated with a null root when the Holder is built; the fields below look up their
			 * children in this view.
			 */
			View view = LayoutInflater.from(BillsListActivity.this).inflate(
					R.layout.bills_item, null);
			ImageView icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
			TextView goodsName_tv = (TextView) view.findViewById(R.id.goodsName_tv);
			TextView createTime_tv = (TextView) view.findViewById(R.id.createTime_tv);
			TextView income_tv=(TextView) view.findViewById(R.id.income_tv);
			TextView cost_tv=(TextView) view.findViewById(R.id.cost_tv);
			TextView remove_tv=(TextView) view.findViewById(R.id.remove_tv);
			TextView num_tv=(TextView) view.findViewById(R.id.num_tv);
			TextView add_tv=(TextView) view.findViewById(R.id.add_tv);
		}

	}

	/**
	 * 获取服务器账单列表
	 * 
	 */
	private class GetBillsListTask extends AsyncTask<String, Void, String> {

		/**
		 * Filled only when the response code is "0"; it is created before the loop, so an empty
		 * objectList gives an empty list, not null.
		 */
		private List<Bills> lists;

		@Override
		protected void onPreExecute() {
			// The dialog is shared with UpdateBookkeepingTask and built the first time either task
			// needs it; its text is set here only at that point.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(BillsListActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
						.getBytes());

				// The sign is the MD5 of "server" plus the timestamp, then Base64, and the
				// timestamp itself is sent as Base64 too.
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "AccountSearchService");
				paramJson.put("service_Method", "objectList");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// The date string from execute filters by createTime; the request asks for rows
				// from 1 with a page size of 100.
				paramJson.put("createTime", params[0]);
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize",String.valueOf(100));
				String url = "http://server.example:12544";

				JSONObject result = new JSONObject(ReqServer._postJson(url,
						paramJson));

				// Any code other than "0" is passed to onPostExecute unchanged, and the list is
				// not parsed.
				if (!("0".equals(result.getString("result")))) {
					return result.getString("result");
				} else {
					JSONArray visitJsonArray = result.getJSONArray("objectList");

					// 解析json数组
					List<JSONObject> recordList = JsonRpcUtils
							.resolveJsonArray(visitJsonArray);

					if (lists == null) {
						lists = new ArrayList<Bills>();
					} 

					for (JSONObject jsnews : recordList) {
						Bills bills = new Bills();
						bills.setId(jsnews.getString("objectId"));
						bills.setIncome(jsnews.getString("income"));
						bills.setContent(jsnews.getString("content"));
						bills.setCost(jsnews.getString("cost"));
						bills.setNum(jsnews.getString("num"));
						bills.setName(jsnews.getString("name"));
						bills.setCreateTime(jsnews.getString("createTime"));
						bills.setHeadId(jsnews.getString("fileId"));
						lists.add(bills);
					}
					return result.getString("result");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

			}

			// Reached only after an exception; onPostExecute treats null as a failure and just
			// logs it.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Log.v("TAG", "==_______result is null");
				return;
			} else if ("0".equals(result)) {
				// A successful but empty result keeps the adapter as it is and only shows a toast.
				if (lists == null || lists.isEmpty()) {
					Toast.makeText(BillsListActivity.this, "没有数据",
							Toast.LENGTH_SHORT).show();
				} else {
					adapter.setList(lists);
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(BillsListActivity.this, "加载数据失败",
						Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______result is " + result);
				return;
			}
		}
	}
	
	/***
	 * 更新账单
	 * 
	 */
	private class UpdateBookkeepingTask extends
			AsyncTask<Void, Void, JSONObject> {

		private Bills bills;
		private TextView view;
		/**
		 * Count as it was before the click changed the model, captured in the constructor; it is
		 * put back on any failure.
		 */
		private String oldNum;

		public UpdateBookkeepingTask(Bills bills,TextView view) {
			this.bills = bills;
			this.view = view;
			this.oldNum = bills.getNum();
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(BillsListActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "AccountService");
				paramJson.put("service_Method", "edit");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", bills.getId());
				paramJson.put("income",bills.getIncome());
				paramJson.put("cost", bills.getCost());
				paramJson.put("num", bills.getNum());
				paramJson.put("name", bills.getName());
				paramJson.put("fileId", bills.getHeadId());
				// Content is sent only when it is not empty; the other fields are always sent,
				// even when null.
				if (!StringUtils.isNullOrEmpty(bills.getContent())) {
					paramJson.put("content", bills.getContent());
				}

				String url = "http://server.example:12544";

				return new JSONObject(ReqServer._postJson(url,
						paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Log.v("TAG", "==____________________result is null");
				// Only the model is restored, since the text view still shows the old count
				// because it is updated only on success.
				bills.setNum(oldNum);
				return;
			}
			try {
				if ("0".equals(result.getString("result"))) {
					view.setText(bills.getNum());
					isChanged = true;
				}else{
					Log.v("TAG",result.getString("result"));
					bills.setNum(oldNum);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bills.setNum(oldNum);
			}

		}

	}
}
