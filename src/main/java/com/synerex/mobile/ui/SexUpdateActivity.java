/*
 * Edits the gender of a contact passed in as the "contact" extra. Tapping the male or female row
 * sets the gender on that object, adjusts its head id and shows one check mark. The finish button
 * compares the gender with the value captured when the title bar was built. If unchanged it
 * returns the contact at once; otherwise UpdatePersonalSex posts the change and returns the
 * contact only when the server answers "0". Both exits use RESULT_OK with the contact under
 * "contact".
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SexUpdateActivity extends WrapActivity {
	private RelativeLayout sex_update_male_rl;
	private ImageView sex_update_male_go_iv;

	private RelativeLayout sex_update_female_rl;
	private ImageView sex_update_female_go_iv;

	private ContactPeople cp;
	/**
	 * Gender as received, captured before any row click changes cp, so the finish button can tell
	 * whether a request is needed.
	 */
	private String initGender_cp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_update);
		findView();
	}

	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView mianTitle = (TextView) findViewById(R.id.title_maintitle);
		mianTitle.setText("性别");
		if (getIntent().getSerializableExtra("contact") != null) {
			cp = (ContactPeople) getIntent().getSerializableExtra("contact");
			initGender_cp = cp.getGender();
		}
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SexUpdateActivity.this.finish();
			}
		});

		TextView finish_select_button = addRightButton();
		finish_select_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no contact extra, the finish button does nothing.
				if (SexUpdateActivity.this.cp != null) {
					if (!SexUpdateActivity.this.initGender_cp
							.equals(SexUpdateActivity.this.cp.getGender())) {
						new UpdatePersonalSex(cp).execute();
					} else {
						Toast.makeText(cta, "性别修改成功", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent();
						intent.putExtra("contact", cp);
						SexUpdateActivity.this.setResult(RESULT_OK, intent);
						SexUpdateActivity.this.finish();
					}

				}
			}
		});

	}

	private void findView() {
		sex_update_male_go_iv = (ImageView) findViewById(R.id.sex_update_male_go_iv);
		sex_update_female_go_iv = (ImageView) findViewById(R.id.sex_update_female_go_iv);
		sex_update_male_rl = (RelativeLayout) findViewById(R.id.sex_update_male_rl);
		sex_update_female_rl = (RelativeLayout) findViewById(R.id.sex_update_female_rl);
		sex_update_male_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Male is stored as "0" and female as "1". The head id "18" is switched to "1"
				// here and "1" to "18" in the female handler; any other head id is kept.
				cp.setGender("0");
				if (cp.getHeadId().equals("18")) {
					cp.setHeadId("1");
				}
				sex_update_male_go_iv.setVisibility(View.VISIBLE);
				sex_update_female_go_iv.setVisibility(View.GONE);
			}
		});
		sex_update_female_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cp.setGender("1");
				if (cp.getHeadId().equals("1")) {
					cp.setHeadId("18");
				}
				sex_update_female_go_iv.setVisibility(View.VISIBLE);
				sex_update_male_go_iv.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Posts the new gender for cp's user id and closes the screen on success. It holds the same
	 * ContactPeople the rows edited, so the contact sent back carries the updated gender and head
	 * id.
	 */
	class UpdatePersonalSex extends AsyncTask<Void, Void, JSONObject> {
		private ContactPeople cp;

		public UpdatePersonalSex(ContactPeople cp) {
			this.cp = cp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// The yyyyMMdd date is Base64-encoded as the timestamp, and the "server" prefix plus
			// that date is hashed with Util.md5 and then Base64-encoded as the sign.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			JSONObject object = null;
			// Any failure, network or parsing, leaves object null, which onPostExecute ignores.
			try {

				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "informationNew");

				paramJson.put("id", cp.getUserId());
				paramJson.put("gender", cp.getGender());
				object = new JSONObject(ReqServer._postJson("http://api.example:12544", paramJson));
			} catch (Exception e) {
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				// A null result or a result code other than "0" leaves the screen open with no
				// message.
				if (result != null) {
					if (result.getString("result").equals("0")) {
						Toast.makeText(cta, "性别修改成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("contact", cp);
						SexUpdateActivity.this.setResult(RESULT_OK, intent);
						SexUpdateActivity.this.finish();
					} else if (result.getString("result").equals("1")) {
					}
				}
			} catch (JSONException e) {
			}
		}
	}
}
