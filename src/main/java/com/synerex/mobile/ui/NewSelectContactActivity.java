/*
 * Lets the user pick contacts from a cached or downloaded contact list, in one of two modes set by
 * the whichSelect extra. In "respons" mode one responder is picked with a radio mark; in
 * "takepart" mode any number of participants are picked with checkboxes. Contacts come from the
 * local cache under CommonData.SAVE_COMM_CONTACTS or, when that is absent, from
 * LoadContactsListTask, which fills SourceDateList, writes the cache and installs the matching
 * adapter. Every pick or unpick goes through addContactPeople and removeContactPeople, which keep
 * the ImageAdapter strip above the list in step with the flags on the ContactPeople objects that
 * the list adapters draw. Header entries open company or group pickers, whose results arrive in
 * onActivityResult, and the finish button checks the selection and returns it through setResult.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.PinyinComparator;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人
 *
 */
public class NewSelectContactActivity extends WrapActivity implements View.OnClickListener {

    /**
     * Request code used when a company or group picker is opened in responder mode, and again to
     * recognise that picker's result in onActivityResult; the participant code below plays the
     * same part for takepart mode.
     */
    public static final int SELECT_TASK_SELECT_RESPON = 11; // 任务表单,
    // 请求码,选择联系人响应者
    private static final int SELECT_TASK_SELECT_TAKEPART = 12; // 任务表单,
    // 请求码,选择参与人

    // 标记从那个表单选择
    private String whichSelect;
    /**
     * Full contact list, read from the cache or built by LoadContactsListTask. The list adapters
     * are handed this same list object, so flags set on its entries show up in the rows, and
     * filterData falls back to it when the query is cleared.
     */
    private List<ContactPeople> SourceDateList;

    /*
     * 联系人
     */
    private ListView lvContacts; // 列表视图
    /**
     * Letter index beside the list. Touching a letter scrolls lvContacts to the first contact
     * filed under it. It is made visible only after an adapter has been installed.
     */
    private SideBar alpha_contacts;

    private PinyinComparator pinyinComparator;
    private EditText query; // 搜索框
    private ImageButton clearSearch; // 清空查询
    private TextView new_contacts_position;
    /**
     * The checkbox adapter is created only in takepart mode and this radio adapter only in respons
     * mode, so at most one of the two is non-null. The side bar, filterData and onResume each test
     * both for null.
     */
    private ContactsAdapter contactsAdapter = null;
    private ContactAdapter contactAdapter = null;

    /**
     * Application object, used here for its shared preferences, which hold the logged-in user id.
     */
    AppContext cta;

    /***** 汉字转拼音 *****/
    private CharacterParser characterParser;
    /**
     * Header row placed above the contacts. It holds the company and group entries; findView hides
     * the telephone-member and common-contact entries inside it.
     */
    private View home_contact_classify_view;// 分组headerview
    private LinearLayout home_contact_telmember;
    private LinearLayout home_contact_company;// 公司
    private LinearLayout home_contact_group;// 群组
    private LinearLayout common_contact_ll;// 常用联系人
    // 选择联系人
    private GridView newselect_gridview;
    /**
     * Container of the selected-contacts strip. It is shown when something is picked and hidden
     * once the strip's adapter has no entries left.
     */
    private LinearLayout newcontact_gd_ll;// 选择的联系人部分
    // 响应者
    private ImageAdapter responseAdapter;
    // 参与人
    private ImageAdapter takepartAdapter;
    /**
     * Created lazily by LoadContactsListTask and reused by any later load.
     */
    private ProgressDialog getContactspd;
    /**
     * Contacts already chosen by the caller, passed as the CONTACT extra. In takepart mode they
     * are matched by userId against the source list and pre-checked.
     */
    List<ContactPeople> newContacts;
    // 区分新建任务参与人
    private String dojob;
    // 是否区分至少二人执行?
    private String needTwo;

