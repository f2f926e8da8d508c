/*
 * Shows one task's details and lets its creator or header edit it, delete it, change the header,
 * and add or remove participants. It also starts a group chat for the task. Each server change
 * runs in an AsyncTask that posts a JSON request signed with the current date, and it updates the
 * shared taskDynamic only when the reply's "result" is "0". Starting a chat passes through several
 * steps in order: launchTaskChat builds the member list, an IM group is found or created,
 * LaunchTaskChat registers that group with the server, and ChatActivity opens. The isLaunchChat
 * flag blocks a second start while one is still running. Leaving by the back key or the left title
 * button returns the possibly updated task, and any group ids, to the caller with RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.task.CommitTaskChatToServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for viewing one task. Click handling for its rows is routed through the single onClick
 * below.
 */
public class LooktaskActivity extends WrapActivity implements OnClickListener {

	/**
	 * Made visible only for users who are neither the task's creator nor its header.
	 */
	private TextView task_share_line_tv;

	private RelativeLayout task_share_rl;
	private RelativeLayout task_erweima_rl;
	private RelativeLayout task_delete_rl; 

	private RelativeLayout taskselect_response_rl;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to
	 * decide how the returned data is applied.
	 */
	public final int SELECT_TASK_RESPON = 1;
	private final int SELECT_TASK_TAKEPART = 2;
	private final int UPDATE_TASK = 3;

	/***ImageDapter for taskparts list,can be edit*/
	private ImageAdapter showamemberdapter;

	private TextView task_detail_memberrespnse_dept_tv;
	private TextView respon_tv;
	private WaitDialog launchChatDialog;
	private ImageView taskselect_response_iv;
	private GridView ocjGridView;

	/**
	 * Last contact picked as header. ChangeTaskResponse reads it in onPostExecute, so it must be
	 * assigned before that task is executed.
	 */
	private ContactPeople cp_va;
	/**
	 * Task passed in as the "task" extra. It can be null, yet most click handlers and every server
	 * task dereference it.
	 */
	private Task taskDynamic;
	/**
	 * Login user id from shared preferences, defaulting to an empty string. Permission checks
	 * compare it with the creator and header ids.
	 */
	private String userid = null;

