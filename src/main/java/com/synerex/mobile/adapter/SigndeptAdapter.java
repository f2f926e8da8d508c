/*
 * Lists SignManage entries in rows from the ArrayAdapter's own list, reusing a SignHolder kept in
 * each row's tag. Each row shows start and end times and the weekday name from
 * Util.getWeekdayname. It also shows the linked department names joined with commas, and a hint
 * only when the status is not "1".
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.SignManage;
import com.synerex.mobile.entity.Signdept;
import com.synerex.mobile.util.Util;

import java.util.List;

public class SigndeptAdapter extends ArrayAdapter<SignManage> {
	
	private Context localContext;
	private List<SignManage> sms;
	
	public SigndeptAdapter(Context context, int textViewResourceId, List<SignManage> items){
		super(context, textViewResourceId, items);
		localContext = context;
		this.sms = items;
	}
	
	public SigndeptAdapter(Context context, int textViewResourceId){
		super(context, textViewResourceId);
		localContext = context;
	}
	
	public void setDataList(List<SignManage> list){
		this.sms = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		SignHolder signholder;
		if(convertView == null){
			convertView = ((LayoutInflater)localContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sign_dept_item, null);
			signholder = new SignHolder();
			signholder.sign_dept_ll = (LinearLayout)convertView.findViewById(R.id.sign_dept_ll);
            signholder.sign_workon_time_tv = (TextView)convertView.findViewById(R.id.sign_workon_time_tv);
            signholder.sign_workoff_time_tv = (TextView)convertView.findViewById(R.id.sign_workoff_time_tv);
            signholder.sign_weekday_tv = (TextView)convertView.findViewById(R.id.sign_weekday_tv);
            signholder.sign_setting_effect_hint = (TextView)convertView.findViewById(R.id.sign_setting_effect_hint);
            signholder.sign_dept_name = (TextView)convertView.findViewById(R.id.sign_dept_name);
			convertView.setTag(signholder);
		}
		else{
			signholder = (SignHolder)convertView.getTag();
		}
		SignManage sm_var = getItem(position);
        // A null item skips all binding, leaving the row as it was.
        if(sm_var != null){
          signholder.sign_workon_time_tv.setText(sm_var.getStartDate());
          signholder.sign_workoff_time_tv.setText(sm_var.getEndDate());
          signholder.sign_weekday_tv.setText(Util.getWeekdayname(sm_var.getWeek()));
          // Each department name is followed by a comma, and the trailing comma is cut.
          // Departments A and B build "A,B," (length 4), shown as "A,B". A lone empty name builds
          // "," (length 1), so nothing is set. With no departments, the name view keeps its
          // earlier text.
          if(sm_var.getDepartmentList() != null && !sm_var.getDepartmentList().isEmpty()){
              StringBuilder sb_dep = new StringBuilder();
              for(Signdept sd : sm_var.getDepartmentList()){
                  sb_dep.append(sd.getDeptName());
                  sb_dep.append(",");
              }
              if(sb_dep.length()>1){
                signholder.sign_dept_name.setText(sb_dep.substring(0, sb_dep.length()-1));
              }
          } 
          // getStatus must be non-null; "1" hides the hint and any other value shows it.
          if(sm_var.getStatus().equals("1")){
            signholder.sign_setting_effect_hint.setVisibility(View.GONE);
          }else{
            signholder.sign_setting_effect_hint.setVisibility(View.VISIBLE);
          }
        }
		return convertView;
	}
 
}
