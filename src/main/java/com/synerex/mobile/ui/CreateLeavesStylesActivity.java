/*
 * Lets the user define a new leave type by choosing a badge color, a name and a day count, then
 * submits it to the server and returns it to the caller. Taps on the badge and on the two rows
 * open a color popup or edit dialogs, which write straight into the on-screen text views. Those
 * views are the only record of the input until the finish button is pressed. handleRightBtnClick
 * validates them, createleavesStyle copies them into a LeavesTypes object and builds a signed
 * request, and CreateStyleTask posts it off the main thread. On a "0" result the task hands the
 * object back through setResult with the server's typeId filled in.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.LeavesTypes;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.Color_select_pop;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLeavesStylesActivity extends WrapActivity {
	
	private TextView icon, name_tv, daysNumbers_tv;
	private TextView create_tv;
	private WaitDialog wDlg;
	private LeavesTypes leaveTypes;
	
	/**
	 * Palette offered by the color popup; the index of the chosen entry, not the color value, is
	 * what gets sent as typeColor.
	 */
	public static final int[] colors = 
		{R.color.blue, R.color.holo_blue_bright, R.color.holo_green_light,
		R.color.holo_orange_dark, R.color.holo_purple, R.color.holo_pink_light,
		R.color.DimGray, R.color.holo_DarkTurquoise, R.color.holo_Brown,
		R.color.holo_DoderBlue, R.color.holo_Orchid};
	/**
	 * Palette index of the current badge color; starts at 0 to match the color initUI paints, and
	 * is updated from the tapped popup item's tag.
	 */
	private int position = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.create_leaves_styles);
		initUI();
	}
	
	private void initUI() {
		icon = (TextView) findViewById(R.id.icon_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		daysNumbers_tv = (TextView) findViewById(R.id.daysNumbers_tv);
		// The badge background from the layout is cast to GradientDrawable and recolored in place,
		// so only its fill changes.
		GradientDrawable sd = (GradientDrawable) icon.getBackground();
		sd.setColor(getResources().getColor(colors[0]));
		icon.setBackgroundDrawable(sd);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.icon_tv:
			doIcon();
			break;
		case R.id.name_ll:
			doName();
			break;
		case R.id.daysNumbers_ll:
			doDaysNumbers();
			break;
		}
	}
	
	private void doName(){
		final EditDialog edName=new EditDialog(this);
		edName.setTitle("名称");
		
		edName.setLeftListener(new EditDialog.LeftListener() {

			@Override
			public void OnLeftClickListener(String text) {

				String content =edName.getEditContent();
				
				name_tv.setText(content);
				if(content!=null && !"".equals(content)){
					// The badge shows the first character of the name, or a fixed placeholder
					// character when the name is cleared.
					icon.setText(content.substring(0,1));
				}else{
					icon.setText("假");
				}
			}});
		
		edName.show();
	}
	
	private void doDaysNumbers(){
		final EditDialog daysNum_ed=new EditDialog(this);
		daysNum_ed.setTitle("天数");
		// Allows digits and a decimal point, up to five characters, so values such as 12.5 can be
		// entered; the text is stored unparsed.
		daysNum_ed.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		daysNum_ed.setMaxLength(5);
		daysNum_ed.setLeftListener(new EditDialog.LeftListener() {

			@Override
			public void OnLeftClickListener(String content) {
				
				daysNumbers_tv.setText(daysNum_ed.getEditContent());
			}});
		daysNum_ed.show();
	}
	
	private void doIcon() {
		Color_select_pop pop = new Color_select_pop(this,colors);
		pop.setOnclickItem(new Color_select_pop.OnClickItem() {
			@Override
			public void setImageBackg(View v, final int background) {
				GradientDrawable sd = (GradientDrawable) icon.getBackground();
				// Each popup item view is expected to carry its Integer palette index as its tag;
				// a missing tag would fail this cast.
				position = (Integer)v.getTag();
				sd.setColor(getResources().getColor(background));
				Log.v("LEAVES_TAG", "___position__"+position);
				icon.setBackgroundDrawable(sd);
			}
		});
		pop.show(icon, -1, 0, 0);
	}
	
	@Override
	protected void onDestroy() {
		// Sets the badge background back to the third palette color before teardown.
		GradientDrawable sd = (GradientDrawable) icon.getBackground();
		sd.setColor(getResources().getColor(colors[2]));
		super.onDestroy();
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		((TextView) findViewById(R.id.title_maintitle)).setText("创建类型");
		
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}

		});
		create_tv = addRightButton();
		create_tv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				handleRightBtnClick();
			}
		});
	}
	
	private void handleRightBtnClick() {
		
		// The name is checked before the days, so when both are empty only the name message is
		// shown and nothing is sent.
		if (StringUtils.isEmpty(name_tv.getText().toString())) {
			Toast.makeText(this, "类型名称不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(daysNumbers_tv.getText().toString())) {
			Toast.makeText(this, "天数不能为空", Toast.LENGTH_SHORT).show();
		} else {
			createleavesStyle();
		}

	}
	
	public TextView addRightButton()
	{
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}
	
	public Button addLeftButton()
	{
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this,10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}
	
	private void createleavesStyle(){
		// The object is reused after a failed attempt, and each retry overwrites all of its
		// fields.
		if(leaveTypes==null){
			leaveTypes = new LeavesTypes();
		}
		leaveTypes.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
		// Cleared so that a new type is requested; CreateStyleTask sets the id from the server's
		// reply.
		leaveTypes.setTypeId(null);
		leaveTypes.setName(name_tv.getText().toString());
		leaveTypes.setNum(daysNumbers_tv.getText().toString());
		// A new type starts with its remaining days equal to its total days.
		leaveTypes.setRemaindays(daysNumbers_tv.getText().toString());
		leaveTypes.setTypeColor(String.valueOf(position));
		
		PhoneState ps = new PhoneState(this);
		if (ps.isConnectedToInternet()) {
			// 得到时间戳
			String formatTimestamp = Util.formatTimeString();
			// 经过BASE64编码的 timestamp
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			// 服务器和客服端双签证，并进行MD5加密

			String sign_start = "server" + formatTimestamp;
			// The sign is the MD5 of "server" followed by the raw timestamp, then Base64-encoded.
			// The timestamp itself is also sent Base64-encoded, so the server can rebuild the same
			// sign.
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LeaveService");// 服务逻辑类
				paramJson.put("service_Method", "addLeaveType");// 服务方法
				paramJson.put("id", leaveTypes.getUserId());// 自动登录时获取的 userid
				paramJson.put("typeId", leaveTypes.getTypeId());// 请假类型id
				paramJson.put("name", leaveTypes.getName());// 请假类型名称
				paramJson.put("num", leaveTypes.getNum());// 假期数
				paramJson.put("typeColor", leaveTypes.getTypeColor());// 请假类型颜色

				new CreateStyleTask(paramJson)
						.execute();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			// With no connection nothing is sent; the dialog's button only closes it, and the
			// entered values stay on screen for another try.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("请检查网络状态是否正常");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 如果单击了对话框上的按钮，对话框就会关闭。
						}
					});
			builder.show();
		}
	}
	
	class CreateStyleTask extends AsyncTask<Void, Void, String> {

		private JSONObject mParamJson;

		public CreateStyleTask(
				JSONObject paramJson) {
			this.mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the finish button stops repeat taps from sending duplicate requests while
			// this one runs; onPostExecute re-enables it.
			create_tv.setClickable(false);
			// The wait dialog is held by the activity and built once, then reused by later tasks.
			if (wDlg == null) {
				wDlg = new WaitDialog(CreateLeavesStylesActivity.this);
				wDlg.setStyle(1);
				wDlg.setText("正在提交数据");
			}
			wDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONObject result;
			String urlServer = "http://api.server.example:12544";
			try {
				result = new JSONObject(ReqServer._postJson(urlServer, mParamJson));
				Log.v("LEAVES_TAG", "=======___result:"+result.getString("result"));
				
				// Only a "0" result carries a typeId; it is written into leaveTypes here, before
				// onPostExecute reads the object on the UI thread.
				if(result.getString("result").equals("0")){
					leaveTypes.setTypeId(result.getString("typeId"));
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any parse or network exception ends here, so onPostExecute always gets a non-null
			// string and treats it as a failure.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			wDlg.close();
			if (result.equals("0")) {
				Toast.makeText(CreateLeavesStylesActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				// The LeavesTypes object, now holding the server's typeId, goes back to the caller
				// under the "LeavesType" key.
				data.putExtra("LeavesType", CreateLeavesStylesActivity.this.leaveTypes);
				CreateLeavesStylesActivity.this.setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				Toast.makeText(CreateLeavesStylesActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
			}
			create_tv.setClickable(true);
		}
	}
}
