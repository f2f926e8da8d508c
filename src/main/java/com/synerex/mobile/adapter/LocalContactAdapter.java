/*
 * Lists phone contacts under initial-letter catalog headers and lets the user tick them, with
 * every tick kept in each ContactBean's checked flag. In single mode, ticking one contact clears
 * all the others first. Headers come from pairing getSectionForPosition with
 * getPositionForSection: a row shows its header only if it is the first row carrying that letter.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactBean;

import java.util.List;

/**
 * 手机通讯录联系人(按拼音首字母分组, 可多选或单选)
 */
public class LocalContactAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * The same list the caller passed in. Checked flags are written straight onto its beans.
	 */
	public List<ContactBean> list;
	private Context mContext;
	/**
	 * When true, at most one contact stays checked at a time.
	 */
	private boolean single;

	public LocalContactAdapter(Context mContext, List<ContactBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setSingle(boolean single) {
		this.single = single;
	}

	/** 单选时选中的联系人 */
	public ContactBean getSelectContactBean() {
		for (ContactBean cb : list) {
			if (cb.isChecked())
				return cb;
		}
		// Returns the first checked contact. If none is checked, it returns a fresh empty bean
		// rather than null.
		return new ContactBean();
	}

	public int getCount() {
		return list.size();
	}

	public ContactBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		if (view == null)
			view = View.inflate(mContext, R.layout.local_contact_item, null);
		final ContactBean contact = list.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		// Example: if rows 3 and 4 both start with "B", section 'B' (66) maps back to row 3, so
		// only row 3 shows the catalog header.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(contact.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.name)).setText(contact.getDisplayName());
		((TextView) view.findViewById(R.id.number)).setText(contact.getPhoneNum());
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select);
		cb.setChecked(contact.isChecked());
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new state is read before any clearing, so tapping a contact that is already
				// checked unchecks it even in single mode.
				boolean checked = !contact.isChecked();
				if (single) {
					for (ContactBean c : list)
						c.setChecked(false);
				}
				contact.setChecked(checked);
				// Redraws every row so the checkboxes match the updated flags.
				notifyDataSetChanged();
			}
		});
		return view;
	}

	public int getSectionForPosition(int position) {
		// The section number is the first character's code as stored. Every entry needs a
		// non-empty sort string here.
		return list.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Scans in order and returns the first row whose upper-cased first character equals the
		// section. It returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section)
				return i;
		}
		return -1;
	}

	public Object[] getSections() {
		return null;
	}
}
