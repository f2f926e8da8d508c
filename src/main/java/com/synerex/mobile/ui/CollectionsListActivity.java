/*
 * Lists the income records for one period and lets the user open, add or delete them. The period
 * code arrives as the "TYPE" extra and is sent as the type parameter of GetDatasTask, whose
 * records replace the CollectionAdapter's list. Tapping a row opens AddCollectionActivity with
 * that bean. A long press confirms deletion and runs DeleteCollectionTask. Returned edits and
 * additions are merged into the adapter in place and do not cause a reload. The isChange flag
 * records any change, and finish() reports RESULT_OK so that the totals screen reloads.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.CollectionBean;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionsListActivity extends WrapActivity{
	private CollectionAdapter adapter;
	private ListView collection_lv;
	/**
	 * The period code from the "TYPE" extra, or 0 when no extra is present; it sets the title and
	 * the server-side list type.
	 */
	private int type;
	
	private final int COLLECTIONSDETAIL = 1;
	private final int ADDCOLLECTION=2;
	private TextView toptitle;
	/**
	 * Set by any RESULT_OK from a child screen or by a successful delete, and read only by
	 * finish().
	 */
	private boolean isChange=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		type=getIntent().getIntExtra("TYPE", 0);
		
		initComponents();
		
		PhoneState ps = new PhoneState(cta);
		if (!ps.isConnectedToInternet()) {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}else{
			new GetDatasTask().execute(type);
		}
	}
	
	/**
	 * Uses toptitle, which is assigned only in initTopMenu, so that method must already have run.
	 * The month title set there stays in place unless type is the quarter or year code.
	 */
	private void initComponents(){
		if (CollectionsActivity.QUARTER_COLLECTIONS==type) {
			toptitle.setText("本季度");
		}else if(CollectionsActivity.YEAR_COLLECTIONS==type){
			toptitle.setText("本年度");
		}
		collection_lv=(ListView)findViewById(R.id.listview);
		adapter=new CollectionAdapter();
		collection_lv.setAdapter(adapter);
		collection_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				Intent intent=new Intent(CollectionsListActivity.this,AddCollectionActivity.class);
				// Passes the bean as the "COLLECTIONS" extra; AddCollectionActivity is expected to
				// return the edited bean under the same key.
				intent.putExtra("COLLECTIONS", adapter.getItem(position));
				startActivityForResult(intent, COLLECTIONSDETAIL);
			}
		});
		collection_lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				delCollection(adapter.getItem(position));
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
	}
	
	/**
	 * Runs the delete only after the user confirms and a connection is present; cancelling just
	 * dismisses the dialog.
	 */
	protected void delCollection(final CollectionBean cb) {
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("确定删除该文档吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PhoneState ps = new PhoneState(cta);
				if (!ps.isConnectedToInternet()) {
					Toast.makeText(CollectionsListActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}else{
					new DeleteCollectionTask(cb).execute();
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * Sets the result before super.finish() so it is delivered to
	 * CollectionsActivity.onActivityResult; when nothing changed, the result stays at the default.
	 */
	@Override
	public void finish() {
		if (isChange) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // isChange is set before the data null-check, so even a result without data makes the
		 // parent reload its totals.
		 if (Activity.RESULT_OK == resultCode) {
			 isChange=true;
			 if (requestCode==COLLECTIONSDETAIL) {
				 if (null==data) {
					return;
				}
				 // An edited record replaces every row with the same objectId, while a new one is
				 // placed at the top; neither case reloads from the server.
				 CollectionBean c=(CollectionBean)data.getSerializableExtra("COLLECTIONS");
				 adapter.changeData(c);
			}
			 if (requestCode==ADDCOLLECTION) {
				 if (null==data) {
					return;
				}
				 CollectionBean c=(CollectionBean)data.getSerializableExtra("COLLECTIONS");
				 adapter.add(0, c);
			 }
         }
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		toptitle = (TextView) this.findViewById(R.id.title_maintitle);
		toptitle.setText("本月");
		Button button = this.addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectionsListActivity.this.finish();
			}
		});
		
		TextView sendManageButton=addRightButton();
		sendManageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CollectionsListActivity.this,AddCollectionActivity.class);
				startActivityForResult(intent, ADDCOLLECTION);
			}
		});
		
	}
	
	/**
	 * Uses the create drawable at its original size, with asymmetric padding: a fixed 10 on the
	 * left and 10dp on the right edge.
	 */
	@Override
	public TextView addRightButton() {
		TextView btn = new TextView(this);
		setImageByOriginalSize(btn, R.drawable.btn_create, rightTitle);
		rightTitle.setPadding(10, 4, DimenUtil.dip(this, 10), 4);
		rightTitle.addView(btn);
		btn.setGravity(Gravity.RIGHT);
		return btn;
	}

	@Override
	public Button addLeftButton() {
		Button btn = new Button(this);
		setImageByOriginalSize(btn, R.drawable.return_btn_selector, leftTitle);
		leftTitle.setPadding(DimenUtil.dip(this, 10), 4, 10, 4);
		leftTitle.addView(btn);
		btn.setGravity(Gravity.LEFT);
		return btn;
	}
	
	/**
	 * Backed by a list that setLists replaces by reference; every mutator calls
	 * notifyDataSetChanged so the ListView redraws.
	 */
	class CollectionAdapter extends BaseAdapter {
		private List<CollectionBean> lists = new ArrayList<CollectionBean>();

		public void setLists(List<CollectionBean> lists) {
			this.lists = lists;
		}
		
		public void remove(CollectionBean cb){
			lists.remove(cb);
			notifyDataSetChanged();
		}
		
		/**
		 * The position argument is not used; the bean is always inserted at index 0.
		 */
		public void add(int position,CollectionBean cb){
			lists.add(0, cb);
			notifyDataSetChanged();
		}
		
		/**
		 * Compares with cb.getObjectId().equals, so the incoming bean needs a non-null objectId.
		 */
		public void changeData(CollectionBean cb){
			for(int i=0;i<lists.size();i++){
				if (cb.getObjectId().equals(lists.get(i).getObjectId())) {
					lists.set(i, cb);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public CollectionBean getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (null == convertView) {
				holder = new Holder();
	            convertView = holder.view;	
	            convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			CollectionBean c = getItem(position);
			// A field that is empty is skipped, so the TextView keeps whatever text it already
			// had.
			if (!TextUtils.isEmpty(c.getIncome())) {
				holder.num_tv.setText("收款 "+c.getIncome()+" 元");
			}
			if (!TextUtils.isEmpty(c.getCustomerName())) {
				holder.customerName_tv.setText(c.getCustomerName());
			}
			if (!TextUtils.isEmpty(c.getCreateTime())) {
				// Drops the first five characters of createTime, for example "YYYY-MM-DD hh:mm"
				// becomes "MM-DD hh:mm"; any non-empty value must be at least five characters
				// long.
				holder.createTime_tv.setText(c.getCreateTime().substring(5, c.getCreateTime().length()));
			}
			return convertView;
		}

		class Holder {
			View view = LayoutInflater.from(CollectionsListActivity.this)
					.inflate(R.layout.collections_item, null);
			TextView num_tv=(TextView) view.findViewById(R.id.num_tv);
			TextView customerName_tv=(TextView) view.findViewById(R.id.customerName_tv);
			TextView createTime_tv=(TextView) view.findViewById(R.id.createTime_tv);
		}
	}
	
	/**
	 * Keeps the bean to delete from construction through onPostExecute, so that the same object
	 * can be removed from the adapter on success.
	 */
	private class DeleteCollectionTask extends AsyncTask<Void, Void, String>{
		WaitDialog waitDlg;
        private CollectionBean cb;
		public DeleteCollectionTask(CollectionBean cb){
			this.cb=cb;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null == waitDlg) {
				waitDlg = new WaitDialog(CollectionsListActivity.this);
				// 转盘
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在删除收款记录");
			if (!waitDlg.isShowing())
				waitDlg.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson=new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ReceiveService");
				paramJson.put("service_Method", "delete");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// objectId is sent only when it is non-empty; otherwise the request goes out
				// without it.
				if (!TextUtils.isEmpty(cb.getObjectId())) {
					paramJson.put("objectId", cb.getObjectId());
				}
				String result = ReqServer._postJson("http://collections-server.example:12544", paramJson);
				JSONObject mJson = new JSONObject(result);
				return mJson.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (null==result) {
				Toast.makeText(CollectionsListActivity.this, "删除收款失败", Toast.LENGTH_SHORT).show();
			}else if ("0".equals(result)) {
				Toast.makeText(CollectionsListActivity.this, "删除收款成功", Toast.LENGTH_SHORT).show();
				isChange=true;
				adapter.remove(cb);
			}else{
				Toast.makeText(CollectionsListActivity.this, "删除收款失败("+result+")", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	
	/**
	 * Takes the period code as its single parameter and collects parsed records in collectionList,
	 * which is created inside doInBackground.
	 */
	private class GetDatasTask extends AsyncTask<Integer, Void, String>{
		private List<CollectionBean> collectionList;
		private WaitDialog waitDlg;

		
		protected void onPreExecute() {
			if (null == waitDlg) {
				waitDlg = new WaitDialog(CollectionsListActivity.this);
				// 转盘
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			} else {
				waitDlg.setText("正在刷新数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			try {
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				JSONObject paramJson=new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ReceiveSearchService");
				paramJson.put("service_Method", "objectList");
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// Requests the page starting at 1 with a pageSize of 100, in a single request with
				// no further paging.
				paramJson.put("type", String.valueOf(params[0]));
				paramJson.put("startNumber", String.valueOf(1));
				paramJson.put("pageSize", String.valueOf(100));
				String result = ReqServer._postJson("http://collections-server.example:12544", paramJson);
				JSONObject mJson = new JSONObject(result);
				if (!"0".equals(mJson.getString("result"))) {
					return mJson.getString("result");
				}else{
					JSONArray mJsonArray = mJson.getJSONArray("objectList");
					List<JSONObject> recordList = JsonRpcUtils
							.resolveJsonArray(mJsonArray);
					if (null == collectionList) {
						collectionList = new ArrayList<CollectionBean>();
					}
					// Each record must contain all nine keys; if one is missing, getString throws
					// and the whole load returns null.
					for (final JSONObject jsnews : recordList) {
						CollectionBean c=new CollectionBean();
						c.setObjectId(jsnews.getString("objectId"));
						c.setIncome(jsnews.getString("income"));
						c.setCost(jsnews.getString("cost"));
						c.setCustomerName(jsnews.getString("name"));
						c.setCustomerId(jsnews.getString("customerId"));
						c.setContractName(jsnews.getString("contractName"));
						c.setContractId(jsnews.getString("contractId"));
						c.setContent(jsnews.getString("content"));
						c.setCreateTime(jsnews.getString("createTime"));
						collectionList.add(c);
					}
					return mJson.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (null==result) {
				Log.v("TAG", "==_______"+"result is null");
			}else if ("0".equals(result)) {
				if (null != collectionList && !collectionList.isEmpty()) {
					adapter.setLists(collectionList);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(CollectionsListActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(CollectionsListActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
				Log.v("TAG", "==_______"+"result is "+result);
			}
		}
	}
	
}
