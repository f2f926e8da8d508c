/*
 * Shows one request to join a company and lets the current user approve or reject it. onCreate
 * reads the ContactPeople passed under the "Contactpeople" extra and, when online, runs
 * GetDetialTask. That task posts a signed detail query, copies the reply into the same object, and
 * then calls initUI to fill the views and wire the agree and reject buttons. Each button logs a
 * user action locally and runs ApprovalDetialTask with status "1" or "2"; on success that status
 * is written back into the object. finish returns the object to the caller, so the caller sees any
 * changed status.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAddDetailActivity extends WrapActivity {
    private LinearLayout oprate_ll;// 操作布局
    private ImageView user_head_iv;// 用户头像
    private TextView username_tv;// 用户名称
    private TextView apply_time_tv;// 申请时间
    private TextView content_tv;// 申请内容
    private TextView agree_tv;// 同意
    private TextView disagree_tv;// 拒绝
    /**
     * Request being viewed. It comes from the launching Intent, is filled in by GetDetialTask, has
     * its status changed by ApprovalDetialTask and is handed back in finish. Both tasks write it
     * on a background thread, and the UI reads it afterwards in onPostExecute or initUI.
     */
    private ContactPeople cp;

    /**
     * Last log entry built. It is shared by both click handlers and the approval task, and each of
     * them overwrites it before saving.
     */
    UserLog userLog = null;
    UserLogDao userLogDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_add_detail);
        // cta must be set before the DAO is fetched and before any task runs, because both tasks
        // read the logged-in user id from its preferences.
        cta = (AppContext) getApplicationContext();
        userLogDao = cta.getUserLogDao(this);
        findView();
        // When offline, the detail is never loaded, so initUI never runs and the agree and reject
        // buttons get no listeners.
        if (!(new PhoneState(cta).isConnectedToInternet())) {
            Toast.makeText(getApplicationContext(), "请检查网络状态是否正常", Toast.LENGTH_SHORT)
                    .show();
        } else {
            new GetDetialTask().execute();
        }

    }

    private void findView() {
        oprate_ll = (LinearLayout) findViewById(R.id.oprate_ll);
        user_head_iv = (ImageView) findViewById(R.id.user_head_iv);
        username_tv = (TextView) findViewById(R.id.username_tv);
        apply_time_tv = (TextView) findViewById(R.id.apply_time_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);
        agree_tv = (TextView) findViewById(R.id.agree_tv);
        disagree_tv = (TextView) findViewById(R.id.disagree_tv);
        // Read here so that cp exists before GetDetialTask reads its open id. A missing extra
        // leaves cp null; the task then throws in the background, returns null and shows the
        // load-failure toast.
        cp = (ContactPeople) getIntent().getSerializableExtra("Contactpeople");
    }

    /**
     * Called only after a successful detail load, with the content text from the reply. Content
     * and user name are set only when non-empty, so otherwise the layout's own text stays.
     */
    private void initUI(String content) {
        // status 申请状态 0 ：审批中 1：以通过 2：已拒绝
        if ("0".equals(cp.getStatus())) {
            oprate_ll.setVisibility(View.VISIBLE);
        } else {
            oprate_ll.setVisibility(View.GONE);
        }

        // userName
        if (!(TextUtils.isEmpty(cp.getUserName()))) {
            username_tv.setText(cp.getUserName());
        }

        // 申请时间 +申请加入
        apply_time_tv.setText(cp.getCreateTime().subSequence(0, 16) + "申请加入["
                + cp.getCompanyName() + "]");

        // 申请内容
        if (!(TextUtils.isEmpty(content))) {
            content_tv.setText(content);
        }

        // 头像
        if ((cp.getHeadId().equals("1"))) {
            if (cp.getGender() != null && cp.getGender().equals("0")) {
                user_head_iv.setImageResource(R.drawable.male_icon);
            } else if (cp.getGender() != null && cp.getGender().equals("1")) {
                user_head_iv.setImageResource(R.drawable.female_icon);
            } else {
                user_head_iv.setImageResource(R.drawable.male_icon);
            }
        } else {
            if (cp.getGender() != null && cp.getGender().equals("0")) {
                ImageLoader.getInstance()
                        .displayImage(
                                "http://www.app-server.example/rest/download/"
                                        + cp.getHeadId(),
                                user_head_iv,
                                Util.getMaleContactsViewPagerOption());
            } else if (cp.getGender() != null && cp.getGender().equals("1")) {
                ImageLoader.getInstance().displayImage(
                        "http://www.app-server.example/rest/download/"
                                + cp.getHeadId(),
                        user_head_iv, Util.getFemaleContactsViewPagerOption());
            } else {
                ImageLoader.getInstance().displayImage(
                        "http://www.app-server.example/rest/download/"
                                + cp.getHeadId(),
                        user_head_iv, Util.getContactsViewPagerOption());
            }
        }

        // 同意
        agree_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network is checked again at click time; when offline, nothing is logged or
                // sent.
                if (!(new PhoneState(cta).isConnectedToInternet())) {
                    Toast.makeText(getApplicationContext(), "请检查网络状态是否正常",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Logs the agree click locally with flag "1" and null detail fields before the
                    // request is sent. If approval succeeds, the task adds a second entry that
                    // carries the server reply.
                    userLog = new UserLog(
                            "212018",
                            "同意加入公司",
                            cta.sharedPreferences.getString(
                                    cta.LOGIN_USER_ID, ""),
                            cta.sharedPreferences
                                    .getString(
                                            cta.LOGIN_USER_USERNAME, ""),
                            DateUtil.getCurrentDateTime(),
                            DateUtil.getCurrentDateTime(), "1", null, null,
                            "4");
                    userLogDao.saveUserLog(userLog);
                    // Status "1" means approve. The task sends it to the server and, on success,
                    // stores it on cp.
                    new ApprovalDetialTask().execute("1");
                }
            }
        });
        // 拒绝
        disagree_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!(new PhoneState(cta).isConnectedToInternet())) {
                    Toast.makeText(getApplicationContext(), "请检查网络状态是否正常",
                            Toast.LENGTH_SHORT).show();
                } else {
                    userLog = new UserLog(
                            "212019",
                            "拒绝加入公司",
                            cta.sharedPreferences.getString(
                                    cta.LOGIN_USER_ID, ""),
                            cta.sharedPreferences
                                    .getString(
                                            cta.LOGIN_USER_USERNAME, ""),
                            DateUtil.getCurrentDateTime(),
                            DateUtil.getCurrentDateTime(), "1", null, null,
                            "4");
                    userLogDao.saveUserLog(userLog);
                    // Status "2" means reject, handled the same way as approve.
                    new ApprovalDetialTask().execute("2");
                }
            }
        });

    }

    // 初始化标题
    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        // Clears whatever the base class put in both title areas, then adds only a back button
        // whose finish call also returns cp.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        ((TextView) findViewById(R.id.title_maintitle)).setText("详细资料");
        Button left_button = addLeftButton();
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the approve or reject decision, with params[0] as the new status. It returns the
     * server's result code, or null if building the request, the call or the parsing throws.
     */
    private class ApprovalDetialTask extends AsyncTask<String, Void, String> {
        private WaitDialog mWaitDlg;

        protected void onPreExecute() {
            super.onPreExecute();
            if (mWaitDlg == null) {
                mWaitDlg = new WaitDialog(RequestAddDetailActivity.this);
                mWaitDlg.setStyle(1);
                mWaitDlg.setText("正在上传数据,请稍候");
            }
            mWaitDlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The date in yyyyMMdd form, using the device's default time zone, is Base64-encoded
            // as the timestamp. "server" plus that same date is hashed with Util.md5, uppercased
            // and Base64-encoded as the sign, so both values change from one day to the next.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String formatTimestamp = dateFormat.format(new java.util.Date());
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
                    .getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start).toUpperCase();
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "CompanyService");
                paramJson.put("service_Method", "approval");
                paramJson.put("id", cta.sharedPreferences.getString(
                        cta.LOGIN_USER_ID, ""));
                paramJson.put("objectId", cp.getOpenId());
                paramJson.put("status", params[0]);
                // _postJson runs on this background thread and its reply must parse as a JSON
                // object with a "result" key; otherwise the task returns null.
                JSONObject result = new JSONObject(ReqServer._postJson(
                        "http://www.app-server.example:12544", paramJson));
                // 非成功
                if (!"0".equals(result.getString("result"))) {
                    return result.getString("result");
                } else {// 成功
                    if (params[0].equals("1")) {
                        userLog = new UserLog(
                                "212018",
                                "同意加入公司",
                                cta.sharedPreferences.getString(
                                        cta.LOGIN_USER_ID, ""),
                                cta.sharedPreferences.getString(
                                        cta.LOGIN_USER_USERNAME, ""),
                                DateUtil.getCurrentDateTime(),
                                DateUtil.getCurrentDateTime(), "1", "同意加入公司",
                                result.toString(),
                                "4");
                        userLogDao.saveUserLog(userLog);
                    } else {
                        userLog = new UserLog(
                                "212019",
                                "拒绝加入公司",
                                cta.sharedPreferences.getString(
                                        cta.LOGIN_USER_ID, ""),
                                cta.sharedPreferences.getString(
                                        cta.LOGIN_USER_USERNAME, ""),
                                DateUtil.getCurrentDateTime(),
                                DateUtil.getCurrentDateTime(), "1", "拒绝加入公司",
                                result.toString(),
                                "4");
                        userLogDao.saveUserLog(userLog);
                    }
                    // Only a successful call changes cp's status. After "1" or "2" is stored,
                    // onPostExecute hides the pending row and finish passes the new status back.
                    cp.setStatus(params[0]);
                    return result.getString("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception was caught; onPostExecute then shows no toast and
            // saves no log.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The wait dialog is closed before any toast or log.
            if (mWaitDlg != null && mWaitDlg.isShowing()) {
                mWaitDlg.close();
            }
            if (result != null) {
                if ("0".equals(result)) {
                    // 申请状态 0 ：审批中 1：以通过 2：已拒绝
                    if ("0".equals(cp.getStatus())) {
                        oprate_ll.setVisibility(View.VISIBLE);
                    } else {
                        oprate_ll.setVisibility(View.GONE);
                    }
                    Toast.makeText(cta, "审批成功", Toast.LENGTH_SHORT).show();
                } else if ("14".equals(result)) {
                    Toast.makeText(cta, "已经加入其他公司", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(cta, "审批失败", Toast.LENGTH_SHORT).show();
                }

                // 仅在审批失败时记录失败日志
                if (!"0".equals(result)) {
                    if (cp.getStatus().equals("1")) {
                        userLog = new UserLog(
                                "212018",
                                "同意加入公司",
                                cta.sharedPreferences.getString(
                                        cta.LOGIN_USER_ID, ""),
                                cta.sharedPreferences.getString(
                                        cta.LOGIN_USER_USERNAME, ""),
                                DateUtil.getCurrentDateTime(),
                                DateUtil.getCurrentDateTime(), "0", "同意加入公司失败",
                                result.toString(), "4");
                        userLogDao.saveUserLog(userLog);
                    } else {
                        userLog = new UserLog(
                                "212019",
                                "拒绝加入公司",
                                cta.sharedPreferences.getString(
                                        cta.LOGIN_USER_ID, ""),
                                cta.sharedPreferences.getString(
                                        cta.LOGIN_USER_USERNAME, ""),
                                DateUtil.getCurrentDateTime(),
                                DateUtil.getCurrentDateTime(), "0", "拒绝加入公司失败",
                                result.toString(), "4");
                        userLogDao.saveUserLog(userLog);
                    }
                }
            }
        }
    }

    /**
     * Loads the request's details for cp's open id, copies the reply's fields into cp and keeps
     * the content text for initUI. It returns the result code, or null on any exception.
     */
    private class GetDetialTask extends AsyncTask<String, Void, String> {
        private WaitDialog mWaitDlg;
        private String content;

        protected void onPreExecute() {
            super.onPreExecute();
            if (mWaitDlg == null) {
                mWaitDlg = new WaitDialog(RequestAddDetailActivity.this);
                mWaitDlg.setStyle(1);
                mWaitDlg.setText("正在加载数据,请稍候");
            }
            mWaitDlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String formatTimestamp = dateFormat.format(new java.util.Date());
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
                    .getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start).toUpperCase();
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "CompanySearchService");
                paramJson.put("service_Method", "detail");
                paramJson.put("id", cta.sharedPreferences.getString(
                        cta.LOGIN_USER_ID, ""));
                paramJson.put("objectId", cp.getOpenId());
                JSONObject result = new JSONObject(ReqServer._postJson(
                        "http://www.app-server.example:12544", paramJson));
                // 非成功
                if (!"0".equals(result.getString("result"))) {
                    return result.getString("result");
                } else {// 成功
                    // Each getString throws if its key is missing, so a success reply that lacks
                    // any of these fields makes the task return null. Fields copied before the
                    // missing one stay changed on cp.
                    cp.setRegionId(result.getString("regionId"));
                    cp.setCompanyName(result.getString("companyName"));
                    cp.setUserId(result.getString("userId"));
                    cp.setHeadId(result.getString("headId"));
                    cp.setUserName(result.getString("username"));
                    cp.setCreateTime(result.getString("createTime"));
                    cp.setStatus(result.getString("status"));
                    content = result.getString("content");
                    return result.getString("result");
                }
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
            if (mWaitDlg != null && mWaitDlg.isShowing()) {
                mWaitDlg.close();
            }
            // Only "0" builds the UI. A null result from an exception and any server error code
            // both show the failure toast and leave the buttons without listeners.
            if ("0".equals(result)) {
                initUI(content);
            } else {
                Toast.makeText(cta, "加载数据失败失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void finish() {
        // Every call to finish, including the title back button, returns cp under the same
        // "Contactpeople" key with RESULT_OK, whether or not anything changed.
        Intent data = new Intent();
        data.putExtra("Contactpeople", cp);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
