/*
 * Shows the signed-in user's personal document library as a paged list of folders and files, lets
 * the user tick files, and returns the ticked files to the caller. getDatas builds a signed JSON
 * request and hands it to DocumentPerson. The handler given to DocumentPerson receives each reply,
 * fills folderlist and filelist, builds or refreshes the adapter, and records the footer state as
 * a tag on the list view. That tag decides whether a scroll to the bottom requests the next page.
 * Opening a folder starts SelectDocumentFolderActivity with the current selection count, and
 * onActivityResult takes back its selected files and updated count, so the nine-file limit spans
 * both screens.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.synerex.mobile.entity.DocumentPerson;
import com.synerex.mobile.entity.DocumentSubFolder;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CustomProgressDialog;
import com.synerex.mobile.util.FolderComparator;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.TaskFileComparator;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ConfirmDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择个人目录下的文件
 *
 */
public class SelectDocumentPersonActivity extends WrapActivity {

    private ProgressBar foot_progress;

    private TextView foot_more;

    private ImageView doc_water;

    private PullToRefreshNativeListView listview;

    /**
     * True while a load-more request is in flight, which stops the scroll listener from firing a
     * second request. appendListData and a pull-to-refresh set it back to false.
     */
    private boolean scroolState = false;

    public SelectDocumentFolderAdapter adapter;

    /**
     * Accumulated folders across all loaded pages. The same list objects are given to the adapter,
     * so clearing or appending here changes what the adapter shows.
     */
    private ArrayList<DocumentFolder> folderlist;

    private ArrayList<MessageFile> filelist;

    private View footer;

    private Dialog dialog;

    /**
     * Gates both pull-to-refresh and scroll loading. Nothing shown here sets it to false.
     */
    private boolean isSearchAllTask = true;

    private AppContext cta;

    private DocumentPerson docperson;

    private EditText query;

    private ImageButton clearSearch;

    /**
     * "no" lifts the nine-file selection cap; any other value, including null, keeps the cap.
     */
    private String limit;

    private TextView textView;

    /**
     * Files selected inside a subfolder screen, as returned by onActivityResult; merged into the
     * result only when Done is pressed.
     */
    private List<MessageFile> messageFiles;

    /**
     * Running count of selected files across this screen and subfolder screens, checked against
     * the cap of 9.
     */
    public int selectfileNumber;

    private List<MessageFile> selectMessageFiles;

    private String userId;

