/*
 * Lets the user choose, department by department, which people need no attendance check. The
 * departments come in through the "selectdepList" extra and are shown in a list; tapping one opens
 * SelectOrganMemberActivity with that department and the current exclusion list. The picker's
 * returned "listContacts" list replaces nosignUserList_final as a whole. Leaving by the title-bar
 * back button or the hardware back key hands that list back to the caller as "listContacts" with
 * RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 无需考勤人员界面
 */
public class SignnodepartActivity extends WrapActivity {
	/**
	 * Request code that onActivityResult matches to recognise results coming back from the member
	 * picker.
	 */
	private final int SELECT_TASK_SELECT_TAKEPART = 0x0000000c;
	
	List<Depart> selectdepList;
	private DepartmentAdapter adapter;
	private TextView sign_no_department_tv;
	private ListView sign_no_dept_list;
	private String departId;
	/**
	 * People excluded from attendance: seeded from the incoming extra, replaced by each picker
	 * result and returned on exit.
	 */
	private List<ContactPeople> nosignUserList_final;

	@Override
	public void onCreate(Bundle savedInstanceState) { // 初始化界面
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_nodepart);
		selectdepList=(List<Depart>)getIntent().getSerializableExtra("selectdepList");
		if(getIntent().getSerializableExtra("nosignUserList_final")!=null){
			nosignUserList_final=(List<ContactPeople>) getIntent().getSerializableExtra("nosignUserList_final");
		}
		initComponents();
	}

	@Override
	protected void initTopMenu() { // 由WrapActivity回调,用于在顶部标题栏添加控件

		super.initTopMenu();

		// Clears whatever the base class put in the title bar before adding this screen's own back
		// button.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
		tv_title.setText("无需考勤人员");
	

		Button tv_back = addLeftButton();
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the launching intent as the result, so the caller's original extras come
				// back along with "listContacts".
				Intent intent = getIntent();
				intent.putExtra("listContacts", (Serializable) nosignUserList_final);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	private void initComponents() {
		// 获取控件
		sign_no_department_tv = (TextView) findViewById(R.id.sign_no_department_tv);
		sign_no_dept_list = (ListView) findViewById(R.id.sign_no_dept_list);
		// Guarantees a non-null list, so an empty list rather than null is passed to the picker
		// and returned.
		if(nosignUserList_final == null){
			nosignUserList_final = new ArrayList<ContactPeople>();
		}
		// 初始化部门适配器
		adapter = new DepartmentAdapter();
		// Replaces the adapter's default empty list with the departments received from the caller.
		adapter.departlist=selectdepList;
		sign_no_dept_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The count label is only set for a non-empty list; otherwise the layout's own text stays.
		if(selectdepList!=null&&!selectdepList.isEmpty()){
			sign_no_department_tv.setText("部门("+selectdepList.size()+")");
		}

	}

	// 部门适配器
	private class DepartmentAdapter extends BaseAdapter {

		private List<Depart> departlist = new ArrayList<Depart>();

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

		/**
		 * Row view cache: each instance inflates one row and keeps its child views, so recycled
		 * rows skip findViewById.
		 */
		private class Holder {
			public TextView name_tv;
			public View view;
			public LinearLayout department_ll;

			public Holder() {
				this.view = LayoutInflater.from(SignnodepartActivity.this).inflate(R.layout.department_item, null);
				this.name_tv = (TextView) view.findViewById(R.id.departmentName_tv);
				this.department_ll = (LinearLayout) view.findViewById(R.id.department_ll);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row is inflated only when there is no recycled view; otherwise its Holder is
			// taken from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name_tv.setText(getItem(position).getName());
			// The listener is rebound on every call, so a recycled row opens the department at its
			// current position.
			holder.department_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundleContact = new Bundle();
					ContactPeople cp_trans = new ContactPeople();
					Depart dep = adapter.getItem(position);
					cp_trans.setDepartId(dep.getDepartmentId());
					cp_trans.setDepartmentName(dep.getName());
					// Remembers which department was opened last.
					departId = dep.getDepartmentId();
					bundleContact.putSerializable("member", cp_trans);
					intent.setClass(cta, SelectOrganMemberActivity.class);
					bundleContact.putString("whichSelect", "takepart");
					// Sends the current exclusion list along with the chosen department.
					bundleContact.putSerializable("nosignUserList_final", (Serializable) nosignUserList_final);
					intent.putExtras(bundleContact);
					startActivityForResult(intent, SELECT_TASK_SELECT_TAKEPART);
				}
			});
			return convertView;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDo = true;
        // Only the press-down of the back key is handled here and returns true; every other key
        // goes to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
        	Intent intent = getIntent();
			intent.putExtra("listContacts", (Serializable) nosignUserList_final);
			setResult(RESULT_OK, intent);
			finish();
        }else{
        	isDo = super.onKeyDown(keyCode, event);
        }
        return isDo;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or missing data leaves the exclusion list unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
			case SELECT_TASK_SELECT_TAKEPART:
				if (Activity.RESULT_OK == resultCode) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// Replaces the whole list; if the bundle has no "listContacts" entry, the
						// list becomes null.
						nosignUserList_final = (List<ContactPeople>) bundle.getSerializable("listContacts");
					}
				}
				break;
			}

		}
	}

}
