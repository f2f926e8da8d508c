/*
 * Shows the user's company or team as an expandable list of companies and their departments. It
 * also offers a top-right menu whose entries depend on whether the cached login user has a region
 * and a category of "2". Loading runs from initDate through getData to OrganCompany, which reports
 * back on handler. Message 2 fills cpList and the list, then either starts a pending-request count
 * (category "2") or closes the wait dialog, and message 1 starts GetMyApplyTask to show the user's
 * own application. Every network AsyncTask posts a signed JSON body through ReqServer, and several
 * rewrite the cached login user when the server returns result "0". Fields such as contact,
 * regionId, hasCompany, myApply and waitDlg are shared across these callbacks, and most menu
 * actions record a UserLog through userLogDao first.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.OrganCompany;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CootastWindow;
import com.synerex.mobile.view.TitlePopup;
import com.synerex.mobile.view.WaitDialog;
import com.tencent.android.tpush.XGPushManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganCompanyActivity extends WrapActivity {
	private ExpandableListView organ_list;
	/**
	 * Loader created in initDate with handler as its callback; its results come back as message 2
	 * on handler.
	 */
	private OrganCompany ocompany;
	/**
	 * Backing list for the adapter; handler clears and refills this same instance on each load, so
	 * the adapter never sees duplicates from repeated loads.
	 */
	private List<ContactPeople> cpList;
	private TextView add_people_tv;
	/**
	 * Cached login user, read from the data cache in findViews and again in initDate; a category
	 * of "2" unlocks the approve and hand-over menu entries and the join-request bar.
	 */
	ContactPeople contact;
	/**
	 * Request codes passed to startActivityForResult; each value is distinct so onActivityResult
	 * can tell the returning screen apart.
	 */
	private final int CREATECOMPANY = 20;
	private final int JOINCOMPANY = 17;
	private final int ReceiveJoin = 18;
	private final int SELECTCOPYTOPERSON = 19;
	/**
	 * Region of the cached login user; filled by initDate or lazily in the invite path, and
	 * compared with the selected contact's region before a hand-over.
	 */
	private String regionId;
	/**
	 * Chooses which menu the add button opens: openTitlePop when true, createTitlePop when false.
	 * It becomes true only when the cached user has a non-empty region and false again after an
	 * application is withdrawn.
	 */
	private boolean hasCompany = false;

	/**
	 * Static, so its value outlives this instance; when true, finish reports RESULT_OK to the
	 * caller.
	 */
	public static boolean isChange = false;
	UserLogDao userLogDao;
	UserLog userLog = null;
	/**
	 * Launch extra; when non-empty, the create/join menu opens by itself shortly after the screen
	 * starts.
	 */
	private String goCreate = "";

	/**
	 * Built on the UI thread with this activity, so its messages run on the main looper where
	 * showing a popup is allowed; message 2 opens the create/join menu anchored on rightTitle,
	 * skipped if that bar is not set yet.
	 */
	Handler TitleHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (rightTitle != null)
					createTitlePop(rightTitle);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Sleeps one second on a worker thread and then posts message 2, so the menu appears after the
	 * page has been laid out rather than during onCreate.
	 */
	private void startLoadTitleUp() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 仅增加页面跳转的等待效果
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				TitleHandle.sendEmptyMessage(2);
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cta must be set before getUserLogDao and before any PhoneState or sharedPreferences use
		// below.
		cta = (AppContext) getApplicationContext();
		userLogDao = cta.getUserLogDao(OrganCompanyActivity.this);
		// The layout must be inflated before findViews looks up organ_list and add_people_tv.
		this.setContentView(R.layout.organ_company);
		goCreate = getIntent().getStringExtra("goCreate");
		findViews();
		this.initDate();
		// A null or empty goCreate leaves the menu closed until the user taps the add button.
		if (!TextUtils.isEmpty(goCreate))
			startLoadTitleUp();
	}

	/**
	 * Re-reads the cached login user and starts a fresh load. It only sets regionId and hasCompany
	 * when the cached region is non-empty and never clears them, so a user who had a region keeps
	 * it here. Each call replaces ocompany and cpList before requesting page 1.
	 */
	public void initDate() {
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			contact = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if (!TextUtils.isEmpty(contact.getRegionId())) {
				regionId = contact.getRegionId();
				hasCompany = true;
			}
		}
		ocompany = new OrganCompany(handler);
		cpList = new ArrayList<ContactPeople>();
		getData(1, 5);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// 添加标题
		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("企业/团队");

		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightTitle = addRight();
		rightTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasCompany)
					openTitlePop(v);
				else
					createTitlePop(v);
			}
		});
	}

	/**
	 * Adds the add icon to rightTitle and returns that same container, so the assignment in
	 * initTopMenu keeps the existing view.
	 */
	private LinearLayout addRight() {
		TextView rightBtn = new TextView(this);
		OrganCompanyActivity.this.setImageByOriginalSize(rightBtn,
				R.drawable.btn_add, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10f), 4);
		rightTitle.addView(rightBtn);
		rightBtn.setGravity(Gravity.RIGHT);
		return rightTitle;
	}

	/**
	 * 未加入企业或团队时的添加点击菜单
	 * 
	 * @param v
	 */
	private void createTitlePop(View v) {
		// Menu positions follow the addAction order: 0 creates a company, 1 joins one.
		TitlePopup titlepop = new TitlePopup(this);
		titlepop.addAction("创建公司");
		titlepop.addAction("加入公司");
		titlepop.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				// 点击菜单, 详细分析position; 具体根据顺序确定
				switch (position) {
				case 0:
					/**
					 * 创建公司
					 */
					
					userLog = new UserLog("211052", "右上角创建公司",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
									""), cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""), DateUtil
									.getCurrentDateTime(), DateUtil
									.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					Intent intent = new Intent(OrganCompanyActivity.this,
							CreateCompanyActivity.class);
					startActivityForResult(intent, CREATECOMPANY);
					break;
				case 1:
					joinCompany();
					break;
				default:
					break;
				}
			}
		});
		titlepop.showRight(v);
	}

	/**
	 * 已加入企业或团队时的添加点击菜单
	 * 
	 * @param v
	 */
	private void openTitlePop(View v) {
		// Category "2" gets three entries (invite, approve, hand over) and every other category
		// two (invite, exit). Position 1 therefore means approve or exit depending on category,
		// which is why case 1 checks the category again, and position 2 only exists for category
		// "2".
		TitlePopup titlepop = new TitlePopup(this);
		if (contact.getCategory().equals("2")) {
			titlepop.addAction("邀请同事");
			titlepop.addAction("审批");
			titlepop.addAction("移交企业");
		} else {
			titlepop.addAction("邀请同事");
			titlepop.addAction("退出企业");
		}
		titlepop.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				// 点击菜单, 详细分析position; 具体根据顺序确定
				switch (position) {
				case 0:
					/**
					 * 加号邀请同事
					 */
					
					userLog = new UserLog("210056",
							"右上角加号邀请同事", cta.sharedPreferences.getString(
									cta.LOGIN_USER_ID, ""),
							cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""), DateUtil
									.getCurrentDateTime(), DateUtil
									.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					Intent intent = new Intent(OrganCompanyActivity.this,
							ReceiveJoinActivity.class);
					intent.putExtra("isCompanyRec", true);// 是否公司推荐联系人
					// If regionId was never set, the cache is read once more; the regionId extra
					// is added only when a non-empty value is found, so the invite screen may open
					// without it.
					if (TextUtils.isEmpty(regionId)
							&& Util.webUtil
									.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						// This local contact shadows the field and does not update it.
						ContactPeople contact = (ContactPeople) Util.webUtil
								.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						if (!TextUtils.isEmpty(contact.getRegionId())) {
							regionId = contact.getRegionId();
						}
					}
					if (!TextUtils.isEmpty(regionId)) {
						intent.putExtra("regionId", regionId);
					}
					startActivityForResult(intent, ReceiveJoin);
					break;
				case 1:
					/**
					 * 加号审批
					 */
					if (contact.getCategory().equals("2")) {
						
						userLog = new UserLog("210057", "右上角加号审批",
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_ID, ""),
								cta.sharedPreferences.getString(
										cta.LOGIN_USER_USERNAME, ""), DateUtil
										.getCurrentDateTime(), DateUtil
										.getCurrentDateTime(),
								"1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						
						intent = new Intent(OrganCompanyActivity.this,
								RequestAddActivity.class);
						startActivity(intent);
					} else {
						// 加号退出企业
						exitCompany();
					}
					break;
				case 2:
					/**
					 * 加号移交企业
					 */
					
					userLog = new UserLog("210058", "右上角加号移交企业",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
									""), cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""), DateUtil
									.getCurrentDateTime(), DateUtil
									.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					// Opens a contact picker for the new administrator; the chosen person comes
					// back under SELECTCOPYTOPERSON as the "contactpeople" extra.
					Intent intent_takepart = new Intent(
							OrganCompanyActivity.this,
							NewSelectContactActivity.class);
					Bundle bundle_takepart = new Bundle();
					bundle_takepart.putString("whichSelect", "respons");
					bundle_takepart.putString("dojob", "chat");
					intent_takepart.putExtras(bundle_takepart);
					startActivityForResult(intent_takepart,
							SELECTCOPYTOPERSON);
					break;
				default:
					break;
				}
			}
		});
		titlepop.showRight(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled child screen changes nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case JOINCOMPANY:
				// 加入公司
				initDate();
				break;
			case CREATECOMPANY:
				// 创建公司
			    regionId = getIntent().getStringExtra("regionId");
				initDate();
				break;
			case SELECTCOPYTOPERSON:
				// 选择联系人
				if (data != null) {
					// The picker returns a Serializable ContactPeople under "contactpeople"; a
					// null value is ignored silently.
					ContactPeople cp = (ContactPeople) data.getExtras()
							.getSerializable("contactpeople");
					if (cp != null) {
						// Hand-over is offered only when both regions are non-empty and equal. For
						// example, regionId "12" and cp region "12" open the confirm dialog, while
						// a cp region of "" or "7" shows the "pick a member of this company"
						// toast.
						if (!TextUtils.isEmpty(cp.getRegionId())
								&& !TextUtils.isEmpty(regionId)
								&& regionId.equals(cp.getRegionId())) {
							handoverAdmin(cp);// 移交管理员
						} else {
							Toast.makeText(getApplicationContext(),
									"请选择本公司成员进行移交", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void finish() {
		// Reports a change to the caller when the static flag is set; otherwise the result stays
		// as set elsewhere.
		if (isChange) {
			this.setResult(RESULT_OK);
		}
		super.finish();
	}

	/**
	 * 退出企业
	 */
	private void exitCompany() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage("确定退出该公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!new PhoneState(cta).isConnectedToInternet()) {
					Toast.makeText(getApplicationContext(), "请检查网络状态是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					
					userLog = new UserLog("210059", "右上角加号退出企业",
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
									""), cta.sharedPreferences.getString(
									cta.LOGIN_USER_USERNAME, ""), DateUtil
									.getCurrentDateTime(), DateUtil
									.getCurrentDateTime(),
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					new ExitCompanyTask().execute();
				}
			}
		});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * 管理员移交
	 * 
	 * @param cp
	 */
	private void handoverAdmin(ContactPeople cp) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage("确定将公司管理员移交给[" + cp.getUserName() + "]");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!new PhoneState(cta).isConnectedToInternet()) {
					Toast.makeText(getApplicationContext(), "请检查网络状态是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					new HandoverAdminTask().execute(cp.getUserId());
				}
			}
		});

		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Logs the tap and opens the join screen; a successful join comes back under JOINCOMPANY and
	 * triggers initDate to reload.
	 */
	private void joinCompany() {
		
		userLog = new UserLog("211053", "右上角加入公司",
				cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
				cta.sharedPreferences
						.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil
						.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
				"1", null, null, "4");
		userLogDao.saveUserLog(userLog);
		
		// 加入企业或团队
		Intent intent = new Intent(OrganCompanyActivity.this,
				JoinCompanyActivity.class);
		startActivityForResult(intent, JOINCOMPANY);
	}
	
	/**
	 * Binds the list and the join-request bar and loads contact from the cache before initDate
	 * runs. Only a category "2" user gets a click handler on the bar, which hides the bar and
	 * opens the request list.
	 */
	private void findViews() {
		organ_list = (ExpandableListView) this.findViewById(R.id.organ_list);
		add_people_tv = (TextView) this.findViewById(R.id.add_people_tv);
		if (Util.webUtil
				.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
			contact = (ContactPeople) Util.webUtil
					.readObject(CommonData.SAVE_LOGIN_USER_DATA);

		}
		if (contact != null && contact.getCategory().equals("2")) {
			add_people_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					add_people_tv.setVisibility(View.GONE);
					Intent intent = new Intent(OrganCompanyActivity.this,
							RequestAddActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Starts the organization load when online; offline it shows a dialog and sends nothing. The
	 * wait dialog is created once and reused, and it is shown only if not already visible; handler
	 * or SearchApplyNumTask closes it later.
	 */
	public void getData(int pageIndex, int action) {
		if (new PhoneState(cta).isConnectedToInternet()) {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据，请稍候");
			}
			if (!waitDlg.isShowing()) {
				waitDlg.show();
			}
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			// The sign is MD5 of a fixed prefix plus the timestamp, Base64-encoded. Unlike the
			// AsyncTasks, this MD5 is not upper-cased, and the timestamp comes from
			// Util.formatTimeString rather than a yyyyMMdd date.
			String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = com.synerex.mobile.util.Base64Utils.encode(signMd5
					.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "SearchService");
				paramJson.put("service_Method", "comDepartFromUserList");
				paramJson.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				// Hands the request to OrganCompany, which answers on handler with message 2.
				ocompany.getData(paramJson, pageIndex, action);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			this.showDialog("请检查网络状态是否正常", this);
		}
	}

	private TextView textView;
    /**
     * Receives OrganCompany's callbacks on the main thread. Message 1 checks for the user's own
     * pending application. Message 2 with arg1 5 or 6 and an OrganCompany payload refreshes the
     * list, and any message 2 then decides who closes the wait dialog.
     */
    private Handler handler = new Handler() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (new PhoneState(cta).isConnectedToInternet()) {
					new GetMyApplyTask().execute();
				}
				break;
			case 2:
				switch (msg.arg1) {
				case 5:
				case 6:
					if (msg.obj instanceof OrganCompany) {
						OrganCompany tc = (OrganCompany) msg.obj;
						// Clearing first keeps repeated loads from stacking rows; a total of 0
						// leaves the list empty.
						cpList.clear();
						if(tc.getTotalRecords()!=0){
							cpList.addAll(tc.getRecords());
						}
						setListData(cpList, tc.getRegionName(), tc.getRegionNum());
					}
					break;
				default:
					break;
				}

				// For category "2" the dialog stays open until SearchApplyNumTask finishes and
				// closes it; other users close it here.
				if (contact.getCategory().equals("2")) {
					if (new PhoneState(cta).isConnectedToInternet()) {
						new SearchApplyNumTask().execute();
					}
				} else {
					if (waitDlg != null && waitDlg.isShowing()) {
						waitDlg.close();
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@SuppressWarnings("unchecked")
	private void setListData(List<ContactPeople> list, String regionName, String regionNum) {
		// setAdapter
		EListAdapter adapter = new EListAdapter(cta, list);
		organ_list.setAdapter(adapter);
		if(!TextUtils.isEmpty(regionName)){
			textView.setText(regionName);
			if(!TextUtils.isEmpty(regionNum)){
				textView.setText(regionName+"("+regionNum+"人)");
			}
		}
	}

	/**
	 * Shows the user's own join application only when myApply has a region. It hides the add
	 * button so no other create or join can start. Status "0" reads pending, "1" reads agreed in
	 * blue, and anything else, null included, reads refused in red; tapping the row opens the
	 * remind/withdraw popup.
	 */
	private void unHandleItem() {
		if (myApply != null && !TextUtils.isEmpty(myApply.getRegionId())) {
			rightTitle.setVisibility(View.INVISIBLE);
			LinearLayout unhandle_ll = (LinearLayout) this
					.findViewById(R.id.unhandle_ll);
			TextView name_tv = (TextView) this.findViewById(R.id.name_tv);
			TextView handle_tv = (TextView) this.findViewById(R.id.handle_tv);
			unhandle_ll.setVisibility(View.VISIBLE);
			this.findViewById(R.id.line).setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(myApply.getCompanyName()))
				name_tv.setText(myApply.getCompanyName());

			if (myApply.getStatus() != null && "0".equals(myApply.getStatus())) {
				handle_tv.setText("待审批");
			} else if (myApply.getStatus() != null
					&& "1".equals(myApply.getStatus())) {
				handle_tv.setText("同意");
				handle_tv.setTextColor(getResources().getColor(R.color.blue));
			} else {
				handle_tv.setText("拒绝");
				handle_tv.setTextColor(getResources().getColor(R.color.red));
			}
			unhandle_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openPop();
				}
			});
		}
	}

	/**
	 * Builds a popup with a message box, a remind button and a withdraw button, sized to the
	 * screen width minus 50 pixels (1080 gives 1030). Each button closes the popup before checking
	 * the network, so an offline tap loses the typed text.
	 */
	private void openPop() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View parent = inflater.inflate(R.layout.verify_join_pop, null);
		LinearLayout content_ll = (LinearLayout) parent
				.findViewById(R.id.content_ll);
		TextView title_tv = (TextView) parent.findViewById(R.id.title_tv);
		title_tv.setText("操作");
		TextView submit_tv = (TextView) parent.findViewById(R.id.submit_tv);
		submit_tv.setText("催批");
		final TextView undo_tv = (TextView) parent.findViewById(R.id.undo_tv);
		undo_tv.setVisibility(View.VISIBLE);
		final EditText information_tv = (EditText) parent
				.findViewById(R.id.information_tv);
		information_tv.setHint("写点什么,求通过");
		@SuppressWarnings("deprecation")
		final CootastWindow pop = new CootastWindow(
				OrganCompanyActivity.this, parent);
		pop.setBackgroundDrawable(0x60000000);
		pop.SetClickingView(content_ll);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content_ll.getLayoutParams();
		lp.width = screenWidth - 50;
		content_ll.setLayoutParams(lp);
		pop.showAtLocation(body, Gravity.CENTER, 0, 0);

		submit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.close();
				if (!new PhoneState(cta).isConnectedToInternet()) {
					Toast.makeText(getApplicationContext(), "请检查网络状态是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					
					userLog = new UserLog("212027", "填写or不填申请加入理由催批审核", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					// The typed text goes as params[0]; AlertApplyNumTask omits it from the
					// request when empty.
					new AlertApplyNumTask().execute(information_tv.getText()
							.toString());
				}
			}
		});

		undo_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.close();
				if (!new PhoneState(cta).isConnectedToInternet()) {
					Toast.makeText(getApplicationContext(), "请检查网络状态是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					
					userLog = new UserLog("212028", "填写or不填退出申请理由撤销审核", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
							"1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					new UndoApplyNumTask().execute();
				}
			}
		});
	}

	/**
	 * Shared by getData, handler, GetMyApplyTask and SearchApplyNumTask; the other tasks keep
	 * their own dialogs instead.
	 */
	private WaitDialog waitDlg;
	/**
	 * The user's own join application, set by GetMyApplyTask when the server answers "0";
	 * unHandleItem, UndoApplyNumTask and AlertApplyNumTask read it.
	 */
	private ContactPeople myApply;

	/**
	 * Fetches the user's own join application. The server's objectId is stored through setOpenId,
	 * and the undo and remind tasks send it back as objectId. Any exception, including a missing
	 * key, makes the result null. onPostExecute closes the shared wait dialog and shows the
	 * application row only for "0".
	 */
	private class GetMyApplyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The timestamp is the local date in yyyyMMdd form. The sign is the upper-cased MD5 of
			// the fixed prefix plus that date, then Base64; every task below uses the same scheme.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanySearchService");
				paramJson.put("service_Method", "myApply");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://api.example:12544", paramJson));
				if ("0".equals(result.getString("result"))) {
					myApply = new ContactPeople();
					myApply.setOpenId(result.getString("objectId"));
					myApply.setRegionId(result.getString("regionId"));
					myApply.setCompanyName(result.getString("companyName"));
					myApply.setCreateTime(result.getString("createTime"));
					myApply.setStatus(result.getString("status"));
				}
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
			super.onPostExecute(result);
			// 关闭对话框
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if ("0".equals(result)) {
				unHandleItem();
			} else {
				Log.v("TAG", "UNHANDLE____:" + result);
			}
		}
	}

	/**
	 * Counts pending join requests for the cached region, adding regionId only when the cache has
	 * a non-empty one. The count stays in num for onPostExecute. The bar appears only for result
	 * "0" with a non-null count other than "0", e.g. num "3" shows "有3人申请加入".
	 */
	private class SearchApplyNumTask extends AsyncTask<Void, Void, String> {

		private String num;

		@Override
		protected String doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanySearchService");
				paramJson.put("service_Method", "companyApplyNum");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople contact = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					if (!TextUtils.isEmpty(contact.getRegionId())) {
						paramJson.put("regionId", contact.getRegionId());
					}
				}
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://api.example:12544", paramJson));
				if ("0".equals(result.getString("result"))) {
					num = result.getString("num");
				}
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
			super.onPostExecute(result);
			// 关闭对话框
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if ("0".equals(result) && num != null && !"0".equals(num)) {
				// 发送小灰条显示提示
				add_people_tv.setText("有" + num + "人申请加入");
				add_people_tv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Withdraws the user's application by objectId, using its own wait dialog. Any non-"0" answer
	 * or exception is logged as a failed undo with the server JSON or the exception kind. Success
	 * restores the add button, hides the application row, sets hasCompany false and blanks the
	 * cached user's region id and name.
	 */
	private class UndoApplyNumTask extends AsyncTask<Void, Void, String> {
		private WaitDialog mWaitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mWaitDlg == null) {
				mWaitDlg = new WaitDialog(OrganCompanyActivity.this);
				mWaitDlg.setStyle(1);
				mWaitDlg.setText("正在上传数据,请稍候");
			}
			mWaitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanyService");
				paramJson.put("service_Method", "delete");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if (myApply != null)
					paramJson.put("objectId", myApply.getOpenId());
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://api.example:12544", paramJson));
				// Failure is logged with status "0" and the raw server reply so the reason is
				// kept.
				if (!"0".equals(result.getString("result"))) {
					
					userLog = new UserLog("212028", "填写or不填退出申请理由撤销审核", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
							"0", "撤销审核失败", result.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();

				
				userLog = new UserLog("212028", "填写or不填退出申请理由撤销审核", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
						"0", "撤销审核失败", "JSONException", "4");
				userLogDao.saveUserLog(userLog);
			} catch (Exception e) {
				e.printStackTrace();
				
				userLog = new UserLog("212028", "填写or不填退出申请理由撤销审核", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
						"0", "撤销审核失败", "Exception", "4");
				userLogDao.saveUserLog(userLog);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mWaitDlg != null && mWaitDlg.isShowing()) {
				mWaitDlg.close();
			}
			if ("0".equals(result)) {
				Toast.makeText(cta, "撤销成功", Toast.LENGTH_SHORT).show();
				rightTitle.setVisibility(View.VISIBLE);
				OrganCompanyActivity.this.findViewById(R.id.unhandle_ll)
						.setVisibility(View.GONE);
				OrganCompanyActivity.this.findViewById(R.id.line)
						.setVisibility(View.GONE);
				hasCompany = false;
				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople contact = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					contact.setRegionId("");
					contact.setRegionName("");
					Util.webUtil.saveObject(contact,
							CommonData.SAVE_LOGIN_USER_DATA);
				}
			} else {
				Toast.makeText(cta, "撤销失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends a reminder for the pending application with an optional message. Any exception lands
	 * in the single catch, is logged as a failed reminder and gives a null result, which shows the
	 * failure toast.
	 */
	private class AlertApplyNumTask extends AsyncTask<String, Void, String> {
		private WaitDialog mWaitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mWaitDlg == null) {
				mWaitDlg = new WaitDialog(OrganCompanyActivity.this);
				mWaitDlg.setStyle(1);
				mWaitDlg.setText("正在上传数据,请稍候");
			}
			mWaitDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanyService");
				paramJson.put("service_Method", "alert");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if (myApply != null)
					paramJson.put("objectId", myApply.getOpenId());
				if (!TextUtils.isEmpty(params[0]))
					paramJson.put("content", params[0]);
				JSONObject result = new JSONObject(ReqServer._postJson(
						"http://api.example:12544", paramJson));
				if (!"0".equals(result.getString("result"))) {
					
					userLog = new UserLog("212027", "填写or不填申请加入理由催批审核", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
							"0", "催批失败", result.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
				return result.getString("result");
			} catch (Exception e) {
				e.printStackTrace();
				
				userLog = new UserLog("212027", "填写or不填申请加入理由催批审核", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
						"0", "催批失败", "Exception", "4");
				userLogDao.saveUserLog(userLog);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mWaitDlg != null && mWaitDlg.isShowing()) {
				mWaitDlg.close();
			}
			if ("0".equals(result)) {
				Toast.makeText(cta, "催批成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(cta, "催批失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Leaves the company, with its own waitDlg shadowing the activity field. The inner try catches
	 * failures of the post or parse and returns null. The outer catch covers only building the
	 * JSON.
	 */
	private class ExitCompanyTask extends AsyncTask<Void, Void, String> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(OrganCompanyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据,请稍等");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanyService");
				paramJson.put("service_Method", "exitCompany");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople contact = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					if (!TextUtils.isEmpty(contact.getRegionId())) {
						paramJson.put("regionId", contact.getRegionId());
					}
				}
				Log.d("paramJson", "paramJson:" + paramJson);
				try {
					String res = ReqServer._postJson(
							"http://api.example:12544", paramJson);
					JSONObject result = new JSONObject(res);
					Log.d("paramJson", "paramJson:" + result);
					if (!result.getString("result").equals("0")) {
						
						userLog = new UserLog("210059", "右上角加号退出企业", 
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
								"0", "退出企业失败", result.toString(), "4");
						userLogDao.saveUserLog(userLog);
					}
					return result.getString("result");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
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
			// On success, the cached contacts and the chat map are cleared, and the cached user is
			// saved with category "3". Push is then unregistered and the app logs out. If logout
			// throws, login opens at once without deleting the cached user; otherwise the cached
			// user is deleted first. Either path finishes this screen.
			if ("0".equals(result)) {
				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
					Util.webUtil
							.deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
					if (Util.singleChatMap != null) {
						Util.singleChatMap.clear();
					}
				}

				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople contact = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);

					contact.setCategory("3");

					Util.webUtil.saveObject(contact,
							CommonData.SAVE_LOGIN_USER_DATA);
				}

				XGPushManager.unregisterPush(getApplicationContext());
				try {
					AppContext.getInstance().logout();
				} catch (Exception e) {
					Intent intent = new Intent();
					intent.setClass(OrganCompanyActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
					return;
				}

				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					Util.webUtil
							.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
				}
				Intent intent = new Intent();
				intent.setClass(OrganCompanyActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(OrganCompanyActivity.this, "退出公司失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Transfers the administrator role to the user id in params[0]. Failures are logged like the
	 * other tasks. A null result (exception) shows no toast at all. Success rewrites only the
	 * cached user to category "3" and hides the request bar; the contact field keeps its old
	 * category until it is read from the cache again.
	 */
	private class HandoverAdminTask extends AsyncTask<String, Void, String> {
		private WaitDialog waitDlg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(OrganCompanyActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据,请稍等");
			}
			waitDlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "YOUR_SIGN_KEY" + formatTimestamp;
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());

			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "CompanyService");
				paramJson.put("service_Method", "handOverCompany");
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("userId", params[0]);
				String res = ReqServer._postJson(
						"http://api.example:12544", paramJson);
				JSONObject result = new JSONObject(res);
				Log.d("paramJson", "paramJson:" + result);
				if (!result.getString("result").equals("0")) {
					
					userLog = new UserLog("210058", "右上角加号移交企业", 
							cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
							DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
							"0", "移交企业失败", result.toString(), "4");
					userLogDao.saveUserLog(userLog);
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
				
				userLog = new UserLog("210058", "右上角加号移交企业", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
						"0", "移交企业失败", "JSONException", "4");
				userLogDao.saveUserLog(userLog);
			} catch (Exception e) {
				e.printStackTrace();
				
				userLog = new UserLog("210058", "右上角加号移交企业", 
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
						cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
						DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
						"0", "移交企业失败", "Exception", "4");
				userLogDao.saveUserLog(userLog);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result != null) {
				if ("0".equals(result)) {
					if (Util.webUtil
							.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
						ContactPeople contact = (ContactPeople) Util.webUtil
								.readObject(CommonData.SAVE_LOGIN_USER_DATA);
						contact.setCategory("3");
						Util.webUtil.saveObject(contact,
								CommonData.SAVE_LOGIN_USER_DATA);
					}
					add_people_tv.setVisibility(View.GONE);
					Toast.makeText(OrganCompanyActivity.this, "移交公司管理员成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrganCompanyActivity.this, "移交公司管理员失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Groups are the company records in the list given to it, and children are each group's
	 * department list. Ids are plain positions and hasStableIds is false, so the list rebinds rows
	 * by position.
	 */
	class EListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<ContactPeople> groups;

		public EListAdapter(Context context, List<ContactPeople> groups) {
			this.context = context;
			this.groups = groups;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).getDepartmentList()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getDepartmentList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class GroupHolder {
			RelativeLayout organ_layout;
			TextView organ_name;
			TextView organ_number;
		}

		/**
		 * Reuses a recycled row through its holder tag or inflates a new one. It shows the company
		 * name and headcount, e.g. num 8 gives "(8人)". The header click logs and toggles using the
		 * isExpanded value captured at bind time; the list rebinds after the change, so the next
		 * click sees the new state.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder gholder;
			if (convertView == null) {
				gholder = new GroupHolder();
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.organ_item, null);
				gholder.organ_layout = (RelativeLayout) convertView
						.findViewById(R.id.organ_layout);
				gholder.organ_name = (TextView) convertView
						.findViewById(R.id.organ_name);
				gholder.organ_number = (TextView) convertView
						.findViewById(R.id.organ_number);
				convertView.setTag(gholder);
			} else
				gholder = (GroupHolder) convertView.getTag();
			final ContactPeople group = (ContactPeople) this.getGroup(groupPosition);
			gholder.organ_name.setText(group.getCompanyName());
			gholder.organ_number.setText("(" + group.getNum() + "人)");
			gholder.organ_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						userLog = new UserLog("210054", "查看企业组织架构", 
								cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), 
								DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), 
								"1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						
						if (isExpanded)
							organ_list.collapseGroup(groupPosition);
						else
							organ_list.expandGroup(groupPosition);
					}
				});
			return convertView;
		}

		/**
		 * On click it only calls notifyDataSetChanged, which redraws every visible row; the stored
		 * positions are not read in onClick.
		 */
		class Child_CheckBox_Click implements View.OnClickListener {

			private int groupPosition;
			private int childPosition;

			Child_CheckBox_Click(int groupPosition, int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View v) {
				notifyDataSetChanged();
			}
		}

		class ChildHolder {
			RelativeLayout organ_child_layout;
			TextView organ_child_name;
			TextView organ_child_number;
		}

		/**
		 * Binds one department row the same way as the group rows. A tap passes the department
		 * record as the Serializable "member" extra to OrganMemberActivity.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder cholder;
			if (convertView == null) {
				cholder = new ChildHolder();
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.organ_child_item, null);
				cholder.organ_child_layout = (RelativeLayout) convertView
						.findViewById(R.id.organ_child_layout);
				cholder.organ_child_name = (TextView) convertView
						.findViewById(R.id.organ_child_name);
				cholder.organ_child_number = (TextView) convertView
						.findViewById(R.id.organ_child_number);
				convertView.setTag(cholder);
			} else
				cholder = (ChildHolder) convertView.getTag();
			final ContactPeople child = (ContactPeople) this.getChild(groupPosition,
					childPosition);

			cholder.organ_child_name.setText(child.getDepartmentName());
			cholder.organ_child_number.setText("(" + child.getNum() + "人)");
			cholder.organ_child_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundleContact = new Bundle();
						bundleContact.putSerializable("member", child);
						intent.putExtras(bundleContact);
						intent.setClass(cta, OrganMemberActivity.class);
						startActivity(intent);
					}
				});
			return convertView;
		}
	}
}
