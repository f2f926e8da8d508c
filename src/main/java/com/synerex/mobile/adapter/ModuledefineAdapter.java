/*
 * Renders a form of ProcessModule fields, one row each, where type "1" shows a text box, type "2"
 * a number box and any other type a date-time picker label. Each value the user enters is kept in
 * content, keyed by the row position as a string, and copied into the module's content and
 * position before the module is written back into pm_dataList. The content map is what restores a
 * value when a row is rebuilt, because getView inflates a new row on every call. The four widget
 * fields only point at the last row built.
 */
package com.synerex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ProcessModule;
import com.synerex.mobile.ui.MyDateTimePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuledefineAdapter extends ArrayAdapter<ProcessModule> {
	private Context localContext = null;
	public List<ProcessModule> pm_dataList;
    TextView module_name_tv;
	EditText module_name_digital_et;
	EditText module_name_text_et;
	TextView module_date_tv;
	/**
	 * Maps row position, as a string, to the entered value; getView writes the same value into all
	 * three input widgets, and only the visible one matters.
	 */
	public Map<String,String> content = new HashMap<String,String>();
	/**
	 * This constructor gives the parent ArrayAdapter no list; counting and binding use pm_dataList
	 * instead.
	 */
	public ModuledefineAdapter(Context context, int textVIewResourceId) {
		super(context, textVIewResourceId);
		localContext = context;
		pm_dataList = new ArrayList<ProcessModule>();
	}

	public ModuledefineAdapter(Context context, int textVIewResourceId, List<ProcessModule> pms) {
		super(context, textVIewResourceId, pms);
		localContext = context;
		pm_dataList = pms;
	}
    
	/**
	 * Replaces the list without calling notifyDataSetChanged, and content keeps its values keyed
	 * by the old positions.
	 */
	public void setDataList(List<ProcessModule> pms){
		pm_dataList = pms;
	}

	@Override
	public int getCount() {
		return pm_dataList.size();
	}
	
	/**
	 * 日期时间选择对话框
	 */
	private void openStartDateTimepickerDlg(final TextView tv_show,
			final int position,final ProcessModule pm) {
		MyDateTimePickerDialog ddtp = new MyDateTimePickerDialog(localContext,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hour, int minute) {
						// Pads each part to two digits so the string matches the parse pattern,
						// e.g. hour 9 becomes "09" and minute 5 becomes "05". The month is used
						// exactly as the dialog delivers it.
						String mStartDate = String.valueOf(monthOfYear);
						String mStartDay = String.valueOf(dayOfMonth);
						String mStartHour = String.valueOf(hour);
						String mStartMin = String.valueOf(minute);

						if (mStartDate.length() == 1) {
							mStartDate = "0" + mStartDate;
						}
						if (mStartDay.length() == 1) {
							mStartDay = "0" + mStartDay;
						}
						if (mStartHour.length() == 1) {
							mStartHour = "0" + hour;
						}
						if (mStartMin.length() == 1) {
							mStartMin = "0" + minute;
						}
						 // Round-trips through SimpleDateFormat; a parse failure is only printed,
						 // leaving the label and the map unchanged.
						 String dateStr = year + "-" + mStartDate + "-" + mStartDay
								 + " " + mStartHour + ":" + mStartMin + ":00";
					    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					    Date pickedDate = null;
						try {
							pickedDate = df.parse(dateStr);
							checkStartTimes(pickedDate, tv_show,position,pm);
						} catch (ParseException e) {
							e.printStackTrace();
						}						
					}
				});

		ddtp.show();
	}
	
	private void checkStartTimes(Date startTimeDate,TextView tv,int position,ProcessModule pm) {
		if(startTimeDate!=null){				
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Stores and shows the date in yyyy-MM-dd HH:mm:ss form; pm is written back at its
			// position, but its content is not set here.
			content.put(String.valueOf(position), df.format(startTimeDate));
			pm_dataList.set(position, pm);			
	        tv.setText(df.format(startTimeDate));
		}
		
	}
	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) localContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so each call also
		// attaches fresh listeners to its own widgets.
		View view = inflater.inflate(R.layout.module_item_layout, null);
		
		module_name_tv = (TextView) view.findViewById(R.id.module_name_tv);
		module_name_digital_et = (EditText) view.findViewById(R.id.module_name_digital_et);				
		module_name_text_et = (EditText) view.findViewById(R.id.module_name_text_et);
		module_date_tv=(TextView) view.findViewById(R.id.module_date_tv);		
		final ProcessModule pm_var = pm_dataList.get(position);
		if(pm_var.getType().equals("1")){//文本背景
			module_name_text_et.setVisibility(View.VISIBLE);
			module_name_digital_et.setVisibility(View.GONE);
			module_date_tv.setVisibility(View.GONE);
		}else if(pm_var.getType().equals("2")){//数字背景
		    module_name_text_et.setVisibility(View.GONE);	
		    module_date_tv.setVisibility(View.GONE);
		    module_name_digital_et.setVisibility(View.VISIBLE);
		}else{//时间背景
		    module_name_text_et.setVisibility(View.GONE);
		    module_name_digital_et.setVisibility(View.GONE);
		    module_date_tv.setVisibility(View.VISIBLE);
		}
		module_name_tv.setText(pm_var.getName());
		// The saved value is set before the watcher is attached, so restoring it does not fire
		// afterTextChanged.
		if(!TextUtils.isEmpty(content.get(String.valueOf(position)))){
			module_name_text_et.setText(content.get(String.valueOf(position)));
		}
		module_name_text_et.addTextChangedListener(new TextWatcher() {								
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
				
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field stores an empty value in content and in the module.
				if(s != null){
						pm_var.setContent(s.toString());
						pm_var.setPosition(String.valueOf(position));
						content.put(String.valueOf(position), s.toString());
						pm_dataList.set(position, pm_var);						
					}
			}
		});
		
		
		if(!TextUtils.isEmpty(content.get(String.valueOf(position)))){
			module_name_digital_et.setText(content.get(String.valueOf(position)));
		}
		module_name_digital_et.addTextChangedListener(new TextWatcher() {
								
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A leading dot is rejected with a toast and the field is cleared; clearing fires
				// this watcher again with empty text, which stores an empty value. With a dot
				// elsewhere the value is rounded to two decimals, e.g. "3.14159" becomes "3.14"
				// and "3." becomes "3.00", but only the stored value changes, not the field. Text
				// without a dot is stored as typed, and text with two dots makes Double.valueOf
				// throw NumberFormatException.
				if(s != null && s.length() >= 0){
						String temp = s.toString();
						int posDot = temp.indexOf(".");
						if (posDot == 0) {
							temp="";
							Toast.makeText(localContext, "请输入合法小数", Toast.LENGTH_LONG).show();
							// This clears the field being edited.
							s.clear();
						}else if (posDot > 0) {
							double d = Double.valueOf(temp);
							temp = String.format("%.2f", d);
						}
						pm_var.setContent(temp);
						pm_var.setPosition(String.valueOf(position));
						content.put(String.valueOf(position), temp);
						pm_dataList.set(position, pm_var);						
					}
			}
		});
		

		if(!TextUtils.isEmpty(content.get(String.valueOf(position)))){
			module_date_tv.setText(content.get(String.valueOf(position)));
		}
		// A local copy lets the click handler keep this row's label, since the module_date_tv
		// field is overwritten by later getView calls.
		final TextView save_tv=module_date_tv;
		module_date_tv.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The position is recorded on the module before the picker opens; the chosen date
				// is then stored by checkStartTimes.
				pm_var.setPosition(String.valueOf(position));
	            openStartDateTimepickerDlg(save_tv,position,pm_var);				
			}
		});
		
		return view;
	}
}
