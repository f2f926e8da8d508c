/*
 * Binds a list of ConfigurationBean rows to list items. Each item shows a title, a period label
 * and a ChatView chart, plus buttons to step to the previous or next period and to add a quantity.
 * Stepping works out a neighbouring period value and runs GetDatasTask, which posts a saleTimeList
 * request; on result "0" it replaces that row's object list and period value, then refreshes the
 * list. Adding opens an EditDialog, saves a UserLog and runs AddDataTask, which posts addSale; on
 * success it merges the amount into the row's local list, but only when its time falls inside the
 * period shown. Both tasks sign requests the same way and change rows only in onPostExecute.
 */
package com.synerex.mobile.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.ConfigurationBean;
import com.synerex.mobile.entity.SaleObjectBean;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.JsonRpcUtils;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CalendarUtil;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ChatView;
import com.synerex.mobile.view.EditDialog;
import com.synerex.mobile.view.WaitDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalebarAdapter extends BaseAdapter {
	public final int ADDCOLLECTION = 1;
	public final int ADDCONTRACT = 2;
	public final int ADDCONFIG = 3;
	private Activity context;
	/**
	 * Starts as a CopyOnWriteArrayList, but setDateList stores the caller's list object itself, so
	 * later add and remove calls change that caller-owned list.
	 */
	private List<ConfigurationBean> configurationBeanlist;
	private LayoutInflater inflater = null;
	private String userId;
	AppContext cta;
	UserLog userLog = null;
	UserLogDao userLogDao;
	/**
	 * userId is read by both tasks; when it is empty they send no request and return null.
	 */
	public SalebarAdapter(Activity context,String userId) {

		this.context = context;
		this.configurationBeanlist = new CopyOnWriteArrayList<ConfigurationBean>();
		inflater = LayoutInflater.from(context);
		this.userId = userId;
		cta = (AppContext) context.getApplicationContext();
		userLogDao = cta.getUserLogDao(context);
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list after swapping data.
	 */
	public void setDateList(List<ConfigurationBean> cblist) {
		this.configurationBeanlist = cblist;
	}
	public List<ConfigurationBean> getList() {
		return configurationBeanlist;
	}

	public void addSaleprofit(ConfigurationBean cb) {
		this.configurationBeanlist.add(cb);
	}
	/**
	 * index must be within 0..size or the list throws.
	 */
	public void addSaleprofit(int index,ConfigurationBean cb) {
		this.configurationBeanlist.add(index, cb);
	}
	/**
	 * list 添加到configurationBeanlist
	 */
	public void addSaleprofits(List<ConfigurationBean> list) {
		for (ConfigurationBean sp : list) {
			this.configurationBeanlist.add(sp);
		}
	}

	public void removeSaleProfit(ConfigurationBean sp) {
		this.configurationBeanlist.remove(sp);
	}
	/**
	 * Removes by index, not by object; an out-of-range position throws.
	 */
	public void removeProfit(int position) {
		this.configurationBeanlist.remove(position);
	}

	public void clear(){
		this.configurationBeanlist.clear();
	}

	@Override
	public int getCount() {
		return configurationBeanlist.size();
	}

	@Override
	public ConfigurationBean getItem(int position) {
		return configurationBeanlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new Holder inflates the item layout; recycled views reuse the Holder stored in their
		// tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.view;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ConfigurationBean cb = configurationBeanlist.get(position);
		holder.salebar_title.setText(cb.getTitle()+"("+cb.getCreateUserName()+")");

		// Visibility is reset on every bind because a recycled view may still carry the state of a
		// row with another period type.
		holder.dateofweek_tv.setVisibility(View.GONE);
		holder.salebar_laber.setVisibility(View.VISIBLE);
		// Period "5" keeps its day as yyyyMMdd and shows it as MM-dd with no unit label; a null
		// num is drawn as 0, and a non-numeric num makes Float.valueOf throw.
		if(cb.getPeriodNum().equals("5")){
			holder.salebar_month_tv.setText(transFormat(cb.getDay()));	//月-日
			holder.salebar_laber.setVisibility(View.GONE);
			holder.chatView.setStyle(1, 1, null, cb.getDescribe(), (cb.getNum() == null)?0:Float.valueOf(cb.getNum()), cb.getObjectList());
		}else if(cb.getPeriodNum().equals("1")){
			holder.salebar_month_tv.setText(cb.getDay());	//周
			holder.salebar_laber.setText("周");
			// The week number also fills dateofweek_tv with the Monday~Sunday range that
			// CalendarUtil returns for it.
			int weeks = Integer.valueOf(cb.getDay());
			holder.dateofweek_tv.setVisibility(View.VISIBLE);
			holder.dateofweek_tv.setText(CalendarUtil.getMondayDate(weeks)+"~"+CalendarUtil.getSundayDate((weeks)));
			holder.chatView.setStyle(2, 1, null, cb.getDescribe(), (cb.getNum() == null)?0:Float.valueOf(cb.getNum()), cb.getObjectList());
		}else if(cb.getPeriodNum().equals("2")){	//月
			holder.salebar_month_tv.setText(cb.getDay());
			holder.salebar_laber.setText("月");
			// The month style gets a start timestamp built from the current year plus the row's
			// day, so a day of "03" gives "<current year>-03-01 00:00:00".
			holder.chatView.setStyle(3,1,CalendarUtil.getInstance().dateFormat(new Date(),"yyyy-")+cb.getDay()+"-01 00:00:00",cb.getDescribe(),(cb.getNum() == null)?0:Float.valueOf(cb.getNum()),cb.getObjectList());
		}else if(cb.getPeriodNum().equals("3")){//季
			holder.salebar_month_tv.setText(cb.getDay());
			holder.salebar_laber.setText("季");
			// The quarter style takes the quarter number as its second argument, and uses 1 when
			// day is null.
			holder.chatView.setStyle(4,cb.getDay()==null ? 1 :Integer.valueOf(cb.getDay()) ,null,cb.getDescribe(),(cb.getNum() == null)?0:Float.valueOf(cb.getNum()),cb.getObjectList());
		}else if(cb.getPeriodNum().equals("4")){	//年
			holder.salebar_month_tv.setText(cb.getDay());
			holder.salebar_laber.setText("年");
			holder.chatView.setStyle(5, 1, null, cb.getDescribe(), (cb.getNum() == null)?0:Float.valueOf(cb.getNum()), cb.getObjectList());
		}
		// Listeners are set again on every bind so they capture this position's bean, not the one
		// a recycled view last showed.
		holder.addsale_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditPop(cb);
			}
		});
		// For non-day periods the previous/next handlers read the number from the displayed text,
		// which getView set from cb.getDay().
		final TextView tv = holder.salebar_month_tv;
		holder.previous_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int label;
				String dayStr;
				// Day periods step through date arithmetic on the stored yyyyMMdd value instead of
				// the displayed MM-dd text.
				if(cb.getPeriodNum().equals("5")){
					String laber = cb.getDay();
					Log.v("TAG","laber:"+laber);
					dayStr = getPreviousDay(laber);
				}else{
					// Throws NumberFormatException if the displayed text is not an integer.
					label = Integer.valueOf(tv.getText().toString());

					// Lower bounds: period "4" stops at 2000 and every other period stops at 1; at
					// the bound nothing is fetched.
					if(cb.getPeriodNum().equals("4")){	//上一年
						if(label == 2000){
							return ;
						}
					}else if(label == 1 ){
						return ;
					}
					// Decrements and pads to at least two digits, so 10 becomes "09" and 2015
					// becomes "2014".
					label--;
					DecimalFormat df=new DecimalFormat("00");
					dayStr = df.format(label);
				}
				// An empty value means getPreviousDay could not parse the day, so no fetch is
				// started.
				if(!TextUtils.isEmpty(dayStr)){
					PhoneState ps = new PhoneState(context);
					// This only warns; the fetch below runs either way.
					if(!ps.isConnectedToInternet()){
						Toast.makeText(context, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					}
					// A fresh task runs on every click; the row's list and day change only when
					// its result is "0".
					GetDatasTask task = new GetDatasTask(cb);
					task.execute(dayStr);	//获取该条目上一周期的数据
				}
			}
		});

		holder.next_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String dayStr;
				int label;

				if(cb.getPeriodNum().equals("5")){
					String laber = cb.getDay();
					Log.v("TAG","laber:"+laber);
					dayStr = getNextDay(laber);
				}else{

					// Upper bounds: periods "4" and "2" stop at 12, "3" at 4 and "1" at 53; other
					// period values have no bound.
					label = Integer.valueOf(tv.getText().toString());
					if(cb.getPeriodNum().equals("4")){
						if(label == 12){
							return;
						}
					}else if(cb.getPeriodNum().equals("3")){
						if(label == 4){
							return;
						}
					}else if(cb.getPeriodNum().equals("2")){
						if(label == 12){
							return;
						}
					}else if(cb.getPeriodNum().equals("1")){
						if(label == 53){
							return;
						}
					}else if(cb.getPeriodNum().equals("4")){
						if(label == 2100){
							return;
						}
					}
					// Increments and pads to two digits, so 9 becomes "10" and 1 becomes "02".
					label++;
					DecimalFormat df=new DecimalFormat("00");
					dayStr = df.format(label);
				}
				Log.v("TAG","___________:"+dayStr);
				PhoneState ps = new PhoneState(context);
				if(!ps.isConnectedToInternet()){
					Toast.makeText(context, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
				}
				GetDatasTask task = new GetDatasTask(cb);
				task.execute(dayStr);
			}
		});

		return convertView;
	}
	/**
	 * 输入信息采集
	 */
	private void openEditPop(final ConfigurationBean cb){
		// Sets up a numeric dialog that accepts decimals, allows up to 20 characters for the
		// amount and 200 for the explanation, and shows a date picker.
		final EditDialog ed = new EditDialog(context);
		ed.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		ed.setTitle("请输入数量("+cb.getDescribe()+")");
		ed.setProgressParams(LinearLayout.LayoutParams.WRAP_CONTENT);
		ed.setMaxInputLenth(20);
		ed.setMaxContentInputLength(200);
		ed.setDatepickShow(null);
		ed.setContentShow();
		// When the device is offline the handler returns before validating or logging; otherwise
		// an empty amount only shows a toast.
		ed.setLeftListener(new EditDialog.LeftListener() {
			@Override
			public void OnLeftClickListener(String content) {
				PhoneState ps = new PhoneState(context);
				if(!ps.isConnectedToInternet()){
					Toast.makeText(context, "请检查网络状态是否正常", Toast.LENGTH_SHORT).show();
					return;
				}
				// The emptiness check reads ed.getEditContent(), while the value sent as the
				// amount is the callback's content argument.
				if(TextUtils.isEmpty(ed.getEditContent())){
					Toast.makeText(cta, "数量不能为空", Toast.LENGTH_SHORT).show();
				}else{
					//点开加号加数据监控
					userLog = new UserLog("800005", "点绿色的加号添加指标", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"1",null, null, "4");
					// This log entry is saved before the upload starts, whatever its outcome; a
					// failed upload saves a second entry in onPostExecute.
					userLogDao.saveUserLog(userLog);
					// The dialog date is expected in "yyyy-MM-dd HH:mm" form, because AddDataTask
					// appends ":00" and later parses and slices it by that layout.
					new AddDataTask(cb,content,ed.getDate().toString(),ed.getExplainContent()).execute();
				}
			}
		});
		ed.show();
	}

	/**
	 * Uploads one amount for a bean's object and, on success, updates the bean's local object list
	 * so the chart changes without a reload.
	 */
	private	class AddDataTask extends AsyncTask<Void, Void, JSONObject> {
		private WaitDialog waitDlg;
		private ConfigurationBean cb;
		private String num;
		private String createTime;
		private String content;
		public AddDataTask(ConfigurationBean cb,String num,String createTime,String content) {
			this.cb = cb;
			this.num = num;
			this.createTime = createTime;
			this.content = content;
		}
		@Override
		protected void onPreExecute() {
			// Each AsyncTask instance runs once, so the dialog is built on the first and only
			// call.
			if (waitDlg == null) {
				waitDlg = new WaitDialog(context);
				waitDlg.setStyle(1);
				waitDlg.setText("正在上传数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			// Signing: the timestamp goes as Base64, and the sign is Base64 of Util.md5 applied to
			// "server" plus the same timestamp, so both must come from one formatTimeString call.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			// With an empty userId no request is made and null is returned, so onPostExecute only
			// logs.
			if(!TextUtils.isEmpty(userId)){
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "SaleService");
					paramJson.put("service_Method", "addSale");
					paramJson.put("id", userId);
					paramJson.put("objectId", cb.getObjectId());
					paramJson.put("num",num);
					paramJson.put("createTime",createTime+":00");//createTime 没有秒，补上
					if(!TextUtils.isEmpty(content)){
						paramJson.put("content", content);
					}
					// Any exception, including a reply that is not JSON, leaves object null.
					object = new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return object;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The wait dialog is closed before the result is read, on every path.
			if(waitDlg != null && waitDlg.isShowing()){
				waitDlg.close();
			}
			if(result ==null){
				Log.v("TAG","reulst is null");
			}else{
				try {
					// The string "0" in the result field is the only value treated as success.
					if("0".equals(result.getString("result"))){
						Toast.makeText(context,"添加成功", Toast.LENGTH_SHORT).show();

						// The local entry keeps createTime without the appended seconds, so its
						// prefixes line up with the slicing below.
						SaleObjectBean sob = new SaleObjectBean();
						sob.setNum(num);
						sob.setCreateTime(createTime);
						// Day periods merge only when the entry's date, turned into yyyyMMdd,
						// equals the day on display.
						if(cb.getPeriodNum().equals("5")){//日
							//增加到当前 日
							if(getFormatdate(createTime).equals(cb.getDay())){
								List<SaleObjectBean> objectList = cb.getObjectList();
								if(objectList != null){
									boolean isexist = false;
									for (SaleObjectBean s : objectList) {
										//判断是否有该条数据
										if(s.getCreateTime().subSequence(0, 13).equals(sob.getCreateTime().substring(0, 13))){
											// Entries in the same hour (the first 13 characters,
											// "yyyy-MM-dd HH") are summed as floats and stored as
											// text, so "2" plus "1" becomes "3.0".
											s.setNum(String.valueOf(Float.valueOf(s.getNum())+Float.valueOf(sob.getNum())));
											isexist = true;//在存在数据并且和新添加的数据属于一个
											break;
										}
									}
									// Without a match in the same hour the new entry is appended
									// as its own point.
									if(!isexist){	//不存在，并且不是同一小时
										objectList.add(sob);	//直接在服务器端返回的数据添加
									}
								}else{
									List<SaleObjectBean> objectList1 = new ArrayList<SaleObjectBean>();
									objectList1.add(sob);
									cb.setObjectList(objectList1);
								}
								// Refreshes the rows so getView redraws the chart from the updated
								// list.
								notifyDataSetChanged();
							}
						}else{
							//判断是否是显示在当前的时间点
							if(cb.getPeriodNum().equals("4")){	//年
								// Year: the first four characters of createTime must equal the
								// displayed year, or the local list is left unchanged.
								if(!createTime.substring(0,4).equals(cb.getDay())){
									return ;
								}
							}else if(cb.getPeriodNum().equals("2")){	//月
								// Month: "yyyy-MM" from createTime must equal the current year
								// plus the displayed month, so a day of "03" matches only March of
								// this year.
								if(!createTime.substring(0,7).equals(CalendarUtil.getInstance().dateFormat(new Date(),"yyyy-")+cb.getDay())){
									return;
								}
							}else if(cb.getPeriodNum().equals("3")){ //季
								// Quarter: the year must be the current one and the month inside
								// the quarter, so quarter 2 accepts months 4, 5 and 6.
								if(!createTime.substring(0,4).equals(CalendarUtil.getInstance().dateFormat(new Date(),"yyyy"))){
									return;
								}
								int month = CalendarUtil.getMonthofDate(createTime.substring(0, 10));
								int curM = Integer.valueOf(cb.getDay());
								if(!(month == (curM*3-2) || month == (curM*3-1) || month == (curM*3))){
									return;
								}
							}else if(cb.getPeriodNum().equals("1")){ //周
								if(!createTime.substring(0,4).equals(CalendarUtil.getInstance().dateFormat(new Date(),"yyyy"))){
									return;
								}
								try {
									// Week: the week of year must match the displayed number; if
									// parsing fails the exception is printed and the merge still
									// runs.
									if(Integer.valueOf(cb.getDay()) != CalendarUtil.getWeekofYear(CalendarUtil.parse(createTime, "yyyy-MM-dd HH:mm"))){
										return;	//不相等，直接返回，不需要更新本地
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							//判断是否已经存在在本机，如果存在，则数量加上
							List<SaleObjectBean> objectList = cb.getObjectList();
							// For non-day periods entries merge by calendar date (the first 10
							// characters), so amounts on the same day add up.
							if(objectList != null){
								boolean isexist = false;
								for (SaleObjectBean s : objectList) {
									//判断是否有该条数据
									if(s.getCreateTime().subSequence(0, 10).equals(sob.getCreateTime().substring(0, 10))){
										s.setNum(String.valueOf(Float.valueOf(s.getNum())+Float.valueOf(sob.getNum())));
										isexist = true;
										break;
									}
								}
								if(!isexist){
									objectList.add(sob);
								}
							}else{
								List<SaleObjectBean> objectList1 = new ArrayList<SaleObjectBean>();
								objectList1.add(sob);
								cb.setObjectList(objectList1);
							}
							// Fires only when the period check above did not return early.
							notifyDataSetChanged();
						}
					}else{
						//添加监控
						userLog = new UserLog("800005", "点绿色的加号添加指标", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
								cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"0","添加指标失败",result.toString(), "4");
						// Failure is logged with the full server reply, and the toast appends the
						// returned result code.
						userLogDao.saveUserLog(userLog);
						Toast.makeText(context,"添加失败"+result.getString("result"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					//添加监控
					userLog = new UserLog("800005", "点绿色的加号添加指标", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), 
							cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(),"0","添加指标失败","JSONException", "4");
					// A reply without a readable result field is logged as a JSONException
					// failure.
					userLogDao.saveUserLog(userLog);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Converts "yyyy-MM-dd HH:mm" to yyyyMMdd; returns null when parsing fails.
	 */
	private String getFormatdate(String createTime) {
		CalendarUtil cu = CalendarUtil.getInstance();
		String time = null;
		try {
			time = cu.transFormat(createTime, "yyyy-MM-dd HH:mm", "yyyyMMdd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Fetches a bean's data for one period value and, on success, moves the bean to that period.
	 */
	class GetDatasTask extends AsyncTask<String, Void, String> {
		private WaitDialog waitDlg;
		private ConfigurationBean cb;
		private List<SaleObjectBean> saleObjectBeans;
		private String day;
		public GetDatasTask(ConfigurationBean cb) {
			this.cb = cb;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(context);
				waitDlg.setStyle(1);
				waitDlg.setText("正在加载数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			if(!TextUtils.isEmpty(userId)){
				JSONObject paramJson = new JSONObject();
				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "SaleSearchService");
					paramJson.put("service_Method", "saleTimeList");
					paramJson.put("id", userId);
					paramJson.put("objectId", cb.getObjectId());
					paramJson.put("periodNum", cb.getPeriodNum());
					// The requested period value goes as num and is kept in day, so the bean's
					// period changes only after a successful reply.
					paramJson.put("num", params[0]);//获取到传递给 服务器端的时间date
					day = params[0];
					JSONObject result = new JSONObject(ReqServer._postJson("http://www.server.example:12544", paramJson));
					if ("0".equals(result.getString("result"))) {
						// The list is built fresh for each task, so a success fully replaces the
						// bean's old data.
						if(saleObjectBeans == null){
							saleObjectBeans = new ArrayList<SaleObjectBean>();
						}
						JSONArray mJsonArray = result.getJSONArray("objectList");
						List<JSONObject> jsonList = JsonRpcUtils.resolveJsonArray(mJsonArray);
						for (JSONObject jsnews : jsonList) {
							SaleObjectBean c = new SaleObjectBean();
							c.setNum(jsnews.getString("num"));
							c.setCreateTime(jsnews.getString("createTime"));
							saleObjectBeans.add(c);
						}
						// Items are parsed only for result "0"; any other code is passed to
						// onPostExecute for a toast.
						return result.getString("result");
					} else {
						return result.getString("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// null means an empty userId or an exception, and onPostExecute only logs it.
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(waitDlg != null && waitDlg.isShowing()){
				waitDlg.close();
			}
			if (result == null) {
				Log.v("TAG","==_______result is null");
			} else if ("0".equals(result)){
				// Replacing the list and day, then refreshing, makes getView redraw the label and
				// chart for the new period.
				cb.setObjectList(saleObjectBeans);	//此处更新了数据
				if(day != null){
					cb.setDay(day);
				}
				notifyDataSetChanged();
			}else{
				Toast.makeText(context,"获取数据失败",Toast.LENGTH_SHORT).show();
				Log.v("TAG","==_______result is "+result);
			}
		}
	}

	/**
	 * Parses a yyyyMMdd day, moves one day forward and formats it back; returns null if the input
	 * does not parse.
	 */
	private String getNextDay(String currentDate){
		String nextDay = null;
		CalendarUtil calUtil = CalendarUtil.getInstance();
		Date parse;
		try {
			parse = CalendarUtil.parse(currentDate,"yyyyMMdd");
			Date nextDate = calUtil.getNextDay(parse);
			nextDay = calUtil.dateFormat(nextDate, "yyyyMMdd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return nextDay;
	}
	/**
	 * Mirror of getNextDay going one day back; null on a parse failure, which the previous handler
	 * treats as empty.
	 */
	private String getPreviousDay(String currentDate){
		String previousDay = null;
		CalendarUtil calUtil = CalendarUtil.getInstance();
		Date parse;
		try {
			parse = CalendarUtil.parse(currentDate,"yyyyMMdd");
			Date previousDate = calUtil.getPreviousDay(parse);
			previousDay = calUtil.dateFormat(previousDate, "yyyyMMdd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return previousDay;
	}
	/**
	 * Turns yyyyMMdd into MM-dd for display, and returns "" when parsing fails.
	 */
	private String transFormat(String currentDate){
		String format = "";
		CalendarUtil instance = CalendarUtil.getInstance();
		try {
			format = instance.transFormat(currentDate, "yyyyMMdd", "MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return format;
	}
	/**
	 * Holds the inflated item root and its child views, so a recycled row can rebind without
	 * another findViewById lookup.
	 */
	public class Holder{
		public View view;
		public TextView salebar_month_tv;
		public TextView salebar_title;
		public TextView previous_tv;
		public TextView next_tv;
		public TextView salebar_laber;
		public TextView dateofweek_tv;
		public ChatView chatView;
		public ImageView addsale_iv;


		public Holder(){
			// Inflated with no parent; getView stores this root as convertView and tags it with
			// the Holder.
			view = inflater.inflate(R.layout.salebar_item, null);			

			salebar_month_tv = (TextView) view.findViewById(R.id.salebar_month_tv);
			salebar_title = (TextView) view.findViewById(R.id.salebar_title);

			previous_tv = (TextView) view.findViewById(R.id.previous_tv);
			next_tv = (TextView) view.findViewById(R.id.next_tv);
			salebar_laber = (TextView) view.findViewById(R.id.salebar_laber);
			dateofweek_tv = (TextView) view.findViewById(R.id.dateofweek_tv);
			chatView = (ChatView) view.findViewById(R.id.chatView);
			addsale_iv = (ImageView) view.findViewById(R.id.addsale_iv);

		}
	}
}
