/*
 * Lets the user choose who can see an item: either public, or a set of departments and groups
 * shown as check rows. initUI seeds the rows from the launching intent's "isPublic", "DepartList"
 * and "GroupList" extras, or from the cached login user's department. SelectDepartmentActivity and
 * SelectGroupActivity results add more rows through onActivityResult. Each row's tag holds its
 * state, "0" checked and "1" unchecked, and the selected lists follow the checked rows while the
 * isPublic flag and the public_status_tv icon are kept in step. The finish button returns the flag
 * and, when not public, both selected lists.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectVisibleActivity extends WrapActivity {
	/**
	 * Every department that has a row, checked or not; addDepartment checks it to reject duplicate
	 * department ids.
	 */
	private List<Depart> departList; // 部门列表
	private List<Depart> selectedDepartList; // 选中的部门列表
	private List<ContactPeople> selectGroupList;// 选中的群列表
	private List<ContactPeople> groupList; // 群列表
	private LinearLayout department_ll; // 部门
	private LinearLayout group_ll; // 群
	/**
	 * Rows for both departments and groups, created on the first add; doPublicStatus walks it to
	 * uncheck every row.
	 */
	private List<TextView> department_tv_list; // 部门或群tv
	private TextView public_status_tv; // 公开tv
	/**
	 * Mirrors the public_status_tv icon; adding a checked row or toggling any row turns it off.
	 */
	private boolean isPublic = false;

	/**
	 * Request codes for the two picker activities, matched again in onActivityResult.
	 */
	private final int SELECT_DEPARTMENT = 1;
	private final int SELECT_GROUP = 2;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_visiable);
		departList = new ArrayList<Depart>();
		selectedDepartList = new ArrayList<Depart>();
		selectGroupList = new ArrayList<ContactPeople>();
		groupList = new ArrayList<ContactPeople>();
		// Views must be bound before initUI, because addDepartment writes into department_ll and
		// public_status_tv.
		initComponents();
		initUI();
	}

	private void initComponents() {
		department_ll = (LinearLayout) findViewById(R.id.department_ll);
		group_ll = (LinearLayout) findViewById(R.id.group_ll);
		public_status_tv = (TextView) findViewById(R.id.public_status_tv);

	}

	private void initUI() {
		Intent intent = getIntent();
		String isPublic = intent.getStringExtra("isPublic");
		// A missing extra counts as non-public. The flag is set before any row is added so that
		// addDepartment sees the right state.
		if (isPublic == null || "0".equals(isPublic)) {
			this.isPublic = false;
			List<Depart> DepartList = (List<Depart>) intent
					.getSerializableExtra("DepartList");
			List<ContactPeople> GroupList = (List<ContactPeople>) intent
					.getSerializableExtra("GroupList");
			// With no departments passed in, the current user's own department is added as an
			// unchecked row, but only if the login user is cached.
			if (DepartList == null || DepartList.isEmpty()) {

				if (Util.webUtil
						.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
					ContactPeople currentUser = (ContactPeople) Util.webUtil
							.readObject(CommonData.SAVE_LOGIN_USER_DATA);
					Depart depart = new Depart();
					depart.setName(currentUser.getDepartmentName());
					depart.setDepartmentId(currentUser.getDepartId());
					addDepartment(depart, true);
				}
			} else {
				for (int i = 0; i < DepartList.size(); i++) {
					addDepartment(DepartList.get(i), false);
				}
			}

			// Group rows are added after the department rows, and each one passed in starts
			// checked.
			if (GroupList != null && !GroupList.isEmpty()) {
				for (int i = 0; i < GroupList.size(); i++) {
					addDepartment(GroupList.get(i), false);
				}
			}
		} else {
			// In the public case the user's department is added with bNotCanCancel true, so it
			// starts unchecked and leaves isPublic on.
			this.isPublic = true;
			public_status_tv.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.photo_select), null,
					null, null);
			if (Util.webUtil.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
				ContactPeople currentUser = (ContactPeople) Util.webUtil
						.readObject(CommonData.SAVE_LOGIN_USER_DATA);
				Depart depart = new Depart();
				depart.setName(currentUser.getDepartmentName());
				depart.setDepartmentId(currentUser.getDepartId());
				addDepartment(depart, true);
			}
		}
	}

	/**
	 * Dispatches clicks by view id: the public row toggles public mode, and the other two open
	 * pickers whose results come back through onActivityResult.
	 */
	public void Onclick(View view) {
		switch (view.getId()) {
		case R.id.public_status_tv:
			doPublicStatus(view);
			break;
		case R.id.other_department_status_tv:

			Intent intent = new Intent(SelectVisibleActivity.this,
					SelectDepartmentActivity.class);
			startActivityForResult(intent, SELECT_DEPARTMENT);
			break;

		case R.id.other_group_tv:

			Intent GroupIntent = new Intent(SelectVisibleActivity.this,
					SelectGroupActivity.class);
			startActivityForResult(GroupIntent, SELECT_GROUP);
			break;

		default:
			break;
		}
	}

	/**
	 * Adds one department row unless its id is empty or already in departList. With bNotCanCancel
	 * false the row starts checked (tag "0"), goes into selectedDepartList and ends public mode;
	 * with true it starts unchecked (tag "1") and public mode is left alone. A 1dp divider follows
	 * each row.
	 */
	private void addDepartment(final Depart d, boolean bNotCanCancel) {
		if (!TextUtils.isEmpty(d.getDepartmentId())) {
			for (Depart depart : departList) {
				if (depart.getDepartmentId().equals(d.getDepartmentId()))
					return;
			}

			TextView tv = new TextView(this);
			// Only a checked row conflicts with public mode, so the unchecked row added in
			// initUI's public branch keeps the public icon.
			if (isPublic && bNotCanCancel == false) {
				public_status_tv.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.photo_no_select),
						null, null, null);
				isPublic = false;
			}
			tv.setCompoundDrawablePadding(DimenUtil.dip(SelectVisibleActivity.this,5));
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			setPadding(tv, 10, 15, 10, 15);
			tv.setBackgroundResource(R.drawable.item_click_selector);
			tv.setLayoutParams(layoutParams);
			tv.setText(d.getName());
			tv.setTextColor(getResources().getColor(R.color.black));
			setTextSize(tv, R.dimen.text_six);
			department_ll.addView(tv);
			if (department_tv_list == null)
				department_tv_list = new ArrayList<TextView>();
			department_tv_list.add(tv);
			// departList keeps every row's department, so a later duplicate is skipped even when
			// this row is unchecked.
			departList.add(d);
			if (bNotCanCancel == false) {
				tv.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.photo_select), null, null, null);
				tv.setTag("0");
				selectedDepartList.add(d);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(getResources()
						.getDrawable(R.drawable.photo_no_select), null, null,
						null);
				tv.setTag("1");
			}
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					DimenUtil.dip2px(this, 1)));
			view.setBackgroundColor(getResources()
					.getColor(R.color.message_bottom));
			department_ll.addView(view);

			// setStatus flips the tag first, so the tag read here is the new state: a row tagged
			// "1" becomes "0" and its department is appended to selectedDepartList.
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setStatus(v);

					if ("0".equals(v.getTag()))
						selectedDepartList.add(d);
					else
						selectedDepartList.remove(d);
				}
			});
		}

	}

	/**
	 * Group counterpart of the department overload, keyed by group id and adding its row to
	 * group_ll. Unlike that overload, it ends public mode even when bNotCanCancel is true.
	 */
	private void addDepartment(final ContactPeople d, boolean bNotCanCancel) {
		// 检查是否有重复
		for (ContactPeople depart : groupList) {
			if (depart.getGroupId().equals(d.getGroupId()))
				return;
		}

		TextView tv = new TextView(this);
		if (isPublic) {
			public_status_tv.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.photo_no_select),
					null, null, null);
			isPublic = false;
		}
		tv.setCompoundDrawablePadding(DimenUtil.dip(SelectVisibleActivity.this,5));
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		setPadding(tv, 10, 15, 10, 15);
		tv.setBackgroundResource(R.drawable.item_click_selector);
		tv.setLayoutParams(layoutParams);
		tv.setText(d.getGroupname());
		tv.setTextColor(getResources().getColor(R.color.black));
		setTextSize(tv, R.dimen.text_six);
		group_ll.addView(tv);
		if (department_tv_list == null)
			department_tv_list = new ArrayList<TextView>();
		department_tv_list.add(tv);
		groupList.add(d);
		if (bNotCanCancel == false) {
			tv.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.photo_select), null, null, null);
			tv.setTag("0");
			selectGroupList.add(d);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.photo_no_select), null, null, null);
			tv.setTag("1");
		}
		View view = new View(this);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				DimenUtil.dip2px(this, 1)));
		view.setBackgroundColor(getResources().getColor(R.color.message_bottom));
		department_ll.addView(view);

		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setStatus(v);
				// As with department rows, the tag already holds the new state, so a now-checked
				// group is added and a now-unchecked one removed.
				if ("0".equals(v.getTag()))
					selectGroupList.add(d);
				else
					selectGroupList.remove(d);
			}
		});
	}

	/**
	 * Toggles one row: a null or "1" tag becomes checked "0", and anything else becomes unchecked
	 * "1". Touching any row also leaves public mode.
	 */
	private void setStatus(View v) {
		if (isPublic) {
			public_status_tv.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.photo_no_select),
					null, null, null);
			isPublic = false;
		}

		if (v.getTag() == null || "1".equals(v.getTag())) {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.photo_select), null,
					null, null);
			v.setTag("0");
		} else {
			((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.photo_no_select),
					null, null, null);
			v.setTag("1");
		}
	}

	/**
	 * Turning public on unchecks every row and empties both selected lists but keeps departList
	 * and groupList, so the rows stay on screen and can be checked again. Turning it off only
	 * changes the icon and the flag.
	 */
	private void doPublicStatus(View v) {
		if (!isPublic) {
			public_status_tv.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.photo_select), null,
					null, null);
			isPublic = true;

			if (department_tv_list != null) {
				for (TextView tv : department_tv_list) {
					tv.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.photo_no_select), null, null,
							null);
					tv.setTag("1");
				}
			}
			selectedDepartList.clear();
			selectGroupList.clear();
		} else {
			public_status_tv.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.photo_no_select),
					null, null, null);
			isPublic = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker adds nothing. Each returned department or group is added checked,
		// which also ends public mode; ids already shown are skipped.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_DEPARTMENT) {
				if (data == null)
					return;
				List<Depart> list = (List<Depart>) data
						.getSerializableExtra("DEPARTMENTLIST");
				if (list != null && !list.isEmpty()) {
					for (Depart d : list) {
						addDepartment(d, false);
					}
				}
			}

			// Both checks run, but a request code matches at most one of them.
			if (requestCode == SELECT_GROUP) {
				if (data == null)
					return;
				List<ContactPeople> list = (List<ContactPeople>) data
						.getSerializableExtra("GroupList");
				if (list != null && !list.isEmpty()) {
					for (ContactPeople d : list) {
						addDepartment(d, false);
					}
				}
			}
		}

	}

	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);
		return tv_finish;
	}

	@Override
	public Button addLeftButton() {
		Button backBtn = new Button(this);
		setImageByOriginalSize(backBtn, R.drawable.return_btn_selector,
				leftTitle);
		leftTitle.setPadding(DimenUtil.dip(SelectVisibleActivity.this,10),4,10,4);
		leftTitle.addView(backBtn);
		backBtn.setGravity(Gravity.LEFT);
		return backBtn;
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		// Clears the title bars the base class filled before adding this screen's own buttons.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView mianTitle = (TextView) findViewById(R.id.title_maintitle);
		mianTitle.setText("可见范围");
		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectVisibleActivity.this.finish();
			}
		});

		TextView tv_faqi = addRightButton();
		tv_faqi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When public, no lists are put in the intent, so the caller gets only "IsPublic";
				// this key differs in case from the "isPublic" extra read in initUI.
				Intent intent = new Intent();
				intent.putExtra("IsPublic", isPublic);
				if (!isPublic) {
					intent.putExtra("DEPARTMENTLIST",
							(Serializable) selectedDepartList);
					intent.putExtra("GROUPLIST",
							(Serializable) selectGroupList);
				}
				
				setResult(RESULT_OK,intent);
				SelectVisibleActivity.this.finish();
			}
		});
	}

	@Override
	protected void setTextSize(TextView view, int resource_id) {
		// Takes the dimension already resolved to pixels and sets it with COMPLEX_UNIT_PX, so the
		// density scaling is not applied twice.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(resource_id));
	}

	@Override
	protected void setPadding(View view, int left, int top, int right,
			int bottom) {
		// The arguments are dp values; each is converted to pixels, because View.setPadding takes
		// pixels.
		int pxLeft = DimenUtil.dip2px(this, left);
		int pxTop = DimenUtil.dip2px(this, top);
		int pxRight = DimenUtil.dip2px(this, right);
		int pxBottom = DimenUtil.dip2px(this, bottom);
		view.setPadding(pxLeft, pxTop, pxRight, pxBottom);
	}
}
