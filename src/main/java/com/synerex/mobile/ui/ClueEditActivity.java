/*
 * Shows one clue passed in by the launching intent, lets the user edit or delete it, and sends
 * either change to the server on a background thread. The form is filled from the clue in
 * findView, which also wires the save and delete buttons. A clue that already has a receiver is
 * shown read-only, with save and delete hidden. Each request thread posts message 1 (failure) or 2
 * (success) to editClueHandle or deleteClueHandle, which run on the main thread. On success they
 * toast, return RESULT_OK with the original intent and finish.
 */
package com.synerex.mobile.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import org.json.JSONObject;

/**
 * 线索修改界面
 */
public class ClueEditActivity extends WrapActivity {
    private TextView title;
    private EditText clue_edit_cluename_et;
    private EditText clue_edit_customname_et;
    private EditText clue_edit_company_et;
    private EditText clue_edit_product_et;
    private EditText clue_edit_remark_et;
    private LinearLayout clue_edit_ll;
    private TextView clue_receive_tv;
    private TextView clue_save_tv;
    private TextView clue_delete_tv;
    //输入键盘
    InputMethodManager imm;
    /**
     * Login user id, read once in findView and sent as "id" by editClue; deleteClue reads the same
     * preference again itself.
     */
    private String userId;
    /**
     * Set only from the "clue" extra, but findView and both click handlers dereference it, so the
     * launching intent must carry a Clue under that key.
     */
    private Clue clue;//线索

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clue_edit_delete_layout);
        // The extra is fetched twice: once for the null check and once for the cast.
        if (this.getIntent().getSerializableExtra("clue") != null) {
            clue = (Clue) this.getIntent().getSerializableExtra("clue");
        }
        findView();
    }

    //初始化
    private void findView() {
        // Falls back to an empty string when no login id is stored; the request then carries an
        // empty "id".
        userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
        clue_delete_tv = (TextView) findViewById(R.id.clue_delete_tv);
        clue_save_tv = (TextView) findViewById(R.id.clue_save_tv);
        clue_edit_cluename_et = (EditText) findViewById(R.id.clue_edit_cluename_et);
        clue_edit_customname_et = (EditText) findViewById(R.id.clue_edit_customname_et);
        clue_edit_company_et = (EditText) findViewById(R.id.clue_edit_company_et);
        clue_edit_product_et = (EditText) findViewById(R.id.clue_edit_product_et);
        clue_edit_remark_et = (EditText) findViewById(R.id.clue_edit_remark_et);
        clue_edit_ll = (LinearLayout) findViewById(R.id.clue_edit_ll);
        clue_receive_tv = (TextView) findViewById(R.id.clue_receive_tv);
        //赋值显示
        clue_edit_cluename_et.setText(clue.getTitle());
        clue_edit_customname_et.setText(clue.getName());
        clue_edit_company_et.setText(clue.getCompanyName());
        clue_edit_product_et.setText(clue.getProductName());
        clue_edit_remark_et.setText(clue.getRemark());
        // A clue that already has a receiver id is locked: every field is disabled and only the
        // receive label stays visible. An empty or null receiver id keeps the form editable.
        if (!TextUtils.isEmpty(clue.getReceiverId())) {
            clue_edit_cluename_et.setEnabled(false);
            clue_edit_customname_et.setEnabled(false);
            clue_edit_company_et.setEnabled(false);
            clue_edit_product_et.setEnabled(false);
            clue_edit_remark_et.setEnabled(false);
            // Disabled EditTexts keep black text here, so a locked clue is still readable.
            clue_edit_cluename_et.setTextColor(getResources().getColor(R.color.black));
            clue_edit_customname_et.setTextColor(getResources().getColor(R.color.black));
            clue_edit_company_et.setTextColor(getResources().getColor(R.color.black));
            clue_edit_product_et.setTextColor(getResources().getColor(R.color.black));
            clue_edit_remark_et.setTextColor(getResources().getColor(R.color.black));
            clue_receive_tv.setVisibility(View.VISIBLE);
            // The click listeners below are still attached, but the hidden save and delete views
            // cannot be tapped.
            clue_delete_tv.setVisibility(View.GONE);
            clue_save_tv.setVisibility(View.GONE);
        }
        //保存修改
        clue_save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first empty field, so only one toast
                // appears. Example: with the title filled and the customer name empty, only the
                // customer-name prompt shows, even if company and product are also empty. Remark
                // is never checked and may be sent empty.
                if (TextUtils.isEmpty(clue_edit_cluename_et.getText().toString())) {
                    Toast.makeText(ClueEditActivity.this, "请输入线索名称", 1000).show();
                } else if (TextUtils.isEmpty(clue_edit_customname_et.getText().toString())) {
                    Toast.makeText(ClueEditActivity.this, "请输入客户姓名", 1000).show();
                } else if (TextUtils.isEmpty(clue_edit_company_et.getText().toString())) {
                    Toast.makeText(ClueEditActivity.this, "请输入公司名称", 1000).show();
                } else if (TextUtils.isEmpty(clue_edit_product_et.getText().toString())) {
                    Toast.makeText(ClueEditActivity.this, "请输入产品名称", 1000).show();
                } else {
                    // This quick check gives the user feedback; editClue checks the network again
                    // on its worker thread.
                    if (NetUtils.hasNetwork(ClueEditActivity.this)) {
                        editClue(clue.getId(), clue_edit_cluename_et.getText().toString(), clue_edit_customname_et.getText().toString(), clue_edit_company_et.getText().toString()
                                , clue_edit_product_et.getText().toString(), clue_edit_remark_et.getText().toString());
                    } else {
                        Toast.makeText(ClueEditActivity.this, "请检查网络连接状况！ ", 1000).show();
                    }
                }
            }
        });

        //删除
        clue_delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetUtils.hasNetwork(ClueEditActivity.this)) {
                    // Nothing is deleted until the user confirms. Only the positive button calls
                    // deleteClue; the negative button just cancels the dialog.
                    Dialog alertDialog = new android.app.AlertDialog.Builder(ClueEditActivity.this)
                            .setTitle("提示")
                            .setMessage("您确定删除该条线索吗？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteClue(clue.getId());
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).create();
                    alertDialog.show();
                } else {
                    Toast.makeText(ClueEditActivity.this, "请检查网络连接状况！ ", 1000).show();
                }
            }
        });

    }

    /**
     * Created in a field initializer, so it binds to the main thread's looper; this lets the
     * worker thread in editClue update the UI through it. what 1 means failure and 2 means
     * success.
     */
    Handler editClueHandle = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("handleMessage", "msg.what:" + msg.what);
            switch (msg.what) {
                case 1:
                    Toast.makeText(ClueEditActivity.this, "服务器数据异常！", 1000).show();
                    break;
                case 2:
                    // The response object is carried in the message but not read; the success path
                    // only toasts and closes.
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        Toast.makeText(ClueEditActivity.this, "线索修改成功！", 1000).show();
                        Intent intent = getIntent();
                        // Returns RESULT_OK with the same intent that started the activity, so the
                        // caller can tell that the clue changed.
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
     * Mirrors editClueHandle for the delete request, with its own success text; it also binds to
     * the main looper.
     */
    Handler deleteClueHandle = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("handleMessage", "msg.what:" + msg.what);
            switch (msg.what) {
                case 1:
                    Toast.makeText(ClueEditActivity.this, "服务器数据异常！", 1000).show();
                    break;
                case 2:
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        Toast.makeText(ClueEditActivity.this, "线索删除成功！", 1000).show();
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

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        // The title bar is cleared before this activity's own back button is added, so views added
        // by the base class do not stay next to it.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        title = (TextView) findViewById(R.id.title_maintitle);
        title.setText("线索详情");
        Button b = addLeftButton();
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭输入键盘
                hideInputKeyCode();
                // The soft keyboard is hidden before finishing, so it does not remain open over
                // the previous screen.
                finish();
            }
        });
    }

    //隐藏输入键盘
    public void hideInputKeyCode() {
        // The manager is fetched again on each call and stored in the imm field.
        imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        View focus = ClueEditActivity.this.getCurrentFocus();
        // Without a focused view there is no window token to pass, so the keyboard is left alone.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
        }
    }

    @Override
    public Button addLeftButton() {
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
        // Only the left padding is converted from dip; 4, 10 and 4 are raw pixels.
        leftTitle.setPadding(DimenUtil.dip(this, 10f), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; this screen starts no activity for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //编辑修改线索
    public void editClue(final String clueId, final String clueTitle, final String customer, final String clueCompanyName, final String productName, final String remark) {
        // Network I/O runs on a new thread. If the network is gone by the time the thread runs,
        // nothing is sent and no message is posted, so the UI stays as it is.
        new Thread(new Runnable() {
            public void run() {
                if (NetUtils.hasNetwork(ClueEditActivity.this)) {
                    // Signature: the timestamp string T is sent Base64-encoded as "timestamp".
                    // "server" + T is hashed with Util.md5, the hash is uppercased, and its bytes
                    // are Base64-encoded as "sign". The server presumably recomputes the sign from
                    // the same T.
                    String formatTimestamp = Util.formatTimeString();
                    String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                    String sign_start = "server" + formatTimestamp;
                    String signMd5 = Util.md5(sign_start).toUpperCase();
                    String signBase64 = Base64Utils.encode(signMd5.getBytes());
                    JSONObject paramJson = new JSONObject();
                    try {
                        paramJson.put("timestamp", formatTimestamp_base64);
                        paramJson.put("sign", signBase64);
                        paramJson.put("service_Type", "ClueService");
                        paramJson.put("service_Method", "addClue");
                        paramJson.put("id", userId);
                        // regionId is added only when cached login user data exists; otherwise the
                        // key is left out of the request.
                        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
                            ContactPeople cp = (ContactPeople) Util.webUtil
                                    .readObject(CommonData.SAVE_LOGIN_USER_DATA);
                            paramJson.put("regionId", cp.getRegionId());
                        }
                        paramJson.put("clueId", clueId);//线索id
                        paramJson.put("clueTitle", clueTitle);//线索标题
                        paramJson.put("clueName", customer);        //客户姓名
                        paramJson.put("clueCompanyName", clueCompanyName);//公司名称
                        paramJson.put("productName", productName);//商品名称
                        paramJson.put("remark", remark);//备注


                        Log.d("ClueEditActivity", "修改线索,paramJson" + paramJson);

                        String jsonUrl = "http://www.app-server.example:12544";
                        // The whole response body is parsed as a JSON object. A network error,
                        // non-JSON text or a missing "result" key throws into the catch below and
                        // becomes message 1.
                        String jsonStr = ReqServer._postJson(jsonUrl, paramJson);
                        JSONObject response = new JSONObject(jsonStr);
                        Log.d("ClueEditActivity", "修改线索," + response);
                        String result = response.getString("result");
                        // Only the string "0" counts as success; any other value is reported as
                        // failure.
                        if (result.equals("0")) {
                            editClueHandle.sendMessage(editClueHandle
                                    .obtainMessage(2, response));

                        } else {
                            editClueHandle.sendMessage(editClueHandle
                                    .obtainMessage(1, null));
                        }

                    } catch (Exception e) {
                        // Every exception, including a JSON put error, ends as message 1, so the
                        // user always gets a toast once a request has started.
                        editClueHandle.sendMessage(editClueHandle
                                .obtainMessage(1, null));
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //删除线索
    public void deleteClue(final String clueId) {
        // Same thread, signature and reply handling as editClue, but the request carries only the
        // user id and the clue id.
        new Thread(new Runnable() {
            public void run() {
                if (NetUtils.hasNetwork(ClueEditActivity.this)) {
                    String formatTimestamp = Util.formatTimeString();
                    String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                    String sign_start = "server" + formatTimestamp;
                    String signMd5 = Util.md5(sign_start).toUpperCase();
                    String signBase64 = Base64Utils.encode(signMd5.getBytes());

                    JSONObject paramJson = new JSONObject();
                    try {
                        paramJson.put("timestamp", formatTimestamp_base64);
                        paramJson.put("sign", signBase64);
                        paramJson.put("service_Type", "ClueService");
                        paramJson.put("service_Method", "removeClue");
                        // The user id is read from preferences here rather than from the userId
                        // field.
                        paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                        paramJson.put("clueId", clueId);//线索id


                        Log.d("ClueEditActivity", "删除线索,paramJson:" + paramJson);

                        String jsonUrl = "http://www.app-server.example:12544";
                        String jsonStr = ReqServer._postJson(jsonUrl, paramJson);
                        JSONObject response = new JSONObject(jsonStr);
                        Log.d("ClueEditActivity", "删除线索,response:" + response);
                        String result = response.getString("result");
                        if (result.equals("0")) {
                            deleteClueHandle.sendMessage(deleteClueHandle
                                    .obtainMessage(2, response));

                        } else {
                            deleteClueHandle.sendMessage(deleteClueHandle
                                    .obtainMessage(1, null));
                        }

                    } catch (Exception e) {
                        // Failures of any kind go to deleteClueHandle as message 1, which shows
                        // the server-error toast.
                        deleteClueHandle.sendMessage(deleteClueHandle
                                .obtainMessage(1, null));
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


}
