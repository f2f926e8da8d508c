/*
 * Shows the logged-in user's growth record as a two-column timeline list. onCreate checks
 * connectivity and, when online, starts GetDatasTask. That task signs and posts a myRecord
 * request, turns each returned JSON object into a MemberFile, and on a "0" result hands the list
 * to SalePerAdapter on the UI thread. The adapter alternates rows between a left and a right block
 * by position, and wires taps on a row's content or avatar to detail screens. The wait dialog
 * opened in onPreExecute is closed in onPostExecute whatever the outcome.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.MemberFile;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneselffileDetailActivity extends WrapActivity {

	private TextView topTitle;

	private SalePerAdapter adapter;

	private ListView list_lv;

	private ScrollView scrollview_sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.memberfile_detail);

		initComponents();

		// Without a connection only a toast is shown; no request is made and the list keeps the
		// adapter's empty initial list.
		PhoneState phone = new PhoneState(cta);
		if (!phone.isConnectedToInternet()) {
			Toast.makeText(this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		} else {
			new GetDatasTask().execute();
		}

	}

	private void initComponents() {
		list_lv = (ListView) findViewById(R.id.list_lv);
		scrollview_sv = (ScrollView) findViewById(R.id.scrollview_sv);

		adapter = new SalePerAdapter();

		list_lv.setAdapter(adapter);

		// Scrolls the enclosing ScrollView back to its top so the page opens at the first entry.
		scrollview_sv.smoothScrollTo(0, 0);

		list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "").equals(adapter.getItem(position).getUserId()))
					;
			}

		});
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		topTitle = (TextView) findViewById(R.id.title_maintitle);
		topTitle.setText("成长履历");
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void finish() {
		super.finish();
	}

	/**
	 * 加载成长履历
	 */
	private class GetDatasTask extends AsyncTask<Void, Void, String> {

		private WaitDialog waitDlg;

		private List<MemberFile> mfBeans;

		@Override
		protected void onPreExecute() {

			// The dialog is created lazily, once per task instance; style 1 is passed to
			// WaitDialog unchanged.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(OneselffileDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在获取数据");
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The request carries two derived values: the Base64 of the timestamp, and the
				// Base64 of the MD5 of "server" plus that same timestamp string.
				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				JSONObject paramJson = new JSONObject();
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserRecordSearchService");
				paramJson.put("service_Method", "myRecord");
				// The user id comes from shared preferences and falls back to an empty string when
				// none is stored.
				paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				// regionId is added only when a cached login user object exists; otherwise the
				// request goes without it.
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					paramJson.put("regionId",
							((ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA)).getRegionId());
				}
				JSONObject result = new JSONObject(ReqServer
						._postJson("http://api.example:12544", paramJson));
				// Any result other than "0" is returned as is, so onPostExecute sees the server's
				// code and shows the failure toast.
				if (!"0".equals(result.getString("result"))) {// 异常
					return result.getString("result");
				}
				JSONArray mJsonArray = result.getJSONArray("objectList");
				List<JSONObject> jsonList = JsonRpcUtils.resolveJsonArray(mJsonArray); // 执行JSON的解析

				// The list is created on the first parse only; the loop appends to it, and the
				// same reference is later given to the adapter.
				if (mfBeans == null) {
					mfBeans = new ArrayList<MemberFile>();
				}
				for (JSONObject jsnews : jsonList) {
					MemberFile mf = new MemberFile();
					mf.setHeadId(jsnews.getString("headId"));
					mf.setUserId(jsnews.getString("userId"));
					mf.setUsername(jsnews.getString("username"));
					mf.setContent(jsnews.getString("content"));
					mf.setCreateTime(jsnews.getString("createTime"));
					// type and objectId are copied only when non-empty, so the MemberFile keeps
					// its own values for them otherwise. getString still throws if a key is
					// absent, which ends the task with null.
					if (!TextUtils.isEmpty(jsnews.getString("type")))
						mf.setType(jsnews.getString("type"));
					if (!TextUtils.isEmpty(jsnews.getString("objectId")))
						mf.setObjectId(jsnews.getString("objectId"));
					mfBeans.add(mf);
				}
				return result.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when the request or parsing threw; onPostExecute treats null as a
			// silent failure and only logs it.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Closing first makes the dialog go away on success, error code and exception alike.
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			if (result == null) {
				Log.v("TAG", "==_______result is null");
				return;
			} else {
				if ("0".equals(result)) {// 成功
					// An empty objectList still counts as success, but it shows the no-more-data
					// toast instead of touching the adapter.
					if (mfBeans == null || mfBeans.isEmpty()) {
						Toast.makeText(OneselffileDetailActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();

					} else {
						// The adapter takes the list by reference; notifyDataSetChanged then makes
						// the ListView re-query getCount and getView.
						adapter.setLists(mfBeans);
						adapter.notifyDataSetChanged();
					}
				} else {// 异常
					Toast.makeText(OneselffileDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
					return;
				}
			}
		}

	}

	/**
	 * Adapter over MemberFile items; it starts with an empty list, so getCount is 0 until setLists
	 * is called.
	 */
	private class SalePerAdapter extends BaseAdapter {

		private List<MemberFile> lists;

		public void setLists(List<MemberFile> lists) {
			this.lists = lists;
		}

		public SalePerAdapter() {
			lists = new ArrayList<MemberFile>();
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public MemberFile getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Each new row builds a Holder that inflates the layout and looks up its views once;
			// recycled rows reuse the Holder stored as the view tag.
			if (convertView == null) {
				holder = new Holder(position);
				convertView = holder.view;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final MemberFile mf = getItem(position);

			// Rows alternate sides: positions 0, 2 and 4 show the left block and hide the right,
			// positions 1, 3 and 5 do the reverse. Only the visible block's fields are filled.
			if (position % 2 == 0) {// 偶数在左
				holder.left_rl.setVisibility(View.VISIBLE);
				holder.right_rl.setVisibility(View.GONE);
				holder.name_tv.setText(mf.getUsername());
				Util.updateImageView(holder.head_icon_iv, mf.getHeadId(), R.drawable.blank);
				holder.createTime_tv.setText(mf.getCreateTime());
				holder.count_tv.setText(mf.getContent());
			} else {
				holder.left_rl.setVisibility(View.GONE);
				holder.right_rl.setVisibility(View.VISIBLE);
				holder.right_name_tv.setText(mf.getUsername());
				Util.updateImageView(holder.right_head_icon_iv, mf.getHeadId(), R.drawable.blank);
				holder.right_createTime_tv.setText(mf.getCreateTime());
				holder.right_count_tv.setText(mf.getContent());
			}

			// Listeners are set again on every call because a recycled row may now show a
			// different MemberFile, captured here as mf.
			holder.content_rl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only entries of type "10" or "11" with a non-empty objectId open
					// AccessionDetailActivity, passing objectId as accessionId; taps on other
					// entries do nothing.
					if (!TextUtils.isEmpty(mf.getType()) && !TextUtils.isEmpty(mf.getObjectId())
							&& (mf.getType().equals("11") || mf.getType().equals("10"))) {
						Intent intent = new Intent(OneselffileDetailActivity.this, AccessionDetailActivity.class);
						intent.putExtra("accessionId", mf.getObjectId());
						startActivity(intent);
					}
				}
			});

			// One listener serves both avatars. It builds a minimal ContactPeople from the entry
			// and opens ContactDetailActivity with edit set to false, and it does nothing when
			// userId is empty.
			View.OnClickListener headListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(mf.getUserId())) {
						ContactPeople cp = new ContactPeople();
						cp.setUserId(mf.getUserId());
						cp.setUserName(mf.getUsername());
						if (!TextUtils.isEmpty(mf.getHeadId()))
							cp.setHeadId(mf.getHeadId());
						Intent intent_detail = new Intent(OneselffileDetailActivity.this, ContactDetailActivity.class);
						intent_detail.putExtra("contact", cp);
						intent_detail.putExtra("edit", false);
						startActivity(intent_detail);
					}
				}
			};
			holder.head_icon_iv.setOnClickListener(headListener);
			holder.right_head_icon_iv.setOnClickListener(headListener);

			return convertView;
		}

		/**
		 * Inflates left_detail, which holds both the left and the right block. All views are
		 * resolved once in field initializers, which run before the constructor body.
		 */
		private class Holder {
			View view = LayoutInflater.from(OneselffileDetailActivity.this).inflate(R.layout.left_detail, null);

			ImageView head_icon_iv = (ImageView) view.findViewById(R.id.head_icon_iv);

			TextView name_tv = (TextView) view.findViewById(R.id.name_tv);

			TextView count_tv = (TextView) view.findViewById(R.id.count_tv);

			TextView createTime_tv = (TextView) view.findViewById(R.id.createTime_tv);

			ImageView right_head_icon_iv = (ImageView) view.findViewById(R.id.right_head_icon_iv);

			TextView right_name_tv = (TextView) view.findViewById(R.id.right_name_tv);

			TextView right_count_tv = (TextView) view.findViewById(R.id.right_count_tv);

			TextView right_createTime_tv = (TextView) view.findViewById(R.id.right_createTime_tv);

			RelativeLayout content_rl = (RelativeLayout) view.findViewById(R.id.content_rl);

			RelativeLayout left_rl = (RelativeLayout) view.findViewById(R.id.left_rl);

			RelativeLayout right_rl = (RelativeLayout) view.findViewById(R.id.right_rl);

			public Holder(int position) {

				// Fixes the content block's height to one sixth of screenHeight; for example, 1920
				// / 6 = 320 pixels.
				content_rl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenHeight / 6));

			}
		}

	}
}
