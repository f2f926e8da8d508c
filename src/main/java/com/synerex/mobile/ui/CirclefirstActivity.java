/*
 * Shows a screen of channels (circles) and a pull-to-refresh list of recent posts, both loaded
 * from the same JSON service. On creation a background thread fetches the circle list, and
 * circleEightHandler fills a grid with the first seven circles plus a final "more" cell. Only
 * after that handler runs, on success or failure, is the post list set up, and it asks GetDataTask
 * for page 1. The field currentpage is shared by getDatas, the refresh listener and GetDataTask,
 * so each pull-up asks for the next page and a failed load steps it back. The title-bar button
 * rotates and opens a popup whose two actions start activities for a result, and onActivityResult
 * puts the new circle or post at the front.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.CircleEightAdapter;
import com.synerex.mobile.adapter.CircletopicAdapter;
import com.synerex.mobile.entity.Circle;
import com.synerex.mobile.entity.Circletopic;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.Note;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CircleMoreView;
import com.synerex.mobile.view.TitlePopup;
import com.synerex.mobile.view.TitlePopup.OnItemOnClickListener;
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

/**
 * Activity for the circle overview; the list adapter does not exist until circleEightHandler has
 * handled its first message.
 */
public class CirclefirstActivity extends WrapActivity {

	private com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView circle_all_lv;
	private GridView circle_eight_gv;
	private CircleEightAdapter eightAdapter;
	private CircletopicAdapter adapter;
	private List<Circletopic> dynamicList;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int ENTER_NEW_CIRCLE = 1;
	private final int ENTER_NEW_CIRCLE_TOPIC = 2;
	/**
	 * Page index last requested by getDatas, starting at 1; onPostExecute lowers it by one when a
	 * load fails.
	 */
	private int currentpage;
	/**
	 * Title-bar button view; its tag is 1 while it is rotated open and the popup is showing, and 0
	 * or null otherwise.
	 */
	private TextView rightBtn;
	private CircleMoreView moreView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.circle_first);
		// Starts the async chain: the circle request runs first, and its handler then sets up the
		// post list.
		findView();
	}

	private void addDate() {
		// Always loads page 1; the second argument is not read by getDatas.
		getDatas(1, 1);
	}

	/**
	 * Called from circleEightHandler, so each circle reload builds a new adapter for the logged-in
	 * user id (empty string if none stored) and reloads page 1 of the posts.
	 */
	public void initPullToRefreshListView(
			com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView rtflv) {
		rtflv.setMode(Mode.BOTH);
		rtflv.setOnRefreshListener(new MyOnRefreshListener2(rtflv));
		adapter = new CircletopicAdapter(this, cta.sharedPreferences.getString(
				cta.LOGIN_USER_ID, ""));
		circle_all_lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		circle_all_lv.setOnItemClickListener(clickItem);
		addDate();

	}

	protected void initTopMenu() {
		super.initTopMenu();
		// Both title areas are emptied so that the buttons added below are the only ones shown.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		// 加标题
		TextView title_maintitle = (TextView) findViewById(R.id.title_maintitle);
		title_maintitle.setText("全部频道");

		// 左侧加默认的返回按钮
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 右侧加新增按钮
		rightTitle = addRightNewButton();
		rightTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tag of 1 means the popup was opened by the last tap, so this tap only rotates
				// the button back.
				if (rightBtn.getTag() != null
						&& ((Integer) rightBtn.getTag()).intValue() == 1) {
					addCancleAni();
				} else {
					addClickAni();
					openTitlePop(v);
				}
			}
		});

	}
	private void openTitlePop(View v) {
		TitlePopup titlepop = new TitlePopup(this);
		titlepop.addAction("建频道");
		titlepop.addAction("发帖子");
		titlepop.setItemOnClickListener(new OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					// Creating a channel needs the cached login user; with no cache nothing
					// happens, and with an empty region id a toast is shown instead.
					if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						if(!TextUtils.isEmpty(contact.getRegionId())){
							Intent intent_takepart = new Intent(
									CirclefirstActivity.this,
									CircleNewActivity.class);
							startActivityForResult(intent_takepart, ENTER_NEW_CIRCLE);
						}else{
							Toast.makeText(CirclefirstActivity.this, "当前用户没有所在公司,不能创建频道!", Toast.LENGTH_LONG).show();
						}
					}
					break;
				case 1:
					Intent intent_post = new Intent(
							CirclefirstActivity.this,
							PostingActivity.class);
					startActivityForResult(intent_post, ENTER_NEW_CIRCLE_TOPIC);
					break;
				}
			}
		});
		// Rotates the button back however the popup is closed, including by an item tap or a touch
		// outside it.
		titlepop
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						addCancleAni();
					}
				});
		titlepop.showRight(v);
	}
	private void addClickAni() {
		// Rotates from 0 to -45 degrees around the view centre over 500 ms, and fillAfter keeps
		// the button at -45 after the animation ends.
		RotateAnimation animation = new RotateAnimation(0, -45,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		animation.setInterpolator(new LinearInterpolator());// 匀速运动
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(1);
	}

	/**
	 * Mirror of addClickAni: rotates from -45 back to 0 and clears the open flag to 0.
	 */
	private void addCancleAni() {
		RotateAnimation animation = new RotateAnimation(-45, 0,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		animation.setInterpolator(new LinearInterpolator());// 匀速运动
		animation.setDuration(500);
		animation.setFillAfter(true);
		rightBtn.clearAnimation();
		rightBtn.startAnimation(animation);
		rightBtn.setTag(0);
	}

	private LinearLayout addRightNewButton() {
		rightBtn = new TextView(CirclefirstActivity.this);
		setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
		// Left padding is 10 raw pixels, while the right padding is 10 dp converted to pixels by
		// DimenUtil.
		rightTitle.setPadding(10, 4, DimenUtil.dip(CirclefirstActivity.this, 10), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	private void findView() {
		circle_all_lv = (PullToRefreshListView) findViewById(R.id.circle_all_lv);
		circle_eight_gv = (GridView) findViewById(R.id.circle_eight_gv);
		getEightCircleList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回码-1成功，0失败
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an Intent is ignored, even when resultCode is RESULT_OK.
		if (data == null)
			return;

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ENTER_NEW_CIRCLE:
				Circle c = (Circle) data.getSerializableExtra("circle");
				// The reload is asynchronous; until its handler swaps in a new adapter, the circle
				// returned here is shown at the front of the current grid.
				getEightCircleList();
				if (eightAdapter != null) {
					eightAdapter.circleList.add(0, c);
					eightAdapter.notifyDataSetChanged();
				}
				
				break;
			case ENTER_NEW_CIRCLE_TOPIC:
				Circletopic circletopic = (Circletopic)data.getSerializableExtra("circletopic");
				// The post is prepended only if the extra was returned; otherwise the list stays
				// as it was.
				if(circletopic!=null) {
					adapter.addCircleTopicToFirst(0, circletopic);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

	}
	
	private void getEightCircleList() {
		new Thread(new Runnable() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// Request signature: the timestamp is sent Base64-encoded, and sign is the Base64
				// of Util.md5 applied to "server" followed by the same raw timestamp.
				String formatTimestamp = Util.formatTimeString();
				 String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				 String sign_start = "server"+formatTimestamp;
				 String signMd5 = Util.md5(sign_start);
				 String signBase64 = Base64Utils.encode(signMd5.getBytes());
				 
				 JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign", signBase64);
						paramJson.put("service_Type", "CircleService");
						paramJson.put("service_Method", "getCircleList");
						paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""));
						// Asks for one page of up to 500 circles starting at 1, so the whole list
						// normally arrives in a single response.
						paramJson.put("startNumber", String.valueOf(1));
						paramJson.put("pageSize", "500");
						// Company and department ids are added only when the login user is cached.
						if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
							paramJson.put("companyId", contact.getCompanyId());
							paramJson.put("departmentId", contact.getDepartId());
						}
						//请求
						JSONObject response = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
						// Message 2 carries the parsed response; any failure in building, sending
						// or parsing sends message 1, which still sets up the post list.
						circleEightHandler.sendMessage(circleEightHandler.obtainMessage(2, response));
					} catch (Exception e) {
						e.printStackTrace();
						circleEightHandler.sendEmptyMessage(1);
					}
			}
		}).start();
		
	}
	/**
	 * Created as a field, so it is bound to the main thread's looper and handleMessage may touch
	 * views.
	 */
	Handler circleEightHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initPullToRefreshListView(circle_all_lv);
				break;
			case 2:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					// A response without circleList throws JSONException; the grid is then left
					// unchanged, but the list is still set up below.
					JSONArray noteJsonArray = obj.getJSONArray("circleList");
					List<JSONObject> summaryJsonList = JsonRpcUtils
							.resolveJsonArray(noteJsonArray);
					final List<Circle> circleLists = new ArrayList<Circle>();
					if (summaryJsonList != null && !summaryJsonList.isEmpty())
						for (JSONObject js : summaryJsonList) {
							Circle c = new Circle();
							c.setCircleId(js.getString("circleId"));
							c.setCircleName(js.getString("circleName"));
							c.setDescription(js.getString("description"));
							c.setCircleTime(js.getString("circleTime"));
							c.setUsername(js.getString("username"));
							c.setUserId(js.getString("userId"));
							circleLists.add(c);
						}
					List<Circle> eightList = new ArrayList<Circle>();
					// Keeps at most seven circles for the grid; for example 10 circles give 7
					// cells plus the "more" cell, and 3 circles give 4 cells.
					if(!circleLists.isEmpty() && circleLists.size()>7) {
						for(int i=0;i<7;i++)
							eightList.add(circleLists.get(i));
					} else {
						eightList.addAll(circleLists);
					}
					// Placeholder cell with only a name set; it is always the last grid item.
					Circle c8 = new Circle();
					c8.setCircleName("更多");
					eightList.add(c8);
					eightAdapter = new CircleEightAdapter(CirclefirstActivity.this, eightList, 0);
					circle_eight_gv.setAdapter(eightAdapter);
					circle_eight_gv.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							// A tap on the last cell opens a popup with the full parsed list, not
							// just the seven shown.
							if(position==eightAdapter.getCount()-1) {
								moreView = new CircleMoreView(CirclefirstActivity.this, circleLists);
								moreView.showAtLocation(arg1, Gravity.TOP, 0, 0);
							} else {
								Circle c = (Circle)eightAdapter.getItem(position);
								Intent inten = new Intent(CirclefirstActivity.this,SinglecircleActivity.class);
								inten.putExtra("circle", c);
								startActivity(inten);
							}
						}
					});
					eightAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether parsing succeeded or not, so posts load even when the grid fails.
				initPullToRefreshListView(circle_all_lv);
				break;
			}
		}
	};
	/**
	 * Loads one page of posts; pageIndex is sent as startNumber with a page size of 25, and action
	 * is unused.
	 */
	public void getDatas(int pageIndex, int action) {
		PhoneState phoneState = new PhoneState(this);
		// When offline, only the refresh indicator is stopped and currentpage keeps its old value.
		if (phoneState.isConnectedToInternet()) {
			// Set before the request so that onPostExecute knows whether to replace or append.
			currentpage = pageIndex;
			 String formatTimestamp = Util.formatTimeString();
			 String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			 String sign_start = "server"+formatTimestamp;
			 String signMd5 = Util.md5(sign_start);
			 String signBase64 = Base64Utils.encode(signMd5.getBytes());
			 
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CircleService");
				paramJson.put("service_Method", "allDynamicList");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				int startNum = pageIndex;
				paramJson.put("startNumber", String.valueOf(startNum));
				paramJson.put("pageSize", String.valueOf(25));
				GetDataTask getDataTask = new GetDataTask(paramJson);
				getDataTask.execute();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			circle_all_lv.onRefreshComplete();
		}
	}
	/**
	 * Runs one post-list request off the main thread; it builds dynamicList in the background and
	 * applies it to the adapter in onPostExecute.
	 */
	class GetDataTask extends AsyncTask<Void, Void, JSONObject> {

		private JSONObject mParamJson;

		public GetDataTask(JSONObject paramJson) {
			mParamJson = paramJson;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressWarnings("unused")
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// 发网络请求
				JSONObject result = new JSONObject(ReqServer._postJson("http://api.example:12544", mParamJson));
				JSONArray typesJsonArray = result.getJSONArray("dynamicList");
				List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
				// The shared field is replaced with a fresh list on the background thread and read
				// afterwards in onPostExecute.
				dynamicList = new CopyOnWriteArrayList<Circletopic>();
                Circletopic cp = null;
				for (JSONObject jsnews : auditList) {
					cp = new Circletopic();
					cp.setHeadId(jsnews.getString("headId"));
					cp.setDynamicId(jsnews.getString("dynamicId"));
					cp.setDynamicUserName(jsnews
							.getString("dynamicUserName"));
					cp.setDynamicContent(jsnews.getString("dynamicContent"));
					cp.setDynamicTime(jsnews.getString("dynamicTime"));
					cp.setPraiseFlag(jsnews.getString("praiseFlag"));
					cp.setPraiseCount(jsnews.getString("praiseCount"));
					// Each post must carry replayList and fileList arrays; a missing one throws,
					// and the whole page is treated as failed.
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
                
                // The raw response is returned so that onPostExecute can check its result code.
                return result;

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception ends here, and the null tells onPostExecute that the load failed.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Stops the pull indicator on every outcome.
			circle_all_lv.onRefreshComplete();
			if(result==null){
				dynamicList = null;
				// Steps back so that the next pull-up asks for the same page again; if page 3
				// fails, currentpage becomes 2 and the next pull-up requests 3.
				if (currentpage > 1)
					currentpage--;
			}else{

				super.onPostExecute(result);
				try {
					// Data is applied only when result is "0": page 1 replaces the list and later
					// pages are appended.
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
	/**
	 * 下拉刷新、加载更多监听器
	 */
	class MyOnRefreshListener2 implements
			OnRefreshListener2<ListView> {

		/**
		 * The argument is not stored; the listener works through the refreshView passed to each
		 * callback.
		 */
		public MyOnRefreshListener2(PullToRefreshListView ptflv) {
		}

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The label shows the current date and time in abbreviated form.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// Do work to refresh the list here.
			getDatas(1, 1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-up requests the page after the last one requested; a failed load has already
			// lowered currentpage.
			getDatas(currentpage + 1, 1);
		}
	}

	private OnItemClickListener clickItem = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is skipped and position n opens list item n-1, so position 1 opens the
			// first post and valid positions run from 1 to the list size.
			if (position <= adapter.list.size() && position > 0 ) {
				Intent intent = new Intent(CirclefirstActivity.this,
						CircletopicdetailActivity.class);
				Circletopic cp = adapter.list.get(position-1);
				intent.putExtra("circletopic", cp);
				startActivity(intent);
			}
		}
	};
	
}
