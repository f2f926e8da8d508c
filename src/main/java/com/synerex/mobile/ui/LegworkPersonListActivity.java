/*
 * Loads the field-visit records one person has submitted, shows them in a list and filters them by
 * keyword as the user types. onCreate reads the GoOut_Register extra. initComponents then sets the
 * title and wires the adapter and search box. Only when the device is online does it start
 * GetDatasTask and the click handler that opens LegworkDetailActivity. GetDatasTask keeps only the
 * records whose creator id equals the register's user id, copies them into newList and hands that
 * list to the adapter. Tapping the status icon of a record whose status is not "2" runs
 * ChangeStatusTask, and both tasks share one wait dialog.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.GoOut_Register;
import com.synerex.mobile.entity.ImageEntity;
import com.synerex.mobile.entity.Legwork;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LegworkPersonListActivity extends WrapActivity {

	private ListView legwork_lv;
	private LegWorkAdapter adapter;
	private List<Legwork> newList;// listview要加载的数据
	private List<Legwork> queryList;// listview通过关键字查询的数据
	private EditText query;// 关键字
	/**
	 * Person whose records are listed. It is null when the intent has no GoOut_Register extra;
	 * then the title is generic and no record passes the creator filter.
	 */
	private GoOut_Register goOutRegister;
	/**
	 * Shared by both tasks. GetDatasTask creates and shows it only on first use, while
	 * ChangeStatusTask reuses it with its own text.
	 */
	private WaitDialog waitDlg;
	/**
	 * Sent to the server as the request type and passed to the detail screen. It also decides
	 * whether each row's extra text view shows attachments or the creator's name.
	 */
	private int type = 2;// 外勤查询类型

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_legwork_list);

		Intent intent = getIntent();
		if (intent != null) {
			// getSerializableExtra returns null when the extra is absent, which leaves
			// goOutRegister null.
			this.goOutRegister = (GoOut_Register) intent
					.getSerializableExtra("GoOutRegister");
		}

		// Must run after setContentView, since it looks up views from that layout.
		initComponents();
	}

	private void initComponents() {

		// 设置标题
		TextView textView = (TextView) findViewById(R.id.title_maintitle);
		if (goOutRegister != null) {
			textView.setText(goOutRegister.getUserName() + "的外勤记录");
		} else {
			textView.setText("外勤记录");
		}
		legwork_lv = (ListView) findViewById(R.id.legwork_lv);
		adapter = new LegWorkAdapter();
		legwork_lv.setAdapter(adapter);
		// Both lists exist before any task can run, so the text watcher and onPostExecute never
		// see them null.
		newList = new ArrayList<Legwork>();
		queryList = new ArrayList<Legwork>();

		// 这个edittext是用来根据输入字符搜索的
		query = (EditText) findViewById(R.id.query);
		// Rebuilds queryList from newList on every edit by a case-sensitive substring match on
		// each record's content.
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// queryList is cleared and refilled in place, so the adapter keeps the same list
				// object across edits.
				queryList.clear();
				if (newList != null && !newList.isEmpty()) {
					for (Legwork leg : newList) {
						// An empty search string matches every record, because indexOf("") returns
						// 0; clearing the box therefore lists all records again.
						if (leg.getContent().indexOf(s.toString()) != -1) {
							queryList.add(leg);
						}
					}
				}
				if (s.length() < 0) {
					adapter.setList(newList);
				} else {
					adapter.setList(queryList);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// When offline, neither the load nor the click handler is set up, so the list stays empty
		// and rows do not respond to taps.
		if (new PhoneState(cta).isConnectedToInternet()) {
			new GetDatasTask().execute();
			legwork_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// position indexes whatever list the adapter holds at that moment, so a tap in
					// a filtered view opens the filtered record.
					Intent intent = new Intent(LegworkPersonListActivity.this,
							LegworkDetailActivity.class);
					intent.putExtra("objectId",
							adapter.getItem(position).getObjectId());
					intent.putExtra("Type", String.valueOf(type));
					startActivity(intent);
				}
			});

		} else {
			showDialog("请检查网络状态是否正常", this);
		}

	}

	@Override
	protected void initTopMenu() {
		// Clears what the parent put in the title bar and leaves only the back button.
		super.initTopMenu();

		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		Button backBtn = addLeftButton();
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Hides the soft keyboard before finishing when the window is not set to keep it
				// hidden and some view has focus, so the keyboard does not stay open after the
				// screen closes.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

					if (getCurrentFocus() != null)
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}
		});
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		// Sizes the button to its selector drawable. The left padding is 10 dip, while the other
		// paddings are raw pixels.
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the list it was last given by reference. Later changes to newList or queryList appear
	 * on the next notifyDataSetChanged.
	 */
	private class LegWorkAdapter extends BaseAdapter {

		private List<Legwork> legWorkList;

		public LegWorkAdapter() {
			legWorkList = new ArrayList<Legwork>();
		}

		public void setList(List<Legwork> legWorkList) {
			this.legWorkList = legWorkList;
			notifyDataSetChanged();
		}

		public void remove(Legwork lw) {
			// Removes from the current list without calling notifyDataSetChanged.
			legWorkList.remove(lw);
		}

		@Override
		public int getCount() {
			return legWorkList.size();
		}

		@Override
		public Legwork getItem(int position) {
			return legWorkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses rows through the Holder tag. The branches below set the icon, its listener and
		 * look_pic_tv's visibility each time, so a recycled row does not keep the state of an
		 * earlier record.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Holder holder;
			// Final copy for the click listener, which runs after getView has returned.
			final int position_var = position;
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if ("2".equals(getItem(position).getStatus())) {
				// 已执行
				holder.status_iv.setImageResource(R.drawable.photo_select);
				// Clears any listener left from a recycled row, so only records not marked "2" can
				// start ChangeStatusTask.
				holder.status_iv.setOnClickListener(null);
			} else {
				// 未执行
				holder.status_iv.setImageResource(R.drawable.photo_no_select);
				holder.status_iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 当外勤为未执行的情况下,点击图标,改变状态
						if (!"2".equals(getItem(position_var).getStatus())) {
							// 是未执行的情况下.
							if (new PhoneState(cta).isConnectedToInternet()) {
								// The task gets the record object itself, so its onPostExecute
								// changes the same instance the adapter shows.
								new ChangeStatusTask(getItem(position_var))
										.execute();
							} else {
								showDialog("请检查网络状态是否正常",
										LegworkPersonListActivity.this);
							}
						}
					}
				});
			}

			final Legwork lw = getItem(position);
			holder.startAddr_tv.setText(getItem(position).getAddress());
			holder.visit_content_tv.setText(getItem(position).getContent());
			// Shows only the first 16 characters of createTime.
			holder.date_tv.setText(getItem(position).getCreateTime().substring(
					0, 16));

			// With type 1, the extra text view opens the record's attachments; with any other
			// type, it shows the creator's name.
			if (type == 1) {
				// 查看附件
				if (lw.getFileList() != null && !lw.getFileList().isEmpty()) {
					holder.look_pic_tv.setVisibility(View.VISIBLE);
					holder.look_pic_tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Turns each MessageFile into an ImageEntity with id, size and name,
							// then opens the viewer at the first image.
							List<ImageEntity> ieList = new ArrayList<ImageEntity>();
							for (MessageFile mf : lw.getFileList()) {
								ImageEntity ie = new ImageEntity();
								ie.setFileId(mf.getFileId());
								ie.setFileLength(mf.getSizeNum());
								ie.setFileName(mf.getFilename());
								ieList.add(ie);
							}
							Intent intent_enter = new Intent(
									LegworkPersonListActivity.this,
									ImageDetailsActivity.class);
							// Casting to ArrayList selects the Serializable putExtra overload;
							// ieList is built as an ArrayList, so the cast succeeds.
							intent_enter.putExtra("imageEntityList",
									(ArrayList<ImageEntity>) ieList);
							intent_enter.putExtra("image_position", 0);
							startActivity(intent_enter);
						}
					});
				} else {
					holder.look_pic_tv.setVisibility(View.GONE);
				}
			} else {
				// 显示创建者
				holder.look_pic_tv.setVisibility(View.VISIBLE);
				holder.look_pic_tv.setText(getItem(position).getCreateName());

			}

			return convertView;
		}

		class Holder {
			View view;
			ImageView status_iv;
			TextView date_tv;
			TextView startAddr_tv;
			TextView visit_content_tv;
			TextView type_tv;
			TextView look_pic_tv;// 有可能是姓名也有可能是查看图片

			public Holder() {
				// Inflates legwork_item once for each new row and caches its child views for
				// reuse.
				view = LayoutInflater.from(LegworkPersonListActivity.this)
						.inflate(R.layout.legwork_item, null);
				status_iv = (ImageView) view.findViewById(R.id.status_iv);
				date_tv = (TextView) view.findViewById(R.id.date_tv);
				startAddr_tv = (TextView) view.findViewById(R.id.startAddr_tv);
				visit_content_tv = (TextView) view
						.findViewById(R.id.visit_content_tv);
				look_pic_tv = (TextView) view.findViewById(R.id.look_pic_tv);
			}
		}

	}

	/**
	 * Asks for up to 100 records starting at 1 for the logged-in user and the current type, then
	 * keeps those created by goOutRegister's user. Returns the server's result code, or null if
	 * any exception occurs.
	 */
	private class GetDatasTask extends AsyncTask<Void, Void, String> {
		private List<Legwork> lists;

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(LegworkPersonListActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
				waitDlg.show();
			}
			super.onPreExecute();
		}

		protected String doInBackground(Void... arg0) {
			try {

				// The sign is an MD5 of a fixed prefix plus the same timestamp string that is
				// sent, Base64-encoded like the timestamp.
				String timeStamp = Util.formatTimeString();
				String timeStamp_base64 = Base64Utils.encode(timeStamp
						.getBytes());
				String sign_start = "server" + timeStamp;
				String sign_md5 = Util.md5(sign_start);
				String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", timeStamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "LegworkSearchService");
				paramJson.put("service_Method", "objectList");
				// Falls back to an empty id when no login user id is stored.
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				paramJson.put("type", String.valueOf(type));
				JSONObject jsonObject = new JSONObject(ReqServer._postJson(
						"http://www.server.example:12544", paramJson));

				// Any code other than "0" goes straight to onPostExecute, and the list is not
				// parsed.
				if (!"0".equals(jsonObject.getString("result"))) {
					return jsonObject.getString("result");
				}

				// 开始处理json数据
				List<JSONObject> recordList = JsonRpcUtils
						.resolveJsonArray(jsonObject.getJSONArray("objectList"));

				// Filled only on success; onPostExecute reads it only when the result is "0".
				lists = new ArrayList<Legwork>();

				for (JSONObject jsnews : recordList) {
					Legwork lw = new Legwork();
					// Every field is read with getString, so a missing key throws JSONException.
					// The whole load then returns null, and nothing is shown.
					lw.setObjectId(jsnews.getString("objectId"));
					lw.setAddress(jsnews.getString("address"));
					lw.setLatitude(jsnews.getString("latitude"));
					lw.setLongitude(jsnews.getString("longitude"));
					lw.setContent(jsnews.getString("content"));
					lw.setStatus(jsnews.getString("status"));
					lw.setCreateTime(jsnews.getString("createTime"));
					lw.setCreateHeadId(jsnews.getString("createHeadId"));
					lw.setCreateName(jsnews.getString("createName"));
					lw.setShareTime(jsnews.getString("shareTime"));
					lw.setUpdateTime(jsnews.getString("updateTime"));
					lw.setCreateId(jsnews.getString("createId"));
					// 处理下 图片
					List<JSONObject> fileList_js = JsonRpcUtils
							.resolveJsonArray(jsnews.getJSONArray("fileList"));
					List<MessageFile> mfList = new ArrayList<MessageFile>();
					for (JSONObject jsonfile : fileList_js) {
						MessageFile mf = new MessageFile();
						mf.setFileId(jsonfile.getString("fileId"));
						mf.setFileThumbId(jsonfile.getString("fileThumbId"));
						mf.setFileType(jsonfile.getString("fileType"));
						mf.setFileUserId(jsonfile.getString("userId"));
						mf.setUsername(jsonfile.getString("username"));
						mf.setSizeNum(jsonfile.getString("sizeNum"));
						mf.setCreateTime(jsonfile.getString("createTime"));
						mf.setFilename(jsonfile.getString("filename"));
						mfList.add(mf);
					}
					lw.setFileList(mfList);
					// 处理下 人员
					List<JSONObject> userList_js = JsonRpcUtils
							.resolveJsonArray(jsnews.getJSONArray("userList"));
					List<ContactPeople> userList = new ArrayList<ContactPeople>();
					for (JSONObject jsonuser : userList_js) {
						ContactPeople cp = new ContactPeople();
						cp.setUserId(jsonuser.getString("userId"));
						cp.setUserName(jsonuser.getString("username"));
						cp.setHeadId(jsonuser.getString("headId"));
						userList.add(cp);
					}
					lw.setUserList(userList);
					// A record is kept only when createId equals the register's user id, so with
					// no register lists stays empty.
					if (goOutRegister != null) {
						if (lw.getCreateId().equals(goOutRegister.getUserId())) {
							lists.add(lw);
						}
					}

				}
				// Always "0" here, because other codes returned earlier.
				return jsonObject.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the dialog whatever the outcome.
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null)
				Log.v("TAG", "==_______result is null");
			else if ("0".equals(result)) {
				// Refills newList in place instead of replacing it, because the adapter may hold
				// this same reference.
				newList.clear();
				newList.addAll(lists);
				if (newList.isEmpty()) {
					Toast.makeText(LegworkPersonListActivity.this,
							goOutRegister.getUserName() + "未提交外勤记录给您", Toast.LENGTH_SHORT)
							.show();
				} else {
					adapter.setList(newList);
				}

			} else {
				// Shows a generic failure message and logs the server's code.
				Toast.makeText(LegworkPersonListActivity.this, "加载数据失败", Toast.LENGTH_SHORT)
						.show();
				Log.v("TAG", "==_______result is " + result);
			}
		}

	}

	/**
	 * Sends one record's new status and mirrors it locally on success. For example, status "1" is
	 * sent as "2" and then set to "2", while status "2" is sent as "1" and then set to "1".
	 */
	class ChangeStatusTask extends AsyncTask<Void, Void, String> {

		private Legwork legWork;

		public ChangeStatusTask(Legwork legWork) {
			this.legWork = legWork;
		}

		@Override
		protected void onPreExecute() {
			// Creates the shared dialog if needed, and always shows it with this task's text.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(LegworkPersonListActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {

				String timeStamp = Util.formatTimeString();
				String timeStamp_base64 = Base64Utils.encode(timeStamp
						.getBytes());
				String sign_start = "server" + timeStamp;
				String sign_md5 = Util.md5(sign_start);
				String sign_base64 = Base64Utils.encode(sign_md5.getBytes());
				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", timeStamp_base64);
				paramJson.put("sign", sign_base64);
				paramJson.put("service_Type", "LegworkService");
				paramJson.put("service_Method", "status");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("objectId", legWork.getObjectId());
				// "2" is sent as "1"; every other status is sent as "2".
				if ("2".equals(legWork.getStatus())) {
					paramJson.put("status", "1");
				} else {
					paramJson.put("status", "2");
				}

				JSONObject jsonObject = new JSONObject(ReqServer._postJson(
						"http://www.server.example:12544", paramJson));

				// Returns the raw result code; null means the request or parsing threw.
				return jsonObject.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null)
				Log.v("TAG", "==_______result is null");
			else if ("0".equals(result)) {
				// "1" becomes "2"; every other status becomes "1".
				if ("1".equals(legWork.getStatus())) {
					legWork.setStatus("2");
				} else {
					legWork.setStatus("1");
				}
				// The record is the adapter's own instance, so a refresh is enough to redraw its
				// icon and listener.
				adapter.notifyDataSetChanged();
			} else {
				// Shows the failure together with the server's code and logs it.
				Toast.makeText(LegworkPersonListActivity.this,
						"获取数据失败" + result, Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______result is " + result);
			}
		}
	}
}
