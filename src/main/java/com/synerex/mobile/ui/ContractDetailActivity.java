/*
 * Shows one contract's details and transfer history, and lets the contract's owner transfer it to
 * another user. onCreate reads the contract from the launching intent and binds the views. When
 * the device is online, two background tasks then start: one fills the contract from the server's
 * detail call and shows its fields, and the other loads up to 100 transfer records into the list.
 * Choosing a recipient in a contact-selection screen returns through onActivityResult, which
 * stores the recipient and starts the transfer task; returning from the edit screen reloads the
 * data instead. All three tasks sign their requests the same way and treat a "result" of "0" as
 * success.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.MoveRecordAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.entity.MoveRecord;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractDetailActivity extends WrapActivity
{
    /**
     * Contract passed under the "Contract" extra. The detail task overwrites its fields in place
     * and the edit screen receives it. When no such extra arrives it stays null and nothing is
     * loaded.
     */
    private ContractBean contractBean;
    /**
     * Request code for the contact picker that chooses the transfer recipient; onActivityResult
     * matches on it.
     */
    public static final int SELECT_TASK_RESPON = 1;
    /**
     * Request code for the edit screen; a RESULT_OK return reloads the details and the transfer
     * records.
     */
    public static final int UPDATE = 8;
    private TextView contractname_tv, customer_tv, describe_tv, username_tv, account_tv, createtime_tv, content_tv,
        move_contract_list_count;
    private TextView move_contract_tv;
    private MoveRecordAdapter moveAdapter;
    private ListView move_contract_list;
    /**
     * Recipient chosen in onActivityResult and sent by MoveContractTask as the "userId" request
     * field, so it must be set before that task runs.
     */
    private String receiveUserId;
    private String receiveUserName;
    /**
     * Log entry built each time the edit button is tapped; every tap replaces it.
     */
    UserLog userLog = null;
    /**
     * DAO obtained in onCreate and used to save those log entries.
     */
    UserLogDao userLogDao;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_detail_layout);
        userLogDao = cta.getUserLogDao(this);
        Intent intent = getIntent();
        if (intent != null)
        {
            contractBean = (ContractBean)intent.getSerializableExtra("Contract");
        }
        // Views must be bound before loading starts, because the task callbacks write into them.
        initComponents();
        initDate();
    }

    /**
     * Loads only when a contract arrived; without one, the screen keeps the layout's default
     * contents.
     */
    public void initDate()
    {
        if (contractBean != null)
        {
            loadDetail();
        }
    }

    private void initComponents()
    {
        contractname_tv = (TextView)findViewById(R.id.contractname_tv);
        customer_tv = (TextView)findViewById(R.id.customer_tv);
        describe_tv = (TextView)findViewById(R.id.describe_tv);
        username_tv = (TextView)findViewById(R.id.username_tv);
        account_tv = (TextView)findViewById(R.id.account_tv);
        createtime_tv = (TextView)findViewById(R.id.createtime_tv);
        content_tv = (TextView)findViewById(R.id.content_tv);
        move_contract_tv = (TextView)findViewById(R.id.move_contract_tv);
        move_contract_list = (ListView)findViewById(R.id.move_contract_list);
        move_contract_list_count = (TextView)findViewById(R.id.move_contract_list_count);
        moveAdapter = new MoveRecordAdapter(this);
        move_contract_list.setAdapter(moveAdapter);
        // Tapping the transfer label first asks for confirmation. Confirming opens the contact
        // picker with "whichSelect" set to "respons" and "dojob" set to "chat", and the picker's
        // answer comes back in onActivityResult under SELECT_TASK_RESPON. Cancelling only closes
        // the dialog.
        move_contract_tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final ConfirmDialog confirmDialog =
                    new ConfirmDialog(ContractDetailActivity.this, "提示", "确定要合同转移吗", "确认", "取消");
                confirmDialog.show();
                confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface()
                {
                    @Override
                    public void doConfirm()
                    {
                        Intent intent = new Intent(ContractDetailActivity.this, NewSelectContactActivity.class);
                        Bundle databundle = new Bundle();
                        databundle.putString("whichSelect", "respons");
                        databundle.putString("dojob", "chat");
                        intent.putExtras(databundle);
                        startActivityForResult(intent, SELECT_TASK_RESPON);
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void doCancel()
                    {
                        confirmDialog.cancel();
                    }
                });
            }
        });
    }

    private void loadDetail()
    {
        PhoneState phoneState = new PhoneState(cta);
        // When offline, the user only gets a toast and neither task starts, so the fields and the
        // record list keep their previous contents.
        if (!phoneState.isConnectedToInternet())
        {
            Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The two requests are independent, and each task shows and closes its own wait
            // dialog.
            new LoadContractDetailTask().execute();
            new GetMoveRecordListTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out of the picker or the
        // editor, is ignored.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == UPDATE)
            {
                loadDetail();
            }
            else if (requestCode == SELECT_TASK_RESPON)
            {
                // Expects the picker to return extras holding a ContactPeople under
                // "contactpeople". A null contact leaves the previous recipient as it was.
                ContactPeople cp = (ContactPeople)data.getExtras().getSerializable("contactpeople");
                if (cp != null)
                {
                    receiveUserId = cp.getUserId();
                    receiveUserName = cp.getUserName();
                    PhoneState phoneState = new PhoneState(cta);
                    if (phoneState.isConnectedToInternet())
                    {
                        // The transfer starts only for a non-null recipient whose id differs from
                        // the logged-in user id, which is read with "" as the default. Choosing
                        // oneself produces a toast instead.
                        if (receiveUserId != null
                            && !receiveUserId.equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")))
                        {
                            new MoveContractTask().execute();
                        }
                        else
                        {
                            // 转给自己
                            Toast.makeText(this, "机会不能转移给自己", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void initTopMenu()
    {
        super.initTopMenu();
        // Clears any children already in both title areas, so only the buttons added below appear
        // there.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        TextView titleText = (TextView)findViewById(R.id.title_maintitle);
        titleText.setText("合同详情");
        Button button = addLeftButton();
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns the launching intent with RESULT_OK, so the caller can react after this
                // screen closes.
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        TextView rightBtn = addRightButton();
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logs the edit-button tap as a user log entry, using the logged-in id and
                // username and the current time for both time fields, before opening the editor.
                userLog =
                    new UserLog("810037", "点击右上角的编辑", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                        cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(),
                        DateUtil.getCurrentDateTime(), "1", null, null, "4");
                userLogDao.saveUserLog(userLog);
                Intent intent = new Intent(ContractDetailActivity.this, AddContractActivity.class);
                intent.putExtra("Contract", contractBean);
                // The editor receives the current contract object. A RESULT_OK return under UPDATE
                // runs loadDetail again.
                startActivityForResult(intent, UPDATE);
            }
        });
    }

    @Override
    public TextView addRightButton()
    {
        // Reuses the inherited tv_finish view as the edit action instead of creating a new view,
        // and places it in the right title area.
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setText("编辑");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

    @Override
    public Button addLeftButton()
    {
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);

        // The left padding is 10 dip converted to pixels, while the other three sides are raw
        // pixel values.
        leftTitle.setPadding(DimenUtil.dip(this, 10.0F), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key sets RESULT_OK, so the caller sees the same result as with the title bar's
        // back button, then finishes; the base key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the transfer request for the current contract to receiveUserId. On server success it
     * sets RESULT_OK and closes this screen; otherwise it stays open and shows a failure toast
     * with the server's code appended.
     */
    private class MoveContractTask extends AsyncTask<Void, Void, String>
    {
        private WaitDialog waitDlg;

        @Override
        protected void onPreExecute()
        {
            // Each execute uses a new task instance, so the dialog is always created here.
            if (waitDlg == null)
            {
                waitDlg = new WaitDialog(ContractDetailActivity.this);
                waitDlg.setStyle(1);
            }
            waitDlg.setText("正在加载数据");
            waitDlg.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Request signing is the same in all three tasks. The formatted time string is sent
            // Base64-encoded as "timestamp", and "sign" is the Base64 of Util.md5 applied to
            // "server" followed by that same time string, so both fields derive from one timestamp
            // value.
            String formatTimestamp = Util.formatTimeString();
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try
            {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "ContractService");
                paramJson.put("service_Method", "moveContract");
                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                paramJson.put("objectId", contractBean.getObjectId());
                paramJson.put("userId", receiveUserId);
                // The post runs on the background thread. A network error, an unparsable body or a
                // missing "result" key lands in the catch blocks, and the task returns null.
                JSONObject jsonObject = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
                return jsonObject.getString("result");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (waitDlg.isShowing())
            {
                waitDlg.close();
            }
            // null means the request or the parsing failed. Any other non-"0" code is appended to
            // the failure text; for example, a code of "2" appears right after the message.
            if (result == null)
            {
                Toast.makeText(ContractDetailActivity.this, "转移合同失败", Toast.LENGTH_SHORT).show();
            }
            else
            {

                if ("0".equals(result))
                {
                    Toast.makeText(ContractDetailActivity.this, "转移合同成功", Toast.LENGTH_SHORT).show();
                    // Reporting RESULT_OK lets the caller refresh, since the contract has just
                    // been moved to another user.
                    ContractDetailActivity.this.setResult(RESULT_OK);
                    ContractDetailActivity.this.finish();
                }
                else
                {
                    Toast.makeText(ContractDetailActivity.this, "转移合同失败" + result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the contract's transfer history and fills the list adapter. lists stays null unless
     * the server answers "0".
     */
    private class GetMoveRecordListTask extends AsyncTask<Void, Void, String>
    {
        private WaitDialog waitDlg;
        private List<MoveRecord> lists;

        @Override
        protected void onPreExecute()
        {
            if (waitDlg == null)
            {
                waitDlg = new WaitDialog(ContractDetailActivity.this);
                waitDlg.setStyle(1);
                waitDlg.setText("正在加载数据");
                waitDlg.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                String formatTimestamp = Util.formatTimeString();
                String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                String sign_start = "server" + formatTimestamp;
                String signMd5 = Util.md5(sign_start);
                String signBase64 = Base64Utils.encode(signMd5.getBytes());

                JSONObject paramJson = new JSONObject();
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "ContractSearchService");
                paramJson.put("service_Method", "msgList");
                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                paramJson.put("objectId", contractBean.getObjectId());
                // Requests only the first page with a page size of 100. A contract with more
                // transfers therefore shows at most 100 of them, and the count text then reads
                // 100.
                paramJson.put("startNumber", String.valueOf(1));
                paramJson.put("pageSize", String.valueOf(100));
                JSONObject jsonObject = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
                String result = jsonObject.getString("result");
                if ("0".equals(result))
                {
                    JSONArray mJsonArray = jsonObject.getJSONArray("objectList");
                    List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);
                    if (lists == null)
                    {
                        lists = new ArrayList<MoveRecord>();
                    }
                    // Every field is read with getString, so a record missing any of these keys
                    // throws JSONException. The task then returns null, and the records parsed so
                    // far are never shown.
                    for (JSONObject jsnews : recordList)
                    {
                        MoveRecord fr = new MoveRecord();
                        fr.setUserId(jsnews.getString("userId"));
                        fr.setUsername(jsnews.getString("username"));
                        fr.setCompanyName(jsnews.getString("companyName"));
                        fr.setDepartmentName(jsnews.getString("departmentName"));
                        fr.setReceiverId(jsnews.getString("receiverId"));
                        fr.setReceiverName(jsnews.getString("receiverName"));
                        fr.setReceiverCompanyName(jsnews.getString("receiverCompanyName"));
                        fr.setReceiverDepartmentName(jsnews.getString("receiverDepartmentName"));
                        fr.setContent(jsnews.getString("content"));
                        fr.setCreateTime(jsnews.getString("createTime"));
                        lists.add(fr);
                    }
                    // Both branches return the server code; only "0" means lists was built.
                    return jsonObject.getString("result");
                }
                else
                {
                    return jsonObject.getString("result");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (waitDlg.isShowing())
            {
                waitDlg.close();
            }
            if (result == null)
            {
                // This failure is only logged, without a toast, unlike in the other two tasks.
                Log.v("TAG", "==_______result is null");
            }
            else
            {
                if ("0".equals(result))
                {
                    // The count text is the list size followed by a label, so 3 records produce
                    // "3" and the label. A success with zero records shows the no-records text and
                    // leaves the adapter unchanged.
                    if (lists != null && !lists.isEmpty())
                    {
                        move_contract_list_count.setText(lists.size() + "条合同转移记录");
                        // The adapter receives the task's list reference and is then told to
                        // redraw.
                        moveAdapter.setLists(lists);
                        moveAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        move_contract_list_count.setText("没有合同转移记录");
                    }

                }
                else
                {
                    Toast.makeText(ContractDetailActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                    Log.v("TAG", "==_______result is " + result);
                }
            }
        }
    }

    /**
     * Fetches the full contract and copies its fields onto contractBean in the background, then
     * writes them to the views on the UI thread.
     */
    private class LoadContractDetailTask extends AsyncTask<Void, Void, String>
    {
        private WaitDialog waitDlg;

        @Override
        protected void onPreExecute()
        {
            if (waitDlg == null)
            {
                waitDlg = new WaitDialog(ContractDetailActivity.this);
                waitDlg.setStyle(1);
                waitDlg.setText("正在加载数据");
                waitDlg.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String formatTimestamp = Util.formatTimeString();
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try
            {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "ContractSearchService");
                paramJson.put("service_Method", "detail");
                paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                paramJson.put("objectId", contractBean.getObjectId());

                JSONObject jsonObject = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
                String result = jsonObject.getString("result");
                if ("0".equals(result))
                {
                    // Fields are copied one by one onto the shared bean. If a later key is
                    // missing, the fields already copied keep their new values while the task
                    // returns null.
                    contractBean.setCustomerName(jsonObject.getString("customerName"));
                    contractBean.setFileId(jsonObject.getString("fileId"));
                    contractBean.setCustomerId(jsonObject.getString("customerId"));
                    contractBean.setUserId(jsonObject.getString("userId"));
                    contractBean.setUsername(jsonObject.getString("username"));
                    contractBean.setHeadId(jsonObject.getString("headId"));
                    contractBean.setName(jsonObject.getString("name"));
                    contractBean.setNum(jsonObject.getString("num"));
                    contractBean.setCreateTime(jsonObject.getString("createTime"));
                    contractBean.setDescribe(jsonObject.getString("describe"));
                    contractBean.setRemark(jsonObject.getString("remark"));
                    // The related users are rebuilt into a fresh list of ContactPeople holding
                    // userId, headId and username, which replaces the bean's previous list.
                    JSONArray jsonUserArray = jsonObject.getJSONArray("userList");
                    List<ContactPeople> userList = new ArrayList<ContactPeople>();
                    List<JSONObject> docUserList = JsonRpcUtils.resolveJsonArray(jsonUserArray);
                    for (int j = 0; j < docUserList.size(); j++)
                    {
                        JSONObject objUser = docUserList.get(j);
                        ContactPeople cp = new ContactPeople();
                        cp.setUserId(objUser.getString("userId"));
                        cp.setHeadId(objUser.getString("headId"));
                        cp.setUserName(objUser.getString("username"));
                        userList.add(cp);
                    }
                    contractBean.setUserList(userList);
                }
                return jsonObject.getString("result");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (waitDlg.isShowing())
            {
                waitDlg.close();
            }
            if (result == null)
            {
                Toast.makeText(ContractDetailActivity.this, "加载合同详情失败", Toast.LENGTH_SHORT).show();
            }
            else
            {
                if ("0".equals(result))
                {
                    contractname_tv.setText(contractBean.getName());
                    customer_tv.setText(contractBean.getCustomerName());
                    describe_tv.setText(contractBean.getDescribe());
                    username_tv.setText(contractBean.getUsername());
                    // The "num" value is shown with a currency suffix appended.
                    account_tv.setText(contractBean.getNum() + "元");
                    // A create time longer than 16 characters is cut to its first 16; for example,
                    // a 19-character value keeps characters 0 to 15. A null or shorter value is
                    // shown as it is.
                    if (contractBean.getCreateTime() != null && contractBean.getCreateTime().length() > 16)
                    {
                        createtime_tv.setText(contractBean.getCreateTime().substring(0, 16));
                    }
                    else
                    {
                        createtime_tv.setText(contractBean.getCreateTime());
                    }
                    content_tv.setText(contractBean.getRemark());
                    // The transfer action is visible only when the contract's userId equals the
                    // logged-in user id. INVISIBLE keeps the action's layout space, so the
                    // surrounding views do not shift.
                    if (!contractBean.getUserId().equals(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")))
                    {
                        move_contract_tv.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        move_contract_tv.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    Toast.makeText(ContractDetailActivity.this, "加载合同详情失败" + result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
