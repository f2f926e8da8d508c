/*
 * Lets the user browse local storage with a FileBrowser view. A directory click shows its path in
 * a label. OK starts a DownloadHistory task for the MessageFile passed as "history", if one was
 * passed, using the shown path and the stored user id, and then closes. A file click asks for
 * confirmation, and Open returns the file name to the caller under KEY_FILENAME with RESULT_OK.
 */
package com.synerex.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.entity.MessageFile;

public class FileBrowserActivity extends WrapActivity implements OnFileBrowserListener {
	private FileBrowser fileBrowser;
	private String filename;
	
	public static final int CODE_FILE_BROWSER = 101;

	private static final int DIALOG_CONFIRM_OPEN_FILE = 0;
	
	public static final String KEY_FILENAME = "filename";
	
	private TextView file_location;
	private TextView textView;
	private AppContext cta;
	private String userId;
	private MessageFile mfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cta = (AppContext) getApplicationContext();
		// The preferences are opened here before the user id is read, and the id is empty if none
		// was stored.
		cta.sharedPreferences = getSharedPreferences(cta.LOGIN_USER_INFORMATION, Context.MODE_PRIVATE);
		userId = cta.sharedPreferences.getString(cta.LOGIN_USER_ID, "");
		
		setContentView(R.layout.filebrowser);
		
		fileBrowser = (FileBrowser) findViewById(R.id.filebrowser);
		fileBrowser.setOnFileBrowserListener(this);
		
		file_location = (TextView) findViewById(R.id.file_location);
		// This is null when the intent has no "history" extra, and then OK only closes the screen.
		mfile = (MessageFile) getIntent().getSerializableExtra("history");
	}
	
	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		
		textView = (TextView) findViewById(R.id.title_maintitle);
		textView.setText("本地");
		
		Button left_button = addLeftButton();
		left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileBrowserActivity.this.finish();
			}
		});
		TextView right_button = addRightButton();
		right_button.setText("OK");
		right_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mfile != null) {
					// The target folder is the label's current text, which the last directory
					// click set.
					new DownloadHistory(FileBrowserActivity.this, mfile.getFileId(), mfile.getFilename(), file_location.getText().toString(), userId).execute();					
				}
				// The screen closes whether or not a download started, and with no result set the
				// caller gets RESULT_CANCELED.
				FileBrowserActivity.this.finish();
			}
		});
	}

	@Override
	public void onFileItemClick(String filename) {
		// The name is kept in a field because the managed dialog is created once and its Open
		// listener reads the field when clicked, so it always returns the latest file clicked.
		this.filename = filename;
		showDialog(DIALOG_CONFIRM_OPEN_FILE);
	}

	@Override
	public void onDirItemClick(String path) {
		file_location.setText(path);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_CONFIRM_OPEN_FILE:
			return new AlertDialog.Builder(FileBrowserActivity.this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.confirm_title)
					.setMessage(R.string.confirm_message)
					.setPositiveButton(R.string.open,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent data = new Intent();
									data.putExtra(KEY_FILENAME, filename);
									setResult(RESULT_OK, data);
									FileBrowserActivity.this.finish();
								}
							}).setNegativeButton(R.string.cancel, null)
					.create();
		default:
			return super.onCreateDialog(id);
		}
	}
}
