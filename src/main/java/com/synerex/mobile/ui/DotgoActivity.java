/*
 * Lets the user submit a location check-in with a short note of up to 50 characters. The address
 * and coordinates come from the launching Intent, and up to nine camera photos can be attached.
 * Each photo is compressed, counted in selectphoto and shown through the adapter's photos list in
 * the grid, and a long press offers to remove one. On submit with photos, UploadImgPostTask posts
 * the files one by one and collects the returned ids in attachIdList, then starts
 * UpdateLegworkTask. Without photos, UpdateLegworkTask runs directly and sends a signed JSON
 * request. Both tasks share the waitDlg field, and the screen closes when the server answers
 * result "0".
 */
package com.synerex.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.PictureUtil;
import com.synerex.mobile.util.Util;
import com.synerex.mobile.view.DemonImage;
import com.synerex.mobile.view.WaitDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DotgoActivity extends WrapActivity {
	private EditText dot_go_et;
	private TextView dot_address_tv;
	private String detailAddress;
	private String longitude;
	private String latitude;

	private TextView camera_tv;

	private InputMethodManager inputMethodManager;

	private String mCurrentPhotoPath;
	/**
	 * Counts taken photos for the nine-photo limit; it is created in findView, so it stays null
	 * until onCreate has run findView.
	 */
	private List<DemonImage> selectphoto = null;
	private DynamicImageAdapter phtotAdapter;
	private GridView image_announcement_grid;

	/**
	 * Created lazily by whichever task runs first, so its text stays that task's text when the
	 * other task reuses it later.
	 */
	private WaitDialog waitDlg;

	/**
	 * Ids returned by the server for the current upload batch; UploadImgPostTask clears and fills
	 * it, and UpdateLegworkTask reads it.
	 */
	private ArrayList<String> attachIdList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dot_go);
		// An empty detailAddress later blocks submission; latitude and longitude are sent to the
		// server unchecked.
		detailAddress = getIntent().getStringExtra("detailAddress");
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		
		// Must run after detailAddress is read, because findView shows it in dot_address_tv.
		findView();
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		TextView tv = (TextView) findViewById(R.id.title_maintitle);
		tv.setText("打点");
		Button button = addLeftButton();
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView btnSucc = addRightButton();
		btnSucc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty note, then missing address, then attachments; the
				// first failing check shows its toast and stops.
				if (TextUtils.isEmpty(dot_go_et.getText().toString())) {
					Toast toast = Toast.makeText(DotgoActivity.this,
							"未获取到您当前位置", Toast.LENGTH_LONG);
					toast.show();
				} else if (TextUtils.isEmpty(detailAddress)) {
					Toast toast = Toast.makeText(DotgoActivity.this, "未打卡", Toast.LENGTH_LONG);
					toast.show();
				} else if (phtotAdapter != null && !phtotAdapter.isEmpty()) {// 有选择附件的情况下
					uploadAttach();
				} else {
					new UpdateLegworkTask(dot_go_et.getText().toString(),
							detailAddress).execute();
				}

			}
		});

	}

	private void findView() {
		camera_tv = (TextView) findViewById(R.id.camera_tv);
		camera_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectphoto, not the adapter, decides whether another photo may be taken.
				if (selectphoto.size() < 9) {
					takePhoto();
				} else {
					Toast.makeText(DotgoActivity.this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
				}

			}
		});
		dot_go_et = (EditText) findViewById(R.id.dot_go_et);
		dot_go_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Truncates to the first 50 characters; setText calls this listener again with
				// length 50, so the truncation does not repeat.
				if (s.length() > 50) {
					dot_go_et
							.setText(s.subSequence(0, 50).toString());
					Toast.makeText(DotgoActivity.this, "最多可输入50个字", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		dot_address_tv = (TextView) findViewById(R.id.dot_address_tv);
		image_announcement_grid = (GridView) findViewById(R.id.image_announcement_grid);
		phtotAdapter = new DynamicImageAdapter(this);
		image_announcement_grid.setAdapter(phtotAdapter);
		image_announcement_grid
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View v, int position, long id) {
						// Flag 1 is the only value deleteCustomComtact acts on.
						deleteCustomComtact(position, 1);
						return true;
					}
				});
		selectphoto = new ArrayList<DemonImage>();

		if (!TextUtils.isEmpty(detailAddress)) {
			dot_address_tv.setText(detailAddress);
		}
	}

	private void deleteCustomComtact(final int position, final int flag) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否刪除该附件?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (flag == 1) {
					// Removes the grid entry at the pressed position, then drops one entry from
					// selectphoto so its count shrinks with the grid.
					phtotAdapter.photos.remove(position);
					if (selectphoto != null && !selectphoto.isEmpty()) {
						selectphoto.remove(0);
					}
					phtotAdapter.notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}

	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Any failure while creating the file or starting the camera is only printed, and no
			// photo is added.
			File f = Util.createCameraImageFile();
			mCurrentPhotoPath = f.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(f));
			// A static copy lets onActivityResult recover the path if the instance field is null
			// when the camera returns.
			Util.mCurrentPhotoPath = mCurrentPhotoPath;
			// Request code 13 is the case handled in onActivityResult.
			startActivityForResult(takePictureIntent, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 13:
			DemonImage di_camera = new DemonImage();
			// Falls back to the static path; if that is also null the result is ignored.
			if (mCurrentPhotoPath == null) {
				mCurrentPhotoPath = Util.mCurrentPhotoPath;
				if (mCurrentPhotoPath == null)
					return;
			}
			File f = new File(mCurrentPhotoPath);
			if (f.exists()) {
				// The compressed image is scaled against the screen size; the grid uses the path
				// in ni, and the camera output f is deleted afterwards.
				NativeImage ni = PictureUtil.compressImage(screenWidth,
						screenHeight, f);
				if (ni != null) {
					di_camera.setmBitmap(ni.getBitmap());
					di_camera.setPath(ni.getFilepath());
					if (f.exists()) {
						f.delete();
					}
					// The limit is checked again here, because the check in camera_tv's listener
					// only runs before the camera opens.
					if (selectphoto.size() < 9) {
						selectphoto.add(di_camera);
						goloadImage(ni.getFilepath(), ni.getBitmap());

					} else {
						Toast.makeText(this, "附件数量已经达到9个", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the grid entry only when the compressed file exists on disk; otherwise selectphoto has
	 * already grown with no grid entry.
	 */
	private void goloadImage(String path, Bitmap bitmap) {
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

	private void addImage(LoadedImage value) {
		phtotAdapter.addPhoto(value);
		phtotAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps only non-empty files whose whole-MiB size is at most 20; integer division lets a 20.5
	 * MiB file pass (20.5 MiB divides down to 20), while a 21 MiB file (21) is skipped.
	 */
	public void uploadAttach() {
		List<LoadedImage> imgList = phtotAdapter.photos;
		List<File> fileList = new ArrayList<File>();
		for (LoadedImage img : imgList) {
			File file = img.getImageFile();
			if (file.length() != 0 && file.length() / (1024 * 1024) <= 20) {
				fileList.add(file);
			}
		}

		String uploadUrl = "http://www.tasksite.example/FileUtils/fileupload!fileupload?";
		String formatTimestamp = Util.formatTimeString();
		String formatTimestamp_base64 = Base64Utils
				.encode(formatTimestamp.getBytes());
		// The signature is the MD5 of "server" plus the timestamp, Base64-encoded; the timestamp
		// itself is also sent Base64-encoded. The same scheme is used in UpdateLegworkTask.
		String sign_start = "server" + formatTimestamp;
		String signMd5 = Util.md5(sign_start);
		String signBase64 = Base64Utils.encode(signMd5.getBytes());
		// 2.拼装
		uploadUrl += "timestamp=" + formatTimestamp_base64 + "&sign="
				+ signBase64 + "&userId="
				+ cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "")
				+ "&deviceType=4&netType=1";
		// The signed URL is passed as params[0].
		new UploadImgPostTask(fileList).execute(uploadUrl);
	}

	/**
	 * Sends the check-in and closes the activity on success; it reads latitude, longitude and
	 * attachIdList from the activity at run time.
	 */
	private class UpdateLegworkTask extends AsyncTask<Void, Void, JSONObject> {
		private String content;
		private String address;

		public UpdateLegworkTask(String content, String address) {
			this.content = content;
			this.address = address;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(DotgoActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在提交数据");
			}
			waitDlg.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils
					.encode(formatTimestamp.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			JSONObject paramJson = new JSONObject();
			try {
				paramJson.put("timestamp", formatTimestamp_base64);
				paramJson.put("sign", signBase64);
				paramJson.put("service_Type", "LegworkService");
				paramJson.put("service_Method", "edit");
				// The logged-in user id from shared preferences is sent as "id"; it is an empty
				// string if none is stored.
				paramJson.put("id",
						cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""));
				paramJson.put("address", address);
				paramJson.put("latitude", latitude);
				paramJson.put("longitude", longitude);
				paramJson.put("content", content);
				// Joins the ids with commas, so ["a","b"] becomes "a,b"; fileId is sent only when
				// at least one id exists.
				StringBuilder imgIdSb = null;
				if (attachIdList != null && !attachIdList.isEmpty()) {
					for (String str : attachIdList) {
						if (imgIdSb == null) {
							imgIdSb = new StringBuilder();
							imgIdSb.append(str);
						} else {
							imgIdSb.append("," + str);
						}
					}
					paramJson.put("fileId", imgIdSb.toString());
				}
				// Any exception, including a reply that is not JSON, makes this method return
				// null.
				return new JSONObject(ReqServer._postJson(
						"http://www.tasksite.example:12544", paramJson));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (waitDlg != null && waitDlg.isShowing()) {
				waitDlg.close();
			}
			// A null result only closes the dialog, with no toast.
			if (result != null) {
				try {
					// The server signals success with result "0"; other values are logged and the
					// user stays on the screen.
					if ("0".equals(result.getString("result"))) {
						Toast.makeText(DotgoActivity.this, "打点成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(DotgoActivity.this, "打点失败",
								Toast.LENGTH_SHORT).show();
						Log.v("TAG", result.getString("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Uploads the files one request at a time over the same HttpPost, swapping the entity each
	 * time.
	 */
	@SuppressLint("NewApi")
	class UploadImgPostTask extends AsyncTask<String, Integer, String> {
		private List<File> uploadFileList;

		public UploadImgPostTask(List<File> fileList) {
			this.uploadFileList = fileList;
		}

		@Override
		protected void onPreExecute() {
			if (waitDlg == null) {
				waitDlg = new WaitDialog(DotgoActivity.this);
				waitDlg.setStyle(1);
				waitDlg.setText("正在上传附件");
			}
			waitDlg.show();
		};

		@Override
		protected String doInBackground(String... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			// Relaxes StrictMode for this background thread on versions newer than Gingerbread.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			HttpPost httpPost = new HttpPost(params[0]);
			try {
				// Ids from an earlier attempt are discarded, so a retry sends only the ids from
				// this batch.
				if (attachIdList != null) {
					attachIdList.clear();
				}
				for (final File file : uploadFileList) {
					MyMultipartEntity mpEntity = new MyMultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE, null,
							Charset.forName("UTF-8"));
					mpEntity.setProgressListener(new MyMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Percent of the current file sent, for example 512000 of 1024000
							// bytes gives 50; onProgressUpdate does nothing with it.
							int progress = (int) (100L * num / file.length());
							publishProgress(progress, (int) num);
						}
					});
					mpEntity.addPart("uploadFile", new FileBody(file));
					httpPost.setEntity(mpEntity);
					HttpResponse response = httpclient.execute(httpPost);
					String result = EntityUtils.toString(response.getEntity());
					JSONObject resultJson = new JSONObject(result);
					String uploadResult = resultJson.getString("result");
					// A file counts as uploaded only with HTTP 200 and result "0".
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
							&& uploadResult.equals("0")) {
						// 上传成功
						if (attachIdList == null) {
							attachIdList = new ArrayList<String>();
						}
						attachIdList.add(resultJson.getString("fileId"));
					} else {
						// The first failed file stops the loop; ids already collected stay in
						// attachIdList.
						return "0";
					}
				}
				// "1" only when at least one id was collected; an exception returns null, which
				// onPostExecute treats like "0".
				return attachIdList.size() > 0 ? "1" : "0";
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
			if ("1".equals(result)) {// 上传成功
				new UpdateLegworkTask(dot_go_et.getText().toString(),
						detailAddress).execute();
			} else {// 上传失败
				// Failure only closes the dialog; no message is shown.
				if (waitDlg.isShowing()) {
					waitDlg.close();
				}
			}
		}
	}
}
