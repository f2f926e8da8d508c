/*
 * Shows one leave request and lets its owner act on it. onCreate reads an "objectId" extra and,
 * when the device has a network, GetLeavesDetailTask fetches the record in the background, stores
 * it in mLeaves and then binds the views through initUI and fillData. While the record's state is
 * "1", the bottom buttons remind the approver (RemindLeavesTask) or withdraw the request
 * (UndoLeavesTask), and the title-bar button opens UpdateLeavesActivity for editing. Edits
 * returned from that screen set isUpdate so that finish hands the changed Leaves back under
 * "MyLeaves"; a successful withdrawal instead returns it with "isDelete" set to true.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Leaves;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 假条详情
 */
public class LeavesDetailActivity extends WrapActivity {

    /**
     * View references looked up in initUI; the comment row and its divider line are hidden
     * whenever the leave has no comment text.
     */
    private TextView userName;
    private TextView leavesType_tv;
    private TextView num_tv;
    private TextView remaindays_tv;
    private TextView startDate_tv;
    private TextView endDate_tv;
    private TextView causeContent_tv;
    private TextView approvalName_tv;
    private TextView comment_tv;
    private TextView commentLine;
    private LinearLayout comment_ll;
    /**
     * Assigned in initTopMenu through addRightButton rather than in initUI; fillData changes its
     * visibility, so it must be assigned by the time a load finishes.
     */
    private TextView update_tv;
    private ImageView userIcon;
    /**更新标志，请假详情是否已经更改*/
    private boolean isUpdate = false;
    private TextView agree_tv;
    private TextView disagree_tv;
    /**
     * The leave on display: null until GetLeavesDetailTask succeeds or UpdateLeavesActivity
     * returns one. The remind and withdraw tasks read the approver id and leave id from it.
     */
    private Leaves mLeaves;
    /**
     * Latest action log entry; each button click and each failed remind or withdraw request builds
     * a new one and saves it through userLogDao.
     */
    UserLog userLog = null;
    /**
     * Used on the UI thread for click entries and on the tasks' worker threads for failure
     * entries.
     */
    UserLogDao userLogDao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaves_details);
        // Set before initUI attaches the button handlers, which save log entries through it.
        userLogDao = cta.getUserLogDao(this);
        String objectId = getIntent().getStringExtra("objectId");
        initUI();
        // Without an id or a network no request is made, and the views stay empty because mLeaves
        // is still null when initUI runs.
        if (NetUtils.hasNetwork(this) && !TextUtils.isEmpty(objectId)) {
            new GetLeavesDetailTask(objectId).execute();
        }
    }

    /**
     * Looks up the views, fills them when mLeaves is already loaded, and attaches the button
     * handlers. It runs from onCreate and again after a successful load; setOnClickListener keeps
     * a single listener per view, so the second run replaces the handlers rather than adding to
     * them.
     */
    private void initUI() {
        userName = (TextView)findViewById(R.id.userName);
        leavesType_tv = (TextView)findViewById(R.id.leavesType_tv);
        num_tv = (TextView)findViewById(R.id.num_tv);
        remaindays_tv = (TextView)findViewById(R.id.remaindays_tv);
        startDate_tv = (TextView)findViewById(R.id.startDate_tv);
        endDate_tv = (TextView)findViewById(R.id.endDate_tv);
        causeContent_tv = (TextView)findViewById(R.id.causeContent_tv);
        approvalName_tv = (TextView)findViewById(R.id.approvalName_tv);
        comment_tv = (TextView)findViewById(R.id.comment_tv);
        commentLine = (TextView)findViewById(R.id.commentLine);
        agree_tv = (TextView)findViewById(R.id.agree_tv);
        disagree_tv = (TextView)findViewById(R.id.disagree_tv);
        comment_ll = (LinearLayout)findViewById(R.id.comment_ll);
        userIcon = (ImageView)findViewById(R.id.userIcon);

        // On the call from onCreate mLeaves is still null, so this block only takes effect when
        // GetLeavesDetailTask calls initUI again.
        if (mLeaves!=null) {
            userName.setText(mLeaves.getUsername());
            leavesType_tv.setText(mLeaves.getTypename());
            num_tv.setText(mLeaves.getTotal_days());
            remaindays_tv.setText(mLeaves.getSurplue_days());
            startDate_tv.setText(mLeaves.getStartDate());
            endDate_tv.setText(mLeaves.getEndDate());
            approvalName_tv.setText(mLeaves.getAuditName());
            causeContent_tv.setText(mLeaves.getContent());
            if (StringUtils.isNullOrEmpty(mLeaves.getComment())) {
                comment_ll.setVisibility(View.GONE);
                commentLine.setVisibility(View.GONE);
            } else {
                comment_tv.setText(mLeaves.getComment());
            }

            // The avatar comes from the cached logged-in user's profile; see updateUserHead.
            updateUserHead();
        }
        // Remind button: checks connectivity at click time, saves a click entry with status "1"
        // and no error text, then starts RemindLeavesTask.
        agree_tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(!new PhoneState(cta).isConnectedToInternet()){
		        	Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		        }else{
		        	userLog = new UserLog("510001", "点催批",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(), "1", null,null,"4"); 
					userLogDao.saveUserLog(userLog);
			        new RemindLeavesTask().execute();
		        }
			}
        });
        // Withdraw button: same sequence as the remind button, logged under its own code, and
        // starts UndoLeavesTask, which closes the screen on success.
        disagree_tv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(!new PhoneState(cta).isConnectedToInternet()){
		        	Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		        }else{
		        	userLog = new UserLog("510002", "点撤销请假",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(), "1", null,null,"4"); 
					userLogDao.saveUserLog(userLog);
			        new UndoLeavesTask().execute();
		        }
			}
        	
        });
        // Offline warning shown on every initUI call, so it can appear at start and again after a
        // load; the buttons repeat the check when tapped.
        if(!new PhoneState(cta).isConnectedToInternet()){
        	Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only after a successful load. It first decides whether editing and the action row are
     * offered, then writes the same fields as initUI so the views match mLeaves.
     */
    private void fillData() {
        // State "1" is the only value that shows the edit button, the action row and its divider,
        // and sets the button labels to remind and withdraw; every other state hides the edit
        // button and the action row.
        if (mLeaves!=null && mLeaves.getState().equals("1")) {
            update_tv.setVisibility(View.VISIBLE);
            findViewById(R.id.operate_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            agree_tv.setText("催批");
            disagree_tv.setText("撤销");
        } else {
            update_tv.setVisibility(View.GONE);
            findViewById(R.id.operate_ll).setVisibility(View.GONE);
        }

        if (mLeaves!=null) {
            userName.setText(mLeaves.getUsername());
            leavesType_tv.setText(mLeaves.getTypename());
            num_tv.setText(mLeaves.getTotal_days());
            remaindays_tv.setText(mLeaves.getSurplue_days());
            startDate_tv.setText(mLeaves.getStartDate());
            endDate_tv.setText(mLeaves.getEndDate());
            approvalName_tv.setText(mLeaves.getAuditName());
            causeContent_tv.setText(mLeaves.getContent());
            if (StringUtils.isNullOrEmpty(mLeaves.getComment())) {
                comment_ll.setVisibility(View.GONE);
                commentLine.setVisibility(View.GONE);
            } else {
                comment_tv.setText(mLeaves.getComment());
            }

            updateUserHead();
        }
    }

    /**
     * Chooses the avatar from the cached profile of the logged-in user. A headId of "1" selects a
     * bundled icon by gender; any other headId is appended to the download path and loaded by
     * ImageLoader with gender-specific display options. Gender "0" means male and "1" female; null
     * or any other value falls back to the male icon or the neutral options. Nothing is set when
     * no cached profile exists.
     */
    private void updateUserHead() {
        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
            ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
            if (contact.getHeadId().equals("1")) {
                if (contact.getGender()!=null && contact.getGender().equals("0")) {
                    userIcon.setImageResource(R.drawable.male_icon);
                } else if (contact.getGender()!=null && contact.getGender().equals("1")) {
                    userIcon.setImageResource(R.drawable.female_icon);
                } else {
                    userIcon.setImageResource(R.drawable.male_icon);
                }
            } else {
                if (contact.getGender()!=null && contact.getGender().equals("0")) {
                    ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/"+ contact.getHeadId(), userIcon , Util.getMaleContactsViewPagerOption());
                } else if (contact.getGender()!=null && contact.getGender().equals("1")) {
                    ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/"+ contact.getHeadId(), userIcon , Util.getFemaleContactsViewPagerOption());
                } else {
                    ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/"+ contact.getHeadId(), userIcon , Util.getContactsViewPagerOption());
                }
            }
        }
    }

    /**
     * Rebuilds the title bar: clears both sides, sets the title, adds a back button that returns
     * pending edits, and adds an edit button that stays hidden until fillData finds state "1".
     */
    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
        tv_title.setText("假条详情");

        Button button = addLeftButton();
        button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // finish sets the same result again, so the caller receives the edited record
                // whichever exit path is taken.
                if (isUpdate) {
                    Intent back = new Intent();
                    back.putExtra("MyLeaves", mLeaves);
                    setResult(RESULT_OK, back);
                }
                finish();
            }
        });

        // The edit button has to exist before any load completes, because fillData toggles its
        // visibility.
        update_tv = addRightButton();
        update_tv.setVisibility(View.GONE);
        update_tv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LeavesDetailActivity.this, UpdateLeavesActivity.class);
                intent.putExtra("LeavesDetail", mLeaves);
                // Request code 1 is the only code onActivityResult accepts for an edited record.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Reuses the inherited tv_finish view as the edit button instead of creating a new one. It
     * relies on initTopMenu having just cleared rightTitle before adding it there.
     */
    @Override
    public TextView addRightButton() {
        {
            tv_finish.setVisibility(View.VISIBLE);
            tv_finish.setText("修改");
            rightTitle.addView(tv_finish);
            return tv_finish;
        }
    }

    /**
     * 给标题添加返回按钮
     *
     * @return 返回按钮
     */
    @Override
    public Button addLeftButton() {
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn,
                R.drawable.return_btn_selector, leftTitle);
        // The left padding is 10 dp converted to pixels; the other three sides are raw pixel
        // values.
        leftTitle.setPadding(
                DimenUtil.dip(this, 10), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }
    /**
     * Accepts only request code 1 with a non-null "MyLeaves" extra. The returned object replaces
     * mLeaves and sets isUpdate so that finish passes it back. Only the text fields are rewritten
     * here; the avatar and the action row keep their current state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data!=null) {
            if (requestCode==1) {
                Leaves l =(Leaves) data.getSerializableExtra("MyLeaves");
                if (l!=null) {
                    isUpdate = true;
                    mLeaves=l;

                    userName.setText(mLeaves.getUsername());
                    leavesType_tv.setText(mLeaves.getTypename());
                    num_tv.setText(mLeaves.getTotal_days());
                    remaindays_tv.setText(mLeaves.getSurplue_days());
                    startDate_tv.setText(mLeaves.getStartDate());
                    endDate_tv.setText(mLeaves.getEndDate());
                    approvalName_tv.setText(mLeaves.getAuditName());
                    causeContent_tv.setText(mLeaves.getContent());
                    if (StringUtils.isNullOrEmpty(mLeaves.getComment())) {
                        comment_ll.setVisibility(View.GONE);
                        commentLine.setVisibility(View.GONE);
                    } else {
                        comment_tv.setText(mLeaves.getComment());
                    }
                }
            }
        }
    }

    /**
     * Every exit, including the back button and the finish call after a withdrawal, passes through
     * here. When isUpdate is true, the edited record is returned with RESULT_OK.
     */
    @Override
    public void finish() {
        if (isUpdate) {
            Intent back = new Intent();
            back.putExtra("MyLeaves", mLeaves);
            setResult(RESULT_OK, back);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Sets the same result as finish when isUpdate is still true at teardown.
        if (isUpdate) {
            Intent back = new Intent();
            back.putExtra("MyLeaves", mLeaves);
            setResult(RESULT_OK, back);
        }
        super.onDestroy();
    }
    /**
     * Loads one leave by id. doInBackground returns the server's "result" code, or null when the
     * request or parsing throws. onPostExecute rebinds the views on "0", shows a failure toast for
     * any other code, and shows nothing on null.
     */
    private class GetLeavesDetailTask extends AsyncTask<Void, Void, String> {
        private String objectId;
        private WaitDialog waitDlg;
        GetLeavesDetailTask(String objectId) {
            this.objectId = objectId;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg == null){
                waitDlg = new WaitDialog(LeavesDetailActivity.this);
                waitDlg.setStyle(0x01);
                waitDlg.setText("正在加载数据,请稍后");
            }
            waitDlg.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // The timestamp and the sign both derive from this single formatTimeString call, so
            // the two request fields always describe the same moment.
            String formatTimestamp = Util.formatTimeString();
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            // 生成签名规则:加密码+组合好的时间戳(自己约定)用md5加密再转成base64
            String sign_start = "server" +formatTimestamp;
            String signMd5 =Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "LeaveSearchService");
                paramJson.put("service_Method", "detail");
                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                paramJson.put("leaveId", objectId);
                JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
                // Each getString throws JSONException when its key is missing, which makes the
                // task return null. mLeaves is written on the worker thread and only read by the
                // UI in onPostExecute, which runs after doInBackground returns.
                if ("0".equals(result.getString("result"))) {
                    mLeaves = new Leaves();
                    mLeaves.setUserid(result.getString("userId"));
                    mLeaves.setId(result.getString("leaveId"));
                    mLeaves.setUsername(result.getString("username"));
                    mLeaves.setUserHeadId(result.getString("headId"));
                    mLeaves.setStartDate(result.getString("startDate"));
                    mLeaves.setEndDate(result.getString("endDate"));
                    mLeaves.setTotal_days(result.getString("num"));
                    mLeaves.setSurplue_days(result.getString("remaindays"));
                    mLeaves.setTypeId(result.getString("typeId"));
                    mLeaves.setTypename(result.getString("typename"));
                    mLeaves.setContent(result.getString("content"));
                    mLeaves.setState(result.getString("status"));
                    mLeaves.setAuditId(result.getString("auditId"));
                    mLeaves.setAuditName(result.getString("auditName"));
                    mLeaves.setComment(result.getString("comment"));
                    mLeaves.setTypeColor(result.getString("typeColor"));
                    mLeaves.setCreateTime(result.getString("createTime"));
                    mLeaves.setPos(result.getString("pos"));
                }
                // Returned for success and failure alike; only "0" fills mLeaves.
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
            if (waitDlg != null && waitDlg.isShowing())
                waitDlg.close();
            if (result != null) {
                if ("0".equals(result)) {
                    // initUI runs again so the loaded mLeaves reaches the text fields and the
                    // avatar; fillData then applies the state-dependent controls.
                    initUI();
                    fillData();
                } else {
                    Toast.makeText(getApplicationContext(), "获取详情失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Sends a push message about this leave to its approver (auditId), using the leave id as
     * pushId. A non-"0" reply and any thrown exception each save a failure entry with status "0";
     * the entry's detail is the raw reply JSON or the exception type name.
     */
    private class RemindLeavesTask extends AsyncTask<Void, Void, String> {
        private WaitDialog waitDlg;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg == null){
                waitDlg = new WaitDialog(LeavesDetailActivity.this);
                waitDlg.setStyle(0x01);
                waitDlg.setText("正在发送催批请求,请稍等");
            }
            waitDlg.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String formatTimestamp = Util.formatTimeString();
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            // 生成签名规则:加密码+组合好的时间戳(自己约定)用md5加密再转成base64
            String sign_start = "server" +formatTimestamp;
            String signMd5 =Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "PushMsgService");
                paramJson.put("service_Method", "pushSend");
                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                paramJson.put("userId", mLeaves.getAuditId());
                paramJson.put("pushId", mLeaves.getId());
                paramJson.put("pushType", 9);
                // The message text contains the requester's username, taken from mLeaves.
                paramJson.put("content", "请审批“" + mLeaves.getUsername() + "”的请假条");
                JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
            // Success is not logged here; only the click entry saved by the button handler records
            // it.
            if(!"0".equals(result.getString("result"))){
            userLog = new UserLog("510001", "点催批",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(), "0", "催批失败",result.toString(),"4"); 
			userLogDao.saveUserLog(userLog);
            }
                return result.getString("result");
            } catch (JSONException e) {
                userLog = new UserLog("510001", "点催批",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(), "0", "催批失败","JSONException","4"); 
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
            } catch (Exception e) {
            	userLog = new UserLog("510001", "点催批",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(), "0", "催批失败","Exception","4"); 
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (waitDlg != null && waitDlg.isShowing())
                waitDlg.close();
            // A null result, which comes from an exception, shows no toast; that failure appears
            // only in the log entry.
            if (result != null) {
                if ("0".equals(result)) {
                    Toast.makeText(getApplicationContext(), "催批成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "催批失败", Toast.LENGTH_SHORT).show();
                    Log.v("TAG", "Leaves Detail error:"+result);
                }
            }
        }
    }

    /**
     * Deletes the leave on the server through LeaveService delete. Failures are logged the same
     * way as in RemindLeavesTask, with the withdraw log code and message.
     */
    private class UndoLeavesTask extends AsyncTask<Void, Void, String> {
        private WaitDialog waitDlg;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitDlg == null){
                waitDlg = new WaitDialog(LeavesDetailActivity.this);
                waitDlg.setStyle(0x01);
                waitDlg.setText("正在撤销,请稍等");
            }
            waitDlg.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String formatTimestamp = Util.formatTimeString();
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            // 生成签名规则:加密码+组合好的时间戳(自己约定)用md5加密再转成base64
            String sign_start = "server" +formatTimestamp;
            String signMd5 =Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "LeaveService");
                paramJson.put("service_Method", "delete");
                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                // The leave id comes from mLeaves, so a record must have been loaded before this
                // button is used.
                paramJson.put("leaveId", mLeaves.getId());
                JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
                if(!"0".equals(result.getString("result"))){
                	userLog = new UserLog("510002", "点撤销请假",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(), "0", "撤销请假失败",result.toString(),"4"); 
    				userLogDao.saveUserLog(userLog);
                }
                return result.getString("result");
            } catch (JSONException e) {
                userLog = new UserLog("510002", "点撤销请假",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(), "0", "撤销请假失败","JSONException","4"); 
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
            } catch (Exception e) {
            	userLog = new UserLog("510002", "点撤销请假",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),DateUtil.getCurrentDateTime(), "0", "撤销请假失败","Exception","4"); 
				userLogDao.saveUserLog(userLog);
				e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (waitDlg != null && waitDlg.isShowing())
                waitDlg.close();
            if (result != null) {
                if ("0".equals(result)) {
                    Toast.makeText(getApplicationContext(), "撤销请假条成功", Toast.LENGTH_SHORT).show();
                    Intent back = new Intent();
                    back.putExtra("MyLeaves", mLeaves);
                    back.putExtra("isDelete", true);
                    setResult(RESULT_OK, back);
                    // Cleared before finish, so finish does not overwrite this result with one
                    // that lacks the isDelete flag.
                    isUpdate = false;
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "撤销请假条失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
