/*
 * Shows the folders and files inside one document folder, whose id and title come from the
 * launching intent, in a pull-to-refresh list paged 25 entries at a time. getDatas builds a signed
 * JSON request and hands it to DocumentFolderList, which is built around the handler below and
 * whose messages carry the results. For arg1 5 (first load) and 6 (refresh) the handler replaces
 * the shared folderlist and filelist, and for 7 (scroll to bottom) it appends to them. The list
 * view's tag records whether another page may exist, and the scroll listener reads it together
 * with scroolState so that only one load-more runs at a time. Typing in the search box filters the
 * already loaded lists locally by name.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.DocumentFolderList;
import com.synerex.mobile.entity.DocumentSubFolder;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.FolderComparator;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskFileComparator;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DocumentAdminFileActivty extends WrapActivity {
    private ArrayList<DocumentFolder> folderlist;
    private DocumentFolderList docfolder;
    private ProgressBar foot_progress;
    private ImageView doc_water;
    private DocumentFolderAdapter adapter;
    private ArrayList<MessageFile> filelist;
    /**
     * Hold the matches for the current search text; they are cleared and rebuilt on every text
     * change.
     */
    private ArrayList<DocumentFolder> queryFolderlist;
    private ArrayList<MessageFile> queryFilelist;
    private EditText query;
    private String fileFolderId;
    private String foldername;
    private PullToRefreshNativeListView listview;
    private TextView foot_more;
    /**
     * scroolState is true while a load-more request is pending and is cleared by appendListData or
     * a refresh; isSearchAllTask gates both refresh and scroll paging.
     */
    private boolean scroolState = false, isSearchAllTask = true;
    private Activity activity;
    private Dialog dialog;
    private String userId;
    // 搜索栏的清除按钮
    private ImageButton clearSearch;
    private TextView textView;
    private View footer;
    private AppContext cta;

    // 用来隐藏屏幕软键盘
    InputMethodManager imm = null;

    /**
     * what 0 and 1 end loading with the footer set to "load full"; what 2 carries a result whose
     * arg1 uses the same action codes that getDatas is called with.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:

                    // These codes only stop the footer spinner and the pull-to-refresh animation;
                    // the lists keep their contents.
                    showLoadProgress(false);
                    /** 错误信息 */
                    foot_more.setText(R.string.load_full);

                    listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                            + new Date().toLocaleString());

                    break;
                case 2:
                    doc_water.setVisibility(View.INVISIBLE);
                    switch (msg.arg1) {
                        case 5:
                        case 6:
                            if (msg.obj instanceof DocumentFolderList) {

                                // Setting the text fires the search watcher, so any active filter
                                // is dropped before the lists are replaced.
                                if (query != null) {
                                    query.setText("");
                                }
                                // A first load or refresh replaces the lists rather than
                                // appending, so page 1 is not shown twice.
                                clearListDatas();

                                DocumentFolderList dpp = (DocumentFolderList) msg.obj;
                                List<DocumentSubFolder> df = dpp.getRecords();
                                if (df != null && !df.isEmpty()) {
                                    // Only the first record is read; a null or empty record list
                                    // skips both the rebuild and the footer update.
                                    DocumentSubFolder ds = df.get(0);
                                    /* 获取DocumentFolder与MessageFile的数据 */
                                    folderlist.addAll(ds.getFileFolderList());
                                    filelist.addAll(ds.getFileList());

                                    setListData(folderlist, filelist);

                                    /*判断是底部的文字显示*/
                                    handleFooterMore(ds, msg.arg1);
                                }
                            }
                            // Returning here keeps control from falling through into the outer
                            // default branch.
                            dismissDialog();
                            return;
                        // arg1 7 is a load-more result, and its rows are added to the existing
                        // lists.
                        case 7:
                            if (msg.obj instanceof DocumentFolderList) {
                                DocumentFolderList dpp = (DocumentFolderList) msg.obj;
                                List<DocumentSubFolder> docfol = dpp.getRecords();
                                if (docfol != null && !docfol.isEmpty()) {
                                    DocumentSubFolder df = docfol.get(0);
                                    /*更新listview数据*/
                                    appendListData(df);

									/*判断是底部的文字显示*/
                                    handleFooterMore(df, msg.arg1);
                                }
                            }

                            dismissDialog();
                            return;
                        default:
                            dismissDialog();
                            return;
                    }
                default:
                    break;
            }

            dismissDialog();
        }

        private void clearListDatas() {
            folderlist.clear();
            filelist.clear();
        }

        // Sets the list tag and footer text from the server's folder and file counts for the page
        // just received. A sum below 25, including -1 when either count is not a number, marks the
        // data complete with tag 3. Exactly 25 sets tag 1, which lets the scroll listener fetch
        // the next page. A sum above 25 leaves the previous tag. An empty adapter overrides all of
        // this with tag 4. For example, counts 10 and 15 give 25 and enable load-more, while 10
        // and 5 give 15 and end paging.
        private void handleFooterMore(DocumentSubFolder docsub, int action) {
            int getCount = -1;
            try {
                getCount = Integer.parseInt(docsub.getFileFolderListCount()) + Integer.parseInt(docsub.getFileListCount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (filelist.size() >= 0) {
                if (getCount < 25) {
                    listview.setTag(3);
                    adapter.notifyDataSetChanged();
                    foot_more.setText(R.string.load_full);
                } else if (getCount == 25) {
                    listview.setTag(1);
                    adapter.notifyDataSetChanged();
                    foot_more.setText(R.string.load_more);
                }
            } else if (getCount == -1) {
                listview.setTag(1);
                foot_more.setText(R.string.load_error);
            }

            if (adapter.getCount() == 0) {
                listview.setTag(4);
                foot_more.setText(R.string.load_empty);
            }

            foot_progress.setVisibility(View.GONE);
            showLoadProgress(false);

            // Only a pull-to-refresh (action 6) closes the refresh header and jumps back to the
            // top.
            if (action == 6) {
                listview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                        + new Date().toLocaleString());
                listview.setSelection(0);// 定位
            }
        }
    };

    /*下拉刷新*/
    private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Page 1 with action 6 replaces the lists in the handler, and scroolState is cleared
            // so a later scroll can page again.
            if (isSearchAllTask) {
                /* 把页面设置为第一页*/
                getDatas(1, 6);
                scroolState = false;
            }
        }
    };
    /*滚动条监听*/
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (isSearchAllTask) {
                // Forwarded first so the pull-to-refresh view keeps tracking scroll state even
                // when no paging follows.
                listview.onScrollStateChanged(view, scrollState);
                // 数据为空--不用继续下面代码了
                if (folderlist.size() == 0 && filelist.size() == 0)
                    return;
                // 判断是否滚动到底部
                boolean scrollEnd = false;
                // The end counts as reached when the footer's position equals the last visible
                // position; any exception is treated as not at the end.
                try {
                    if (view.getPositionForView(footer) == view
                            .getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                int lvDataState = StringUtils.toInt(listview.getTag());
                // Paging starts only when no load-more is pending, the footer is visible, and the
                // tag is 1, which is set when the last page was exactly full.
                if (scroolState == false && scrollEnd
                        && lvDataState == 1) {
                    scroolState = true;
                    foot_more.setText(R.string.load_ing);
                    foot_progress.setVisibility(View.VISIBLE);
                    int size = folderlist.size() + filelist.size();
                    int currentPage = 0;
                    if (size > 0) {
                        // This counts the pages already loaded, rounding up. With 25 rows it gives
                        // (24/25)+1 = 1, so page 2 is requested; with 26 rows it gives (25/25)+1 =
                        // 2, so page 3 is requested.
                        currentPage = ((size - 1) / 25) + 1;
                    } else {
                        currentPage = (size / 25) + 1;
                    }
                    showLoadProgress(true);

                    getDatas(currentPage + 1, 7);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            listview.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    };

    private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions count from 1, and position 0 is excluded. Positions 1 up to the folder
            // count are folders, which do nothing here, and the positions after them are files.
            // With 3 folders and 2 files, position 4 maps to file index 0, and position 6 is
            // ignored.
            if (position <= adapter.folderlist.size() + adapter.filelist.size() && position > 0) {
                if (position > adapter.folderlist.size()) {
                    MessageFile df = adapter.filelist.get(position - adapter.folderlist.size() - 1);
                    // Opens the tapped file through LoadDocumentDataTask, passing its id, name and
                    // size along with the logged-in user id.
                    new LoadDocumentDataTask(activity, df.getFileId(), df.getFilename(), userId, df.getSizeNum()).execute();
                }
            }

        }
    };

    /**
     * Sorts both lists in place with their comparators and takes the characters at index 5 and 6
     * of each row's creation time, which is the month in a yyyy-MM-dd style string. It then
     * installs a brand-new adapter, which resets the list to these rows. A creation time shorter
     * than 7 characters throws StringIndexOutOfBoundsException.
     */
    private void setListData(ArrayList<DocumentFolder> dff,
                             ArrayList<MessageFile> df) {
        String[] subArrs = new String[dff.size()];
        String createtime = "";
        Collections.sort(dff, new FolderComparator());
        for (int i = 0; i < subArrs.length; i++) {
            DocumentFolder dtasks = dff.get(i);
            createtime = dtasks.getCreateTime();
            createtime = createtime.substring(5, 7);
            subArrs[i] = createtime;
        }

        String[] fileArrs = new String[df.size()];
        Collections.sort(df, new TaskFileComparator());
        for (int i = 0; i < fileArrs.length; i++) {
            MessageFile dfile = df.get(i);
            createtime = dfile.getCreateTime();
            createtime = createtime.substring(5, 7);
            fileArrs[i] = createtime;
        }

        adapter = new DocumentFolderAdapter(this,
                dff, df, subArrs, fileArrs, 29,
                30, 31);

        listview.setAdapter(adapter);
    }

    /**
     * Adds a load-more page to the shared lists and re-sorts both whole lists so the new rows
     * merge into order. It then updates the existing adapter in place instead of replacing it as
     * setListData does, so an adapter from an earlier load must exist. Because the adapter is
     * pointed at the full lists, any active filter view is replaced. Clearing scroolState allows
     * the next page to load.
     */
    private void appendListData(DocumentSubFolder ds) {
        folderlist.addAll(ds.getFileFolderList());
        filelist.addAll(ds.getFileList());

        String[] subArrs = new String[folderlist.size()];
        String createtime = "";
        Collections.sort(folderlist, new FolderComparator());
        for (int i = 0; i < subArrs.length; i++) {
            DocumentFolder dtasks = folderlist.get(i);
            createtime = dtasks.getCreateTime();
            createtime = createtime.substring(5, 7);
            subArrs[i] = createtime;
        }

        String[] fileArrs = new String[filelist.size()];
        Collections.sort(filelist, new TaskFileComparator());
        for (int i = 0; i < fileArrs.length; i++) {
            MessageFile dfile = filelist.get(i);
            createtime = dfile.getCreateTime();
            createtime = createtime.substring(5, 7);
            fileArrs[i] = createtime;
        }

        adapter.subArrs = subArrs;
        adapter.fileArrs = fileArrs;
        adapter.folderlist = folderlist;
        adapter.filelist = filelist;
        scroolState = false;
        // init runs only after all four adapter fields point at the new data.
        adapter.init();
        adapter.notifyDataSetChanged();
    }

    // 显示正在加载更多的图标
    private void showLoadProgress(boolean b) {
        if (b) {
            foot_progress.setVisibility(View.VISIBLE);
        } else {
            foot_progress.setVisibility(View.GONE);
        }
    }

    /* 关闭dialog */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 数据处理
     *
     * @param pageIndex
     * @param action
     */
    @SuppressLint("SimpleDateFormat")
    public void getDatas(int pageIndex, int action) {
        // Without a network only a toast is shown, and the footer and refresh state are left as
        // they are.
        if (NetUtils.hasNetwork(this)) {
            // The request is signed per day. timestamp is the Base64 of today's yyyyMMdd, and sign
            // is the Base64 of Util.md5 applied to a fixed prefix joined with that date.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
            String formatTimestamp = s.format(new Date());
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());

            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "CFileSearchService");
                paramJson.put("service_Method", "folderList");
                paramJson.put("id", userId);
                paramJson.put("fileFolderId", fileFolderId);
                // startNumber carries the page number itself, not a row offset, and the page size
                // of 25 matches the thresholds in handleFooterMore and the scroll listener.
                int startNum = pageIndex;
                paramJson.put("startNumber", String.valueOf(startNum));
                paramJson.put("pageSize", String.valueOf(25));
            } catch (Exception e) {

            }
            // The action goes along with the request; the handler's arg1 branches use the same
            // codes, where 5 and 6 replace the lists and 7 appends to them.
            docfolder.getData(paramJson, pageIndex, action);
        } else {
            Toast.makeText(this, "请检查网络连接状况", 1500).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read from the login preferences, and an empty string is used when none is
        // stored.
        cta = (AppContext) getApplicationContext();
        cta.sharedPreferences = getSharedPreferences(cta.LOGIN_USER_INFORMATION,
                MODE_PRIVATE);
        userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
        setContentView(R.layout.document_list);
        activity = this;
        // The lists are created before DocumentFolderList and the views because the handler and
        // the search watcher both use them.
        folderlist = new ArrayList<DocumentFolder>();
        filelist = new ArrayList<MessageFile>();
        queryFolderlist = new ArrayList<DocumentFolder>();
        queryFilelist = new ArrayList<MessageFile>();
        docfolder = new DocumentFolderList(handler);
        initviews();
        // The first load requests page 1 with action 5.
        getDatas(1, 5);
    }

    public void hideInput() {
        imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
    }

    /**
     * The textView field is assigned in initTopMenu and must already be set before the folder name
     * is written to it below.
     */
    private void initviews() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        doc_water = (ImageView) findViewById(R.id.doc_water);
        foldername = (String) getIntent().getSerializableExtra("foldername");
        fileFolderId = (String) getIntent().getSerializableExtra("folderid");
        textView.setText(foldername);
        dialog = new CustomProgressDialog(this,
                R.style.custom_dialog_background_style);

        /* 设置上拉下拉 */
        footer = (getLayoutInflater()).inflate(R.layout.listview_footer, null);
        foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) footer
                .findViewById(R.id.listview_foot_progress);

        listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
        // 设置-添加上拉下拉的监听
        listview.addFooterView(footer);// 添加底部视图 必须在setAdapter前
        listview.setOnItemClickListener(clickItem);
        listview.setOnRefreshListener(refreshListener);
        listview.setOnScrollListener(scrollListener);

        // 搜索清空按扭
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        // 搜索信息
        query = (EditText) findViewById(R.id.query);
        // Each change refilters the loaded rows by case-sensitive substring match on folder or
        // file name and rebuilds the adapter, which also sorts the match lists. An empty query
        // shows the full lists again, and pages not yet fetched are never searched.
        query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                queryFolderlist.clear();
                queryFilelist.clear();
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
                if (folderlist != null && !folderlist.isEmpty()) {
                    for (DocumentFolder df : folderlist) {
                        if (df.getFileFolderName().indexOf(s + "") != -1) {
                            queryFolderlist.add(df);
                        }
                    }
                }
                if (filelist != null && !filelist.isEmpty()) {
                    for (MessageFile mf : filelist) {
                        if (mf.getFilename().indexOf(s + "") != -1) {
                            queryFilelist.add(mf);
                        }
                    }
                }
                if (s.length() == 0) {
                    setListData(folderlist, filelist);
                } else {
                    setListData(queryFolderlist, queryFilelist);
                    clearSearch.setVisibility(View.VISIBLE);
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
                // Clearing the text fires the watcher, which restores the full lists and hides
                // this button.
                query.getText().clear();
            }
        });
    }

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        // Both title bars are emptied before the back button is added, and the title view is
        // stored for initviews.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        textView = (TextView) findViewById(R.id.title_maintitle);

        Button left_button = addLeftButton();
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideInput uses query's window token, so it relies on initviews having run.
                hideInput();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of RESULT_OK reloads page 1 with action 5, replacing the lists.
        if (resultCode == RESULT_OK) {
            // 重新获取数据
            getDatas(1, 5);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // activity is the context that the item click passes to LoadDocumentDataTask, and it is
        // cleared here.
        activity = null;
    }
}
