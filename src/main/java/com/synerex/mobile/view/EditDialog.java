/*
 * Builds a modal input dialog from the edit_dialog layout: a title, a main text field, an
 * explanation field and a date-time line that setContentShow and setDatepickShow make visible, and
 * two text buttons. The constructor inflates the views, sizes the input area from the screen width
 * and wires both buttons and both text watchers, so callers only configure it through setters and
 * then call show(). Button callbacks run before the dialog closes, and the left one receives the
 * main field's text. Each field truncates input past its own limit with a toast, and both report
 * changes to one shared TextChangedListener. show() raises the keyboard after a short delay, and
 * close() hides it before dismissing.
 */
package com.synerex.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.ui.MyDateTimePickerDialog;
import com.synerex.mobile.util.CalendarUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EditDialog
{
	private Context context;
	
	private EditText edit;
	private EditText content_et;
	private TextView leftButton, rightButton;
	private TextView title_tv,date_picker_tv;
	private LinearLayout dialog_view,edit_ll;
	
	private RightListener rightListener;
	private LeftListener leftListener;
	
	/**
	 * Shared by the watchers on edit and content_et, so a callback cannot tell from its argument
	 * which field changed.
	 */
	private TextChangedListener mTextChangedListener;
	
	/**
	 * Ensures the two TextWatchers are attached only once, no matter how often
	 * setTextChangedListener is called.
	 */
	private boolean watchersAdded = false;
	
	/**
	 * Created in initView during construction, so isShowing, setCancelable and the listener
	 * setters can use it without a null check.
	 */
	private Dialog dialog=null;
	
	private InputMethodManager imm = null;
	
	/**
	 * Limit for edit enforced by truncation in its watcher; 0 or less turns the check off.
	 */
	private int maxInputLength = 0;
	
	/**
	 * Same rule for content_et, with 200 characters applying until setMaxContentInputLength
	 * changes it.
	 */
	private int maxContentInputLength=200;
	
	public EditDialog(Context context)
	{
		this.context=context;		
		
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// initView must run first, because addListener attaches to the views it finds.
		initView();
		addListener();
	}
	
	/**
	 * view布局
	 */
	private void initView()
	{
		LayoutInflater inflater=LayoutInflater.from(context);
	    // Inflated with no root, so the layout is attached below through setContentView with
	    // explicit LayoutParams.
	    View v = inflater.inflate(R.layout.edit_dialog, null);
	 
	    dialog_view = (LinearLayout) v.findViewById(R.id.dialog_view);
	    edit_ll=(LinearLayout) v.findViewById(R.id.edit_ll);
	    
	    title_tv=(TextView) v.findViewById(R.id.title_tv);
	    date_picker_tv=(TextView) v.findViewById(R.id.date_picker_tv);
	    edit=(EditText) v.findViewById(R.id.edit_et);
	    
	    content_et=(EditText) v.findViewById(R.id.content_et);

	    leftButton=(TextView) v.findViewById(R.id.leftButtont_tv);
	    rightButton=(TextView) v.findViewById(R.id.rightButton_tv);
	   
	    // Requires context to be an Activity, because setProgressParams casts it to read the
	    // display metrics.
	    setProgressParams();
 
        dialog = new Dialog(context,R.style.edit_dialog_tran);
        // Taps outside do not dismiss the dialog; whether the back key cancels it is left to
        // setCancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
	}
	
	/**
	 * 逻辑
	 */
	private void addListener()
	{
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Hands the main field's current text to the callback, then closes even when no
				// listener is set.
				if(leftListener!=null)
					leftListener.OnLeftClickListener(edit.getText().toString());
				
				close();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Runs before close(), so the callback can still read getEditContent,
				// getExplainContent or getDate.
				if(rightListener!=null)
					rightListener.OnRightClickListener();
				
				close();
			}
		});
		
		// Called with null only to attach the two TextWatchers; later calls only replace the
		// listener, so length checks and callbacks run once per change.
		setTextChangedListener(null);
	}
	
	public void setContentShow(){
		content_et.setVisibility(View.VISIBLE);
	}
	public void setDatepickShow(String dateStr){
		date_picker_tv.setVisibility(View.VISIBLE);
		// A null argument shows the current time in the same yyyy-MM-dd HH:mm shape that the
		// picker writes back.
		if(dateStr==null)
		date_picker_tv.setText(CalendarUtil.getInstance().dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
		else
			date_picker_tv.setText(dateStr);
		
		// Each call installs a fresh click listener, replacing the previous one.
		date_picker_tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				openDateTimepickerDlg();
			} 
		});
	}
	public String getDate(){
		return date_picker_tv.getText().toString();
	}
	/**
	 * 设置键盘类型
	 */
	public void setInputType(int type)
	{
		edit.setInputType(type);
	}
	
	/**
	 * 最大输入字符数
	 */
	public void setMaxLength(int maxLength)
	{
		// setFilters replaces any existing filters; LengthFilter silently rejects extra
		// characters, unlike maxInputLength, which truncates and shows a toast.
		edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
	}
	
	/**
	 * 输入字符上限
	 * @param maxInputLength
	 */
	public void setMaxInputLenth(int maxInputLength)
	{
		// Read by the edit watcher on the next text change; 0 disables the check.
		this.maxInputLength = maxInputLength;
	}
	
	/**
	 * 宽度为屏幕宽度X3/4，屏幕宽度X2/3小于120时为120
	 */
	private void setProgressParams()
	{		
		DisplayMetrics dm = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width=dm.widthPixels;
	     
	    ViewGroup.LayoutParams params = edit_ll.getLayoutParams();  
	    
	    // Example: a 1080 px wide screen gives 720, which is at least 120, so width 810 and height
	    // 820; a 150 px screen gives 100, so width 120 and height 130.
	    if(width*2/3<120)
	    	params.width = 120;
	    else params.width = width*3/4;
	    
	    // Height follows width plus 10 px until setProgressParams(int) overrides it.
	    params.height=params.width+10;
        edit_ll.setLayoutParams(params);       
	}
	
	/**
	 * 设置高度
	 */
	public void setProgressParams(int hight)
	{
		// Only the height changes; the width set at construction stays.
		ViewGroup.LayoutParams params = edit_ll.getLayoutParams();    
	    params.height=hight;
        edit_ll.setLayoutParams(params);
        
        // Also forces the main field to a single line.
        edit.setSingleLine();
	}
	
	/**
	 * 设置监听器
	 */
	public void setLeftListener(LeftListener leftListener)
	{
		this.leftListener=leftListener;
	}
	
	public void setSelection(int index)
	{
		edit.setSelection(index);
	}
	
	public void setRightListener(RightListener rightListener)
	{
		this.rightListener=rightListener;
	}
	
	/**
	 * 设置按钮文字
	 */
	public void setLeftText(String title)
	{
		leftButton.setText(title);
	}
	public void setRightText(String title)
	{
		rightButton.setText(title);
	}
	
	/**
	 * 设置提示信息
	 */
	public void setHint(String hint)
	{
		edit.setHint(hint);
	}
	
	/**
	 * 获取编辑内容
	 */
	public String getEditContent()
	{
		return edit.getText().toString();
	}
	public String getExplainContent()
	{
		// Returns an empty string when the explanation field holds no text.
		return TextUtils.isEmpty(content_et.getText())?"":content_et.getText().toString();
	}
	
	/**
	 * 设置编辑内容
	 */
	public void setText(String content)
	{
		edit.setText(content);
		// Moves the cursor to the end, which also keeps it there after the watcher truncates the
		// text through this method.
		edit.setSelection(edit.length());
	}
	
	/**
	 * 设置标题
	 */
	public void setTitle(String title)
	{
		title_tv.setText(title);
	}
	
	/**
	 * 打开对话框
	 */
	public void show()
	{
		if(dialog!=null)
		{
			dialog.show();

			showSoftInputFromWindow();
		}
	}
	
	/**
	 * 关闭对话框
	 */
	public void close()
	{
		if(dialog!=null)
		{	
			// Hides the keyboard using the edit field's window token while the dialog is still
			// showing, then dismisses it.
			imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			dialog.dismiss();
		}
	}
	
	/**
	 * isShowing
	 */
	public boolean isShowing()
	{
		return dialog.isShowing();
	}
	
	/**
	 * 取消监听
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		// Also fires when close() dismisses the dialog after a button click.
		dialog.setOnDismissListener(listener);
	}
	
	/**
	 * 显示监听
	 */
	public void setOnShowListener(DialogInterface.OnShowListener listener)
	{
		dialog.setOnShowListener(listener);
	}
	
	public void hideSoftInputFromWindow()
	{
		if(imm!=null)imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
	
	public void showSoftInputFromWindow()
	{
		// Each call makes a new Timer whose task runs on its own thread 100 ms after being
		// scheduled; toggleSoftInput flips the keyboard state, so an already open keyboard would
		// close.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}
	
	/**
	 * 左按钮事件
	 */
	public interface LeftListener
	{
		/**
		 * Receives the main field's text as it was at the moment of the click.
		 */
		void OnLeftClickListener(String content);
	}
	
	/**
	 * 右按钮事件
	 */
	public interface RightListener
	{
		void OnRightClickListener();
	}
	
	/**
	 * 设置内容最大输入值
	 * @param maxContentInputLength
	 */
	public void setMaxContentInputLength(int maxContentInputLength) {
		// Takes effect on the next change in content_et.
		this.maxContentInputLength = maxContentInputLength;
	}
	
	
	public void setCancelable(boolean flag)
	{
		// Governs only the back key, since outside touches were already disabled in initView.
		dialog.setCancelable(flag);
	}
	
	/**
	 * 添加文字输入改变监听
	 * @param textChangedListener
	 */
	public void setTextChangedListener(TextChangedListener textChangedListener)
	{
		// Stored on every call, so both watchers always use the latest listener, or none when
		// null.
		mTextChangedListener=textChangedListener;
		
		if(watchersAdded)
			return;
		watchersAdded=true;
		
		edit.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(maxInputLength>0)
				{
					// Example: with a limit of 10, pasting 15 characters keeps the first 10 and
					// shows the toast.
					if(s.length()>maxInputLength)
					{
						// This setText re-enters this watcher with exactly maxInputLength
						// characters, so the nested call skips truncation and reports to the
						// listener, and this outer call then reports the truncated text again.
						setText(s.subSequence(0, maxInputLength).toString());
						
						Toast.makeText(context, "最大可输入"+maxInputLength+"字", Toast.LENGTH_SHORT).show();
					}	
				}
				
				if(mTextChangedListener!=null)
				{
					if(edit.getText()==null)
						mTextChangedListener.onTextChanged(null);
					else
						mTextChangedListener.onTextChanged(edit.getText()+"");
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

			}

			public void afterTextChanged(Editable edt) {

			} 
     
		});
		
		//说明
		content_et.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(maxContentInputLength>0)
				{
					if(s.length()>maxContentInputLength)
					{
						// Handled inline because setText() only targets the main field; the
						// selection call puts the cursor after the kept text.
						content_et.setText(s.subSequence(0, maxContentInputLength).toString());
						content_et.setSelection(content_et.length());
						
						Toast.makeText(context, "最大可输入"+maxContentInputLength+"字", Toast.LENGTH_SHORT).show();
					}	
				}
				
				if(mTextChangedListener!=null)
				{
					if(content_et.getText()==null)
						mTextChangedListener.onTextChanged(null);
					else
						mTextChangedListener.onTextChanged(content_et.getText()+"");
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

			}

			public void afterTextChanged(Editable edt) {

			} 
     
		});
		
	}
	
	public interface TextChangedListener
	{
		public void onTextChanged(String input);
	}
	
	/*
	 * 打开日期时间选择器
	 */
	private void openDateTimepickerDlg(){
		// The chosen date and time are formatted and written back to date_picker_tv, where getDate
		// reads them.
		MyDateTimePickerDialog dateTimePickerDlg = new MyDateTimePickerDialog(
				context,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hour, int minute) {
						String monthOfYearStr = String.valueOf(monthOfYear);
						String dayOfMonthStr = String.valueOf(dayOfMonth);
						String hourStr=String.valueOf(hour);
						String minuteStr=String.valueOf(minute);
						// Single-digit values get a leading zero: month 3, day 5, hour 9 and
						// minute 7 become 03, 05, 09 and 07.
						if (monthOfYearStr.length() == 1)
							monthOfYearStr = "0" + monthOfYearStr;

						if (dayOfMonthStr.length() == 1)
							dayOfMonthStr = "0" + dayOfMonthStr;
						
						if (hourStr.length() == 1)
							hourStr = "0" + hour;
						if (minuteStr.length() == 1)
							minuteStr = "0" + minute;
						
						// Joins the parts as year-MM-dd HH:mm, the same pattern setDatepickShow
						// uses for its default.
						String dateTimeStr = new StringBuilder().append(year).append("-")
								.append(monthOfYearStr).append("-")
								.append(dayOfMonthStr).append(" ")
								.append(hourStr).append(":")
								.append(minuteStr).toString();
						date_picker_tv.setText(dateTimeStr);
					}
				});
		dateTimePickerDlg.show();
	}
}
