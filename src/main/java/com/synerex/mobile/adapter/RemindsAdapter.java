/*
 * Backs a list of reminders with rows showing each reminder's title, a priority icon and a
 * completion checkbox, reusing row views through a Holder kept in the view tag. Tapping a row
 * reports its position to the registered OnItemClick. Tapping the checkbox starts a
 * FinishRemindTask, which posts the toggled status to the server, flips the reminder's local state
 * only when the reply's result is "0", and then refreshes the list.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.Reminds;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒列表Adapter
 *
 */
public class RemindsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private OnItemClick onItemClick;
	/**
	 * Public and replaceable through setDateList, so it may be the caller's own list; every add
	 * and remove below changes whichever list is current.
	 */
	public  List<Reminds> remindlist;

	public RemindsAdapter(Context context) {
		this.context = context;
		this.remindlist = new CopyOnWriteArrayList<Reminds>();
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Stores the caller's list reference itself and triggers no redraw, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setDateList(List<Reminds> list){
		this.remindlist = list;
	}
	public void addReminds(Reminds remind){
		this.remindlist.add(remind);
	}
	public void addReminds(int location,Reminds remind){
		this.remindlist.add(location, remind);
	}
	public void addReminds(List<Reminds> list){
		for (Reminds l : list) {
			this.remindlist.add(l);
		}
	}
	public void removeRemind(Reminds remind){
		this.remindlist.remove(remind);
	}
	public void removeRemind(int position){
		this.remindlist.remove(position);
	}
	public void clear(){
		this.remindlist.clear();
	}
	public int getCount() {
		return this.remindlist.size();
	}

	public Reminds getItem(int position) {
		return this.remindlist.get(position);
	}

	/**
	 * Ids are just positions, so they shift whenever items are inserted or removed.
	 */
	public long getItemId(int id) {
		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated only when there is no view to recycle; a recycled row takes its
		// Holder back from the tag instead of calling findViewById again.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.remind_list_item, null);
			holder.tixing_title_tv = (TextView) convertView
					.findViewById(R.id.tixing_title_tv);
			holder.tixing_degree_iv = (ImageView) convertView
					.findViewById(R.id.tixing_degree_iv);
			holder.remind_ll = (LinearLayout)convertView.findViewById(R.id.item_ll);
			holder.remind_state_cb = (CheckBox)convertView.findViewById(R.id.remind_state_cb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tixing_title_tv.setText(this.remindlist.get(position).getTitle() + "");
		// Degree "1" and "2" get their own icons, and any other value falls through to the third
		// icon.
		if (this.remindlist.get(position).getDegree().equals("1")) {
			holder.tixing_degree_iv.setImageResource(R.drawable.degree_one);
		}else if(this.remindlist.get(position).getDegree().equals("2")){
			holder.tixing_degree_iv.setImageResource(R.drawable.degree_two);
		}else{
			holder.tixing_degree_iv.setImageResource(R.drawable.degree_three);
		}
		// Listeners are rebound on every call so that a recycled row reports its current position;
		// setOnItemClickListener must be called before any row is tapped, because onItemClick is
		// used without a null check.
		holder.remind_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onItemClick.onItemClick(position);
			}
		});
		// State "1" shows as unchecked and any other value as checked, which also overwrites
		// whatever check state the recycled view had.
		if(this.remindlist.get(position).getState().equals("1")){
			holder.remind_state_cb.setChecked(false);
		}else{
		    holder.remind_state_cb.setChecked(true);
		}
		holder.remind_state_cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox changes on screen as soon as it is tapped; the task's final refresh
				// puts it back to the stored state if the server did not accept the change.
				new FinishRemindTask(remindlist.get(position)).execute();
			}
		});
		return convertView;
	}
	public void setOnItemClickListener(OnItemClick onItemClick){
		this.onItemClick = onItemClick;
	}
	public class Holder{
		public TextView tixing_title_tv;
		public ImageView tixing_degree_iv;
		public LinearLayout remind_ll;
		public CheckBox remind_state_cb;
	}
	
	public interface OnItemClick {
		void onItemClick(int position);
	}
	
	class FinishRemindTask extends AsyncTask<Void, Void, JSONObject> {
		private Reminds remind;
		public FinishRemindTask(Reminds remind) {
			this.remind = remind;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected JSONObject doInBackground(Void... params) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = dateFormat.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			// The signature is the md5 of "server" followed by the eight-digit yyyyMMdd day
			// string, and the bytes of that digest string are then Base64-encoded like the
			// timestamp.
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "RemindService");
				paramJson.put("service_Method","status");
				paramJson.put("remindId",this.remind.getId());
				// Requests the opposite of the current state: "1" becomes "2", and any other value
				// becomes "1", matching the flip in onPostExecute.
				if (this.remind.getState().equals("1")) {
					paramJson.put("status", "2");
				}else{
					paramJson.put("status", "1");
				}
				paramJson.put("id", this.remind.getUserId());
				
				try {
					return new JSONObject(
							ReqServer._postJson(
									"http://service.example:12544",
									paramJson));
				} catch (Exception e) {
					// Request or parse failures fall through to return null, and onPostExecute
					// treats null as no change.
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			return null;
		}
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Only a result of "0" counts as success; a missing result key throws a
					// JSONException, which is ignored.
					if (result.getString("result").equals("0")) {
						if (this.remind.getState().equals("1")) {
							this.remind.setState("2");
						}else{
							this.remind.setState("1");
						}
					}
				}
			} catch (JSONException e) {
			}
			// Runs on success and failure alike, so the checkbox always ends up matching the
			// reminder's stored state.
			notifyDataSetChanged();
		}
	}
}
