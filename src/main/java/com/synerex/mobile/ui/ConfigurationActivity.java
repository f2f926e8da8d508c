/*
 * Shows the signed-in user's configuration list, fetched from a server. The user can toggle a
 * configuration's status, open one for viewing or editing, long-press to delete their own, or
 * start a new one from a template or the add button. Each server call runs in an AsyncTask that
 * shows a WaitDialog, builds a timestamp-and-sign JSON request and posts it. On the UI thread it
 * updates the adapter only when the result code is "0". Every task launch first checks
 * connectivity with PhoneState, and several user actions are saved through userLogDao. isChange is
 * set after a successful change or a RESULT_OK from AddConfigurationActivity, and finish() turns
 * it into RESULT_OK for the caller.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ConfigurationBean;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationActivity extends WrapActivity{
	private ListView configList_lv;
	private TextView template_tv;
	private TextView line_tv;
	private ConfigAdapter adapter;
	/**
	 * onActivityResult never reads requestCode, so both request codes lead to the same reload when
	 * the child returns RESULT_OK.
	 */
	private final int ADDCONFIGURATION = 1;		//添加配置请求码
	private final int SEARCHCONFIGURATION = 2;	//查看配置请求码
	UserLogDao userLogDao;
	/**
	 * Read only by finish(); once true it stays true for the life of the activity.
	 */
	private boolean isChange = false; 		//判断页面是否改变过得有页面改变过，就要进行刷新
	/**
	 * Shared by every handler and task, including background threads; each one builds a fresh
	 * entry here right before saving it.
	 */
	UserLog userLog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configutation_list);
		userLogDao = cta.getUserLogDao(this);
		initComponents();
		PhoneState ps = new PhoneState(cta);
		// When offline no task starts, so the adapter keeps its initial empty list until a later
		// RESULT_OK triggers a reload.
		if (!ps.isConnectedToInternet()) {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		} else {
			new GetDatasTask().execute();
		}
	}

	private void initComponents() {
		configList_lv = (ListView) findViewById(R.id.configList_lv);
		template_tv = (TextView) findViewById(R.id.template_tv);
		line_tv = (TextView) findViewById(R.id.line_tv);
		adapter = new ConfigAdapter();
		configList_lv.setAdapter(adapter);

		// The template opens the same detail screen as an existing row, with a sample bean. Its
		// createId is the current login id, and its title, periodNum, num and describe are
		// prefilled.
		template_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConfigurationActivity.this, AddConfigurationActivity.class);
				//点击模板，传给该界面一个虚拟数据
				ConfigurationBean mConfig = new ConfigurationBean();
				mConfig.setCreateId(ConfigurationActivity.cta.sharedPreferences
						.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""));
				mConfig.setTitle("月收入完成金额(模板)");
				mConfig.setPeriodNum("2");
				mConfig.setNum("100");
				mConfig.setDescribe("万元");
				intent.putExtra("CONFIGURATION", mConfig);
				startActivityForResult(intent, SEARCHCONFIGURATION);
			}
		});
	}
	
	/**
	 * Backs the ListView with a list of beans. setList replaces the list reference and refreshes
	 * the view. add inserts without notifying, so its caller must call notifyDataSetChanged
	 * afterwards.
	 */
	private class ConfigAdapter extends BaseAdapter {
		private List<ConfigurationBean> lists;
		public ConfigAdapter() {
			lists = new ArrayList<ConfigurationBean>();
		}
		public void setList(List<ConfigurationBean> lists) {
			this.lists = lists;
			notifyDataSetChanged();
		}
		public void add(int position, ConfigurationBean config) {
			lists.add(position, config);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public ConfigurationBean getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The row position doubles as the item id.
			return id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// A new row inflates its views once through Holder and stores it as the tag, so
			// recycled rows reuse the looked-up child views.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ConfigurationBean config = getItem(position);
			
			// Row text is the title followed by the creator's name in parentheses, e.g.
			// "Sales(Li)".
			holder.name_tv.setText(config.getTitle()+"("+config.getCreateUserName()+")");
			holder.createTime_tv.setText(config.getCreateTime().substring(0,10));
			// Only the exact status "0" shows the unselected icon; any other value, including
			// null, shows the selected one.
			if("0".equals(config.getStatus())){
				holder.select_iv.setImageResource(R.drawable.photo_no_select);
			}else{
				holder.select_iv.setImageResource(R.drawable.photo_select);
			}
			
			//选中或取消配置
			holder.select_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The task receives this same bean object and flips its status in place only
					// after the server accepts the change.
					if (!new PhoneState(cta).isConnectedToInternet()) {
						Toast.makeText(ConfigurationActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					} else {
						userLog = new UserLog("810003","选中或取消销售标题前的圆点",
								cta.sharedPreferences
										.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences
										.getString(ConfigurationActivity.cta.LOGIN_USER_USERNAME, ""),
										DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
										"1",null,null,"4");
						userLogDao.saveUserLog(userLog);
						new ChangeStatueTask(config).execute();
					}
				}
			});
			
			//查看配置详情
			holder.content_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the exact string "0" blocks editing; any other isEdit value, including
					// null, opens the detail screen.
					if("0".equals(config.getIsEdit())){
						Toast.makeText(ConfigurationActivity.this, "该配置不能编辑", Toast.LENGTH_SHORT).show();
					}else{
						userLog = new UserLog("810004","点击已存在的销售标题查看详情",
								cta.sharedPreferences
										.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences
										.getString(ConfigurationActivity.cta.LOGIN_USER_USERNAME, ""),
										DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
										"1",null,null,"4");
						userLogDao.saveUserLog(userLog);
						Intent intent = new Intent(ConfigurationActivity.this, AddConfigurationActivity.class);
						intent.putExtra("CONFIGURATION", config);
						startActivityForResult(intent, SEARCHCONFIGURATION);
					}
				}
			});
			
			holder.content_rl.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					// Only the creator may delete: createId must equal the stored login id (read
					// with an empty-string default). Returning true consumes the long press so the
					// row's click handler does not also fire.
					if(config.getCreateId().equals(ConfigurationActivity.cta.sharedPreferences
							.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""))){
						deleteConfiguration(config);
					}else{
						showDialog("您不能删除该配置",ConfigurationActivity.this);
					}
					return true;
				}
			});

			return convertView;
		}
		private class Holder {
			View view = LayoutInflater.from(ConfigurationActivity.this).inflate(R.layout.configuration_item, null);
			TextView name_tv = (TextView)view.findViewById(R.id.name_tv);
			TextView createTime_tv = (TextView)view.findViewById(R.id.createTime_tv);
			ImageView select_iv = (ImageView)view.findViewById(R.id.select_iv);
			RelativeLayout content_rl = (RelativeLayout)view.findViewById(R.id.content_rl);
		}
	}
	//删除该配置
	private void deleteConfiguration(final ConfigurationBean config) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否刪除 " + config.getTitle() + " 该配置?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				PhoneState ps = new PhoneState(cta);
				if (ps.isConnectedToInternet()) {
					userLog = new UserLog("810002","长按删除已存在配置",
							cta.sharedPreferences
									.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences
									.getString(ConfigurationActivity.cta.LOGIN_USER_USERNAME, ""),
									DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
									"1",null,null,"4");
					userLogDao.saveUserLog(userLog);
					new DelConfigurationTask(config).execute();
				} else {
					showDialog("请检查网络状态是否正常",ConfigurationActivity.this);
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}
	
	//删除配置
	private class DelConfigurationTask extends AsyncTask<Void, Void, String> {

		/**
		 * Each task instance gets its own dialog, created in onPreExecute.
		 */
		private WaitDialog waitDlg;
		private ConfigurationBean mConfig;
		public DelConfigurationTask(ConfigurationBean config) {
			mConfig = config;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ConfigurationActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在删除配置");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				//时间戳 base64处理
				String formatTimestamp = Util.formatTimeString(); // 时间戳
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				//MD5生成sign签名认证 base64处理
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				
				paramJson.put("service_Type", "SaleService");
				paramJson.put("service_Method","delete");
				
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", mConfig.getObjectId());
				
				// The response must be a JSON object with a "result" field; the code treats "0" as
				// success.
				JSONObject result = new JSONObject(
						ReqServer._postJson("http://api.service.example:12544", paramJson));
				
				// A rejected delete is logged with success flag "0" and the full response text for
				// later inspection.
				if(!result.getString("result").equals("0")){
					userLog = new UserLog("810002","长按删除已存在配置",
							cta.sharedPreferences
									.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences
									.getString(ConfigurationActivity.cta.LOGIN_USER_USERNAME, ""),
									DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
									"0","删除配置失败",result.toString(),"4");
					userLogDao.saveUserLog(userLog);
				}
				return result.getString("result");
				
			} catch (JSONException e) {
				//json解析异常
				userLog = new UserLog("810002","长按删除已存在配置",
						cta.sharedPreferences
								.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences
								.getString(ConfigurationActivity.cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
								"0","删除配置失败","JSONException","4");
				userLogDao.saveUserLog(userLog);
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
			// null means an exception happened in doInBackground; no toast is shown in that case.
			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else {
				if ("0".equals(result)) {
					Toast.makeText(ConfigurationActivity.this, "删除配置成功", Toast.LENGTH_SHORT).show();
					// Removes the bean that started this task from the adapter's list, which is
					// the list GetDatasTask handed over.
					adapter.lists.remove(mConfig);
					isChange = true;
					adapter.notifyDataSetChanged();
					// Once the last row is removed, the template hint and its divider come back.
					if(adapter.isEmpty()){
						template_tv.setVisibility(View.VISIBLE);
						line_tv.setVisibility(View.VISIBLE);
					}
				}else {
					Toast.makeText(ConfigurationActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
	}
	
	//获取列表，添加列表数据
	private class GetDatasTask extends AsyncTask<Void, Void, String> {
		/**
		 * Created lazily in doInBackground, so it stays null when the server reports failure or an
		 * exception occurs before any record is read.
		 */
		private List<ConfigurationBean> lists;
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(ConfigurationActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据,请稍等");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				//时间戳 base64处理
				String formatTimestamp = Util.formatTimeString(); // 时间戳
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				//MD5生成sign签名认证 base64处理
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				
				paramJson.put("service_Type", "SaleSearchService");
				paramJson.put("service_Method","configList");
				
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Asks for a single page starting at item 1 with at most 100 items; further items
				// are never requested.
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				
				JSONObject result = new JSONObject(
						ReqServer._postJson("http://api.service.example:12544", paramJson));
				
				if("0".equals(result.getString("result"))){
					JSONArray mJsonArray = result.getJSONArray("objectList");
					List<JSONObject> recordList = JsonRpcUtils
							.resolveJsonArray(mJsonArray);
					
					if (lists == null) {
						lists = new ArrayList<ConfigurationBean>();
					}
					ConfigurationBean c = null;
					// getString throws JSONException if any of the six keys is missing. That
					// aborts the whole load: the task returns null, and the partly filled list is
					// never shown.
					for (JSONObject jsnews:recordList) {
						c = new ConfigurationBean();
						
						c.setObjectId(jsnews.getString("objectId"));
						c.setTitle(jsnews.getString("title"));
						c.setStatus(jsnews.getString("status"));
						c.setCreateId(jsnews.getString("createId"));
						c.setCreateTime(jsnews.getString("createTime"));
						c.setCreateUserName(jsnews.getString("username"));
						
						lists.add(c);
					}
				}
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
			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else {
				if ("0".equals(result)) {
					// An empty successful result shows the template hint and a "no data" toast,
					// and leaves the adapter as it is.
					if(lists == null || lists.isEmpty()){
						//lists为空或没有数据，
						template_tv.setVisibility(View.VISIBLE);
						line_tv.setVisibility(View.VISIBLE);
						Toast.makeText(ConfigurationActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					}else{
						template_tv.setVisibility(View.GONE);
						line_tv.setVisibility(View.GONE);
						// The adapter takes this list itself, so later deletions change this same
						// list.
						adapter.setList(lists);
					}
				}else {
					Toast.makeText(ConfigurationActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}
			}
		}
	}
	
	//选中或取消销售标题前的圆点
		private class ChangeStatueTask extends AsyncTask<Void, Void, String> {

			private WaitDialog waitDlg;
			private ConfigurationBean config;
			public ChangeStatueTask(ConfigurationBean config) {
				this.config = config;
			}

			@Override
			protected void onPreExecute() {
				if (waitDlg == null) {
					waitDlg = new WaitDialog(ConfigurationActivity.this);
					waitDlg.setStyle(1);
				}
				waitDlg.setText("正在上传数据");
				waitDlg.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					//时间戳 base64处理
					String formatTimestamp = Util.formatTimeString(); // 时间戳
					String formatTimestamp_base64 = Base64Utils
							.encode(formatTimestamp.getBytes());
					//MD5生成sign签名认证 base64处理
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start);
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					
					JSONObject paramJson = new JSONObject();
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					
					paramJson.put("service_Type", "SaleService");
					paramJson.put("service_Method","status");
					
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("objectId", config.getObjectId());
					// Requests the opposite of the current status: "0" sends "1", and any other
					// value, including null, sends "0".
					if("0".equals(config.getStatus())){
						paramJson.put("status", "1");
					}else{
						paramJson.put("status", "0");
					}
					JSONObject result = new JSONObject(
							ReqServer._postJson("http://api.service.example:12544", paramJson));
					
					// A rejected toggle is logged with success flag "0" and the response text; the
					// caller still receives the result code.
					if(!result.getString("result").equals("0")){
						userLog = new UserLog("810003","选中或取消销售标题前的圆点",
								cta.sharedPreferences
										.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences
										.getString(ConfigurationActivity.cta.LOGIN_USER_USERNAME, ""),
										DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
										"0","选中或取消销售标题前的圆点失败",result.toString(),"4");
						userLogDao.saveUserLog(userLog);
					}
					return result.getString("result");
					
				} catch (JSONException e) {
					//json解析异常
					userLog = new UserLog("810003","选中或取消销售标题前的圆点",
							cta.sharedPreferences
									.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences
									.getString(ConfigurationActivity.cta.LOGIN_USER_USERNAME, ""),
									DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
									"0","选中或取消销售标题前的圆点失败","JSONException","4");
					userLogDao.saveUserLog(userLog);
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
						// The local flip mirrors the value sent in doInBackground and happens only
						// on success, so a failed call leaves the icon unchanged.
						if("0".equals(config.getStatus())){
							config.setStatus("1");
						}else{
							config.setStatus("0");
						}
						isChange = true;
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(ConfigurationActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						Log.v("TAG", "==_______result is " + result);
					}
				}
			}
		}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the title containers first so that only the back and add buttons added here
		// appear.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("配置");
		//返回上一级
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightBtn = addRightButton();
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts AddConfigurationActivity with no CONFIGURATION extra, in contrast to the
				// template and row clicks.
				userLog = new UserLog("810005","点击右上角添加新配置",
						cta.sharedPreferences
								.getString(ConfigurationActivity.cta.LOGIN_USER_ID, ""),
						cta.sharedPreferences
								.getString(ConfigurationActivity.cta.LOGIN_USER_USERNAME, ""),
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
								"1",null,null,"4");
				userLogDao.saveUserLog(userLog);
				
				Intent intent = new Intent(ConfigurationActivity.this, AddConfigurationActivity.class);
				startActivityForResult(intent, ADDCONFIGURATION);
			}
		});
		
	}

	@Override
	public TextView addRightButton() {
		// Reuses tv_finish as the "add" button instead of creating a new view.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("添加");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// The left padding is converted from 10 dip; the other three paddings are raw pixel
		// values.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	
	
	//调用该页面点击返回，返回调用页面
	@Override
	public void finish() {
		// Without a change no result is set, so the caller gets the default cancelled result and
		// need not reload.
		if(isChange){
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whether from adding, editing or the template, marks the page changed and
		// reloads the whole list from the server.
		if(resultCode == RESULT_OK){
			isChange = true;
			PhoneState ps = new PhoneState(cta);
			if (!ps.isConnectedToInternet()) {
				Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			} else {
				new GetDatasTask().execute();
			}
		}
		
	}
	
}
