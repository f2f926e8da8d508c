/*
 * Contact page that lists the colleagues cached under SAVE_COMM_CONTACTS and opens the
 * phone-contact and company screens from the adapter's entry rows. The adapter starts empty and is
 * refilled from the cache each time the page resumes or becomes the visible tab.
 */
package com.synerex.mobile.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.HomeContactAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.LocalContactActivity;
import com.synerex.mobile.ui.OrganCompanyActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录页: 手机联系人/企业/群组/常用联系人入口和同事列表 (主页面取回后缓存的 SAVE_COMM_CONTACTS)
 */
public class NewHomeContactFragment extends Fragment implements HomeContactAdapter.OnclickCC {
	protected HomeContactAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_home_contact, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts with an empty list; data arrives only through refresh.
		adapter = new HomeContactAdapter(getActivity(), new ArrayList<ContactPeople>());
		adapter.setOnClickCC(this);
		((ListView) getView().findViewById(R.id.home_contact_lv)).setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** 切换到通讯录页时重新读取主页面取回的同事 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// adapter is null until onActivityCreated, and the visibility hint can arrive before that,
		// so refresh runs only once the list exists.
		if (isVisibleToUser && adapter != null)
			refresh();
	}

	@SuppressWarnings("unchecked")
	void refresh() {
		// With no cache entry, the list keeps whatever it already showed.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS))
			adapter.updateListView((List<ContactPeople>) Util.webUtil.readObject(CommonData.SAVE_COMM_CONTACTS));
	}

	public void contactClick() {
		startActivity(new Intent(getActivity(), LocalContactActivity.class));
	}

	public void companyClick() {
		startActivity(new Intent(getActivity(), OrganCompanyActivity.class));
	}
}
