/*
 * Screen for creating an activity with a title, an optional end time, an address, a description,
 * invited contacts and up to nine image attachments, then submitting it to the server. Pressing
 * the right title-bar button first uploads any attachments one by one with UploadVoteImgPost,
 * which collects the returned file ids in attachIdList. It then sends the event itself with
 * EventAsyncTask. On success the new activityId and related values go back to the caller as a
 * result and the screen finishes. The isDataCommit flag and the hidden submit button block a
 * second submission until a failure path restores both.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.ui.MyDateTimePickerDialog.OnDateTimeSetListener;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DemonImage;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.ListPopupView.OnItemOnClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Holds all form state in fields that the listeners, onActivityResult and the two inner AsyncTasks
 * read and write directly on the UI thread, apart from the background upload loop.
 */
public class EventReleaseActivity extends WrapActivity {

	/**
	 * Static handle to the most recently created instance, set in onCreate; toasts, the photo
	 * adapter and the event task all use it as their Context or Activity.
	 */
	public static Activity context;
	private ImageView add_attach_iv;
	private TextView release_button;
	private OCJGridView attachGridview;
	private DynamicImageAdapter phtotAdapter;
	private ImageView event_share_weixin_not_iv;
	private ImageView event_share_weixin_iv;
	private ImageView event_share_weibo_not_iv;
	private ImageView event_share_weibo_iv;
	private ImageView event_share_qq_not_iv;
	private ImageView event_share_qq_iv;
	/**
	 * File ids returned by the attachment upload; filled by UploadVoteImgPost and handed to
	 * EventAsyncTask, which passes them back to the caller when not empty.
	 */
	private ArrayList<String> attachIdList = new ArrayList<String>();
	/**
	 * Only counts the picked images for the nine-attachment cap; the grid shows phtotAdapter's
	 * list, not this one.
	 */
	private List<DemonImage> selectphoto = null;
	private boolean weixinshare = false;
	private boolean weiboshare = false;
	private boolean qqshare = false;
	private ImageView createteam_iv;
	private ImageView notcreateteam_iv;
	private String endTime;
	private ImageView event_release_yaoqing_add_iv;
	private ImageView event_release_yaoqing_sub_iv;
	private EditText event_release_name;
	private TextView event_release_endtime_tv;
	private EditText event_release_explain;
	private EventAdapter adapter;
	private GridView event_select_gridview;
	/**
	 * Comma-joined user ids of the invited contacts, rebuilt by countContactId and returned to the
	 * caller as "ids" after a successful submit.
	 */
	private String ids = "";
	private AppContext cta;
	/**
	 * Sent as createTeam; "1" while createteam_iv is shown (the default) and "0" after the user
	 * switches to notcreateteam_iv.
	 */
	private String addTeam = "1";
	private static final int SELECT_TASK_TAKEPART = 2;
	private List<ContactPeople> selectPersonList;
	private String userId;
	private String activityId;
	private EditText event_release_address_et;
	/**
	 * Set once a submit starts so repeated taps do nothing; reset to false on every upload or
	 * server failure so the user can retry.
	 */
	private boolean isDataCommit = false;
	private LinearLayout new_event_hint_ll;
	private boolean isSetUp = false;
	/**
	 * Absolute path of the file handed to the camera; it is also copied to Util.mCurrentPhotoPath
	 * so the result can still be found if this field is null when the camera returns.
	 */
	private String mCurrentPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The session values (user id, contacts passed in under "cp_parts") must be read before
		// findViews, because the grids they feed are created there.
		super.onCreate(savedInstanceState);
		cta = (AppContext) getApplicationContext();
		isSetUp = getIntent().getBooleanExtra("isSetUp", false);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		setContentView(R.layout.event_release_new);
		if (getIntent().getSerializableExtra("cp_parts") != null) {
			selectPersonList = (List<ContactPeople>) getIntent().getSerializableExtra(
					"cp_parts");
		}
		// Assigned before findViews because the photo adapter is built with this static context.
		EventReleaseActivity.context = EventReleaseActivity.this;
		selectphoto = new ArrayList<DemonImage>();
		findViews();
		// Contacts passed in by the caller are shown at once and their ids are folded into the ids
		// field.
		if (selectPersonList != null && !selectPersonList.isEmpty()) {
			initselectPersonList();
		}
	}

	private void initselectPersonList() {
		for (ContactPeople cp_new : selectPersonList) {
			addContactPeople(cp_new);
		}
		countContactId(selectPersonList);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView mainTitle = (TextView) findViewById(R.id.title_maintitle);
		mainTitle.setText("创建活动");

		Button button = addLeftButton();
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		release_button = addRightButton();
		release_button.setText("发起");
		release_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the description and title pass through Util.StringFilter at this point; the
				// address is filtered below, and only when it is not empty.
				String address = event_release_address_et.getText().toString().trim();
				String explain = Util.StringFilter(event_release_explain.getText().toString()
						.trim());
				String eventName = Util.StringFilter(event_release_name.getText().toString()
						.trim());
				if (TextUtils.isEmpty(eventName)) {
					Toast.makeText(context, "请输入活动主题!", Toast.LENGTH_SHORT).show();
				} else {
					// No end time chosen: fall back to a far-future deadline
					if (TextUtils.isEmpty(endTime)) {
						endTime = "2050-01-01 00:00:00";
					}
					if (TextUtils.isEmpty(address)) {
						address = "";
					} else {
						address = Util.StringFilter(address);
					}
					// Runs at most once per attempt: isDataCommit and the hidden button keep a
					// second tap from starting another upload or request.
					if (!isDataCommit) {
						// With attachments, the event request waits until uploadAttachFirst's task
						// finishes; without any, the event is sent at once with the still-empty
						// attachIdList.
						if (phtotAdapter != null && !phtotAdapter.isEmpty()) {
							List<LoadedImage> imgList = phtotAdapter.photos;
							List<File> fileList = new ArrayList<File>();
							for (LoadedImage img : imgList) {
								File file = img.getImageFile();
								// Empty files are skipped, and integer division in the size test
								// keeps any file under 21 MB: a 20.9 MB file gives 20 and is kept,
								// while a 21 MB file gives 21 and is dropped.
								if (file.length() != 0) {
									if ((file.length() / (1024 * 1024)) <= 20) {
										fileList.add(file);
									}
								}
							}
							uploadAttachFirst(fileList, eventName, explain, address);
						} else {
							new EventAsyncTask(context, endTime, eventName, address, explain, "3",
									addTeam, attachIdList).execute();
						}
						isDataCommit = true;
						release_button.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void takePhoto() {
		// Has the camera write its full-size picture to a new file whose path is stored before
		// launch; request code 13 is handled in onActivityResult.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			// If creating the image file throws, the camera is simply not started and no path is
			// stored.
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void DoAddPhote(View view) {
		// Offers two choices at the bottom of the screen: position 0 opens the gallery picker
		// (request code 22) and position 1 opens the camera.
		ListPopupView listpop = new ListPopupView(this);
		listpop.addItem("浏览相册");
		listpop.addItem("手机拍照");
		listpop.setItemOnClickListener(new OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 22);
					break;
				case 1:
					takePhoto();
					break;
				}
			}
		});
		listpop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@SuppressLint("ResourceAsColor")
	private void findViews() {
		add_attach_iv = (ImageView) findViewById(R.id.add_attach_iv);
		new_event_hint_ll = (LinearLayout) findViewById(R.id.new_event_hint_ll);
		// The hint block shows only when the caller passed isSetUp as true.
		if (isSetUp) {
			new_event_hint_ll.setVisibility(View.VISIBLE);
		} else {
			new_event_hint_ll.setVisibility(View.GONE);
		}
		attachGridview = (OCJGridView) findViewById(R.id.event_attach_gridview);
		phtotAdapter = new DynamicImageAdapter(context);
		attachGridview.setAdapter(phtotAdapter);
		event_share_weixin_not_iv = (ImageView) findViewById(R.id.event_share_weixin_not_iv);
		event_share_weibo_not_iv = (ImageView) findViewById(R.id.event_share_weibo_not_iv);
		event_share_qq_not_iv = (ImageView) findViewById(R.id.event_share_qq_not_iv);
		event_share_weixin_iv = (ImageView) findViewById(R.id.event_share_weixin_iv);
		event_share_weibo_iv = (ImageView) findViewById(R.id.event_share_weibo_iv);
		event_share_qq_iv = (ImageView) findViewById(R.id.event_share_qq_iv);
		add_attach_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cap is checked before the picker opens; onActivityResult checks it again,
				// since a result can arrive when the count has already reached nine.
				if (selectphoto.size() == 9) {
					Toast.makeText(context, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
				} else {
					DoAddPhote(v);
				}
			}
		});
		// Each of the three share options uses two image views, an off one and an on one; a tap
		// swaps which is visible and sets the matching flag, and any one flag true sends isShare
		// back to the caller.
		event_share_weixin_not_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				event_share_weixin_not_iv.setVisibility(View.GONE);
				event_share_weixin_iv.setVisibility(View.VISIBLE);
				weixinshare = true;
			}
		});
		event_share_weixin_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				event_share_weixin_not_iv.setVisibility(View.VISIBLE);
				event_share_weixin_iv.setVisibility(View.GONE);
				weixinshare = false;
			}
		});
		event_share_weibo_not_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				event_share_weibo_not_iv.setVisibility(View.GONE);
				event_share_weibo_iv.setVisibility(View.VISIBLE);
				weiboshare = true;
			}
		});
		event_share_weibo_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				event_share_weibo_not_iv.setVisibility(View.VISIBLE);
				event_share_weibo_iv.setVisibility(View.GONE);
				weiboshare = false;
			}
		});
		event_share_qq_not_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				event_share_qq_not_iv.setVisibility(View.GONE);
				event_share_qq_iv.setVisibility(View.VISIBLE);
				qqshare = true;
			}
		});
		event_share_qq_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				event_share_qq_not_iv.setVisibility(View.VISIBLE);
				event_share_qq_iv.setVisibility(View.GONE);
				qqshare = false;
			}
		});
		createteam_iv = (ImageView) findViewById(R.id.createteam_iv);
		notcreateteam_iv = (ImageView) findViewById(R.id.notcreateteam_iv);
		createteam_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addTeam = "0";
				createteam_iv.setVisibility(View.GONE);
				notcreateteam_iv.setVisibility(View.VISIBLE);
			}
		});
		notcreateteam_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addTeam = "1";
				createteam_iv.setVisibility(View.VISIBLE);
				notcreateteam_iv.setVisibility(View.GONE);
			}
		});
		event_release_yaoqing_add_iv = (ImageView) findViewById(R.id.event_release_yaoqing_add_iv);
		event_release_yaoqing_sub_iv = (ImageView) findViewById(R.id.event_release_yaoqing_sub_iv);
		// Opens the contact picker in "takepart" mode; the chosen contacts come back under request
		// code SELECT_TASK_TAKEPART.
		event_release_yaoqing_add_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_takepart = new Intent(context, NewSelectContactActivity.class);
				Bundle bundle_takepart = new Bundle();
				bundle_takepart.putString("whichSelect", "takepart");
				intent_takepart.putExtras(bundle_takepart);
				startActivityForResult(intent_takepart, SELECT_TASK_TAKEPART);
			}
		});
		event_release_yaoqing_sub_iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only turns on delete mode, which shows delete marks on invited contacts; a later
				// tap on a contact in the grid then removes it through memberClickItem.
				if (adapter != null && !adapter.isEmpty()) {
					adapter.isShowDelete = true;
					adapter.notifyDataSetChanged();
				}
			}
		});
		event_release_endtime_tv = (TextView) findViewById(R.id.event_release_endtime_tv);
		event_release_name = (EditText) findViewById(R.id.event_release_title_et);
		event_release_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cutting the text to 50 characters triggers onTextChanged again, and since the
				// new length is within the limit, it stops there without looping.
				if (s.length() > 50) {
					event_release_name.setText(s.subSequence(0, 50).toString());
					Toast.makeText(EventReleaseActivity.this, "最大可输入50字", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		event_release_endtime_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new MyDateTimePickerDialog(context, new OnDateTimeSetListener() {

					@Override
					public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour,
							int minute) {
						// Each part under ten gets a leading zero, so an hour of 9 becomes "09"
						// and the string matches the yyyy-MM-dd HH:mm:ss pattern parsed below.
						String monthOfYearStr = String.valueOf(monthOfYear);
						String dayOfMonthStr = String.valueOf(dayOfMonth);
						String hourStr = String.valueOf(hour);
						String minuteStr = String.valueOf(minute);
						if (monthOfYearStr.length() == 1) {
							monthOfYearStr = "0" + monthOfYearStr;
						}
						if (dayOfMonthStr.length() == 1) {
							dayOfMonthStr = "0" + dayOfMonthStr;
						}
						if (hourStr.length() == 1) {
							hourStr = "0" + hour;
						}
						if (minuteStr.length() == 1) {
							minuteStr = "0" + minute;
						}
						// Seconds are fixed at 59, so the deadline lasts to the end of the chosen
						// minute.
						String dateStr = String.valueOf(year) + "-" + monthOfYearStr + "-"
								+ dayOfMonthStr + " " + hourStr + ":" + minuteStr + ":59";
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date pickedDate = null;
						try {
							pickedDate = df.parse(dateStr);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (dateStr != null) {
							event_release_endtime_tv.setText(dateStr);
							event_release_endtime_tv.setTextColor(R.color.black);
						}
						Date date_now = new Date();
						// Only a time later than now is kept in endTime; otherwise the label goes
						// back to its placeholder and endTime keeps its last value, or stays empty
						// so that submit uses its default.
						if (pickedDate.getTime() - date_now.getTime() > 0) {
							event_release_endtime_tv.setText(dateStr);
							endTime = dateStr;
						} else {
							Toast.makeText(context, "截止时间必须大于当前时间!", Toast.LENGTH_SHORT).show();
							event_release_endtime_tv.setText("截止时间");
						}
					}
				}).show();

			}
		});
		event_release_address_et = (EditText) findViewById(R.id.event_release_address_et);
		event_release_explain = (EditText) findViewById(R.id.event_release_explain);
		event_select_gridview = (GridView) findViewById(R.id.event_select_gridview);
		event_release_explain.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 200) {
					event_release_explain.setText(s.subSequence(0, 200).toString());
					Toast.makeText(EventReleaseActivity.this, "最多可输入200字", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		event_release_address_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 50) {
					event_release_address_et.setText(s.subSequence(0, 50).toString());
					Toast.makeText(EventReleaseActivity.this, "最大可输入50字", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Invited contacts shown as avatars; the grid is not focusable, and item clicks only
		// delete while delete mode is on.
		adapter = new EventAdapter(this);
		event_select_gridview.setAdapter(adapter);
		event_select_gridview.setFocusable(false);
		event_select_gridview.setOnItemClickListener(memberClickItem);

	}

	private void countContactId(List<ContactPeople> selectPersonList) {
		// The names builder is filled alongside the ids, but only the ids string is stored.
		StringBuilder sb = new StringBuilder();
		StringBuilder sb_partIds = new StringBuilder();
		if (selectPersonList != null && !selectPersonList.isEmpty()) {
			for (ContactPeople cp : selectPersonList) {
				sb_partIds.append(cp.getUserId());
				sb_partIds.append(",");
				sb.append(cp.getUserName());
				sb.append(",");
			}
			// The trailing comma is cut off, so two contacts with user ids a and b give "a,b"; an
			// empty or null list leaves ids unchanged.
			ids = sb_partIds.substring(0, sb_partIds.length() - 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; the three request codes are the contact picker
		// (SELECT_TASK_TAKEPART), the camera (13) and the gallery (22).
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case SELECT_TASK_TAKEPART:
				if (data.getSerializableExtra("listContacts") != null) {
					List<ContactPeople> contacts = (ArrayList<ContactPeople>) data
							.getSerializableExtra("listContacts");
					// New contacts whose user id matches one already invited are skipped, with a
					// toast for each duplicate; the rest are appended to the list and the grid.
					if (selectPersonList != null && !selectPersonList.isEmpty()) {
						for (ContactPeople cp_new : contacts) {
							boolean isSameContact = false;
							for (ContactPeople cp_old : selectPersonList) {
								if (cp_new.getUserId().equals(cp_old.getUserId())) {
									isSameContact = true;
									break;
								}
							}
							if (!isSameContact) {
								selectPersonList.add(cp_new);
								addContactPeople(cp_new);
							} else {
								Toast.makeText(this, "该参与人已经添加，请重新选择！", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						selectPersonList = new ArrayList<ContactPeople>();
						selectPersonList.addAll(contacts);
						for (ContactPeople cp_ : selectPersonList) {
							addContactPeople(cp_);
						}
					}
					// Recomputes ids from the full list after each change so the value returned on
					// success covers every contact added.
					countContactId(selectPersonList);
				}
				break;
			case 13:
				DemonImage di_camera = new DemonImage();
				// Falls back to the copy in Util.mCurrentPhotoPath when this field is null after
				// the camera returns; with no path at all, nothing is added.
				if (mCurrentPhotoPath == null) {
					mCurrentPhotoPath = Util.mCurrentPhotoPath;
					if (mCurrentPhotoPath == null) {
						break;
					}
				}
				File f = new File(mCurrentPhotoPath);
				if (f.exists()) {
					// Scales the camera picture to the screen size; once a compressed copy exists,
					// the full-size camera file is deleted.
					NativeImage ni = PictureUtil.compressImage(screenWidth, screenHeight, f);
					if (ni != null) {
						di_camera.setmBitmap(ni.getBitmap());
						di_camera.setPath(ni.getFilepath());
						if (f.exists()) {
							f.delete();
						}
						// The cap is checked after compression, so a tenth photo is still
						// compressed and its original deleted, but it is not added.
						if (selectphoto.size() < 9) {
							selectphoto.add(di_camera);
							goloadImage(ni.getFilepath(), ni.getBitmap());
						} else {
							Toast.makeText(this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case 22:
				if (selectphoto.size() < 9) {
					getContentResolver();
					String[] projection = { MediaStore.Images.Media.DATA };
					Uri uri = data.getData();
					// Resolves the picked content URI to a file path through the DATA column by
					// loading the cursor on the calling thread.
					CursorLoader cl = new CursorLoader(this, uri, projection, null, null, null);
					Cursor cursor = cl.loadInBackground();
					cursor.moveToFirst();
					String path = cursor.getString(cursor.getColumnIndex(projection[0]));
					if (path != null && path.length() > 0) {
						File file = new File(path);
						// Gallery images are scaled to 480 by 800, not to the screen size used for
						// camera pictures.
						NativeImage ni = PictureUtil.compressImage(480, 800, file);
						if (ni != null) {
							DemonImage di = new DemonImage();
							di.setPath(ni.getFilepath());
							di.setmBitmap(ni.getBitmap());
							selectphoto.add(di);
							goloadImage(ni.getFilepath(), ni.getBitmap());
						}
					}
				} else {
					Toast.makeText(this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	private void goloadImage(String path, Bitmap bitmap) {
		// Adds the picture to the attachment grid only if the compressed file is still on disk;
		// its File is what gets uploaded on submit.
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				LoadedImage image = new LoadedImage(file);
				image.setFileName(file.getName());
				image.setBitmap(bitmap);
				addImage(image);
			}
		}
	}

	/**
	 * Notifies the grid after each contact is added, so it redraws once per contact passed in.
	 */
	private void addContactPeople(ContactPeople... value) {
		for (ContactPeople cp_var : value) {
			adapter.addPhoto(cp_var);
			adapter.notifyDataSetChanged();
		}
	}

	private void addImage(LoadedImage value) {
		phtotAdapter.addPhoto(value);
		phtotAdapter.notifyDataSetChanged();
	}

	private void deleteImage(ContactPeople value) {
		// Removes the contact both from the list sent as partIds and from the grid, but does not
		// call countContactId.
		selectPersonList.remove(value);
		adapter.deletePhoto(value);
		adapter.notifyDataSetChanged();
	}

	private void uploadAttachFirst(List<File> fileList, String eventName, String eventExplain,
			String address) {
		// Builds the upload URL with a base64 timestamp and a base64 MD5 signature over a fixed
		// prefix plus that timestamp, then the user id, deviceType 4 and netType 1.
		String uploadUrl = "http://www.eventserver.example/FileUtils/fileupload!fileupload?";
		String formatTimestamp = Util.formatTimeString();
		String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		String sign_start = "server" + formatTimestamp;
		// Unlike EventAsyncTask, the MD5 hex is not upper-cased before it is base64-encoded here.
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		uploadUrl += "timestamp=" + formatTimestamp_base64 + "&sign=" + signBase64 + "&userId="
				+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "") + "&deviceType=4&netType=1";
		new UploadVoteImgPost(this, fileList, eventName, eventExplain, address)
				.execute(uploadUrl);
	}

	/**
	 * Backs the invited-contacts grid; isShowDelete is switched on by the subtract icon and read
	 * by getView and memberClickItem.
	 */
	class EventAdapter extends BaseAdapter {
		private ArrayList<ContactPeople> photos = new ArrayList<ContactPeople>();
		private Context mContext;
		public boolean isShowDelete;

		public EventAdapter(Context context) {
			mContext = context;
		}

		public void clearData() {
			photos.clear();
		}

		public void deletePhoto(ContactPeople photo) {
			photos.remove(photo);
		}

		public void addPhoto(ContactPeople photo) {
			photos.add(photo);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled cells through the ViewHolder kept in the view's tag, so the lookups
			// by view id run only when a cell is first inflated.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.task_takepart_member, null);
				holder = new ViewHolder();
				holder.show_photo = (RoundImage) convertView.findViewById(R.id.task_takepart_iv);
				holder.task_takepart_tv = (TextView) convertView
						.findViewById(R.id.task_takepart_name_tv);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.delete_markView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactPeople cp = (ContactPeople) getItem(position);
			// A contact without a user id never shows the delete mark, even while delete mode is
			// on.
			if (cp.getUserId() == null) {
				holder.deleteView.setVisibility(View.GONE);
			} else {
				holder.deleteView.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);
			}
			holder.task_takepart_tv.setText(cp.getUserName());
			// headId "1" means no uploaded avatar: use the gender default icon
			if (cp.getHeadId().equals("1")) {
				if (cp.getGender() != null && cp.getGender().equals("0")) {
					holder.show_photo.setImageResource(R.drawable.male_icon);
				} else if (cp.getGender() != null && cp.getGender().equals("1")) {
					holder.show_photo.setImageResource(R.drawable.female_icon);
				} else {
					holder.show_photo.setImageResource(R.drawable.male_icon);
				}
			} else {
				// Gender "0" and "1" choose the male or female loader options for the downloaded
				// avatar; any other or missing gender uses the plain contacts options.
				if (cp.getGender() != null && cp.getGender().equals("0")) {
					ImageLoader.getInstance().displayImage(
							"http://www.eventserver.example/rest/download/" + cp.getHeadId(),
							holder.show_photo, Util.getMaleContactsViewPagerOption());
				} else if (cp.getGender() != null && cp.getGender().equals("1")) {
					ImageLoader.getInstance().displayImage(
							"http://www.eventserver.example/rest/download/" + cp.getHeadId(),
							holder.show_photo, Util.getFemaleContactsViewPagerOption());
				} else {
					ImageLoader.getInstance().displayImage(
							"http://www.eventserver.example/rest/download/" + cp.getHeadId(),
							holder.show_photo, Util.getContactsViewPagerOption());
				}
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView deleteView;
			public RoundImage show_photo;
			public TextView task_takepart_tv;
		}
	}

	/**
	 * Deletes the tapped contact only while adapter.isShowDelete is true; otherwise taps do
	 * nothing.
	 */
	private OnItemClickListener memberClickItem = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ContactPeople cp = (ContactPeople) parent.getItemAtPosition(position);
			if (adapter.isShowDelete) {
				deleteImage(cp);
			}
		}
	};

	/**
	 * Sends the create-activity request off the UI thread and on success returns the new activity
	 * to the caller; every failure path re-enables submitting.
	 */
	class EventAsyncTask extends AsyncTask<Void, Void, JSONObject> {
		private Activity context;
		private String title;
		private String address;
		private String explain;
		private String type;
		private String addTeam_va;
		private String endDate;
		private ArrayList<String> attachIdList;
		private ProgressDialog delpd;

		public EventAsyncTask(Activity context, String endDate, String title, String address,
				String explain, String type, String addTeam_var, ArrayList<String> attachIdList) {
			super();
			this.context = context;
			this.endDate = endDate;
			this.title = title;
			this.address = address;
			this.explain = explain;
			this.type = type;
			addTeam_va = addTeam_var;
			this.attachIdList = attachIdList;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Signs the request like the upload does, except that the MD5 hex is upper-cased
			// before it is base64-encoded.
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start).toUpperCase();
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "ActivityService");
				paramJson.put("service_Method", "activity");
				paramJson.put("id", userId);
				paramJson.put("title", title);
				// The description is sent only when not empty, while the address is always sent,
				// possibly as an empty string.
				if (!StringUtils.isEmpty(explain)) {
					paramJson.put("content", explain);
				}
				paramJson.put("address", address);
				// partIds is rebuilt from selectPersonList at send time, so contacts removed in
				// delete mode are left out; with no contacts, the key is omitted.
				if (selectPersonList != null && !selectPersonList.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (ContactPeople cp : selectPersonList) {
						sb.append(cp.getUserId());
						sb.append(",");
					}
					String partsId = sb.substring(0, sb.length() - 1);
					paramJson.put("partIds", partsId);
				}
				paramJson.put("endDate", endDate);
				// The caller always passes type "3".
				paramJson.put("type", type);
				paramJson.put("createTeam", addTeam_va);
				paramJson.put("deviceType", "4");
				try {
					return new JSONObject(ReqServer._postJson("http://www.eventserver.example:12544", paramJson));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// A result of "0" means success; any other value, or a reply without the
					// expected keys, brings back the submit button for another try.
					if (result.getString("result").equals("0")) {
						activityId = result.getString("activityId");
						// The extras are added to this activity's own launch intent, which is then
						// returned as the result; if activityId is empty, the intent goes back
						// with OK and none of these extras.
						Intent intent = getIntent();
						if (!StringUtils.isEmpty(activityId)) {
							Bundle bundle_takepart = new Bundle();
							bundle_takepart.putString("activityId", activityId);
							bundle_takepart.putString("activityTitle", title);
							bundle_takepart.putString("ids", ids);
							bundle_takepart.putString("endDate", endDate);
							if (attachIdList != null && !attachIdList.isEmpty()) {
								bundle_takepart.putSerializable("attachIdList", attachIdList);
							}
							if (qqshare || weiboshare || weixinshare) {
								bundle_takepart.putBoolean("isShare", true);
							} else {
								bundle_takepart.putBoolean("isShare", false);
							}
							intent.putExtras(bundle_takepart);
						}
						context.setResult(RESULT_OK, intent);
						context.finish();
					} else {
						isDataCommit = false;
						release_button.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					isDataCommit = false;
					release_button.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(context, "发生其他异常", Toast.LENGTH_SHORT).show();
				isDataCommit = false;
				release_button.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Uploads each attachment file in its own multipart POST and gathers the returned file ids
	 * into the outer attachIdList before the event is sent.
	 */
	class UploadVoteImgPost extends AsyncTask<String, Integer, String> {
		private List<File> uploadFileList;
		private String eventName;
		private String eventExplain;
		private String address;
		private Context activity;

		public UploadVoteImgPost(Context ctx, List<File> fileList, String eventName,
				String eventExplain, String address) {
			this.activity = ctx;
			this.uploadFileList = fileList;
			this.eventName = eventName;
			this.eventExplain = eventExplain;
			this.address = address;
		}

		@Override
		protected void onPreExecute() {
			// Hides the inherited tv_finish view while the upload runs.
			tv_finish.setVisibility(View.GONE);
		}

		@TargetApi(9)
		@Override
		protected String doInBackground(String... parement) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			HttpPost httpPost = new HttpPost(parement[0]);
			try {
				// Upload each attachment separately and collect the returned file ids
				for (final File file : uploadFileList) {
					MyMultipartEntity mpEntity = new MyMultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
					mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Progress is the share of the file sent so far, so 512 KB of a 2048
							// KB file gives 25.
							int progress = (int) ((num * 100) / file.length());
							publishProgress(progress, (int) num);
						}
					});
					mpEntity.addPart("uploadFile", new FileBody(file));
					httpPost.setEntity(mpEntity);
					HttpResponse response = httpclient.execute(httpPost);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultJson = new JSONObject(result);
					String uploadResult = resultJson.getString("result");
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
							&& uploadResult.equals("0")) {
						if (attachIdList == null) {
							attachIdList = new ArrayList<String>();
						}
						attachIdList.add(resultJson.getString("fileId"));
					}
				}
				// Returns "1" if at least one file id came back, even when some uploads were
				// refused; returns null on any exception.
				if (attachIdList.size() > 0) {
					return "1";
				} else {
					return "0";
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Only "1" goes on to create the event with the collected ids; "0" or null shows an
			// upload-failed toast and restores the submit button.
			if ("1".equals(result)) {
				new EventAsyncTask(context, endTime, eventName, address, eventExplain, "3", addTeam,
						attachIdList).execute();
			} else {
				isDataCommit = false;
				release_button.setVisibility(View.VISIBLE);
				Toast.makeText(context, "附件上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
