/*
 * Shows the topics of one circle, passed in the intent under "circle", in a pull-to-refresh list
 * that loads 25 topics per page from a JSON service, and lets the user open a topic or post a new
 * one. onCreate reads the circle, then findView wires the list through initPullToRefreshListView,
 * which builds the adapter and calls addDate for the first load. getDatas builds a signed request
 * and runs GetDataTask. The task parses the reply into the shared dynamicList field in the
 * background, and onPostExecute either replaces the adapter contents (page 1) or appends to them
 * (later pages). The currentpage field records the page last requested and is stepped back when a
 * load fails.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.CircletopicAdapter;
import com.synerex.mobile.entity.Circle;
import com.synerex.mobile.entity.Circletopic;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.Note;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.OnRefreshListener2;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinglecircleActivity extends WrapActivity {

	private TextView textView_title;
	private PullToRefreshListView circle_all_lv;

	/**
	 * Set in getDatas before the task starts, and only when online; pull-up asks for currentpage +
	 * 1 and onPostExecute compares it with 1 to choose replace or append.
	 */
	private int currentpage;

	/**
	 * Filled on the background thread and read in onPostExecute; each load assigns a fresh list,
	 * and a failed load sets it to null.
	 */
	private List<Circletopic> dynamicList;

	private CircletopicAdapter adapter;
	private TextView rightBtn;
	private Circle circle;
	private WaitDialog waitDlg;
	/**
	 * Request code for PostingActivity, matched again in onActivityResult.
	 */
	private final int ENTER_NEW_CIRCLE_TOPIC = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before findView, because findView uses the circle for the title and the first load
		// reads its circle id.
		circle = (Circle) getIntent().getSerializableExtra("circle");
		setContentView(R.layout.single_circle);
		findView();
	}

	private void addDate() {
		if (waitDlg == null) {
			waitDlg = new WaitDialog(this);
			waitDlg.setStyle(1);
		}
		waitDlg.setText("正在加载数据，请稍等");
		// Skipping the dialog and the load while finishing avoids showing a dialog on an activity
		// that is going away.
		if (!isFinishing()) {
			waitDlg.show();
			getDatas(1, 1);
		}
	}

	public void initPullToRefreshListView(
			PullToRefreshListView refreshListView) {
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setOnRefreshListener(new MyOnRefreshListener2(
				refreshListView));
		// The adapter gets the logged-in user id from shared preferences, or an empty string when
		// none is stored.
		adapter = new CircletopicAdapter(SinglecircleActivity.this,
				cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
		circle_all_lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		circle_all_lv
				.setOnItemClickListener(clickItem);
		addDate();
	}

	private OnItemClickListener clickItem = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// List positions are one ahead of adapter.list, so position 1 opens list item 0;
			// position 0 and positions past the list size are ignored.
			if (position <= adapter.list.size() && position > 0) {// 做越界处理
				Intent intent = new Intent(SinglecircleActivity.this,
						CircletopicdetailActivity.class);
				final Circletopic cp = adapter.list.get(position - 1);
				intent.putExtra("circletopic", cp);
				SinglecircleActivity.this.startActivity(intent);
			}

		}
	};

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView_title = (TextView) findViewById(R.id.title_maintitle);
		textView_title.setText("全部频道");

		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// addRightNewButton returns rightTitle itself after adding the create button, so the click
		// listener covers the whole right area.
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_post = new Intent(SinglecircleActivity.this,
						PostingActivity.class);
				intent_post.putExtra("circle", circle);
				startActivityForResult(intent_post, ENTER_NEW_CIRCLE_TOPIC);
			}
		});
	}

	private LinearLayout addRightNewButton() {
		rightBtn = new TextView(this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		// The left, top and bottom padding are raw pixels, while the right padding is converted
		// from 10dp.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	class MyOnRefreshListener2 implements
			OnRefreshListener2<ListView> {

		/**
		 * The list argument is not kept; the listener works through the activity's fields.
		 */
		public MyOnRefreshListener2(
				PullToRefreshListView refreshListView) {
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The "last updated" label shows the current date and time in abbreviated form.
			String label = DateUtils.formatDateTime(
					getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// Pulling down reloads page 1, which replaces the adapter contents.
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pulling up asks for the next page, which is appended; after page 2 loads, the next
			// pull asks for 3.
			getDatas(currentpage + 1, 1);
		}

	}

	private void findView() {
		circle_all_lv = (PullToRefreshListView) findViewById(R.id.circle_all_lv);
		initPullToRefreshListView(circle_all_lv);
		// textView_title is set in initTopMenu, so the null check keeps the circle name from being
		// applied before that view is known.
		if (circle != null && textView_title != null) {
			textView_title.setText(circle.getCircleName());
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case ENTER_NEW_CIRCLE_TOPIC:
					if (data.getSerializableExtra("circletopic") != null) {
						Circletopic circletopic = (Circletopic) data
								.getSerializableExtra("circletopic");
						if (null != circletopic
								&& !TextUtils.isEmpty(circletopic
										.getDynamicId())) {
							// A posted topic with a non-empty dynamicId is put at the top without
							// a server reload.
							adapter.addCircleTopicToFirst(0, circletopic);
							adapter.notifyDataSetChanged();
						}
					} else {
						// When the poster returns no topic, the whole list is reloaded from page 1
						// instead.
						getDatas(1, 1);
					}
					break;
				}
			}
		}
	}

	public void getDatas(int pageIndex, int action) {
		PhoneState phoneState = new PhoneState(this);
		if (phoneState.isConnectedToInternet()) {
			currentpage = pageIndex;
			final String formatTimestamp = Util.formatTimeString();
			final String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			// The sign is Base64 of Util.md5 over "server" plus the timestamp, and the timestamp
			// is also sent Base64-encoded.
			final String sign_start = "server" + formatTimestamp;
			final String signMd5 = Util.md5(sign_start);
			final String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CircleService");
				paramJson.put("service_Method", "dynamicListByCircleId");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// circleId is left out of the request when the circle has no id.
				if (!TextUtils.isEmpty(circle.getCircleId()))
					paramJson.put("circleId", circle.getCircleId());
				// startNumber carries the page index, not an item offset; with pageSize 25, page 2
				// is the second block of 25.
				paramJson.put("startNumber", String.valueOf(pageIndex));
				paramJson.put("pageSize", String.valueOf(25));
				GetDataTask gt = new GetDataTask(paramJson);
				gt.execute();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// When offline, currentpage is left unchanged; the wait dialog is closed and the pull
			// animation is stopped so the list does not stay in its loading state.
			if (waitDlg != null && waitDlg.isShowing())
				waitDlg.close();
			circle_all_lv.onRefreshComplete();
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {

		private JSONObject mParamJson;

		public GetDataTask(JSONObject paramJson) {
			this.mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Any missing key in a topic, reply or file entry throws, and the catch below
				// returns null, so the whole page is dropped rather than shown partly.
				JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544",mParamJson));
				JSONArray typesJsonArray = result.getJSONArray("dynamicList");
				List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
				dynamicList = new CopyOnWriteArrayList<Circletopic>();
				for (JSONObject jsnews : auditList) {
					Circletopic cp = new Circletopic();
					cp.setHeadId(jsnews.getString("headId"));
					cp.setDynamicId(jsnews.getString("dynamicId"));
					cp.setDynamicUserName(jsnews.getString("dynamicUserName"));
					cp.setDynamicContent(jsnews.getString("dynamicContent"));
					cp.setDynamicTime(jsnews.getString("dynamicTime"));
					cp.setPraiseFlag(jsnews.getString("praiseFlag"));
					cp.setPraiseCount(jsnews.getString("praiseCount"));
					
					JSONArray replayArray = jsnews.getJSONArray("replayList");
					List<JSONObject> replayList = JsonRpcUtils.resolveJsonArray(replayArray);
					List<Note> noteList = new ArrayList<Note>();
					for (JSONObject jsnote : replayList) {
						Note note = new Note();
						note.setComId(jsnote.getString("replayId"));
						note.setContent(jsnote.getString("replayContent"));
						note.setUsername(jsnote.getString("replayUserName"));
						note.setCreateTime(jsnote.getString("replayTime"));
						note.setHeadId(jsnote.getString("headId"));
						noteList.add(note);
					}
					cp.setNoteList(noteList);
					
					JSONArray fileListArray = jsnews.getJSONArray("fileList");
					List<JSONObject> fileList_js = JsonRpcUtils.resolveJsonArray(fileListArray);
					List<MessageFile> fileList = new ArrayList<MessageFile>();
					for (JSONObject js : fileList_js) {
						MessageFile mf = new MessageFile();
						mf.setFileId(js.getString("fileId"));
						mf.setFileThumbId(js.getString("fileThumbId"));
						mf.setFilename(js.getString("filename"));
						mf.setSizeNum(js.getString("sizeNum"));
						mf.setCreateTime(js.getString("createTime"));
						mf.setUsername(js.getString("username"));
						mf.setFileUserId(js.getString("userId"));
						mf.setFileType(js.getString("fileType"));
						fileList.add(mf);
					}
					cp.setFileList(fileList);
					dynamicList.add(cp);
				}

				// The raw response is returned so onPostExecute can check its "result" code, while
				// the parsed topics travel through dynamicList.
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (waitDlg.isShowing())
				waitDlg.close();
			circle_all_lv.onRefreshComplete();
			// A failed load steps the page back, so a retry asks for the same page again: if page
			// 3 fails, currentpage becomes 2 and the next pull-up requests 3.
			if (result == null) {
				dynamicList = null;
				if (currentpage > 1)
					currentpage--;
			} else {
				super.onPostExecute(result);
				try {
					// The adapter changes only when "result" is "0"; any other code leaves the
					// list as it was.
					if (result.getString("result").equals("0")) {
						if (currentpage == 1) {
							adapter.clear();
							adapter.setDateList(dynamicList);
						} else {
							adapter.addCircleTopics(dynamicList);
						}
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
