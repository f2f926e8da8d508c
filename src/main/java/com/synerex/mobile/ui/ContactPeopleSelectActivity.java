/*
 * Shows a grid of contact people passed in under the "listContacts" extra, with two extra cells at
 * the end: one that opens a contact picker and one that switches delete mode on and off. The
 * adapter and the activity hold the same list object whenever a list was passed in, so picks
 * merged from the picker and deletions made in the grid change the list that is later returned.
 * Leaving through the back key or the left title button puts that list back into the launching
 * intent and finishes with RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 人员选择
 */
public class ContactPeopleSelectActivity extends WrapActivity {
	
	/**
	 * Request code for the picker started from the add cell; onActivityResult merges picks only
	 * when this code comes back.
	 */
	public static final int SELECT_TASK_TAKEPART = 1;
	
	private GridView ocjGridView;
	/**
	 * Adapter for the grid; its photos list becomes the same object as taskPartStaffList in
	 * findView.
	 */
	private ImageAdapter showamemberdapter;
	/** 参与人员 */
	private List<ContactPeople> taskPartStaffList;

	/**
	 * The list is read before the layout and findView run, because findView hands it to the
	 * adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		if (intent != null) {
			taskPartStaffList = (List<ContactPeople>) intent.getExtras()
					.getSerializable("listContacts");
		}
		this.setContentView(R.layout.contact_people_select_gridview);
		findView();
	}
	
	/**
	 * Clears both title areas and adds one left button, which returns the current list as the
	 * result, just as the back key does.
	 */
	protected void initTopMenu(){
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView)findViewById(R.id.title_maintitle)).setText("允许查看位置人员");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ContactPeopleSelectActivity.this.getIntent();
				intent.putExtra("listContacts",
						(Serializable) taskPartStaffList);
				setResult(RESULT_OK, intent);
				ContactPeopleSelectActivity.this.finish();
			}
		});
	}

	/** 初始化组件及事件 */
	private void findView() {
		ocjGridView = (OCJGridView) this.findViewById(R.id.selectmember_gridview);
		showamemberdapter = new ImageAdapter(this);
		if (taskPartStaffList != null) {
			// Assigns the same list object rather than a copy, so later adds and removes through
			// the adapter also change taskPartStaffList.
			showamemberdapter.photos = (ArrayList<ContactPeople>) taskPartStaffList;
		}
		ocjGridView.setAdapter(showamemberdapter);
	}

	/** 添加联系人 */
	private void addContactPeople(ContactPeople value) {
		// 设置参与人员项可显示
		ocjGridView.setVisibility(View.VISIBLE);
		// 动态添加GridView项头像内容 图片及图片名称
		showamemberdapter.addPhoto(value);
		// Redraws the grid so the new contact appears before the add and toggle cells, which
		// always stay last.
		showamemberdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 选择的参与人员
				case SELECT_TASK_TAKEPART:
					{
						// A result without the list extra leaves the grid unchanged.
						if (data.getSerializableExtra("listContacts") == null) {
							return;
						}
						ocjGridView.setAdapter(showamemberdapter);
						ocjGridView.setFocusable(false);
						List<ContactPeople> newtakepartlist = (ArrayList<ContactPeople>) data
								.getSerializableExtra("listContacts");
						// New picks are merged only when a list came in with the launching intent;
						// otherwise the result is ignored.
						if (taskPartStaffList != null) {
							int isChongfuAdd = 0;
							// Each picked contact is added only if no held contact has the same
							// user id. With held ids A,B and picks B,C, only C is added. Added
							// contacts go into the shared list, so a second pick with the same id
							// inside one result is skipped too.
							for (ContactPeople cp : newtakepartlist) {
								for (int i = 0; i < taskPartStaffList.size(); i++) {
									ContactPeople cplocal = taskPartStaffList.get(i);
									if (cplocal.getUserId().equals(cp.getUserId())) {
										isChongfuAdd++;
										break;
									}
								}
								if (isChongfuAdd == 0) {
									addContactPeople(cp);
								}
								// Resets the match flag so the next picked contact is checked on
								// its own.
								isChongfuAdd = 0;
							}
						}
					}
				break;
			}
		}
	}

	// 删除联系人
	private void deleteImage(ContactPeople value) {
		// Removes the contact from the adapter and redraws, then removes it from the activity's
		// list as well.
		showamemberdapter.deletePhoto(value);
		showamemberdapter.notifyDataSetChanged();
		taskPartStaffList.remove(value);
	}
	
	/**
	 * Back key returns the current list with RESULT_OK and finishes; the event is still passed on
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = ContactPeopleSelectActivity.this.getIntent();
			intent.putExtra("listContacts", (Serializable) taskPartStaffList);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Positions 0 to size-1 are contacts, position size is the add cell and position size+1 is the
	 * delete-mode toggle.
	 */
	class ImageAdapter extends BaseAdapter {
		// 图片list
		private ArrayList<ContactPeople> photos = new ArrayList<ContactPeople>();
		private Context mContext;
		// 是否显示删除图标
		public boolean isShowDelete;

		public ImageAdapter(Context mContext) {
			this.mContext = mContext;
		}

		// 清空数据
		public void clearData() {
			photos.clear();
		}

		// 删除图片
		public void deletePhoto(ContactPeople photo) {
			photos.remove(photo);
		}

		// 添加一张图片
		public void addPhoto(ContactPeople photo) {
			photos.add(photo);
		}

		/**
		 * With 3 contacts this gives 5: positions 0 to 2 are contacts, 3 is add and 4 is the
		 * toggle.
		 */
		public int getCount() {
			// +2为末尾的添加和删除两个按钮项
			return photos.size() + 2;
		}

		/**
		 * Only valid for contact positions; getView calls it only there, since the two trailing
		 * positions have no list entry.
		 */
		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a cell only when no recycled view is given and keeps its child views in a
		 * ViewHolder tag, so every branch below must reset each field it uses.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.task_takepart_member, null);
				holder = new ViewHolder();
				holder.show_photo = (RoundImage) convertView.findViewById(R.id.task_takepart_iv);
				holder.task_takepart_tv = (TextView) convertView.findViewById(R.id.task_takepart_name_tv);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.delete_markView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.show_photo.setVisibility(View.VISIBLE);
			// 最后一项显示减号图片 点击切换删除模式
			if (position == getCount() - 1) {
				// With no contacts the toggle image is hidden, since there is nothing to delete.
				// Every cell's image is made visible above, so a recycled cell does not stay
				// hidden.
				if (photos.size() > 0) {
					holder.show_photo.setImageResource(R.drawable.member_sub);
					holder.deleteView.setVisibility(View.GONE);
				} else {
					holder.show_photo.setVisibility(View.GONE);
				}
				// Flips isShowDelete and redraws, so every contact cell shows or hides its delete
				// mark.
				holder.show_photo
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (!showamemberdapter.isShowDelete) {
									showamemberdapter.isShowDelete = true;
									showamemberdapter.notifyDataSetChanged();
								} else {
									showamemberdapter.isShowDelete = false;
									showamemberdapter.notifyDataSetChanged();
								}
							}
						});
				holder.task_takepart_tv.setText("");
			} else if (position == getCount() - 2) {
				// The add cell always shows the plus image with no mark and no name.
				holder.show_photo.setImageResource(R.drawable.member_add);
				holder.deleteView.setVisibility(View.GONE);
				holder.task_takepart_tv.setText("");
				holder.show_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (showamemberdapter != null) {
							// Leaves delete mode before opening the picker.
							showamemberdapter.isShowDelete = false;
						}
						/* 选定参与人员界面 */
						Intent intent_takepart = new Intent(
								ContactPeopleSelectActivity.this,
								NewSelectContactActivity.class);
						Bundle bundle_takepart = new Bundle();
						bundle_takepart.putString("whichSelect", "takepart");
						bundle_takepart.putString("dojob", "chat");
						intent_takepart.putExtras(bundle_takepart);
						// The picker's answer comes back through onActivityResult with request
						// code SELECT_TASK_TAKEPART.
						startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);
					}
				});
			} else {
				final ContactPeople cp = (ContactPeople) getItem(position);
				// The delete mark follows the adapter-wide delete mode.
				if (showamemberdapter.isShowDelete) {
					holder.deleteView.setVisibility(View.VISIBLE);
				} else {
					holder.deleteView.setVisibility(View.GONE);
				}
				holder.show_photo
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// In delete mode a tap removes this contact; otherwise it opens
								// its details with editing turned off.
								if (showamemberdapter.isShowDelete) {
									deleteImage(cp);
								} else {
									/**
									 * 点击参与人员头像 跳转到联系人详情
									 */
									Intent intent = new Intent();
									Bundle bundleContact = new Bundle();
									bundleContact.putSerializable("contact", cp);
									bundleContact.putBoolean("edit", false);
									intent.putExtras(bundleContact);
									intent.setClass(cta,ContactDetailActivity.class);
									startActivity(intent);
								}
							}
						});
				holder.task_takepart_tv.setText(cp.getUserName());
				// A head id of "1" uses a bundled icon: female for gender "1", male for "0" or any
				// other or missing gender.
				if (cp.getHeadId().equals("1")) {
					if (cp.getGender() != null && cp.getGender().equals("0")) {
						holder.show_photo.setImageResource(R.drawable.male_icon);
					} else if (cp.getGender() != null && cp.getGender().equals("1")) {
						holder.show_photo.setImageResource(R.drawable.female_icon);
					} else {
						holder.show_photo.setImageResource(R.drawable.male_icon);
					}
				} else {
					// 如果头像不是系统默认头像 则根据网络URL显示
					if (cp.getGender() != null && cp.getGender().equals("0")) {
						// Any other head id is appended to the download address, and the loader
						// display options are picked by gender.
						ImageLoader.getInstance().displayImage(
								"http://www.images.example/rest/download/" + cp.getHeadId(),
								holder.show_photo, Util.getMaleContactsViewPagerOption());
					} else if (cp.getGender() != null && cp.getGender().equals("1")) {
						ImageLoader.getInstance().displayImage(
								"http://www.images.example/rest/download/" + cp.getHeadId(),
								holder.show_photo, Util.getFemaleContactsViewPagerOption());
					} else {
						ImageLoader.getInstance().displayImage(
								"http://www.images.example/rest/download/" + cp.getHeadId(),
								holder.show_photo, Util.getContactsViewPagerOption());
					}
				}
			}
			return convertView;
		}

		/**
		 * Holds the avatar, name and delete-mark views of one inflated cell so that recycled cells
		 * skip findViewById.
		 */
		public class ViewHolder {
			public RoundImage show_photo;
			public TextView task_takepart_tv;
			public ImageView deleteView;
		}
	}
}
