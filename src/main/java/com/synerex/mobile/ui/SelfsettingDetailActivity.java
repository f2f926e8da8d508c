/*
 * Lets the signed-in user edit their own profile. The screen is filled from a ContactPeople passed
 * in the launching Intent; the user can change text fields, birthday, gender (through
 * SexUpdateActivity) and avatar. A confirmed save posts the whole object as JSON to the server. If
 * a new avatar has been cropped, the save first runs UploadUserImgPost; on success it stores the
 * returned file id as the head id and then starts CommitPersonalData, and without a new avatar
 * CommitPersonalData runs at once. The fields isDataLoad, middleQuit and sexUpdate are shared by
 * the dialogs, the back handlers and both AsyncTasks to decide whether leaving needs confirmation,
 * whether a finished upload may still commit, and whether the edited object goes back to the
 * caller.
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.CharacterParser;
import com.synerex.mobile.util.CommonData;
import com.synerex.mobile.util.ImageCropCommon;
import com.synerex.mobile.util.ImageProduce;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.StringUtils;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.ListPopupView;
import com.synerex.mobile.view.WaitDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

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
 * 个人资料
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SelfsettingDetailActivity extends WrapActivity {

	private RoundImage user_img;// 上传头像
	private ImageProduce produce;// 图片剪切工具类
	/**
	 * Set only by updateUserImg after a crop; a non-null value makes the save button upload this
	 * image before committing the profile.
	 */
	private LoadedImage image_upload;// 上传图片imageloader对象
	private View mainView;
	private EditText username_et, dept_et, tele_et, company_et,
			selfsetting_detail_pos_et, address_et;// 个人资料
	private TextView sex_et, birthday_tv;// 性别，生日
	private LinearLayout selfsetting_detail_pos_ll;
	private LinearLayout selfsetting_detail_sex_rl, contact_detail_birthday_ll;
	private CharacterParser characterParser;
	/**
	 * The object being edited; each save copies non-empty form values into it, and it is what gets
	 * posted, cached and returned under the "CONTACTPEOPLE" extra.
	 */
	private ContactPeople cp_var;
	/**
	 * Written on the upload task's worker thread from the server's fileId and read in that task's
	 * onPostExecute to become cp_var's head id.
	 */
	private String headid_new;
	private AppContext cta;
	private String userloginid;
	/**
	 * Set once a result comes back from SexUpdateActivity; makes both exit paths rewrite the
	 * contact cache and return cp_var to the caller.
	 */
	private boolean sexUpdate = false;// 是否点击过性别修改
	/**
	 * True from the moment a save is confirmed until a task finishes or fails; while it is true,
	 * leaving the screen asks for confirmation first.
	 */
	private boolean isDataLoad = false;
	/**
	 * Set when the user confirms leaving during a save; a finished avatar upload then skips its
	 * success notification and does not commit the profile.
	 */
	private boolean middleQuit = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pressed during a save shows a confirm dialog and returns true, so the key is
		// consumed. Otherwise the activity finishes, returning cp_var only if the gender was
		// changed, and the key still reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isDataLoad) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("当前数据正在提交中，确认退出？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								middleQuit = true;
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
				return true;
			} else {
				if (sexUpdate) {// 传回最新的cp对象
					updateContactsList(cp_var);
					Intent intent = new Intent();
					intent.putExtra("CONTACTPEOPLE", cp_var);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					finish();
				}

			}
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * Click handler for the avatar row; any other view id is ignored.
	 */
	public void Onclick(View v)
	{
		switch (v.getId())
		{
		case R.id.selfsetting_userimage_rl:
			DoAddPhone(v);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The profile to edit must be passed as the "contact" extra; initComponentValue reads it
		// without a null check.
		cp_var = (ContactPeople) this.getIntent().getSerializableExtra(
				"contact");
		characterParser = CharacterParser.getInstance();
		mainView = this.getLayoutInflater().inflate(
				R.layout.new_selfsetting_detail, null);
		setContentView(mainView);
		
		// findView must run before initComponentValue, which writes into the views it looks up; it
		// also creates the ImageProduce used by onActivityResult.
		findView();

		cta = (AppContext) getApplicationContext();
		// Logged-in user id from shared preferences, sent as the id of the profile update; empty
		// when no id is stored.
		userloginid = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");

		initComponentValue(cp_var);// 将之前拿到的当前对象值给各个控件赋值
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A landscape configuration is rewritten to portrait before the superclass sees it; other
        // orientations pass through unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);  
        } else {
            int ot = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled pick, crop or gender screen leaves the
		// current state as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request codes 13 and 14 both hand off to ImageProduce to crop; code 14 first takes
			// the returned Uri as the image to crop.
			case 13:
				produce.doCrop();
				break;
			case 14:
				produce.setCropUri(data.getData());
				produce.doCrop();
				break;
			case 15:
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The crop result arrives as a Bitmap in the "data" extra. PictureUtil
					// compresses it with 480 and 800 as bounds, and the written file plus its
					// bitmap become the pending avatar via updateUserImg. A null at any step drops
					// the result without a message.
					Bitmap bitmap = (Bitmap) extras.getParcelable("data");// 获取到截取的头像
					if (bitmap != null) {
						NativeImage ni = PictureUtil.compressHeadImageByBitmap(480,
								800, bitmap);
						if (ni != null) {
							File file_deal = new File(ni.getFilepath());
							LoadedImage imageupload = new LoadedImage(file_deal,
									ni.getBitmap());
							imageupload.setFileName(file_deal.getName());
							updateUserImg(imageupload);
						}
					}
				}
				break;
			// Result of SexUpdateActivity, started from the gender row. The returned object
			// replaces cp_var. The icon is reset only when the head id already matches the
			// built-in icon of the new gender ("1" for male, "18" otherwise), so an uploaded
			// avatar stays.
			case 161:
				sexUpdate = true;
				if(data.getSerializableExtra("contact") != null) {
					ContactPeople cp_back = (ContactPeople)data.getSerializableExtra("contact");
					cp_var = cp_back;
					if(cp_back.getGender().equals("0")) {//男
						if(cp_back.getHeadId().equals("1")) {
							user_img.setImageResource(R.drawable.male_icon);
						}
						sex_et.setText("男");
					} else {
						if(cp_back.getHeadId().equals("18")) {
							user_img.setImageResource(R.drawable.female_icon);
						}
						sex_et.setText("女");
					}
				}
				break;
			// Result of the gallery pick started in DoAddPhone. The content Uri is resolved to a
			// file path through the media DATA column, and that file is handed to ImageProduce for
			// cropping. A null cursor or an empty path ends here without a message.
			case 22:
				ContentResolver resolver = getContentResolver();
				String[] pojo = {MediaStore.Images.Media.DATA};
				Uri uri = data.getData();
				CursorLoader cursorLoader = new CursorLoader(this, uri, pojo, null, null, null);
				Cursor cursor = cursorLoader.loadInBackground();
		        if (cursor != null) {  
		        	cursor.moveToFirst();
				int column_index = cursor.getColumnIndex(pojo[0]);
				String path = cursor.getString(column_index);
				if (path != null && path.length() > 0) {
					File file = new File(path);
					Uri uri_deal = Uri.fromFile(file);
					produce.setCropUri(uri_deal);
					produce.doCrop();
				}
		        }
			}
		}
	}

	/**
	 * Keeps the image as the avatar to upload on the next save and previews its bitmap. When the
	 * bitmap is null, the preview is skipped but the image is still kept.
	 */
	public void updateUserImg(final LoadedImage image) {
		this.image_upload = image;
		if (image.getBitmap() != null) {
			user_img.setImageBitmap(image.getBitmap());
		}
	}

	/**
	 * Shows tv_finish, inherited from the base activity, as the save button in the right title
	 * area; the upload task hides it and the commit task shows it again.
	 */
	@Override
	public TextView addRightButton() {
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setText("完成");
		rightTitle.addView(tv_finish);

		return tv_finish;
	}

	/**
	 * Rebuilds the title bar; both side areas are cleared first so only the back and save buttons
	 * added here remain.
	 */
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv = (TextView) findViewById(R.id.title_maintitle);
		tv.setText("个人信息修改");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving during a save asks first. Confirming sets middleQuit so a pending upload
				// does not go on to commit, hides the soft keyboard if it may be showing, and then
				// leaves the same way as the branch with no save running.
				if (isDataLoad) {
					new AlertDialog.Builder(SelfsettingDetailActivity.this)
							.setTitle("提示")
							.setMessage("当前数据正在提交中，确认退出？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											middleQuit = true;
											if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
												if (getCurrentFocus() != null)
													((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
															.hideSoftInputFromWindow(
																	getCurrentFocus()
																			.getWindowToken(),
																	InputMethodManager.HIDE_NOT_ALWAYS);
											}
											if (sexUpdate) {// 传回最新的cp对象
												updateContactsList(cp_var);
												Intent intent = new Intent();
												intent.putExtra("CONTACTPEOPLE",
														cp_var);
												setResult(RESULT_OK, intent);
												finish();
											} else {
												finish();
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else {
					if (sexUpdate) {// 传回最新的cp对象
						updateContactsList(cp_var);
						Intent intent = new Intent();
						intent.putExtra("CONTACTPEOPLE", cp_var);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						finish();
					}
				}
			}
		});
		TextView saveButton = addRightButton();
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(SelfsettingDetailActivity.this)
						.setTitle("提示")
						.setMessage("确定修改个人信息吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Confirming a save does one of two things. It uploads the
										// pending avatar first, which commits on success in
										// UploadUserImgPost.onPostExecute, or it copies the form
										// into cp_var and commits right away.
										isDataLoad = true;
										if (image_upload != null) {
											uploadImgReturenId(image_upload
													.getImageFile());
										} else {
											String userName_now = username_et
													.getText().toString();
											String userdep_now = dept_et
													.getText().toString();
											String position = selfsetting_detail_pos_et
													.getText().toString();
											String birthday = birthday_tv
													.getText().toString();
											String userCompany_now = company_et
													.getText().toString();
											String tele = tele_et.getText()
													.toString();
											// Empty inputs never clear a stored value: each field
											// is copied only when it has text, and the name must
											// be non-empty for the commit to start.
											if (!TextUtils.isEmpty(tele)) {
												cp_var.setTelephone(tele);
											}
											if (!userName_now.equals("")) {
												cp_var.setUserName(userName_now);
												if (!StringUtils
														.isNullOrEmpty(position)) {
													cp_var.setPos(position);
												}
												if (!StringUtils
														.isNullOrEmpty(birthday)) {
													// The picker shows only the date part; the time
													// suffix is added back here, matching the split on
													// the first space in initComponentValue.
													cp_var.setBirthday(birthday
															+ " 00:00:00");
												}
												if (!userdep_now.equals("")) {
													cp_var.setDepartmentName(userdep_now);
												}
												if (!userCompany_now.equals("")) {
													cp_var.setCompanyName(userCompany_now);
												}
												String address = address_et
														.getText().toString();
												if (!TextUtils
														.isEmpty(address)) {
													cp_var.setUserAddress(address);
												}
												new CommitPersonalData(cp_var)
														.execute();
											} else {
												Toast.makeText(
														SelfsettingDetailActivity.this,
														"姓名不能为空!",
														Toast.LENGTH_LONG).show();
												username_et.setFocusable(true);
												username_et.setSelection(0);
											}
										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});
	}

	/**
	 * Offers two sources for a new avatar. Item 0 opens the gallery with request code 22, handled
	 * in onActivityResult. Item 1 builds an ImageCropCommon popup over mainView, sets
	 * ImageProduce's action to 19, then closes and cancels the popup it just showed.
	 */
	private void DoAddPhone(View v) {
		final ListPopupView listpop = new ListPopupView(this);
		// 设置各个item
		listpop.addItem("浏览相册");
		listpop.addItem("手机拍照");
		listpop.setItemOnClickListener(new ListPopupView.OnItemOnClickListener() {

			@Override
			public void onItemClick(String item, int position) {
				switch (position) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 22);
					break;
				case 1:
					ImageCropCommon icc = new ImageCropCommon(
							SelfsettingDetailActivity.this, produce);
					icc.selectImagePop(mainView, screenWidth);
					produce.setActon(19);
					icc.getPopSelectImage().closeOptionsMenu();
					icc.getPopSelectImage().cancel();
					break;
				default:
					break;
				}
			}
		});
		listpop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Fills the views from cp_va. Head ids "1" and "18" are treated as the built-in male and
	 * female icons and set from resources with no network request. Any other head id is loaded by
	 * ImageLoader from the download endpoint with the id appended, using display options chosen by
	 * gender: "0" is male, "1" is female, and anything else, including null, uses the neutral
	 * options and shows male.
	 */
	private void initComponentValue(ContactPeople cp_va) {
		// getHeadId must return a non-null value here, since equals is called on it directly.
		if (cp_va.getHeadId().equals("1") == true) {// 默认的头像，直接赋值，不读取网络
			user_img.setImageResource(R.drawable.male_icon);
			sex_et.setText("男");
		} else if (cp_va.getHeadId().equals("18") == true) {// 默认的头像，直接赋值，不读取网络
			user_img.setImageResource(R.drawable.female_icon);
			sex_et.setText("女");
		} else {
			if (cp_va.getGender() != null && cp_va.getGender().equals("0")) {
				ImageLoader.getInstance().displayImage(
						"http://api.host.example/rest/download/"
								+ cp_va.getHeadId(), user_img,
						Util.getMaleContactsViewPagerOption());
				sex_et.setText("男");
			} else if (cp_va.getGender() != null
					&& cp_va.getGender().equals("1")) {
				ImageLoader.getInstance().displayImage(
						"http://api.host.example/rest/download/"
								+ cp_va.getHeadId(), user_img,
						Util.getFemaleContactsViewPagerOption());
				sex_et.setText("女");
			} else {
				ImageLoader.getInstance().displayImage(
						"http://api.host.example/rest/download/"
								+ cp_va.getHeadId(), user_img,
						Util.getContactsViewPagerOption());
				sex_et.setText("男");
			}
		}
		// A non-empty name gets focus, with the cursor placed after its last character.
		if (!StringUtils.isNullOrEmpty(cp_va.getUserName())) {
			username_et.setText(cp_va.getUserName());
			username_et.setFocusable(true);
			username_et.setFocusableInTouchMode(true);
			username_et.requestFocus();
			username_et.setSelection(cp_va.getUserName().length());
		} else {
			username_et.setText("");
		}
		if (cp_va.getDepartmentName() != null) {
			dept_et.setText(cp_va.getDepartmentName());
		} else {
			dept_et.setText("");
		}
		if (cp_va.getTelephone() != null) {
			tele_et.setText(cp_va.getTelephone());
		} else {
			tele_et.setText("");
		}
		if (cp_va.getCompanyName() != null) {
			company_et.setText(cp_va.getCompanyName());
		} else {
			company_et.setText("");
		}
		if (cp_va.getUserAddress() != null) {
			address_et.setText(cp_va.getUserAddress());
		} else {
			address_et.setText("");
		}
		if (cp_va.getBirthday() != null) {
			// Stored birthdays carry a time after a space, so only the text before the first space
			// is shown; for "1990-03-07 00:00:00" the view shows "1990-03-07".
			birthday_tv.setText(cp_va.getBirthday().split(" ")[0]);
		} else {
			birthday_tv.setText("");
		}
		if (cp_va.getPos() != null) {
			selfsetting_detail_pos_et.setText(cp_va.getPos());
		} else {
			selfsetting_detail_pos_et.setText("");
		}
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		// ImageProduce is created here because onActivityResult and DoAddPhone use it to drive
		// cropping.
		produce = new ImageProduce(this);
		user_img = (RoundImage) findViewById(R.id.selfsetting_detail_user_image);// 个人信息
		contact_detail_birthday_ll = (LinearLayout) this
				.findViewById(R.id.contact_detail_birthday_ll);
		contact_detail_birthday_ll
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openDateTimepickerDlg();
					}
				});
		// 性别选择modify
		selfsetting_detail_sex_rl = (LinearLayout) findViewById(R.id.selfsetting_detail_sex_rl);
		// The gender row opens SexUpdateActivity with the current cp_var; its result comes back as
		// request code 161.
		selfsetting_detail_sex_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_takepart = new Intent(
						SelfsettingDetailActivity.this,
						SexUpdateActivity.class);
				intent_takepart.putExtra("contact", cp_var);
				startActivityForResult(intent_takepart, 161);
			}
		});
		sex_et = (TextView) findViewById(R.id.selfsetting_detail_sex_et);
		username_et = (EditText) findViewById(R.id.selfsetting_detail_name_et);
		dept_et = (EditText) findViewById(R.id.selfsetting_detail_dept_tv);
		tele_et = (EditText) findViewById(R.id.selfsetting_detail_tele_tv);
		company_et = (EditText) findViewById(R.id.selfsetting_detail_company_tv);
		birthday_tv = (TextView) findViewById(R.id.contact_detail_birthday_tv);
		selfsetting_detail_pos_ll = (LinearLayout) findViewById(R.id.selfsetting_detail_pos_ll);
		selfsetting_detail_pos_et = (EditText) findViewById(R.id.selfsetting_detail_pos_et);
		address_et = (EditText) findViewById(R.id.selfsetting_detail_address_tv);
		// Company, department and position cannot be edited here, and the position row is hidden,
		// so their saved values are the ones loaded from cp_var.
		company_et.setEnabled(false);
		dept_et.setEnabled(false);
		selfsetting_detail_pos_et.setEnabled(false);
		selfsetting_detail_pos_ll.setVisibility(View.GONE);
	}

	/**
	 * Opens a date-only picker with 1900 and 2100 passed as its year bounds. The chosen value is
	 * rebuilt as a full timestamp only so it can be parsed and compared with the current time.
	 */
	private void openDateTimepickerDlg() {
		MyDateTimePickerDialog dateDlg = new MyDateTimePickerDialog(
				SelfsettingDetailActivity.this, 1900, 2100,
				new MyDateTimePickerDialog.OnDateTimeSetListener() {

					@Override
					public void onDateTimeSet(int year, int monthOfYear,
							int dayOfMonth, int hourOfDay, int minute) {
						String monthOfYearStr = String.valueOf(monthOfYear);
						String dayOfMonthStr = String.valueOf(dayOfMonth);
						String hourStr = String.valueOf(hourOfDay);
						String minuteStr = String.valueOf(minute);
						// Single-digit parts are zero-padded so the string matches the pattern
						// below; year 1990, month 3, day 7, hour 9 and minute 5 give "1990-03-07
						// 09:05:00".
						if (monthOfYearStr.length() == 1) {
							monthOfYearStr = "0" + monthOfYearStr;
						}
						if (dayOfMonthStr.length() == 1) {
							dayOfMonthStr = "0" + dayOfMonthStr;
						}
						if (hourStr.length() == 1) {
							hourStr = "0" + hourOfDay;
						}
						if (minuteStr.length() == 1) {
							minuteStr = "0" + minute;
						}
						String birthdayStr = year + "-" + monthOfYearStr + "-"
								+ dayOfMonthStr + " " + hourStr + ":"
								+ minuteStr + ":00";
						DateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							checkTimes(df.parse(birthdayStr));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				});
		dateDlg.hideHourAndMin();
		dateDlg.show();
	}

	/**
	 * Accepts only dates strictly before the current moment. A date at or after now shows a toast
	 * and leaves the birthday view unchanged, and a null date does nothing.
	 */
	private void checkTimes(Date date) {
		if (date != null) {
			Date date_now = new Date();
			if (date.getTime() - date_now.getTime() >= 0) {
				Toast.makeText(this, "不能大于当前时间", Toast.LENGTH_SHORT).show();
			} else {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				birthday_tv.setText(df.format(date));
			}
		}
	}// 比较结束

	/**
	 * 更新通讯录详细信息
	 * 
	 * @param cp
	 *            IM的用户信息
	 */
	private void updateContactsList(ContactPeople cp) {
		// Rewrites the locally cached contact list with cp, but only if that cache exists. The
		// entry with the same user id is removed and cp is inserted at that same index, so list
		// order is kept; the cache is then deleted and saved again.
		if (Util.webUtil.isExistDataCache(CommonData.SAVE_COMM_CONTACTS)) {
			List<ContactPeople> peopleList = (List<ContactPeople>) Util.webUtil
					.readObject(CommonData.SAVE_COMM_CONTACTS);
			int position = 0;
			for (int i = 0; i < peopleList.size(); i++) {
				ContactPeople cpva = peopleList.get(i);
				position = i;
				if (cpva.getUserId().equals(cp.getUserId())) {
					peopleList.remove(cpva);
					break;
				}
			}
			// The sort letter is the upper-cased first character of characterParser.getSelling for
			// the user name. A result starting with "li" gives "L", while anything outside A to Z,
			// such as a digit, gives "#".
			String sortString = characterParser.getSelling(cp.getUserName())
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				cp.setSortLetters(sortString.toUpperCase());
			} else {
				cp.setSortLetters("#");
			}
			peopleList.add(position, cp);
			Util.webUtil.deleteLocalObject(CommonData.SAVE_COMM_CONTACTS);
			Util.webUtil.saveObject(peopleList, CommonData.SAVE_COMM_CONTACTS);
		}// 判断存在本地缓存
	}// 方法结束

	private void uploadImgReturenId(File file) {
		// An empty file starts no upload. The size limit uses integer division, so the size is
		// truncated to whole MiB before the comparison: 22,000,000 bytes gives 21484 then 20 and
		// is accepted, while 22,100,000 bytes gives 21582 then 21 and is refused.
		if (file.length() != 0) {
			if ((file.length() / 1024 / 1024) <= 20) {
				
				String uploadUrl = "http://api.host.example/FileUtils/fileupload!fileupload?";
				String formatTimestamp = Util.formatTimeString();
				// The query carries the timestamp Base64-encoded, a signature made by
				// Base64-encoding Util.md5 of "server" followed by the same timestamp, and the
				// stored user id.
				String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
		    	String sign_start = "server" + formatTimestamp;
				String signMd5 = Util.md5(sign_start);
				String signBase64 = Base64Utils.encode(signMd5.getBytes());
				uploadUrl += "timestamp="+formatTimestamp_base64+"&sign="+signBase64+"&userId="+cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")+"&deviceType=4&netType=1";

				new UploadUserImgPost(SelfsettingDetailActivity.this, file).execute(uploadUrl);
			} else {
				Toast.makeText(SelfsettingDetailActivity.this, "该文件大小超过20M，请重新选择!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Posts the edited profile as JSON and, on success, refreshes local caches and returns the
	 * object to the caller; a wait dialog stays up during the request.
	 */
	class CommitPersonalData extends AsyncTask<Void, Void, JSONObject> {

		private WaitDialog waitDlg;
		private ContactPeople cp;

		public CommitPersonalData(ContactPeople cp_var) {
			this.cp = cp_var;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitDlg == null) {
				waitDlg = new WaitDialog(SelfsettingDetailActivity.this);
				waitDlg.setStyle(1);
			}
			waitDlg.setText("正在提交数据");
			waitDlg.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Here the signed timestamp is the current date as yyyyMMdd, whereas the upload URL
			// uses Util.formatTimeString; the signature is built the same way from it.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
			String formatTimestamp = s.format(new Date());
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp.getBytes());
	    	String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			JSONObject object;
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "UserService");
				paramJson.put("service_Method", "informationNew");
				paramJson.put("id", userloginid);
				paramJson.put("headId", cp.getHeadId());// 头像ID
				paramJson.put("username", cp.getUserName());// 用户名
				paramJson.put("companyId", cp.getCompanyId());// 公司id
				paramJson.put("companyName", cp.getCompanyName());// 公司name
				paramJson.put("departmentId", cp.getDepartId());// 部门id
				paramJson.put("departmentName", cp.getDepartmentName());// 部门名字
				paramJson.put("telephone", cp.getTelephone());// 电话号码
				paramJson.put("pos", cp.getPos());// 职位
				paramJson.put("birthday", cp.getBirthday());// 生日
				paramJson.put("gender", cp.getGender());// 性别
				paramJson.put("address", cp.getUserAddress());// 地址

				// Any failure, from building the JSON to a reply that is not a JSON object, gives
				// a null result, which onPostExecute reports as a request error.
				object = new JSONObject(ReqServer._postJson("http://api.host.example:12544",
						paramJson));
			} catch (Exception e) {
				isDataLoad = false;
				object = null;
			}
			return object;
		}

		@Override  
	    protected void onPostExecute(JSONObject result) {  
	        super.onPostExecute(result); 
	        if(waitDlg != null && waitDlg.isShowing()){
	        	waitDlg.close();
	        }
	        // The save button is shown again because the avatar upload hides it in its
	        // onPreExecute.
	        tv_finish.setVisibility(View.VISIBLE);
	        if (result != null) {
	            try {
					// A result of "0" is success and "1" shows a failure toast. Any other value
					// shows nothing, and a missing result key goes to the JSONException branch.
					if(result.getString("result").equals("0")) {
						Toast.makeText(cta,
								"提交个人信息成功", Toast.LENGTH_SHORT).show();
						//更新通讯录···
						updateContactsList(cp);
						//更新登录信息
						if (Util.webUtil
								.isExistDataCache(CommonData.SAVE_LOGIN_USER_DATA)) {
							// The cached login user data is deleted rather than updated, so it no
							// longer holds the old profile.
							Util.webUtil
									.deleteLocalObject(CommonData.SAVE_LOGIN_USER_DATA);
						}
						isDataLoad = false;
						Intent intent = new Intent();
						// cp_var is returned here; when this task was started from a save, it is
						// the same object as cp.
						intent.putExtra("CONTACTPEOPLE", cp_var);
						setResult(RESULT_OK, intent);
						finish();
					}
					else if(result.getString("result").equals("1")) {
						Toast.makeText(SelfsettingDetailActivity.this,
								"提交个人信息失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					Toast.makeText(SelfsettingDetailActivity.this,
									"提交个人信息失败", Toast.LENGTH_SHORT)
									.show();
				}
	        } else {  
	            Toast.makeText(SelfsettingDetailActivity.this,
				"请求参数出错", Toast.LENGTH_SHORT).show();
	        }  
			isDataLoad = false;
	    } 
	}
	
	/**
	 * Uploads the avatar file as a multipart POST, reports the start and the outcome through a
	 * system notification, and continues the save on success.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	class UploadUserImgPost extends AsyncTask<String, Integer, String> {
		
		private File uploadFile;
		
		private Context activity;
		
		private AppContext ctx;
		private Notification messageNotification;
		private NotificationManager messageNotificatioManager;
		private Notification.Builder builder;
		
		private Random random = new Random();
		/**
		 * Random id from 0 to 998, used as the notification id so the start and result
		 * notifications of one upload replace each other.
		 */
		private int uploadFlag = 0;
		
		long totalSize;
		
		public UploadUserImgPost(Context activity, File uf) {
			this.uploadFlag = random.nextInt(999);
			this.activity = activity;
			this.uploadFile = uf;
			this.totalSize = uploadFile.length();
			ctx = (AppContext) activity.getApplicationContext();
			messageNotificatioManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);  
			builder = new Notification.Builder(activity);
			// On platforms without Notification.Builder.build, the NoSuchMethodError is caught and
			// a bare Notification with the app icon is used instead.
			try {
				this.messageNotification = builder
						.setSmallIcon(R.drawable.icon).build();
			} catch (NoSuchMethodError e) {
				this.messageNotification = new Notification();
				this.messageNotification.icon = R.drawable.icon;

			}
			this.messageNotification.contentView = new RemoteViews(ctx.getPackageName(), R.layout.notification);
			this.messageNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		}

		@Override
		protected void onPreExecute() {
			// The save button stays hidden for the whole upload; CommitPersonalData or the failure
			// branches of onPostExecute show it again.
			tv_finish.setVisibility(View.GONE);
			showNotification(ctx, "正在头像上传文件:" + uploadFile.getName());

		}
		
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected String doInBackground(String... parement) {
			String s = null;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	            StrictMode.setThreadPolicy(policy);
	        }
			HttpPost httpPost = new HttpPost(parement[0]);
			try {
				MyMultipartEntity mpEntity = new MyMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
				mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
				        
				        @Override
				        public void transferred(long num) {
				                // Progress is a percentage of the file length; 512000 of 1024000
				                // bytes transferred gives 50.
				                int progress = (int) (100L * num / totalSize);
				                UploadUserImgPost.this.publishProgress(progress, (int)num);
				        }
				});
				FileBody fileBody = new FileBody(uploadFile);
				mpEntity.addPart("uploadFile", fileBody);
				httpPost.setEntity(mpEntity);
				HttpResponse response = httpclient.execute(httpPost);
				String result = EntityUtils.toString(response.getEntity());
				JSONObject resultJson = new JSONObject(result);
				String uploadResult = resultJson.getString("result");
				
				// Success needs both HTTP 200 and a result of "0", and the new file id is then
				// kept in headid_new. The task returns "1" on success, "0" for a rejected upload
				// and null when an exception is thrown.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && uploadResult.equals("0")) {
					headid_new = resultJson.getString("fileId");
					s = "1";
					return s;
				}
				else {
					s = "0";
					return s;
				}
			} catch (Exception e) {
				System.out.println(e);
			}
			return s;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Only "1" continues the save; "0" and null both clear isDataLoad and show the save
			// button again.
			if ("1".equals(result)) {
				// Once the user has confirmed leaving mid-save, nothing more is done here, so the
				// profile is not committed with the new head id.
				if(!middleQuit) {
					showNotification(ctx, "头像文件:" + uploadFile.getName() + "上传成功");
					// The uploaded file id becomes the head id before the form is copied, so the
					// commit sends it to the server.
					cp_var.setHeadId(headid_new);
					// 将需要上传的信息调用接口
					String userName_now = username_et
							.getText().toString();
					String userdep_now = dept_et
							.getText().toString();
					String position = selfsetting_detail_pos_et
							.getText().toString();
					String birthday = birthday_tv
							.getText().toString();
					String userCompany_now = company_et
							.getText().toString();
					String tele = tele_et.getText()
							.toString();
					if (!TextUtils.isEmpty(tele)) {
						cp_var.setTelephone(tele);
					}
					if (!userName_now.equals("")) {
						cp_var.setUserName(userName_now);
						if (!StringUtils
								.isNullOrEmpty(position)) {
							cp_var.setPos(position);
						}
						if (!StringUtils.isNullOrEmpty(birthday)) {
							cp_var.setBirthday(birthday + " 00:00:00");
						}
						if (!userdep_now.equals("")) {
							cp_var.setDepartmentName(userdep_now);
						}
						if (!userCompany_now.equals("")) {
							cp_var.setCompanyName(userCompany_now);
						}
						String address = address_et.getText()
								.toString();
						if (!TextUtils.isEmpty(address)) {
							cp_var.setUserAddress(address);
						}
						new CommitPersonalData(cp_var)
								.execute();
					} else {
						Toast.makeText(
								SelfsettingDetailActivity.this,
								"姓名不能为空!",
								Toast.LENGTH_LONG).show();
						username_et.setFocusable(true);
						username_et.setSelection(0);
						// The name check failed after the upload, so isDataLoad is cleared and the
						// save button, hidden since onPreExecute, is shown again.
						isDataLoad = false;
						tv_finish.setVisibility(View.VISIBLE);
					}
				}
			} else {		
				showNotification(ctx, "头像文件:" + uploadFile.getName() + "上传失败");
				isDataLoad = false;
				tv_finish.setVisibility(View.VISIBLE);

			}
			
		}
		
		/**
		 * Posts msgtrans under uploadFlag, so each call replaces the notification this task showed
		 * earlier. The builder from the constructor is reused and keeps its small icon, and sound,
		 * vibration and lights are added to the defaults.
		 */
		public void showNotification(Context context, String msgtrans) {
			if(this.builder == null) {
				this.builder = new Notification.Builder(activity);
			}
			try {
				this.messageNotification = builder
						.setContentTitle(getString(R.string.app_name))
						.setContentText(msgtrans)
						.build();
			} catch (NoSuchMethodError e) {
				this.messageNotification = new Notification();
			}
			this.messageNotification.tickerText = msgtrans;
			this.messageNotification.defaults |= Notification.DEFAULT_SOUND;
			this.messageNotification.defaults |= Notification.DEFAULT_VIBRATE;
			this.messageNotification.defaults |= Notification.DEFAULT_LIGHTS;
			this.messageNotification.flags |= Notification.FLAG_INSISTENT;
			this.messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			this.messageNotification.flags |= Notification.FLAG_NO_CLEAR;
			this.messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
			this.messageNotificatioManager.notify(uploadFlag, this.messageNotification);  
		}

	}


}