    /**
     * Receives results from DocumentPerson on the main thread: what 0 and 1 end a refresh, what 2
     * carries data, and arg1 repeats the action passed to getDatas (5 first load, 6 refresh, 7
     * load more).
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            doc_water.setVisibility(View.INVISIBLE);
            switch (msg.what) {
                // 下拉刷新完成
                case 0:
                // Case 0 has no body and falls through to this branch, so both stop the footer
                // spinner, show "load full" and close the pull-to-refresh header.
                case 1:// footview状态
                    showLoadProgress(false);
                    foot_more.setText(R.string.load_full);
                    listview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    dismissDialog();
                    break;
                case 2:// 数据返回
                    switch (msg.arg1) {
                        case 5://首次加载
                        case 6://刷新
                            if (msg.obj instanceof DocumentPerson) {
                                // A first load or refresh replaces the lists rather than
                                // appending, and only the first record's folders and files are
                                // used.
                                clearListDatas();
                                DocumentPerson dpp = (DocumentPerson) msg.obj;
                                List<DocumentSubFolder> df = dpp.getRecords();
                                if (df != null && !df.isEmpty()) {
                                    DocumentSubFolder ds = df.get(0);
                                    folderlist.addAll(ds.getFileFolderList());
                                    filelist.addAll(ds.getFileList());
                                    setListData(folderlist, filelist);
                                    handleFooterMore(ds, msg.arg1);
                                }
                            }
                            dismissDialog();
                            break;
                        case 7://加载更多
                            if (msg.obj instanceof DocumentPerson) {
                                DocumentPerson dpp = (DocumentPerson) msg.obj;
                                List<DocumentSubFolder> docfol = dpp.getRecords();
                                if (docfol != null && !docfol.isEmpty()) {
                                    DocumentSubFolder df = docfol.get(0);
                                    appendListData(df);
                                    handleFooterMore(df, msg.arg1);
                                }
                            }
                            dismissDialog();
                            break;
                        default:
                            dismissDialog();
                            break;
                    }
                    break;
                default:
                    dismissDialog();
                    break;
            }
        }

        private void clearListDatas() {
            folderlist.clear();
            filelist.clear();
        }

        // Sets the footer tag from the size of the page just received: a folder count plus a file
        // count below 25 marks the list full (tag 3), exactly 25 allows loading more (tag 1). Any
        // other total leaves the tag unchanged. If either count fails to parse, getCount stays -1,
        // which falls under the below-25 case. For example, 10 folders and 15 files give 25, so
        // tag 1 and "load more".
        private void handleFooterMore(DocumentSubFolder docsub, int action) {
            //处理listview
            int getCount = -1;
            try {
                getCount = Integer.parseInt(docsub.getFileFolderListCount())
                        + Integer.parseInt(docsub.getFileListCount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (filelist.size() >= 0) {
                if (getCount < 25) {
                    listview.setTag(Integer.valueOf(3));
                    adapter.notifyDataSetChanged();
                    foot_more.setText(R.string.load_full);
                } else if (getCount == 25) {
                    listview.setTag(Integer.valueOf(1));
                    adapter.notifyDataSetChanged();
                    foot_more.setText(R.string.load_more);
                }
            } else if (getCount == -1) {
                listview.setTag(Integer.valueOf(1));
                foot_more.setText(R.string.load_error);
            }
            // 无数据
            if (adapter.getCount() == 0) {
                listview.setTag(Integer.valueOf(4));
                foot_more.setText(R.string.load_empty);
            }
            foot_progress.setVisibility(View.GONE);
            showLoadProgress(false);
            // Only a refresh resets the header and scrolls back to the top; a load-more keeps the
            // user's position.
            if (action == 6) {// 下拉刷新完成
                listview
                        .onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                // 回到顶部
                listview.setSelection(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id read here is sent as "id" in every request; it defaults to an empty string
        // when none is stored.
        cta = (AppContext) getApplicationContext();
        cta.sharedPreferences = getSharedPreferences("USER_INFORMATION", MODE_PRIVATE);
        userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
        setContentView(R.layout.select_document_list);
        activity = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The selection count arrives as a string extra, so a non-numeric value would make
            // parseInt throw here.
            limit = bundle.getString("LIMIT");//是否限制
            if (bundle.getString("selectfileNumber") != null) {
                selectfileNumber = Integer.parseInt(bundle.getString("selectfileNumber"));
            }
        }
        // The lists and docperson must exist before initviews and the first request, because the
        // handler writes into these lists.
        folderlist = new ArrayList<DocumentFolder>();
        filelist = new ArrayList<MessageFile>();
        docperson = new DocumentPerson(handler);
        initviews();
        // Requests page 1 with action 5, the first-load case in the handler.
        getDatas(1, 5);
    }

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        textView = (TextView) findViewById(R.id.title_maintitle);
        Button left_button = addLeftButton();
        // 添加左按钮
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        TextView newFinish_button = addRightButton();
        // 完成按钮监听
        newFinish_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result combines files picked on this screen with those returned from a
                // subfolder screen, and is passed back as one serializable list under
                // "messageFiles".
                if (selectMessageFiles != null) {
                    if (messageFiles != null) {
                        selectMessageFiles.addAll(messageFiles);
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("messageFiles", (Serializable) selectMessageFiles);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public TextView addRightButton() {
        // Reuses the shared tv_finish view from the base class as a "完成" (done) button.
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setText("完成");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

    private void initviews() {
        textView.setText("个人文库");
        selectMessageFiles = new ArrayList<MessageFile>();
        doc_water = (ImageView) findViewById(R.id.doc_water);
        dialog = new CustomProgressDialog(this, R.style.custom_dialog_background_style);
        footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
        listview = (PullToRefreshNativeListView) findViewById(R.id.doc_child_list);
        listview.addFooterView(footer);
        listview.setOnItemClickListener(clickItem);
        listview.setOnRefreshListener(refreshListener);
        listview.setOnScrollListener(scrollListener);
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        query = (EditText) findViewById(R.id.query);
        // Each keystroke filters both the folder and the file list inside the adapter by the typed
        // text. Before the first page arrives there is no adapter, so typing then has no effect.
        query.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    if (s.length() > 0) {
                        clearSearch.setVisibility(View.VISIBLE);
                    } else {
                        clearSearch.setVisibility(View.INVISIBLE);
                    }
                    if (adapter != null) {
                        adapter.filterFolderData(s.toString());
                        adapter.filterFileData(s.toString());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                query.getText().clear();
            }
        });
    }

    /**
     * 项目点击事件
     */
    private AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are offset by one, and position 0 is skipped. Folders come first, then
            // files, and anything past both (the footer) is ignored. With 3 folders and 5 files,
            // position 2 opens folder index 1, position 5 picks file index 5-3-1=1, and position 9
            // does nothing.
            if (position <= adapter.folderlist.size() + adapter.filelist.size() && position > 0) {
                if (position <= adapter.folderlist.size()) {
                    DocumentFolder df = adapter.folderlist.get(position - 1);
                    Intent intent = new Intent(activity, SelectDocumentFolderActivity.class);
                    intent.putExtra("folderid", df.getFileFolderId());
                    intent.putExtra("foldername", df.getFileFolderName());
                    intent.putExtra("LIMIT", limit);
                    intent.putExtra("selectfileNumber", String.valueOf(selectfileNumber));
                    // Passes the current count and earlier subfolder picks so the folder screen
                    // can continue the same selection; request code 71 is matched in
                    // onActivityResult.
                    intent.putExtra("messageFiles", (Serializable) messageFiles);
                    startActivityForResult(intent, 71);
                } else {
                    MessageFile df = adapter.filelist.get(position - adapter.folderlist.size() - 1);
                    // Tapping a selected file always deselects it, even when the cap is reached.
                    if (df.isSelectFile()) {// 判断是否已经选定了文件，false表示没选定
                        df.setSelectFile(false);
                        selectMessageFiles.remove(df);
                        selectfileNumber--;
                    } else if (!TextUtils.isEmpty(limit) && limit.equals("no")) {
                        df.setSelectFile(true);
                        selectMessageFiles.add(df);
                        selectfileNumber++;
                    } else {
                        // The cap check uses the shared count, so files chosen in subfolders also
                        // count toward the limit of 9.
                        if (selectfileNumber >= 9) {
                            final ConfirmDialog dialog = new ConfirmDialog(SelectDocumentPersonActivity.this, "提示", "文件关联个数超过9个", "确定", null);
                            dialog.show();
                            dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
                                public void doConfirm() {
                                    dialog.dismiss();
                                }

                                public void doCancel() {
                                    dialog.cancel();
                                }
                            });
                            // Returns before notifyDataSetChanged, because nothing changed.
                            return;
                        } else {
                            df.setSelectFile(true);
                            selectMessageFiles.add(df);
                            selectfileNumber++;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 将数据放入Adapter
     *
     * @param folderlist
     * @param filelist
     */
    private void setListData(ArrayList<DocumentFolder> folderlist, ArrayList<MessageFile> filelist) {
        // Sorts folders and files before the adapter is built. Each createTime must be at least 7
        // characters, or substring(5, 7) throws.
        String[] subArrs = new String[folderlist.size()];
        Collections.sort(folderlist, new FolderComparator());
        for (int i = 0; i < subArrs.length; i++) {
            DocumentFolder dtasks = folderlist.get(i);
            String createtime = dtasks.getCreateTime();
            createtime = createtime.substring(5, 7);
            subArrs[i] = createtime;
        }
        String[] fileArrs = new String[filelist.size()];
        Collections.sort(filelist, new TaskFileComparator());
        for (int i = 0; i < fileArrs.length; i++) {
            MessageFile dfile = filelist.get(i);
            String createtime = dfile.getCreateTime();
            createtime = createtime.substring(5, 7);
            fileArrs[i] = createtime;
        }
        // A fresh adapter is created on each first load or refresh, and it shares the activity's
        // list objects.
        adapter = new SelectDocumentFolderAdapter(this, folderlist, filelist);
        adapter.setIsSelected(true);
        listview.setAdapter(adapter);
        listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Appends the next page to the existing lists, re-sorts the whole combined lists, and points
     * the existing adapter at them, so older items may move after a page is added. Clearing
     * scroolState here lets the next scroll to the bottom trigger another load.
     */
    private void appendListData(DocumentSubFolder ds) {
        folderlist.addAll(ds.getFileFolderList());
        filelist.addAll(ds.getFileList());
        String[] subArrs = new String[folderlist.size()];
        Collections.sort(folderlist, new FolderComparator());
        for (int i = 0; i < subArrs.length; i++) {
            DocumentFolder dtasks = folderlist.get(i);
            String createtime = dtasks.getCreateTime();
            createtime = createtime.substring(5, 7);
            subArrs[i] = createtime;
        }
        String[] fileArrs = new String[filelist.size()];
        Collections.sort(filelist, new TaskFileComparator());
        for (int i = 0; i < fileArrs.length; i++) {
            MessageFile dfile = filelist.get(i);
            String createtime = dfile.getCreateTime();
            createtime = createtime.substring(5, 7);
            fileArrs[i] = createtime;
        }
        adapter.folderlist = folderlist;
        adapter.filelist = filelist;
        scroolState = false;
        adapter.init();
        adapter.notifyDataSetChanged();
    }

    /**
     * 是否显示滚动底部加载进度
     *
     * @param show
     */
    private void showLoadProgress(boolean show) {
        if (show) {
            foot_progress.setVisibility(View.VISIBLE);
        } else {
            foot_progress.setVisibility(View.GONE);
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 下拉刷新事件
     */
    private PullToRefreshNativeListView.OnRefreshListener refreshListener = new PullToRefreshNativeListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (isSearchAllTask) {
                // A refresh always restarts from page 1 and clears the in-flight flag, so a
                // pending load-more no longer blocks later scroll loads.
                getDatas(1, 6);
                scroolState = false;
            }
        }
    };

    /**
     * 监听滚动事件
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (isSearchAllTask) {
                // The scroll event is forwarded first so the list view's own pull-to-refresh
                // handling still runs even when no load is triggered.
                listview.onScrollStateChanged(view, scrollState);
                if (scroolState) {
                    return;
                }
                if (folderlist.size() == 0 && filelist.size() == 0) {
                    return;
                }
                // 数据是否在底部
                boolean scrollEnd = false;
                // The list counts as scrolled to the end when the footer is the last visible item.
                // getPositionForView can throw for a detached view, which is treated as not at the
                // end.
                try {
                    if (view.getPositionForView(footer) == view.getLastVisiblePosition()) {
                        scrollEnd = true;
                    }
                } catch (Exception e) {
                    scrollEnd = false;
                }
                // 底部数据状态
                int lvDataState = StringUtils.toInt(listview.getTag());
                // A new page is requested only when no load is running, the footer is visible, and
                // the last page was a full one (tag 1).
                if (scroolState == false && scrollEnd && lvDataState == 1) {
                    scroolState = true;
                    foot_more.setText(R.string.load_ing);
                    foot_progress.setVisibility(View.VISIBLE);
                    int size = folderlist.size() + filelist.size();
                    // Works out how many full 25-item pages are loaded: 25 items give (24/25)+1 =
                    // 1, so page 2 is requested next; 26 items give 2, so page 3. The size-0
                    // branch is never reached here, because the empty case returned earlier.
                    int pageIndex = size > 0 ? ((size - 1) / 25) + 1 : (size / 25) + 1;//已加载页数
                    showLoadProgress(true);
                    getDatas(pageIndex + 1, 7);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            listview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    @SuppressLint("SimpleDateFormat")
    public void getDatas(int pageIndex, int action) {
        if (NetUtils.hasNetwork(this)) {
            // The day stamp is sent Base64-encoded as "timestamp". The "sign" value is the Base64
            // of the MD5 of "server" plus that same day stamp, so the signature changes once per
            // calendar day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            String formatTimestamp = formatter.format(new Date());
            String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
            String sign_start = "server" + formatTimestamp;
            String signMd5 = Util.md5(sign_start);
            String signBase64 = Base64Utils.encode(signMd5.getBytes());
            JSONObject paramJson = new JSONObject();
            try {
                paramJson.put("timestamp", formatTimestamp_base64);
                paramJson.put("sign", signBase64);
                paramJson.put("service_Type", "CFileSearchService");
                paramJson.put("service_Method", "myfileList");
                paramJson.put("id", userId);
                // startNumber carries the page number itself, not an item offset, with 25 items
                // per page.
                int startNum = pageIndex;
                paramJson.put("startNumber", String.valueOf(startNum));
                paramJson.put("pageSize", String.valueOf(25));
            } catch (Exception e) {
            }

            // Any exception while building the JSON is swallowed, so a partly filled request can
            // still be sent. Without a network, no request is made and only a toast is shown.
            docperson.getData(paramJson, pageIndex, action);
        } else {
            Toast.makeText(this, "请检查网络连接状况", 1500).show();
        }
    }

    /**
     * Static reference used as the Intent context when opening a folder; set in onCreate and
     * cleared in onDestroy.
     */
    static Activity activity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 71:
                    if (data != null) {
                        // Replaces, rather than adds to, the subfolder picks and the shared count
                        // with what the folder screen returned, since that screen started from the
                        // values this screen passed it.
                        messageFiles = (List<MessageFile>) data.getExtras().getSerializable("messageFiles");
                        selectfileNumber = Integer.valueOf(data.getExtras().getString("selectfileNumber"));
                    }
                    break;
            }
        }
    }
}
