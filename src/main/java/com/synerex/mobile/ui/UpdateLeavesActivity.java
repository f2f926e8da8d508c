/*
 * Shows an existing leave request passed in the intent, lets the user change its type, start and
 * end times, approver and reason, and sends the change to a server. onCreate reads the Leaves
 * object, initUI fills the views and parses its dates into startTime and endTime, and addListener
 * wires each row to a date-time picker, an edit dialog or a child activity. Child-activity results
 * come back through onActivityResult, which writes them into both mLeaves and the views. The
 * top-bar finish button runs checkStatus, which copies the view text into mLeaves, and then
 * askLeaves, which builds a signed JSON request and runs AskLeavesTask. On a "0" result the
 * updated Leaves is handed back to the caller and the screen closes.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Leaves;
import com.synerex.mobile.entity.LeavesTypes;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假条修改
 */
public class UpdateLeavesActivity extends WrapActivity {

    private TextView userName;
    private TextView leavesType_tv;
    private TextView num_tv;
    private TextView remaindays_tv;
    private TextView startDate_tv;
    private TextView endDate_tv;
    private TextView causeContent_tv;
    private TextView approvalName_tv;
    /**
     * Created on the first run of AskLeavesTask and reused by later runs, so at most one wait
     * dialog exists per activity.
     */
    private WaitDialog waitDlg;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the approver picker from the leave-type picker.
     */
    private final int ApprovalorListActivityCode = 1;
    private final int LeavesStylesActivityCode = 3;
    /**
     * The leave being edited, taken from the "LeavesDetail" extra; if it is absent, initUI fills
     * nothing and checkStatus creates a fresh Leaves before submitting.
     */
    private Leaves mLeaves;
    private boolean isUpdate = false;
    /**
     * Parsed from the existing dates and replaced whenever a picked time passes its check; each
     * check compares against the other field, and a null field skips that comparison.
     */
    private Date startTime, endTime;
    private TextView comment_tv;
    private TextView commentLine;
    private ImageView userIcon;
    private LinearLayout comment_ll;
    UserLogDao userLogDao;
    UserLog userLog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaves_details);
        // The extra must be a Serializable Leaves; any other type makes this cast throw.
        mLeaves = (Leaves) getIntent().getSerializableExtra("LeavesDetail");
        userLogDao = cta.getUserLogDao(this);
        // initUI must run before addListener, because addListener attaches a listener to
        // causeContent_tv, which is only assigned in initUI.
        initUI();
        addListener();
    }

    private void initUI() {
        userName = (TextView) this.findViewById(R.id.userName);
        leavesType_tv = (TextView) this.findViewById(R.id.leavesType_tv);
        num_tv = (TextView) this.findViewById(R.id.num_tv);
        remaindays_tv = (TextView) this.findViewById(R.id.remaindays_tv);
        startDate_tv = (TextView) this.findViewById(R.id.startDate_tv);
        endDate_tv = (TextView) this.findViewById(R.id.endDate_tv);
        causeContent_tv = (TextView) this.findViewById(R.id.causeContent_tv);
        approvalName_tv = (TextView) this.findViewById(R.id.approvalName_tv);
        comment_tv = (TextView) this.findViewById(R.id.comment_tv);
        commentLine = (TextView) this.findViewById(R.id.commentLine);
        comment_ll = (LinearLayout) this.findViewById(R.id.comment_ll);
        userIcon = (ImageView) this.findViewById(R.id.userIcon);
        if (mLeaves != null) {
            userName.setText(mLeaves.getUsername());
            leavesType_tv.setText(mLeaves.getTypename());
            num_tv.setText(mLeaves.getTotal_days());
            remaindays_tv.setText(mLeaves.getSurplue_days());
            startDate_tv.setText(mLeaves.getStartDate());
            endDate_tv.setText(mLeaves.getEndDate());
            approvalName_tv.setText(mLeaves.getAuditName());
            causeContent_tv.setText(mLeaves.getContent());
            // The comment row and its divider are hidden when there is no comment, so an empty
            // section never shows.
            if (StringUtils.isNullOrEmpty(mLeaves.getComment())) {
                comment_ll.setVisibility(View.GONE);
                commentLine.setVisibility(View.GONE);
            } else {
                comment_tv.setText(mLeaves.getComment());
            }
            updateUserHead();
            // Same pattern as the pickers and checkStatus use; if either stored date does not
            // match it, that field stays null and the related start/end cross-check is skipped.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                startTime = df.parse(mLeaves.getStartDate());
                endTime = df.parse(mLeaves.getEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void addListener() {
        // Each row opens its own editor: leave type, start time, end time, approver and reason.
        findViewById(R.id.leaves_type_ll).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doLeavesStyles();
                    }
                });
        findViewById(R.id.start_time_ll).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStartDateTimepickerDlg();
                    }
                });
        findViewById(R.id.end_time_ll).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEndDateTimepickerDlg();
                    }
                });
        findViewById(R.id.approvalName_ll).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the contact picker in approver mode; the chosen contact comes back
                        // in onActivityResult under ApprovalorListActivityCode.
                        Intent intent_takepart = new Intent(
                                UpdateLeavesActivity.this,
                                NewSelectContactActivity.class);
                        Bundle bundle_takepart = new Bundle();
                        bundle_takepart
                                .putString("whichSelect",
                                        "respons");
                        bundle_takepart.putString(
                                "dojob", "chat");
                        intent_takepart.putExtras(bundle_takepart);
                        startActivityForResult(intent_takepart, ApprovalorListActivityCode);
                    }
                });
        causeContent_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditDialog();
            }
        });
    }

    /**
     * Opens the leave-type list; the chosen LeavesTypes returns under LeavesStylesActivityCode and
     * sets type, total days and remaining days.
     */
    private void doLeavesStyles() {
        Intent intent = new Intent(UpdateLeavesActivity.this,
                LeavesStylesActivity.class);
        startActivityForResult(intent, LeavesStylesActivityCode);
    }

    /**
     * Reads the cached logged-in user, not the leave's owner, and sets the avatar from it; without
     * a cached user the icon stays as laid out.
     */
    private void updateUserHead() {
        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
            ContactPeople contact = (ContactPeople) Util.webUtil
                    .readObject(CommonData.SAVE_LOGIN_USER_DATA);
            // A head id of "1" selects a built-in drawable by gender ("0" male, "1" female,
            // anything else male); any other id is loaded from the download service with
            // gender-specific display options.
            if (contact.getHeadId().equals("1")) {
                if (contact.getGender() != null
                        && contact.getGender().equals("0")) {
                    userIcon.setImageResource(R.drawable.male_icon);
                } else if (contact.getGender() != null
                        && contact.getGender().equals("1")) {
                    userIcon.setImageResource(R.drawable.female_icon);
                } else {
                    userIcon.setImageResource(R.drawable.male_icon);
                }
            } else {
                if (contact.getGender() != null
                        && contact.getGender().equals("0")) {
                    ImageLoader.getInstance().displayImage(
                            "http://www.leaves-app.example/rest/download/" + contact.getHeadId(),
                            userIcon, Util.getMaleContactsViewPagerOption());
                } else if (contact.getGender() != null
                        && contact.getGender().equals("1")) {
                    ImageLoader.getInstance().displayImage(
                            "http://www.leaves-app.example/rest/download/" + contact.getHeadId(),
                            userIcon, Util.getFemaleContactsViewPagerOption());
                } else {
                    ImageLoader.getInstance().displayImage(
                            "http://www.leaves-app.example/rest/download/" + contact.getHeadId(),
                            userIcon, Util.getContactsViewPagerOption());
                }
            }
        }
    }

    /**
     * Opens a date-time picker for the end time and turns the picked fields into a "yyyy-MM-dd
     * HH:mm:ss" string before validating it with checkEndTimes.
     */
    private void openEndDateTimepickerDlg() {
        MyDateTimePickerDialog datetimePickerDialog = new MyDateTimePickerDialog(
                UpdateLeavesActivity.this,
                new MyDateTimePickerDialog.OnDateTimeSetListener() {

                    @Override
                    public void onDateTimeSet(int year, int monthOfYear,
                            int dayOfMonth, int hour, int minute) {
                        String monthOfYearStr = String.valueOf(monthOfYear);
                        String dayOfMonthStr = String.valueOf(dayOfMonth);
                        String hourStr = String.valueOf(hour);
                        String minuteStr = String.valueOf(minute);

                        // Single-digit fields get a leading zero so the string follows the
                        // two-digit pattern; for example month 5, day 3, hour 9, minute 7 give
                        // "-05-03 09:07".
                        if (monthOfYearStr.length() == 1) {
                            monthOfYearStr = "0" + monthOfYearStr;
                        }
                        if (dayOfMonthStr.length() == 1) {
                            dayOfMonthStr = "0" + dayOfMonthStr;
                        }
                        if (hourStr.length() == 1) {
                            hourStr = "0" + hour;
                        }
                        if (minuteStr.length() == 1) {
                            minuteStr = "0" + minute;
                        }
                        // Seconds are always 59, so a picked minute covers that whole minute.
                        String dateStr = year + "-" + monthOfYearStr + "-"
                                + dayOfMonthStr + " " + hourStr + ":"
                                + minuteStr + ":" + 59;
                        DateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        try {
                            // A parse failure is only logged and the pick is dropped, leaving
                            // endTime and the view unchanged.
                            checkEndTimes(df.parse(dateStr));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
        datetimePickerDialog.show();
    }

    /**
     * Same flow as openEndDateTimepickerDlg but for the start time, ending in checkStartTimes.
     */
    private void openStartDateTimepickerDlg() {
        MyDateTimePickerDialog datetimePickerDialog = new MyDateTimePickerDialog(
                UpdateLeavesActivity.this,
                new MyDateTimePickerDialog.OnDateTimeSetListener() {

                    @Override
                    public void onDateTimeSet(int year, int monthOfYear,
                            int dayOfMonth, int hour, int minute) {
                        String monthOfYearStr = String.valueOf(monthOfYear);
                        String dayOfMonthStr = String.valueOf(dayOfMonth);
                        String hourStr = String.valueOf(hour);
                        String minuteStr = String.valueOf(minute);

                        if (monthOfYearStr.length() == 1) {
                            monthOfYearStr = "0" + monthOfYearStr;
                        }
                        if (dayOfMonthStr.length() == 1) {
                            dayOfMonthStr = "0" + dayOfMonthStr;
                        }
                        if (hourStr.length() == 1) {
                            hourStr = "0" + hour;
                        }
                        if (minuteStr.length() == 1) {
                            minuteStr = "0" + minute;
                        }
                        // Seconds are fixed at 59 here too, so equal picked minutes for start and
                        // end produce equal times and fail the ordering check.
                        String dateStr = year + "-" + monthOfYearStr + "-"
                                + dayOfMonthStr + " " + hourStr + ":"
                                + minuteStr + ":" + 59;
                        DateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        try {
                            checkStartTimes(df.parse(dateStr));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
        datetimePickerDialog.show();
    }

    /**
     * Accepts a start only if it is strictly later than now and, when endTime is known, strictly
     * earlier than it; otherwise a toast explains the rejection and nothing changes.
     */
    private void checkStartTimes(Date date) {
        if (date != null) {
            Date date_now = new Date();
            // A difference of 0 counts as invalid, so a start equal to the current millisecond is
            // rejected.
            if (date.getTime() - date_now.getTime() <= 0) {
                Toast.makeText(UpdateLeavesActivity.this, "开始时间必须大于当前时间", Toast.LENGTH_SHORT)
                        .show();
            } else if (endTime != null && date.getTime() - endTime.getTime() >= 0) {
                Toast.makeText(UpdateLeavesActivity.this, "开始时间必须小于结束时间", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (startTime != date) {
                    isUpdate = true;
                }
                startTime = date;
                // Reformats through the same pattern so the text that checkStatus later copies
                // into mLeaves stays parseable.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                startDate_tv.setText(df.format(startTime));
            }
        }
    }

    /**
     * Mirror of checkStartTimes: the end must be strictly after now and, when startTime is known,
     * strictly after the start.
     */
    private void checkEndTimes(Date date) {
        if (date != null) {
            Date date_now = new Date();
            if (date.getTime() - date_now.getTime() <= 0) {
                Toast.makeText(UpdateLeavesActivity.this, "结束时间必须大于当前时间", Toast.LENGTH_SHORT)
                        .show();
            } else if (startTime != null
                    && startTime.getTime() - date.getTime() >= 0) {
                Toast.makeText(UpdateLeavesActivity.this, "结束时间必须大于开始时间", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (endTime != date) {
                    isUpdate = true;
                }
                endTime = date;
                // The view text is what checkStatus submits, so it must stay in this pattern.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                endDate_tv.setText(df.format(endTime));
            }
        }
    }

    /**
     * Edits the leave reason in a dialog limited to 120 characters, prefilled with the current
     * text unless that text is blank.
     */
    private void openEditDialog() {
        final EditDialog dlg = new EditDialog(UpdateLeavesActivity.this);
        dlg.setTitle("请假事由");
        dlg.setProgressParams(-2);
        dlg.setMaxInputLenth(120);
        String content = causeContent_tv.getText().toString();
        if (content != null && !"".equals(content.trim())) {
            dlg.setText(content);
        }
        dlg.setLeftListener(new EditDialog.LeftListener() {
            @Override
            public void OnLeftClickListener(String content) {
                // Compares the returned text with the reason originally loaded into mLeaves, not
                // with the last edited text.
                if (!content.equals(mLeaves.getContent())) {
                    isUpdate = true;
                }
                // The view is updated from the dialog's edit content; mLeaves.content is only
                // overwritten later in checkStatus.
                causeContent_tv.setText(dlg.getEditContent());
            }
        });
        dlg.show();
    }

    /**
     * 检查空状态
     * 
     * @return 请假事由不为空时返回 true
     */
    private boolean checkStatus() {
        // The check uses the untrimmed text, so a reason made only of spaces passes.
        if ("".equals(causeContent_tv.getText().toString())) {
            Toast.makeText(UpdateLeavesActivity.this, "请假事由不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (mLeaves == null) {
                mLeaves = new Leaves();
            }
            // The user id comes from shared preferences and defaults to an empty string when no
            // login id is stored.
            mLeaves.setUserid(cta.sharedPreferences.getString(
                    cta.LOGIN_USER_ID, ""));
            mLeaves.setState("1");
            // Dates and reason are copied from the views, while the type and approver were already
            // written into mLeaves by onActivityResult; createTime is reset to now on every
            // submit.
            mLeaves.setStartDate(startDate_tv.getText().toString());
            mLeaves.setEndDate(endDate_tv.getText().toString());
            mLeaves.setContent(causeContent_tv.getText().toString());
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mLeaves.setCreateTime(df.format(new Date()));
            return true;
        }
    }

    private void askLeaves() {
        // Does nothing when mLeaves is null; checkStatus always runs first from the finish button
        // and ensures mLeaves is non-null.
        if (mLeaves != null) {
            PhoneState mPhoneState = new PhoneState(this);
            if (mPhoneState.isConnectedToInternet()) {
                // The request carries the timestamp Base64-encoded, plus a sign made by
                // MD5-hashing "server" followed by the same raw timestamp and Base64-encoding that
                // hash.
                String formatTimestamp = Util.formatTimeString();
                String formatTimestamp_base64 = Base64Utils
                        .encode(formatTimestamp.getBytes());

                String sign_start = "server"
                        + formatTimestamp;
                String signMd5 = Util.md5(sign_start);
                String signBase64 = Base64Utils.encode(signMd5.getBytes());
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("timestamp", formatTimestamp_base64);
                    paramJson.put("sign", signBase64);
                    paramJson.put("service_Type", "LeaveService");
                    paramJson.put("service_Method", "leave");

                    // Sends the leave fields under the key names this service expects; "num"
                    // carries the total days taken from the type picker or the original leave.
                    paramJson.put("id", mLeaves.getUserid());
                    paramJson.put("leaveId", mLeaves.getId());
                    paramJson.put("startDate", mLeaves.getStartDate());
                    paramJson.put("endDate", mLeaves.getEndDate());
                    paramJson.put("num", mLeaves.getTotal_days());
                    paramJson.put("typeId", mLeaves.getTypeId());
                    paramJson.put("content", mLeaves.getContent());
                    paramJson.put("createTime", mLeaves.getCreateTime());
                    paramJson.put("auditId", mLeaves.getAuditId());
                    // The network call runs off the main thread; the result is handled in
                    // AskLeavesTask.onPostExecute.
                    new AskLeavesTask(paramJson).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // When offline, no request is made; the alert's button only dismisses it and the
                // user can retry.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请检查网络状态是否正常");
                builder.setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                            }
                        }
                        );
                builder.show();
            }
        }
    }

    /**
     * Rebuilds the title bar: containers are emptied first, then a back button that closes the
     * screen and a finish button that validates and submits.
     */
    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        ((TextView) findViewById(R.id.title_maintitle)).setText("请假条修改");
        Button button = addLeftButton();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        TextView change = addRightButton();
        change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkStatus must run before askLeaves because it copies the edited view text
                // into mLeaves, and a blank reason stops the submit there.
                if (checkStatus()) {
                    askLeaves();
                }
            }
        });
    }

    /**
     * Reuses the base class's tv_finish view; initTopMenu empties rightTitle beforehand, and
     * Android does not allow a view that already has a parent to be added again.
     */
    @Override
    public TextView addRightButton() {
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setText("完成");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

    @Override
    public Button addLeftButton() {
        // Builds a back button sized to its drawable and pins it to the left of the title bar.
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
                leftTitle);
        leftTitle.setPadding(DimenUtil.dip(this, 10f), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }

    /**
     * 接收从另一个Activity传过来的数据( 当前涉及到的activity有：LeavesStylesActivity、
     * NewSelectContactActivity )
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, such as a cancel that returns no data, is ignored; resultCode itself is
        // not checked.
        if (data != null) {
            // A picked leave type replaces the type id, name and color and also the total and
            // remaining days, in both mLeaves and the views.
            if (requestCode == LeavesStylesActivityCode) {
                LeavesTypes type = (LeavesTypes) data
                        .getSerializableExtra("LeavesTypes");
                if (type != null) {
                    leavesType_tv.setText(type.getName());
                    mLeaves.setTypeId(type.getTypeId());
                    mLeaves.setTypename(type.getName());
                    mLeaves.setTypeColor(type.getTypeColor());
                    mLeaves.setTotal_days(type.getNum());
                    mLeaves.setSurplue_days(type.getRemaindays());
                    num_tv.setText(type.getNum());
                    remaindays_tv.setText(type.getRemaindays());
                    isUpdate = true;
                }
            } else if (ApprovalorListActivityCode == requestCode) {
                // The picked approver's id and name go into mLeaves, and the name is shown in the
                // view.
                ContactPeople cp = (ContactPeople) data.getExtras()
                        .getSerializable("contactpeople");
                if (cp != null) {
                    mLeaves.setAuditId(cp.getUserId());
                    mLeaves.setAuditName(cp.getUserName());
                    approvalName_tv.setText(cp.getUserName());
                    isUpdate = true;
                }
            }
        }
    }

    /**
     * Posts the prepared JSON to the leave service in the background and reports the outcome on
     * the main thread, closing the screen on success.
     */
    class AskLeavesTask extends AsyncTask<Void, Void, JSONObject> {
        private JSONObject mParamJson;

        public AskLeavesTask(JSONObject paramJson) {
            mParamJson = paramJson;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait dialog is built once and shown again on later submits.
            if (waitDlg == null) {
                waitDlg = new WaitDialog(UpdateLeavesActivity.this);
                waitDlg.setStyle(1);
                waitDlg.setText("正在上传数据");
            }
            waitDlg.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Any failure, including a reply without a "result" key (read here for logging), makes
            // this return null, which onPostExecute reports as a failed update.
            try {
                JSONObject object = new JSONObject(ReqServer._postJson(
                        "http://www.leaves-app.example:12544", mParamJson));
                Log.v("LEAVES_TAG",
                        "=======___result:" + object.getString("result"));
                return object;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is closed before any outcome is shown, so it never stays up after the
            // request ends.
            waitDlg.close();
            if (result == null) {
                Toast.makeText(UpdateLeavesActivity.this, "假条修改失败", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // "0" means success, "1" a plain failure, and any other code is shown in front
                    // of the failure message.
                    if (result.getString("result").equals("0")) {
                        Toast.makeText(UpdateLeavesActivity.this, "假条修改成功", Toast.LENGTH_SHORT)
                                .show();
                        // The server's "leaveId" becomes the leave's id; if it is missing,
                        // getString throws after the success toast and the screen stays open
                        // without a result.
                        mLeaves.setId(result.getString("leaveId"));
                        Intent data = new Intent();
                        data.putExtra("MyLeaves", mLeaves);
                        // The caller receives the updated Leaves under "MyLeaves" with RESULT_OK.
                        setResult(RESULT_OK, data);
                        finish();
                    } else if (result.getString("result").equals("1")) {
                        Toast.makeText(UpdateLeavesActivity.this, "假条修改失败", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(
                                UpdateLeavesActivity.this,
                                result.getString("result") + "错误，"
                                        + "假条修改传败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
