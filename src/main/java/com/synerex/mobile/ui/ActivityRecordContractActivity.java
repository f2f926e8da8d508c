/*
 * Shows a paged, pull-to-refresh list of contracts from a JSON server and opens a contract's
 * detail screen for a tapped row. getDatas sets the shared pageIndex, shows a wait dialog and
 * sends a signed request on a plain thread. That thread passes the parsed response to handler_load
 * as message 2, or sends message 1 on any exception. handler_load runs on the main thread: it
 * closes the dialog, ends the refresh and turns objectList into ContractBean rows. A RESULT_OK
 * from the detail screen reloads the list from page 1.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ContractAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.ContractBean;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshBase;
import com.synerex.mobile.view.pullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRecordContractActivity extends WrapActivity {
    private PullToRefreshListView activity_record_list;
    private ContractAdapter adapter;
    /**
     * Shared by getDatas, which creates it only when null, and handler_load, which closes and
     * clears it, so overlapping loads reuse one dialog.
     */
    private WaitDialog waitDlg;
    /**
     * Created once in findView; rows from every page that handler_load parses are added to it.
     */
    List<ContractBean> newLists;
    /**
     * One-based page number sent as startNumber; both the request thread and handler_load read it.
     */
    private int pageIndex = 1;
    /**
     * Request code for the detail screen, matched in onActivityResult.
     */
    private final int CONTRACTDETAIL = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		findView();
		// Without a network no request is made, only a toast is shown.
		if (NetUtils.hasNetwork(this))
			getDatas(0);
		else {
			Toast.makeText(this, "请检查网络连接状况！ ", 1000).show();
		}
		
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		// 设置标题
		((TextView) findViewById(R.id.title_maintitle)).setText("合同");
		// 添加左按钮
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findView() {
	    activity_record_list = (PullToRefreshListView) findViewById(R.id.activity_record_list);
        // BOTH mode lets a pull-down reload page 1 and a pull-up fetch the next page through
        // MyOnRefreshListener2.
        activity_record_list.setMode(PullToRefreshBase.Mode.BOTH); 
        activity_record_list.setOnRefreshListener(new MyOnRefreshListener2(activity_record_list));
        newLists = new ArrayList<ContractBean>();
        adapter = new ContractAdapter(this);
        activity_record_list.setAdapter(adapter);
        activity_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(ActivityRecordContractActivity.this,ContractDetailActivity.class);
                // The list position is shifted down by one before the adapter lookup, so the first
                // adapter row is taken at list position 1.
                intent.putExtra("Contract", adapter.getItem(position-1));
                startActivityForResult(intent, CONTRACTDETAIL);
            }
        });
	}
	
    /**
     * Built with the no-argument Handler constructor during activity construction, so its messages
     * are handled on the main thread, where views may be touched.
     */
    private Handler handler_load = new Handler() {
        public void handleMessage(Message msg) {
            if (waitDlg!= null && waitDlg.isShowing())
            {
                waitDlg.close();
                waitDlg=null;
            }
            // The dialog closes and the refresh ends for every message, including failure message
            // 1. Message 1 matches no case and changes no data.
            activity_record_list.onRefreshComplete();
            List<ContractBean> lists;
            ContractBean c;
            switch (msg.what) {
                case 2:
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        JSONArray mJsonArray = obj.getJSONArray("objectList");
                        List<JSONObject> recordList = JsonRpcUtils
                                .resolveJsonArray(mJsonArray);
                        JSONObject jsnews;
                        lists = new ArrayList<ContractBean>();
                        for (int i = 0; i < recordList.size(); i++) {
                            jsnews = recordList.get(i);
                            c = new ContractBean();
                            

                            // Every key read here must be present; a missing one throws, the catch
                            // below logs it, and the page is dropped.
                            c.setObjectId(jsnews.getString("objectId"));
                            c.setName(jsnews.getString("name"));
                            c.setCreateTime(jsnews.getString("createTime"));
                            c.setDescribe(jsnews.getString("describe"));
                            c.setRemark(jsnews.getString("remark"));
                            c.setCustomerName(jsnews.getString("customerName"));
                            c.setFileId(jsnews.getString("fileId"));
                            c.setUserId(jsnews.getString("userId"));
                            c.setUsername(jsnews.getString("username"));
                            c.setHeadId(jsnews.getString("headId"));
                            c.setNum(jsnews.getString("num"));
                            // The server keys "shnum" and "leftnum" fill income and left.
                            c.setIncome(jsnews.getString("shnum"));
                            c.setLeft(jsnews.getString("leftnum"));
                            
                            lists.add(c);
                        }
                        // Page 1 clears and replaces the adapter data; later pages are appended.
                        if (pageIndex == 1) {
                            adapter.clear();
                            adapter.setDataList(lists);
                        }else {
                            adapter.addContracts(lists);
                        }

                        // The emptiness check runs on the adapter after the merge, so the toast
                        // appears only when no rows are shown at all.
                        if (adapter.lists.isEmpty()) {
                            Toast.makeText(ActivityRecordContractActivity.this, "没有更多数据",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The adapter's data is then set to newLists, which holds the rows of
                        // every page handled since the activity was created.
                        newLists.addAll(lists);
                        adapter.setDataList(newLists);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };
    

    
    /**
     * An index of 0 reloads from page 1; any other value advances by one. Example: after page 1, a
     * pull-up sets pageIndex to 2 and sends startNumber "2". pageIndex changes before the thread
     * starts, even if the request later fails.
     */
    private void getDatas(final int index) {
        PhoneState state = new PhoneState(this);
        if (state.isConnectedToInternet()) {
            if (index == 0) {
                pageIndex = 1;
            } else {
                pageIndex = pageIndex + 1;
            }
            if (waitDlg == null) {
                waitDlg = new WaitDialog(ActivityRecordContractActivity.this);
                waitDlg.setStyle(1);
                waitDlg.setText("正在加载数据,请稍等");
                waitDlg.show();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    
                        // sign is Base64 of MD5("server" + timestamp), and the same timestamp
                        // string is sent Base64-encoded as "timestamp".
                        String formatTimestamp = Util.formatTimeString();
                        String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
                                .getBytes());
                        String sign_start = "server" + formatTimestamp;
                        String signMd5 = Util.md5(sign_start);
                        String signBase64 = Base64Utils.encode(signMd5.getBytes());
                        JSONObject paramJson = new JSONObject();
                        paramJson.put("timestamp",formatTimestamp_base64);
                        paramJson.put("sign", signBase64);
                        paramJson.put("service_Type", "ContractSearchService");
                        paramJson.put("service_Method", "objectList");
                        // The id is sent even when no login user id is stored, in which case it is
                        // an empty string.
                        paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                        if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
                            paramJson.put("regionId", ((ContactPeople)Util.webUtil
                                    .readObject(CommonData.SAVE_LOGIN_USER_DATA))
                                    .getRegionId());
                        }

                        // pageIndex is read here on the worker thread, after getDatas has already
                        // updated it.
                        paramJson.put("startNumber", String.valueOf(pageIndex));
                        paramJson.put("pageSize", String.valueOf(25));

                        JSONObject jo = new JSONObject(ReqServer._postJson("http://server.example:12544",
                                paramJson));
                        // obtainMessage(2, jo) delivers the response to handler_load's case 2 on
                        // the main thread.
                        handler_load.sendMessage(handler_load.obtainMessage(2, jo));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Message 1 only lets the handler close the dialog and stop the refresh.
                        handler_load.sendEmptyMessage(1);
                    }
                }
            }).start();
        } else {
            activity_record_list.onRefreshComplete();
            Toast.makeText(ActivityRecordContractActivity.this, "请检查网络状态是否正常",
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the detail screen reloads; any other result keeps the current list.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case CONTRACTDETAIL:
                    getDatas(0);
                    break;
            }
            
        }
    }
    private class MyOnRefreshListener2 implements
    PullToRefreshBase.OnRefreshListener2<ListView> {

        public MyOnRefreshListener2(PullToRefreshListView activity_record_list) {
 
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(getApplicationContext(),
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

            // Do work to refresh the list here.
            getDatas(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // A non-zero argument makes getDatas advance to the next page.
            getDatas(1);
        }
    }
	
}
