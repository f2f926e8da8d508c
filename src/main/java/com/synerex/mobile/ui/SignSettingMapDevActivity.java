/*
 * Lets the user pick an allowed location deviation and returns it to the calling activity as the
 * string extra "offset" with RESULT_OK, then finishes. Tapping a preset row first marks it with
 * its check image through setDevSelect. getTextViewDev then reads that row's label, with the 米
 * character removed. The custom row instead opens a dialog that accepts a number from 300 to 5000.
 * The chosen text is stored in textDev just before it is put in the result. hideSoftInput closes
 * the keyboard when the dialog path confirms or cancels.
 */
package com.synerex.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.tencent.utils.Util;

/**
 * Acts as its own click listener for the option rows that findView registers.
 */
public class SignSettingMapDevActivity extends WrapActivity implements
		OnClickListener {
	InputMethodManager inputMethodManager;

	private RelativeLayout sign_setting_san_bai_rl;
	private RelativeLayout sign_setting_wu_bai_rl;
	private RelativeLayout sign_setting_yi_qian_rl;
	private RelativeLayout sign_setting_zidingyi_rl;
	private TextView sign_setting_san_bai_tv;
	private TextView sign_setting_wu_bai_tv;
	private TextView sign_setting_ba_bai_tv;
	private TextView sign_setting_yi_qian_tv;
	private ImageView sign_setting_san_bai_iv;
	private ImageView sign_setting_wu_bai_iv;
	private ImageView sign_setting_ba_bai_iv;
	private ImageView sign_setting_yi_qian_iv;
	/**
	 * Last chosen deviation as text, without the 米 character for preset rows; it is set just
	 * before being copied into the result intent.
	 */
	private String textDev;

	UserLogDao userLogDao;
	UserLog userLog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_setting_gps_dev);
		userLogDao = cta.getUserLogDao(SignSettingMapDevActivity.this);
		initTopMenu();
		// findView must run after setContentView, because it looks views up in the inflated layout
		// and would get null before that.
		findView();
	}

	/**
	 * Binds the option rows, their labels and their check images. It registers this activity as
	 * click listener on the san_bai, wu_bai, yi_qian and zidingyi rows.
	 */
	private void findView() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sign_setting_san_bai_rl = (RelativeLayout) findViewById(R.id.sign_setting_san_bai_rl);
		sign_setting_wu_bai_rl = (RelativeLayout) findViewById(R.id.sign_setting_wu_bai_rl);
		sign_setting_yi_qian_rl = (RelativeLayout) findViewById(R.id.sign_setting_yi_qian_rl);
		
		sign_setting_zidingyi_rl = (RelativeLayout) findViewById(R.id.sign_setting_zidingyi_rl);
		sign_setting_san_bai_tv = (TextView) findViewById(R.id.sign_setting_san_bai_tv);
		 sign_setting_wu_bai_tv = (TextView)findViewById(R.id.sign_setting_wu_bai_tv);
		 sign_setting_ba_bai_tv = (TextView)findViewById(R.id.sign_setting_ba_bai_tv);
		 sign_setting_yi_qian_tv = (TextView)findViewById(R.id.sign_setting_yi_qian_tv);

		sign_setting_san_bai_iv = (ImageView) findViewById(R.id.sign_setting_san_bai_iv);
		sign_setting_wu_bai_iv = (ImageView) findViewById(R.id.sign_setting_wu_bai_iv);
		sign_setting_ba_bai_iv = (ImageView) findViewById(R.id.sign_setting_ba_bai_iv);
		sign_setting_yi_qian_iv = (ImageView) findViewById(R.id.sign_setting_yi_qian_iv);
		
		sign_setting_san_bai_rl.setOnClickListener(this);
		sign_setting_wu_bai_rl.setOnClickListener(this);
		sign_setting_yi_qian_rl.setOnClickListener(this);
		sign_setting_zidingyi_rl.setOnClickListener(this);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Empties both title areas before adding the single back button, so only that button and
		// the title text remain.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("允许偏差");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Preset rows move the check mark first and then return their value. The custom row skips
		// setDevSelect because its value is unknown until the dialog is confirmed.
		switch (v.getId()) {
		case R.id.sign_setting_san_bai_rl:
			setDevSelect(v);
			getTextViewDev(v);
			break;
		case R.id.sign_setting_wu_bai_rl:
			setDevSelect(v);
			getTextViewDev(v);
			break;
		case R.id.sign_setting_ba_bai_rl:
			setDevSelect(v);
			getTextViewDev(v);
			break;
		case R.id.sign_setting_yi_qian_rl:
			setDevSelect(v);
			getTextViewDev(v);
			break;
		case R.id.sign_setting_zidingyi_rl:
			getTextViewDev(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Resolves the value for the tapped row. For a preset row, the label loses its 米 character and
	 * surrounding spaces, e.g. "500米" gives "500", which is returned at once. An empty label
	 * leaves the activity open. For the custom row, it builds and shows the input dialog and
	 * returns, leaving the result to the dialog's OK handler.
	 */
	public void getTextViewDev(View v) {
		switch (v.getId()) {
		case R.id.sign_setting_san_bai_rl:
			textDev = sign_setting_san_bai_tv.getText().toString().replace("米", "").trim();// 获得textview里的文字
			if (!TextUtils.isEmpty(textDev)) {
				String offset = this.textDev.toString();
				Intent intent = new Intent();
				intent.putExtra("offset", offset);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.sign_setting_wu_bai_rl:
			textDev = sign_setting_wu_bai_tv.getText().toString().replace("米", "").trim();// 获得textview里的文字
			if (!TextUtils.isEmpty(textDev)) {
				String offset = this.textDev.toString();
				Intent intent = new Intent();
				intent.putExtra("offset", offset);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.sign_setting_ba_bai_rl:
			textDev = sign_setting_ba_bai_tv.getText().toString().replace("米", "").trim();// 获得textview里的文字
			if (!TextUtils.isEmpty(textDev)) {
				String offset = this.textDev.toString();
				Intent intent = new Intent();
				intent.putExtra("offset", offset);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.sign_setting_yi_qian_rl:
			textDev = sign_setting_yi_qian_tv.getText().toString().replace("米", "").trim();// 获得textview里的文字
			if (!TextUtils.isEmpty(textDev)) {
				String offset = this.textDev.toString();
				Intent intent = new Intent();
				intent.putExtra("offset", offset);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.sign_setting_zidingyi_rl:
			// 引入窗口配置文件
			View view = LayoutInflater.from(SignSettingMapDevActivity.this)
					.inflate(R.layout.sign_setting_map_dev_dialog, null);// 把布局文件pass成view对像
			// 创建对话框
			final Dialog dialog = new Dialog(SignSettingMapDevActivity.this);
			// Only the text of this TextView reaches setTitle, so its colour and padding do not
			// affect the dialog title.
			TextView tt = new TextView(SignSettingMapDevActivity.this);
			tt.setTextColor(getResources().getColor(R.color.bg_up));
			tt.setPadding(15, 10, 15, 10);
			tt.setText("自定义偏差值");
			dialog.setTitle(tt.getText().toString());
			dialog.setContentView(view);
			dialog.show();
			TextView tv_cancle = (TextView) view.findViewById(R.id.dialog_cancle_tv);
			TextView tv_ok = (TextView) view.findViewById(R.id.dialog_ok_tv);
			final EditText et = (EditText) view.findViewById(R.id.dialog_content_et);
			// 设置EditText的监听
			et.addTextChangedListener(new TextWatcher() {
				// Caps input at four characters: a fifth character, e.g. "12345", resets the field
				// to "1234" and shows a toast. The reset re-enters this callback with length 4, so
				// it does not repeat.
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 4) {
						et.setText(s.subSequence(0, 4).toString());
						Toast.makeText(SignSettingMapDevActivity.this, "最多输入4位数字", Toast.LENGTH_SHORT).show(); // 判断是否超过4
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			tv_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the keyboard before cancelling, so it does not stay up over the list
					// after the dialog goes.
					hideSoftInput();
					dialog.cancel();
				}
			});
			tv_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty input only shows a toast and keeps the dialog open for another try.
					if (!Util.isEmpty(et.getText().toString())) {
						// 关闭对话框
						textDev = et.getText().toString();
						dialog.dismiss();
						int currentDev = Integer.parseInt(textDev);
						// Accepts 300 to 5000 inclusive. "1200" is returned as offset "1200",
						// while "250" or "6000" clears the field and shows the range message
						// instead of finishing.
						if (currentDev >= 300 && currentDev <= 5000) {
							if (!TextUtils.isEmpty(textDev)) {
								hideSoftInput();
								String offset = textDev.toString();
								Intent intent = new Intent();
								intent.putExtra("offset", offset);
								setResult(RESULT_OK, intent);
								finish();
							}
						} else {
							et.setText("");
							Toast.makeText(SignSettingMapDevActivity.this, "偏差只能在300到5000之间", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(SignSettingMapDevActivity.this, "请输入偏差值", Toast.LENGTH_LONG).show();// 显示错误信息
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the check image of the tapped row and hides the other three, so at most one preset row
	 * appears selected at a time.
	 */
	public void setDevSelect(View v) {
		switch (v.getId()) {
		case R.id.sign_setting_san_bai_rl:
			sign_setting_san_bai_iv.setVisibility(View.VISIBLE);
			sign_setting_wu_bai_iv.setVisibility(View.INVISIBLE);
			sign_setting_ba_bai_iv.setVisibility(View.INVISIBLE);
			sign_setting_yi_qian_iv.setVisibility(View.INVISIBLE);
			break;
		case R.id.sign_setting_wu_bai_rl:
			sign_setting_san_bai_iv.setVisibility(View.INVISIBLE);
			sign_setting_wu_bai_iv.setVisibility(View.VISIBLE);
			sign_setting_ba_bai_iv.setVisibility(View.INVISIBLE);
			sign_setting_yi_qian_iv.setVisibility(View.INVISIBLE);
			break;
		case R.id.sign_setting_ba_bai_rl:
			sign_setting_san_bai_iv.setVisibility(View.INVISIBLE);
			sign_setting_wu_bai_iv.setVisibility(View.INVISIBLE);
			sign_setting_ba_bai_iv.setVisibility(View.VISIBLE);
			sign_setting_yi_qian_iv.setVisibility(View.INVISIBLE);
			break;
		case R.id.sign_setting_yi_qian_rl:
			sign_setting_san_bai_iv.setVisibility(View.INVISIBLE);
			sign_setting_wu_bai_iv.setVisibility(View.INVISIBLE);
			sign_setting_ba_bai_iv.setVisibility(View.INVISIBLE);
			sign_setting_yi_qian_iv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard only when the window's soft input mode is not exactly
	 * SOFT_INPUT_STATE_HIDDEN. The null check on getCurrentFocus avoids asking for a window token
	 * when no view has focus.
	 */
	private void hideSoftInput() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
	}

}