    // 响应者结束按钮,返回的响应者
    private ContactPeople cp_response;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both pickers return their choice in the result extras. A result other than RESULT_OK, or
        // an intent without extras, leaves the current selection as it was.
        switch (requestCode) {
            case SELECT_TASK_SELECT_RESPON: // 响应者
                if (RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A responder from a picker replaces any earlier one: every radio flag in
                        // the shown list is cleared, the returned object is flagged, and
                        // addContactPeople swaps it into the single-slot strip.
                        cp_response = (ContactPeople) bundle.getSerializable("contactpeople");
                        for (ContactPeople cp : contactAdapter.contactsList) {
                            cp.setSelectresponse(false);
                        }
                        cp_response.setSelectresponse(true);
                        addContactPeople(cp_response);
                        newselect_gridview.setAdapter(responseAdapter);
                        newcontact_gd_ll.setVisibility(View.VISIBLE);
                        contactAdapter.notifyDataSetChanged();
                    }

                }
                break;
            case SELECT_TASK_SELECT_TAKEPART: // 参与人
                if (RESULT_OK == resultCode) {

                    // Returned participants replace the strip's list wholesale rather than being
                    // merged with earlier picks, and each is marked checked first.
                    List<ContactPeople> endTaskpartList = new ArrayList<ContactPeople>();
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        List<ContactPeople> newtakepartlist = (List<ContactPeople>) bundle
                                .getSerializable("listContacts");
                        // An empty returned list still replaces the strip with an empty list, and
                        // the reset below then unchecks every row.
                        if (!newtakepartlist.isEmpty()) {
                            for (ContactPeople cp : newtakepartlist) {
                                cp.setChecked(true);
                                endTaskpartList.add(cp);
                            }
                        }
                        takepartAdapter.photos = (ArrayList<ContactPeople>) endTaskpartList;

                        // Checkbox state is rebuilt from scratch. All rows are cleared, and a row
                        // is re-checked only when its userId matches a returned participant,
                        // because matching goes by userId rather than by object reference.
                        for (ContactPeople cp : contactsAdapter.contactsList) {
                            cp.setChecked(false);
                        }

                        for (ContactPeople cp : contactsAdapter.contactsList) {
                            for (ContactPeople cp_end : endTaskpartList) {
                                // Example: rows with userIds a, b and c, and returned participants
                                // b and c, end with b and c checked and a unchecked.
                                if (cp_end.getUserId().equals(cp.getUserId())) {
                                    cp.setChecked(true);
                                    break;
                                }
                            }
                        }

                        // The list is redrawn first; then the grid gets the participant adapter
                        // and the strip is shown.
                        contactsAdapter.notifyDataSetChanged();
                        newselect_gridview.setAdapter(takepartAdapter);
                        takepartAdapter.notifyDataSetChanged();
                        newcontact_gd_ll.setVisibility(View.VISIBLE);
                    }
                }

                break;
        }
    }

    /**
     * Removes the given contacts from the strip of the current mode through the list's
     * remove(Object), and hides the strip once that adapter is empty. Callers reset the contact's
     * checked or responder flag themselves.
     */
    private void removeContactPeople(ContactPeople... value) {
        if (whichSelect.equals("respons")) {
            for (ContactPeople cp : value) {
                responseAdapter.removePhoto(cp);
            }
            if (responseAdapter.isEmpty()) {
                newcontact_gd_ll.setVisibility(View.GONE);

            }

            responseAdapter.notifyDataSetChanged();
        } else {
            for (ContactPeople cp : value) {
                takepartAdapter.removePhoto(cp);
            }
            if (takepartAdapter.isEmpty()) {
                newcontact_gd_ll.setVisibility(View.GONE);
            }

            takepartAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Responder mode keeps the strip at one entry: the first pick is added and any later pick
     * replaces it through updatePhoto. Participant mode appends each contact, so the strip follows
     * the order of picks.
     */
    private void addContactPeople(ContactPeople value) {
        if (whichSelect.equals("respons")) {
            if (responseAdapter.getCount() < 1) {
                responseAdapter.addPhoto(value);
            } else {
                responseAdapter.updatePhoto(value);
            }

            responseAdapter.notifyDataSetChanged();
        } else {
            takepartAdapter.addPhoto(value);
            takepartAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_contact_page);

        // findView must run before the extras are read, because the branches below use lvContacts,
        // alpha_contacts and the strip adapters it creates.
        findView();
        cta = (AppContext) getApplicationContext();
        /*** 获取传入的数据 ***/
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Callers are expected to pass whichSelect as "respons" or "takepart"; onCreate, the
            // header entries and the finish button all branch on it directly.
            whichSelect = bundle.getString("whichSelect");
            // dojob and needTwo are only tested for emptiness. A non-empty dojob hides the group
            // entry. When both are non-empty, the finish button rejects a single participant who
            // is not the user.
            dojob = bundle.getString("dojob");
            needTwo = bundle.getString("needTwo");
            newContacts = (List<ContactPeople>) bundle
                    .getSerializable("CONTACT");
            // Responder mode: with a cache present, the radio adapter is built at once; otherwise
            // the download task installs it later with the same click handling.
            if (whichSelect.equals("respons")) {
                if (Util.webUtil
                        .isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
                    SourceDateList = (List<ContactPeople>) Util.webUtil
                            .readObject(CommonData.SAVE_COMM_CONTACTS);
                    contactAdapter = new ContactAdapter(this, SourceDateList);
                    lvContacts.setAdapter(contactAdapter);
                    lvContacts.setDivider(null);
                    // The radio marks come from each contact's selectresponse flag, drawn in
                    // getView, not from the ListView's own choice state.
                    lvContacts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    alpha_contacts.setVisibility(View.VISIBLE);

                    lvContacts
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {

                                    // Tapping the header row yields no item here, and the null
                                    // check below skips it.
                                    cp_response = (ContactPeople) parent
                                            .getItemAtPosition(position);

                                    if (cp_response != null) {

                                        // Picking an unflagged contact clears every other flag, so
                                        // only one radio is on. Tapping the flagged contact again
                                        // unpicks it and hides the strip.
                                        if (!cp_response.isSelectresponse()) {

                                            for (ContactPeople cp : contactAdapter.contactsList) {
                                                cp.setSelectresponse(false);
                                            }
                                            cp_response.setSelectresponse(true);
                                            addContactPeople(cp_response);
                                            newselect_gridview
                                                    .setAdapter(responseAdapter);
                                            newcontact_gd_ll
                                                    .setVisibility(View.VISIBLE);
                                        } else {

                                            cp_response
                                                    .setSelectresponse(false);
                                            removeContactPeople(cp_response);
                                            newcontact_gd_ll
                                                    .setVisibility(View.GONE);
                                        }
                                        contactAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                } else {
                    // 本地没有就网络请求
                    new LoadContactsListTask("respons").execute();

                }
            } else if (whichSelect.equals("takepart")) {

                // Without a CONTACT extra, the pre-selection is simply empty.
                if (newContacts == null) {
                    newContacts = new ArrayList<ContactPeople>();
                }
                if (Util.webUtil
                        .isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
                    SourceDateList = (List<ContactPeople>) Util.webUtil
                            .readObject(CommonData.SAVE_COMM_CONTACTS);
                    contactsAdapter = new ContactsAdapter(this, SourceDateList);
                    // Each pre-selected contact is matched by userId to its entry in the source
                    // list. That entry, not the passed object, is checked and added to the strip,
                    // so the checkbox and the strip refer to the same object. flag records whether
                    // any match was found, because only then is the strip attached and shown.
                    // Example: CONTACT holds users x and z and the list holds x and y, so only x
                    // is checked and the strip shows one entry.
                    if (contactsAdapter != null) {
                        boolean flag = false;
                        for (int i = 0; i < newContacts.size(); i++) {
                            ContactPeople cp_takepart = newContacts.get(i);
                            for (ContactPeople cpv : SourceDateList) {
                                if (cpv.getUserId().equals(cp_takepart.getUserId())) {
                                    cpv.setChecked(true);
                                    addContactPeople(cpv);
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        if (flag) {
                            newselect_gridview.setAdapter(takepartAdapter);
                            newcontact_gd_ll.setVisibility(View.VISIBLE);
                        }

                    }
                    lvContacts.setAdapter(contactsAdapter);
                    lvContacts.setDivider(null);
                    lvContacts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    alpha_contacts.setVisibility(View.VISIBLE);
                } else {
                    // 本地没有就网络请求
                    new LoadContactsListTask("takepart").execute();

                }
            }

        }
        // The header entries depend on a cached login user. Without one, both the company and
        // group entries are hidden; with one, a non-empty dojob hides only the group entry.
        ContactPeople contact_login = null;
        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
            contact_login = (ContactPeople) Util.webUtil
                    .readObject(CommonData.SAVE_LOGIN_USER_DATA);
        }
        if (contact_login == null) {
            if (home_contact_group != null) {
                home_contact_company.setVisibility(View.GONE);
                home_contact_group.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(dojob)) {
                if (!(home_contact_group == null)) {
                    home_contact_group.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Rebuilds the title bar on each resume and redraws whichever list adapter exists, so flag
        // changes made while another screen was on top are drawn.
        super.onResume(this);
        initTopMenu();
        if (contactsAdapter != null)
            contactsAdapter.notifyDataSetChanged();
        if (contactAdapter != null)
            contactAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Inflates the header and wires its entries, then creates both strip adapters, the side bar
     * and the search box. The side bar listener reads lvContacts only when a letter is touched,
     * and by then this method has assigned it.
     */
    private void findView() {
        newcontact_gd_ll = (LinearLayout) findViewById(R.id.newcontact_gd_ll);

        home_contact_classify_view = LayoutInflater.from(this).inflate(
                R.layout.home_contact_classify_1, null);
        home_contact_telmember = (LinearLayout) home_contact_classify_view
                .findViewById(R.id.home_contact_telmember);
        home_contact_telmember.setVisibility(View.GONE);
        home_contact_company = (LinearLayout) home_contact_classify_view
                .findViewById(R.id.home_contact_company);
        TextView companyName_tv = (TextView) home_contact_classify_view
                .findViewById(R.id.companyName_tv);
        companyName_tv.setText("企业/团队");
        home_contact_group = (LinearLayout) home_contact_classify_view
                .findViewById(R.id.home_contact_group);
        common_contact_ll = (LinearLayout) home_contact_classify_view.findViewById(R.id.common_contact_ll);
        common_contact_ll.setVisibility(View.GONE);

        // Both header entries open a picker in the current mode with the matching request code,
        // and the result comes back through onActivityResult.
        home_contact_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewSelectContactActivity.this,
                        SelectOrganCompanyActivity.class);
                Bundle databundle = new Bundle();
                if (whichSelect.equals("respons")) {

                    databundle.putString("whichSelect", "respons");
                    intent.putExtras(databundle);
                    startActivityForResult(intent, SELECT_TASK_SELECT_RESPON);
                } else if (whichSelect.equals("takepart")) {

                    databundle.putString("whichSelect", "takepart");
                    intent.putExtras(databundle);
                    startActivityForResult(intent, SELECT_TASK_SELECT_TAKEPART);
                }
            }
        });

        home_contact_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NewSelectContactActivity.this,
                        SelectOrganGroupActivity.class);
                Bundle databundle = new Bundle();
                if (whichSelect.equals("respons")) {

                    databundle.putString("whichSelect", "respons");
                    intent.putExtras(databundle);
                    startActivityForResult(intent, SELECT_TASK_SELECT_RESPON);
                } else if (whichSelect.equals("takepart")) {

                    databundle.putString("whichSelect", "takepart");
                    // In participant mode the group picker also receives dojob set to "chat"; the
                    // company picker receives only whichSelect.
                    databundle.putString("dojob", "chat");
                    intent.putExtras(databundle);
                    startActivityForResult(intent, SELECT_TASK_SELECT_TAKEPART);
                }
            }
        });

        // 选择的联系人
        newselect_gridview = (GridView) findViewById(R.id.newselect_gridview);
        // Each mode has its own strip adapter, and only the one for the current mode is attached
        // to the grid.
        responseAdapter = new ImageAdapter(this);
        takepartAdapter = new ImageAdapter(this);
        newselect_gridview.setOnItemClickListener(selectContactItem_gridview);

        characterParser = CharacterParser.getInstance();// 实例化汉字转拼音类
        pinyinComparator = new PinyinComparator();// 根据拼音排序
        new_contacts_position = (TextView) findViewById(R.id.new_contacts_position);// 当点击字母表控件的时候显示对应的字母
        alpha_contacts = (SideBar) findViewById(R.id.new_contacts_scroller);
        // 设置界面上拼音文字
        alpha_contacts.setTextView(new_contacts_position);
        alpha_contacts
                .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // The "~" letter jumps to the top. Any other letter scrolls to the first
                        // row with that sort letter, plus one because the header view takes list
                        // position 0. Example: if the first "B" contact is adapter row 3, the list
                        // is set to position 4. A letter with no contacts gives -1 and leaves the
                        // list where it is.
                        if (contactsAdapter != null) {
                            if (!contactsAdapter.isEmpty()) {
                                // 该字母首次出现的位置
                                if ("~".equals(s)) {
                                    lvContacts.setSelection(0);
                                    return;
                                }
                                int position = contactsAdapter
                                        .getPositionForSection(s.charAt(0));
                                if (position != -1) {
                                    lvContacts.setSelection(position + 1);
                                }
                            }
                        }
                        // Same lookup for the radio adapter; it differs only in using an else
                        // branch instead of returning early on "~".
                        if (contactAdapter != null) {
                            if (!contactAdapter.isEmpty()) {
                                // 该字母首次出现的位置
                                if ("~".equals(s)) {
                                    lvContacts.setSelection(0);
                                } else {
                                    int position = contactAdapter
                                            .getPositionForSection(s.charAt(0));
                                    if (position != -1) {
                                        lvContacts.setSelection(position + 1);
                                    }
                                }
                            }
                        }

                    }
                });

        lvContacts = (ListView) findViewById(R.id.new_lvContacts);
        // The header is added before any adapter is set on the list, since older platform versions
        // require headers to be in place before setAdapter.
        lvContacts.addHeaderView(home_contact_classify_view);

        // 根据输入框输入值的改变来过滤搜索
        query = (EditText) findViewById(R.id.query);
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        // Each text change refilters the list, and the clear button shows only while the query is
        // non-empty. Clearing through the button fires this watcher with an empty string, which
        // restores the full list.
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s != null) {
                    filterData(s.toString());
                    if (s.length() > 0) {
                        clearSearch.setVisibility(View.VISIBLE);
                    } else {
                        clearSearch.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query.getText().clear();
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    @SuppressWarnings("unchecked")
    private void filterData(String filterStr) {
        List<ContactPeople> filterDateList = new ArrayList<ContactPeople>();

        // An empty query shows SourceDateList itself, so the sort below reorders that shared list
        // in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            // A contact matches when its name contains the query, or its name's pinyin starts with
            // the lower-cased query. Failing that, it matches when its department name contains
            // the query, or the department's pinyin starts with it; since && binds tighter than
            // ||, each department test pairs a non-empty check with its own match. Example: the
            // query "zh" keeps a contact whose name's pinyin begins with "zh".
            for (ContactPeople sortModel : SourceDateList) {
                String name = sortModel.getUserName();
                String departmentName = sortModel.getDepartmentName();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(
                        filterStr.toString().toLowerCase())) {
                    filterDateList.add(sortModel);
                } else if (!TextUtils.isEmpty(departmentName)
                        && departmentName.indexOf(filterStr.toString()) != -1
                        || !TextUtils.isEmpty(characterParser
                        .getSelling(departmentName))
                        && characterParser.getSelling(departmentName)
                        .startsWith(
                                filterStr.toString().toLowerCase())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Only one adapter exists per mode, and the checkbox adapter is tried first.
        if (contactsAdapter != null) {
            contactsAdapter.updateListView(filterDateList);
        } else if (contactAdapter != null) {
            contactAdapter.updateListView(filterDateList);
        }
    }

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        // The title bar is cleared first because this runs on every resume; without the clearing,
        // the buttons would be added again each time.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        TextView title = (TextView) findViewById(R.id.title_maintitle);
        title.setText("选择联系人");
        // The left button closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED.
        Button button = addLeftButton();
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button is tv_finish tagged "select_contact", and onClick checks that tag
        // before acting.
        TextView selectContacts_button = addRightButton();
        selectContacts_button.setOnClickListener(this);
    }

    @Override
    public TextView addRightButton() {
        // Reuses the shared tv_finish view. rightTitle is emptied in initTopMenu before this runs,
        // so the view has no parent when it is added.
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setText("完成");
        tv_finish.setTag("select_contact");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

    @Override
    public void onClick(View v) {
        // Only the finish button carries the "select_contact" tag, and the activity is registered
        // only as that button's listener.
        if (v.getTag().equals("select_contact")) {
            if (whichSelect.equals("respons")) {
                // Responder mode needs a strip entry. Picking oneself is refused only when the
                // launching intent carries a non-empty "notselectself" extra; otherwise the
                // responder is returned under "contactpeople".
                if (!responseAdapter.photos.isEmpty()) {
                    if (cp_response != null
                            && cp_response.getUserId().equals(
                            cta.sharedPreferences.getString(
                                    cta.LOGIN_USER_ID, ""))&&!TextUtils.isEmpty(getIntent().getStringExtra("notselectself"))) {
                        Toast.makeText(this, "不能选择自己",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle
                            .putSerializable("contactpeople", cp_response);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

            } else if (takepartAdapter != null && !takepartAdapter.isEmpty()) {
                // Participant rules: a single entry that is the user is refused unless a
                // "selectself" extra is present. A single entry that is someone else is refused
                // when both dojob and needTwo are non-empty. With two or more entries, the user
                // among them is refused unless "selectself" is present. Example: with needTwo set
                // and only colleague y picked, the "at least two" toast appears; adding x makes
                // two entries, and the check passes.
                List<ContactPeople> cplist = takepartAdapter.photos;
                if (cplist.size() == 1) {
                    ContactPeople cp = cplist.get(0);
                    if (cp.getUserId().equals(
                            cta.sharedPreferences
                                    .getString(cta.LOGIN_USER_ID,
                                            ""))) {
                        if(TextUtils.isEmpty(getIntent().getStringExtra("selectself"))){
                            Toast.makeText(this, "不能选择自己",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (!TextUtils.isEmpty(dojob)
                                && !TextUtils.isEmpty(needTwo)) {
                            Toast.makeText(this, "至少两个人上",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else if (cplist.size() >= 2) {
                    for (ContactPeople cp : cplist) {
                        if (cp.getUserId().equals(
                                cta.sharedPreferences.getString(
                                        cta.LOGIN_USER_ID, ""))&&TextUtils.isEmpty(getIntent().getStringExtra("selectself"))) {
                            Toast.makeText(this, "不能选择自己",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                Intent intent = new Intent();
                // The strip's own list is returned as the Serializable "listContacts" extra.
                intent.putExtra("listContacts",
                        (Serializable) cplist);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // With nothing picked in participant mode, the activity still ends with RESULT_OK,
                // but with no extras.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    /**
     * Row views shared by both list adapters. ContactAdapter fills the radio button and
     * ContactsAdapter fills the checkbox; each leaves the other field null.
     */
    class ViewHolder {
        RoundImage ivAvatar;
        TextView tvNick;
        TextView tvDepartment;
        TextView tvCatalog;// 目录
        CheckBox checkboxContacts;
        RadioButton contactRadioButton;// 单选按钮
    }

    /**
     * Radio adapter for responder mode. It draws each contact's selectresponse flag and indexes
     * sections by sort letter for the side bar.
     */
    class ContactAdapter extends BaseAdapter implements SectionIndexer {
        private Context mContext;
        private List<ContactPeople> contactsList = null;

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         *
         * @param list
         */
        public void updateListView(List<ContactPeople> list) {
            // Swaps in a new list reference, either the filtered result or the full list, and
            // redraws. The flags live on the contact objects, so they survive a swap.
            this.contactsList = list;
            notifyDataSetChanged();
        }

        public ContactAdapter(Context mContext, List<ContactPeople> contacts) {
            this.mContext = mContext;
            this.contactsList = contacts;
        }

        @Override
        public int getCount() {
            return contactsList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                // The holder caches the view lookups, so recycled rows skip findViewById.
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.new_contact_item, null);
                viewHolder.tvCatalog = (TextView) view
                        .findViewById(R.id.new_contactitem_catalog);
                viewHolder.ivAvatar = (RoundImage) view
                        .findViewById(R.id.new_contactitem_avatar_iv);
                viewHolder.tvNick = (TextView) view
                        .findViewById(R.id.new_contactitem_nick);
                viewHolder.tvDepartment = (TextView) view
                        .findViewById(R.id.new_contactitem_depar);
                viewHolder.contactRadioButton = (RadioButton) view
                        .findViewById(R.id.new_contact_selectquan_rb);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final ContactPeople contact = contactsList.get(position);
            // A row shows its letter heading only when it is the first row of its section.
            // Example: sorted letters A, A, B give section 66 for row 2, and
            // getPositionForSection(66) returns 2, so the B heading shows. Row 1 maps to 65, whose
            // first row is 0, so its heading is hidden.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                viewHolder.tvCatalog.setText(contact.getSortLetters());
            } else {
                viewHolder.tvCatalog.setVisibility(View.GONE);
            }
            // 设置头像
            if (contact.getHeadId().equals("1")) {
                if (contact.getGender() != null
                        && contact.getGender().equals("0"))
                    viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
                else if (contact.getGender() != null
                        && contact.getGender().equals("1"))
                    viewHolder.ivAvatar.setImageResource(R.drawable.female_icon);
                else
                    viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
            } else {
                if (contact.getGender() != null
                        && contact.getGender().equals("0"))
                    ImageLoader.getInstance().displayImage(
                            "http://www.taskhub.example/rest/download/"
                                    + contact.getHeadId(),
                            viewHolder.ivAvatar,
                            Util.getMaleContactsViewPagerOption());
                else if (contact.getGender() != null
                        && contact.getGender().equals("1")) {
                    ImageLoader.getInstance().displayImage(
                            "http://www.taskhub.example/rest/download/"
                                    + contact.getHeadId(),
                            viewHolder.ivAvatar,
                            Util.getFemaleContactsViewPagerOption());
                } else
                    ImageLoader.getInstance().displayImage(
                            "http://www.taskhub.example/rest/download/"
                                    + contact.getHeadId(),
                            viewHolder.ivAvatar, Util.getContactsViewPagerOption());

            }
            viewHolder.tvNick.setText(contact.getUserName());
            viewHolder.tvDepartment.setText(contact.getPos());
            // The radio is set on every bind, so a recycled row never keeps the previous contact's
            // mark.
            if (contact.isSelectresponse()) {
                viewHolder.contactRadioButton.setChecked(true);
            } else {
                viewHolder.contactRadioButton.setChecked(false);
            }

            return view;

        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the char code of the contact's first sort letter, which is an upper-case A-Z
            // or "#" as set when the list was built.
            return contactsList.get(position).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            // Linear scan for the first row whose upper-cased sort letter equals the section code,
            // or -1 when no row has it. It relies on the list being sorted, so that this row
            // starts the group.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = contactsList.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Object[] getSections() {
            // No section objects are supplied; the side bar finds rows through
            // getPositionForSection instead.
            return null;
        }
    }

    @SuppressLint("DefaultLocale")
    class ContactsAdapter extends BaseAdapter implements SectionIndexer {
        private Context mContext;
        private String[] mNicks;
        private List<ContactPeople> contactsList = null;

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         *
         * @param list
         */
        public void updateListView(List<ContactPeople> list) {
            this.contactsList = list;
            notifyDataSetChanged();
        }

        public ContactsAdapter(Context mContext, List<ContactPeople> contacts) {
            this.mContext = mContext;
            this.contactsList = contacts;

        }

        @Override
        public int getCount() {
            return contactsList.size();
        }

        @Override
        public Object getItem(int position) {
            return contactsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps a string's first non-blank character to its upper-case form, or to "#" for anything
         * outside A-Z.
         */
        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字符是否是字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.new_contacts_item, null);
                viewHolder.tvCatalog = (TextView) convertView
                        .findViewById(R.id.new_contactsitem_catalog);
                viewHolder.ivAvatar = (RoundImage) convertView
                        .findViewById(R.id.new_contactsitem_avatar_iv);
                viewHolder.tvNick = (TextView) convertView
                        .findViewById(R.id.new_contactsitem_nick);
                viewHolder.tvDepartment = (TextView) convertView
                        .findViewById(R.id.new_contactsitem_depar);
                viewHolder.checkboxContacts = (CheckBox) convertView
                        .findViewById(R.id.new_contacts_select_cb);
                convertView.setTag(viewHolder);

                // The listener is attached once, when the row is created. It reads the contact
                // from the checkbox tag, which getView resets on every bind, so a recycled row
                // acts on the contact it currently shows.
                viewHolder.checkboxContacts
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                CheckBox cb = (CheckBox) v;
                                ContactPeople country = (ContactPeople) cb.getTag();
                                // isChecked already holds the new state after the click. Checking
                                // adds the contact to the strip and shows it; unchecking removes
                                // it, and removeContactPeople hides the strip when it empties.
                                if (cb.isChecked()) {

                                    country.setChecked(true);
                                    addContactPeople(country);
                                    newselect_gridview.setAdapter(takepartAdapter);
                                    newselect_gridview.setVisibility(View.VISIBLE);
                                    newcontact_gd_ll.setVisibility(View.VISIBLE);
                                } else if (!cb.isChecked()) {

                                    country.setChecked(false);
                                    removeContactPeople(country);
                                }

                            }
                        });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ContactPeople contact = (ContactPeople) getItem(position);
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                viewHolder.tvCatalog.setText(contact.getSortLetters());
            } else {
                viewHolder.tvCatalog.setVisibility(View.GONE);
            }
            // 设置头像
            if (contact.getHeadId().equals("1")) {
                if (contact.getGender() != null
                        && contact.getGender().equals("0"))
                    viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
                else if (contact.getGender() != null
                        && contact.getGender().equals("1"))
                    viewHolder.ivAvatar.setImageResource(R.drawable.female_icon);
                else
                    viewHolder.ivAvatar.setImageResource(R.drawable.male_icon);
            } else {
                if (contact.getGender() != null
                        && contact.getGender().equals("0"))
                    ImageLoader.getInstance().displayImage(
                            "http://www.taskhub.example/rest/download/"
                                    + contact.getHeadId(),
                            viewHolder.ivAvatar,
                            Util.getMaleContactsViewPagerOption());
                else if (contact.getGender() != null
                        && contact.getGender().equals("1")) {
                    ImageLoader.getInstance().displayImage(
                            "http://www.taskhub.example/rest/download/"
                                    + contact.getHeadId(),
                            viewHolder.ivAvatar,
                            Util.getFemaleContactsViewPagerOption());
                } else

                    ImageLoader.getInstance().displayImage(
                            "http://www.taskhub.example/rest/download/"
                                    + contact.getHeadId(),
                            viewHolder.ivAvatar, Util.getContactsViewPagerOption());

            }

            viewHolder.tvNick.setText(contact.getUserName());
            viewHolder.tvDepartment.setText(contact.getPos());
            // Checked state comes from the contact and is set on every bind, so scrolling never
            // carries marks between recycled rows. The tag must also be refreshed here for the
            // click listener to act on this row's contact.
            viewHolder.checkboxContacts.setChecked(contact.isChecked());
            viewHolder.checkboxContacts.setTag(contact);
            return convertView;
        }

        @Override
        public int getSectionForPosition(int position) {
            return contactsList.get(position).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = contactsList.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }
    }

    /*** 点击删除选择联系人 ***/
    private AdapterView.OnItemClickListener selectContactItem_gridview = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Tapping a strip entry unpicks it. In responder mode the entry is the current
            // responder: its flag is cleared, the radio list is redrawn and the strip is hidden.
            if (whichSelect.equals("respons")) {
                cp_response = (ContactPeople) parent.getItemAtPosition(position);
                removeContactPeople(cp_response);
                cp_response.setSelectresponse(false);
                contactAdapter.notifyDataSetChanged();
                newcontact_gd_ll.setVisibility(View.GONE);
            } else {
                // In participant mode the matching list row is found by userId rather than by
                // reference, and only the first match is unchecked before the list is redrawn.
                ContactPeople cp_takepart = (ContactPeople) parent
                        .getItemAtPosition(position);
                removeContactPeople(cp_takepart);

                if (contactsAdapter != null) {
                    if (!contactsAdapter.contactsList.isEmpty()) {
                        List<ContactPeople> cpList = contactsAdapter.contactsList;

                        for (ContactPeople cpv : cpList) {
                            if (cpv.getUserId().equals(cp_takepart.getUserId())) {
                                cpv.setChecked(false);
                                break;
                            }
                        }
                        contactsAdapter.contactsList = cpList;
                        contactsAdapter.notifyDataSetChanged();
                    }

                }
            }

        }
    };

    /**
     * 下载通讯录
     *
     */
    class LoadContactsListTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Mode the task was started for. It decides which adapter onPostExecute installs; any
         * other value only refreshes the cache.
         */
        private String whichFrom;

        public LoadContactsListTask(String from) {
            whichFrom = from;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only while no cache exists, and the dialog object is
            // created once and then reused.
            if (!Util.webUtil
                    .isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
                if (getContactspd == null) {
                    getContactspd = new ProgressDialog(
                            NewSelectContactActivity.this);
                    getContactspd.setMessage("正在加载联系人数据中...");
                }
                getContactspd.show();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject object = null;
            // Request signature: the current day, formatted as yyyyMMdd, is Base64-encoded as the
            // timestamp. The sign is the Base64 of the MD5 of "server" followed by that same day
            // string, so both fields change once per day.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
            String formatTimestamp = s.format(new Date());
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
                    .getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = null;
            // Without a stored login user id, no request is made and null is returned, which
            // onPostExecute reports as a request-parameter error.
            if (!TextUtils.isEmpty(cta.sharedPreferences.getString(
                    cta.LOGIN_USER_ID, ""))) {
                paramJson = new JSONObject();
                try {
                    paramJson.put("timestamp", formatTimestamp_base64);
                    paramJson.put("sign", signBase64);
                    paramJson.put("service_Type",
                            "SearchService");
                    paramJson.put("service_Method",
                            "searchUserNewList");
                    paramJson.put("id",
                            cta.sharedPreferences.getString(
                                    cta.LOGIN_USER_ID, ""));
                    // Any network or parse failure is printed and leaves object null, giving the
                    // same error toast as a missing login.
                    try {
                        object = new JSONObject(ReqServer._postJson(
                                "http://www.taskhub.example:12544", paramJson));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The dialog is dismissed whatever the outcome, and only if a load created it.
            if (getContactspd != null)
                getContactspd.dismiss();
            if (result != null) {
                try {
                    // A result of "0" marks success. Any other value, or a missing key that makes
                    // getString throw, shows the load-failed toast.
                    if (result.getString("result").equals("0")) {
                        JSONArray jArray = result
                                .getJSONArray("searchUserList");
                        List<JSONObject> contactsList = JsonRpcUtils
                                .resolveJsonArray(jArray);

                        SourceDateList = new ArrayList<ContactPeople>();

                        for (JSONObject jsonPr : contactsList) {
                            ContactPeople pro = new ContactPeople();
                            // getString throws when a field is absent, so a single contact missing
                            // any of these keys aborts the whole load into the catch below.
                            String userId = jsonPr.getString("userId");
                            String headId = jsonPr.getString("headId");
                            String gender = jsonPr.getString("gender");
                            String userName = jsonPr.getString("username");
                            // Contacts with a blank username are left out of the list entirely.
                            if (userName == null || userName.trim().equals("")) {
                                continue;
                            }
                            String email = jsonPr.getString("email");
                            String mobilephone = jsonPr
                                    .getString("mobilephone");
                            String pos = jsonPr.getString("pos");
                            String relationType = jsonPr
                                    .getString("relationType");
                            String leaveType = jsonPr.getString("leaveType");
                            String isOut = jsonPr.getString("isOut");
                            String isNew = jsonPr.getString("isNew");
                            String regionId = jsonPr.getString("regionId");
                            String departmentName = jsonPr
                                    .getString("departmentName");

                            // Department and region are set only when non-empty; otherwise the
                            // contact keeps its default values.
                            if (!TextUtils.isEmpty(departmentName)) {
                                pro.setDepartmentName(departmentName);
                            }
                            if (!TextUtils.isEmpty(regionId)) {
                                pro.setRegionId(regionId);
                            }

                            pro.setGender(gender);
                            pro.setUserId(userId);
                            pro.setUserName(userName);
                            pro.setHeadId(headId);
                            pro.setMobilephone(mobilephone);
                            pro.setPos(pos);
                            pro.setRelationType(relationType);
                            pro.setLeaveType(leaveType);
                            pro.setIsOut(isOut);
                            pro.setIsNew(isNew);
                            pro.setUserEmail(email);
                            String pinyin = characterParser.getSelling(userName);// 汉字转换成拼音
                            pro.setPinyin(pinyin);
                            // The sort letter is the pinyin's first character, upper-cased, when
                            // it is A-Z, and "#" otherwise. Example: pinyin "li" gives "L", and
                            // pinyin starting with a digit gives "#".
                            String sortString = pinyin.substring(0, 1)
                                    .toUpperCase();

                            // 正则表达式，判断首字符是否是字母
                            if (sortString.matches("[A-Z]")) {
                                pro.setSortLetters(sortString.toUpperCase());
                            } else {
                                pro.setSortLetters("#");
                            }
                            SourceDateList.add(pro);

                        }
                        // The list is sorted before caching, so the cached copy is already in the
                        // order the section index expects. The old cache entry is deleted before
                        // the new list is saved.
                        Collections.sort(SourceDateList, pinyinComparator);
                        if (Util.webUtil
                                .isExistDataCache(CommonData.SAVE_COMM_CONTACTS))
                            Util.webUtil
                                    .deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
                        Util.webUtil.saveObject(SourceDateList,
                                CommonData.SAVE_COMM_CONTACTS);
                        // AppContext rebuilds its user map after the cache has been refreshed.
                        AppContext.getInstance().initHuanxinUserMap();
                        // Installs the same adapter and click handling that onCreate uses when a
                        // cache exists, so the two paths must be changed together.
                        if (whichFrom.equals("respons")) {
                            contactAdapter = new ContactAdapter(
                                    NewSelectContactActivity.this,
                                    SourceDateList);
                            lvContacts.setAdapter(contactAdapter);
                            lvContacts.setDivider(null);
                            lvContacts
                                    .setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            alpha_contacts.setVisibility(View.VISIBLE);

                            lvContacts
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position,
                                                long id) {
                                            cp_response = (ContactPeople) parent
                                                    .getItemAtPosition(position);
                                            if (!cp_response
                                                    .isSelectresponse()) {
                                                for (ContactPeople cp : contactAdapter.contactsList) {
                                                    cp.setSelectresponse(false);
                                                }
                                                cp_response
                                                        .setSelectresponse(true);
                                                addContactPeople(cp_response);
                                                newselect_gridview
                                                        .setAdapter(responseAdapter);
                                                newcontact_gd_ll
                                                        .setVisibility(View.VISIBLE);

                                            } else {
                                                cp_response
                                                        .setSelectresponse(false);
                                                removeContactPeople(cp_response);
                                                newcontact_gd_ll
                                                        .setVisibility(View.GONE);

                                            }
                                            contactAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    });
                            return;
                        } else if (whichFrom.equals("takepart")) {
                            // Pre-selection works as in onCreate: matching by userId checks the
                            // list entry and adds that entry to the strip.
                            if (newContacts == null) {
                                newContacts = new ArrayList<ContactPeople>();
                            }
                            contactsAdapter = new ContactsAdapter(
                                    NewSelectContactActivity.this,
                                    SourceDateList);
                            if (contactsAdapter != null) {
                                boolean flag = false;
                                for (int i = 0; i < newContacts.size(); i++) {
                                    ContactPeople cp_takepart = newContacts
                                            .get(i);
                                    for (ContactPeople cpv : SourceDateList) {
                                        if (cpv.getUserId().equals(
                                                cp_takepart.getUserId())) {
                                            cpv.setChecked(true);
                                            addContactPeople(cpv);
                                            flag = true;
                                            break;
                                        }
                                    }
                                }
                                if (flag) {
                                    newselect_gridview
                                            .setAdapter(takepartAdapter);
                                    newcontact_gd_ll
                                            .setVisibility(View.VISIBLE);
                                }

                            }

                            lvContacts.setAdapter(contactsAdapter);
                            lvContacts.setDivider(null);
                            lvContacts
                                    .setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                            alpha_contacts.setVisibility(View.VISIBLE);
                            return;
                        }

                    } else {
                        Toast.makeText(NewSelectContactActivity.this,
                                "加载联系人数据失败",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                    Toast.makeText(NewSelectContactActivity.this,
                            "加载联系人数据失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                // A null result means either no login id or a failed request.
                Toast.makeText(NewSelectContactActivity.this, "请求参数出错",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Grid adapter for the selected-contacts strip. onClick reads photos directly and
     * onActivityResult replaces it directly, so it is the record of current picks that the finish
     * button returns.
     */
    class ImageAdapter extends BaseAdapter {
        private ArrayList<ContactPeople> photos = new ArrayList<ContactPeople>();
        private Context mContext;

        public ImageAdapter(Context context) {
            this.mContext = context;
        }

        public void clearData() {
            photos.clear();
        }

        /**
         * Clears and then adds, so the strip holds exactly this one contact; responder mode relies
         * on this.
         */
        public void updatePhoto(ContactPeople cp) {
            this.photos.clear();
            this.photos.add(cp);
        }

        public void addPhoto(ContactPeople photo) {
            this.photos.add(photo);
        }

        /**
         * Uses ArrayList.remove(Object), which removes the first element equal to the argument.
         */
        public void removePhoto(ContactPeople photo) {
            this.photos.remove(photo);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each cell shows the contact's name and avatar, using the same head-id and gender
                // rules as the list rows.
                convertView = inflater.inflate(R.layout.task_takepart_member,
                        null);
                holder = new ViewHolder();
                holder.show_photo = (RoundImage) convertView
                        .findViewById(R.id.task_takepart_iv); // 照片
                holder.task_takepart_tv = (TextView) convertView
                        .findViewById(R.id.task_takepart_name_tv);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ContactPeople cp = (ContactPeople) getItem(position);
            holder.task_takepart_tv.setText(cp.getUserName());
            if (cp.getHeadId().equals("1")) {
                if (cp.getGender() != null && cp.getGender().equals("0"))
                    holder.show_photo.setImageResource(R.drawable.male_icon);
                else if (cp.getGender() != null && cp.getGender().equals("1"))
                    holder.show_photo.setImageResource(R.drawable.female_icon);
                else
                    holder.show_photo.setImageResource(R.drawable.male_icon);
            } else {
                if (cp.getGender() != null && cp.getGender().equals("0"))
                    ImageLoader.getInstance()
                            .displayImage(
                                    "http://www.taskhub.example/rest/download/"
                                            + cp.getHeadId(),
                                    holder.show_photo,
                                    Util.getMaleContactsViewPagerOption());
                else if (cp.getGender() != null && cp.getGender().equals("1"))
                    ImageLoader.getInstance().displayImage(
                            "http://www.taskhub.example/rest/download/" + cp.getHeadId(),
                            holder.show_photo,
                            Util.getFemaleContactsViewPagerOption());
                else
                    ImageLoader.getInstance().displayImage(
                            "http://www.taskhub.example/rest/download/" + cp.getHeadId(),
                            holder.show_photo, Util.getContactsViewPagerOption());

            }
            return convertView;
        }

        /**
         * Holder for strip cells; inside ImageAdapter it takes the place of the activity's row
         * ViewHolder.
         */
        public class ViewHolder {
            public RoundImage show_photo;
            public TextView task_takepart_tv;
        }

    }

}
