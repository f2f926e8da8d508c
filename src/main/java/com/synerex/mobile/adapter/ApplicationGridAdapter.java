/*
 * Shows application entries in a grid as icon-and-name cells, each with a delete button whose
 * visibility follows setShowDelete. Tapping a delete button starts a background task that posts a
 * signed delete request for that entry and the logged-in user. When the reply's result is "0", the
 * task removes the entry from the same list the grid reads and refreshes the grid. setDataList
 * stores the caller's list itself.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ApplicationEntity;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationGridAdapter extends BaseAdapter {

	/**
	 * Read by getCount and getView, and emptied by clear or shrunk by successful deletes.
	 */
	public List<ApplicationEntity> apps;

	private Context context;
	AppContext cta;

	private boolean isShowDelete;

	public boolean isShowDelete() {
		return isShowDelete;
	}

	/**
	 * Refreshing makes every visible cell re-apply the delete button visibility.
	 */
	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();

	}

	public ApplicationGridAdapter(Context context) {
		this.context = context;
		apps = new ArrayList<ApplicationEntity>();
		cta=(AppContext)context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	/**
	 * No notifyDataSetChanged here, so the caller must refresh the grid afterwards.
	 */
	public void clear() {
		apps.clear();
	}

	@Override
	public ApplicationEntity getItem(int position) {
		return apps.get(position);
	}

	public void setDataList(List<ApplicationEntity> apps) {
		this.apps = apps;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts after an earlier entry is deleted.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		Holder holder;
		// A recycled cell carries its Holder as its tag; only a new cell is inflated.
		if (view == null) {
			holder = new Holder();
			view = holder.view;
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		final ApplicationEntity app = apps.get(position);
		// With a null icon, a recycled cell keeps the image of whatever item it showed before.
		if (app.getIcon() != null) {
			holder.icon.setImageResource(app.getIcon());
		}
		holder.txt.setText(app.getName());
		holder.app_delete.setVisibility( //
				isShowDelete ? View.VISIBLE : View.GONE);
		// Set on every bind so the listener deletes the entity now at this position, not the
		// recycled cell's earlier one.
		holder.app_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DeleteAppTask(app).execute();
			}
		});

		return view;
	}

	public class Holder {

		/**
		 * Field initializers run in declaration order, so the layout is inflated before the child
		 * lookups below use it.
		 */
		public View view = LayoutInflater.from(context).inflate( //
				R.layout.application_grid_item, null);
		public ImageView icon = (ImageView) view.findViewById(R.id.icon);

		public TextView txt = (TextView) view.findViewById(R.id.txt);
		public ImageView app_delete = (ImageView) view
				.findViewById(R.id.app_delete);

	}
	/**
	 * 删除
	 */
	private class DeleteAppTask extends AsyncTask<Void, Void, String> {
		private String objectId;
		private ApplicationEntity app;

		public DeleteAppTask(ApplicationEntity app) {
			this.app = app;
			this.objectId = app.getId();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The sign is the MD5 of "server" plus this timestamp; both the timestamp and the
				// sign are Base64-encoded before being sent.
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
				jsonObj.put("service_Method", "delete");

				// An empty string is sent when no user id is stored.
				jsonObj.put("id", cta.sharedPreferences.getString(
						cta.LOGIN_USER_ID, ""));
				jsonObj.put("objectId", objectId);
				String responseJsonStr = ReqServer
						._postJson(
								"http://www.server.example:12544",
								jsonObj);
				JSONObject obj = new JSONObject(responseJsonStr);
				// Any exception, including a reply without "result", makes the task return null.
				if (!"0".equals(obj.getString("result"))) {
					return obj.getString("result");
				}
				return obj.getString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null or any non-"0" result leaves the list unchanged.
			if (result != null) {
				if ("0".equals(result)) {
					apps.remove(app);
					notifyDataSetChanged();
				}
			}
		}

	}

}
