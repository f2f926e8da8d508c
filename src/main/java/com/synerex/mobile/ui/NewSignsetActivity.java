/*
 * Lets a user create an attendance (sign-in) setting for one or more departments and send it to
 * the server. onCreate starts the Baidu location client and a reverse geocoder, binds the form
 * views, and loads the company's departments on an AsyncTask; when that load succeeds, all
 * departments are selected. Each form row opens another screen with startActivityForResult, and
 * onActivityResult copies the returned choices into activity fields such as comma-joined ids,
 * address, coordinates, week days, offset and the special-day list. The Done button checks the
 * form, then commitSign builds a JSON request on a worker thread and reports through
 * commitHandler, which closes the screen with RESULT_OK on success. Location fixes and the address
 * screen both write the same latitude, longitude and detailAddress fields, so the later write is
 * the one submitted.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.entity.SignManage;
import com.synerex.mobile.entity.Signdefine;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建考勤设置模块
 */
public class NewSignsetActivity extends WrapActivity implements
        OnGetGeoCoderResultListener {
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell which
     * child screen returned, so each value must stay distinct.
     */
    private final int ENTER_SIGNRESULT_VISUAL = 1;
    private final int SELECT_DEPARTMENT = 2;
    private final int SELECT_NO_SIGN = 3;
    private final int SELECT_ADDRESS = 4;
    private final int SELECT_DAY = 5;
    private final int SELECT_MAP_DEV = 6;

    /**
     * 上班是否自动打卡
     */
    private ImageView sign_dept_workon_auto_iv;
    /**
     * 下班是否自动打卡
     */
    private ImageView sign_dept_workoff_auto_iv;
    /**
     * 无须考勤成员选择
     */
    private LinearLayout sign_dept_nosign_ll;
    /**
     * 人数标记
     */
    private TextView sign_dept_nosign_tv;
    /**
     * 考勤部门点击跳转
     */
    private LinearLayout sign_dept_ll;
    /**
     * 点击跳转考勤结果可见性
     */
    private LinearLayout sign_dept_result_visual_ll;
    /**
     * 考勤结果可见的人数标记
     */
    private TextView sign_dept_result_visual_count;
    /**
     * 考勤部门标记
     */
    private TextView sign_dept_name_tv;
    /**
     * 上班自动打卡时间与自动打卡设定
     */
    private LinearLayout sign_dept_workon_time_ll;
    /**
     * Shows the start time as HH:mm; commitSign sends this label's text as startDate, so an empty
     * label sends an empty start time.
     */
    private TextView sign_dept_workon_time_tv;
    /**
     * 下班自动打卡时间与自动打卡设定
     */
    private LinearLayout sign_dept_workoff_time_ll;
    private TextView sign_dept_workoff_time_tv;
    /**
     * 工作时长设定
     */
    private EditText sign_dept_work_time_et;
    /**
     * 工作日设定
     */
    private LinearLayout sign_dept_work_day_ll;
    private TextView sign_dept_work_day_tv;
    /**
     * 地点设定
     */
    private LinearLayout sign_dept_address_ll;
    private TextView sign_dept_address_tv;
    /**
     * 允许偏差设定
     */
    private LinearLayout sign_dept_presion_ll;
    private TextView sign_dept_presion_tv;

    /**
     * Set by the department picker result or, after the department load, to the whole loaded list;
     * the no-sign screen refuses to open while this is null or empty.
     */
    List<Depart> selectdepList;//选中的部门列表
    /**
     * Full department list from the server, passed to the department picker so it can offer every
     * department.
     */
    private List<Depart> departlist;//部门数据

    /**
     * Toggle state of the start-time auto switch: 0 means the time row is shown and enabled, 1
     * means it is hidden, disabled and cleared.
     */
    int workonClick = 0;
    /**
     * Same toggle state as workonClick, for the end-time row.
     */
    int workoffClick = 0;
    /**
     * Holds start time, end time, length and special days; it is filled before opening the day
     * screen and replaced by the object that screen returns.
     */
    SignManage signmanage;
    /**
     * Special-day entries sent as signDefinedList; starts empty in findView and is replaced from
     * the day screen's result.
     */
    List<Signdefine> defineList;
    /**
     * Scratch builders for joining department names and ids with commas; rebuilt on each
     * department result so old entries never carry over.
     */
    StringBuilder sb_depName, sb_depId;
    // 部门选择类型（"2" 时显示全部人员）
    private String type_deparment = "1";

    /**
     * People allowed to view results; handed back to the result screen so it can show the current
     * choice.
     */
    private List<ContactPeople> taskPartStaffList = new ArrayList<ContactPeople>();
    /**
     * Last location fix; stays null until the first fix arrives, and the Done button refuses to
     * submit while it is null.
     */
    public LatLng ll;
    /**
     * Coordinates as strings, set by each location fix and by the address screen; sent only when
     * not empty.
     */
    private String latitude;
    private String longitude;
    ContactPeople people;
    /**
     * People exempt from attendance, passed back to the no-sign screen so it can preselect them.
     */
    List<ContactPeople> nosignUserList_final;
    /**
     * Comma-joined user ids of exempt people, for example "7,9"; empty string after an empty
     * selection, which commitSign then leaves out of the request.
     */
    private String noUserIds;
    /**
     * Comma-joined ids of the chosen departments, sent as departmentId.
     */
    private String departmentIds;
    /**
     * Allowed distance as a number string without the meter unit; commitSign falls back to "500"
     * when it is empty.
     */
    private String offset;
    /**
     * Work length as written by String.valueOf(float), for example "8.0"; commitSign uses "8" when
     * it was never set.
     */
    private String worklength;
    /**
     * Work-day string from the day screen; commitSign uses "1,2,3,4,5" when it is empty.
     */
    private String week;
    /**
     * Comma-joined ids of people allowed to view results; empty after an empty selection and then
     * left out of the request.
     */
    private String viewUserIds;
    UserLogDao userLogDao;
    UserLog userLog;

    /**
     * Loading dialog for the department load; onPreExecute creates it only while it is null, so it
     * is shown at most once per activity.
     */
    private WaitDialog waitDlg;

    /**
     * Results are ignored unless resultCode is RESULT_OK and data is non-null, so a cancelled
     * child screen leaves every field as it was.
     */
    @SuppressWarnings("unchecked")
    @SuppressLint("ResourceAsColor")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            String showdept;
            switch (requestCode) {
                case ENTER_SIGNRESULT_VISUAL:
                    // Without the extra the previous selection is kept; with it, the list and the
                    // count label are replaced.
                    if (data.getSerializableExtra("listContacts") != null) {
                        this.taskPartStaffList = (ArrayList<ContactPeople>) data.getSerializableExtra("listContacts");
                        sign_dept_result_visual_count.setText(String.valueOf(this.taskPartStaffList.size()) + "人");
                        StringBuilder sb_visual = new StringBuilder();
                        for (ContactPeople cp1 : this.taskPartStaffList) {
                            sb_visual.append(cp1.getUserId());
                            sb_visual.append(",");
                        }
                        // Joins ids and drops the trailing comma: ids 3 and 5 build "3,5," and
                        // become "3,5". An empty list builds nothing and is handled just below.
                        if (sb_visual.length() > 1) {
                            this.viewUserIds = sb_visual.substring(0, sb_visual.length() - 1);
                        }
                        // An empty selection must clear viewUserIds, because the join above leaves
                        // the old value in place when nothing was appended.
                        if (this.taskPartStaffList.size() == 0) {
                            this.viewUserIds = "";
                        }
                    }
                    break;
                case SELECT_DEPARTMENT:
                    if (data != null) {
                        // The picker's setType decides the label: "2" shows the all-staff text
                        // instead of the joined department names.
                        type_deparment = data.getStringExtra("setType");
                        sb_depName = new StringBuilder();
                        sb_depId = new StringBuilder();
                        // Names and ids are joined in the same loop, so the names label and
                        // departmentIds stay in step with the same list.
                        selectdepList = (List<Depart>) data.getSerializableExtra("DEPARTMENTLIST");
                        if (selectdepList != null && !selectdepList.isEmpty()) {
                            for (Depart d : selectdepList) {
                                sb_depName.append(d.getName());
                                sb_depName.append(",");
                                sb_depId.append(d.getDepartmentId());
                                sb_depId.append(",");
                            }
                        }
                        // When nothing was selected both builders are empty, so the label and
                        // departmentIds keep their previous values.
                        if (sb_depName.length() > 1) {
                            showdept = sb_depName.substring(0, sb_depName.length() - 1);
                            // Same text that the department load shows after selecting every
                            // department.
                            if (this.type_deparment.equals("2")) {
                                sign_dept_name_tv.setText("全部人员");
                            } else {
                                sign_dept_name_tv.setText(showdept);
                            }
                        }
                        // Trims the trailing comma: ids 10 and 11 become "10,11".
                        if (sb_depId.length() > 1) {
                            this.departmentIds = sb_depId.substring(0, sb_depId.length() - 1);
                        }
                    }
                    break;
                case SELECT_NO_SIGN:
                    if (data.getSerializableExtra("listContacts") != null) {
                        // Replaced only when the extra is present; the count label shows the
                        // number of exempt people.
                        nosignUserList_final = (List<ContactPeople>) data.getSerializableExtra("listContacts");
                        sign_dept_nosign_tv.setText(String.valueOf(nosignUserList_final.size()) + "人");
                        StringBuilder sb_noUserIds = new StringBuilder();
                        for (ContactPeople cp2 : nosignUserList_final) {
                            sb_noUserIds.append(cp2.getUserId());
                            sb_noUserIds.append(",");
                        }
                        if (sb_noUserIds.length() > 1) {
                            noUserIds = sb_noUserIds.substring(0, sb_noUserIds.length() - 1);
                        }
                        // An empty list clears noUserIds so commitSign leaves it out of the
                        // request.
                        if (nosignUserList_final.size() == 0) {
                            noUserIds = "";
                        }
                    }
                    break;
                case SELECT_ADDRESS:
                    // The address screen sets address and coordinates together; a later location
                    // fix can still overwrite all three.
                    detailAddress = data.getStringExtra("detailAddress");
                    latitude = data.getStringExtra("latitude");
                    longitude = data.getStringExtra("longitude");
                    sign_dept_address_tv.setText(detailAddress);
                    break;
                case SELECT_DAY:
                    week = data.getStringExtra("week");
                    String weekname = data.getStringExtra("weekname");
                    sign_dept_work_day_tv.setText("每周" + weekname);

                    // The day screen returns the full SignManage, so times, length and special
                    // days come back together; each label is updated only when its value is not
                    // empty.
                    signmanage = (SignManage) data.getExtras().get("signmanage");
                    if (!TextUtils.isEmpty(signmanage.getStartDate())) {
                        sign_dept_workon_time_tv.setText(signmanage.getStartDate());
                    }
                    if (!TextUtils.isEmpty(signmanage.getEndDate())) {
                        sign_dept_workoff_time_tv.setText(signmanage.getEndDate());
                    }
                    if (!TextUtils.isEmpty(signmanage.getLength())) {
                        sign_dept_work_time_et.setText(signmanage.getLength());
                    }
                    // Takes the special-day list from the returned object so commitSign sends what
                    // the day screen edited.
                    defineList = signmanage.getSignDefineList();
                    break;
                case SELECT_MAP_DEV:
                    // Offset is stored even when empty; commitSign then sends "500" instead.
                    offset = data.getStringExtra("offset");
                    if (!TextUtils.isEmpty(offset)) {
                        sign_dept_presion_tv.setText(String.valueOf(offset) + "米");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public TextView addRightButton() {
        // Shows the Done text view and puts it in the right title area; initTopMenu attaches the
        // submit handler to the returned view.
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setText("完成");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the cached login user only if the cache holds one, so people stays null otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_sign_set);
        // The log DAO must exist before any click handler runs, since almost every handler writes
        // a UserLog through it.
        userLogDao = cta.getUserLogDao(this);
        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
            this.people = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
        }
        // 定位初始化
        initLocation();
        // findView binds the form views and sets their handlers before the department load, whose
        // onPostExecute writes into them. The load asks for page index 1 with page size 100.
        findView();
        // 获取公司部门列表，用于页面显示
        getData(1, 100);
    }

    /**
     * 初始化标题
     */
    @Override
    protected void initTopMenu() {
        // Clears both title bars before adding buttons so only this screen's back and Done
        // controls are present.
        super.initTopMenu();
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        TextView title_maintitle = (TextView) findViewById(R.id.title_maintitle);
        title_maintitle.setText("考勤设置");
        Button button = addLeftButton();
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NewSignsetActivity.this.finish();
            }
        });
        // On Done the checks run in a fixed order (department label, address label, work length,
        // network, location fix), and only the first failing one is reported by a toast.
        TextView submitButton = addRightButton();
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 点击完成按钮后的需要录入到后台的字段
                if (TextUtils.isEmpty(sign_dept_name_tv.getText().toString())) {
                    Toast.makeText(NewSignsetActivity.this, "请选择部门", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(sign_dept_address_tv.getText().toString())) {
                    Toast.makeText(NewSignsetActivity.this, "请选择地点", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(sign_dept_work_time_et.getText().toString())) {
                    Toast.makeText(NewSignsetActivity.this, "请输入工作时间", Toast.LENGTH_SHORT).show();
                } else {
                    // Submission needs a network connection.
                    if (NetUtils.hasNetwork(NewSignsetActivity.this)) {
                        // Submission also needs at least one location fix in ll, even when an
                        // address was chosen on the address screen, because that result does not
                        // set ll.
                        if (ll != null) {
                            // The success path logs the submit attempt before the request is sent;
                            // commitSign logs again with status "0" if the request fails.
                            userLog = new UserLog(
                                    "311022",
                                    "设置考勤设置点完成提交",
                                    cta.sharedPreferences.getString(
                                            cta.LOGIN_USER_ID, ""),
                                    cta.sharedPreferences.getString(
                                            cta.LOGIN_USER_USERNAME, ""),
                                    DateUtil.getCurrentDateTime(),
                                    DateUtil.getCurrentDateTime(), "1", null,
                                    null, "4");
                            userLogDao.saveUserLog(userLog);
                            // 新建考勤设置
                            commitSign();
                        } else {
                            // 1000 is passed as the toast duration here instead of a LENGTH
                            // constant.
                            Toast.makeText(NewSignsetActivity.this,
                                    "没有获取到您的位置！请手动获取位置", 1000).show();
                        }
                    } else {
                        Toast.makeText(NewSignsetActivity.this, "请检查您的网络连接状况", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void findView() {
        // Fresh holders for the special-day data, so the day screen and commitSign never see null
        // on first use.
        signmanage = new SignManage();
        defineList = new ArrayList<Signdefine>();
        sign_dept_workon_auto_iv = (ImageView) findViewById(R.id.sign_dept_workon_auto_iv);
        sign_dept_workoff_auto_iv = (ImageView) findViewById(R.id.sign_dept_workoff_auto_iv);
        sign_dept_nosign_ll = (LinearLayout) findViewById(R.id.sign_dept_nosign_ll);
        sign_dept_nosign_tv = (TextView) findViewById(R.id.sign_dept_nosign_tv);
        sign_dept_ll = (LinearLayout) findViewById(R.id.sign_dept_ll);
        sign_dept_name_tv = (TextView) findViewById(R.id.sign_dept_name_tv);
        sign_dept_result_visual_ll = (LinearLayout) findViewById(R.id.sign_dept_result_visual_ll);
        sign_dept_work_day_ll = (LinearLayout) findViewById(R.id.sign_dept_work_day_ll);
        sign_dept_result_visual_count = (TextView) findViewById(R.id.sign_dept_result_visual_count);
        sign_dept_workon_time_ll = (LinearLayout) findViewById(R.id.sign_dept_workon_time_ll);
        sign_dept_workoff_time_ll = (LinearLayout) findViewById(R.id.sign_dept_workoff_time_ll);
        sign_dept_workon_time_tv = (TextView) findViewById(R.id.sign_dept_workon_time_tv);
        sign_dept_workoff_time_tv = (TextView) findViewById(R.id.sign_dept_workoff_time_tv);
        sign_dept_work_time_et = (EditText) findViewById(R.id.sign_dept_work_time_et);
        sign_dept_work_day_tv = (TextView) findViewById(R.id.sign_dept_work_day_tv);
        sign_dept_address_ll = (LinearLayout) findViewById(R.id.sign_dept_address_ll);
        sign_dept_address_tv = (TextView) findViewById(R.id.sign_dept_address_tv);
        sign_dept_presion_ll = (LinearLayout) findViewById(R.id.sign_dept_presion_ll);
        sign_dept_presion_tv = (TextView) findViewById(R.id.sign_dept_presion_tv);

        // 获取默认偏差值
        offset = sign_dept_presion_tv.getText().toString().replace("米", "");
        // Like offset just above, the default address comes from the label's layout text, with the
        // meter unit stripped from the offset; commitSign sends these if the user never changes
        // them.
        detailAddress = sign_dept_address_tv.getText().toString();

        // 上班-自动打卡iv
        sign_dept_workon_auto_iv.setOnClickListener(new View.OnClickListener() {

            // Flips between the two states: from 0 it hides and clears the start time and disables
            // its row; from 1 it restores the default "09:00" and enables the row.
            public void onClick(View v) {
                if (workonClick == 0) {
                    workonClick++;
                    sign_dept_workon_auto_iv.setImageDrawable(getResources().getDrawable(
                            R.drawable.huizhi_close_activity));
                    sign_dept_workon_time_tv.setVisibility(View.INVISIBLE);
                    sign_dept_workon_time_ll.setEnabled(false);
                    sign_dept_workon_time_tv.setText("");

                } else {
                    workonClick = 0;
                    sign_dept_workon_auto_iv.setImageDrawable(getResources().getDrawable(
                            R.drawable.huizhi_open_activity));
                    sign_dept_workon_time_tv.setVisibility(View.VISIBLE);
                    sign_dept_workon_time_ll.setEnabled(true);
                    sign_dept_workon_time_tv.setText("09:00");

                }
            }
        });
        // 下班-自动打卡iv
        sign_dept_workoff_auto_iv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same toggle for the end time, restoring "18:00" when it is switched back on.
                if (workoffClick == 0) {
                    workoffClick++;
                    sign_dept_workoff_auto_iv.setImageDrawable(getResources().getDrawable(
                            R.drawable.huizhi_close_activity));
                    sign_dept_workoff_time_tv.setVisibility(View.INVISIBLE);
                    sign_dept_workoff_time_ll.setEnabled(false);
                    sign_dept_workoff_time_tv.setText("");
                } else {
                    workoffClick = 0;
                    sign_dept_workoff_auto_iv.setImageDrawable(getResources().getDrawable(
                            R.drawable.huizhi_open_activity));
                    sign_dept_workoff_time_tv.setVisibility(View.VISIBLE);
                    sign_dept_workoff_time_ll.setEnabled(true);
                    sign_dept_workoff_time_tv.setText("18:00");
                }
            }
        });

        // 工作时长字段变动时校验是否在 0 到 24 小时之间
        sign_dept_work_time_et.addTextChangedListener(new TextWatcher() {

            // Validates the work length on each edit; text that is not a number, such as a lone
            // ".", is ignored without a message.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    float worklen;
                    try {
                        worklen = Float.parseFloat(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Accepts values above 0 up to 24: "0" and "25" are rejected, while "0.5" and
                    // "24" are kept.
                    if (worklen == 0 || worklen > 24) {
                        Toast.makeText(NewSignsetActivity.this, "请输入合法时间", Toast.LENGTH_SHORT).show();
                        // Clearing the field calls onTextChanged again with empty text, which the
                        // length check above skips, so there is no loop.
                        sign_dept_work_time_et.setText("");
                    } else {

                        // Float formatting changes the text: input "8" is stored as "8.0".
                        worklength = String.valueOf(worklen);
                        signmanage.setLength(worklength);
                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // 点击打开地点设置界面
        sign_dept_address_ll.setOnClickListener(new View.OnClickListener() {

            // Logs the action, then opens the address screen; its result fills address and
            // coordinates.
            public void onClick(View v) {
                userLog = new UserLog("311020", "设置打卡地点",
                        cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                        cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                        DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
                        null, null, "4");
                userLogDao.saveUserLog(userLog);
                Intent i = new Intent(NewSignsetActivity.this, SignaddressActivity.class);
                startActivityForResult(i, SELECT_ADDRESS);
            }
        });

        // 点击打开可允许偏差范围选择
        sign_dept_presion_ll.setOnClickListener(new View.OnClickListener() {

            // Logs the action, then opens the offset screen; its result sets offset and the meter
            // label.
            public void onClick(View v) {
                userLog = new UserLog("311021", "允许偏差",
                        cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                        cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                        DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
                        null, null, "4");
                userLogDao.saveUserLog(userLog);
                Intent i = new Intent(NewSignsetActivity.this, SignSettingMapDevActivity.class);
                startActivityForResult(i, SELECT_MAP_DEV);
            }
        });

        // 无须考勤 进行列表跳转
        sign_dept_nosign_ll.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The exempt-people screen needs the chosen departments, so it does not open until
                // the department load or picker has set them.
                if (selectdepList == null || selectdepList.isEmpty()) {
                    Toast.makeText(NewSignsetActivity.this, "请选择考勤部门", Toast.LENGTH_LONG).show();
                } else {
                    userLog = new UserLog("311019", "无需考勤成员",
                            cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                            cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                            DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
                            null, null, "4");
                    userLogDao.saveUserLog(userLog);
                    Intent i = new Intent(NewSignsetActivity.this, SignnodepartActivity.class);
                    i.putExtra("selectdepList", (Serializable) selectdepList);
                    // The previous exemptions are passed only when there are some, so the child
                    // screen starts empty otherwise.
                    if (nosignUserList_final != null && !nosignUserList_final.isEmpty()) {
                        i.putExtra("nosignUserList_final", (Serializable) nosignUserList_final);
                    }
                    startActivityForResult(i, SELECT_NO_SIGN);
                }
            }
        });

        // 考勤部门选择
        sign_dept_ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                userLog = new UserLog("311018", "设置考勤部门",
                        cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                        cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                        DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
                        null, null, "4");
                userLogDao.saveUserLog(userLog);
                // Passes the full list, the current selection and the current type so the picker
                // can show the existing choice.
                Intent i = new Intent(NewSignsetActivity.this, SignselectdepActivity.class);
                i.putExtra("departlist", (Serializable) departlist);
                i.putExtra("selectList", (Serializable) selectdepList);
                i.putExtra("setType", (Serializable) type_deparment);
                startActivityForResult(i, SELECT_DEPARTMENT);
            }
        });

        // 点击跳转工作日设置
        sign_dept_work_day_ll.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                userLog = new UserLog("311016", "设置日期",
                        cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                        cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                        DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
                        null, null, "4");
                // The current times, length and special days are copied into signmanage so the day
                // screen edits the values the form shows.
                userLogDao.saveUserLog(userLog);
                // 设置日期确定工作日
                signmanage.setStartDate(sign_dept_workon_time_tv.getText().toString());
                signmanage.setEndDate(sign_dept_workoff_time_tv.getText().toString());
                signmanage.setLength(sign_dept_work_time_et.getText().toString());
                signmanage.setSignDefineList(defineList);

                Intent intent_day = new Intent(NewSignsetActivity.this, SigndayActivity.class);
                // week is null before the first day selection and is passed that way.
                intent_day.putExtra("week", week);
                intent_day.putExtra("signmanage", signmanage);
                startActivityForResult(intent_day, SELECT_DAY);
            }
        });

        // 上班-自动打卡的时间设置
        sign_dept_workon_time_ll.setOnClickListener(new View.OnClickListener() {
            // Opens a 24-hour picker that starts at 09:00 whatever the label shows.
            public void onClick(View v) {
                // 24 小时制时间选择，补零格式化为 HH:mm
                TimePickerDialog time = new TimePickerDialog(NewSignsetActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String str_hour = String.valueOf(hourOfDay);
                                String str_minute = String.valueOf(minute);
                                // Pads single digits: 9 hours 5 minutes becomes "09:05".
                                if (str_hour.length() == 1) {
                                    str_hour = "0" + hourOfDay;
                                }
                                if (str_minute.length() == 1) {
                                    str_minute = "0" + minute;
                                }
                                sign_dept_workon_time_tv.setText(str_hour + ":" + str_minute);
                            }
                        }, 9, 0, true);
                time.show();
            }
        });

        // 下班-自动打卡的时间设置
        sign_dept_workoff_time_ll.setOnClickListener(new View.OnClickListener() {
            // Same picker for the end time, starting at 18:00.
            public void onClick(View v) {
                // 24 小时制时间选择，补零格式化为 HH:mm
                TimePickerDialog time = new TimePickerDialog(NewSignsetActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String str_hour = String.valueOf(hourOfDay);
                                String str_minute = String.valueOf(minute);
                                if (str_hour.length() == 1) {
                                    str_hour = "0" + hourOfDay;
                                }
                                if (str_minute.length() == 1) {
                                    str_minute = "0" + minute;
                                }
                                sign_dept_workoff_time_tv.setText(str_hour + ":" + str_minute);
                            }
                        }, 18, 0, true);
                time.show();
            }
        });

        // 允许谁看考勤结果
        sign_dept_result_visual_ll.setOnClickListener(new View.OnClickListener() {

            // Logs the action, then opens the person picker with the current viewers and the
            // "Sign" source tag.
            public void onClick(View v) {
                userLog = new UserLog("311017", "允许谁看考勤结果",
                        cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                        cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                        DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1",
                        null, null, "4");
                userLogDao.saveUserLog(userLog);
                // 点击触发允许谁看考勤结果(通用人员选择)
                Intent intent_result = new Intent(NewSignsetActivity.this, SignresultActivity.class);
                // taskPartStaffList starts as an empty list and is replaced by each result, so the
                // current choice goes back to the picker.
                if (taskPartStaffList != null) {
                    intent_result.putExtra("taskPartStaffList", (Serializable) taskPartStaffList);
                }
                intent_result.putExtra("from", "Sign");
                startActivityForResult(intent_result, ENTER_SIGNRESULT_VISUAL);
            }
        });
    }

    /**
     * Sends the form on a new thread so the network call does not block the UI thread; the outcome
     * goes back through commitHandler.
     */
    private void commitSign() {
        new Thread(new Runnable() {

            public void run() {
                // The timestamp is the current date as yyyyMMdd, sent Base64-encoded.
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
                String formatTimestamp = s.format(new Date());
                String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                String sign_start = "server" + formatTimestamp;
                // The sign is the md5 of the fixed prefix joined with that date string, then
                // Base64-encoded.
                String signMd5 = Util.md5(sign_start);
                String signBase64 = Base64Utils.encode(signMd5.getBytes());
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("timestamp", formatTimestamp_base64);
                    paramJson.put("sign", signBase64);
                    paramJson.put("service_Type", "SignInService");
                    paramJson.put("service_Method", "signManage");
                    // The user id comes from the stored preferences and is sent as "" if none is
                    // saved.
                    paramJson.put("id",
                            cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                    // regionId is added only when a cached login user exists.
                    if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
                        ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
                        paramJson.put("regionId", contact.getRegionId());
                    }
                    // An empty signInManageId is sent for a new setting.
                    paramJson.put("signInManageId", "");
                    // Optional fields are added only when not empty, so the server gets no empty
                    // coordinates, address or id lists.
                    if (!(TextUtils.isEmpty(latitude))) {
                        paramJson.put("latitude", latitude);
                    }
                    if (!(TextUtils.isEmpty(longitude))) {
                        paramJson.put("longitude", longitude);
                    }
                    if (!(TextUtils.isEmpty(detailAddress))) {
                        paramJson.put("address", detailAddress);
                    }
                    // Defaults fill the fields the user never set: offset "500", worklength "8",
                    // week "1,2,3,4,5". The defaults are written back into the fields as well.
                    if (TextUtils.isEmpty(offset)) {
                        offset = "500";
                    }
                    if (!(TextUtils.isEmpty(noUserIds))) {
                        paramJson.put("noUserIds", noUserIds);

                    }
                    paramJson.put("offset", offset);
                    if (!(TextUtils.isEmpty(viewUserIds))) {
                        paramJson.put("viewUserIds", viewUserIds);
                    }
                    // Times are read from the labels, so a switched-off auto time sends an empty
                    // string.
                    paramJson.put("startDate",
                            sign_dept_workon_time_tv.getText().toString());
                    paramJson.put("endDate",
                            sign_dept_workoff_time_tv.getText().toString());
                    if (TextUtils.isEmpty(worklength)) {
                        worklength = "8";
                    }
                    paramJson.put("length", worklength);
                    if (TextUtils.isEmpty(week)) {
                        week = "1,2,3,4,5";
                    }
                    paramJson.put("week", week);
                    // departmentIds and type come from the department load or the picker.
                    paramJson.put("departmentId", departmentIds);
                    paramJson.put("type", type_deparment);

                    // 考勤设置中的特殊日期列表，存在时逐条添加
                    if ((signmanage != null) && (defineList != null)) {
                        // Each special day becomes one object with startDate, endDate, length,
                        // curTime and type, in list order; an empty list is sent as an empty
                        // array.
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < defineList.size(); i++) {
                            JSONObject obj = new JSONObject();
                            obj.put("startDate", defineList.get(i).getStartDate());
                            obj.put("endDate", defineList.get(i).getEndDate());
                            obj.put("length", defineList.get(i).getLength());
                            obj.put("curTime", defineList.get(i).getCurTime());
                            obj.put("type", defineList.get(i).getType());
                            jsonArray.put(obj);
                        }
                        paramJson.put("signDefinedList", jsonArray);
                    }
                    // The reply of ReqServer._postJson is parsed as a JSONObject; a parse or
                    // network error falls into the catch below.
                    JSONObject resultJson = new JSONObject(ReqServer._postJson("http://server.example:12544", paramJson));
                    Log.d("NewSignsetActivity", "paramJson:" + paramJson);
                    // A result of "0" counts as success and hands the reply to the handler as
                    // message 2. Any other result is logged with status "0" and the reply text,
                    // then message 1 is sent.
                    if ((resultJson.getString("result")).equals("0")) {
                        commitHandler.sendMessage(commitHandler.obtainMessage(2, resultJson));
                    } else {
                        userLog = new UserLog("311022", "设置考勤设置点完成提交",
                                cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                                cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                                DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
                                "0", "新建考勤设置失败", resultJson.toString(), "4");
                        userLogDao.saveUserLog(userLog);
                        commitHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // Any exception while building, sending or parsing is logged with status "0"
                    // and the text "Exception", then reported as message 1.
                    userLog = new UserLog("311022", "设置考勤设置点完成提交",
                            cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                            cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                            DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),
                            "0", "新建考勤设置失败", "Exception", "4");
                    userLogDao.saveUserLog(userLog);
                    commitHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Runs on the thread that created the activity and turns commitSign's outcome into UI actions.
     */
    Handler commitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 covers every failure from commitSign, server refusal and exception
                // alike, and shows the same toast.
                case 1:
                    Toast.makeText(NewSignsetActivity.this, "该部门已经设置考勤", Toast.LENGTH_SHORT).show();
                    break;
                // Message 2 logs the reply, returns RESULT_OK with the intent that started this
                // screen, and closes it.
                case 2:
                    Log.e("signmanageid", ((JSONObject) msg.obj).toString());

                    try {
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Reverse geocoder that turns each location fix into the address shown in the address label.
     */
    private GeoCoder mSearch = null;
    BDLocation location_destination = null;
    private String detailAddress;
    private LocationClient mLocClient;
    /**
     * Listener registered with the location client in initLocation.
     */
    public MyLocationListenner myListener = new MyLocationListenner();//定位
    boolean isFirstLoc = true;

    /**
     * 初始化百度定位与反地理编码
     */
    private void initLocation() {
        // The geocoder listener is this activity, so results arrive in onGetReverseGeoCodeResult.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        // Requests GPS, bd09ll coordinates and full address data, then starts locating; onDestroy
        // stops the client.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Fixes that arrive as null are ignored, so ll stays null until a real fix comes.
         */
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Each fix replaces ll and the coordinate strings, including coordinates set by
                // the address screen.
                ll = new LatLng(location.getLatitude(), location.getLongitude());
                latitude = String.valueOf(ll.latitude);
                longitude = String.valueOf(ll.longitude);
                Log.d("SignnotreasonActivity", "lat:" + ll.latitude + "lng:" + ll.longitude);
                // Starts a reverse geocode at the fix's position; the result fills detailAddress
                // and the address label.
                LatLng ptCenter = new LatLng((location.getLatitude()), location.getLongitude());
                // 反Geo搜索
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));
                location_destination = location;
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    public void onGetGeoCodeResult(GeoCodeResult arg0) {

    }

    /**
     * A null result or any error code only shows a toast, so the address stays as it was.
     */
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "你的网络状况不好,定位失败！", Toast.LENGTH_LONG).show();
        } else {
            // Replaces each "-" in the address with ",", for example "A-B" becomes "A,B", and
            // shows the result.
            detailAddress = result.getAddress().replace("-", ",");
            sign_dept_address_tv.setText(detailAddress);
            Log.d("NewSignsetActivity", "onGetReverseGeoCodeResult:" + detailAddress);
        }
    }

    /* 【获取】后台所有部门 */
    public void getData(int pageIndex, int size) {
        // Loads departments only with a network connection and a cached login user; without a
        // cached user nothing happens and no message appears.
        if (new PhoneState(cta).isConnectedToInternet()) {
            if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
                ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
                // Builds the same timestamp and sign pair as commitSign, but the date text comes
                // from Util.formatTimeString.
                String formatTimestamp = Util.formatTimeString();
                String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                String sign_start = "server" + formatTimestamp;
                String signMd5 = Util.md5(sign_start);
                String signBase64 = Base64Utils.encode(signMd5.getBytes());
                JSONObject paramJson = new JSONObject();
                try {
                    paramJson.put("timestamp", formatTimestamp_base64);
                    paramJson.put("sign", signBase64);
                    paramJson.put("service_Type", "SearchService");
                    paramJson.put("service_Method", "comDepartList");
                    paramJson.put("companyId", contact.getCompanyId());
                    paramJson.put("id", contact.getUserId());
                    paramJson.put("name", "");
                    // pageIndex and size go out as startNumber and pageSize; onCreate passes 1 and
                    // 100.
                    paramJson.put("startNumber", pageIndex);
                    paramJson.put("pageSize", size);
                    // 查询部门数据
                    new GetDataTask(paramJson).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, "请检查您的网络连接状况", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches departments off the UI thread and applies them in onPostExecute, which runs on the
     * UI thread.
     */
    class GetDataTask extends AsyncTask<Void, Void, String> {
        private JSONObject mParamJson;
        /**
         * Filled in doInBackground and read in onPostExecute; if an exception occurs it may be
         * null or only partly filled.
         */
        private List<Depart> list;

        /**
         * Takes the request already built by getData.
         */
        public GetDataTask(JSONObject paramJson) {
            this.mParamJson = paramJson;
        }

        @Override
        protected void onPreExecute() {
            if (waitDlg == null) {
                waitDlg = new WaitDialog(NewSignsetActivity.this);
                waitDlg.setStyle(1);
                waitDlg.setText("正在加载数据");
                waitDlg.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The reply must contain departmentList; each element becomes a Depart with name,
                // id, parent id and child ids.
                JSONObject result = new JSONObject(ReqServer._postJson("http://server.example:12544", mParamJson));
                JSONArray typesJsonArray = result.getJSONArray("departmentList");
                List<JSONObject> auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
                list = new ArrayList<Depart>();
                for (JSONObject jsnews : auditList) {
                    Depart depart = new Depart();
                    depart.setName(jsnews.getString("name"));
                    depart.setDepartmentId(jsnews.getString("departmentId"));
                    depart.setParentDepartId(jsnews.getString("parentDepartId"));
                    depart.setChildrenDepartIds(jsnews.getString("childrenDepartIds"));
                    list.add(depart);
                }
                // Returns the server's result code, or null after any exception, which
                // onPostExecute treats as a failure.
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
            // Closes the loading dialog whatever the outcome.
            if (waitDlg != null && waitDlg.isShowing()) {
                waitDlg.close();
            }
            // Only result "0" applies the list; everything else shows the load-failed toast.
            if ("0".equals(result)) {
                // The same list is both the full list and the selection, so all departments start
                // selected with type "2".
                departlist = list;
                // 默认全选
                selectdepList = list;
                type_deparment = "2";
                sb_depName = new StringBuilder();
                sb_depId = new StringBuilder();
                if (selectdepList != null) {
                    // An empty list shows a toast and stops, leaving departmentIds and the label
                    // unchanged.
                    if (selectdepList.isEmpty()) {
                        Toast.makeText(NewSignsetActivity.this, "部门列表为空，请联系后台管理员", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    for (Depart d : selectdepList) {
                        sb_depName.append(d.getName());
                        sb_depName.append(",");
                        sb_depId.append(d.getDepartmentId());
                        sb_depId.append(",");
                    }
                }
                // Names and ids are joined and trimmed as in onActivityResult: ids 1 and 2 give
                // "1,2".
                if (sb_depName.length() > 1) {
                    String showdept = sb_depName.substring(0, sb_depName.length() - 1);
                    sign_dept_name_tv.setText(showdept);
                }
                if (sb_depId.length() > 1) {
                    departmentIds = sb_depId.substring(0, sb_depId.length() - 1);
                }
                // The label is finally set to the all-staff text, replacing the joined names set
                // above, which matches type "2".
                sign_dept_name_tv.setText("全部人员");
            } else {
                Toast.makeText(NewSignsetActivity.this, "获取部门失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出时停止定位
        if (mLocClient != null) {
            // Stops location updates when the activity is destroyed.
            mLocClient.stop();
        }
    }
}
