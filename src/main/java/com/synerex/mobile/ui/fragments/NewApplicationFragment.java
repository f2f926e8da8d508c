/*
 * Shows the signed-in user's installed applications as a grid and refreshes that list from a JSON
 * server each time the fragment resumes. A background task builds a signed request, sends it, and
 * keeps only the returned ids that ApplicationSource can match to a known ApplicationEntity. On
 * the UI thread it then swaps the adapter's data. Taps open the entry's activity by class name,
 * and a long press toggles a delete mode that the click listener and the adapter share.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.easemob.util.NetUtils;
import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.ApplicationGridAdapter;
import com.synerex.mobile.constant.ApplicationSource;
import com.synerex.mobile.entity.ApplicationEntity;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.MainActivity;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class NewApplicationFragment extends Fragment {

    /**
     * Shared by both grid listeners and pushed into the adapter; while it is true, taps open
     * nothing.
     */
    public boolean isShowDelete = false;

    private GridView doc_list;
    public ApplicationGridAdapter adapter;

    AppContext cta;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_application_fragment, container,
                false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before onResume starts GetMyAppListTask, which reads the login user id
        // through it; the fragment lifecycle calls this method first.
        cta = (AppContext)getActivity().getApplicationContext();
        initComponents();
    }

    private void initComponents() {
        // Looked up through the activity, so the fragment's inflated layout must already be
        // attached to it, which holds once onActivityCreated runs.
        doc_list = (GridView) getActivity().findViewById(R.id.doc_list);
        adapter = new ApplicationGridAdapter(getActivity());
        doc_list.setAdapter(adapter);

        doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!isShowDelete) {
                    ApplicationEntity app = adapter.getItem(position);
                    if (app.getActivity() != null) {
                        Intent intent = new Intent();
                        try {
                            // The entity's activity string is a simple name under the ui package,
                            // e.g. "X" becomes com.synerex.mobile.ui.X; if no such class exists,
                            // the exception is swallowed and the tap does nothing.
                            Class<?> activity = Class
                                    .forName("com.synerex.mobile.ui."
                                            + app.getActivity());
                            intent.setClass(getActivity(), activity);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                        }
                    }
                }
            }
        });

        doc_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                // Each long press flips the mode; returning true consumes the event, so no click
                // follows it.
                if (isShowDelete) {
                    isShowDelete = false;
                } else {
                    isShowDelete = true;
                }
                adapter.setShowDelete(isShowDelete);
                return true;
            }
        });
    }

    /**
     * 获取当前用户已安装列表（调用API）
     */
    private class GetMyAppListTask extends
            AsyncTask<Void, Void, String> {

        /**
         * Starts null on every new task, so each refresh builds a fresh list rather than appending
         * to an old one.
         */
        private List<ApplicationEntity> lists;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {


                // Builds the request signature: the timestamp is sent Base64-encoded, and the sign
                // is the Base64 of the MD5 of "server" followed by that same raw timestamp, so
                // both must come from one timestamp value.
                String timestamp = Util.formatTimeString();
                String timestamp_base64 = Base64Utils.encode(timestamp
                        .getBytes());
                String sign_start = "server" + timestamp;
                String md5 = Util.md5(sign_start);
                String sign_base64 = Base64Utils.encode(md5.getBytes());

                JSONObject paramJson = new JSONObject();
                paramJson.put("timestamp",
                        timestamp_base64);
                paramJson.put("sign", sign_base64);
                paramJson.put(
                        "service_Type",
                        "SystemAppSearchService");
                paramJson.put(
                        "service_Method",
                        "myList");
                // Falls back to an empty id when no user id is stored in preferences.
                paramJson.put("id",
                        cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
                // Requests only the first page, of up to 100 entries; any further entries are not
                // fetched.
                paramJson.put("startNumber", String.valueOf(1));
                paramJson.put("pageSize", String.valueOf(100));

                JSONObject result = new JSONObject(ReqServer._postJson("http://www.taskserver.example:12544", paramJson));

                // A non-"0" result code is passed through unchanged, and onPostExecute ignores it,
                // leaving the grid as it was.
                if (!"0".equals(result.getString("result"))) {
                    return result.getString("result");
                } else {
                    JSONArray  mJsonArray = result.getJSONArray("objectList");
                    List<JSONObject>  recordList=JsonRpcUtils.resolveJsonArray(mJsonArray);
                    if (lists == null) {
                        lists = new ArrayList<ApplicationEntity>();
                    }
                    for(JSONObject record : recordList){

                        String  id=record.getString("objectId");
                        // Integer.valueOf throws on a non-numeric objectId; the general catch
                        // below then returns null for the whole task, so one bad record drops the
                        // entire refresh.
                        com.synerex.mobile.entity.ApplicationEntity applicationEntity=ApplicationSource.matchAppData(Integer.valueOf(id));
                        // Ids with no local match, or a mismatched id, are skipped, so the grid
                        // shows only apps known to ApplicationSource.
                        if(applicationEntity != null && id.equals(applicationEntity.getId())){
                            lists.add(applicationEntity);
                        }
                    }
                    return result.getString("result");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception; a null result makes onPostExecute log it and leave
            // the adapter untouched.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                Log.v("TAG", "==_______result is null");
            } else if ("0".equals(result)) {
                // An empty objectList still yields an empty non-null list, so the grid is cleared.
                if (lists != null) {
                    adapter.clear();
                    adapter.setDataList(lists);
                }

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on every resume, including returning from a launched app, so installs or
        // removals made elsewhere show up.
        if (NetUtils.hasNetwork(getActivity())) {
            new GetMyAppListTask().execute();
        } else {
            Toast.makeText(getActivity(), "请检查网络连接状况", 1500).show();
        }

        ((MainActivity) getActivity()).updateUnreadLabel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
    }

}
