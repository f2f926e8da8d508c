/*
 * A screen that fetches the company's department list from a JSON server in the background, shows
 * it as a checkbox list and returns the departments the user ticked. On creation it asks for the
 * first page of 100 departments, and the task swaps in the parsed list when the server answers
 * "0". Rows toggle membership in selectedList, which the Done button sends back to the caller.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartmentActivity extends WrapActivity {
	
	private ListView departmentList;
	
	/**
	 * Replaced wholesale by GetDataTask on success; the adapter reads this field on every call, so
	 * it starts empty rather than null.
	 */
	private List<Depart> departlist;
	
	private DepartmentAdapter adapter;
	//被选中的部门数据
	private List<Depart> selectedList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.select_department);
		
		initComponents();
		
	}
	
	private void initComponents() {
		
		departmentList = (ListView) findViewById(R.id.list);
		
		departlist = new ArrayList<Depart>();
		selectedList = new ArrayList<Depart>();
		
		adapter = new DepartmentAdapter();
		departmentList.setAdapter(adapter);
		
		// Starts at record 0 with a page size of 100, so only the first 100 departments the server
		// returns are listed.
		getData(0, 100);
		
	}
	@Override
	protected void initTopMenu() {
		super.initTopMenu();

		// Both title areas are cleared first so the buttons added below are not stacked on top of
		// any already there.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
		tv_title.setText("选择部门");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Leaves without calling setResult, so the caller gets Android's default
				// RESULT_CANCELED and no extras.
				finish();
			}
		});
		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent data = new Intent();
				// The caller reads the ticked departments under the key "DEPARTMENTLIST".
				data.putExtra("DEPARTMENTLIST", (Serializable)selectedList);
				SelectDepartmentActivity.this.setResult(RESULT_OK, data);
				SelectDepartmentActivity.this.finish();
			}
		});
	}

	@Override
	public TextView addRightButton() {
		/* 添加右边具体逻辑 */
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	
	@Override
	public Button addLeftButton() {
		/* 生成按钮，加入视图 */
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		// Only the left padding is converted from dip; the other three values are raw pixels.
		leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	
	public void getData(int index, int pagesize)
	{
		PhoneState phoneState = new PhoneState(cta);
		// Offline, the user sees a dialog; when online but no cached login user exists, the method
		// returns without fetching or any message.
		if (phoneState.isConnectedToInternet())
		{
			if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA))
			{ // 缓存数据存在
				ContactPeople contact = (ContactPeople) Util.webUtil
						.readObject(CommonData.SAVE_LOGIN_USER_DATA);

				String timestamp = Util.formatTimeString();
				String timestamp_base64 = Base64Utils.encode(timestamp
						.getBytes());
				// The signature is the MD5 of the fixed prefix plus the same timestamp, and both
				// values are sent Base64-encoded.
				String sign_start = "server" + timestamp;
				String sign = Util.md5(sign_start);
				String sign_base64 = Base64Utils.encode(sign.getBytes());

				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", timestamp_base64);
					paramJson.put("sign", sign_base64);
					paramJson.put("service_Type", "SearchService");
					paramJson.put("service_Method", "comDepartList");

					paramJson.put("companyId", contact.getCompanyId());
					paramJson.put("id", contact.getUserId());
					paramJson.put("name","");

					// 分页器参数
					paramJson.put("startNumber", index);
					paramJson.put("pageSize", pagesize);

					new GetDataTask(paramJson).execute();

				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

		} else
		{
			showDialog("请检查网络状态是否正常", this);
		}
	}
	
	/**
	 * Runs the network call and JSON parsing off the UI thread and hands the result code back to
	 * onPostExecute, which runs on the UI thread.
	 */
	class GetDataTask extends AsyncTask<Void, Void, String> {
		private JSONObject mParamJson;
		/**
		 * Filled in the background thread and read only in onPostExecute once the task completes.
		 */
		private List<Depart> list;
		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected String doInBackground(Void... params) {
			String ret = null;
			try {
				JSONObject jsonobj = new JSONObject(ReqServer._postJson(
						"http://app.example:12544", mParamJson));
				JSONArray departJsonArray = jsonobj.getJSONArray("departmentList");
				List<JSONObject> departJsonList = JsonRpcUtils
						.resolveJsonArray(departJsonArray);
				list = new ArrayList<Depart>();
				for (JSONObject departJson : departJsonList){
					Depart depart = new Depart();
					depart.setName(departJson.getString("name"));
					depart.setDepartmentId(departJson.getString("departmentId"));
					depart.setParentDepartId(departJson.getString("parentDepartId"));
					depart.setChildrenDepartIds(departJson.getString("childrenDepartIds"));
					list.add(depart);
				}
				
				// The result code is read only after every department has parsed, so any missing
				// field or network error skips this line and the method returns null.
				ret = jsonobj.getString("result");



			} catch (JSONException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

			return ret;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.v("TAG","____"+result);
			// A null result or any code other than "0" shows the same failure toast and keeps the
			// current list.
			if(result==null){
				Toast.makeText(SelectDepartmentActivity.this, "获取部门失败", Toast.LENGTH_SHORT).show();
			}else if("0".equals(result)){
				// Reassigning the field is enough because getCount and getItem read departlist
				// directly on each call.
				departlist = list;
				adapter.notifyDataSetChanged();
			}else{
				Toast.makeText(SelectDepartmentActivity.this, "获取部门失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	
	
	
	private class DepartmentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return departlist.size();
		}

		@Override
		public Depart getItem(int position) {
			return departlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A Holder inflates its own row view, so a new view is made only when the list has
			// none to recycle.
			Holder holder = null;
			if(convertView==null){
				holder = new Holder();
				convertView  = holder.view;
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.name_tv.setText(this.getItem(position).getName());
			
			// 复用的视图需按当前行的选中状态显示
			holder.cb.setOnCheckedChangeListener(null);
			// The match uses List.contains, which compares with Depart.equals.
			holder.cb.setChecked(selectedList.contains(departlist.get(position)));

			final Holder holder1 = holder;
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.v("TAG", "_____cb:"+isChecked);
					if(isChecked){
						// The position is captured per bind, so a recycled row updates the
						// department it currently shows.
						selectedList.add(departlist.get(position));
					}else{
						selectedList.remove(departlist.get(position));
					}
				}
			});
			
			holder.department_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Tapping anywhere on the row toggles the checkbox, which in turn fires the
					// listener above to update selectedList.
					holder1.cb.setChecked(!holder1.cb.isChecked());
					
				}
			});
			
			

			return convertView;
		}
		
		/**
		 * Caches the inflated row and its child views so getView does not search the view tree
		 * again on reuse.
		 */
		private class Holder {
			
			public View view;
			public CheckBox cb;
			public TextView name_tv;
			public LinearLayout department_ll;
			
			public Holder(){
				// Inflated with a null parent, so the row is not attached to the ListView here.
				this.view = LayoutInflater.from(SelectDepartmentActivity.this).inflate(R.layout.select_department_item, null);
				this.cb = (CheckBox) view.findViewById(R.id.department_select_cb);
				this.name_tv = (TextView) view.findViewById(R.id.departmentName_tv);
				this.department_ll = (LinearLayout) view.findViewById(R.id.department_ll);
			}
		}
		
	}

	
	
	

}
