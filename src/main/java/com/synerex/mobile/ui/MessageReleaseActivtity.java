/*
 * Gathers a dynamic's text, images, documents and audience, then starts a MessageRelease task with
 * them. Three picker screens report back through onActivityResult. The visibility screen sets the
 * id strings and the selected lists. The gallery gives an image that is compressed and added to
 * photoAdapter. The document picker adds file entries to fileAdapter. The audience is public while
 * both id strings are null.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.DynamicImageAdapter;
import com.synerex.mobile.entity.ContactPeople;
import com.synerex.mobile.entity.Depart;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.NativeImage;
import com.synerex.mobile.util.PictureUtil;

import java.io.File;
import java.util.List;

/** Screen that posts a dynamic: text, images, linked documents and who sees it; the post itself is MessageRelease. */
public class MessageReleaseActivtity extends WrapActivity implements View.OnClickListener {
	/**
	 * Static reference to the most recent instance, assigned in onCreate.
	 */
	public static Activity context;
	/**
	 * Request codes that onActivityResult uses to tell the three pickers apart.
	 */
	private static final int SELECTVISIBLE = 1, PICKPHOTO = 22, SELECTFILE = 70;
	private EditText content_et;
	private TextView visibleStatus_tv;
	private DynamicImageAdapter photoAdapter;
	private DynamicFileAdapter fileAdapter;
	/**
	 * Comma-joined ids, e.g. "3,7"; null means none of that kind was chosen, and both null means
	 * the post is public.
	 */
	private String dapartIds, groupIds;
	/**
	 * Kept so the visibility screen reopens with the same departments and groups preselected.
	 */
	private List<Depart> selectedDepartList;
	private List<ContactPeople> selectedGroupList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.message_release);
		content_et = (EditText) findViewById(R.id.message_release_content);
		visibleStatus_tv = (TextView) findViewById(R.id.visibleStatus_tv);
		photoAdapter = new DynamicImageAdapter(this);
		GridView photo = (GridView) findViewById(R.id.message_release_photo);
		photo.setAdapter(photoAdapter);
		photo.setOnItemClickListener(photoAdapter.messageImageClickItem);
		fileAdapter = new DynamicFileAdapter(this);
		((GridView) findViewById(R.id.message_release_file)).setAdapter(fileAdapter);
		findViewById(R.id.visibleStatus_ll).setOnClickListener(this);
		findViewById(R.id.rele_camera_iv).setOnClickListener(this);
		findViewById(R.id.rele_file_iv).setOnClickListener(this);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		((TextView) findViewById(R.id.title_maintitle)).setText("发布动态");
		Button back = addLeftButton();
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView release = addRightButton();
		release.setText("发布");
		release.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = content_et.getText().toString().trim();
				// Blocks posting only when text, images and documents are all empty; a single
				// image is enough.
				if (TextUtils.isEmpty(content) && photoAdapter.isEmpty() && fileAdapter.isEmpty()) {
					Toast.makeText(MessageReleaseActivtity.this, "请输入动态内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// Passes both adapters, the joined department and group ids, and the jumplist
				// extra from the intent that opened this screen.
				new MessageRelease(MessageReleaseActivtity.this, cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), content,
						null, null, null, null, photoAdapter, fileAdapter, dapartIds, groupIds, "1", "MessageReleaseActivtity",
						getIntent().getStringExtra("jumplist")).execute();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visibleStatus_ll:
			Intent intent = new Intent(this, SelectVisibleActivity.class);
			// Sends "1" only while no department or group ids are set, matching the 公开 label.
			intent.putExtra("isPublic", dapartIds == null && groupIds == null ? "1" : "0");
			if (selectedDepartList != null) intent.putExtra("DepartList", (java.io.Serializable) selectedDepartList);
			if (selectedGroupList != null) intent.putExtra("GroupList", (java.io.Serializable) selectedGroupList);
			startActivityForResult(intent, SELECTVISIBLE);
			break;
		case R.id.rele_camera_iv:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICKPHOTO);
			break;
		case R.id.rele_file_iv:
			Intent file = new Intent(this, SelectDocumentPersonActivity.class);
			file.putExtra("LIMIT", "yes");
			// Tells the document picker how many documents are already attached, as a string.
			file.putExtra("selectfileNumber", String.valueOf(fileAdapter.files.size()));
			startActivityForResult(file, SELECTFILE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result changes nothing, so the earlier audience and attachments
		// stay as they were.
		if (resultCode != RESULT_OK || data == null) return;
		switch (requestCode) {
		case SELECTVISIBLE:
			// Clears the previous choice first, so switching to public or picking fewer items
			// leaves no stale ids behind.
			dapartIds = groupIds = null;
			selectedDepartList = null;
			selectedGroupList = null;
			String names = "";
			// A missing IsPublic extra defaults to true, which yields a public post.
			if (!data.getBooleanExtra("IsPublic", true)) {
				selectedDepartList = (List<Depart>) data.getSerializableExtra("DEPARTMENTLIST");
				selectedGroupList = (List<ContactPeople>) data.getSerializableExtra("GROUPLIST");
				if (selectedDepartList != null) for (Depart d : selectedDepartList) {
					// Departments 3 and 7 give "3,7". Names build the same way, departments first
					// and then groups, all in one string.
					dapartIds = dapartIds == null ? d.getDepartmentId() : dapartIds + "," + d.getDepartmentId();
					names = names + (names.length() == 0 ? "" : ",") + d.getName();
				}
				if (selectedGroupList != null) for (ContactPeople cp : selectedGroupList) {
					groupIds = groupIds == null ? cp.getGroupId() : groupIds + "," + cp.getGroupId();
					names = names + (names.length() == 0 ? "" : ",") + cp.getGroupname();
				}
			}
			// Empty names show 公开, including the case where non-public was chosen but nothing was
			// selected.
			visibleStatus_tv.setText(names.length() == 0 ? "公开" : names);
			break;
		case PICKPHOTO:
			String[] projection = { MediaStore.Images.ImageColumns.DATA };
			// Resolves the picked content URI to a file path through the DATA column.
			Cursor cursor = new CursorLoader(this, data.getData(), projection, null, null, null).loadInBackground();
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndex(projection[0]));
				// A null path or a null compression result adds nothing; otherwise the entry uses
				// the path and bitmap of the returned NativeImage, not the picked original.
				NativeImage ni = path == null ? null : PictureUtil.compressImage(480, 800, new File(path));
				if (ni != null) {
					File f = new File(ni.getFilepath());
					LoadedImage image = new LoadedImage(f);
					image.setFilePath(ni.getFilepath());
					image.setFileName(f.getName());
					image.setBitmap(ni.getBitmap());
					photoAdapter.addPhoto(image);
					photoAdapter.notifyDataSetChanged();
				}
			}
			break;
		case SELECTFILE:
			List<MessageFile> messageFiles = (List<MessageFile>) data.getSerializableExtra("messageFiles");
			if (messageFiles != null) for (MessageFile mf : messageFiles) {
				LoadedImage image = new LoadedImage();
				image.setFileName(mf.getFilename());
				// An empty size becomes "0k"; otherwise "K" is appended, so "12" becomes "12K".
				image.sizeNum = TextUtils.isEmpty(mf.getSizeNum()) ? "0k" : mf.getSizeNum() + "K";
				image.setPersonalDoc(true);
				image.setFileid(mf.getFileId());
				fileAdapter.addPhoto(image);
			}
			// Notifies the adapter once, after all returned documents have been added.
			fileAdapter.notifyDataSetChanged();
			break;
		}
	}
}
