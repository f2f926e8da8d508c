/*
 * Shows a full-screen popup over a dimmed background holding a grid of six release actions, with
 * the grid and a cancel icon animating in on construction. Tapping a cell closes the popup and
 * acts on the icon in that cell. Most actions start an activity for result on the host activity.
 * One opens a document sub-popup whose listener starts the camera or a file browser. Another asks
 * for a group name and sends it to a server in an AsyncTask, opening the group screen on success.
 * Closing by the cancel icon or by an outside tap goes through viewDismiss, which plays the grid
 * exit animation before the window is dismissed.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PagebottomPopwindow extends PopupWindow {
	
	private Activity activity;
	private View parent;// 加载布局
	private GridView msg_release_pop;
	private ImageView cancel;// x按钮
	private RelativeLayout msg_release_pop_layout;
	private AppContext cta;
	private DocumentRightMoreView dmoreview;
	/**
	 * Both fields are rebuilt by each cancel-icon helper, and the one held in animation is what
	 * plays on the cancel view.
	 */
	private RotateAnimation animation, reverseAnimation;// 动画
	
	/**
	 * Request codes let the host's onActivityResult tell results apart; the event, vote, camera
	 * and file paths pass the literals 4, 3, 13 and 101 instead.
	 */
	private final int REQUESTCODE_RELEASEDYNAMIC_JUMP = 2; //发布动态
	private final int REQUESTCODE_RELEASETASK_JUMP = 9; //新建任务
	/**
	 * Parallel to releInfo: the same index gives one cell's icon and label, and item clicks switch
	 * on the icon id at the clicked position, so both arrays must be reordered together.
	 */
	private Integer[] releIcon = new Integer[] {
			R.drawable.release_dynamic_icon, R.drawable.release_task_icon,
			R.drawable.release_doc_icon, R.drawable.release_group_icon,
			R.drawable.release_event_icon_small, R.drawable.release_vote_icon_small 
			};
	private String[] releInfo = new String[] { "发布动态", "新建任务", "上传文档",
			"创建群组", "创建活动", "发起投票"};

	public PagebottomPopwindow(Activity context) {
		super(context);
		this.activity = context;
		// The cast requires the application object to be an AppContext, otherwise it throws
		// ClassCastException.
		cta = (AppContext) activity.getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		parent = inflater.inflate(R.layout.commen_message_popwindow, null);
	
		this.setContentView(parent);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.popupWindowAnimation);

		this.setFocusable(true);
		// ARGB colour: black with alpha 0xb0 (176 of 255, about 69% opaque) dims the screen behind
		// the grid.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		// init must run before the two animation calls, because they use cancel and
		// msg_release_pop, which only init assigns.
		this.init();
		this.calcelEnterAin();
		this.gridView_enter_Ain();
	}
	
	/**
	 * gridview 出现动画
	 */
	private void gridView_enter_Ain(){
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.add_pop_enter);
		// Clearing first replaces any animation still running on the grid rather than stacking on
		// it.
		msg_release_pop.clearAnimation();
		msg_release_pop.startAnimation(animation);
	}
	
	/**
	 * gridview 退出动画
	 */
	private void gridView_exit_Ain(){
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.grid_exit);
		// Fill-after holds the grid in its end state until the window closes, so it does not snap
		// back while the dismissal delay runs.
		animation.setFillAfter(true);
		msg_release_pop.clearAnimation();
		msg_release_pop.startAnimation(animation);
	}
	
	/**
	 * 弹出，菜单和反弹菜单
	 */
	private void calcelEnterAin() {
		// cancal弹出上级菜单
		animation = new RotateAnimation(0, 45,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Turns the icon from 0 to 45 degrees about its own centre over 800 ms; fill-after leaves
		// it resting at 45 degrees.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(800);
		animation.setFillAfter(true);
		// cancal反弹回原状
		reverseAnimation = new RotateAnimation(45, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new AccelerateInterpolator());
		reverseAnimation.setDuration(800);
		reverseAnimation.setFillAfter(true);
		cancel.clearAnimation();
		cancel.startAnimation(animation);
	}

	/**
	 * 消失，菜单向下
	 */
	private void calcelExitAin() {
		// cancel退出上级菜单
		animation = new RotateAnimation(0, -45,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Turns the icon from its rest angle to -45 degrees about its centre within 200 ms.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);
		// cancel反弹回原状
		reverseAnimation = new RotateAnimation(-45, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		cancel.clearAnimation();
		cancel.startAnimation(animation);
	}

	private void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
        	// Request code 13; if no app handles image capture the exception is swallowed and the
        	// tap has no visible effect.
        	activity.startActivityForResult(intent, 13);
        } catch (ActivityNotFoundException anfe) {}
     
    }
	
	/**
	 * Passed to DocumentRightMoreView; it closes that sub-popup first, then starts the camera or
	 * the file browser (code 101) by view id, and any other id only closes it.
	 */
	private View.OnClickListener popClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dmoreview != null) {
				dmoreview.dismiss();
			}

			switch (v.getId()) {
			case R.id.doc_more_camera:
				callCamera();
				break;
			case R.id.doc_more_select_file:
				Intent intent = new Intent(activity,
						FileBrowserActivity.class);
				activity.startActivityForResult(intent, 101);
				break;
			default:
				break;
			}
		}
	};


	@SuppressLint("NewApi")
	public void init() {
		cancel = (ImageView) parent.findViewById(R.id.cancel);
		msg_release_pop_layout = (RelativeLayout) parent
				.findViewById(R.id.msg_release_pop_layout);
		msg_release_pop = (GridView) parent.findViewById(R.id.msg_release_pop);
		msg_release_pop.setAdapter(new MessageReleaseGridViewAdapter(activity,
				releIcon, releInfo, 0));
		// 取消默认的gridview的点击效果
		msg_release_pop.setSelector(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int deviceHeight = dm.heightPixels; // 屏幕高度
		int deviceWidth = dm.widthPixels;
		// Only widths over 1000 px change the grid: e.g. 1080 px gives wrap-content height and
		// 1080 * 4 / 5 = 864 px columns.
		if (deviceWidth >= 540) {
			if (deviceWidth > 1000) {
				ViewGroup.LayoutParams params = msg_release_pop.getLayoutParams();
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				msg_release_pop.setColumnWidth(deviceWidth * 4 / 5);
				msg_release_pop.setLayoutParams(params);
			}

		}
		msg_release_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Closes the popup at once, without the exit animation, before the chosen action
				// starts.
				if(isShowing()){
					dismiss();
				}
				// Switching on the icon id rather than the position keeps each action bound to its
				// icon.
				switch (releIcon[position]) {
				case R.drawable.release_dynamic_icon:
					Intent intent = new Intent(activity,
							MessageReleaseActivtity.class);
					
					activity.startActivityForResult(intent, REQUESTCODE_RELEASEDYNAMIC_JUMP);
					break;
				case R.drawable.release_task_icon:
					Intent intent_task = new Intent(activity,
							TaskNewActivity.class);
					activity.startActivityForResult(intent_task, REQUESTCODE_RELEASETASK_JUMP);
					break;
				case R.drawable.release_doc_icon:
					// Kept in a field so popClick can dismiss this sub-popup when one of its
					// entries is tapped.
					dmoreview = new DocumentRightMoreView(activity,
							popClick);
					dmoreview.showAtLocation(msg_release_pop_layout,
							Gravity.TOP, 0, 0);
					// The create-file and edit entries are hidden after the sub-popup is shown.
					dmoreview.doc_more_create_file.setVisibility(View.GONE);
					dmoreview.doc_more_edit.setVisibility(View.GONE);
					break;
				case R.drawable.release_group_icon:
					final EditText editText = new EditText(activity);
					editText.setHint("输入群组名称");
			        // Caps the typed group name at 30 characters; an empty name is not rejected.
			        InputFilter[] filters = {new InputFilter.LengthFilter(30)};
					editText.setFilters(filters);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					editText.setLayoutParams(params);
					new AlertDialog.Builder(activity)
							.setMessage("群组创建：")
							.setView(editText)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String sendNote = editText.getText()
													.toString();
											// The name is sent exactly as typed, with no trimming
											// or empty check.
											new AddGroupTask(sendNote).execute();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
					break;
				case R.drawable.release_event_icon_small:
					Intent intent_event = new Intent(activity,
							EventReleaseActivity.class);
					activity.startActivityForResult(intent_event, 4);
					break;
				case R.drawable.release_vote_icon_small:
					Intent intent_vote = new Intent(activity,
							VoteReleaseActivity.class);
					activity.startActivityForResult(intent_vote, 3);
					break;
				default:
					break;
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewDismiss();
			}
		});

		// On ACTION_UP at a point outside the grid's left/right or top/bottom bounds, the exit
		// animation plays and the popup is closed. For example, with left 40 and width 1000, a tap
		// at x = 20 falls outside.
		parent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				int Top = msg_release_pop.getTop();
				int Left = msg_release_pop.getLeft();
				int width = msg_release_pop.getWidth();
				int height = msg_release_pop.getHeight();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < Left || x > Left + width) {
						gridView_exit_Ain();
						viewDismiss();
					}

					if (y < Top || y > Top + height) {
					   gridView_exit_Ain();
					   viewDismiss();
					}
				}
				// Returning true consumes every touch on the root view, including the ones that
				// leave the popup open.
				return true;
			}
		});

	}
	
	/**
	 * view 消失延时
	 */
	private void viewDismiss(){
		// The Handler posts to the looper of the calling thread; with the 200 ms delay and the 100
		// ms sleep, the window closes about 300 ms after the call, after the exit animation has
		// had time to play.
		Handler handler = new Handler();
		gridView_exit_Ain(); // gridview 退出动画
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				dismiss();
			}
		}, 200);
	}

	/**
	 * 添加组
	 * 
	 */
	class AddGroupTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * Group name as typed in the dialog; it is sent to the server and also passed on to the
		 * group screen.
		 */
		private String groupname_var;
		public AddGroupTask(String groupname){
			this.groupname_var  = groupname;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// 取得时间戳
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			// Today's date as yyyyMMdd in the device's default time zone, then Base64-encoded from
			// its default-charset bytes.
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			// 计算sign
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			// 设置请求参数
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "createGroup");
				// Logged-in user id from shared preferences, or an empty string if none is stored.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// 参数
				paramJson.put("groupname", groupname_var);
				paramJson.put("partIds", "");
				try {
					// Any failure in the request or in parsing the reply is logged and falls
					// through to the null return below.
					return new JSONObject(ReqServer._postJson(
							"http://www.service.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Null tells onPostExecute that the request or the parsing failed.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Only a result of "0" counts as success; any other value shows nothing and
					// opens nothing. A missing "result" or "groupId" throws JSONException and
					// shows the failure toast.
					if (result.getString("result").equals("0")) {
						Toast.makeText(cta, "添加群组成功", Toast.LENGTH_SHORT).show();
						String groupId = result.getString("groupId");
						//跳转到群组联系人界面
						Intent intent = new Intent();
						intent.setClass(activity, OrganGroupActivity.class);
						Bundle bundle_takepart = new Bundle();
						//当前群组id
						bundle_takepart.putString("groupId", groupId);
						bundle_takepart.putString("groupName", groupname_var);
						intent.putExtras(bundle_takepart);
						activity.startActivity(intent);
					}
				} catch (JSONException e) {
					Toast.makeText(cta, "添加群组失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null result means no usable reply arrived, so a request-failure toast is shown
				// instead.
				Toast.makeText(cta, "服务器请求失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
