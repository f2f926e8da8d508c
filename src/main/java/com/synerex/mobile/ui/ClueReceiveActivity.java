/*
 * Shows one clue's fields as read-only text and lets the user claim it. The receive button checks
 * the network and calls receiveClue. receiveClue signs and posts a request on a worker thread,
 * then reports back through createClueHandle on the main thread. On success the activity returns
 * RESULT_OK with its starting intent and finishes; on any failure it shows a toast and stays open.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Clue;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import org.json.JSONObject;

/**
 * 线索领取界面
 */
public class ClueReceiveActivity extends WrapActivity {
    private TextView title;
    private TextView clue_receive_cluename_tv;
    private TextView clue_receive_customname_tv;
    private TextView clue_receive_company_tv;
    private TextView clue_receive_product_tv;
    private TextView clue_receive_remark_tv;
    private TextView clue_receive_tv;
    /**
     * Comes from the "clue" extra. findView and the click handler dereference it, so the intent
     * must carry it.
     */
    private Clue clue;//线索


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clue_receive_layout);
        if (this.getIntent().getSerializableExtra("clue") != null) {
            clue = (Clue) this.getIntent().getSerializableExtra("clue");
        }

        findView();
    }

    //初始化
    private void findView() {
        clue_receive_cluename_tv = (TextView) findViewById(R.id.clue_receive_cluename_tv);
        clue_receive_customname_tv = (TextView) findViewById(R.id.clue_receive_customname_tv);
        clue_receive_company_tv = (TextView) findViewById(R.id.clue_receive_company_tv);
        clue_receive_product_tv = (TextView) findViewById(R.id.clue_receive_product_tv);
        clue_receive_remark_tv = (TextView) findViewById(R.id.clue_receive_remark_tv);
        clue_receive_tv = (TextView) findViewById(R.id.clue_receive_tv);
        //赋值显示
        clue_receive_cluename_tv.setText(clue.getTitle());
        clue_receive_customname_tv.setText(clue.getName());
        clue_receive_company_tv.setText(clue.getCompanyName());
        clue_receive_product_tv.setText(clue.getProductName());
        clue_receive_remark_tv.setText(clue.getRemark());

        //线索领取
        clue_receive_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives immediate feedback when offline; receiveClue checks again on its thread.
                if (NetUtils.hasNetwork(ClueReceiveActivity.this)) {
                    receiveClue(clue.getId());
                } else {
                    Toast.makeText(ClueReceiveActivity.this, "请检查网络连接状况！ ", 1000).show();
                }
            }
        });

    }

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        // The title bar is emptied before the back button is added.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        title = (TextView) findViewById(R.id.title_maintitle);
        title.setText("领取线索");
        Button b = addLeftButton();
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public Button addLeftButton() {
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
        leftTitle.setPadding(DimenUtil.dip(this, 10f), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //领取线索
    public void receiveClue(final String clueId){
        // If the network has dropped by the time the thread runs, the request is skipped silently
        // and no message is posted.
        new Thread(new Runnable() {
            public void run() {
                if (NetUtils.hasNetwork(ClueReceiveActivity.this)) {
                    // Same signing as the other clue requests: the Base64 timestamp T, plus the
                    // Base64 of the uppercased Util.md5 hash of "server" + T.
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
                        paramJson.put("service_Method", "receiveClue");
                        // The user id is read straight from preferences; when it is absent, an
                        // empty string is sent.
                        paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                        paramJson.put("clueId", clueId);//线索id


                        String jsonUrl = "http://www.app-server.example:12544";
                        // Parsing errors, a missing "result" key and I/O exceptions all fall to
                        // the catch block and post message 1.
                        String jsonStr = ReqServer._postJson(jsonUrl, paramJson);
                        JSONObject response = new JSONObject(jsonStr);
                        Log.d("ClueAddActivity", "领取线索," + response);
                        String result = response.getString("result");
                        // A result of exactly "0" is success. Any other value posts message 1 and
                        // shows the receive-failed toast.
                        if (result.equals("0")) {
                            createClueHandle.sendMessage(createClueHandle
                                    .obtainMessage(2, response));

                        } else {
                            createClueHandle.sendMessage(createClueHandle
                                    .obtainMessage(1, null));
                        }

                    } catch (Exception e) {
                        createClueHandle.sendMessage(createClueHandle
                                .obtainMessage(1, null));
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Built in a field initializer on the main thread, so messages from the worker thread are
     * handled on the UI thread. what 1 means receive failed and 2 means received.
     */
    Handler createClueHandle = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("handleMessage", "msg.what:" + msg.what);
            switch (msg.what) {
                case 1:
                    Toast.makeText(ClueReceiveActivity.this, "线索领取失败！", 1000).show();
                    break;
                case 2:
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        Toast.makeText(ClueReceiveActivity.this, "线索领取成功！", 1000).show();
                        Intent intent = getIntent();
                        // RESULT_OK with the original intent tells the caller the clue was
                        // claimed; the activity then closes.
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


}
