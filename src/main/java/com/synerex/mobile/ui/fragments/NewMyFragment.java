/*
 * Profile-tab fragment that shows the logged-in user's header and links to settings, invite and
 * contact detail. After the activity is created it runs initComponents, which fills the header
 * once from preferences and the cached login contact and registers click listeners. It then asks
 * MainActivity to refresh its unread label. The header is filled only when the activity is
 * created, not on resume, no user logs are written, and the second line shows the region name.
 */
package com.synerex.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.ui.ContactDetailActivity;
import com.synerex.mobile.ui.MainActivity;
import com.synerex.mobile.ui.ReceiveJoinActivity;
import com.synerex.mobile.ui.SettingActivity;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("ValidFragment")
public class NewMyFragment extends Fragment {
	private ImageView menu_user_head;
	private TextView menu_user_name;
	private TextView menu_user_position_tv;
	private AppContext cta;


	public NewMyFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_charge_my_fragment, container, false);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after super.onActivityCreated, when this fragment's layout is in the activity
		// so findViewById resolves; the following cast requires the host to be MainActivity.
		initComponents();

		((MainActivity) getActivity()).updateUnreadLabel();

	}

	/**
	 * Binds the header views and click handlers. If a contact cache exists but reads as null, the
	 * header keeps its fallback values and the click listeners are still set.
	 */
	private void initComponents() {
		cta = (AppContext) getActivity().getApplicationContext();

		menu_user_head = (ImageView) getActivity().findViewById(R.id.menu_user_head);

		menu_user_name = (TextView) getActivity().findViewById(R.id.menu_user_name);
		// Shows the preference name, or an empty string, until a cached contact supplies its own
		// name below.
		menu_user_name.setText(cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""));
		menu_user_position_tv = (TextView) getActivity().findViewById(R.id.menu_user_position_tv);
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {

			ContactPeople contact = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
			if (contact != null) {

			// Same avatar order: head id "1" or "18" picks a bundled drawable, otherwise the
			// server image loads with male, female or default options by gender "0", "1" or other.
			if (contact.getHeadId().equals("1")) {
				menu_user_head.setImageResource(R.drawable.male_icon);
			} else if (contact.getHeadId().equals("18")) {
				menu_user_head.setImageResource(R.drawable.female_icon);
			} else if (contact.getGender() != null && contact.getGender().equals("0")) {
				ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + contact.getHeadId(), menu_user_head, Util.getMaleContactsViewPagerOption());
			} else if (contact.getGender() != null && contact.getGender().equals("1")) {
				ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + contact.getHeadId(), menu_user_head, Util.getFemaleContactsViewPagerOption());
			} else {
				ImageLoader.getInstance().displayImage("http://www.server.example/rest/download/" + contact.getHeadId(), menu_user_head, Util.getContactsViewPagerOption());
			}
			menu_user_name.setText(contact.getUserName());
			// TextUtils.isEmpty treats both null and "" as empty, so either leaves the layout's
			// text shown.
			if (!TextUtils.isEmpty(contact.getRegionName())) {
				menu_user_position_tv.setText(contact.getRegionName());
			}
			}
		}

		// Settings and invite open directly, with no logging.
		getActivity().findViewById(R.id.menu_set_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});

		getActivity().findViewById(R.id.menu_yaoqing_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), ReceiveJoinActivity.class);
				startActivity(intent);
			}
		});

		menu_user_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read at click time so a cache written after initComponents still reaches the
				// detail screen.
				if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {

					ContactPeople cp = (ContactPeople) Util.webUtil.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					if (cp != null) {
						Intent intent = new Intent();
						Bundle bundleContact = new Bundle();
						bundleContact.putSerializable("contact", cp);
						intent.putExtras(bundleContact);
						// The intent is built with the activity context, and the contact goes into
						// the extras under "contact".
						intent.setClass(getActivity(), ContactDetailActivity.class);
						startActivity(intent);
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards the result to the superclass; the fragment does not act on any request
		// code.
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
	}

}