	private LinearLayout task_update_ll;//编辑
	/**
	 * Server-side group id. It is set from the intent or from the createGroup reply and is
	 * returned to the caller together with imGroupId.
	 */
	private String groupId;
	/**
	 * IM group id. It is non-empty only when the intent supplied one or after launchChat created a
	 * group.
	 */
	private String imGroupId;
	/**
	 * Set while a chat launch is in progress so that repeated confirmations do not start a second
	 * launch. Every failure path resets it.
	 */
	private boolean isLaunchChat = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.task_look);
		Intent intent = getIntent();
		if (intent != null) {
			taskDynamic = (Task) getIntent().getSerializableExtra("task");
		}
		userid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");

		// Both group ids are copied only when the IM id is non-empty, so a groupId extra without
		// an imGroupId is ignored.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("imGroupId"))) {
			imGroupId = getIntent().getStringExtra("imGroupId");
			groupId = getIntent().getStringExtra("groupId");
		}

		// Must run after taskDynamic and userid are set, because the views it configures depend on
		// permission checks against both.
		findViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key hands the current task back before finishing, so edits made on this screen
		// reach the calling screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			Intent intent = new Intent();
			// With a null task an empty intent is still returned with RESULT_OK.
			if (taskDynamic != null) {				
				intent.putExtra("task", taskDynamic);
				if (!TextUtils.isEmpty(imGroupId)) {
					intent.putExtra("imGroupId", imGroupId);
					intent.putExtra("groupId", groupId);
				}
			}
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes the member from the grid at once, then asks the server to remove that single user
	 * id. The DeleteTaskpart result only shows a toast and copies the list onto the task.
	 */
	private void deleteImage(ContactPeople value) {
		showamemberdapter.deletePhoto(value);
		showamemberdapter.notifyDataSetChanged();
		new DeleteTaskpart(value.getUserId()).execute();
	}

	/**
	 * Binds views and click listeners, applies creator/header permissions, and fills the header
	 * block and participant grid from taskDynamic.
	 */
	private void findViews() {
		task_share_line_tv = (TextView) findViewById(R.id.task_share_line_tv);
		task_update_ll = (LinearLayout) findViewById(R.id.task_update_ll);//编辑（负责人body）
	
		task_share_rl = (RelativeLayout) findViewById(R.id.task_share_rl);//共享rl
		task_erweima_rl=(RelativeLayout) findViewById(R.id.task_erweima_rl);
		
		task_share_rl.setOnClickListener(this);
		task_erweima_rl.setOnClickListener(this);

		task_delete_rl = (RelativeLayout) findViewById(R.id.task_delete_rl); 
		task_delete_rl.setOnClickListener(this);

		taskselect_response_rl = (RelativeLayout) findViewById(R.id.taskselect_response_rl);

		/***if is create or response,can  edit task*/
		if (taskDynamic != null){
		// Only the creator or the header gets the edit and delete rows shown and the header row
		// made clickable. Everyone else sees the share separator line instead.
		if(taskDynamic.getCreateId().equals(userid) || taskDynamic.getHeaderId().equals(userid) ){
			task_update_ll.setVisibility(View.VISIBLE);	
			task_delete_rl.setVisibility(View.VISIBLE);
			taskselect_response_rl.setOnClickListener(this);
			task_update_ll.setOnClickListener(this);
			task_delete_rl.setOnClickListener(this);
		}else{
			task_share_line_tv.setVisibility(View.VISIBLE);
		}
		}

		/*******************responsed body*********************/
		taskselect_response_iv = (ImageView) findViewById(R.id.taskselect_response_iv);
		task_detail_memberrespnse_dept_tv = (TextView) findViewById(R.id.task_detail_memberrespnse_dept_tv);
		respon_tv = (TextView) findViewById(R.id.taskselect_responsename);
		/*******************responsed body end*********************/

		ocjGridView = (OCJGridView) findViewById(R.id.selectmember_takeparts_gridview);
		showamemberdapter = new ImageAdapter(this);
		ocjGridView.setAdapter(showamemberdapter);// body all member headsculpture********************/
		// Keeps the grid from taking focus, so the cells' own click listeners handle taps.
		ocjGridView.setFocusable(false);

	 
		// The header's avatar, name and position are filled only when the task has a participant
		// list. The participant list itself is drawn without the header, who has the separate
		// block above.
		if (taskDynamic != null && taskDynamic.getTakePartList() != null) {
			/*******************responsed body*********************/
			ImageLoader.getInstance().displayImage(
					"http://www.workhub.example/rest/download/"
							+ taskDynamic.getHeaderimgId(),
					taskselect_response_iv,
					Util.getMaleContactsViewPagerOption());
			respon_tv.setText(taskDynamic.getHeaderName());
			task_detail_memberrespnse_dept_tv
					.setText(taskDynamic.getHeaderPos());
			 
				List<ContactPeople> takepartList = taskDynamic
						.getTakePartList();
				for (ContactPeople cp : takepartList) {
					// Skips the header so that person is not shown twice, once in the header block
					// and once in the grid.
					if (userid != null
							&& !taskDynamic.getHeaderId().equals(cp.getUserId())) {
						addContactPeople(cp);
					}
				}
			 

		}

	}

	/**
	 * Adds each contact to the adapter and redraws the grid after each addition.
	 */
	private void addContactPeople(ContactPeople... value) {
		for (ContactPeople cp_var : value) {
			showamemberdapter.addPhoto(cp_var);
			showamemberdapter.notifyDataSetChanged();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {//责任人编辑
		// Opens the contact picker in header mode. The chosen contact comes back through
		// SELECT_TASK_RESPON.
		case R.id.taskselect_response_rl: {
			Intent intent = new Intent(LooktaskActivity.this,
					NewSelectContactActivity.class);
			Bundle databundle = new Bundle();
			databundle.putString("whichSelect", "respons");
			intent.putExtras(databundle);

			startActivityForResult(intent, SELECT_TASK_RESPON);
		}
			break;
		case R.id.task_update_ll:
			// Checks the creator/header permission again here, because the click listener is
			// attached only after the same check passed.
			if (taskDynamic.getCreateId().equals(userid) || taskDynamic.getHeaderId().equals(userid)) {

			Intent intent=new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("task", taskDynamic);
			intent.putExtras(bundle);
			intent.setClass(LooktaskActivity.this, TaskDetailEditActivity.class);
			startActivityForResult(intent, UPDATE_TASK) ;
			}else {
				Toast.makeText(this, "您没有权限编辑!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.task_share_rl:
			TaskDetailbottomPopwindow takePhotoPopWin = new TaskDetailbottomPopwindow(
					this,taskDynamic);

			takePhotoPopWin.showAtLocation(task_share_rl, Gravity.TOP, 0, 0);

			break;
		case R.id.task_erweima_rl:
			Intent intenterweima=new Intent();
			// Passes only the task id to ErweimaActivity.
			intenterweima.putExtra("taskId", taskDynamic.getTaskId());
			intenterweima.setClass(LooktaskActivity.this, ErweimaActivity.class);
			startActivity(intenterweima);
			
			
			break;
		case R.id.task_delete_rl:
			
			 
			// Deletion asks for confirmation first. DeleteTask runs only from the positive button,
			// and the negative button just dismisses the dialog.
			if (taskDynamic.getCreateId().equals(userid) || taskDynamic.getHeaderId().equals(userid)) {
				
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定删除该任务吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DeleteTask(taskDynamic.getTaskId()).execute();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
				 
				}else {
					Toast.makeText(this, "您没有权限删除!", Toast.LENGTH_SHORT).show();
				}
			break;
		}
	}

	/**
	 * Rebuilds the title bar. The left button returns the task the same way the back key does, and
	 * the right button asks to start a group chat.
	 */
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("任务信息");
		Button button = addLeftButton();

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (taskDynamic != null) {
					intent.putExtra("task", taskDynamic);
				}
				// Unlike onKeyDown, the group ids are added here even when taskDynamic is null.
				if (!TextUtils.isEmpty(imGroupId)) {
					intent.putExtra("imGroupId", imGroupId);
					intent.putExtra("groupId", groupId);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		LinearLayout rightbtn = addUpdateRightButton();
		rightbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(LooktaskActivity.this)
						.setTitle("提示")
						.setMessage("确认要发起群聊？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// 进入群聊

										if (NetUtils
												.hasNetwork(LooktaskActivity.this)) {
											if (launchChatDialog == null) {
												launchChatDialog = new WaitDialog(
														LooktaskActivity.this);
												launchChatDialog.setText("正在发起群聊...");
											}
											launchChatDialog.show();
											launchTaskChat();
										} else {
											new android.app.AlertDialog.Builder(
													LooktaskActivity.this)
													.setMessage("网络未连接，请检查网络是否连接！")
													.setPositiveButton(
															"OK",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.cancel();
																}
															}).show();
										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();

			}
		});

	}

	/**
	 * Adds a chat-launch icon to the right title area and returns the whole rightTitle container,
	 * so the click listener covers the container and not just the icon.
	 */
	private LinearLayout addUpdateRightButton() {
		TextView rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.chat_launch, rightTitle);
		// The left padding is 10 raw pixels, while the right padding is 10 dip converted through
		// DimenUtil.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

 
   /**
    * Posts a changeHeader request for the current task. When the server confirms, the task's
    * header fields are refreshed from cp_va.
    */
   class ChangeTaskResponse extends AsyncTask<Void, Void, JSONObject> {	

		private String headerIdvar;

		public ChangeTaskResponse( String headerIdvar) {
	 
			this.headerIdvar = headerIdvar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Every request in this class is signed the same way: the device-local date as
			// yyyyMMdd is base64-encoded as "timestamp", and the base64 of the md5 of "server"
			// plus that same date string is sent as "sign".
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "changeHeader");
				paramJson.put("id", userid);
				paramJson.put("taskId", taskDynamic.getTaskId());
				paramJson.put("headerId", headerIdvar);
				paramJson.put("deviceType", "4");			

	
				try {
					// Any network or parse failure is caught and the method returns null, which
					// onPostExecute treats as "do nothing".
					return new JSONObject(ReqServer._postJson(
							"http://www.workhub.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Only a "result" of "0" counts as success. Any other value, or a missing key,
					// shows no message.
					if (result.getString("result").equals("0")) {
						Toast.makeText(LooktaskActivity.this, "更换成功!",
								Toast.LENGTH_SHORT).show();
						taskDynamic.setHeaderId(cp_va.getUserId());
						taskDynamic.setHeaderimgId(cp_va.getHeadId());	
						// The header position is written to the task only here. onActivityResult
						// sets just the id and image id before the server confirms.
						taskDynamic.setHeaderPos(cp_va.getPos());
					}
				} catch (Exception e) {

				}

			}
		}
    }
	
   /**
    * Posts a delete request for one task id. On success it hands the task back to the caller
    * marked as deleted and closes this screen.
    */
   class DeleteTask extends AsyncTask<Void, Void, JSONObject> {

		private String taskId_var;

		public DeleteTask(String taskid ) {		
			this.taskId_var = taskid;
		}

		@Override
		protected void onPreExecute() {
		super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {			
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
      
					paramJson.put("service_Type", "TaskService");
					paramJson.put("service_Method", "delete");
					paramJson.put("taskId", taskId_var);
					// Sends the login id read straight from preferences, which is the same source
					// userid comes from.
					paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				 
					paramJson.put("deviceType", "4");			
			 
	
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.workhub.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						Toast.makeText(LooktaskActivity.this, "删除任务成功",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						if (taskDynamic != null) {							
								intent.putExtra("task", taskDynamic);
								// The "isDelete" extra tells the caller that the returned task has
								// been removed.
								intent.putExtra("isDelete", "isDelete");
		
						}
						setResult(RESULT_OK, intent);
						finish();
						
					}
				} catch (JSONException e) {
					Toast.makeText(LooktaskActivity.this, "删除任务失败",
							Toast.LENGTH_SHORT).show();

				}

			}
		}
	}
	
	
	/**
	 * Adapter for the participant grid. It holds one cell per participant plus two trailing cells:
	 * add, then remove.
	 */
	class ImageAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Backing list. onActivityResult reads and appends to it directly, and it is also handed
		 * to the task through setTakePartList.
		 */
		private ArrayList<ContactPeople> photos = new ArrayList<ContactPeople>();

		/**
		 * Delete mode. The remove cell toggles it, and member cells show their delete mark and
		 * remove the member on tap while it is true.
		 */
		public boolean isShowDelete;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public void clearData() {
			this.photos.clear();
		}

		public void deletePhoto(ContactPeople photo) {
			this.photos.remove(photo);
		}

		public void addPhoto(ContactPeople photo) {
			this.photos.add(photo);
		}

		/**
		 * Two extra cells follow the members. With 3 members the count is 5: positions 0 to 2 are
		 * members, 3 is add and 4 is remove.
		 */
		public int getCount() {
			// 末尾两个位置为添加、移除按钮
			return photos.size() + 2;
		}

		/**
		 * Valid only for positions below photos.size(). getView calls it only in the member
		 * branch.
		 */
		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates task_takepart_member once per recycled view and caches its views in a
		 * ViewHolder. It then configures the cell as remove, add, or member depending on its
		 * position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.task_takepart_member, null);
				holder = new ViewHolder();
				holder.show_photo = (RoundImage) convertView
						.findViewById(R.id.task_takepart_iv);
				holder.task_takepart_tv = (TextView) convertView
						.findViewById(R.id.task_takepart_name_tv);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete_markView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == getCount() - 1) {
				/**
				 * 最后一格为移除按钮，仅创建人或负责人可见，点击切换删除状态
				 */
				if (taskDynamic.getCreateId().equals(userid)
						|| taskDynamic.getHeaderId().equals(userid)) {
					holder.show_photo.setImageResource(R.drawable.member_sub);
					holder.deleteView.setVisibility(View.GONE);

					// Toggling delete mode and calling notifyDataSetChanged rebinds every member
					// cell, so all delete marks appear or disappear together.
					holder.show_photo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!showamemberdapter.isShowDelete) {
								showamemberdapter.isShowDelete = true;
								showamemberdapter.notifyDataSetChanged();

							} else {
								showamemberdapter.isShowDelete = false;
								showamemberdapter.notifyDataSetChanged();
							}
						}

					});
					holder.task_takepart_tv.setText("");
				} else {
					// Non-owners get empty, hidden trailing cells. Member cells set their views
					// back to VISIBLE because a recycled view may have been hidden here.
					holder.show_photo.setVisibility(View.GONE);
					holder.task_takepart_tv.setVisibility(View.GONE);
				}
			} else if (position == getCount() - 2) {
				/**
				 * 倒数第二格为添加按钮，仅创建人或负责人可见
				 */
				if (taskDynamic.getCreateId().equals(userid)
						|| taskDynamic.getHeaderId().equals(userid)) {
					holder.show_photo.setImageResource(R.drawable.member_add);
					holder.deleteView.setVisibility(View.GONE);
					holder.task_takepart_tv.setText("");
					holder.show_photo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Leaves delete mode before opening the contact picker in participant
							// mode. New picks come back through SELECT_TASK_TAKEPART.
							if (showamemberdapter != null) {
								showamemberdapter.isShowDelete = false;
							}
							Intent intent_takepart = new Intent(
									LooktaskActivity.this,
									NewSelectContactActivity.class);
							Bundle bundle_takepart = new Bundle();
							bundle_takepart.putString("whichSelect", "takepart");
							intent_takepart.putExtras(bundle_takepart);

							startActivityForResult(intent_takepart,
									SELECT_TASK_TAKEPART);

						}
					});
				} else {
					holder.show_photo.setVisibility(View.GONE);
					holder.task_takepart_tv.setVisibility(View.GONE);
				}

			} else {
				final ContactPeople cp = (ContactPeople) getItem(position);
				holder.show_photo.setVisibility(View.VISIBLE);
				holder.task_takepart_tv.setVisibility(View.VISIBLE);
				if (showamemberdapter.isShowDelete) {
					holder.deleteView.setVisibility(View.VISIBLE);

				} else {
					holder.deleteView.setVisibility(View.GONE);
				}

				holder.show_photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// In delete mode a tap removes the member locally and on the server.
						// Otherwise it opens that contact's details with editing turned off.
						if (showamemberdapter.isShowDelete) {
							deleteImage(cp);
						} else {
							Intent intent = new Intent();
							Bundle bundleContact = new Bundle();
							bundleContact.putSerializable("contact", cp);
							bundleContact.putBoolean("edit", false);
							intent.putExtras(bundleContact);
							intent.setClass(cta, ContactDetailActivity.class);
							LooktaskActivity.this.startActivity(intent);
						}
					}
				});

				holder.task_takepart_tv.setText(cp.getUserName());

				// A head id of "1" uses a bundled drawable: gender "0" or any unknown gender gets
				// male_icon and "1" gets female_icon. Any other head id is downloaded, with
				// display options chosen by the same gender values.
				if (cp.getHeadId().equals("1")) {
					if (cp.getGender() != null && cp.getGender().equals("0")) {
						holder.show_photo.setImageResource(R.drawable.male_icon);
					} else if (cp.getGender() != null
							&& cp.getGender().equals("1")) {
						holder.show_photo
								.setImageResource(R.drawable.female_icon);
					} else {
						holder.show_photo.setImageResource(R.drawable.male_icon);
					}
				} else {
					if (cp.getGender() != null && cp.getGender().equals("0")) {
						ImageLoader.getInstance().displayImage(
								"http://www.workhub.example/rest/download/" + cp.getHeadId(),
								holder.show_photo,
								Util.getMaleContactsViewPagerOption());
					} else if (cp.getGender() != null
							&& cp.getGender().equals("1")) {
						ImageLoader.getInstance().displayImage(
								"http://www.workhub.example/rest/download/" + cp.getHeadId(),
								holder.show_photo,
								Util.getFemaleContactsViewPagerOption());
					}else{
						ImageLoader.getInstance().displayImage(
								"http://www.workhub.example/rest/download/" + cp.getHeadId(),
								holder.show_photo,
								Util.getContactsViewPagerOption());
					}
				}
			}

			return convertView;
		}

		/**
		 * Holds the three child views of a cell so recycled views skip findViewById.
		 */
		public class ViewHolder {
			public RoundImage show_photo;
			public TextView task_takepart_tv;
			public ImageView deleteView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case SELECT_TASK_RESPON:
				/**
				 * 选择负责人
				 */

				cp_va = (ContactPeople) data.getExtras()
						.getSerializable("contactpeople");
				taskDynamic.setHeaderId(cp_va.getUserId());
				taskDynamic.setHeaderimgId(cp_va.getHeadId());
				respon_tv.setText(cp_va.getUserName());
				new ChangeTaskResponse(cp_va.getUserId()).execute();// 与服务器交互
				/********** 负责人头像 ********************/
				if (cp_va.getHeadId().equals("1")) {
					if (cp_va.getGender() != null
							&& cp_va.getGender().equals("0")) {
						taskselect_response_iv
								.setImageResource(R.drawable.male_icon);
					} else if (cp_va.getGender() != null
							&& cp_va.getGender().equals("1")) {
						taskselect_response_iv
								.setImageResource(R.drawable.female_icon);
					} else {
						taskselect_response_iv
								.setImageResource(R.drawable.male_icon);
					}
				} else {
					if (cp_va.getGender() != null
							&& cp_va.getGender().equals("0")) {
						ImageLoader.getInstance().displayImage(
								"http://www.workhub.example/rest/download/"
										+ cp_va.getHeadId(),
								taskselect_response_iv,
								Util.getMaleContactsViewPagerOption());
					} else if (cp_va.getGender() != null
							&& cp_va.getGender().equals("1")) {
						ImageLoader.getInstance().displayImage(
								"http://www.workhub.example/rest/download/"
										+ cp_va.getHeadId(),
								taskselect_response_iv,
								Util.getFemaleContactsViewPagerOption());
					}else{
						ImageLoader.getInstance().displayImage(
								"http://www.workhub.example/rest/download/"
										+ cp_va.getHeadId(),
								taskselect_response_iv,
								Util.getContactsViewPagerOption());
					}
				}
				/********** 负责人头像END ********************/
				task_detail_memberrespnse_dept_tv.setText(cp_va.getPos());

				break;
			case SELECT_TASK_TAKEPART:
				/**
				 * 选择参与人
				 */
				if (data.getSerializableExtra("listContacts") != null) {
					List<ContactPeople> addPartList = new ArrayList<ContactPeople>();
					List<ContactPeople> newtakepartlist = (ArrayList<ContactPeople>) data
							.getSerializableExtra("listContacts");
					if (showamemberdapter != null && !showamemberdapter.isEmpty()) {
						boolean isChongfuAdd = false;
						for (ContactPeople cp : newtakepartlist) {
							for (ContactPeople cplocal : showamemberdapter.photos) {
								// Matches by user id against the people already in the grid. A
								// match shows a toast and stops scanning for that contact.
								if (cplocal.getUserId().equals(cp.getUserId())) {
									isChongfuAdd = true;
									Toast.makeText(this, "该参与人已经添加，请重新选择！",
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
							if (!isChongfuAdd) {
								addContactPeople(cp);
								addPartList.add(cp);
							}
						}

					} else {
						showamemberdapter.photos.addAll(newtakepartlist);
						showamemberdapter.notifyDataSetChanged();

						for (ContactPeople cp : showamemberdapter.photos) {
							addPartList.add(cp);
						}

					}

					
						taskDynamic.setTakePartList(showamemberdapter.photos);
					

					// Joins the ids with trailing commas and then cuts off the last character. For
					// example, ids 7 and 9 give "7,9," and then "7,9".
					StringBuilder sb = new StringBuilder();
					for (ContactPeople cp : addPartList) {
						sb.append(cp.getUserId()).append(",");
					}

					// A length above 1 means at least one id was appended, so a server call with
					// nothing to add is skipped.
					if (sb.length() > 1) {
						// 添加到服务器
						String partsId = sb.substring(0, sb.length() - 1);
						new AddTaskpart(partsId).execute();
					}

				}
				break;
			case UPDATE_TASK:
				if (data.getSerializableExtra("task") != null) {				 
					// Replaces the task with the edited copy from TaskDetailEditActivity, which is
					// what later back navigation returns.
					taskDynamic = (Task) data.getSerializableExtra("task");
				}
				 
				break;
			}
		}
	}

	/***
	 * 群成员管理接口及环信群组管理
	 */
	class AddTaskpart extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Comma-separated user ids to add, built in onActivityResult.
		 */
		private String partIdsvar;

		public AddTaskpart(String partIdsvar) {

			this.partIdsvar = partIdsvar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "addPart");
				paramJson.put("id", userid);
				paramJson.put("taskId", taskDynamic.getTaskId());
				// The server receives the ids exactly as joined, with no trailing comma.
				paramJson.put("partIds", partIdsvar);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.workhub.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						Toast.makeText(LooktaskActivity.this, "添加成功!",
								Toast.LENGTH_SHORT).show();

						// When the add succeeds and the task has an IM group, the same ids are
						// synced into the group through addMemberSynGroup.
						taskDynamic.setTakePartList(showamemberdapter.photos);
						showamemberdapter.notifyDataSetChanged();
						// 同步群组
						if (!TextUtils.isEmpty(imGroupId)) {
							addMemberSynGroup(groupId, partIdsvar);
						}

					}
				} catch (Exception e) {

				}

			}
		}
	}

	class DeleteTaskpart extends AsyncTask<Void, Void, JSONObject> {

		/**
		 * Holds a single user id here, since deleteImage passes one member at a time.
		 */
		private String partIdsvar;

		public DeleteTaskpart(String partIdsvar) {

			this.partIdsvar = partIdsvar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "TaskService");
				paramJson.put("service_Method", "deletePart");
				paramJson.put("id", userid);
				paramJson.put("taskId", taskDynamic.getTaskId());
				paramJson.put("partIds", partIdsvar);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson(
							"http://www.workhub.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						Toast.makeText(LooktaskActivity.this, "移除成功!",
								Toast.LENGTH_SHORT).show();
						// On the server's success only the task's list is refreshed, because the
						// grid already dropped the member in deleteImage.
						taskDynamic.setTakePartList(showamemberdapter.photos);

					}
				} catch (Exception e) {

				}

			}
		}
	}

	/**
	 * Runs on a worker thread: posts addGroupUser for the server group, then sends message 2
	 * carrying the ids to synGroupHandler. An exception sends message 1 instead.
	 */
	private void addMemberSynGroup(String groupId, String partIds) {
		final String groupId_var = groupId;
		final String partIds_var = partIds;
		new Thread(new Runnable() {

			@Override
			public void run() {
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
				String formatTimestamp = s.format(new Date());
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());

				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);

					paramJson.put("service_Type", "UserService");
					paramJson.put("service_Method", "addGroupUser");
					paramJson.put("id", cta.sharedPreferences
						.getString(cta.LOGIN_USER_ID, ""));
					paramJson.put("groupId", groupId_var);
					paramJson.put("partIds", partIds_var);

					// The reply is not inspected. Message 2 follows whenever the post throws
					// nothing.
					ReqServer
							._postJson("http://www.workhub.example:12544", paramJson);
					synGroupHandler.sendMessage(synGroupHandler
							.obtainMessage(2, partIds_var));

				} catch (Exception e) {
					 
					e.printStackTrace();
					synGroupHandler.sendEmptyMessage(1);
				}
			}

		}).start();

	}

	/**
	 * The group owner adds the users directly and any other member invites them instead.
	 * Exceptions are swallowed, so the caller sees no failure.
	 */
	private void addMembersToGroup(final EMGroup group,
			final String[] newmembers) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (EMChatManager.getInstance().getCurrentUser()
							.equals(group.getOwner())) {
						EMGroupManager.getInstance().addUsersToGroup(group.getGroupId(),
								newmembers);
					} else {
						EMGroupManager.getInstance().inviteUser(group.getGroupId(),
								newmembers, null);
					}
				} catch (Exception e) {
				
				}
			}
		}).start();

	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and
	 * handleMessage runs on the UI thread.
	 */
	Handler synGroupHandler = new Handler() {// 同步环信群组成员


		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
	 
				break;
			case 2:
				String partIds_var = (String) msg.obj;
				// Looks for the group in the local cache first. If it is missing, fetches it from
				// the server and stores it locally.
				EMGroup group = EMGroupManager.getInstance()
						.getGroup(imGroupId);
				if (group == null) {
					try {
						group = EMGroupManager.getInstance()
								.getGroupFromServer(imGroupId);
						EMGroupManager.getInstance().createOrUpdateLocalGroup(
								group);
					} catch (EaseMobException e) {
						 
					}
				}
				List<String> memberList = new ArrayList<String>();
				// Turns each server user id into its IM user name: the lowercase md5 of a fixed
				// prefix joined with the id. So "7,9" yields two hashed names.
				String[] array_new = partIds_var.split(",");
				for (String single : array_new) {
					String userid_md5 = Util.md5("cootask_user" + single)
							.toLowerCase();
					memberList.add(userid_md5);
				}
				String[] newmembers = memberList.toArray(new String[] {});

				addMembersToGroup(group, newmembers);

				break;
			default:
				break;
			}

		}
	};
	
	
	/***
	 * 群组接口
	 */
	class LaunchTaskChat extends AsyncTask<Void, Void, JSONObject>{
		
		/**
		 * Instance-level copies that hide the activity's own cta and imGroupId fields.
		 * onPostExecute reads this imGroupId, the one passed to the constructor.
		 */
		private AppContext cta;
		private Activity activity;
		private String groupname_var;
		private WaitDialog waitDlg;
		private String partIds;
		private String taskId;
		/**环信群组id**/
		private String imGroupId;
		private String groupHeadsIds;
		
		/**
		 * Captures the new IM group id and the member data needed to register the chat with the
		 * server and then open it.
		 */
		public LaunchTaskChat(Activity acti,String groupname,String partIds,String imGroupId,String groupHeadsIds,String taskId) {
			 
			this.activity=acti;
			this.groupname_var=groupname;
			this.partIds=partIds;
			this.imGroupId=imGroupId;
			this.groupHeadsIds=groupHeadsIds;
			this.taskId=taskId;
			cta = (AppContext) acti.getApplicationContext();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());

			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);

				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "createGroup");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("groupname", groupname_var);
				// Unlike the TaskService calls, this request carries no deviceType.
				paramJson.put("partIds", partIds);

				try {
					return new JSONObject(ReqServer._postJson("http://www.workhub.example:12544", paramJson));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			 
			if (result != null) {
				try {
					if (result.getString("result").equals("0")) {
						// Writes the server's group id into the activity's groupId field, so the
						// chat and later results use it.
						groupId =result.getString("groupId");
						Toast.makeText(activity, "添加群组成功", Toast.LENGTH_SHORT).show();					

						Intent intent = new Intent(activity, ChatActivity.class);
						// it is group chat
						intent.putExtra("groupId_local",groupId);
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", imGroupId);
						intent.putExtra("groupHeads", groupHeadsIds);
						activity.startActivity(intent);
						// The chat opens and this screen finishes before CommitTaskChatToServer
						// links the group to the task. The return then skips the failure handling
						// below.
						activity.finish();
						new CommitTaskChatToServer(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),groupId,imGroupId,taskDynamic.getTaskId()).execute();
						return;
					} 
				} catch (JSONException e) {

				}

			}
			// Reached on a null reply, a non-"0" result, or a JSON error. The launch guard is
			// cleared so the user can try again.
			isLaunchChat = false;
			Toast.makeText(activity, "发起群聊失败", Toast.LENGTH_SHORT).show();
		
		}
	}
	/**
	 *如果创建人不在群聊中，发起群聊时将其包括进聊天成员；列表为空时返回null
	 */
	private List<ContactPeople> getChatUserIds(String createId,String createrHeadId,List<ContactPeople> showlist){

		// Returns null for a null or empty list. Otherwise it appends the creator when absent,
		// changing the list passed in and returning that same list.
		if( showlist ==null || showlist.isEmpty()){
			showlist= null;
		}else{
			boolean isExistInlist  = false;
			for(ContactPeople cp:showlist){
				if(cp.getUserId().equals(createId)){
					isExistInlist = true;
					break;
				}
			}
			
			if(!isExistInlist){
				ContactPeople cp_create=new ContactPeople();
				cp_create.setUserId(createId);
				cp_create.setHeadId(createrHeadId);
				showlist.add(cp_create);
			}

		}
		return showlist;
	}
	/**
	 *负责人和参与人发起群聊
	 */
	 
	 private void launchTaskChat(){
		// Builds the chat member list from the participants, the header and the creator, then
		// either creates a new IM group or reuses the existing one.
		if (!isLaunchChat) {
			isLaunchChat = true;
				if (taskDynamic == null) {
					isLaunchChat = false;
				} else {
					String taskName = ""; 
					String headerId = ""; // 负责人id
					String createrId = "";// 创建人id
					String createrHeadId = "";// 创建人头像ID
					String headerHeadId = "";// 负责人头像

					headerId = taskDynamic.getHeaderId();
					createrId = taskDynamic.getCreateId();
					createrHeadId = taskDynamic.getCreaterHeadId();
					headerHeadId = taskDynamic.getHeaderimgId();
					
					// Works on a new list so that appending the header and creator leaves the
					// task's own participant list unchanged.
					List<ContactPeople> partList=new ArrayList<ContactPeople>(); 

					if (taskDynamic.getTakePartList() != null
							&& !taskDynamic.getTakePartList().isEmpty()) {
						partList.addAll(taskDynamic.getTakePartList());
					}

					// 环信群组需要将负责人也作为成员
					ContactPeople cp_header = new ContactPeople();
					// The header is appended without a duplicate check. getChatUserIds checks only
					// for the creator.
					cp_header.setUserId(headerId);
					cp_header.setHeadId(headerHeadId);
					partList.add(cp_header);
					 
					taskName = taskDynamic.getTaskName();
					List<ContactPeople> chatUserList = getChatUserIds(createrId,createrHeadId,partList);

					// At least 3 members are required. For example, one participant plus a header
					// who is also the creator gives 2 and is rejected, while a different creator
					// would make 3.
					if (chatUserList == null || chatUserList.size() < 3) {
						Toast.makeText(this, "群聊人员少于3人，不能发起群聊",
								Toast.LENGTH_SHORT).show();
						
						
						isLaunchChat = false;
						if (launchChatDialog != null) {
							launchChatDialog.close();
						}
					} else {
						// The server id string, the group avatar ids and the IM user names are all
						// derived by Util from the same chat list and the login id.
						String partIds = Util.getLocalMembers(chatUserList,
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));								
						String groupHeadsIds = Util.getChatGroupHeadsId(chatUserList);
						List<String> membersList = Util.getRegisterHuanxinUserIds(chatUserList, cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
						
						String[] newmembers = membersList.toArray(new String[] {});
						// With no IM group known yet, a new one is created and then registered
						// with the server.
						if(TextUtils.isEmpty(imGroupId)){
								launchChat(taskName, newmembers, partIds,groupHeadsIds);
							}else{
								EMGroup group = EMGroupManager.getInstance()
										.getGroup(imGroupId);
								if (group == null) {
									try {
										 group = EMGroupManager.getInstance()
													.getGroupFromServer(imGroupId);
										EMGroupManager.getInstance().createOrUpdateLocalGroup(
												group);
									} catch (EaseMobException e) {
										e.printStackTrace();
										if (launchChatDialog != null) {
											launchChatDialog.close();
										}
										
									}
								}
								
								
								// If neither the cache nor the server has the group, a new one is
								// created as if none had been recorded.
								if(group == null){
									 
								//环信上无该群组，重新创建
									launchChat(taskName, newmembers, partIds,groupHeadsIds);
								}else{
									if (launchChatDialog != null) {
										launchChatDialog.close();
									}
								// Member counts are compared only. A different count adds the
								// computed members before the chat opens, and an equal count opens
								// the chat at once.
								if(group.getMembers().size() != chatUserList.size()){
								 
									addMembersToChatGroup(group, newmembers,groupHeadsIds);
								}else{
									Intent intent = new Intent(this, ChatActivity.class);
									// it is group chat
									intent.putExtra("chatType", 2);
									intent.putExtra("groupId", imGroupId);
									intent.putExtra("groupId_local",groupId);
									intent.putExtra("groupHeads", groupHeadsIds);
									startActivity(intent);
									isLaunchChat = false;
									finish();
								}
								}
							    
							}
						

			 
					}

				}
    		}
			 
	 }
	/**
	 * 将成员加入环信群组后进入群聊
	 * @param fromGroup 环信群组
	 * @param newmembers
	 * @param groupHeadsIds
	 */
	private void addMembersToChatGroup(final EMGroup fromGroup,final String[] newmembers,final String groupHeadsIds) {
		// Adds the members on a worker thread, as owner or by invitation, and then opens the group
		// chat on the UI thread. If adding fails, the screen finishes without opening the chat.
		new Thread(new Runnable() {
			public void run() {
				try {
					if (EMChatManager.getInstance().getCurrentUser()
							.equals(fromGroup.getOwner())) {
						// 群主加人调用此方法
						EMGroupManager.getInstance().addUsersToGroup(fromGroup.getGroupId(), newmembers);
					} else {
						// 一般成员邀请
						EMGroupManager.getInstance().inviteUser(fromGroup.getGroupId(), newmembers, null);
					}						
					// Starting the activity and finishing must run on the UI thread, so they are
					// posted back from the worker.
					runOnUiThread(new Runnable() {
						public void run() {						 
							
							Intent intent = new Intent(LooktaskActivity.this, ChatActivity.class);
							// it is group chat
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", imGroupId);
							intent.putExtra("groupId_local", groupId);
							intent.putExtra("groupHeads", groupHeadsIds);
							startActivity(intent);
							isLaunchChat = false;
							finish();
							}
					});
				} catch (Exception e) {
					e.printStackTrace();
					isLaunchChat = false;
					finish();
				}
			}
		}).start();
	}

	/**
	 * Creates a private IM group named after the task on a worker thread, then registers it with
	 * the server through LaunchTaskChat on the UI thread.
	 */
	private void launchChat(final String taskName,final String[] members,final String partIds,final String groupHeadsIds){
		new Thread(new Runnable() {
			public void run() {
				try {
					final EMGroup eg=EMGroupManager.getInstance().createPrivateGroup(taskName   , "", members, true);
					runOnUiThread(new Runnable() {
						public void run() {
							// Stores the new IM id before the server registration runs, so this
							// screen's state already points at the created group.
							imGroupId = eg.getGroupId();
							if (launchChatDialog != null) {
								launchChatDialog.close();
							}
							new LaunchTaskChat(LooktaskActivity.this,taskName,partIds,eg.getGroupId(),groupHeadsIds,taskDynamic.getTaskId()).execute();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// If creation fails, the dialog closes, the launch guard is cleared and an
					// error toast is shown. No server request is made.
					runOnUiThread(new Runnable() {
						public void run() {
							if (launchChatDialog != null) {
								launchChatDialog.close();
							}
							isLaunchChat = false;
							Toast.makeText(LooktaskActivity.this, "注册群组失败，无法发起群聊",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
