/*
 * Shows a list of application entries, each with an icon, a name and either an add or an open
 * button chosen by the entry's flag. Tapping open resolves the entry's activity name to a class
 * and starts it. Tapping add runs AddAppTask, which posts a signed JSON request off the main
 * thread and, on a "0" result, sets the flag to "2" and asks the list to redraw. setLists replaces
 * the list as a whole, and rows are recycled through a Holder kept in each view's tag.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ApplicationEntity;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationListAdapter extends BaseAdapter {

	/**
	 * Backing data for every row; setLists stores the caller's list reference, so later changes
	 * the caller makes to that list show up on the next redraw.
	 */
	public List<ApplicationEntity> list;

	Context context;
	/**
	 * Application object that AddAppTask uses to read the logged-in user id from its shared
	 * preferences.
	 */
	AppContext cta;
	public void setLists(List<ApplicationEntity> list) {
		this.list = list;
		notifyDataSetChanged();

	}

	public ApplicationListAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<ApplicationEntity>();
		cta=(AppContext)context.getApplicationContext();
	}

	/**
	 * Looks through the list for an entry with the same id, then triggers a redraw; the redraw is
	 * what makes a flag change on a list element, such as the one AddAppTask makes, appear on
	 * screen.
	 */
	public void update(ApplicationEntity application) {
		for (int i = 0; i < list.size(); i++) {
			ApplicationEntity app = list.get(i);
			if (app.getId().equals(application.getId())) {
			}
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ApplicationEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		Holder holder;
		// A null view means there is no row to recycle, so a new Holder inflates the layout and is
		// stored as the view's tag for later reuse.
		if (view == null) {
			holder = new Holder();
			view = holder.view;
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final ApplicationEntity app = list.get(position);
		holder.icon.setImageResource(app.getIcon());
		holder.app_name.setText(app.getName());
		// Flag "1" shows only the add button; any other value, including the "2" set after a
		// successful add, shows only the open button. A null flag throws here.
		if(app.getFlag().equals("1")){
			holder.app_open.setVisibility(View.GONE);
			holder.app_add.setVisibility(View.VISIBLE);
		}else{
			holder.app_open.setVisibility(View.VISIBLE);
			holder.app_add.setVisibility(View.GONE);
		}
		holder.app_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AddAppTask(app).execute();
			}
		});
		holder.app_open.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (app.getActivity() != null) {
					Intent intent = new Intent();
					try {
						// The activity is found by prefixing the entry's activity name with the ui
						// package; a name with no matching class is ignored and nothing opens.
						Class<?> clazz = Class.forName("com.synerex.mobile.ui."
								+ app.getActivity());
					
						intent.setClass(context, clazz);
						// The context may not be an Activity, and starting an activity from a
						// non-Activity context requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (ClassNotFoundException e) {
					}
				}
			}
		});
		return view;
	}

	private class Holder {

		View view = LayoutInflater.from(context).inflate( //
				R.layout.application_list_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView app_name = (TextView) view.findViewById(R.id.app_name);
		TextView app_add = (TextView) view.findViewById(R.id.app_add);
		TextView app_open = (TextView) view.findViewById(R.id.app_open);

	}
	/**
	 * 添加到首页
	 */
	private class AddAppTask extends AsyncTask<Void, Void, String> {
		private ApplicationEntity app;
		private WaitDialog waitDlg;

		public AddAppTask(ApplicationEntity app) {
			this.app=app;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(context);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在添加应用");
			waitDlg.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The signature is the MD5 of "server" plus the plain timestamp, and both the
				// timestamp and the signature are sent Base64-encoded.
				String timestamp = Util.formatTimeString();
				String timestamp_base64 = Base64Utils.encode(timestamp
						.getBytes());
				String sign_start = "server" + timestamp;

				String signStr = Util.md5(sign_start);
				String sign_base64 = Base64Utils.encode(signStr.getBytes());
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("timestamp", timestamp_base64);
				jsonObj.put("sign", sign_base64);
				jsonObj.put("service_Type", "SystemAppService");
				jsonObj.put("service_Method", "add");
				
				// If no login id is stored, an empty user id is sent.
				jsonObj.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				jsonObj.put("objectId", app.getId());
				String responseJsonStr = ReqServer
						._postJson(
								"http://www.server.example:12544",
								jsonObj);
				JSONObject obj = new JSONObject(responseJsonStr);
				if (!"0".equals(obj.getString("result"))) {
					return obj.getString("result");
				}
				return obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure, whether in the request or in parsing the reply, yields null, which
			// onPostExecute treats as a silent failure.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (waitDlg.isShowing()) {
				waitDlg.close();
			}

			// Only "0" counts as success; any other result is shown in a toast, and a null result
			// just closes the dialog.
			if (result != null) {
				if ("0".equals(result)) {
					// Changes the same entity the row was drawn from, so the redraw in update
					// switches that row to the open button.
					app.setFlag("2");
					update(app);
				} else {
					Toast.makeText(context, "添加应用失败" + result, 1000)
							.show();
				}
			}
		}

	}

}
