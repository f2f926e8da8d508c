/*
 * Lets the user pick one contact from the cached common-contacts list and returns that contact's
 * user name as the activity result. onCreate sizes the title bar, builds the top menu, loads the
 * cached list, and only then builds HuanxinContactAdapter over it, with a HuanxinSidebar linked to
 * the ListView. A tap on any row except the first sets RESULT_OK with a "username" extra and
 * finishes. The back button or back() finishes with no result set here.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.HuanxinContactAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.HuanxinSidebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人列表(无checkbox)
 *
 */
public class PickContactNoCheckboxActivity extends HuanxinBaseActivity {

    private TextView textView;

    private ListView listView;
    private HuanxinSidebar sidebar;
    protected HuanxinContactAdapter huanxinContactAdapter;
    protected LinearLayout title;
    protected LinearLayout leftTitle;
    protected LinearLayout centerTitle;
    protected LinearLayout rightTitle;
    /**
     * Replaced wholesale by getContactList when the cache exists, so the adapter must be built
     * after that call to see the loaded list.
     */
    private List<ContactPeople> SourceDateList;

    /**
     * 添加左边按钮
     */
    public Button addLeftButton() {
        Button backBtn = new Button(this);
        // The left padding is converted from 10 dp, while the other three values are raw pixels.
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
        leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
        leftTitle.addView(backBtn);
        // 靠左
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }

    public void updateTitle() {
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        textView = (TextView) findViewById(R.id.title_maintitle);
        textView.setText("选择联系人");
        Button left_button = addLeftButton();
        left_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }

    public void init() {
        title = (LinearLayout) findViewById(R.id.basetitle);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 窗口的宽度
        int height = dm.heightPixels; // 窗口高度
        // Every branch applies the same parameters, so the title bar is always one thirteenth of
        // the screen height whatever the width. For example, a 1920-pixel-high screen gives 147.
        if (width == 640) {
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 13, 0));
        } else if (width == 540) {
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 13, 0));
        } else if (width == 480) {
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 13, 0));
        } else if (width == 320) {
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 13, 0));
        } else if (width == 240) {
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 13, 0));

        } else {
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 13, 0));
        }
    }

    private void initTopMenu() {
        rightTitle = (LinearLayout) findViewById(R.id.baseright_title);
        centerTitle = (LinearLayout) findViewById(R.id.basecenter_title);
        // These lookups must run before updateTitle, which clears leftTitle and rightTitle and
        // adds the back button to leftTitle.
        leftTitle = (LinearLayout) findViewById(R.id.baseleft_title);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 拿到屏幕宽度
        int filterWidth = displayMetrics.widthPixels;
        // Splits the screen width 25/50/25 between left, center and right; at 1080 pixels that is
        // 270, 540 and 270.
        leftTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (filterWidth * 2.5 / 10), LinearLayout.LayoutParams.MATCH_PARENT));
        centerTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (filterWidth * 5.0 / 10), LinearLayout.LayoutParams.MATCH_PARENT));
        rightTitle.setLayoutParams(new LinearLayout.LayoutParams((int) (filterWidth * 2.5 / 10), LinearLayout.LayoutParams.MATCH_PARENT));

        updateTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contact_no_checkbox);
        // init sizes the title bar and initTopMenu fills it; the list setup below follows.
        init();
        initTopMenu();

        listView = (ListView) findViewById(R.id.list);
        sidebar = (HuanxinSidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);

        //显示好友列表
        SourceDateList = new ArrayList<ContactPeople>();
        // Must precede the adapter creation below, because it may reassign SourceDateList.
        getContactList();

        huanxinContactAdapter = new HuanxinContactAdapter(this, R.layout.huanxin_row_contact, SourceDateList, sidebar);
        listView.setAdapter(huanxinContactAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });

    }


    /**
     * 返回
     */
    public void back(View view) {
        finish();
    }

    protected void onListItemClick(int position) {
        // Position 0 is ignored; any other row returns that item's user name.
        if (position != 0) {
            setResult(RESULT_OK, new Intent().putExtra("username", huanxinContactAdapter.getItem(position).getUserName()));
            finish();
        }
    }

    private void getContactList() {
        SourceDateList.clear();
        // Without the cache the list stays empty, so the picker shows no contacts.
        if (Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
            SourceDateList = (List<ContactPeople>) Util.webUtil.readObject(CommonData.SAVE_COMM_CONTACTS);
        }
    }
}
