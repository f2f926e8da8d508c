/*
 * Lists the ContactPeople records the server returns for one vote item. onCreate reads the
 * logged-in user id and the Vote passed in the intent. getData then builds a signed JSON request
 * and hands it to a VotePerson loader that was created with this activity's handler. Results come
 * back as Messages on that handler, which dismisses the progress dialog and, for a list result,
 * copies the records into cplist and binds them through VotePersonAdapter.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Vote;
import com.synerex.mobile.entity.VotePerson;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class VotePersonAvtivity extends WrapActivity {
	private AppContext cta;
	private String userId;
	private Vote vote_person;
	private TextView textView;
	public Activity context;
	private ImageView vote_water;
	/**
	 * Backing list shared with the adapter: setListData passes this same instance, so the
	 * handler's clear-and-add replaces what the adapter shows.
	 */
	private List<ContactPeople> cplist;
	private VotePersonAdapter adapter;
	private VotePerson votePerson;
	private ListView vote_listview;
	private ProgressDialog loadingDialog;
	private LinearLayout vote_person_hide_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		setContentView(R.layout.vote_person);
		// Empty string when no login id is stored; it is then sent as-is in the request's id
		// field.
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		vote_person = (Vote) getIntent().getSerializableExtra("vote_person");
		context = this;
		cplist = new ArrayList<ContactPeople>();
		// The loader posts its results to handler; handler is a field initializer, so it already
		// exists when this line runs.
		votePerson = new VotePerson(handler);
		findViews();
		// Requests page 1 with action 5; the handler only binds results whose arg1 is 5 or 6.
		getData(1, 5);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void findViews() {
		vote_listview = (ListView) this.findViewById(R.id.vote_listview);
		vote_water = (ImageView) findViewById(R.id.vote_water);
		// Uses textView, which initTopMenu assigns, so that method must already have run; the
		// title shows the vote's description.
		textView.setText(vote_person.getDescribe());
		vote_person_hide_layout = (LinearLayout) findViewById(R.id.vote_person_hide_layout);
	}

	private void getData(int pageIndex, int action) {
		PhoneState phoneState = new PhoneState(context);
		if (phoneState.isConnectedToInternet()) {
			// One dialog is created lazily and reused on later calls; the handler dismisses it
			// when any message arrives.
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(context);
				loadingDialog.setMessage("正在加载...");
			}
			loadingDialog.show();
			// The sign depends only on the current day: the yyyyMMdd string is prefixed with
			// "server", MD5-hashed, and the bytes of the hash string are Base64-encoded, while the
			// timestamp field carries the Base64 of the plain date string.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			final String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			final String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "VoteSearchService");
				paramJson.put("service_Method", "voteItemUser");
				paramJson.put("id", userId);
				paramJson.put("voteItemId", vote_person.getVoteItemId());
			} catch (Exception e) {

			}
			votePerson.getData(paramJson, pageIndex, action);
		} else {
			// Offline, no request is made and no loading dialog is shown.
			showDialog("请检查网络状态是否正常", context);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what value, first closes the loading dialog.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			// what 1 reveals the hidden layout without touching the list.
			case 1:
				vote_person_hide_layout.setVisibility(View.VISIBLE);
				break;
			case 2:
				// what 2 hides the vote_water image even when arg1 carries no list to bind.
				vote_water.setVisibility(View.GONE);
				switch (msg.arg1) {
				case 5:
				case 6:
					if (msg.obj instanceof VotePerson) {
						cplist.clear();
						cplist.addAll(((VotePerson) msg.obj).getRecords());
						setListData(cplist);
					}
					break;
				default:
					break;
				}
			default:
				break;
			}

		};
	};

	private void setListData(List<ContactPeople> list) {
		// An empty result leaves the previous adapter and its rows in place.
		if (list.size() > 0) {
			adapter = new VotePersonAdapter(context, list);
			vote_listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	class VotePersonAdapter extends BaseAdapter {
		private Context context;

		private List<ContactPeople> list;

		private LayoutInflater inflater = null;

		public VotePersonAdapter(Context context, List<ContactPeople> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Scratch reference reused by getView for the row being bound.
		 */
		ContactPeople cp; 
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Child views are inflated and looked up only for a new row; recycled rows reuse the
			// ViewHolder kept in the view's tag.
			if (view == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.vote_person_item, null);
				holder = new ViewHolder();
				holder.vote_person_head = (ImageView) view
						.findViewById(R.id.vote_person_head);
				holder.vote_person_name = (TextView) view
						.findViewById(R.id.vote_person_name);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			cp = list.get(position);
			// Rows with a head id load the avatar from the download endpoint by that id.
			if (!StringUtils.isEmpty(cp.getHeadId())) {
				ImageLoader.getInstance().displayImage(
						"http://www.app-server.example/rest/download/"
								+ cp.getHeadId(), holder.vote_person_head,
						Util.getViewPagerOption());
			} else {
				// A recycled row may still have a pending load from an earlier position;
				// cancelling it stops that image from replacing the blank placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.vote_person_head);
				holder.vote_person_head.setImageResource(R.drawable.blank);
			}
			holder.vote_person_name.setText(cp.getUserName());
			return view;
		}

		class ViewHolder {
			private ImageView vote_person_head;
			private TextView vote_person_name;
		}
	}
}
