/*
 * Shows a two-level company and department picker. On creation it builds an OrganCompany bound to
 * this activity's handler and asks it for the first, company level. The handler acts on a message
 * with what 2, arg1 5 or 6 and an OrganCompany as obj: it refills the shared cpList, then rebuilds
 * the ExpandableListView adapter and the header texts. Each group row is a company and its
 * children are that company's departments. Binding a child copies the company id and name into the
 * department record. The title bar's finish button returns selectedCp to the caller as RESULT_OK
 * and closes the screen.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.OrganCompany;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DimenUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择公司、部门界面
 */
@SuppressLint("HandlerLeak")
public class SelectCompanyDepartmentActivity extends WrapActivity {

	private TextView organName_tv;
	private TextView organ_number_tv;
	private ExpandableListView organ_list;
	/**
	 * Shared list that the handler clears and refills on each result; the adapter is given this
	 * same list object, not a copy.
	 */
	private List<ContactPeople> cpList;// 公司列表
	/**
	 * Returned to the caller under the extra key ContactPeople when the finish button is pressed.
	 */
	private ContactPeople selectedCp;//选中对象
	private CheckBox selectedCb;//选中的checkbox
	private OrganCompany ocompany;
	
	/**
	 * Created when the activity is constructed, so it runs on the UI thread and may touch views
	 * directly; every message other than what 2 with arg1 5 or 6 carrying an OrganCompany is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				switch (msg.arg1) {
				case 5:
				case 6:
					if (msg.obj instanceof OrganCompany) {
						OrganCompany tc = (OrganCompany) msg.obj;
						// Clearing before adding means a new result replaces the previous records
						// instead of being appended to them.
						cpList.clear();
						cpList.addAll(tc.getRecords());
						// The result's region name and count fill the header above the list.
						setListData(cpList, tc.getRegionName(), tc.getRegionNum());
					}
					break;
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_company_department);
		// Views must be looked up before initData starts a request, because a handled result
		// writes into organName_tv, organ_number_tv and organ_list.
		initComponents();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// cpList and ocompany must exist before getData runs, since getData calls ocompany and the
		// handler copies results into cpList.
		cpList = new ArrayList<ContactPeople>();
		ocompany = new OrganCompany(handler);
		// Page 1 is the company level; action 5 is one of the two arg1 values the handler accepts.
		getData(1, 5);//1--从公司开始表示第一层
	}

	/**
	 * 初始化各个组件
	 */
	private void initComponents() {
		organName_tv = (TextView) findViewById(R.id.organName_tv);// 公司or部门名称
		organ_number_tv = (TextView) findViewById(R.id.organ_number_tv);// 人数
		organ_list = (ExpandableListView) findViewById(R.id.organ_list);// 公司or部门详情
		
	}

	/**
	 * 设置扩展列表里的数据
	 *
	 * @param list
	 * @param organName 公司or部门名称
	 * @param organNum 人数
	 */
	private void setListData(List<ContactPeople> list, String organName, String organNum){
		// A new adapter is built over the list on every result instead of updating the existing
		// one.
		EListAdapter adapter = new EListAdapter(cta, list);
		organ_list.setAdapter(adapter);
		organName_tv.setText(organName);
		organ_number_tv.setText(organNum);
	}
	
