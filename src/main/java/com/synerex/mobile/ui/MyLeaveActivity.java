/*
 * Shows a two-tab list of leave requests: the user's own leave records (type "1") and the approval
 * requests they received (type "2"). Each tab is fetched 25 rows at a time with a signed JSON
 * request. Tapping a title tab swaps in a fresh adapter, sets listType and reloads page 1.
 * Pull-down reloads page 1, and pull-up advances that tab's own page counter. getDatas builds the
 * request and hands it to GetDataTask, which parses rows off the main thread and then fills the
 * adapter that matches the request's type. The top-right button opens a menu to create a leave or
 * start an export, and results from the detail, approval and create screens refresh or patch the
 * list.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ApprovalAdapter;
import com.synerex.mobile.adapter.LeavesAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.Leaves;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//手机app审批管理请假条
public class MyLeaveActivity extends WrapActivity {
    /**
     * Set to this activity in onCreate and used for toasts and the network check.
     */
    Context context;
    private PullToRefreshListView leave_listview; //下拉刷新布局
    private LeavesAdapter adapter; //我的请假记录listview
    private ApprovalAdapter approvaladapter; //审批记录的listview adapter
    private List<Leaves> newLeavesList; //本次请求解析出的请假数据
    private WaitDialog waitDlg; //等待提示
    private TextView title_left; //title 左按钮
    private TextView title_right; //title 右按钮
    private TextView rightBtn; //标题右边的按钮
    private View activityView;//视图
    /**
     * Either "1" (own leave records) or "2" (received approvals). getDatas sends it as the
     * request's type, and onPostExecute reads it to choose which empty prompt to evaluate.
     */
    private String listType = "1"; //type通过状态区分请假记录和审批记录
    /**
     * Page number last requested for the own-records tab. getDatas sets it and pull-up increments
     * it. A value of 1 makes the next successful reply clear the list first.
     */
    private int currentpage; //我的请假分页标识
    /**
     * Page number last requested for the approvals tab, kept apart from currentpage so switching
     * tabs does not disturb the other tab's paging.
     */
    private int currentpage_appr; //审批分页标识
    /**
     * Row tapped in the approval list. onActivityResult uses it to find which row gets the
     * returned state, so it must still point at the same row when that screen returns.
     */
    private int selectPositon; //点击条目的position
    /**
     * Request code for the leave detail screen. The create screen uses 1 and the approval screen
     * 5, and onActivityResult branches on these three values.
     */
    private final int leavesDetailRequestCode = 2; //跳转到请假条明细的requestCode
    private RelativeLayout blank_prom_icon_rl; //空提示
    private TextView blank_prom_icon_tip;  //空提示文字
    private TextView blank_prom_icon_tv;   //空提示链接
    /**
     * Obtained in onCreate before findView, which attaches listeners that save through it.
     */
    UserLogDao userLogDao; //用户日志操作类
    /**
     * Holder for the latest log entry; each logged click overwrites it before saving.
     */
    UserLog userLog = null; //用户日志类

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        activityView = getLayoutInflater().inflate(R.layout.my_leave, null);
        userLogDao = cta.getUserLogDao(this);
        setContentView(activityView);
        // findView must run after setContentView because it looks up views in the inflated layout
        // and may start the first load.
        findView();
    }

    private void findView() {
        title_left = (TextView) findViewById(R.id.top_left);
        title_right = (TextView) findViewById(R.id.top_right);
        title_right.setVisibility(View.VISIBLE);
        title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select); //我的请假记录选中的背景颜色
        title_right.setBackgroundResource(R.drawable.shenpi_right_shape);  //审批未选中的背景颜色
        title_left.setText("我的记录"); //我的请假记录
        title_right.setText("我收到的"); //我收到的审批
        title_left.setTextColor(getResources().getColor(R.color.white)); //我的请假记录选中为白色字体
        title_right.setTextColor(getResources().getColor(R.color.bg_up)); //审批未选中的字体颜色
        // Each tab gets half the centre title width and three quarters of the title bar height,
        // using integer division. For example, a width of 400 and a height of 48 give 200 by 36
        // per tab.
        title_left.setLayoutParams(new LinearLayout.LayoutParams(centerTitle.getLayoutParams().width / 2, title.getLayoutParams().height * 3 / 4)); //定义按钮尺寸
        title_right.setLayoutParams(new LinearLayout.LayoutParams(centerTitle.getLayoutParams().width / 2, title.getLayoutParams().height * 3 / 4)); //定义按钮尺寸
        //空提示
        blank_prom_icon_rl = (RelativeLayout) findViewById(R.id.blank_prom_icon_rl);
        blank_prom_icon_tip = (TextView) findViewById(R.id.blank_prom_icon_tip);
        blank_prom_icon_tv = (TextView) findViewById(R.id.blank_prom_icon_tv);
        leave_listview = (PullToRefreshListView) findViewById(R.id.leave_listview);
        // Own-records tab: the adapter is rebuilt from scratch, so earlier rows are dropped and
        // page 1 is requested again.
        title_left.setOnClickListener(new View.OnClickListener() {
            //我的请假记录
            @Override
            public void onClick(View v) {
                setCenterTitleState(true);//切换页面
                // listType must change before getDatas so that the page counter and the request
                // type both refer to this tab.
                listType = "1";
                //实例化adapter
                adapter = new LeavesAdapter(MyLeaveActivity.this);
                leave_listview.setAdapter(adapter);
                adapter.setOnItemClickListener(new LeavesAdapter.OnItemClick() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent(MyLeaveActivity.this, LeavesDetailActivity.class);
                        // The leave id is read from the adapter at click time and passed as
                        // objectId.
                        intent.putExtra("objectId", adapter.getItem(position).getId());
                        startActivityForResult(intent, leavesDetailRequestCode);
                    }
                });
                getDatas(1, 1);
                //记录用户日志
                userLog = new UserLog("500002",
                        "点请假列表",
                        cta.sharedPreferences
                                .getString(
                                        cta.LOGIN_USER_ID,
                                        ""),
                        cta.sharedPreferences
                                .getString(
                                        cta.LOGIN_USER_USERNAME,
                                        ""),
                        DateUtil.getCurrentDateTime(),
                        DateUtil.getCurrentDateTime(), "1",
                        null, null, "4");
                userLogDao
                        .saveUserLog(userLog);
            }
        });

        // Received-approvals tab. The approval adapter is created only here, so type "2" replies
        // and approval results rely on this tab having been opened.
        title_right.setOnClickListener(new View.OnClickListener() {
            //审批申请
            @Override
            public void onClick(View v) {
                setCenterTitleState(false);//切换页面
                listType = "2";
                //实例化adapter
                approvaladapter = new ApprovalAdapter(MyLeaveActivity.this);
                leave_listview.setAdapter(approvaladapter);
                approvaladapter.setOnclickListener(new ApprovalAdapter.OnItemClick() {

                    @Override
                    public void onClick(View view, int position) {
                        // Saved before leaving so onActivityResult can patch this row when the
                        // approval screen returns.
                        selectPositon = position;
                        Intent intent = new Intent(MyLeaveActivity.this, LeavesApprovalActivity.class);
                        intent.putExtra("objectId", approvaladapter.getItem(position).getId());
                        // Request code 5 is matched in onActivityResult to update this row's
                        // state.
                        startActivityForResult(intent, 5);
                    }
                });
                getDatas(1, 1);
                //记录用户日志
                userLog = new UserLog("500004",
                        "点审批列表",
                        cta.sharedPreferences
                                .getString(
                                        cta.LOGIN_USER_ID,
                                        ""),
                        cta.sharedPreferences
                                .getString(
                                        cta.LOGIN_USER_USERNAME,
                                        ""),
                        DateUtil.getCurrentDateTime(),
                        DateUtil.getCurrentDateTime(), "1",
                        null, null, "4");
                userLogDao
                        .saveUserLog(userLog);
            }
        });
        // Without a network only the toast appears, and the list gets no pull mode, no refresh
        // listener and no first load.
        if (NetUtils.hasNetwork(context)) {
            initPullToRefreshListView(leave_listview);//初始化listview
        } else {
            Toast.makeText(context, "请检查网络连接状况！ ", 2000).show();
        }


    }

    /**
     * true highlights the left tab and dims the right one; false does the reverse. Only colours
     * and backgrounds change here, not listType.
     */
    private void setCenterTitleState(boolean state) {

        if (state) {
            title_left.setBackgroundResource(R.drawable.shenpi_left_shape_select);
            title_right.setBackgroundResource(R.drawable.shenpi_right_shape);
            title_left.setTextColor(getResources().getColor(R.color.white));
            title_right.setTextColor(getResources().getColor(R.color.bg_up));
        } else {
            title_left.setBackgroundResource(R.drawable.shenpi_left_shape);
            title_right.setBackgroundResource(R.drawable.shenpi_right_shape_select);
            title_left.setTextColor(getResources().getColor(R.color.bg_up));
            title_right.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Shows the wait dialog and loads page 1. The dialog is built once and reused, and either
     * onPostExecute or the offline branch of getDatas closes it.
     */
    private void addDate() {
        if (waitDlg == null) {
            waitDlg = new WaitDialog(this);
            waitDlg.setStyle(1);
        }
        waitDlg.setText("正在加载数据，请稍等");
        // If the activity is finishing, the method returns before showing the dialog, so no load
        // is started either.
        if (this == null || isFinishing()) return;
        waitDlg.show();
        getDatas(1, 1);
    }

    //初始化listview
    public void initPullToRefreshListView(PullToRefreshListView dateListView) {
        // Enables pulling in both directions, installs a new own-records adapter and loads page 1.
        // It also runs after the create and detail screens return, which resets the list to the
        // own-records adapter.
        dateListView.setMode(com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase.Mode.BOTH);
        dateListView.setOnRefreshListener(new MyOnRefreshListener2(dateListView));
        adapter = new LeavesAdapter(this);

        adapter.setOnItemClickListener(new LeavesAdapter.OnItemClick() {

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(MyLeaveActivity.this, LeavesDetailActivity.class);

                intent.putExtra("objectId", adapter.getItem(position).getId());

                startActivityForResult(intent, leavesDetailRequestCode);
            }
        });
        // Uses the leave_listview field rather than the parameter; every caller shown passes that
        // same field.
        leave_listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        addDate();
    }


    /**
     * Rebuilds the title bar. Both side containers are cleared, then a back button that finishes
     * the activity and a right button that opens the action menu are added.
     */
    @Override
    protected void initTopMenu() {
        //增加标头
        super.initTopMenu();
        //清除原有按钮
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();

        //增加标题
        TextView title_maintitle = ((TextView) findViewById(R.id.title_maintitle));
        title_maintitle.setText("请假条");

        //增加左边按钮
        Button goBack = addLeftButton();
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //增加右边按钮
        rightBtn = addRightButton();
        // The listener sits on the whole right container. The button's tag tracks the menu: 1
        // means the icon is rotated open, so a click only rotates it back; otherwise a popup menu
        // is built and shown.
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightBtn.getTag() != null && (Integer) rightBtn.getTag() == 1) {
                    addCancleAni();
                } else {
                    ListPopupView pop = new ListPopupView(MyLeaveActivity.this);
                    pop.addItem("新建请假条");
                    pop.addItem("导出请假列表");
                    pop.addItem("导出审批列表");

                    pop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {
                        @Override
                        public void onItemClick(String item, int position) {
                            // Positions follow the order of addItem above: 0 creates a leave, 1
                            // exports the own list, 2 exports approvals.
                            switch (position) {
                                case 0:
                                    //新建请假条
                                    //记录用户日志
                                    userLog = new UserLog("500006",
                                            "点击右上角的加号新建请假条",
                                            cta.sharedPreferences
                                                    .getString(
                                                            cta.LOGIN_USER_ID,
                                                            ""),
                                            cta.sharedPreferences
                                                    .getString(
                                                            cta.LOGIN_USER_USERNAME,
                                                            ""),
                                            DateUtil.getCurrentDateTime(),
                                            DateUtil.getCurrentDateTime(), "1",
                                            null, null, "4");
                                    userLogDao
                                            .saveUserLog(userLog);
                                    Intent i = new Intent(MyLeaveActivity.this, CreateLeavesActivity.class);
                                    // Request code 1 makes onActivityResult switch back to the
                                    // own-records tab and reload it after a successful create.
                                    startActivityForResult(i, 1);
                                    break;
                                case 1:
                                    //导出请假列表
                                    //记录用户日志
                                    userLog = new UserLog("500007",
                                            "点击右上角加号选择导出请假列表",
                                            cta.sharedPreferences
                                                    .getString(
                                                            cta.LOGIN_USER_ID,
                                                            ""),
                                            cta.sharedPreferences
                                                    .getString(
                                                            cta.LOGIN_USER_USERNAME,
                                                            ""),
                                            DateUtil.getCurrentDateTime(),
                                            DateUtil.getCurrentDateTime(), "1",
                                            null, null, "4");
                                    userLogDao
                                            .saveUserLog(userLog);
                                    Intent j = new Intent(MyLeaveActivity.this, LoadOutActivity.class);
                                    // The leaveExport extra carries "1" here and "2" below, the
                                    // same values used for listType.
                                    j.putExtra("leaveExport", "1");
                                    startActivity(j);
                                    break;
                                case 2:
                                    //导出审批列表
                                    //记录用户日志
                                    userLog = new UserLog("500008",
                                            "点击右上角加号选择导出审批列表",
                                            cta.sharedPreferences
                                                    .getString(
                                                            cta.LOGIN_USER_ID,
                                                            ""),
                                            cta.sharedPreferences
                                                    .getString(
                                                            cta.LOGIN_USER_USERNAME,
                                                            ""),
                                            DateUtil.getCurrentDateTime(),
                                            DateUtil.getCurrentDateTime(), "1",
                                            null, null, "4");
                                    userLogDao
                                            .saveUserLog(userLog);
                                    Intent k = new Intent(MyLeaveActivity.this, LoadOutActivity.class);
                                    k.putExtra("leaveExport", "2");
                                    startActivity(k);
                                    break;
                            }
                        }
                    });

                    // Dismissing the popup in any way rotates the icon back and resets the tag to
                    // 0.
                    pop.setOnCloseListner(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            addCancleAni();
                        }
                    });

                    // The open animation runs after the popup is shown and sets the tag to 1 for
                    // the next click.
                    pop.showAtLocation(rightTitle, Gravity.BOTTOM, 0, 0);
                    addClickAni();
                }
            }
        });
    }

    /**
     * Rotates the icon from 0 to -45 degrees about its centre over 500 ms. fillAfter keeps it at
     * -45 after the animation ends, and tag 1 marks the open state.
     */
    private void addClickAni() {
        RotateAnimation animation = new RotateAnimation(0, -45, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        animation.setFillAfter(true);
        // Clearing first stops any running rotation so the new one starts from its own first
        // angle.
        rightBtn.clearAnimation();
        rightBtn.startAnimation(animation);

        rightBtn.setTag(1);
    }

    /**
     * Reverse of addClickAni: rotates from -45 back to 0 over the same 500 ms and sets tag 0.
     */
    private void addCancleAni() {
        RotateAnimation animation = new RotateAnimation(-45, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        animation.setFillAfter(true);
        rightBtn.clearAnimation();
        rightBtn.startAnimation(animation);

        rightBtn.setTag(0);
    }


    /**
     * Assigns rightBtn itself as well as returning it. The left padding is 10 raw pixels, while
     * the right padding is 10 dp converted to pixels.
     */
    @Override
    public TextView addRightButton() {
        rightBtn = new TextView(this);
        setImageByOriginalSize(rightBtn, R.drawable.btn_create, rightTitle);
        rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10.0F), 4);

        rightTitle.addView(rightBtn);

        rightBtn.setGravity(Gravity.RIGHT);
        return rightBtn;
    }

    /**
     * Mirror of addRightButton: 10 dp on the outer left edge, 10 raw pixels on the right, and the
     * back button aligned left.
     */
    @Override
    public Button addLeftButton() {
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
        leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
        leftTitle.addView(backBtn);

        backBtn.setGravity(Gravity.LEFT);

        return backBtn;
    }

    //获取listview数据
    public void getDatas(int index, int method) {
        //type通过状态区分请假记录和审批记录
        if (listType.equals("1")) {
            //默认请假列表
            currentpage = index;
        } else if (listType.equals("2")) {
            //审批列表
            currentpage_appr = index;

        }

        // index is a 1-based page number. It is stored in the current tab's counter before the
        // connection check, so the counter changes even when offline.
        PhoneState ps = new PhoneState(this);
        if (ps.isConnectedToInternet()) {
            //时间戳进行base64编码；签名为"server"拼接时间戳后MD5，再进行base64编码
            String formatTimestamp = Util.formatTimeString();
            // The timestamp is sent Base64-encoded. The sign is Base64 of the MD5 string of
            // "server" plus the same raw timestamp, so both must come from one formatTimestamp
            // value.
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            //将request打包成json数据
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "LeaveSearchService");
                paramJson.put("service_Method", "leaveList");
                paramJson.put("type", listType);
                // The user id comes from shared preferences and is empty when no login id is
                // stored.
                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                int startNum;
                startNum = index;

                // The page number itself is sent as startNumber, not a row offset: with pageSize
                // 25, page 3 sends startNumber "3".
                paramJson.put("startNumber", String.valueOf(startNum));
                paramJson.put("pageSize", String.valueOf(25));

                // Each call starts its own task, and each reply is applied when it arrives.
                new GetDataTask(paramJson).execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline: the wait dialog is closed here because no task will be started to close it.
            if (waitDlg != null && waitDlg.isShowing())
                waitDlg.close();
            Toast.makeText(context, "请检查网络状态是否正常", 1500).show();
        }
    }

    /**
     * Runs one page request off the main thread and applies it on the main thread. Its own
     * newLeavesList field, not the activity's, carries the parsed rows from doInBackground to
     * onPostExecute.
     */
    class GetDataTask extends AsyncTask<Void, Void, JSONObject> {
        private JSONObject mParamJson;
        private List<Leaves> newLeavesList;

        public GetDataTask(JSONObject paramJson) {
            mParamJson = paramJson;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                // Any network or parse failure jumps to the final return null, including a row
                // missing one of the keys read below. In that case the whole page is lost, not a
                // single row.
                JSONObject object = new JSONObject(ReqServer._postJson("http://www.server.example:12544", mParamJson));

                List<JSONObject> auditList;
                JSONArray typesJsonArray = object.getJSONArray("leaveList");
                // The leaveList array is turned into JSON objects, and each is mapped to one
                // Leaves in array order.
                auditList = JsonRpcUtils.resolveJsonArray(typesJsonArray);
                newLeavesList = new ArrayList<Leaves>();
                for (JSONObject jsnews : auditList) {
                    Leaves leaves = new Leaves();
                    leaves.setUserid(jsnews.getString("userId")); //申请人id
                    leaves.setId(jsnews.getString("leaveId")); //请假id
                    leaves.setUsername(jsnews.getString("username")); //申请人姓名
                    leaves.setUserHeadId(jsnews.getString("headId")); //申请人头像
                    leaves.setStartDate(jsnews.getString("startDate")); //开始时间
                    leaves.setEndDate(jsnews.getString("endDate"));  //结束时间
                    leaves.setTotal_days(jsnews.getString("num")); //申请时长
                    leaves.setSurplue_days(jsnews.getString("remaindays")); //剩余时长
                    leaves.setTypeId(jsnews.getString("typeId")); //类型id
                    leaves.setTypename(jsnews.getString("typename")); //类型name
                    leaves.setContent(jsnews.getString("content")); //请假事由
                    leaves.setState(jsnews.getString("status")); //状态
                    leaves.setAuditId(jsnews.getString("auditId")); //审批人id
                    leaves.setAuditName(jsnews.getString("auditName")); //审批人昵称
                    leaves.setComment(jsnews.getString("comment")); //审批备注
                    leaves.setTypeColor(jsnews.getString("typeColor")); //颜色
                    leaves.setCreateTime(jsnews.getString("createTime")); //申请时间
                    leaves.setPos(jsnews.getString("pos")); //职位

                    newLeavesList.add(leaves);
                }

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
            // The dialog and refresh indicator are stopped first so they end on success and
            // failure alike.
            if (waitDlg != null && waitDlg.isShowing())
                waitDlg.close();
            leave_listview.onRefreshComplete();
            // A null result leaves both lists and the empty prompt as they were.
            if (result == null) {
                newLeavesList = null;
            } else {
                super.onPostExecute(result);
                try {
                    // Only result "0" adds rows; any other value skips the adapters but still
                    // updates the empty prompt below. A missing result key throws, which skips the
                    // prompt as well.
                    if (result.getString("result").equals("0")) {

                        // The adapter is chosen by the type this request was sent with, not the
                        // current listType. A reply whose tab counter is 1 clears first, so
                        // pull-down replaces rows and pull-up appends.
                        if (mParamJson.optString("type").equals("1")) {
                            if (currentpage == 1) {
                                adapter.clear();
                            }

                            adapter.addLeaves(newLeavesList);
                            adapter.notifyDataSetChanged();

                        } else if (mParamJson.optString("type").equals("2")) {
                            if (currentpage_appr == 1) {
                                approvaladapter.clear();
                            }
                            approvaladapter.addLeaves(newLeavesList);
                            approvaladapter.notifyDataSetChanged();

                        }
                    }
                    // The empty prompt follows the tab now shown and appears when that tab's
                    // adapter holds no rows, even if this reply was for the other tab.
                    if (listType.equals("1")) {
                        //空提示
                        if (newLeavesList != null && !adapter.isEmpty()) {
                            blank_prom_icon_rl.setVisibility(View.GONE);
                        } else {
                            blank_prom_icon_rl.setVisibility(View.VISIBLE);
                            blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
                        }
                    } else if (listType.equals("2")) {
                        //空提示
                        if (newLeavesList != null && !approvaladapter.isEmpty()) {
                            blank_prom_icon_rl.setVisibility(View.GONE);
                        } else {
                            blank_prom_icon_rl.setVisibility(View.VISIBLE);
                            blank_prom_icon_tip.setText(getResources().getString(R.string.blank_resource_text));
                        }
                    }

                    // Cleared so the task keeps no rows after they are handed to the adapter.
                    newLeavesList = null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both pull directions reload through getDatas, which does not show the wait dialog; only the
     * pull indicator runs until onRefreshComplete.
     */
    class MyOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

        public MyOnRefreshListener2(PullToRefreshListView dateListView) {
        }

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // The label shows the date and time of this pull with abbreviated names and is set
            // before the reload begins.
            String label = DateUtils.formatDateTime(getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            getDatas(1, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pre-increments the current tab's counter: after page 1, pull-up requests page 2,
            // then 3. The counter is not rolled back when a request fails, so the next pull-up
            // asks for the following page.
            int page = 0;
            if (listType.equals("1")) {
                page = ++currentpage;
            } else if (listType.equals("2")) {
                page = ++currentpage_appr;

            }

            getDatas(page, 1);
        }
    }

    /**
     * Acts only on RESULT_OK; any other result leaves the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                // The approval screen's result must carry a Leaves under MyLeaves. Only its state
                // is copied onto the row at selectPositon, so no reload happens.
                if (data == null) {
                    return;
                }

                Leaves l = (Leaves) data.getSerializableExtra("MyLeaves");
                approvaladapter.getItem(selectPositon).setState(l.getState());
                approvaladapter.notifyDataSetChanged();
            }

            // After a create, the tabs switch back to own records and the list is rebuilt and
            // reloaded from page 1.
            if (requestCode == 1) {
                setCenterTitleState(true);
                listType = "1";
                initPullToRefreshListView(leave_listview);
            }

            // After the detail screen, the own-records list is rebuilt and reloaded from page 1
            // with the wait dialog.
            if (requestCode == leavesDetailRequestCode && resultCode == RESULT_OK) {
                initPullToRefreshListView(leave_listview);
            }
        }

    }
}
