/*
 * Lets the user pick one responsible person and a set of participants for a task, then returns
 * both to the caller. The responsible person starts from the cp_response extra or the cached login
 * user, and the participants from the taskPartStaffList extra. Both kinds of choice go through
 * NewSelectContactActivity with a request code. onActivityResult merges each answer so the
 * responsible person is never also a participant and no user id is listed twice. The grid shows
 * the participants plus one trailing add cell.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/** 任务成员选择：负责人(contactpeople)与参与人(listContacts) */
public class SelectMemberActivity extends WrapActivity implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult which picker answered.
	 */
	private static final int SELECT_TASK_RESPON = 1;
	private static final int SELECT_TASK_TAKEPART = 2;
	private ContactPeople cp_response;
	/**
	 * Participants in display order; grid position i shows element i, and the one extra position
	 * after them is the add cell.
	 */
	private ArrayList<ContactPeople> taskPartStaffList = new ArrayList<ContactPeople>();
	private TextView response_tv;
	private ImageView response_iv;
	private MemberAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_member);
		cp_response = (ContactPeople) getIntent().getSerializableExtra("cp_response");
		if (cp_response == null && Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA))
			cp_response = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
		// The received people are added into the activity's own list, so edits here change that
		// list rather than the received one.
		List<ContactPeople> parts = (List<ContactPeople>) getIntent().getSerializableExtra("taskPartStaffList");
		if (parts != null)
			taskPartStaffList.addAll(parts);
		response_tv = (TextView) findViewById(R.id.selectmember_response_tv);
		response_iv = (ImageView) findViewById(R.id.selectmember_response_iv);
		findViewById(R.id.selectmember_response_rl).setOnClickListener(this);
		OCJGridView grid = (OCJGridView) findViewById(R.id.selectmember_takeparts_gridview);
		adapter = new MemberAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below the participant count are people and are removed on tap; the
				// single position equal to the count is the add cell and opens the picker.
				if (position < taskPartStaffList.size()) {
					taskPartStaffList.remove(position);
					adapter.notifyDataSetChanged();
				} else {
					select("takepart", SELECT_TASK_TAKEPART);
				}
			}
		});
		showResponse();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("选择成员");
		addLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addRightButton().setText("确定");
		// Confirm goes through this activity's onClick, which checks for a responsible person
		// before returning.
		tv_finish.setOnClickListener(this);
	}

	private void select(String whichSelect, int requestCode) {
		Intent intent = new Intent(this, NewSelectContactActivity.class);
		intent.putExtra("whichSelect", whichSelect);
		startActivityForResult(intent, requestCode);
	}

	private void showResponse() {
		if (cp_response == null)
			return;
		response_tv.setText(cp_response.getUserName());
		Util.updateUserHead(response_iv, cp_response);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the responsible-person row that reaches here is the confirm button.
		if (v.getId() == R.id.selectmember_response_rl) {
			select("respons", SELECT_TASK_RESPON);
		} else if (cp_response == null) {
			Toast.makeText(this, "请选择负责人", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("contactpeople", cp_response);
			// The responsible person goes back under contactpeople and the whole participant list
			// under listContacts, with the same keys the picker answers with.
			intent.putExtra("listContacts", taskPartStaffList);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results leave the current selection unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == SELECT_TASK_RESPON && data.getSerializableExtra("contactpeople") != null) {
			cp_response = (ContactPeople) data.getSerializableExtra("contactpeople");
			// Walks backwards so that removing index i does not shift entries not yet checked;
			// this drops the new responsible person from the participants.
			for (int i = taskPartStaffList.size() - 1; i >= 0; i--)
				if (taskPartStaffList.get(i).getUserId().equals(cp_response.getUserId()))
					taskPartStaffList.remove(i);
			showResponse();
		} else if (requestCode == SELECT_TASK_TAKEPART && data.getSerializableExtra("listContacts") != null) {
			for (ContactPeople cp : (List<ContactPeople>) data.getSerializableExtra("listContacts")) {
				// A picked contact is skipped if it is the responsible person or already a
				// participant by user id. Example: participants [u1,u2] and picked [u2,u3] give
				// [u1,u2,u3].
				boolean had = cp_response != null && cp.getUserId().equals(cp_response.getUserId());
				for (ContactPeople local : taskPartStaffList)
					had |= local.getUserId().equals(cp.getUserId());
				if (!had)
					taskPartStaffList.add(cp);
			}
		}
		// Runs for both branches, since a new responsible person may also have removed a
		// participant.
		adapter.notifyDataSetChanged();
	}

	class MemberAdapter extends BaseAdapter {
		public int getCount() {
			// One more than the participant count, for the add cell; with no participants the grid
			// holds only that cell.
			return taskPartStaffList.size() + 1;
		}

		public Object getItem(int position) {
			return position < taskPartStaffList.size() ? taskPartStaffList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.task_takepart_member, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.task_takepart_iv);
			TextView tv = (TextView) convertView.findViewById(R.id.task_takepart_name_tv);
			ContactPeople cp = (ContactPeople) getItem(position);
			// The add cell (null item) hides the delete mark and shows the add icon with no name;
			// because cells are recycled, both branches set every child view.
			convertView.findViewById(R.id.delete_markView).setVisibility(cp == null ? View.GONE : View.VISIBLE);
			if (cp == null) {
				iv.setImageResource(R.drawable.member_add);
				tv.setText("");
			} else {
				Util.updateUserHead(iv, cp);
				tv.setText(cp.getUserName());
			}
			return convertView;
		}
	}
}
