/*
 * Shows a paged list of leave types fetched from a JSON server, and lets the user pick one, which
 * is returned to the calling screen, or open a screen to create a new type. initUI builds the list
 * and adapter, then initData shows a wait dialog and requests page 1. getStyles builds a signed
 * parameter object and runs a GetLeavesStyles task, whose onPostExecute replaces or extends
 * typeLists and toggles the empty-state view. Pulling down reloads page 1 and pulling up asks for
 * the next page. typeLists is shared by the adapter, the task and onActivityResult, and is only
 * changed on the UI thread.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.LeavesTypes;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.OnRefreshListener2;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeavesStylesActivity extends WrapActivity{

	private static final int PAGE_SIZE = 20;

	private MyTypeAdapter mAdapter;
	private PullToRefreshListView stylesList;
	private WaitDialog waitDlg;
	/**
	 * Backing list for the adapter; it is created in the MyTypeAdapter constructor, so the adapter
	 * must exist before any task finishes.
	 */
	private List<LeavesTypes> typeLists;
	private RelativeLayout blank_prom_icon_rl; 
	private TextView blank_prom_icon_tip;
	private TextView blank_prom_icon_tv; 
	/**
	 * Last startNumber sent to the server; each GetLeavesStyles captures it when constructed.
	 */
	private int currentpage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs before any content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaves_style);
		initUI();
	}

	private void initUI() {
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);
		stylesList = (PullToRefreshListView) findViewById(R.id.leaves_style_list);
		// BOTH enables the pull-down reload and the pull-up next-page gestures handled by
		// MyOnRefreshListener.
		stylesList.setMode(Mode.BOTH);
		stylesList.setOnRefreshListener(new MyOnRefreshListener());
		mAdapter = new MyTypeAdapter();
		// The adapter is created before initData so that typeLists exists before the first request
		// is made.
		stylesList.setAdapter(mAdapter);
		initData();
	}

	private void initData() {
		if (waitDlg == null) {
			waitDlg = new WaitDialog(this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在加载数据，请稍等");
		waitDlg.show();
		getStyles(1, PAGE_SIZE);
	}

	/**
	 * 
	 * description : 向服务器端发送获取数据
	 * @param startNumber
	 * @param pageSize
	 */
	private void getStyles(int startNumber, int pageSize) {
		// When offline no task is started; the wait dialog is closed and an alert is shown
		// instead.
		if(new PhoneState(this).isConnectedToInternet()){
			// Must be set before the task is constructed, because the task's mPage field copies
			// currentpage at that moment.
			currentpage = startNumber;
			// The signature sent is the Base64 of Util.md5 applied to "server" plus this same time
			// string, alongside the Base64 of the time itself.
			String time = Util.formatTimeString();
			String timestamp_base64 = Base64Utils.encode(time.getBytes());
			String sign_start = "server" + time;
			String sign_md5 = Util.md5(sign_start);
			String sign = Base64Utils.encode(sign_md5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", sign);
				
				paramJson.put("service_Type", "LeaveSearchService");
				paramJson.put("service_Method", "leaveTypeList");
				// The logged-in user id, or an empty string if none is stored.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Both paging values are sent as strings, not JSON numbers.
				paramJson.put("startNumber", String.valueOf(startNumber));
				paramJson.put("pageSize", String.valueOf(pageSize));
				
				new GetLeavesStyles(paramJson).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// The button's listener does nothing; pressing it only dismisses the dialog.
			Builder b = new Builder(this).setMessage("请检查网络状态是否正常").setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			b.show();
		}

	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the base class's title areas before this screen adds its own back and create
		// buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("假条类型");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeavesStylesActivity.this, CreateLeavesStylesActivity.class);
				// Request code 1 is the one onActivityResult checks for a newly created type.
				startActivityForResult(intent, 1);
			}	
		});

	}



	class MyOnRefreshListener implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Uses the current time as the "last updated" label on the pull-down header.
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getStyles(1, PAGE_SIZE);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The pre-increment advances the page before the request; for example, with page 1
			// loaded, this requests page 2, and getStyles stores 2 again.
			getStyles(++currentpage, PAGE_SIZE);
		}
	}

	class MyTypeAdapter extends BaseAdapter{

		public MyTypeAdapter(){
			if(typeLists == null){
				typeLists = new ArrayList<LeavesTypes>();
			}
		}
		@Override
		public int getCount() {
			return typeLists.size();
		}

		public LeavesTypes getItem(int position) {
			return typeLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Holder pattern: a new Holder inflates the row and looks up its views, and recycled
			// rows reuse the Holder stored in their tag.
			if(convertView == null){
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			// mutate() gives this row its own drawable state, so recoloring it does not change
			// other rows sharing the same background.
			GradientDrawable sd = (GradientDrawable) holder.types_icon.getBackground().mutate();
			// typeColor is parsed as an integer and reduced to 0..11; Java's remainder keeps the
			// sign, so "-25" gives -1, which is flipped to 1, while "14" gives 2. A non-numeric
			// value throws NumberFormatException.
			int index = Integer.valueOf(typeLists.get(position).getTypeColor()) % 12;
			if(index < 0){
				index *= -1;
			}
			sd.setColor(getResources().getColor(CreateLeavesStylesActivity.colors[index]));
			holder.types_icon.setBackgroundDrawable(sd);
			// The first character of the name becomes the icon's text; an empty name would throw
			// here.
			holder.types_icon.setText(typeLists.get(position).getName().substring(0, 1));

			holder.leavesTypeName_tv.setText(typeLists.get(position).getName());
			holder.leavesNum_tv.setText(typeLists.get(position).getNum());

			if(position == typeLists.size()){
				holder.line.setVisibility(View.GONE);
			}
			// The position is stored on the row so the click handler looks up the item when the
			// row is clicked, not when the view is bound.
			holder.types_ll.setTag(position);
			holder.types_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					// Hands the chosen type back to the caller under the key "LeavesTypes" and
					// closes this screen.
					data.putExtra("LeavesTypes", typeLists.get((Integer)v.getTag()));
					setResult(RESULT_OK, data);
					finish();
				}
			});
			return convertView;
		}
		public class Holder{
			public View view = LayoutInflater.from(LeavesStylesActivity.this).inflate(R.layout.item_leavestype, null);

			public LinearLayout types_ll = (LinearLayout) view.findViewById(R.id.types_ll);
			public TextView types_icon = (TextView) view.findViewById(R.id.types_icon);
			public TextView leavesTypeName_tv = (TextView) view.findViewById(R.id.leavesTypeName_tv);
			public TextView leavesNum_tv = (TextView) view.findViewById(R.id.leavesNum_tv);
			public TextView line = (TextView) view.findViewById(R.id.line);
		}
	}


	class GetLeavesStyles extends AsyncTask<Void, Void, JSONObject>{
		private JSONObject mParamJson;
		/**
		 * Snapshot of the requested page, so a later pull that changes currentpage does not affect
		 * whether this task clears the list.
		 */
		private final int mPage = currentpage;
		/**
		 * Parsed on the background thread and merged into typeLists only in onPostExecute, on the
		 * UI thread.
		 */
		private List<LeavesTypes> mTypes = new ArrayList<LeavesTypes>();
		public GetLeavesStyles(JSONObject paramJson){
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(LeavesStylesActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在加载数据，请稍等");
			waitDlg.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// A missing key, whether "result", "leaveTypeListCount", "leaveTypeList" or any
				// item field, throws. The exception is caught and the task returns null, so any
				// partly filled mTypes is discarded.
				JSONObject object = new JSONObject( ReqServer._postJson("http://server.example:12544", mParamJson));
				Log.v("LEAVES_TAG", "=======___result:" + object.getString("result") + "_____leaveTypeListCount:" + object.getString("leaveTypeListCount"));

				JSONArray newarray = object.getJSONArray("leaveTypeList");
				List<JSONObject> typesList = JsonRpcUtils.resolveJsonArray(newarray);
				for(JSONObject jsnews : typesList){
					LeavesTypes types = new LeavesTypes();
					types.setTypeId(jsnews.getString("typeId"));
					types.setName(jsnews.getString("name"));
					types.setNum(jsnews.getString("num"));
					types.setRemaindays(jsnews.getString("remaindays"));
					types.setTypeColor(jsnews.getString("typeColor"));
					types.setCreateTime(jsnews.getString("createTime"));
					mTypes.add(types);
				}
				return object;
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
			// Stops the pull indicator whether or not the request succeeded.
			stylesList.onRefreshComplete();
			if(result != null){
				// Page 1 replaces the list; any later page is appended after the existing entries.
				if(mPage == 1){
					typeLists.clear();
				}
				typeLists.addAll(mTypes);
				mAdapter.notifyDataSetChanged();
			}
			try {
				if(result != null && result.getString("result").equals("0")){
					mAdapter.notifyDataSetChanged();
				}

				// The empty-state view is shown whenever the merged list is empty, including after
				// a failed first load.
				if(typeLists == null || typeLists.isEmpty()){
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
				}else{
					blank_prom_icon_rl.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null && requestCode == 1 && resultCode == RESULT_OK){
			// The creation screen returns its result under "LeavesType"; it is inserted at the top
			// without reloading from the server.
			LeavesTypes t = (LeavesTypes) data.getSerializableExtra("LeavesType");
			if(t != null){
				typeLists.add(0, t);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public TextView addRightButton() {
		// Reuses the base class's tv_finish view as the "创建" (create) button.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("创建");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		// Only the left padding is converted from dip; the other padding values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10f), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

}
