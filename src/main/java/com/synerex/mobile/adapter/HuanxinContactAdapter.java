/*
 * Lists contacts under initial-letter headers and gives a sidebar the mapping between letters and
 * list positions. The sections and their first positions are computed once in the constructor, and
 * getView decides header visibility by comparing each item with the one before it.
 */
package com.synerex.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.view.HuanxinSidebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人列表(首字母分组, 配合 HuanxinSidebar 定位)
 */
public class HuanxinContactAdapter extends ArrayAdapter<ContactPeople> implements SectionIndexer {
	private final int res;
	/**
	 * Parallel lists: sections.get(k) is a letter and positions.get(k) is the index of its first
	 * contact.
	 */
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> positions = new ArrayList<Integer>();

	public HuanxinContactAdapter(Context context, int resource, List<ContactPeople> objects, HuanxinSidebar sidebar) {
		super(context, resource, objects);
		res = resource;
		for (int i = 0; i < objects.size(); i++) {
			String letter = header(objects.get(i));
			// A new section starts wherever the letter differs from the previous entry's, so
			// contacts sharing a letter must be adjacent to fall into one section. For sort
			// letters "Anna", "alex", "Bob" and null, the headers are A, A, B and #, giving
			// sections [A, B, #] and positions [0, 2, 3].
			if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
				sections.add(letter);
				positions.add(i);
			}
		}
	}

	private static String header(ContactPeople cp) {
		String s = cp.getSortLetters();
		// Only the first character is used, upper-cased. A null or empty sort string files the
		// contact under "#".
		return s == null || s.length() == 0 ? "#" : s.substring(0, 1).toUpperCase();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(getContext(), res, null);
		ContactPeople cp = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.header);
		String letter = header(cp);
		// A header shows on the first row and on any row whose letter differs from the row above,
		// so each run of equal letters has exactly one header.
		header.setVisibility(position == 0 || !letter.equals(header(getItem(position - 1))) ? View.VISIBLE : View.GONE);
		header.setText(letter);
		((TextView) convertView.findViewById(R.id.name)).setText(cp.getUserName());
		return convertView;
	}

	public Object[] getSections() {
		return sections.toArray();
	}

	public int getPositionForSection(int section) {
		return positions.get(section);
	}

	public int getSectionForPosition(int position) {
		// Looks up the row's letter among the sections and returns its index, or -1 if the letter
		// is not there.
		return sections.indexOf(header(getItem(position)));
	}
}
