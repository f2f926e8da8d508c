/*
 * Lets the user create a channel from a name and a description, sends it to the server and hands
 * the new channel back to the activity that launched this screen. Text watchers cap the two fields
 * at 5 and 200 characters. The right title-bar button checks that both fields are non-empty before
 * it calls newCircle. newCircle builds a signed JSON request on a background thread and reports
 * through circleAddHandle, with message code 1 meaning failure and 2 meaning success. On success
 * the handler puts a Circle into an Intent, sets RESULT_OK and finishes.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.Circle;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleNewActivity extends WrapActivity {
    private TextView title;
    /**
     * The name field is read again in the success handler, so the name returned to the caller is
     * the field's text when the reply arrives, not necessarily the value that was sent.
     */
    private EditText circleName_et, circleDescribe_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_new_layout);
        // findView must run after setContentView, because it looks up views inside that layout.
        findView();
    }

    private void findView() {
        circleName_et = (EditText) findViewById(R.id.circle_new_name_et);
        circleDescribe_et = (EditText) findViewById(R.id.circle_new_describe_et);
        circleName_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text of 6 or more characters is cut to its first 5, so pasting "abcdefg" leaves
                // "abcde". Calling setText here fires this watcher again, and the shortened text
                // then passes the check.
                if (s.length() > 5) {
                    circleName_et.setText(s.subSequence(0, 5).toString());
                    Toast.makeText(CircleNewActivity.this, "最多可输入5个字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        circleDescribe_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name field with a 200-character cap, so a 250-character paste
                // keeps its first 200.
                if (s.length() > 200) {
                    circleDescribe_et.setText(s.subSequence(0, 200).toString());
                    Toast.makeText(CircleNewActivity.this, "最多可输入200个字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        // Clears the buttons the base title bar added, so only this screen's back and done buttons
        // remain.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        title = (TextView) findViewById(R.id.title_maintitle);
        title.setText("新建频道");
        Button button = addLeftButton();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_faqi = addRightButton();
        tv_faqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked first, so when both fields are empty only the name prompt
                // shows. newCircle is reached only when both fields hold text.
                if (TextUtils.isEmpty(circleName_et.getText().toString())) {
                    Toast.makeText(CircleNewActivity.this, "请输入频道名称", Toast.LENGTH_LONG).show();
                } else if (com.tencent.utils.Util.isEmpty(circleDescribe_et.getText().toString())) {
                    Toast.makeText(CircleNewActivity.this, "请输入频道描述", Toast.LENGTH_LONG).show();
                } else {
                    newCircle(circleName_et.getText().toString(), circleDescribe_et.getText().toString());
                }
            }
        });
    }

    @Override
    public TextView addRightButton() {
        TextView btn3 = new TextView(this);
        btn3.setText("完成");
        btn3.setTextColor(getResources().getColor(R.color.white));
        // The left padding is converted from 10 dip through DimenUtil, while the other three sides
        // are raw pixel values.
        rightTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
        rightTitle.addView(btn3);
        btn3.setGravity(Gravity.RIGHT);
        return btn3;
    }

    @Override
    public Button addLeftButton() {
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
        leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }

    /**
     * Returns at once, because the request runs on a new thread and its outcome arrives later as
     * message 1 or 2 on circleAddHandle. Without a network the thread ends and sends no message.
     */
    public void newCircle(final String circleName, final String description) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetUtils.hasNetwork(CircleNewActivity.this)) {
                    // The sign is the Base64 of the upper-cased Util.md5 of "server" followed by
                    // the raw timestamp. The timestamp field itself is sent Base64-encoded.
                    String formatTimestamp = Util.formatTimeString();
                    String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
                    String sign_start = "server" + formatTimestamp;
                    String signMd5 = Util.md5(sign_start).toUpperCase();
                    String signBase64 = Base64Utils.encode(signMd5.getBytes());
                    JSONObject paramJson = new JSONObject();
                    try {
                        paramJson.put("timestamp", formatTimestamp_base64);
                        paramJson.put("sign", signBase64);
                        paramJson.put("service_Type", "CircleService");
                        paramJson.put("service_Method", "addCircle");
                        paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                        // Department, region and company are added only when a cached login user
                        // exists; otherwise the request is sent without them.
                        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
                            ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
                            paramJson.put("departmentId", contact.getDepartId());
                            paramJson.put("regionId", contact.getRegionId());
                            // An empty company id falls back to the region id, so a user with no
                            // company sends its region as companyId.
                            if (TextUtils.isEmpty(contact.getCompanyId())) {
                                paramJson.put("companyId", contact.getRegionId());
                            } else {
                                paramJson.put("companyId", contact.getCompanyId());
                            }
                        }

                        paramJson.put("circleName", circleName);
                        paramJson.put("description", description);
                        JSONObject response = new JSONObject(ReqServer._postJson("http://www.circle-server.example:12544", paramJson));
                        // Only a result of "0" counts as success. Any other result, a missing
                        // result key, unparsable JSON or an exception during the request ends in
                        // message 1.
                        if (response.getString("result").equals("0")) {
                            circleAddHandle.sendMessage(circleAddHandle.obtainMessage(2, response));
                        } else {
                            circleAddHandle.sendMessage(circleAddHandle.obtainMessage(1, null));
                        }
                    } catch (Exception e) {
                        circleAddHandle.sendMessage(circleAddHandle.obtainMessage(1, null));
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper. Its toasts and finish therefore run on the UI thread even
     * though the messages come from the worker thread.
     */
    Handler circleAddHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("handleMessage", "msg.what:" + msg.what);
            switch (msg.what) {
                case 1:
                    final Toast informationToast = Toast.makeText(CircleNewActivity.this, "创建失败！", 1000);
                    informationToast.show();
                    break;
                case 2:
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        // If the reply has no circleId, the JSONException is caught below and the
                        // screen stays open without setting a result.
                        String circleId = obj.getString("circleId");
                        Intent date = new Intent();
                        Circle circle = new Circle();
                        circle.setCircleId(circleId);
                        // The user name and id come from the cached login user when it exists.
                        // Otherwise only the id from shared preferences is set, and the user name
                        // stays unset.
                        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
                            ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
                            circle.setUsername(cp.getUserName());
                            circle.setUserId(cp.getUserId());
                        } else {
                            circle.setUserId(cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                        }
                        circle.setCircleName(circleName_et.getText().toString());
                        date.putExtra("circle", circle);
                        // RESULT_OK with the "circle" extra is what the launching activity
                        // receives as this screen's result.
                        setResult(Activity.RESULT_OK, date);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
