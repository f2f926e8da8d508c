/*
 * A department picker with a select-all row, started with the candidate departments in
 * "departlist" and a "setType" extra. selectedList is shared by the select-all handler and every
 * row checkbox listener, and each keeps sign_all_cb consistent with it. "2" means every department
 * is selected and "1" means only some are. On finish, that value is derived from the counts and
 * returned as "setType", together with the selection as "DEPARTMENTLIST", under RESULT_OK. An
 * empty selection is refused with a toast, and the back button closes the screen without setting a
 * result.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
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
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.util.DimenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignselectdepActivity extends WrapActivity {
	
	private ListView departmentList;
	private List<Depart> departlist;
	/**
	 * Membership is tested with contains and remove, so it relies on Depart's equals.
	 */
	private List<Depart> selectedList;
	private List<Depart> selectList;
	private DepartmentAdapter adapter;
    public CheckBox sign_all_cb ;
    private LinearLayout sign_all_ll;
	 /**
	  * Holds "1" or "2" once set by this screen; it is null when no extra was given.
	  */
	 private String type_deparment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().getExtras() != null){
			departlist = (List<Depart>)getIntent().getExtras().getSerializable("departlist");
			type_deparment = getIntent().getStringExtra("setType");
		}
		setContentView(R.layout.select_department);
		initComponents();
	}

	private void initComponents() {
		sign_all_cb = (CheckBox) findViewById(R.id.sign_all_cb);
		sign_all_ll = (LinearLayout) findViewById(R.id.sign_all_ll);
		sign_all_ll.setVisibility(View.VISIBLE);
		selectedList = new ArrayList<Depart>();
		// Without the extra the list stays empty and no rows are shown.
		if(departlist == null){
			departlist = new ArrayList<Depart>();
		}
		
		// "2" as the incoming setType starts with select-all checked and every department
		// selected.
		if(type_deparment!=null && type_deparment.equals("2")){
			sign_all_cb.setChecked(true);
			selectedList.addAll(departlist);
		}else{
			sign_all_cb.setChecked(false);
		}
		
		departmentList = (ListView)findViewById(R.id.list);
		
		adapter = new DepartmentAdapter();
		departmentList.setAdapter(adapter);
		
		sign_all_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling select-all clears the selection and rebuilds the adapter. With "2",
				// every department is put into selectedList at once.
				if(!sign_all_cb.isChecked()){
					sign_all_cb.setChecked(true);
					type_deparment = "2";
					selectedList.clear();
					selectedList.addAll(departlist);
					// A new adapter makes every row bind again, so each checkbox picks up the
					// rebuilt selectedList.
					adapter = new DepartmentAdapter();
					departmentList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					selectedList.clear();
					type_deparment = "1";
					sign_all_cb.setChecked(false);
					adapter = new DepartmentAdapter();
					departmentList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	protected void initTopMenu() {
    	super.initTopMenu();
    	leftTitle.removeAllViews();
    	rightTitle.removeAllViews();
    	((TextView) findViewById(R.id.title_maintitle))
    	.setText("选择部门");
	   	Button addLeftButton = addLeftButton();
		   addLeftButton.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				finish();
	    			}
	    		});
		   
		   TextView tv_faqi = addRightButton();
		   tv_faqi.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				
   				// Finishing with nothing selected is refused, and the screen stays open.
   				if(selectedList.isEmpty()){
					Toast.makeText(SignselectdepActivity.this,"请选择部门",Toast.LENGTH_SHORT).show();
				}else{
					// Decided by count, not by identity. Example: with 5 departments, 3 selected
					// gives "1" and all 5 give "2".
					if(selectedList.size()<departlist.size()){
		 				type_deparment = "1";
		 			}else{
		 				type_deparment = "2";
		 			}
					Intent data = new Intent();	
					data.putExtra("setType", type_deparment);
					data.putExtra("DEPARTMENTLIST", (Serializable)selectedList);
					setResult(RESULT_OK, data);
					finish();
				}
   				
   			}
   		});
	}
	
	@Override
	public TextView addRightButton() {
		// Reuses the inherited tv_finish view as the "done" button, placed in rightTitle.
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	
	
	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn,R.drawable.return_btn_selector,
				leftTitle);
		
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	private class DepartmentAdapter extends BaseAdapter{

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

			Holder holder;
			if(convertView == null){
				// Holder inflates its row in its field initializers, so each new Holder carries a
				// fresh row view.
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.name_tv.setText(getItem(position).getName());
			// The listener is attached before setChecked below; binding a row never adds a
			// department that is already in selectedList.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.v("TAG","_____cb:"+isChecked);
					if(isChecked){
						// A department already in selectedList is not added a second time.
						if(!selectedList.contains(departlist.get(position))){
							selectedList.add(departlist.get(position));
						}
					}else{
						selectedList.remove(departlist.get(position));
					}
					Log.d("department_ll", selectedList.size()+"/"+departlist.size());
					// Keeps select-all in step with the rows: unchecking any row clears it, and
					// reaching the full count checks it. Setting sign_all_cb here does not touch
					// selectedList, because the select-all logic runs only on clicks of
					// sign_all_ll.
					if(selectedList.size()<departlist.size()){
						sign_all_cb.setChecked(false);
					}else{
						sign_all_cb.setChecked(true);
					}
				}
   			});
			
			// The checked state always follows selectedList, so a reused view does not keep the
			// state of its previous row.
			holder.cb.setChecked(selectedList.contains(getItem(position)));
   			
			// Tapping anywhere on the row flips the checkbox, which goes through the listener
			// above.
			holder.department_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.cb.setChecked(!holder.cb.isChecked());
				}
			});
			
			return convertView;
		}
		
		private class Holder{
			public View view = LayoutInflater.from(SignselectdepActivity.this).inflate(R.layout.select_department_item, null);
			public CheckBox cb = (CheckBox) view.findViewById(R.id.department_select_cb);
			public TextView name_tv = (TextView) view.findViewById(R.id.departmentName_tv);
			public LinearLayout department_ll = (LinearLayout) view.findViewById(R.id.department_ll);
		}
	}
}
