/*
 * Shows a pull-to-refresh list of circles backed by CircleAdapter, with a back button in the title
 * bar. circleList fetches circles for a company and department on a background thread. It uses the
 * same timestamp-and-sign request format as channel creation, and hands the outcome to
 * circleListHandle as message 1 for failure or message 2 carrying the parsed response. The handler
 * shows an error toast for message 1 and takes the response object from message 2.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.CircleAdapter;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import org.json.JSONObject;

public class CircleSelectActivity extends WrapActivity {
    private com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView posting_circle_select_list;
    private CircleAdapter circleAdapter;
    /**
     * Holds the activity itself and is set in onCreate before findView, so the adapter gets a
     * non-null context.
     */
    private Context context;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.circle_select_layout);
        findView();
    }

    private void findView() {
        posting_circle_select_list = (com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView) findViewById(R.id.posting_circle_select_list);
        // The adapter is created with the row layout resource and attached to the list
        // immediately.
        circleAdapter = new CircleAdapter(context, R.layout.circle_select_layout_pull_refresh_lv_item);
        posting_circle_select_list.setAdapter(circleAdapter);
        posting_circle_select_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        leftTitle.removeAllViews();
        // Both title-bar sides are cleared and only a back button is added back, so this screen
        // has no right-hand action.
        rightTitle.removeAllViews();
        title = (TextView) findViewById(R.id.title_maintitle);
        title.setText("选择圈子");
        Button button = addLeftButton();
        button.setOnClickListener(new View.OnClickListener() {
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
        // The left padding is in dip and the other sides are raw pixels, matching the channel
        // creation screen.
        leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }

    /**
     * 加载圈子列表
     *
     * @param companyId
     * @param departmentId
     */
    public void circleList(final String companyId, final String departmentId) {
        // Returns immediately because the work runs on a new thread, and without a network no
        // message is sent. JSONObject.put with a null value removes the key, so a null companyId
        // or departmentId is left out of the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetUtils.hasNetwork(CircleSelectActivity.this)) {
                    String formatTimestamp = Util.formatTimeString();
                    String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                    // The sign is built as in the channel creation request: Base64 of the
                    // upper-cased Util.md5 of "server" plus the raw timestamp, while the timestamp
                    // itself is sent Base64-encoded.
                    String sign_start = "server" + formatTimestamp;
                    String signMd5 = Util.md5(sign_start).toUpperCase();
                    String signBase64 = Base64Utils.encode(signMd5.getBytes());
                    JSONObject paramJson = new JSONObject();
                    try {
                        paramJson.put("timestamp", formatTimestamp_base64);
                        paramJson.put("sign", signBase64);
                        paramJson.put("service_Type", "CircleService");
                        paramJson.put("service_Method", "getCircleList");
                        paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                        paramJson.put("companyId", companyId);
                        paramJson.put("departmentId", departmentId);
                        JSONObject response = new JSONObject(ReqServer._postJson("http://www.circle-server.example:12544", paramJson));
                        Log.d("CircleSelectActivity", "加载圈子列表," + response);
                        // A result other than "0", a missing result key, or any exception while
                        // requesting or parsing produces message 1.
                        if (response.getString("result").equals("0")) {
                            circleListHandle.sendMessage(circleListHandle.obtainMessage(2, response));
                        } else {
                            circleListHandle.sendMessage(circleListHandle.obtainMessage(1, null));
                        }
                    } catch (Exception e) {
                        circleListHandle.sendMessage(circleListHandle.obtainMessage(1, null));
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so it runs on the main looper and can show
     * the toast for messages posted from the worker thread.
     */
    Handler circleListHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("handleMessage", "msg.what:" + msg.what);
            switch (msg.what) {
                case 1:
                    final Toast informationToast = Toast.makeText(CircleSelectActivity.this, "服务器数据异常！", 1000);
                    informationToast.show();
                    break;
                case 2:
                    // msg.obj is the whole response JSONObject passed with code 2.
                    JSONObject obj = (JSONObject) msg.obj;
                    break;
            }
        }
    };
}