	  /***
	   * 获取数据
	   *
	   * @param pageIndex 第几页
	   * @param action 请求类型
	   */
	  public void getData(int pageIndex, int action) {
	    // Without a connection no request is made and only a dialog is shown, so the list keeps
	    // what it had.
	    PhoneState phoneState = new PhoneState(cta);// 判断网络是否连接
	    if (phoneState.isConnectedToInternet()) {
	      // timestamp and sign both derive from this one time string: timestamp is its bytes in
	      // Base64, and sign is the Base64 of the MD5 text of a fixed prefix joined to it.
	      String time = Util.formatTimeString();// 时间戳
	      String timestamp = Base64Utils.encode(time.getBytes());// 时间戳base64(放在参数里发送过去)
	      String sign = "server" + time;// 签名字符串
	      String md5 = Util.md5(sign);
	      String signBase64 = Base64Utils.encode(md5.getBytes());// 最终签名

	      JSONObject paramJson = new JSONObject();
	      try {
	        paramJson.put("timestamp",timestamp);
	        paramJson.put("sign",signBase64);
	        paramJson.put("service_Type","SearchService");
	        paramJson.put("service_Method","comDepartFromUserList");
					// The logged-in user's id from shared preferences; an empty string is sent
					// when none is stored.
					paramJson.put("id",cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
	        // Any return value is unused here; the list changes only when the handler receives an
	        // OrganCompany.
	        ocompany.getData(paramJson,pageIndex,action);
	      } catch (JSONException e) {
	        e.printStackTrace();
	      }
	    } else {
	      showDialog("请检查网络状态是否正常", this);
	    }
	  }	

	  /**
	   * 顶部菜单条
	   */
	  @Override
	  protected void initTopMenu() {
	    // The inherited bar is emptied on both sides first, so this screen's buttons do not stack
	    // onto the base class's ones.
	    super.initTopMenu();
	    leftTitle.removeAllViews();
	    rightTitle.removeAllViews();
	    TextView tv_center = (TextView) findViewById(R.id.title_maintitle);
	    tv_center.setText("选择部门");

	    Button button = addLeftButton();
	    button.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	        finish();
	      }
	    });

	    // The right-hand text is the finish action, returning selectedCp with RESULT_OK.
	    TextView tv_faqi = addRightButton();
	    tv_faqi.setOnClickListener(new View.OnClickListener() {

	      @Override
	      public void onClick(View v) {
	        Intent data = new Intent();
	        data.putExtra("ContactPeople", selectedCp);
	        setResult(Activity.RESULT_OK, data);
	        finish();
	      }
	    });
	  }

	  @Override
	  public TextView addRightButton() {
	    // tv_finish comes from the base class; it is made visible and labelled 完成 before being
	    // added to the right title area.
	    tv_finish.setVisibility(View.VISIBLE);
	    tv_finish.setText("完成");
	    rightTitle.addView(tv_finish);
	    return tv_finish;
	  }

	  @Override
	  public Button addLeftButton() {
	    Button backBtn = new Button(this);

	    setImageByOriginalSize(backBtn, R.drawable.return_btn_selector, leftTitle);
	    // Only the left padding is scaled by density through DimenUtil.dip; the other three values
	    // are raw pixels.
	    leftTitle.setPadding(DimenUtil.dip(this,10), 4, 10, 4);
	    leftTitle.addView(backBtn);
	    backBtn.setGravity(Gravity.LEFT);
	    return backBtn;
	  }
	
	/**
	 * 公司部门ExpandableListView适配器
	 */
	private class EListAdapter extends BaseExpandableListAdapter {
		/**
		 * groups is the list passed in, so in this activity it is cpList itself and changes to
		 * cpList show through here.
		 */
		private Context context;
		private List<ContactPeople> groups;

		public EListAdapter(Context context, List<ContactPeople> groups) {
			this.context = context;
			this.groups = groups;
		}

		/** 获取组子项数据 */
		@Override
		public ContactPeople getChild(int groupPosition, int childPosition) {
			// Children are the group's department list; an index past its end throws from the
			// list's get.
			return groups.get(groupPosition).getDepartmentList().get(childPosition);
		}

		/** 获取组子项id */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions and hasStableIds is false, so an id does not follow a record
			// when the data changes.
			return childPosition;
		}

		/** 获取每组子项的个数 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getDepartmentList().size();
		}

		/** 获取组数据 */
		@Override
		public ContactPeople getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		/** 获取组个数 */
		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/** 创建组View */
		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder gholder;
			// A row is inflated only when no recycled view is given; the holder kept in the tag
			// avoids repeated findViewById calls on reuse.
			if (convertView == null) {
				gholder = new GroupHolder();
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.organ_item, null);
				gholder.organ_layout = (RelativeLayout) convertView.findViewById(R.id.organ_layout);// 整个布局
				gholder.organ_name = (TextView) convertView.findViewById(R.id.organ_name);// company
				// name
				gholder.organ_number = (TextView) convertView.findViewById(R.id.organ_number);// people
				// number
				convertView.setTag(gholder);
			} else {
				gholder = (GroupHolder) convertView.getTag();
			}
			final ContactPeople group = getGroup(groupPosition);
			gholder.organ_name.setText(group.getCompanyName());
			// The head count is shown in brackets, so num 12 is displayed as (12人).
			gholder.organ_number.setText("(" + group.getNum() + "人)");
			// The listener is set again on each bind because a reused row may now show another
			// group; it captures isExpanded as it was at bind time to choose between collapsing
			// and expanding.
			gholder.organ_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isExpanded) {
						organ_list.collapseGroup(groupPosition);
					} else {
						organ_list.expandGroup(groupPosition);
					}
				}
			});
			return convertView;
		}

		/** 创建子View */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ChildHolder cholder;
			if (convertView == null) {
				cholder = new ChildHolder();
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.organ_child_item, null);
				cholder.organ_child_layout = (RelativeLayout) convertView.findViewById(R.id.organ_child_layout);// 整个布局
				cholder.organ_child_name = (TextView) convertView.findViewById(R.id.organ_child_name);// department
				// name
				cholder.organ_child_number = (TextView) convertView.findViewById(R.id.organ_child_number);// people
				// number
				convertView.setTag(cholder);
			} else {
				cholder = (ChildHolder) convertView.getTag();
			}
			ContactPeople child = getChild(groupPosition, childPosition);
			// 部门记录所属公司的id与name
			child.setCompanyId(getGroup(groupPosition).getCompanyId());
			child.setCompanyName(getGroup(groupPosition).getCompanyName());
			cholder.organ_child_name.setText(child.getDepartmentName());
			cholder.organ_child_number.setText("(" + child.getNum() + "人)");
			return convertView;
		}

		/** 是否能被选中 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets department rows receive child clicks.
			return true;
		}

		/** Group缓存 */
		class GroupHolder {
			RelativeLayout organ_layout;
			TextView organ_name;
			TextView organ_number;
			
		}

		/** Child缓存 */
		class ChildHolder {
			RelativeLayout organ_child_layout;
			TextView organ_child_name;
			TextView organ_child_number;
		}

	}
}
