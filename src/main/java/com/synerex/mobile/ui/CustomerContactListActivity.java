/*
 * Shows the logged-in user's customer contacts in a list and lets the user open a contact's
 * details or text or call the contact. onCreate lays out the views, then starts
 * GetCustomerContactTask only when the device is online. The task posts a signed JSON request off
 * the UI thread and parses the returned searchUserList into CustomerContacter objects. On the UI
 * thread it gives them to the shared adapter, or it swaps the list for a blank prompt when no
 * contacts come back. Each row's more button opens a popup whose two icons start an SMS or a phone
 * call.
 */
package com.synerex.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.CustomerContacter;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.CootastWindow;
import com.synerex.mobile.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerContactListActivity extends WrapActivity
{
	// 客户联系人列表
	private ListView contactList_lv;
	/**
	 * Shown in place of the list only when the server answers with success but no contacts.
	 */
	private LinearLayout blank_prom_icon_ll;
	// 联系人列表的适配器
	private CustomerContactAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_records);
		// Must run before the task starts, because onPostExecute uses adapter, contactList_lv and
		// blank_prom_icon_ll.
		initComponents();
		// When offline, no request is made and the list stays empty behind a toast.
		if (new PhoneState(cta).isConnectedToInternet())
		{

			// A fresh task is needed, since an AsyncTask instance can be executed only once.
			new GetCustomerContactTask().execute();

		} else
		{
			Toast.makeText(CustomerContactListActivity.this, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
		}		 
	}
	
	/**
	 * 控件初始化
	 */
	private void initComponents()
	{
		// 初始化
		contactList_lv = (ListView) findViewById(R.id.visitList_lv);
		blank_prom_icon_ll = (LinearLayout) findViewById(R.id.blank_prom_icon_ll);
		
		contactList_lv.setDivider(getResources().getDrawable(R.drawable.line));
		adapter =new CustomerContactAdapter();
		contactList_lv.setAdapter(adapter);
		
		contactList_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(CustomerContactListActivity.this, ContactPeopleDetailActivity.class);
				// Passes the tapped contact object itself, so the detail screen reads it back
				// under the key "CUSTOMERCONTACTER".
				intent.putExtra("CUSTOMERCONTACTER", adapter.getItem(position));
				startActivity(intent);
			}
		});
	}
	
	/** 标题上的控件 */
	@Override
	protected void initTopMenu()
	{
		super.initTopMenu();
		// Clears whatever the base class placed in both title areas before this screen adds its
		// own back button.
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();

		TextView tvCurrentActivity = (TextView) findViewById(R.id.title_maintitle);
		tvCurrentActivity.setText("客户联系人");
		Button leftSubmitBtn = addLeftButton();
		leftSubmitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CustomerContactListActivity.this.finish();
			}
		});
	}
	
	/*
	 * 联系人列表的适配器
	 */
		private class CustomerContactAdapter extends BaseAdapter
		{
			/**
			 * Starts empty so getCount returns 0 and the list draws nothing until data arrives.
			 */
			private  List<CustomerContacter> contactLists=new ArrayList<CustomerContacter>();
			 public CustomerContactAdapter()
			{
				super();
			}
			/**
			 * Takes the caller's list by reference rather than copying it, then makes the ListView
			 * redraw all rows.
			 */
			public void setLists(List<CustomerContacter> list){
				 contactLists = list;
				notifyDataSetChanged();
			}
			@Override
			public int getCount()
			{
				return contactLists.size();

			}

			@Override
			public CustomerContacter getItem(int position)
			{
				return contactLists.get(position);
			}

			@Override
			public long getItemId(int id)
			{
				// The row position doubles as the item id.
				return id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				Holder holder;
				// A new row builds a Holder, which inflates the layout and finds its child views
				// once. The Holder is stored as the tag so recycled rows skip that work.
				if (convertView == null)
				{
					holder = new Holder();
					convertView = holder.view;
					convertView.setTag(holder);
				} else
				{
					holder = (Holder) convertView.getTag();
				}

				final CustomerContacter cc = getItem(position);
				// The head id chooses the avatar: "1" gives the male icon, "18" the female icon,
				// and any other non-empty value is loaded by Util.updateImageView with the male
				// icon as fallback. An empty value also gives the male icon.
				if (!StringUtils.isNullOrEmpty(cc.getHeadId()))
				{
					if ("1".equals(cc.getHeadId()))
					{
						holder.headicon_iv.setImageResource(R.drawable.male_icon);
					} else if ("18".equals(cc.getHeadId()))
					{
						holder.headicon_iv.setImageResource(R.drawable.female_icon);
					} else
					{
						Util.updateImageView(holder.headicon_iv, cc.getHeadId(), R.drawable.male_icon);
					}
				} else
				{
					holder.headicon_iv.setImageResource(R.drawable.male_icon);
				}

				if (!TextUtils.isEmpty(cc.getUsername()))
				{
					holder.name_tv.setText(cc.getUsername());
				}
				if (!TextUtils.isEmpty(cc.getCustomerName()))
				{
					holder.customName_tv.setText(cc.getCustomerName());
				}

				// The more button is shown only for contacts with a mobile number.
				if (TextUtils.isEmpty(cc.getMobilephone()))
				{
					holder.more_tv.setVisibility(View.GONE);
				} else
				{
					holder.more_tv.setVisibility(View.VISIBLE);
				}

				// Rebound on every call so a recycled row acts on the contact now at this
				// position, not on the one it showed before.
				holder.more_tv.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View view)
					{
						showSelectPop(view, cc);
					}
				});

				return convertView;
			}

			class Holder
			{
				/**
				 * Field initializers run top to bottom, so view is inflated before the
				 * findViewById lookups below use it.
				 */
				View view = LayoutInflater.from(CustomerContactListActivity.this).inflate(R.layout.customer_contact_item, null);
				TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
				TextView customName_tv = (TextView) view.findViewById(R.id.customName_tv);
				TextView more_tv = (TextView) view.findViewById(R.id.more_tv);
				ImageView headicon_iv = (ImageView) view.findViewById(R.id.headicon_iv);
			}
		}

		/**************************************************************************************************
		 * 请求客户联系人数据任务
		 ***************************************************************************************************/
		private class GetCustomerContactTask extends AsyncTask<Void, Void, String>
		{

			// 对话框
			private WaitDialog waitDlg;
			/**
			 * Stays null until doInBackground parses a successful response; onPostExecute treats
			 * null like an empty list.
			 */
			private List<CustomerContacter> lists;

			@Override
			protected void onPreExecute()
			{
				// The dialog is built once per task and reused if onPreExecute runs again.
				if (null == waitDlg)
				{
					waitDlg = new WaitDialog(CustomerContactListActivity.this);
					waitDlg.setStyle(1);
				}
				waitDlg.setText("正在加载联系人数据");
				waitDlg.show();
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params)
			{
				try
				{
					// The request is signed by hashing "server" plus the current timestamp with
					// Util.md5 and Base64-encoding that result. The timestamp itself is also sent
					// Base64-encoded, so the server can rebuild the same sign.
					String formatTimestamp = Util.formatTimeString();
					String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
					String sign_start = "server" + formatTimestamp;
					String signMd5 = Util.md5(sign_start);
					String signBase64 = Base64Utils.encode(signMd5.getBytes());

					JSONObject paramJson = new JSONObject();
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "SearchService");
					paramJson.put("service_Method", "searchGuestList");
					// The logged-in user id comes from shared preferences, and an empty string is
					// sent if none is stored.
					paramJson.put("id", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));

					JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));

					// Any result code other than "0" is handed to onPostExecute unchanged without
					// parsing the list.
					if (!"0".equals(result.getString("result")))
					{
						return result.getString("result");
					}

					JSONArray mJsonArray = result.getJSONArray("searchUserList");
					List<JSONObject> recordList = JsonRpcUtils.resolveJsonArray(mJsonArray);

					if (null == lists)
					{
						lists = new ArrayList<CustomerContacter>();
					}
					for (JSONObject jsnews : recordList)
					{
						CustomerContacter cc = new CustomerContacter();
						// getString throws when a key is missing, so one incomplete record aborts
						// the whole parse and the task returns null.
						cc.setUserId(jsnews.getString("userId"));
						cc.setUsername(jsnews.getString("username"));
						cc.setCompanyName(jsnews.getString("companyName"));
						cc.setHeadId(jsnews.getString("headId"));
						cc.setDepartmentName(jsnews.getString("departmentName"));
						cc.setPos(jsnews.getString("pos"));
						cc.setGender(jsnews.getString("gender"));
						cc.setMobilephone(jsnews.getString("mobilephone"));
						cc.setEmail(jsnews.getString("email"));
						cc.setCustomerName(jsnews.getString("name"));
						lists.add(cc);
					}
					return result.getString("result");
				} catch (JSONException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				// Null tells onPostExecute that the request or parsing threw.
				return null;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				// 取消对话框
				if (null == waitDlg || !waitDlg.isShowing())
				{
				} else
				{
					// Closes the dialog only when it exists and is still showing.
					waitDlg.close();
				}

				// Null means an exception, "0" means success, and any other code is a server-side
				// failure; both failures show the same toast.
				if (null == result)
				{

					Toast.makeText(CustomerContactListActivity.this, "加载联系人失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is null");
				} else if ("0".equals(result))
				{
					// 获取数据,并刷新adapter

					if (lists != null && !lists.isEmpty())
					{
						// The adapter takes this task's list as its backing data.
						adapter.setLists(lists);
					} else
					{
						// On success with zero contacts, the list is hidden and the blank prompt
						// is shown instead.
						contactList_lv.setVisibility(View.GONE);
						blank_prom_icon_ll.setVisibility(View.VISIBLE);
						Toast.makeText(CustomerContactListActivity.this, "没有联系人数据", Toast.LENGTH_SHORT).show();
					}
				} else
				{
					// 处理异常返回
					Toast.makeText(CustomerContactListActivity.this, "加载联系人失败", Toast.LENGTH_SHORT).show();
					Log.v("TAG", "==_______result is " + result);
				}
			}

		}
		
		/**
		 * Does nothing when the contact has no mobile number, matching the hidden more button in
		 * getView.
		 */
		private void showSelectPop(View view, final CustomerContacter cc)
		{
			if (!StringUtils.isNullOrEmpty(cc.getMobilephone()))
			{
				View parent = LayoutInflater.from(CustomerContactListActivity.this).inflate(R.layout.contact_mothed, null);
				LinearLayout content_ll = (LinearLayout) parent.findViewById(R.id.content_ll);

				RelativeLayout im_rl = (RelativeLayout) parent.findViewById(R.id.im_rl);
				ImageView sms_iv = (ImageView) parent.findViewById(R.id.sms_iv);
				ImageView call_iv = (ImageView) parent.findViewById(R.id.call_iv);
				// The popup is built from the contact_mothed layout with size arguments 380 and
				// 120.
				final CootastWindow pop = new CootastWindow(CustomerContactListActivity.this, parent, 380, 120);
				pop.SetClickingView(content_ll);
				// Only the SMS and call choices stay visible.
				im_rl.setVisibility(View.GONE);
				pop.setBackgroundDrawable(0);

				sms_iv.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						pop.close();
						// Checks the number again before sending; an empty number shows a toast
						// instead of opening the SMS app.
						if (cc.getMobilephone() != null && !cc.getMobilephone().equals(""))
						{
							Uri uri = Uri.parse("smsto:" + cc.getMobilephone());
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							startActivity(intent);
						} else
						{
							Toast.makeText(CustomerContactListActivity.this, "该用户暂时没有联系号码", Toast.LENGTH_SHORT).show();
						}
					}
				});

				call_iv.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						pop.close();
						// ACTION_CALL dials immediately instead of opening the dialer, so the app
						// must hold the call-phone permission.
						Intent intent = new Intent(Intent.ACTION_CALL);
						if (cc.getMobilephone() != null && !cc.getMobilephone().equals(""))
						{
							intent.setData(Uri.parse("tel:" + cc.getMobilephone()));
							startActivity(intent);
						} else
						{
							Toast.makeText(CustomerContactListActivity.this, "该用户暂时没有联系号码", Toast.LENGTH_SHORT).show();
						}
					}
				});

				// Anchors the popup to the tapped more button.
				pop.showAtLocation(view);
			}
		}

}
