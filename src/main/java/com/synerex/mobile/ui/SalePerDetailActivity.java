/*
 * Shows the entries recorded against one sales-performance configuration passed in the intent,
 * lets the logged-in user edit or delete only their own entries, and keeps a running total against
 * the configuration's target. onCreate reads the configuration, wires the list and starts
 * GetDatasTask, which fills one entry list that both the configuration and SalePerAdapter then
 * point to. Tapping a head icon narrows the adapter to one user's entries, and the all label
 * restores the full list; setSumValue recomputes totals after each change. AddDataTask and
 * DelDataTask post signed requests, then update the shared beans in place, and finish hands the
 * configuration back only after one of them succeeded.
 */
package com.synerex.mobile.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ConfigurationBean;
import com.synerex.mobile.entity.SaleObjectBean;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售业绩统计配置明细
 */
public class SalePerDetailActivity extends WrapActivity {
	private TextView topTitle;
	private ConfigurationBean mConfig;
	private ListView list_lv;
	private ScrollView scrollview_sv;
	private TextView sum_tv;
	private TextView all_tv;
	private SalePerAdapter adapter;
	/**
	 * Set only in the success branches of AddDataTask and DelDataTask; finish uses it to decide
	 * whether to return the configuration to the caller.
	 */
	private boolean isChange=false;
	/**
	 * Reused buffer holding one user's entries while the list is filtered; it is cleared and
	 * refilled on each head-icon tap.
	 */
	private List<SaleObjectBean> searchLists;
	/**
	 * True while the adapter shows the configuration's full list; head-icon taps filter only in
	 * this state, and the delete path uses it to know whether the adapter list is the
	 * configuration's own list.
	 */
	private boolean isAll=true;
	UserLogDao userLogDao;
	UserLog userLog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.performance_detail);
		// The rest of the screen reads target, unit, period and objectId from this configuration.
		mConfig = (ConfigurationBean) getIntent().getSerializableExtra("CONFIGURATION");
		initComponents();
        userLogDao=cta.getUserLogDao(this);
		// Without a connection nothing is fetched, so the list stays empty and the screen offers
		// no retry.
		if(!new PhoneState(cta).isConnectedToInternet()){
            Toast.makeText(SalePerDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}else{
			new GetDatasTask().execute();
		}
		
	}
	/**
	 * 初始化控件
	 */
	private void initComponents() {
		list_lv=(ListView) findViewById(R.id.list_lv);
		scrollview_sv=(ScrollView) findViewById(R.id.scrollview_sv);
		sum_tv=(TextView) findViewById(R.id.sum_tv);
		all_tv=(TextView) findViewById(R.id.all_tv);
		all_tv.setVisibility(View.GONE);
		adapter=new SalePerAdapter();
		list_lv.setAdapter(adapter);
		scrollview_sv.smoothScrollTo(0, 0);
		if(mConfig!=null){
			// The title joins the configuration's day value, the period word from getPeriod and
			// the configuration title.
			topTitle.setText(mConfig.getDay()+getPeriod(mConfig.getPeriodNum())+mConfig.getTitle());
		}
		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only entries whose userId matches the logged-in user id open the editor; taps on
				// other users' rows do nothing.
				if(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "").equals(adapter.getItem(position).getUserId())){
					openEditPop(adapter.getItem(position));
				}
			}
			
		});
		list_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if(!cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "").equals(adapter.getItem(position).getUserId())){
					showDialog("您不能删除该数据", SalePerDetailActivity.this);
				}else{
					deleteConfiguration(adapter.getItem(position));
				}
				
				// Returning true consumes the long press so the short-click editor does not open
				// as well.
				return true;
			}
		});
		all_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Records the action in the local user log before the view is reset.
				userLog=new UserLog("810012", "点all返回所有人员销售业绩", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
				exit_Ain();
				isAll = true;
				// Points the adapter back at the configuration's full list, the same list instance
				// GetDatasTask installed, so later deletes change both.
				adapter.setLists(mConfig.getObjectList());
				adapter.notifyDataSetChanged();
				setSumValue();
			}
		});
	}
	/**
	 * 删除该配置
	 */
	private void deleteConfiguration(final SaleObjectBean sob) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage("是否刪除 该数据?");
		builder.setPositiveButton("是",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Connectivity is checked only when the user confirms; the delete itself
						// runs off the UI thread in DelDataTask.
						if(new PhoneState(cta).isConnectedToInternet()){
							new DelDataTask(sob).execute();
						}else{
							showDialog("请检查网络状态是否正常", SalePerDetailActivity.this);
						}
					}
				});
		builder.setNegativeButton("否",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {}
			});
		builder.show();
	}
	/**
	 * 设置Sum值
	 */
	private void setSumValue() {
		// Sums the visible list, which is one user's entries when filtered; e.g. nums "3" and
		// "4.5" give 7.5, shown as "7.50".
		float sum=0;
		for(SaleObjectBean sob:adapter.lists){
			sum += Float.valueOf(sob.getNum());
		}
		// The highlighted background appears once the visible sum reaches the configuration's
		// target num; with target "10", a sum of 7.5 keeps the normal background.
		if(sum >= Float.valueOf(mConfig.getNum())){
			sum_tv.setBackgroundResource(R.drawable.both_end_bg);
		}else{
			sum_tv.setBackgroundResource(R.drawable.both_end_bg_normal);
		}
		DecimalFormat df=new DecimalFormat("0.00");
		// The stored sum is taken over the full list even when only one user's entries are on
		// screen, so the configuration returned by finish carries the overall total.
		float total=0;
		for(SaleObjectBean sob:mConfig.getObjectList()){
			total += Float.valueOf(sob.getNum());
		}
		mConfig.setSum(df.format(total));
		sum_tv.setText("共计 "+df.format(sum)+" "+mConfig.getDescribe());
	}
	/** 
	 * 打开编辑框
	 */
	private void openEditPop(final SaleObjectBean sob) {
		final EditDialog ed = new EditDialog(this);
		ed.setInputType(InputType.TYPE_CLASS_NUMBER);// 输入数字
		ed.setTitle("请输入数量(" + mConfig.getDescribe() + ")");
		ed.setProgressParams(-2);
		ed.setMaxInputLenth(20);
		ed.setMaxContentInputLength(200);
		ed.setText(sob.getNum());
		// Seeds the date picker with the first 16 characters of the entry's time, the same
		// precision getView displays.
		ed.setDatepickShow(sob.getCreateTime().substring(0, 16));
		ed.setContentShow();
		ed.setLeftListener(new EditDialog.LeftListener() {
			@Override
			public void OnLeftClickListener(String content) {
				if(new PhoneState(SalePerDetailActivity.this).isConnectedToInternet()){
					// An empty quantity is rejected before any request; otherwise AddDataTask
					// sends the listener's content as the new num along with the picked date and
					// the explanation text.
					if (TextUtils.isEmpty(ed.getEditContent())) {
						Toast.makeText(SalePerDetailActivity.this, "数量不能为空", Toast.LENGTH_SHORT).show();
					} else {
						new AddDataTask(mConfig, sob, content , ed.getDate().toString(),ed.getExplainContent()).execute();
					}
				}else{
					Toast.makeText(SalePerDetailActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		ed.show();
	}

	/**
	 * 获得周期的中文描述
	 */
	private String getPeriod(String periodNam) {
		String s;
		// Maps period codes 1 to 4 to week, month, quarter and year; any other number falls back
		// to month, e.g. "7" gives the month word.
		switch (Integer.valueOf(periodNam)) {
		case 1:
			s="周";
			break;
		case 2:
			s="月";
			break;
		case 3:
			s="季度";
			break;
		case 4:
			s="年";
			break;
		default:
			s="月";
			break;
		}
		return s;
	}

	/**
	 * 单个人员进入动画
	 */
	private void enter_Ain() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_left_in);
		all_tv.setVisibility(View.VISIBLE);
		all_tv.clearAnimation();
		all_tv.startAnimation(animation);
	}

	/**
	 * 单个人员退出动画
	 */
	private void exit_Ain() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_right_out);
		// fillAfter keeps the view at the animation's end state once it finishes.
		animation.setFillAfter(true);
		// The label is hidden before the slide-out starts, so it no longer takes taps.
		all_tv.setVisibility(View.GONE);
		all_tv.clearAnimation();
		all_tv.startAnimation(animation);
	}
	
	private class SalePerAdapter extends BaseAdapter {
		/**
		 * Starts empty so the list can render before data arrives; setLists replaces the reference
		 * instead of copying, so the adapter shares whatever list it is given.
		 */
		private List<SaleObjectBean> lists = new ArrayList<SaleObjectBean>();

		public SalePerAdapter() {
		}
		public void setLists(List<SaleObjectBean> lists){
				this.lists=lists;
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public SaleObjectBean getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The row id is simply the position.
			return id;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				// Each new row view comes from a Holder and is tagged with it, so recycled views
				// reuse their looked-up children.
				holder = new Holder(position);
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			SaleObjectBean sob=getItem(position);
			// Even positions fill the left half of the row layout and odd positions the right,
			// giving an alternating layout; e.g. position 3 shows the right half.
			if (position%2==0) {
				holder.left_rl.setVisibility(View.VISIBLE);
				holder.right_rl.setVisibility(View.GONE);
				holder.name_tv.setText(sob.getUsername());
				Util.updateImageView(holder.head_icon_iv, sob.getHeadId(),R.drawable.blank);
				String createtime;
				// Times longer than 16 characters are cut to 16; shorter ones are shown unchanged.
				if(sob.getCreateTime().length() > 16){
					createtime=sob.getCreateTime().substring(0,16);
				}else{
					createtime = sob.getCreateTime();
				}
				holder.createTime_tv.setText(createtime);
				// For objectId "2" the count is shown bare; otherwise the configuration's unit
				// description is appended.
				if(mConfig.getObjectId().equals("2")){
					holder.count_tv.setText(sob.getNum());
				}else{
					holder.count_tv.setText(sob.getNum()+mConfig.getDescribe());
				}
				holder.head_icon_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Filtering happens only from the full list, so position here indexes the
						// full list; while filtered, icon taps are ignored until the all label is
						// pressed.
						if(isAll){
							enter_Ain();
							if (searchLists == null) {
								searchLists = new ArrayList<SaleObjectBean>();
							}
							searchLists.clear();
							float num = 0;
							for (SaleObjectBean sob : mConfig.getObjectList()) {
								// Collects every entry in the configuration whose userId matches
								// the tapped row's user and totals their nums, like setSumValue
								// but without touching the stored sum.
								if (sob.getUserId().equals(adapter.getItem(position).getUserId())) {
									searchLists.add(sob);
									num += Float.valueOf(sob.getNum());
								}
							}
							adapter.setLists(searchLists);
							adapter.notifyDataSetChanged();
							if (num >= Float.valueOf(mConfig.getNum())) {
								sum_tv.setBackgroundResource(R.drawable.both_end_bg);
							} else {
								sum_tv.setBackgroundResource(R.drawable.both_end_bg_normal);
							}
							DecimalFormat df = new DecimalFormat("0.00");
							sum_tv.setText("共计 " + df.format(num) + " " + mConfig.getDescribe());
							// Enters the filtered state that the all label and DelDataTask check.
							isAll=false;
						}
					}
				});
				
			} else {
				holder.left_rl.setVisibility(View.GONE);
				holder.right_rl.setVisibility(View.VISIBLE);
				holder.right_name_tv.setText(sob.getUsername());
				Util.updateImageView(holder.right_head_icon_iv, sob.getHeadId(),R.drawable.blank);
				String createtime;
				if(sob.getCreateTime().length() > 16){
					createtime=sob.getCreateTime().substring(0,16);
				}else{
					createtime = sob.getCreateTime();
				}
				holder.right_createTime_tv.setText(createtime);
				if(mConfig.getObjectId().equals("2")){
					holder.right_count_tv.setText(sob.getNum());
				}else{
					holder.right_count_tv.setText(sob.getNum()+mConfig.getDescribe());
				}
				
				// Same filter as the left-side icon, for odd rows.
				holder.right_head_icon_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isAll){
							enter_Ain();
							if (searchLists == null) {
								searchLists = new ArrayList<SaleObjectBean>();
							}
							searchLists.clear();
							float num = 0;
							for (SaleObjectBean sob : mConfig.getObjectList()) {
								if (sob.getUserId().equals(adapter.getItem(position).getUserId())) {
									searchLists.add(sob);
									num += Float.valueOf(sob.getNum());
								}
							}
							adapter.setLists(searchLists);
							adapter.notifyDataSetChanged();
							if (num >= Float.valueOf(mConfig.getNum())) {
								sum_tv.setBackgroundResource(R.drawable.both_end_bg);
							} else {
								sum_tv.setBackgroundResource(R.drawable.both_end_bg_normal);
							}
							DecimalFormat df = new DecimalFormat("0.00");
							sum_tv.setText("共计 " + df.format(num) + " " + mConfig.getDescribe());
							isAll=false;
						}
					}
				});
			}
			return convertView;
		}

		private class Holder{
			/**
			 * Each holder inflates one row layout that contains both left and right halves;
			 * getView toggles which half is visible.
			 */
			View view=LayoutInflater.from(SalePerDetailActivity.this).inflate(R.layout.left_detail, null);
			ImageView head_icon_iv=(ImageView)view.findViewById(R.id.head_icon_iv);
			TextView name_tv=(TextView)view.findViewById(R.id.name_tv);
			TextView count_tv=(TextView)view.findViewById(R.id.count_tv);
			TextView createTime_tv=(TextView)view.findViewById(R.id.createTime_tv);
			
			ImageView right_head_icon_iv=(ImageView)view.findViewById(R.id.right_head_icon_iv);
			TextView right_name_tv=(TextView)view.findViewById(R.id.right_name_tv);
			TextView right_count_tv=(TextView)view.findViewById(R.id.right_count_tv);
			TextView right_createTime_tv=(TextView)view.findViewById(R.id.right_createTime_tv);
			RelativeLayout content_rl=(RelativeLayout)view.findViewById(R.id.content_rl);
			RelativeLayout left_rl=(RelativeLayout)view.findViewById(R.id.left_rl);
			RelativeLayout right_rl=(RelativeLayout)view.findViewById(R.id.right_rl);
			
			public Holder(int position){
				// Row height is fixed at a sixth of screenHeight.
				content_rl.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 6));
			}
		}
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears any inherited title buttons before this screen's back and view buttons are added.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		topTitle = (TextView) findViewById(R.id.title_maintitle);
		topTitle.setText("详情");
		Button button = this.addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightBtn = this.addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the action, then opens AddConfigurationActivity in detail mode with the
				// current configuration.
				userLog=new UserLog("810013", "右上角查看进入配置详情", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
				Intent intent = new Intent(SalePerDetailActivity.this, AddConfigurationActivity.class);
				intent.putExtra("CONFIGURATION", mConfig);
				intent.putExtra("isDetail", true);
				startActivity(intent);
			}
		});
	}
	@Override
	public TextView addRightButton() {
		// Reuses tv_finish as this screen's right button, labelled with the view text.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("查看");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	@Override
	public void finish() {
		// The updated configuration goes back as "SaleData" with RESULT_OK only after a successful
		// edit or delete; otherwise no result is set here.
		if(isChange){
			Intent data = new Intent();
			data.putExtra("SaleData", mConfig);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
	/**
	 * 修改数据
	 */
	private class AddDataTask extends AsyncTask<Void, Void, JSONObject> {
		private WaitDialog waitDlg;
		private ConfigurationBean cb;
		private SaleObjectBean sob;
		private String num;
		private String createTime;
		private String content;

		public AddDataTask(ConfigurationBean cb, SaleObjectBean sob, String num,String createTime,String content) {
			this.cb = cb;
			this.sob = sob;
			this.num = num;
			this.createTime=createTime;
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SalePerDetailActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在上传数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Builds the request envelope used by all three tasks: a base64 timestamp and a sign
			// that is the base64 of the MD5 of "server" followed by that same timestamp.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SaleService");
				paramJson.put("service_Method", "addSale");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", cb.getObjectId());
				// dataId identifies the entry being changed, while id carries the logged-in user
				// id.
				paramJson.put("dataId", sob.getDataId());
				paramJson.put("num", num);
				// Appends a seconds field to the minute-precision time taken from the picker.
				paramJson.put("createTime", createTime + ":00");
				if (!TextUtils.isEmpty(content)) {
					paramJson.put("content", content);
				}
				// Any failure in building, sending or parsing leads to a null result, which
				// onPostExecute only logs.
				return new JSONObject(ReqServer._postJson("http://sales-server.example:12544", paramJson));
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
				Log.v("TAG", "reulst is null");
			} else {
				try {
					// Server result "0" means success; any other code is shown in the failure
					// toast.
					if ("0".equals(result.getString("result"))) {
						Toast.makeText(SalePerDetailActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						// sob is the same object held in the configuration list and in the adapter
						// list (filtered or not), so updating it in place updates both before
						// setSumValue recalculates.
						sob.setNum(num);
						// Stored without the ":00" suffix that was sent; getView trims to 16
						// characters either way.
						sob.setCreateTime(createTime);
						adapter.notifyDataSetChanged();
						setSumValue();
						isChange=true;
					} else {
						Toast.makeText(SalePerDetailActivity.this, "修改失败" + result.getString("result"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除
	 */
	private class DelDataTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;
		private SaleObjectBean sob;

		public DelDataTask(SaleObjectBean sob) {
			this.sob = sob;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SalePerDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在删除配置");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SaleService");
				paramJson.put("service_Method", "deleteSaleDate");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// This method takes the entry's dataId under the objectId key.
				paramJson.put("objectId", sob.getDataId());
				// Only the result code is returned; any exception yields null.
				return new JSONObject(ReqServer._postJson("http://sales-server.example:12544", paramJson)).getString("result");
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
			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else {
				if ("0".equals(result)) {
					Toast.makeText(SalePerDetailActivity.this, "删除数据成功", Toast.LENGTH_SHORT).show();
					// Removes from the visible list first; when unfiltered that list is the
					// configuration's own list, so the second removal below is needed only when
					// filtered.
					adapter.lists.remove(sob);
					if(!isAll){
						mConfig.getObjectList().remove(sob);
					}
					isChange=true;
					// Recomputes both the visible and the stored sums after the removal.
					setSumValue();
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SalePerDetailActivity.this, "删除数据失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
	}
	
	/**
	 * 获取第一页销售业绩
	 */
	private class GetDatasTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;
		/**
		 * Created only when the server reports success, so it stays null after a failure.
		 */
		private List<SaleObjectBean> saleObjectBeans;
		
		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SalePerDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在获取数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64=Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start="server"+formatTimestamp;
				String  signMd5=Util.md5(sign_start);
				String signBase64=Base64Utils.encode(signMd5.getBytes());
				
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SaleSearchService");
				paramJson.put("service_Method", "saleDetail");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", mConfig.getObjectId());
				paramJson.put("periodNum", mConfig.getPeriodNum());
				paramJson.put("num", mConfig.getDay());
				// Asks for up to 100 entries starting at 1; no further pages are requested.
				paramJson.put("startNumber", "1");
				paramJson.put("pageSize", "100");
				JSONObject result = new JSONObject(ReqServer._postJson("http://sales-server.example:12544", paramJson));
				// Parsing runs here on the background thread; the adapter is touched only later in
				// onPostExecute.
				if ("0".equals(result.getString("result"))) {
					String sum = result.getString("sum");
					// The server's sum replaces the configuration's sum only when non-empty.
					if (!TextUtils.isEmpty(sum)) {
						mConfig.setSum(sum);
					}
					JSONArray mJsonArray = result.getJSONArray("objectList");
					List<JSONObject> objectList = JsonRpcUtils.resolveJsonArray(mJsonArray);
					if(saleObjectBeans==null){
						saleObjectBeans=new ArrayList<SaleObjectBean>();
					}
					// getString throws on a missing key, which aborts the whole fetch and makes
					// the task return null.
					for(JSONObject jsnews : objectList){
						SaleObjectBean c = new SaleObjectBean();
						c.setHeadId(jsnews.getString("headId"));
						c.setUserId(jsnews.getString("userId"));
						c.setDataId(jsnews.getString("dataId"));
						c.setUsername(jsnews.getString("username"));
						c.setNum(jsnews.getString("num"));
						c.setCreateTime(jsnews.getString("createTime"));
						saleObjectBeans.add(c);
					}
					return result.getString("result");
				}else{
					return result.getString("result");
				}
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
			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else {
				if ("0".equals(result)) {
					if (!TextUtils.isEmpty(mConfig.getSum())) {
						// The server's sum is shown as the server formatted it, unlike setSumValue
						// which reformats to two decimals; the background compares it with the
						// target num.
						if (Float.valueOf(mConfig.getSum()) >= Float.valueOf(mConfig.getNum())) {
							sum_tv.setBackgroundResource(R.drawable.both_end_bg);
						} else {
							sum_tv.setBackgroundResource(R.drawable.both_end_bg_normal);
						}
						sum_tv.setText("共计 " + mConfig.getSum() + " " + mConfig.getDescribe());
					}
					if (saleObjectBeans != null && !saleObjectBeans.isEmpty()) {
						// Configuration and adapter receive the same list instance, which the all
						// label and DelDataTask rely on.
						mConfig.setObjectList(saleObjectBeans);
						adapter.setLists(saleObjectBeans);
						adapter.notifyDataSetChanged();
					}else{
						// An empty result leaves whatever list was already on screen.
						Toast.makeText(SalePerDetailActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(SalePerDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
	}
}
