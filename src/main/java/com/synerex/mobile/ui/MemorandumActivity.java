/*
 * Shows the signed-in user's notes in a grid, with tabs for all, picture and voice notes, a text
 * filter, and long-press delete. Each tab click and each return from the editor starts a
 * GetDatasTask, which posts a signed request, fills the shared lists field and hands it to
 * MedorandumAdapter. Typing in the query box copies matching entries from lists into queryList and
 * swaps that into the adapter. DeleteTask asks the server to delete one note and then removes it
 * from the adapter's current list. Both tasks share one WaitDialog through waitDlg, and most user
 * actions also write a UserLog row through userLogDao.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Memorandum;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemorandumActivity extends WrapActivity {
	private InputMethodManager inputMethodManager;
	private EditText query;
	private ImageButton clearSearch;
	private TextView all_tv;
	private TextView pic_tv;
	private TextView voice_tv;
	private View view_all;
	private View view_pic;
	private View view_voice;
	private GridView memorandum_grid;
	/**
	 * Reused filter buffer; it is cleared and refilled on every keystroke, and the adapter may
	 * hold this same reference.
	 */
	private List<Memorandum> queryList;
	/**
	 * Pop-in and pop-out animations for a row's delete label, built once in initComponents and
	 * shared by every row.
	 */
	private ScaleAnimation scaleAnimation;
	private ScaleAnimation disScaleAnimation;
	
	//颜色组    
    public final int [] colors =new int [] {    
        R.color.holo_blue_bright,R.color.holo_green_light,R.color.holo_orange_dark,    
        R.color.holo_purple,R.color.holo_pink_light, R.color.holo_DarkTurquoise,
        R.color.holo_DoderBlue,R.color.holo_Orchid
        };  
		/**
		 * Shared by both AsyncTask types; each onPostExecute closes it and sets it to null, so the
		 * next task's onPreExecute builds a new one.
		 */
		private WaitDialog waitDlg;
		/**
		 * Full result of the last load; the GetDatasTask constructor replaces it with a new empty
		 * list, and doInBackground fills it.
		 */
		private List<Memorandum> lists;
		private MedorandumAdapter adapter;
		private RelativeLayout blank_prom_icon_rl;
		private TextView blank_prom_icon_tv;
		private TextView blank_prom_icon_tip;
		UserLogDao userLogDao;
		/**
		 * Overwritten by each logged action just before it is saved, so it only ever holds the
		 * most recent entry.
		 */
		UserLog userLog=null;//用户日志对象
		/**
		 * Request codes for startActivityForResult; onActivityResult reloads the list for either
		 * one.
		 */
		private final int NEW_MEMORANDUM = 1;
		private final int UPDATE_MEMORANDUM = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memorandum);
		// userLogDao must be set before initComponents, because the listeners installed there call
		// it.
		userLogDao=cta.getUserLogDao(this);//实例日志操作类
		initComponents();
	}

	/**
	 * Finds the views, installs every listener, and starts the first load. The order matters:
	 * adapter is attached before any GetDatasTask can call setLists on it.
	 */
	private void initComponents() {
		blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
		blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
		blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);
		inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		queryList = new ArrayList<Memorandum>();
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		memorandum_grid = (GridView) findViewById(R.id.memorandum_grid);
		all_tv = (TextView) findViewById(R.id.all_tv);
		pic_tv = (TextView) findViewById(R.id.pic_tv);
		voice_tv = (TextView) findViewById(R.id.voice_tv);
		view_all = findViewById(R.id.view_all);
		view_pic = findViewById(R.id.view_pic);
		view_voice = findViewById(R.id.view_voice);
		
		//初始化值
		switchBook("1");
		//grid的touch事件
		memorandum_grid.setOnTouchListener(new OnTouchListener() {
			
			// Returns false so the grid still receives the event for scrolling and item clicks
			// after the keyboard is hidden.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击时隐藏软键盘,如果软键盘已经显示在此不用处理直接点击时会将软键盘隐藏  
				if(MemorandumActivity.this.getWindow().getAttributes().softInputMode  
				           != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN  
				           && MemorandumActivity.this.getCurrentFocus() != null) { 
					inputMethodManager.hideSoftInputFromWindow(MemorandumActivity.this  
				                   .getCurrentFocus().getWindowToken(),  
				               InputMethodManager.HIDE_NOT_ALWAYS); 
				}
				return false;
			}
		});
		
		// Scales from 0 to full size over 200 ms about a pivot at 90% of the label's width and 10%
		// of its height, so it grows out of the top-right corner; disScaleAnimation reverses this.
		scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF,
				0.1f);
		scaleAnimation.setDuration(200);
		disScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF,
				0.1f);
		disScaleAnimation.setDuration(200);
		adapter = new MedorandumAdapter();
		memorandum_grid.setAdapter(adapter);
		
		//grid的item点击事件
		memorandum_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击记事本记录查看，日志
				userLog = new UserLog("700026", "点击记事本记录查看", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				// Hides any delete label left open by a long press, so it is not still showing
				// when the user returns from the editor.
				view.findViewById(R.id.delete_tv).setVisibility(View.GONE);
				Intent i = new Intent(MemorandumActivity.this, NewMemorandumActivity.class);
				// Passes the tapped note, taken from whichever list the adapter holds (full or
				// filtered), so the editor opens with that note.
				i.putExtra("Memorandum", adapter.getItem(position));
				startActivityForResult(i, UPDATE_MEMORANDUM);
			}
		});
		
		//item的长按点击事件
		memorandum_grid.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row view carries its Holder as a tag, set in getView, so the cast finds
				// the row's delete label.
				MedorandumAdapter.Holder holder = (MedorandumAdapter.Holder) view.getTag();
				if (holder.delete_tv.getVisibility() == View.GONE) {
					holder.delete_tv.setVisibility(View.VISIBLE);
					holder.delete_tv.startAnimation(scaleAnimation);
				} else {
					holder.delete_tv.startAnimation(disScaleAnimation);
					holder.delete_tv.setVisibility(View.GONE);
				}
				// Returning true consumes the long press, so the item click that opens the editor
				// does not also fire.
				return true;
			}
		});
		
		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Case-sensitive substring match against lists. For example, with contents "call
				// Tom" and "buy milk" and query "ll", only "call Tom" is kept.
				queryList.clear();
				for (Memorandum ann : lists) {

					if (ann.getContent().indexOf(s + "") != -1) {
						queryList.add(ann);
					}
				}
				// The adapter now holds queryList itself, so the next keystroke's clear() empties
				// the shown data before refilling it.
				adapter.setLists(queryList);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					// An empty query gives back the full list instead of the filtered copy. The
					// copy would match everything anyway, since every string contains "".
					adapter.setLists(lists);
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});
		
		query.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// hasFocus is not checked, so both gaining and losing focus write a search log
				// entry.
				userLog = new UserLog("700021", "搜索记事本", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
			}
		});
		clearSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which gives the full
				// list back to the adapter and hides this button.
				query.getText().clear();
			}
		});
		
		if (new PhoneState(cta).isConnectedToInternet()) {
			// The integer becomes the request's "type" field. 1 is the all tab, as in Onclick.
			new GetDatasTask().execute(1);
		} else {
			showDialog("请检查网络状态是否正常",MemorandumActivity.this);
		}
	}

	/**
	 * Shows which tab is selected: "3" marks voice and "2" marks picture. Any other value marks
	 * all. The chosen label gets the highlight color and its underline view is shown; the other
	 * two are greyed and their underlines hidden.
	 */
	public void switchBook(String type) {
		if (type.equals("3")) {
			all_tv.setTextColor(getResources().getColor(
					R.color.gray_hide_more));
			voice_tv.setTextColor(getResources().getColor(
					R.color.leaves_approve_color));
			pic_tv.setTextColor(getResources().getColor(
					R.color.gray_hide_more));

			view_all.setVisibility(View.INVISIBLE);
			view_voice.setVisibility(View.VISIBLE);
			view_pic.setVisibility(View.INVISIBLE);
			
		} else if (type.equals("2")) {
			all_tv.setTextColor(getResources().getColor(
					R.color.gray_hide_more));
			voice_tv.setTextColor(getResources().getColor(
					R.color.gray_hide_more));
			pic_tv.setTextColor(getResources().getColor(
					R.color.leaves_approve_color));
			
			view_all.setVisibility(View.INVISIBLE);
			view_voice.setVisibility(View.INVISIBLE);
			view_pic.setVisibility(View.VISIBLE);
		} else {
			all_tv.setTextColor(getResources().getColor(
					R.color.leaves_approve_color));
			voice_tv.setTextColor(getResources().getColor(
					R.color.gray_hide_more));
			pic_tv.setTextColor(getResources().getColor(
					R.color.gray_hide_more));
			
			view_all.setVisibility(View.VISIBLE);
			view_voice.setVisibility(View.INVISIBLE);
			view_pic.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Handles the three tab rows by view id. Each one calls switchBook with its tab code and, when
	 * online, logs the click and loads that type (1, 2 or 3). When offline, the tab highlight
	 * still changes but the grid keeps its old data.
	 */
	public void Onclick(View view) {
		switch (view.getId()) {
		case R.id.all_ll: // 全部按钮
			switchBook("1");
			if (new PhoneState(cta).isConnectedToInternet()) {
				//点击全部，日志
				userLog = new UserLog("700022", "点击全部", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				new GetDatasTask().execute(1);
			} else {
				Toast.makeText(MemorandumActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.pic_ll: // 图片按钮
			switchBook("2");
			if (new PhoneState(cta).isConnectedToInternet()) {
				//点击图片，日志
				userLog = new UserLog("700023", "点击图片", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				new GetDatasTask().execute(2);
			} else {
				Toast.makeText(MemorandumActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.voice_ll: // 录音按钮
			switchBook("3");
			if (new PhoneState(cta).isConnectedToInternet()) {
				//点击录音，日志
				userLog = new UserLog("700024", "点击录音", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				new GetDatasTask().execute(3);
			} else {
				Toast.makeText(MemorandumActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	 protected void initTopMenu() {
		 super.initTopMenu();
		 leftTitle.removeAllViews();
		 rightTitle.removeAllViews();
		TextView title = (TextView) findViewById(R.id.title_maintitle);
		title.setText("记事本");
		Button button=addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击退出时隐藏软键盘,如果软键盘已经显示在此不用处理直接点击时会将软键盘隐藏  
				if(MemorandumActivity.this.getWindow().getAttributes().softInputMode  
				           != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN  
				           && MemorandumActivity.this.getCurrentFocus() != null) { 
					inputMethodManager.hideSoftInputFromWindow(MemorandumActivity.this  
				                   .getCurrentFocus().getWindowToken(),  
				               InputMethodManager.HIDE_NOT_ALWAYS); 
				}
				// The keyboard is hidden before finish() so it does not stay open after the screen
				// closes.
				finish();
			}
		});
		TextView button2 = addRightButton();
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击新建记事本，日志
				userLog = new UserLog("700025", "点击右上角的加号新建记事本", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), 
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				Intent i = new Intent(MemorandumActivity.this, NewMemorandumActivity.class);
				// Starts the editor with no "Memorandum" extra. A successful result comes back as
				// NEW_MEMORANDUM and triggers a reload.
				startActivityForResult(i, NEW_MEMORANDUM);
			}
		});
	 }
	
	@Override
	public TextView addRightButton() {
		TextView button2 = new TextView(this);
		setImageByOriginalSize(button2,R.drawable.btn_create, rightTitle);
		// Only the outer right edge uses a density-scaled 10dp; the other padding values are raw
		// pixels.
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(button2);
		button2.setGravity(Gravity.RIGHT);
		return button2;
	}
	
	@Override
	public Button  addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn,R.drawable.return_btn_selector, leftTitle);
		// Mirrors addRightButton: the density-scaled padding goes on the outer left edge.
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops the shared animation references when the screen is destroyed.
		scaleAnimation = null;
		disScaleAnimation = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed edit leaves the grid as it is. Both request codes reload type 1,
		// whatever tab is selected.
		if (resultCode == RESULT_OK) {
			if (NEW_MEMORANDUM == requestCode) {
				new GetDatasTask().execute(1);
			} else if (UPDATE_MEMORANDUM == requestCode) {
				new GetDatasTask().execute(1);
			}
		}
	}
	
	/**
	 * Grid adapter over a list it shares rather than copies. setLists stores the given reference,
	 * so later changes to that list show up after notifyDataSetChanged.
	 */
	private class MedorandumAdapter extends BaseAdapter {
		
		/**
		 * Starts empty, so the grid shows no rows until the first successful load.
		 */
		private List<Memorandum> list = new ArrayList<Memorandum>();
		
		public void setLists(List<Memorandum> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Memorandum getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change when rows are filtered or deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses a recycled row and its Holder when one is given; otherwise a Holder inflates
			// a new row and is stored as its tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final Memorandum memorandum = getItem(position);
			holder.content_tv.setText(memorandum.getContent());
			
			//判断voice_small_iv图片是否显示
			if (TextUtils.isEmpty(memorandum.getFileId()) && TextUtils.isEmpty(memorandum.getVoiceFileId())) {
				holder.voice_small_iv.setVisibility(View.GONE);
				holder.image_iv.setVisibility(View.GONE);
				holder.hasVoice_iv.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(memorandum.getFileId()) && !TextUtils.isEmpty(memorandum.getVoiceFileId())) {
				holder.voice_small_iv.setVisibility(View.VISIBLE);
				holder.image_iv.setVisibility(View.VISIBLE);
				holder.hasVoice_iv.setVisibility(View.GONE);
				// The thumbnail is fetched by fileThumbId, not fileId, even though fileId decides
				// whether the image is shown.
				ImageLoader.getInstance().displayImage("http://www.app-server.example/rest/download/" + memorandum.getFileThumbId(), holder.image_iv, Util.getViewPagerOption());
			} else if (TextUtils.isEmpty(memorandum.getFileId()) && !TextUtils.isEmpty(memorandum.getVoiceFileId())) {
				holder.voice_small_iv.setVisibility(View.GONE);
				holder.image_iv.setVisibility(View.GONE);
				holder.hasVoice_iv.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(memorandum.getFileId()) && TextUtils.isEmpty(memorandum.getVoiceFileId())) {
				holder.voice_small_iv.setVisibility(View.GONE);
				holder.image_iv.setVisibility(View.VISIBLE);
				holder.hasVoice_iv.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("http://www.app-server.example/rest/download/" + memorandum.getFileThumbId(), holder.image_iv, Util.getViewPagerOption());
			}
			
			// Keeps at most the first 11 characters. A "yyyy-MM-dd HH:mm:ss" value, for example,
			// becomes "yyyy-MM-dd " with its trailing space.
			if (memorandum.getCreateTime().length() > 11) {
				holder.createTime_tv.setText(memorandum.getCreateTime().substring(0, 11));
			} else {
				holder.createTime_tv.setText(memorandum.getCreateTime());
			}
			// Closes any delete label a recycled row had left open from a long press.
			holder.delete_tv.setVisibility(View.GONE);
			holder.delete_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如果网络可用
					if (new PhoneState(cta).isConnectedToInternet()) {
						// position is captured when the row is bound, so the note deleted is
						// whatever sits at that index in the adapter's current list when tapped.
						new DeleteTask(MedorandumAdapter.this.getItem(position)).execute();
					} else {
						Builder builder = new Builder(MemorandumActivity.this);
						builder.setMessage("请检查网络状态是否正常");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								});
						builder.show();
					}
				}
			});
			return convertView;
		}
		
		private class Holder {
			/**
			 * Each Holder inflates its own row without a parent and looks up its child views once,
			 * when it is created.
			 */
			public View view = LayoutInflater.from(MemorandumActivity.this)
					.inflate(R.layout.memorandom_item, null);
			public TextView delete_tv = (TextView) view.findViewById(R.id.delete_tv);
			public TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
			public ImageView hasVoice_iv = (ImageView) view.findViewById(R.id.hasVoice_iv);
			public ImageView voice_small_iv = (ImageView) view.findViewById(R.id.voice_small_iv);
			public ImageView image_iv = (ImageView) view.findViewById(R.id.image_iv);
			public TextView createTime_tv = (TextView) view.findViewById(R.id.createTime_tv);
		}
	}
	
	/**
	 * Loads one page of notes of the given type and shows it. The constructor runs on the UI
	 * thread and resets lists, so a search typed during the load filters an empty list.
	 */
	class GetDatasTask extends AsyncTask<Integer, Void, String> {

		public GetDatasTask() {
			lists = new ArrayList<Memorandum>();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog left over from an earlier task is reused; otherwise a new one is built.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(MemorandumActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
					// Every request carries a Base64 timestamp and a sign. The sign is the Base64
					// of the MD5 of a fixed prefix plus that same timestamp, so the two must come
					// from one timestamp value.
					String timestamp = Util.formatTimeString();
					String timestamp_base64 = Base64Utils.encode(timestamp
							.getBytes());
					String sign_start = "server" + timestamp;
					String signMd5 = Util.md5(sign_start);
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					JSONObject paramJson = new JSONObject();
					paramJson.put("timestamp", timestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "NoteSearchService");
					paramJson.put("service_Method", "noteList");
					paramJson.put("id", cta.sharedPreferences.getString(
							cta.LOGIN_USER_ID, ""));
					paramJson.put("type", params[0]);
					// Asks for the first page of up to 100 notes. These values are sent as
					// strings, while type stays a number.
					paramJson.put("startNumber", String.valueOf(1));
					paramJson.put("pageSize", String.valueOf(100));
					JSONObject result = new JSONObject(ReqServer._postJson("http://www.app-server.example:12544", paramJson));
					// Any "result" other than "0" is returned as it is, and onPostExecute shows it
					// in the failure toast.
					if (!"0".equals(result.getString("result"))) {
						return result.getString("result");
					} else {
						JSONArray typesJsonArray = result.getJSONArray("noteList");
						List<JSONObject> jsList = JsonRpcUtils
								.resolveJsonArray(typesJsonArray);
						for (final JSONObject jsnews : jsList) {
							Memorandum memorandum = new Memorandum();
							memorandum.setId(jsnews.getString("noteId"));
							memorandum.setContent(jsnews.getString("content"));
							memorandum.setCreateTime(jsnews
									.getString("createTime"));
							// getString throws when a key is missing, so one incomplete note ends
							// the whole load with null. lists may then hold a partial result that
							// is never shown.
							memorandum.setFileId(jsnews.getString("fileId"));
							memorandum.setFileThumbId(jsnews.getString("fileThumbId"));
							memorandum.setFilename(jsnews.getString("filename"));
							memorandum.setSizeNum(jsnews.getString("sizeNum"));
							memorandum.setVoiceFileId(jsnews.getString("voiceFileId"));
							lists.add(memorandum);	
						}
						return result.getString("result");
					}

				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// Reached only after an exception. onPostExecute then only closes the dialog, and the
			// grid keeps its previous data.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			if (result != null) {
				if ("0".equals(result)) {
					// After an error code, the adapter keeps its previous list, so the empty check
					// below looks at the old data.
					adapter.setLists(lists);
				} else {
					Toast.makeText(MemorandumActivity.this, "获取数据失败" + result,
							Toast.LENGTH_SHORT).show();
				}
				// The empty check uses the adapter, not lists: on a failed load the old rows
				// decide whether the blank prompt appears.
				if (lists != null && !adapter.isEmpty()) {
					blank_prom_icon_rl.setVisibility(View.GONE);
					// 删除最后一条后表格被隐藏，有数据时重新显示
					memorandum_grid.setVisibility(View.VISIBLE);
				} else {
					// The blank prompt is shown over the grid without hiding it; a grid hidden
					// earlier by DeleteTask stays hidden.
					blank_prom_icon_rl.setVisibility(View.VISIBLE);
					blank_prom_icon_tip.setText(getResources().getString(
							R.string.blank_resource_text));
				}
			}
		}

	}

	/**
	 * Deletes one note on the server with the same signing scheme as GetDatasTask, then removes it
	 * locally without a reload.
	 */
	class DeleteTask extends AsyncTask<Void, Void, String> {

		private Memorandum memorandum;
		public DeleteTask(Memorandum memorandum) {
			this.memorandum = memorandum;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(MemorandumActivity.this);
				waitDlg.setStyle(1);
			}
			// The text is set outside the null check so it is correct even when a dialog is
			// reused.
			waitDlg.setText("正在删除备忘录");
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				String timestamp = Util.formatTimeString();
				String timestamp_base64 = Base64Utils.encode(timestamp
						.getBytes());
				String sign_start = "server" + timestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", timestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "NoteService");
				paramJson.put("service_Method", "delete");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				paramJson.put("noteId", memorandum.getId());
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://www.app-server.example:12544", paramJson));
				
				// A missing "result" key throws and ends in the null return, which shows no
				// message.
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
				waitDlg = null;
			}
			if (result != null) {
				if ("0".equals(result)) {
					// Removes the note from whichever list the adapter holds at the moment, the
					// full list or the filtered copy. The match uses the Memorandum's equals.
					adapter.list.remove(memorandum);
					adapter.notifyDataSetChanged();
					if (adapter.isEmpty()) {
						blank_prom_icon_rl.setVisibility(View.VISIBLE);
						// The grid is hidden when the last note goes. GetDatasTask shows it again
						// once a load returns data.
						memorandum_grid.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MemorandumActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
					// The toast shows only a generic message; the server's result code goes only
					// to the log.
					Log.e("TAG", "TAG==_____" + result);
				}
			}
		}
	}
}
