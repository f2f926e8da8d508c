/*
 * Lets the user search the departments of one company and returns the chosen department to the
 * caller. It reuses the company search layout and works the same way: Enter sends a signed request
 * through a DepartPage, and handler messages refill departsList and rebind the list. A tapped row
 * returns its name and departmentId. The create button returns a listed department whose name
 * starts the typed text, or else only the typed text. The company comes from the "companyId"
 * intent extra and limits every request to that company.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.entity.DepartPage;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索科室
 * 
 */
public class SearchDepartActivity extends WrapActivity{
	
	// 手动输入科室名称
	private EditText search_company_edit;
	// 创建新的科室
	private ImageView search_company_create;
	// 搜索得到的科室
	private ListView search_company_list;
	// 得到输入的值
	private String search_info;
	
	// 获取科室列表
	private DepartPage departPage;
	// 科室列表
	private List<Depart> departsList;
	// 科室的Adapter
	private DepartAdapter adapter;
	
	/**
	 * Read from the "id" intent extra and sent as the request's "id" field.
	 */
	private String id;
	/**
	 * Read once in onCreate from the "companyId" extra; if the caller omits it, the field stays
	 * null and is still put into each request.
	 */
	private String companyId;// 公司ID 获得部们
	
	/**
	 * Results are accepted only for what 2 with arg1 5 or 6 and a DepartPage object. They replace
	 * the contents of departsList in place, so the create button sees the newest results.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				switch (msg.arg1) {
				case 5:
				case 6:
					if (msg.obj instanceof DepartPage) {
						departsList.clear();
						departsList.addAll(((DepartPage) msg.obj).getRecords());
						setListData(departsList);
					}
					break;
				default:
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The company search layout is reused, so the view ids and field names below keep their
		// company-based names.
		setContentView(R.layout.search_company);
		cta = (AppContext) getApplicationContext();
		id = getIntent().getStringExtra("id");
		companyId = getIntent().getStringExtra("companyId");
		departPage = new DepartPage(handler);
		departsList = new ArrayList<Depart>();
		findViews();
	}

	// 重写initTopMenu()
	protected void initTopMenu() {
		super.initTopMenu();
		// Any views in the left and right title areas are removed first, leaving only the back
		// button added below.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("部门");
		
		// 左边，返回键
		Button backBtn = addLeftButton();
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// No result is set here, so the caller receives a canceled result.
				finish();
			}
		});
	}
	
	private void findViews() {
		search_company_edit = (EditText) findViewById(R.id.search_company_edit);
		search_company_create = (ImageView) findViewById(R.id.search_company_create);
		search_company_list = (ListView) findViewById(R.id.search_company_list);
		
		// 按回车键时根据输入值搜索
		search_company_edit.setOnKeyListener(new View.OnKeyListener() {
			// 按下的是不是回车键
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// The search runs on Enter's down event only, and that event alone returns true; a
				// blank or all-space entry shows a toast instead of searching.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					search_info = search_company_edit.getText().toString().trim();
					if (search_info != null && !search_info.equals("")) {
						// A new keyword always asks for page 1 with action 5.
						doSearch(1, 5, search_info);
					}
					else {
						Toast.makeText(cta, "输入查詢关键字", Toast.LENGTH_SHORT).show();
					}
					flag = true;
				}
				return flag;
			}
			
		});
		
		// 搜索创建新的科室
		search_company_create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				search_info = search_company_edit.getText().toString().trim();
				// 做过滤
				if (departsList == null || departsList.size() == 0) {
					intent.putExtra("depart", search_info);
				}
				else {
					for (int i=0;i<departsList.size();i++) {
						// Rows are checked in list order and the first name that prefixes the
						// typed text is returned with its departmentId. With no match, "depart"
						// keeps the typed text from the last rewrite and no departId is set.
						if (search_info.startsWith(departsList.get(i).getName())) {
							intent.putExtra("depart", departsList.get(i).getName());
							intent.putExtra("departId", departsList.get(i).getDepartmentId());
							break;
						}
						else {
							intent.putExtra("depart", search_info);
						}
					}
				}
				setResult(RESULT_OK, intent);
				SearchDepartActivity.this.finish();
			}
		});
	}
	
	private void setListData(final List<Depart> list) {
		// Each result set gets a fresh adapter and item listener bound to the list given here,
		// which is departsList when called from the handler.
		adapter = new DepartAdapter(SearchDepartActivity.this, list);
		search_company_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		search_company_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Depart depart = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("depart", depart.getName());
				intent.putExtra("departId", depart.getDepartmentId());
				setResult(RESULT_OK, intent);
				SearchDepartActivity.this.finish();
			}
		});	
	}

	
	private void doSearch(int page, int action, String search_info) {
		PhoneState ps = new PhoneState(cta);
		// When offline, only a toast appears and no request is made.
		if (ps.isConnectedToInternet()) {
			//获取加密时间戳 timestamp时间戳，sign(时间戳进行MD5/Base64编码)
			String time = Util.formatTimeString();
			
			String timeBase = Base64Utils.encode(time.getBytes());
			// The sign is the MD5 of the literal prefix plus the time string, then Base64-encoded,
			// while the timestamp field carries the same time encoded alone.
			String md5 = "server" + time;
			String signMd5 = Util.md5(md5);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject jb = new JSONObject();
			try {
				// 加密时间戳
				jb.put("timestamp", timeBase);
				jb.put("sign", signBase64);
				//服务器
				jb.put("service_Type", "SearchService");
				jb.put("service_Method", "comDepartList");
		        jb.put("id", id);
		        // Unlike the company search, the request also carries companyId and calls
		        // comDepartList, so only that company's departments are searched.
		        jb.put("companyId", companyId);
		        jb.put("name", search_info);
		        
				jb.put("startNumber", String.valueOf(page));
				// startNumber is the page number as text, and each request asks for at most 25
				// rows.
				jb.put("pageSize", String.valueOf(25));
				
				departPage.getData(jb, page, action);
			} catch (JSONException e) {
				// A JSONException is only logged, and the user sees nothing.
				e.printStackTrace();
			}
			
		} else {
			Toast.makeText(cta, "请检查网络连接是否正常!", Toast.LENGTH_SHORT).show();
		}
	}
	
	class DepartAdapter extends BaseAdapter {

		private Activity context = null;
		private LayoutInflater inflater = null;
		private List<Depart> list = null;

		public DepartAdapter(Activity context, List<Depart> list) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to the item listener is not used to find
			// the department; the position is used instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holer = null;
			// New rows are inflated from search_item and tagged with a ViewHolder, while recycled
			// rows reuse the TextView stored in their tag.
			if (convertView == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.search_item, null);
				holer = new ViewHolder();
				holer.search_name = (TextView) convertView.findViewById(R.id.search_name);
				
				convertView.setTag(holer);
			} else {
				holer = (ViewHolder) convertView.getTag();
			}
			holer.search_name.setText(list.get(position).getName());
			return convertView;
		}

		public class ViewHolder {
			public TextView search_name;
		}
	}
}
