/*
 * Shows a list of field-work records fetched from a JSON server, with two tabs that switch the
 * shared field type between 1 (left tab) and 2 (right tab) before fetching again. Each fetch,
 * delete or read-status change runs as an AsyncTask. The task builds a signed JSON request on a
 * background thread and applies the result on the UI thread. The type field decides which list the
 * server returns, what the detail and export screens receive, and how each row's last column is
 * filled. newList keeps the last full fetched list, while the adapter keeps what is shown, which
 * the search box narrows by filtering newList.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.ImageEntity;
import com.synerex.mobile.entity.Legwork;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LegworkListActivity extends WrapActivity{
	/**
	 * Set by the tab clicks before a fetch starts, then read by GetDatasTask on its background
	 * thread, by getView, by the export button and by the detail intent.
	 */
	private int type = 1;//我收的：2 ； 我发布的 ：1
	private EditText query;//模糊搜索框

	/**
	 * Request code for the detail screen; only a RESULT_OK return under this code triggers a
	 * reload.
	 */
	public final static int EDIT_LEGWORK = 1;
	private TextView title_right;
	private TextView title_left;
	/**
	 * Shared by all three task types; created by the first task whose onPreExecute finds it null,
	 * then reused.
	 */
	private WaitDialog waitDlg;
	//外勤列表
	private ListView legwork_lv;
	/**
	 * Unfiltered copy of the last successful fetch that filterData searches; deletes remove from
	 * it too, so a later search does not bring a deleted row back.
	 */
	private List<Legwork> newList;//保存所有外勤
	private LegWorkAdapter adapter;
	
	private RelativeLayout blank_prom_icon_rl;
	private TextView blank_prom_icon_tip, blank_prom_icon_tv;//空白提示信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylegwork_list);
		initComponents();
	}

	/**
	 * The tab, row click and long-click listeners are registered only if a connection exists when
	 * the screen starts, so starting offline leaves them inert and shows only the network dialog;
	 * the search listener is always set.
	 */
	private void initComponents() {
				
		blank_prom_icon_rl = (RelativeLayout)findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView)findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView)findViewById(R.id.blank_prom_icon_tv);
		//我的收取/我的记录外勤tab
		title_left = (TextView) findViewById(R.id.top_left);
		title_right = (TextView) findViewById(R.id.top_right);
		title_right.setVisibility(View.VISIBLE);
		title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
		title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
		title_left.setText("我的记录");
		title_right.setText("我收到的");
		title_left.setTextColor(getResources().getColor(R.color.white));
		title_right.setTextColor(getResources().getColor(R.color.bg_up));
		// Each tab gets half the centre title width and three quarters of the title bar height,
		// e.g. a 300 px centre and a 48 px bar give 150 x 36 tabs.
		title_left.setLayoutParams(new LayoutParams(centerTitle.getLayoutParams().width / 2, title.getLayoutParams().height * 3/4));
		title_right.setLayoutParams(new LayoutParams(centerTitle.getLayoutParams().width / 2, title.getLayoutParams().height * 3/4));
		
		//模糊搜索框
		query = (EditText)findViewById(R.id.query);
		// Re-filters on every text change: filterData swaps the adapter's list, then
		// notifyDataSetChanged redraws it.
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					adapter.filterData(s.toString());
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//外勤列表
		legwork_lv = (ListView)findViewById(R.id.legwork_lv);
		adapter = new LegWorkAdapter();
		legwork_lv.setAdapter(adapter);
		// Created before any fetch task is started, so GetDatasTask.onPostExecute and filterData
		// find it non-null.
		newList = new ArrayList<Legwork>();
		if(new PhoneState(cta).isConnectedToInternet()){
			new GetDatasTask().execute();
			title_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tabs are restyled and type is set before the task starts, so the
					// background request sends the new type.
					setCenterTitleState(false);
					type = 2;
					if(new PhoneState(cta).isConnectedToInternet()){
						new GetDatasTask().execute();
					}else{
						showDialog("请检查网络状态是否正常", LegworkListActivity.this);
					}
				}
			});
			title_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCenterTitleState(true);
					type = 1;
					if(new PhoneState(cta).isConnectedToInternet()){
						new GetDatasTask().execute();
					}else{
						showDialog("请检查网络状态是否正常", LegworkListActivity.this);
					}
				}
			});
			// Asks for confirmation, then deletes the item at that position in the adapter's
			// current list, which may be filtered; returning true consumes the press so the item
			// click does not also fire.
			legwork_lv.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,long arg3) {
					AlertDialog.Builder builder = new Builder(LegworkListActivity.this);
					builder.setMessage("是否删除该条外勤");  
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int whichButton) {  
							if(new PhoneState(cta).isConnectedToInternet()){
								new DeleteLegWorkTask(adapter.getItem(position)).execute();
							}else{
								showDialog("请检查网络状态是否正常", LegworkListActivity.this);
							}
						}  
					});  
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override  
						public void onClick(DialogInterface dialog, int whichButton) {  
						}  
					});  
					builder.show();
					return true;
				}
			});
			// Opens the detail screen with the item's objectId and the current type as a string;
			// its result comes back through onActivityResult under EDIT_LEGWORK.
			legwork_lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(LegworkListActivity.this, LegworkDetailActivity.class);
					intent.putExtra("objectId", adapter.getItem(position).getObjectId());
					intent.putExtra("Type", String.valueOf(type));
					startActivityForResult(intent, EDIT_LEGWORK);
				}
			});
		}else{
			showDialog("请检查网络状态是否正常", this);
		}
	}

	/**
	 * true highlights the left tab and false the right one; only backgrounds and text colours
	 * change, not type.
	 */
	private void setCenterTitleState(boolean state){
		if(state){
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
			title_left.setTextColor(getResources().getColor(R.color.white));
			title_right.setTextColor(getResources().getColor(R.color.bg_up));
		}else{
			title_left.setBackgroundResource(R.drawable.shenpi_left_shape);
			title_right.setBackgroundResource(R.drawable.shenpi_right_shape_select);
			title_left.setTextColor(getResources().getColor(R.color.bg_up));
			title_right.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Empties both title containers after the base setup, so the only controls left are the back
	 * button and the export label added here.
	 */
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("外勤记录");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard from the focused view before finishing, unless the window's
				// soft input mode is already the hidden state.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getCurrentFocus() != null) {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				finish();
			}
		});
		// addNewRightButton returns the rightTitle container itself, so the click listener covers
		// the whole right area.
		rightTitle = addNewRightButton();
		rightTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LegworkListActivity.this, LoadOutActivity.class);
				// The export screen gets the same type as the list currently shown, plus the fixed
				// leaveExport value.
				if(type == 1){
					i.putExtra("type", "1");
				}else{
					i.putExtra("type", "2");
				}
				i.putExtra("leaveExport", "4");//导出
				startActivity(i);
			}
		});
	}
	
	public LinearLayout addNewRightButton() {
		TextView rightBtn = new TextView(this);
		rightBtn.setText("导出");
		rightBtn.setTextColor(getResources().getColor(R.color.white));
		// Only the right padding is converted from dip; the other three values are raw pixels.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}
	
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	/**
	 * A cancelled or failed return from the detail screen keeps the list as it is; only RESULT_OK
	 * under EDIT_LEGWORK reloads the current tab.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == EDIT_LEGWORK) {
			if(new PhoneState(cta).isConnectedToInternet()){
				new GetDatasTask().execute();
			}else{
				showDialog("请检查网络状态是否正常", this);
			}
		} 
	}
	
	/**
	 * Toggles one record's read status on the server: a current "2" sends "1" and any other value
	 * sends "2"; on result "0" the local object is flipped and the row icon redraws.
	 */
	class ChangeStatusTask extends AsyncTask<Void, Void, String> {
		private Legwork legWork;
		public ChangeStatusTask(Legwork legWork) {
			this.legWork = legWork;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null){
				waitDlg = new WaitDialog(LegworkListActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				// The signature is the MD5 of "server" followed by the raw timestamp,
				// Base64-encoded, and it is sent next to the Base64 timestamp; all three tasks
				// build it the same way.
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LegworkService");
				paramJson.put("service_Method", "status");
				// The logged-in user id is read from shared preferences and defaults to an empty
				// string when absent.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", legWork.getObjectId());
				if("2".equals(legWork.getStatus())){
					paramJson.put("status", "1");
				}else{
					paramJson.put("status", "2");
				}
				// Any network or JSON failure is caught below and the task returns null, which
				// onPostExecute only logs, with no toast.
				JSONObject ret = new JSONObject(ReqServer._postJson("http://legwork.example:12544", paramJson));
				return ret.getString("result");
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
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else if ("0".equals(result)) { //success
				// The local flip mirrors what was sent: "1" becomes "2" and any other value
				// becomes "1".
				if("1".equals(legWork.getStatus())){
					legWork.setStatus("2");//未读变已读状态
				}else{
					legWork.setStatus("1");//已读变未读状态
				}
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(LegworkListActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______result is " + result);
			}
		}
	}
	
	/**
	 * Deletes one record on the server; on result "0" the same object is dropped from both the
	 * shown list and newList.
	 */
	class DeleteLegWorkTask extends AsyncTask<Void, Void, String> {
		private Legwork legWork;
		public DeleteLegWorkTask(Legwork legWork) {
			this.legWork = legWork;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null){
				waitDlg = new WaitDialog(LegworkListActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LegworkService");
				paramJson.put("service_Method", "delete");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", legWork.getObjectId());
				JSONObject ret = new JSONObject(ReqServer._postJson("http://legwork.example:12544", paramJson));
				return ret.getString("result");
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
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			if (result == null) {
				Log.v("TAG", "==_______result is null");
			} else if ("0".equals(result)) { //success
				// Both lists must lose the item: the adapter list for the current view, and
				// newList so later searches and an emptied search box leave it out.
				adapter.remove(legWork);
				newList.remove(legWork);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(LegworkListActivity.this, "提交数据失败", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______result is " + result);
			}
		}
	}
	
	/**
	 * Fetches up to 100 records of the current type and builds Legwork objects with their file and
	 * user sublists; lists stays null unless the server result is "0".
	 */
	private class GetDatasTask extends AsyncTask<Void, Void, String>{
		private List<Legwork> lists;
		@Override
		protected void onPreExecute() {
			// The loading dialog is shown only by the task that creates waitDlg; once it exists,
			// later reloads start without showing it.
			if(waitDlg == null) {				
				waitDlg = new WaitDialog(LegworkListActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
				waitDlg.show();
			}
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LegworkSearchService");
				paramJson.put("service_Method", "objectList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Paging values are sent as strings; with startNumber 1 and pageSize 100 this
				// screen never asks for records past the hundredth.
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				paramJson.put("type", String.valueOf(type));//得到我的外勤列表

				JSONObject ret = new JSONObject(ReqServer._postJson("http://legwork.example:12544", paramJson));
				// A missing key in any record throws JSONException, which stops the whole parse
				// and makes the task return null.
				if ("0".equals(ret.getString("result"))) {
					List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(ret.getJSONArray("objectList"));
					lists = new ArrayList<Legwork>();
					for(JSONObject jsnews : recordList){
						Legwork lw = new Legwork();
						lw.setObjectId(jsnews.getString("objectId"));
						lw.setAddress(jsnews.getString("address"));
						lw.setLatitude(jsnews.getString("latitude"));
						lw.setLongitude(jsnews.getString("longitude"));
						lw.setContent(jsnews.getString("content"));
						lw.setStatus(jsnews.getString("status"));
						lw.setCreateTime(jsnews.getString("createTime"));
						lw.setCreateId(jsnews.getString("createHeadId"));
						lw.setCreateName(jsnews.getString("createName"));
						lw.setShareTime(jsnews.getString("shareTime"));
						lw.setUpdateTime(jsnews.getString("updateTime"));
						lw.setCreateId(jsnews.getString("createId"));
						
						// Each record must carry fileList and userList arrays, which may be empty;
						// each file entry becomes a MessageFile and each user entry a
						// ContactPeople.
						List<JSONObject> fileList_js = JsonRpcUtils.resolveJsonArray(jsnews.getJSONArray("fileList"));//文件列表
						List<MessageFile> mfList = new ArrayList<MessageFile>();
						for(JSONObject jsonfile : fileList_js){
							MessageFile mf = new MessageFile();
							mf.setFileId(jsonfile.getString("fileId"));
							mf.setFileThumbId(jsonfile.getString("fileThumbId"));
							mf.setFileType(jsonfile.getString("fileType"));
							mf.setFileUserId(jsonfile.getString("userId"));
							mf.setUsername(jsonfile.getString("username"));
							mf.setSizeNum(jsonfile.getString("sizeNum"));
							mf.setCreateTime(jsonfile.getString("createTime"));
							mf.setFilename(jsonfile.getString("filename"));
							mfList.add(mf);
						}
						lw.setFileList(mfList);//图片对象列表
						
						List<JSONObject> userList_js = JsonRpcUtils.resolveJsonArray(jsnews.getJSONArray("userList"));//用户列表
						List<ContactPeople> userList = new ArrayList<ContactPeople>();
						for(JSONObject jsonuser : userList_js){
							ContactPeople cp = new ContactPeople();
							cp.setUserId(jsonuser.getString("userId"));
							cp.setUserName(jsonuser.getString("username"));
							cp.setHeadId(jsonuser.getString("headId"));
							userList.add(cp);
						}
						lw.setUserList(userList);
						lists.add(lw);
					}
				}
				return ret.getString("result");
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
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			// A null result from an exception leaves the shown list and the blank placeholder as
			// they were.
			if(result == null){//没有数据
				lists = null;
			}else{
				// newList receives a copy of the elements while the adapter takes lists itself, so
				// they are separate list objects holding the same Legwork instances; this is why
				// deletes remove from both.
				if ("0".equals(result)) {
					newList.clear();
					newList.addAll(lists);
					adapter.setList(lists);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(LegworkListActivity.this, "加载数据失败" + result, Toast.LENGTH_SHORT).show();
				}
				// A non-"0" result leaves lists null, so the placeholder shows even if the adapter
				// still holds old rows; a "0" result shows it only when no records came back.
				if(lists == null || adapter.isEmpty()){//没有数据显示空白背景
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
				}else{
					blank_prom_icon_rl.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Holds the list on screen, which setList and filterData replace as a whole; every position
	 * given to getItem refers to that list.
	 */
	private class LegWorkAdapter extends BaseAdapter {
		/**
		 * Singleton parser used only by filterData, which matches on its getSelling output.
		 */
		private CharacterParser characterParser = CharacterParser.getInstance();
		private List<Legwork> legWorkList = new ArrayList<Legwork>();
		
		public LegWorkAdapter() {
		}
		public void setList(List<Legwork> legWorkList){
			this.legWorkList = legWorkList;
		}
		public void add(Legwork lw){
			this.legWorkList.add(lw);
		}
		public void remove(Legwork lw){
			this.legWorkList.remove(lw);
		}
		@Override
		public int getCount() {
			return legWorkList.size();
		}
		@Override
		public Legwork getItem(int position) {
			return legWorkList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is filtered or reloaded.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: Holder inflates the layout once and is kept as the view's tag, so
			// each branch below must reset both text and click listener, or a reused view keeps
			// the previous row's values.
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
		
				//未阅读默认背景
				if("2".equals(getItem(position).getStatus())){//1 未阅读 2已阅读
					holder.status_iv.setImageResource(R.drawable.photo_select);
					holder.status_iv.setOnClickListener(null);
				}else{
					holder.status_iv.setImageResource(R.drawable.photo_no_select);
					holder.status_iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							if(!"2".equals(getItem(position).getStatus())) {//由未读变为已读
								if(new PhoneState(cta).isConnectedToInternet()){
									new ChangeStatusTask(getItem(position)).execute();
								}else{
									showDialog("请检查网络状态是否正常", LegworkListActivity.this);
								}
							}
						}
					});
				}
			
			final Legwork lw = getItem(position);
			holder.startAddr_tv.setText(getItem(position).getAddress());
			holder.visit_content_tv.setText(getItem(position).getContent());
			// createTime must be at least 16 characters long, since only that prefix is shown.
			holder.date_tv.setText(getItem(position).getCreateTime().substring(0, 16));
			
			// For type 1 the last column links to the record's images, or stays blank with no
			// listener when there are none; for type 2 it shows the creator's name instead.
			if(type == 1){//我发布的外勤存在查看图片
				if(lw.getFileList() != null && !lw.getFileList().isEmpty()){
					holder.look_pic_tv.setText("查看图片");
					holder.look_pic_tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each file becomes an ImageEntity carrying its id, size and name, and
							// the viewer opens at the first image.
							List<ImageEntity> ieList = new ArrayList<ImageEntity>();
							for(MessageFile mf : lw.getFileList()){
								ImageEntity ie = new ImageEntity();
								ie.setFilePath(ie.getFilePath());
								ie.setFileId(mf.getFileId());
								ie.setFileLength(mf.getSizeNum());
								ie.setFileName(mf.getFilename());
								ieList.add(ie);
							}
							Intent intent_enter = new Intent(LegworkListActivity.this, ImageDetailsActivity.class);
							intent_enter.putExtra("imageEntityList", (ArrayList<ImageEntity>)ieList);
							intent_enter.putExtra("image_position", 0);
							startActivity(intent_enter);
						}
					});
				}else{
					holder.look_pic_tv.setText("");
					holder.look_pic_tv.setOnClickListener(null);
				}
			}else{
				holder.look_pic_tv.setText(getItem(position).getCreateName());//填充外勤发起人员
				holder.look_pic_tv.setOnClickListener(null);
			}
			return convertView;
		}
	
		class Holder {
			View view = LayoutInflater.from(LegworkListActivity.this).inflate(R.layout.legwork_item, null);
			ImageView status_iv = (ImageView)view.findViewById(R.id.status_iv);
			TextView date_tv = (TextView)view.findViewById(R.id.date_tv);
			TextView startAddr_tv = (TextView)view.findViewById(R.id.startAddr_tv);
			TextView visit_content_tv = (TextView)view.findViewById(R.id.visit_content_tv);
			TextView look_pic_tv = (TextView)view.findViewById(R.id.look_pic_tv);
			TextView type_tv;
		}
		
		//对数据源的过滤，有模糊搜索的过滤
		public void filterData(String filterStr){
			// An empty query makes the adapter show newList itself. Otherwise a record matches
			// when its content or address contains the query, or when its getSelling string starts
			// with the lower-cased query. Records with empty content or address are skipped.
			List<Legwork> filterFolderDateList = new ArrayList<Legwork>();
			if(TextUtils.isEmpty(filterStr)){
				filterFolderDateList = newList;
			}else{
				filterFolderDateList.clear();
				for(Legwork sortModel : newList){
					String name = sortModel.getContent();
					String address = sortModel.getAddress();
					if (name == null || TextUtils.isEmpty(name) || address == null || TextUtils.isEmpty(address)) {
						continue;
					}else {
						// 汉字名称
						if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString().toLowerCase())){
							filterFolderDateList.add(sortModel);
						}
						// 汉字地址 
						if((!TextUtils.isEmpty(address) && address.indexOf(filterStr.toString()) != -1) || (!TextUtils.isEmpty(characterParser.getSelling(address)) && characterParser.getSelling(address).startsWith(filterStr.toString().toLowerCase()))){
							filterFolderDateList.add(sortModel);
						}
					}
				}
			}
			this.legWorkList = filterFolderDateList;
		}
	}
}
