/*
 * Lists six fixed follow-up status labels. Tapping a row shows that label in a toast. The list
 * reads from the same followStatus array it displays, so a row position maps directly to an array
 * index. No result is returned to the caller.
 */
package com.synerex.mobile.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.util.DimenUtil;

/**
 * 客户跟进
 */
public class ClueFollowRecordSelectedActivity extends WrapActivity {
    private View activityView;
    private TextView title;
    private ListView listView;
    /**
     * The order of this array is the display order, and the click handler indexes it by position.
     */
    String[] followStatus = new String[]{"初步洽谈", "需求确定", "方案、报价", "谈判审核", "赢单", "输单"};//跟进状态
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and kept in activityView before it becomes the
        // content view.
        activityView = getLayoutInflater().inflate(R.layout.clue_follow_record_selected_lv, null);
        setContentView(activityView);
        findView();
    }

    private void findView() {
        listView = (ListView) findViewById(R.id.clue_follow_record_selected_lv);
        adapter = new ArrayAdapter<String>(this, R.layout.clue_follow_record_selected_lv_item, followStatus);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the fifth row gives position 4, which is followStatus[4], "赢单".
                String status = followStatus[position];
                Toast.makeText(ClueFollowRecordSelectedActivity.this, status, 1000).show();
            }
        });

    }

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        // Views the base class placed in the title bar are cleared, so only this screen's back
        // button remains.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        title = (TextView) findViewById(R.id.title_maintitle);
        title.setText("选择状态");
        Button b = addLeftButton();
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only closes the screen; no result is set.
                finish();
            }
        });
    }

    @Override
    public Button addLeftButton() {
        Button backBtn = new Button(this);
        setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
        // The left padding is converted from dip; the other values are raw pixels.
        leftTitle.setPadding(DimenUtil.dip(this, 10f), 4, 10, 4);
        leftTitle.addView(backBtn);
        backBtn.setGravity(Gravity.LEFT);
        return backBtn;
    }


}
