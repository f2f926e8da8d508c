/*
 * Collects the fields of a new vote and submits it: a title, an optional explanation, a first
 * option plus up to ten added option rows, an end time, a single or multiple choice type, result
 * visibility, a team-creation flag, participants and up to nine image attachments. onCreate
 * inflates the layout and findViews wires every control, while onActivityResult feeds picked
 * participants and images back into the grid adapters. The release button validates the input. If
 * images are attached, UploadVoteImgPost uploads each one and then starts VoteAsyncTask with the
 * returned file ids; otherwise VoteAsyncTask starts at once. On result "0", VoteAsyncTask returns
 * voteId, participant ids, end time and a share flag through setResult and finishes, and
 * isDataCommit keeps a second submit blocked until a failure path clears it.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DemonImage;
import com.synerex.mobile.view.ListPopupView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteReleaseActivity extends WrapActivity {
	/**
	 * Static handle to the current instance, set in onCreate before findViews; the adapters built
	 * there and UploadVoteImgPost.onPostExecute use it as their Context or Activity.
	 */
	public static Activity context;
	private AppContext cta;
	private VotePersonAdapter personadapter;//参与人
	private DynamicImageAdapter phtotAdapter;//图片
	private OCJGridView attachGridview;
	private VoteReleaseAdapter voteAdapter;
	private TextView release_button;
	private TextView vote_addtext_tv;//增加一项
	private LinearLayout option_content_ll,vote_option_ll;//选项栏
	private EditText vote_text1_et;
	private TextView option_tv;
	private TextView option_down_tv;
	private TextView option_up_tv;
	private ImageView vote_release_yaoqing_add_iv;
	private ImageView vote_release_yaoqing_sub_iv;
	private ImageView add_attach_iv;
	
	private LinearLayout new_vote_hint_ll;
	UserLogDao userLogDao;
	
	
	private ImageView createteam_iv;
	private ImageView notcreateteam_iv;

	private TextView option_single_tv;
	private TextView option_multi_tv;
	private ImageView result_public_iv;//投票项是否公开
	private ImageView result_private_iv;
	/**
	 * "1" or "0", toggled by result_private_iv and result_public_iv and sent as "isshow"; starts
	 * at "1".
	 */
	private String voteResult="1";
	
	private ImageView vote_share_weixin_not_iv;
	private ImageView vote_share_weibo_not_iv;
	private ImageView vote_share_qq_not_iv;

	private ImageView vote_share_weixin_iv;
	private ImageView vote_share_weibo_iv;
	private ImageView vote_share_qq_iv;
	/**
	 * The three share flags are read only when building the result bundle, where any true one sets
	 * "isShare".
	 */
	private boolean weixinshare=false;
	private boolean weiboshare=false;
	private boolean qqshare=false;
	private ListView vote_release_listview;
	private GridView vote_select_gridview;
	private EditText vote_release_name_et;
	private EditText vote_release_explain;
	/**
	 * Set only when the picked time is later than now; if it is still null or empty at release, it
	 * is defaulted to "2050-01-01 00:00:00".
	 */
	private String endTime;
	/**
	 * Participants kept in step with personadapter: seeded from the "cp_parts" extra, merged from
	 * the contact picker and shrunk by deleteImage.
	 */
	private List<ContactPeople> selectPersonList;
	/**
	 * Comma-joined participant user ids rebuilt by countContactId and returned as "ids".
	 */
	private String ids="";
	/**
	 * "1" by default, "0" after createteam_iv is tapped; sent as "createTeam".
	 */
	private String addTeam="1";
	private TextView vote_release_endtime_tv;
	/**
	 * True from the moment a submit starts; reset only on the upload-failure, null-response and
	 * exception paths, so a double tap cannot send twice.
	 */
	private boolean isDataCommit = false;
	private View mainView;
	/**
	 * Replaced with a fresh list at the start of each upload run, then filled with the server's
	 * fileId values.
	 */
	private ArrayList<String> attachIdList = new ArrayList<String>();
	/**
	 * Its size, not the photo adapter's, enforces the nine-attachment limit in onActivityResult.
	 */
	private List<DemonImage> selectphoto = null;
	private String voteType;
	/**
	 * Request code for the participant picker; the camera uses 13 and the gallery uses 22 as
	 * literals.
	 */
	private static final int SELECT_TASK_TAKEPART = 2;
	private String userId;
	private boolean isSetUp = false;
	UserLog userLog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) this.getApplicationContext();
		// When true, findViews shows new_vote_hint_ll.
		isSetUp = getIntent().getBooleanExtra("isSetUp",false);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID,"");
		mainView = getLayoutInflater().inflate(R.layout.vote_release,null);
		setContentView(mainView);
		if(getIntent().getSerializableExtra("cp_parts")!=null){
			selectPersonList = (List<ContactPeople>) getIntent().getSerializableExtra("cp_parts");
		}
		// Must be assigned before findViews, because findViews passes context into each adapter it
		// builds.
		context = this;	
		selectphoto = new ArrayList<DemonImage>();
		userLogDao = cta.getUserLogDao(this);
  	  findViews();
  	  // Runs after findViews so that personadapter exists when the initial participants are added.
  	  if(selectPersonList!=null && !selectPersonList.isEmpty())initselectPersonList();
	}
	
	/**
	 * Adds each participant from the intent to the grid without checking for duplicates, then
	 * builds ids from the whole list.
	 */
	private void initselectPersonList(){
		
		for(ContactPeople cp_new : selectPersonList)
		{
			addContactPeople(cp_new);//创建新团队时的初始人
		}
		countContactId(selectPersonList);
		
	}
	
	private void addImage(LoadedImage value) {
		phtotAdapter.addPhoto(value);
		phtotAdapter.notifyDataSetChanged();
	}


	/**
	 * Shows a two-item bottom popup. Position 0 opens the gallery picker with request code 22, and
	 * position 1 calls takePhoto, which uses request code 13; each first saves a UserLog.
	 */
	private void DoAddPhote(View view) {
		ListPopupView listpop = new ListPopupView(VoteReleaseActivity.this);
		listpop.addItem("浏览相册");
		listpop.addItem("手机拍照");
		listpop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
					case 0:
						userLog = new UserLog("411043", "拍照上传图片", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, 22);
						break;
	
					case 1:
						userLog = new UserLog("411044", "相册上传图片", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						takePhoto();
						break;
					default:break;
				}
				
			}
		});
		listpop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	@SuppressLint("ResourceAsColor")
	private void findViews() {
		option_down_tv = (TextView) findViewById(R.id.option_down_tv);
		option_up_tv = (TextView) findViewById(R.id.option_up_tv);
	    vote_text1_et = (EditText) findViewById(R.id.vote_text1_et);
	    vote_addtext_tv = (TextView) findViewById(R.id.vote_addtext_tv);
	    vote_text1_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				// Truncates anything over 50 characters. The setText call fires this listener
				// again with length 50, so the truncation does not recurse further; pasting 60
				// characters keeps the first 50.
				if(s.length()>50){
					vote_text1_et.setText(s.subSequence(0, 50).toString());
					Toast.makeText(VoteReleaseActivity.this, "最大可输入50字", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	    
	    
	    new_vote_hint_ll = (LinearLayout) findViewById(R.id.new_vote_hint_ll);

	    if(isSetUp){
	    	new_vote_hint_ll.setVisibility(View.VISIBLE);
	    }else{
	    	new_vote_hint_ll.setVisibility(View.GONE);
	    }
	    add_attach_iv = (ImageView)findViewById(R.id.add_attach_iv);
	    attachGridview = (OCJGridView) findViewById(R.id.vote_attach_gridview);
	    phtotAdapter = new DynamicImageAdapter(context);
	    attachGridview.setAdapter(phtotAdapter);
	    
	    result_public_iv = (ImageView)findViewById(R.id.result_public_iv);
	    result_private_iv = (ImageView)findViewById(R.id.result_private_iv);
	    // The public and private icons form a pair, and only one is visible at a time; tapping
	    // either one flips voteResult and swaps their visibility.
	    result_public_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				voteResult = "0";
				result_private_iv.setVisibility(View.VISIBLE);
				result_public_iv.setVisibility(View.GONE);
			}
		});
		add_attach_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("410054", "添加附件", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				DoAddPhote(v);
			}
		});
		result_private_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("410064", "投票项是否公开的按钮", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				voteResult = "1";
				result_public_iv.setVisibility(View.VISIBLE);
				result_private_iv.setVisibility(View.GONE);
			}
		});
	    
	    
	    createteam_iv = (ImageView)findViewById(R.id.createteam_iv);
	    notcreateteam_iv = (ImageView)findViewById(R.id.notcreateteam_iv);
	    
	    // Same paired-icon pattern, here for addTeam.
	    createteam_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTeam="0";
				createteam_iv.setVisibility(View.GONE);
				notcreateteam_iv.setVisibility(View.VISIBLE);
			}
		});
	    notcreateteam_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addTeam="1";
				createteam_iv.setVisibility(View.VISIBLE);
				notcreateteam_iv.setVisibility(View.GONE);
			}
		});
	    vote_share_weixin_not_iv = (ImageView)findViewById(R.id.vote_share_weixin_not_iv);
	    vote_share_weibo_not_iv = (ImageView)findViewById(R.id.vote_share_weibo_not_iv);
	    vote_share_qq_not_iv = (ImageView)findViewById(R.id.vote_share_qq_not_iv);
	    
	    vote_share_weixin_iv = (ImageView)findViewById(R.id.vote_share_weixin_iv);
	    vote_share_weibo_iv = (ImageView)findViewById(R.id.vote_share_weibo_iv);
	    vote_share_qq_iv = (ImageView)findViewById(R.id.vote_share_qq_iv);
	    
	    // For each share target, the "_not_" icon and the active icon swap visibility and set the
	    // matching flag; only turning a share off saves a UserLog.
	    vote_share_weixin_not_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vote_share_weixin_not_iv.setVisibility(View.GONE);
				vote_share_weixin_iv.setVisibility(View.VISIBLE);
				weixinshare=true;
			}
		});
	    vote_share_weixin_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("410055", "点分享到微信图标", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				vote_share_weixin_not_iv.setVisibility(View.VISIBLE);
				vote_share_weixin_iv.setVisibility(View.GONE);
				weixinshare=false;
			}
		});
	    
	    
	    vote_share_weibo_not_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vote_share_weibo_not_iv.setVisibility(View.GONE);
				vote_share_weibo_iv.setVisibility(View.VISIBLE);
				weiboshare=true;
			}
		});
	    vote_share_weibo_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vote_share_weibo_not_iv.setVisibility(View.VISIBLE);
				vote_share_weibo_iv.setVisibility(View.GONE);
				weiboshare=false;
				userLog = new UserLog("410056", "点分享到腾讯微博图标", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
			}
		});
	    
	    vote_share_qq_not_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vote_share_qq_not_iv.setVisibility(View.GONE);
				vote_share_qq_iv.setVisibility(View.VISIBLE);
				qqshare=true;
			}
		});
	    
	    vote_share_qq_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vote_share_qq_not_iv.setVisibility(View.VISIBLE);
				vote_share_qq_iv.setVisibility(View.GONE);
				qqshare=false;
				userLog = new UserLog("410057", "点分享到QQ图标", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
			}
		});
	    
	    vote_release_listview = (ListView) findViewById(R.id.vote_release_listview);
	    voteAdapter = new VoteReleaseAdapter(context);
	    vote_release_listview.setAdapter(voteAdapter);
	    
	    vote_addtext_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Added rows are capped at 10 in the adapter, and vote_text1_et is counted
				// separately. A new row is accepted only once the first field has text, and it
				// starts as an empty string.
				if(voteAdapter.arr.size()<10){
					if(vote_text1_et!=null && !TextUtils.isEmpty(vote_text1_et.getText().toString()))
					{
						voteAdapter.arr.add("");
						voteAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(context, "请输入第一项投票内容!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(context, "最多10条!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    vote_option_ll = (LinearLayout) findViewById(R.id.vote_option_ll);
	    option_content_ll = (LinearLayout) findViewById(R.id.option_content_ll);
	    option_single_tv = (TextView)findViewById(R.id.option_single_tv);
	    option_multi_tv = (TextView)findViewById(R.id.option_multi_tv);
	    option_tv = (TextView) findViewById(R.id.option_tv);
	    // Toggles the type chooser open or closed and flips the down and up arrows to match.
	    vote_option_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(option_content_ll.getVisibility()==View.VISIBLE){
					option_content_ll.setVisibility(View.GONE);
					option_down_tv.setVisibility(View.VISIBLE);
					option_up_tv.setVisibility(View.GONE);	
				}else{
					option_content_ll.setVisibility(View.VISIBLE);
					option_down_tv.setVisibility(View.GONE);
					option_up_tv.setVisibility(View.VISIBLE);
				}		
			}
		});
	    
	    vote_release_yaoqing_add_iv = (ImageView) findViewById(R.id.vote_release_yaoqing_add_iv);
		vote_release_yaoqing_sub_iv = (ImageView) findViewById(R.id.vote_release_yaoqing_sub_iv);
		// Opens the contact picker in "takepart" mode; its result arrives in onActivityResult
		// under SELECT_TASK_TAKEPART.
		vote_release_yaoqing_add_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加参与人
				Intent intent_takepart = new Intent(context, NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect", "takepart");				
				intent_takepart.putExtras(bundle_takepart);
				VoteReleaseActivity.this.startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);	
			}
		});
		
		vote_release_yaoqing_sub_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns on delete marks only when there are participants. After that,
				// memberClickItem removes whichever member is tapped.
				if(personadapter==null||personadapter.isEmpty())
				{
					//pass
				}else{//显示删除标记
					personadapter.isShowDelete=true;
					personadapter.notifyDataSetChanged();
				}		
			}
		});
	    
	    //单选
	    setVoteType("1");
	    option_single_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("410058", "投票类型选择（单选）", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				setVoteType("1");
				option_content_ll.setVisibility(View.GONE);
				option_tv.setVisibility(View.VISIBLE);
				option_tv.setText("单选");
				option_down_tv.setVisibility(View.VISIBLE);
				option_up_tv.setVisibility(View.GONE);
			}
		});
	  //多选
	    option_multi_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userLog = new UserLog("410059", "投票类型选择（多选）", cta.sharedPreferences.getString(cta.LOGIN_USER_ID,""),
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME,""), DateUtil.getCurrentDateTime(),
						DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				setVoteType("2");
				option_content_ll.setVisibility(View.GONE);
				option_tv.setVisibility(View.VISIBLE);
				option_tv.setText("多选");
				option_down_tv.setVisibility(View.VISIBLE);
				option_up_tv.setVisibility(View.GONE);
			}
		});
	    
	    
	    vote_release_name_et = (EditText)findViewById(R.id.vote_release_name_et);
	    vote_release_name_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				if(s.length()>50){
					vote_release_name_et.setText(s.subSequence(0, 50).toString());
					Toast.makeText(VoteReleaseActivity.this, "最大可输入50字", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	    vote_release_endtime_tv = (TextView)findViewById(R.id.vote_release_endtime_tv);
	    vote_release_endtime_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyDateTimePickerDialog(context, new MyDateTimePickerDialog.OnDateTimeSetListener() {
				
					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
						// Each part is left-padded to two digits, so month 3 and minute 5 become
						// "03" and "05" in the "yyyy-MM-dd HH:mm:00" string; the month is used
						// exactly as the dialog delivers it.
						String monthOfYearStr=String.valueOf(monthOfYear);
						String dayOfMonthStr=String.valueOf(dayOfMonth);
						String hourStr=String.valueOf(hour);
						String minuteStr=String.valueOf(minute);
						
						if(monthOfYearStr.length()==1)
						{
							monthOfYearStr="0"+monthOfYearStr;
						}
						if(dayOfMonthStr.length()==1)
						{
							dayOfMonthStr="0"+dayOfMonthStr;
						}
						if(hourStr.length()==1)
						{
							hourStr="0"+hour;
						}
						if(minuteStr.length()==1)
						{
							minuteStr="0"+minute;
						}
						String dateStr = new StringBuilder().append(year).append("-")  
								.append((monthOfYearStr)).append("-").  
								append((dayOfMonthStr)).append(" ").
								append(hourStr).append(":").append(minuteStr).
								append(":00").toString();
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date pickedDate = null;
						try {
							pickedDate = df.parse(dateStr);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The text is shown first. If the picked time is not later than now, the
						// label is reset to the placeholder and endTime keeps its previous value.
						if(dateStr!=null){
							vote_release_endtime_tv.setText(dateStr);
							vote_release_endtime_tv.setTextColor(getResources().getColor(R.color.black));
						}
						
						Date date_now = new Date();
						if(pickedDate.getTime()-date_now.getTime()>0){
							vote_release_endtime_tv.setText(dateStr);
							endTime = dateStr;
						}else{
							Toast.makeText(context, "截止时间必须大于当前时间!", Toast.LENGTH_SHORT).show();
							vote_release_endtime_tv.setText("截止时间");
							
						}
					
					}
				}).show();
			}
		});
	    vote_release_explain = (EditText)findViewById(R.id.vote_release_explain);
	    vote_release_explain.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				if(s.length()>200){
					vote_release_explain.setText(s.subSequence(0, 200).toString());
					Toast.makeText(VoteReleaseActivity.this, "最大可输入200字", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	    
	    vote_select_gridview = (GridView) findViewById(R.id.vote_select_gridview);
	    personadapter = new VotePersonAdapter(context);
	    vote_select_gridview.setAdapter(personadapter);
	    vote_select_gridview.setFocusable(false);
	    vote_select_gridview.setOnItemClickListener(memberClickItem);
	}
	
	/**
	 * Taps on a participant do nothing unless delete marks are on, in which case the tapped member
	 * is removed.
	 */
	private AdapterView.OnItemClickListener memberClickItem = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ContactPeople cp = (ContactPeople) parent.getItemAtPosition(position);
			if(personadapter.isShowDelete){
				deleteImage(cp);//删除
			}
		}
		
	};
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView title = ((TextView) findViewById(R.id.title_maintitle));
		title.setText("发起投票");

		Button button = addLeftButton();
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		release_button = addRightButton();
		release_button.setText("发起");
		release_button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Util.StringFilter is applied before the empty check, so the name has to be
				// non-empty after filtering.
				final String  voteName_filter = Util.StringFilter(vote_release_name_et.getText().toString().trim());
				if(TextUtils.isEmpty(voteName_filter)){
					Toast.makeText(context, "请输入合法投票主题!", Toast.LENGTH_SHORT).show();
					return;
				}
				//判断时间
				if(endTime==null||endTime.equals(""))endTime="2050-01-01 00:00:00";
				if(vote_text1_et!=null && !TextUtils.isEmpty(vote_text1_et.getText()))
				{
					final String voteExplain = Util.StringFilter(vote_release_explain.getText().toString().trim());
					// At least one added row must exist; with the first field this makes two
					// options. Rows that are still empty strings are skipped later by
					// VoteAsyncTask.
					if(voteAdapter.arr.size()<1){
						Toast.makeText(context, "投票内容最少2条!", Toast.LENGTH_SHORT).show();
						return;
					}
					if(!isDataCommit)
					{
						if(phtotAdapter!=null && !phtotAdapter.isEmpty())
						{
							List<LoadedImage>  imgList  = phtotAdapter.photos;
							List<File> fileList = new ArrayList<File>();
							
							for (LoadedImage img : imgList) {
								File file = img.getImageFile();
								// Skips empty files and those over 20 MB. Integer division means a
								// file of 20 MB plus a few KB gives 20 and is kept, while 21 MB
								// gives 21 and is dropped.
								if(file.length()!=0 && file.length() / (1024*1024)<=20){//只上传不超过20M的非空文件
									fileList.add(file);
								}
							}
							// If every file was filtered out, the list is empty, the upload loop
							// does nothing and returns "1", and the vote goes ahead with no
							// attachment ids.
							uploadAttachFirst(fileList,voteName_filter,voteExplain);
						}else{
							List<String> voteList = new ArrayList<String>(voteAdapter.arr);
							// The first field is inserted at index 0, so it becomes level 1 in the
							// request.
							voteList.add(0, vote_text1_et.getText().toString());
							new VoteAsyncTask(context,voteName_filter,voteExplain,endTime,getVoteType(),voteList,null).execute();
						}
						// Set right after the async work starts; the release button stays hidden
						// until a failure path shows it again.
						isDataCommit = true;
						release_button.setVisibility(View.GONE);
					}
				}else{
					Toast.makeText(context, "第一项投票内容不能为空!", Toast.LENGTH_SHORT).show();
					return;
				}	
			}
		});
	}
	
	/**
	 * Creates the target file through Util and stores its path both here and in
	 * Util.mCurrentPhotoPath, so case 13 can recover the path when the field is null. On any
	 * exception the camera is not launched.
	 */
	private void takePhoto()
    {
        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        try{
        	File f = Util.createCameraImageFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( f ) );
            Util.mCurrentPhotoPath = mCurrentPhotoPath;
            startActivityForResult(takePictureIntent, 13);
        }catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	private String mCurrentPhotoPath;
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) 
    {

        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
        if( -1 == resultCode )
        {
            switch( requestCode )
            {
            case SELECT_TASK_TAKEPART:
				// Merges picked contacts into the existing list by comparing userId, with one
				// toast for each duplicate. If the list was null or empty, all picked contacts are
				// taken without checking for duplicates. Afterwards, ids is rebuilt from the
				// merged list.
				if(data.getSerializableExtra("listContacts")!=null)
				{			
						List<ContactPeople> contacts = (ArrayList<ContactPeople>) data.getSerializableExtra("listContacts");
						if(selectPersonList!=null&&!selectPersonList.isEmpty())
						{
							for(ContactPeople cp_new : contacts)
							{
								boolean isSameContact = false;
								for(ContactPeople cp_old : selectPersonList)
								{
									if(cp_new.getUserId().equals(cp_old.getUserId()))
									{
										isSameContact = true;
										break;
									}
								}
								if(!isSameContact)
								{
									selectPersonList.add(cp_new);
									addContactPeople(cp_new);
								}else{
									Toast.makeText(context, "该参与人已经添加，请重新选择！", Toast.LENGTH_SHORT).show();
								}
							}
						}else{
							selectPersonList = new ArrayList<ContactPeople>();
							selectPersonList.addAll(contacts);
							for(ContactPeople cp_ : selectPersonList)
							{
								addContactPeople(cp_);
							}
						}	
					countContactId(selectPersonList);
				}
				break;

			
			case 13 : 
				DemonImage di_camera = new DemonImage();
				if(mCurrentPhotoPath == null){//从Util中保存的路径恢复
					mCurrentPhotoPath = Util.mCurrentPhotoPath;
					if(mCurrentPhotoPath == null){
						return;
					}
				}
				// The capture is compressed to the screen size and the original file is deleted.
				// The nine-item limit is checked afterwards, so an over-limit photo is compressed
				// and then dropped.
				File photoFile = new File(mCurrentPhotoPath);
				if( photoFile.exists() )
                {
					NativeImage nativeImage = PictureUtil.compressImage(screenWidth, screenHeight, photoFile);
					if(nativeImage!=null)
					{
						di_camera.setmBitmap(nativeImage.getBitmap());
						di_camera.setPath(nativeImage.getFilepath());
						if(photoFile.exists())photoFile.delete();//删除原图
						if(selectphoto.size() < 9){
							selectphoto.add(di_camera);
							goloadImage(nativeImage.getFilepath(),nativeImage.getBitmap());
						}else{
							Toast.makeText(this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
						}
					}
                }	
				break;
				
			//相册
			case 22:
				if(selectphoto.size() < 9){
					// Resolves the returned content Uri to a file path through the MediaStore DATA
					// column, loading synchronously with loadInBackground, then compresses the
					// image to 480 by 800.
					ContentResolver resolver = getContentResolver();
					
					String [] pojo = {MediaStore.Images.Media.DATA};
					Uri uri = data.getData();
					CursorLoader loader = new CursorLoader(this, uri, pojo, null,null,null);  
					Cursor cursor = loader.loadInBackground();
					cursor.moveToFirst();
					String path = cursor.getString(cursor.getColumnIndex(pojo[0]));  
					if (path != null && path.length()>0) {
						File file = new File(path);
						NativeImage pickedImage = PictureUtil.compressImage(480, 800, file);
						if(pickedImage!=null)
						{
							DemonImage di = new DemonImage();
							di.setPath(pickedImage.getFilepath());
							di.setmBitmap(pickedImage.getBitmap());
							selectphoto.add(di);
							goloadImage(pickedImage.getFilepath(),pickedImage.getBitmap());
						}
					}
				}else{
					Toast.makeText(this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
				}
				break;
			
            }
        }
    }
	
	/**
	 * Wraps an existing compressed file and its bitmap in a LoadedImage for the photo grid; a null
	 * path or a missing file adds nothing.
	 */
	private void goloadImage(String path,Bitmap bitmap)
	{
		if(path != null )
		{
			File file = new File(path);
			if(file != null && file.exists())
			{
				LoadedImage image = new LoadedImage( file );
				image.setFileName( file.getName() );
				image.setBitmap(bitmap);
				addImage(image);
			}
		}
	}
	
	/**
	 * Joins user ids with commas and then drops the trailing comma, so ids "7" and "9" give "7,9".
	 * For an empty or null list, ids is left untouched, which is why deleteImage clears it first.
	 */
	private void countContactId(List<ContactPeople> selectPersonList)
	{
		StringBuilder sb_partIds = new StringBuilder();
		if(selectPersonList!=null&&!selectPersonList.isEmpty())
		{
			for(ContactPeople cp : selectPersonList)
			{
				sb_partIds.append(cp.getUserId());
				sb_partIds.append(",");
			}
			ids = sb_partIds.substring(0, sb_partIds.length()-1);
		}
	}
	
	private void addContactPeople(ContactPeople... value) {
		for(ContactPeople cp_var : value)
		{
			personadapter.addPhoto(cp_var);
			personadapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes the member from both the list and the grid, then rebuilds ids from scratch, leaving
	 * "" when nobody is left.
	 */
	private void deleteImage(ContactPeople value) {
		selectPersonList.remove(value);
		personadapter.deletePhoto(value);
		personadapter.notifyDataSetChanged();
		ids = "";
		countContactId(selectPersonList);
	}
	

	
	/**
	 * Holds the added option rows. getItem returns the position, and getView inflates a new row on
	 * every call, so each row gets fresh listeners bound to its position.
	 */
	class VoteReleaseAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public CopyOnWriteArrayList<String> arr = new CopyOnWriteArrayList<String>();
		private Context context;

		public VoteReleaseAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return arr.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        final View itemView = inflater.inflate(R.layout.vote_release_item, null);
	        TextView vote_deletetext_tv = (TextView) itemView.findViewById(R.id.vote_deletetext_tv);
	        final EditText vote_release_edit = (EditText) itemView.findViewById(R.id.vote_release_edit);
	        vote_release_edit.setText(arr.get(position));
	        vote_deletetext_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured when the row was drawn, then redraws so
					// that later rows shift up and rebind to their new positions.
					arr.remove(position);
					voteAdapter.notifyDataSetChanged();					
				}
			});
	
	        vote_release_edit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Same 50-character truncation as the first option field.
						if(s.length()>50){
							vote_release_edit.setText(s.subSequence(0, 50).toString());
							Toast.makeText(VoteReleaseActivity.this, "最多可输入50字", Toast.LENGTH_SHORT).show();
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// Stores the trimmed text at this row's index. An empty result returns
						// early, so clearing a box leaves its last non-empty text in arr.
						String temp = vote_release_edit.getText().toString().trim();
						if(temp.trim().equals(""))return;
						arr.set(position, temp);
						vote_release_edit.setFocusable(true);
						vote_release_edit.setSelection(temp.length());
					}
				});
			return itemView;	
		}	
	}
	
	public String getVoteType() {
		return voteType;
	}

	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}
	
			
	/**
	 * Shows a progress dialog, posts the signed vote request off the main thread, and turns the
	 * JSON reply into either a finished activity or a restored release button.
	 */
	class VoteAsyncTask extends AsyncTask<Void, Void, JSONObject> {
				private String title;
				private String content;
				private String endDate;
				private String type;
				private List<String> list;
				private ProgressDialog delpd;
				private Activity context;
				private ArrayList<String> attachIdList;
				
				public VoteAsyncTask(Activity context, String title, String content,
						String endTimes, String voteType, List<String> list, ArrayList<String> attachIdList) {
					this.context = context;
					this.title = title;
					this.content = content;
					this.endDate = endTimes;
					this.type = voteType;
					this.list=list;
					this.attachIdList = attachIdList;
				}
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if (delpd == null) {
						delpd = new ProgressDialog(context);
						delpd.setMessage("正在发布...");
					}
					delpd.show();
				}
				@Override
				protected JSONObject doInBackground(Void... params) {
					
					// The timestamp is sent in Base64. The sign is the Base64 of the upper-cased
					// MD5 hex of the fixed prefix followed by the same timestamp.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server"+formatTimestamp;
					String signMd5 = Util.md5(sign_start).toUpperCase();
					String signBase64 = Base64Utils.encode(signMd5.getBytes());
					
					JSONObject paramJson = new JSONObject();
					try {
						paramJson.put("timestamp", formatTimestamp_base64);
						paramJson.put("sign",signBase64);
						paramJson.put("service_Type", "VoteService");
						paramJson.put("service_Method", "vote");
						paramJson.put("id", userId);//发起人
						paramJson.put("title",title);//name
						paramJson.put("content",content);//description
						paramJson.put("endDate", endDate);
						paramJson.put("type", type);
						paramJson.put("deviceType","4");
						
						JSONArray jsonarray = new JSONArray();
						// Empty entries are skipped, but levels keep their original index plus
						// one, so ["A","","C"] gives levels 1 and 3 with voteListCount 2.
						for(int i=0; i < list.size(); i++) 
						  { 
							  JSONObject obj = new JSONObject(); 
							  if(TextUtils.isEmpty(list.get(i)))continue;
							  obj.put("levels", String.valueOf(i+1));		
							  obj.put("describe",list.get(i));
							  jsonarray.put(obj);
						  }
						paramJson.put("isshow", voteResult);
						paramJson.put("voteList",jsonarray);
						paramJson.put("voteListCount",String.valueOf(jsonarray.length()));
						paramJson.put("createTeam",addTeam);//是否发起团队
						try {
							// Any failure in the post or in parsing the reply falls through to the
							// null return, which onPostExecute treats as an error.
							return new JSONObject(ReqServer._postJson("http://app.example:12544", paramJson));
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
					if(delpd!=null)delpd.dismiss();
					if(result!=null)
					{
						try{
							// Only result "0" closes the screen. It finishes with RESULT_OK even
							// when voteId is empty, in which case the intent carries no extras.
							if (result.getString("result").equals("0")) {
		
								String voteId = result.getString("voteId");
								Intent intent = new Intent();
								Bundle bundle_takepart = new Bundle();
								if(!StringUtils.isEmpty(voteId))
								{
									bundle_takepart.putString("voteId",voteId);
									bundle_takepart.putString("votetitle",title);
									bundle_takepart.putString("content",content);
									bundle_takepart.putString("ids",ids);
									bundle_takepart.putString("endDate",endTime);
									// The attachment ids are added only when the list exists and
									// is non-empty.
									if(attachIdList!=null && !attachIdList.isEmpty())bundle_takepart.putSerializable("attachIdList", attachIdList);
									if(qqshare==true||weiboshare==true||weixinshare==true)
									{
										bundle_takepart.putBoolean("isShare",true);	
									}else{
										bundle_takepart.putBoolean("isShare",false);	
									}
									intent.putExtras(bundle_takepart);
								}
								context.setResult(RESULT_OK, intent);
								context.finish();
							}
						}catch(Exception e){
							e.printStackTrace();
							// A parse error in the reply, and a null reply below, both clear
							// isDataCommit and show the button again so that the user can retry.
							isDataCommit = false;
							release_button.setVisibility(View.VISIBLE);
						}
					}else{
						Toast.makeText(context, "发生其他异常", Toast.LENGTH_SHORT).show();
						isDataCommit = false;
						release_button.setVisibility(View.VISIBLE);
					}
				}
	}
	
	/**
	 * Builds the upload URL with a query string of timestamp, sign, userId, deviceType 4 and
	 * netType 1. The sign here is the MD5 hex without upper-casing, then Base64.
	 */
	private void uploadAttachFirst(final List<File> fileList, final String voteName,final String voteExplain) {
		
		String uploadUrl = "http://app.example/FileUtils/fileupload!fileupload?";
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server"+formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			uploadUrl+="timestamp="+formatTimestamp_base64
					+"&sign="+signBase64
					+ "&userId=" + cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") 
					+ "&deviceType=4"
					+ "&netType=1";
					
		new UploadVoteImgPost(this,fileList,voteName,voteExplain).execute(uploadUrl);
	}
	
	/**
	 * Uploads each file as its own multipart POST, reusing one client and one HttpPost, and
	 * collects the returned fileId values into the activity's attachIdList.
	 */
	class UploadVoteImgPost extends AsyncTask<String, Integer, String>{
		private List<File> uploadFileList;
		private Context activity;
		private String voteName,voteExplain;
		
		public UploadVoteImgPost(Context context, List<File> fileList,String vn,String ve) {
			activity = context;
			uploadFileList = fileList;
			voteName  = vn;
			voteExplain = ve;
		}
		
		@Override
		protected void onPreExecute() {
			tv_finish.setVisibility(View.GONE);
		}
		
		@TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
		protected String doInBackground(String... parement) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,HttpVersion.HTTP_1_1);
			// Relaxes StrictMode to permit all on this worker thread when the API level is above
			// GINGERBREAD.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
			HttpPost httpPost = new HttpPost(parement[0]);
			try {  
				String result = null;
				int uploadedCount = 0;
				// Writes the outer activity's field directly, so VoteAsyncTask later receives the
				// ids from this run only.
				attachIdList = new ArrayList<String>();
				for (final File file : uploadFileList) {  
					 MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,null, Charset.forName("UTF-8"));
					 mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Percent of the current file sent, so 512 of 2048 bytes gives 25;
							// onProgressUpdate is empty, so nothing is displayed.
							int progress = (int) (100L * num / file.length());
							publishProgress(progress,(int)num);
						}
					 });
					 
					 mpEntity.addPart("uploadFile", new FileBody(file));
					 httpPost.setEntity(mpEntity);
					 HttpResponse response = httpclient.execute(httpPost);
					 HttpEntity resEntity = response.getEntity();
					 result = EntityUtils.toString(resEntity);
					 JSONObject resultJson;
					 // The body is parsed before the status code is checked, so a reply that is
					 // not JSON throws and the whole run returns null.
					 resultJson = new JSONObject(result);
					 String uploadResult = resultJson.getString("result");
					if(response.getStatusLine().getStatusCode() == 200)
					{
						//将返回的fileId存入List
						if(uploadResult.equals("0"))
						{
							if(attachIdList == null){
								attachIdList = new ArrayList<String>();
							}
							attachIdList.add(resultJson.getString("fileId"));
							uploadedCount++;
						}
					}
				}
				// "1" only when every file came back with result "0"; a single failure gives "0",
				// and the vote is not sent.
				return uploadedCount==uploadFileList.size()?"1":"0";
				
			}catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(String result) {
			if("1".equals(result))
			{
				// Builds the option list the same way as the release button, with the first field
				// at index 0.
				List<String> voteList = new ArrayList<String>(voteAdapter.arr);
				voteList.add(0, vote_text1_et.getText().toString());
				new VoteAsyncTask(VoteReleaseActivity.context,voteName,voteExplain,endTime,getVoteType(),voteList,attachIdList).execute();
			}else{
				isDataCommit = false;
				release_button.setVisibility(View.VISIBLE);
				Toast.makeText(VoteReleaseActivity.context, "附件上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
