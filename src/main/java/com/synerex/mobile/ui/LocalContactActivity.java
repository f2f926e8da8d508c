/*
 * Lets the user pick phone contacts and sends them an invitation through a JSON server call.
 * onCreate starts an asynchronous query of the phone-number table. MyAsyncQueryHandler keeps one
 * entry per contact, gives each a pinyin section letter, sorts them and installs the adapter, and
 * the side bar jumps to sections of that adapter. The finish button collects checked entries into
 * a "phone#name" list of at most 50, checks connectivity and runs SendMobileTask. On a "0" result
 * the task returns RESULT_OK to the caller and closes the screen. The isCompanyRec intent extra
 * switches the service type and adds a region id.
 */
package com.synerex.mobile.ui;

import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.LocalContactAdapter;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ContactBean;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.LocalPinyinComparator;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalContactActivity extends WrapActivity {
    /**
     * 按拼音排序的比较器
     */
    private LocalPinyinComparator pinyinComparator;
    /**
     * 快速查找字母栏
     */
    private SideBar alpha;
    private ListView personList;
    /**
     * 显示字母的TextView
     */
    private TextView fast_position;
    private AsyncQueryHandler asyncQuery;
    private LocalContactAdapter adapter;
    private CharacterParser characterParser;// 汉字转拼音
    /**
     * Created only when the query returns rows; it holds one bean per contact id, in pinyin order.
     */
    private List<ContactBean> SourceDateList;
    private ProgressDialog sendMobilepd;
    /**
     * Read from the launching intent in onCreate; it selects the service type and whether a region
     * id is sent.
     */
    private boolean isCompanyRec = false;// 是否为企业推荐发送
    /**
     * Maps a contact id to the first bean built for it, so later phone rows of the same contact
     * are skipped.
     */
    private Map<Integer, ContactBean> contactIdMap = null;
    UserLogDao userLogDao;
    UserLog userLog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yaoqing_contact_page);
        cta = (AppContext) getApplicationContext();
        userLogDao = cta.getUserLogDao(this);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new LocalPinyinComparator();
        alpha = (SideBar) findViewById(R.id.fast_scroller);
        fast_position = (TextView) findViewById(R.id.fast_position);
        isCompanyRec = getIntent().getBooleanExtra("isCompanyRec", false);
        alpha.setTextView(fast_position);
        alpha.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Until the query has filled the adapter, touching a letter does nothing.
                if (adapter == null || adapter.isEmpty()) {

                    return;
                }
                // Returns -1 when no contact falls in that section, and the list then stays where
                // it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    personList.setSelection(position);
                }

            }
        });
        personList = (ListView) findViewById(R.id.lvContact);
        // The handler must exist before init, because init starts the query through it.
        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
        init();

    }

    private void init() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//显示名称
                ContactsContract.CommonDataKinds.Phone.NUMBER,//电话数字
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.Contacts.Entity.CONTACT_ID,//联系人id
                ContactsContract.Contacts.Entity.PHOTO_ID,//头像ID
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};//联系人key


        // Without a selection, every phone row is returned. The sort key order decides which row
        // of a multi-number contact comes first and is therefore kept, though the final list order
        // comes from the pinyin comparator.
        asyncQuery.startQuery(0, null, uri, projection, null, null,
                "sort_key COLLATE LOCALIZED asc");
    }

    private void setAdapter(List<ContactBean> list) {
        adapter = new LocalContactAdapter(this, list);
        personList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        super.onResume(this);
        // The top menu is rebuilt on every resume, not only on creation.
        initTopMenu();
    }

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        // Clearing both title areas first keeps buttons from piling up on repeated resumes.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        TextView tv_title = (TextView) findViewById(R.id.title_maintitle);
        tv_title.setText("选择联系人");
        Button btn = addLeftButton();
        btn.setOnClickListener(new View.OnClickListener() {// 返回
                    @Override
                    public void onClick(View v) {
                        // Records a user-log entry for the back action before the screen closes.
                        userLog = new UserLog("111021", "返回按钮",
                                cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                                cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                                DateUtil.getCurrentDateTime(),
                                DateUtil.getCurrentDateTime(), "1", null, null,
                                "4");
                        userLogDao.saveUserLog(userLog);
                        finish();
                    }
                });
        TextView newMsg_button = addRightButton();
        newMsg_button.setOnClickListener(new View.OnClickListener() {// 完成

                    @Override
                    public void onClick(View v) {
                        // With no contacts loaded there is nothing to submit, so the tap is
                        // ignored without a message.
                        if (adapter == null || adapter.isEmpty()) {
                            return;
                        }
                        // Checked state is stored on the beans themselves, so the adapter's list
                        // is the source of the selection.
                        List<ContactBean> cpList = adapter.list;
                        List<ContactBean> selectCplist = new ArrayList<ContactBean>();
                        for (ContactBean cp : cpList) {
                            if (cp.isChecked()) {
                                selectCplist.add(cp);//添加到选中的联系人列表
                            }
                        }

                        if (selectCplist.isEmpty()) {
                            Toast.makeText(LocalContactActivity.this, "请选择联系人",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // This only warns; the loop below enforces the limit.
                        if (selectCplist.size() > 50) {
                            Toast.makeText(cta.getApplicationContext(),
                                    "单次最多邀请50人,将邀请前50人", Toast.LENGTH_SHORT).show();
                        }

                        StringBuilder sb = null;
                        // The cap of 50 counts selected entries, not valid ones. For example, if
                        // 60 are selected and 2 of the first 50 fail the mobile check, only 48 are
                        // sent and entries 51 to 60 are never looked at.
                        for (int i = 0; i < selectCplist.size() && i < 50; i++) {
                            if (Util.isMobileNO(selectCplist.get(i)
                                    .getPhoneNum())) {// 手机号码验证合法

                                // The comma goes only between entries, so two contacts give
                                // "p1#n1,p2#n2".
                                if (sb == null) {
                                    sb = new StringBuilder();
                                } else {
                                    sb.append(",");
                                }

                                sb.append(
                                        selectCplist.get(i).getPhoneNum())
                                        .append("#");

                                // A contact with an empty name is sent with its phone number in
                                // the name slot.
                                if (TextUtils.isEmpty(selectCplist.get(i).getDisplayName())) {
                                    sb.append(selectCplist.get(i).getPhoneNum());// displayName为null名称为手机号
                                } else {
                                    sb.append(
                                            selectCplist.get(i).getDisplayName());
                                }// 名称为联系人的名称

                            }
                        }

                        if (!new PhoneState(cta).isConnectedToInternet()) {

                            Toast.makeText(
                                    getApplicationContext(),
                                    "请检查网络状态是否正常", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // sb stays null when no selected number passes validation, and
                        // TextUtils.isEmpty(null) is true, so no request is sent and no message is
                        // shown.
                        if (!TextUtils.isEmpty(sb))
                            new SendMobileTask(sb.toString()).execute();

                    }

                });
    }

    @Override
    public TextView addRightButton() {
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setText("完成");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // A null or empty cursor leaves adapter null, so the side bar and the finish button
            // both return early.
            if (cursor != null && cursor.getCount() > 0) {
                contactIdMap = new HashMap<Integer, ContactBean>();
                SourceDateList = new ArrayList<ContactBean>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    String sortKey = cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);
                    // Only the first row for each contact id becomes a bean; the contact's other
                    // numbers are dropped.
                    if (contactIdMap.containsKey(contactId)) {
                        // 无操作
                    } else {
                        // 创建联系人对象
                        ContactBean cb = new ContactBean();
                        cb.setDisplayName(name);
                        cb.setPhoneNum(number);
                        cb.setSortKey(sortKey);
                        cb.setContactId(contactId);
                        cb.setPhotoId(photoId);
                        cb.setLookUpKey(lookUpKey);
                        // The section letter is the first pinyin character in upper case. For
                        // example, a name whose pinyin starts with "zh" goes under "Z", while an
                        // empty name or one whose pinyin starts with a digit or symbol goes under
                        // "#".
                        String selling = TextUtils.isEmpty(name) ? "" : characterParser.getSelling(name);
                        String sortString = TextUtils.isEmpty(selling) ? "#"
                                : selling.substring(0, 1).toUpperCase();// 汉字转换成拼音

                        if (sortString.matches("[A-Z]")) {
                            cb.setSortLetters(sortString.toUpperCase());
                        } else {
                            cb.setSortLetters("#");
                        }

                        SourceDateList.add(cb);

                        contactIdMap.put(contactId, cb);

                    }

                }
                if (SourceDateList.size() > 0) {
                    // The comparator's order replaces the cursor's sort_key order before the
                    // adapter is created.
                    Collections.sort(SourceDateList, pinyinComparator);
                    setAdapter(SourceDateList);

                }

            }
        }

    }

    class SendMobileTask extends AsyncTask<Void, Void, JSONObject> {
        private String phone;
        /**
         * Stays "0" unless the server reports a count on success.
         */
        private String num = "0";
        private String mobilePhoneNum;

        public SendMobileTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created on the first send and reused for later sends.
            if (sendMobilepd == null) {
                sendMobilepd = new ProgressDialog(LocalContactActivity.this);
                sendMobilepd.setMessage("正在发送手机邀请...");
            }
            sendMobilepd.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // The timestamp has day resolution only (yyyyMMdd). Unlike getHttpImageFileAddress,
            // the MD5 text is upper-cased before Base64 encoding.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
            String formatTimestamp = s.format(new Date());// 时间戳
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
                    .getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start).toUpperCase();
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                if (isCompanyRec) {
                    paramJson.put("service_Type", "CompanyService");
                } else {
                    paramJson.put("service_Type", "InviteApi");
                }
                paramJson.put("service_Method", "inviteMobile");

                paramJson.put(
                        "id",
                        cta.sharedPreferences.getString(cta.LOGIN_USER_ID,
                                ""));
                // A region id is sent only in company mode, when cached login data exists and its
                // region id is not empty.
                if(isCompanyRec){
                    if(Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)){
                        ContactPeople contact = (ContactPeople)Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
                        if(!TextUtils.isEmpty(contact.getRegionId())){
                            paramJson.put("regionId",contact.getRegionId());
                            Log.v("TAG", "________"+contact.getRegionId());
                        }
                    }
                }


                paramJson.put("mobilePhoneNum", phone);
                paramJson.put("deviceType", "4");
                // Network or response-parsing failures are caught here and end in a null result; a
                // failure while building the request is caught by the outer handler.
                try {
                    return new JSONObject(ReqServer._postJson(
                            "http://www.server.example:12544", paramJson));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the result is checked, so it closes on failure too.
            if (sendMobilepd != null)
                sendMobilepd.dismiss();
            // A null result gives no message and leaves the screen open.
            if (result == null)
                return;

            try {
                // Only a "result" of "0" counts as success; any other value shows the code and
                // keeps the screen open so the user can try again.
                if (result.getString("result").equals("0")) {
                    num = result.getString("num");
                    mobilePhoneNum = result
                            .getString("mobilePhoneNum");
                    // The launching intent is reused as the result data, so its original extras go
                    // back to the caller together with the new ones.
                    Intent data = getIntent();
                    if (isCompanyRec) {
                        data.putExtra("isChange", true);
                    }

                    if (!TextUtils.isEmpty(num)) {
                        Log.v("TAG","邀请失败用户数量 _____:"+num);
                        // The success toast appears only when the reported count is above zero.
                        if(Integer.valueOf(num)>0){
                            Toast.makeText(cta, "发送" + num + "个邀请成功",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    if (!TextUtils.isEmpty(mobilePhoneNum)) {
                        Log.v("TAG", "邀请失败用户号码"+" _____:"+mobilePhoneNum);
                        // 提示不可邀请的联系人
                        data.putExtra("mobilePhoneNum", mobilePhoneNum);
                    }
                    setResult(RESULT_OK, data);
                    userLog = new UserLog("111022", "完成按钮",
                            cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                            cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                            DateUtil.getCurrentDateTime(),
                            DateUtil.getCurrentDateTime(), "1", null, null,
                            "4");
                    userLogDao.saveUserLog(userLog);
                    finish();
                } else {
                    Toast.makeText(cta, "发送邀请失败" + result.getString("result"),
                            Toast.LENGTH_SHORT).show();
                    // A failed send is logged with status "0" and the full response text.
                    userLog = new UserLog("111022", "完成按钮",
                            cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""),
                            cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""),
                            DateUtil.getCurrentDateTime(),
                            DateUtil.getCurrentDateTime(), "0", "发送邀请失败", ""
                            + result.toString(),
                            "4");
                    userLogDao.saveUserLog(userLog);
                }

            } catch (JSONException e) {
                // A response without the expected keys lands here and shows only a generic failure
                // message.
                Toast.makeText(cta, "发送邀请失败", Toast.LENGTH_SHORT).show();
                Log.v("TAG", "Exception : ");
            }

        }

    }

}
