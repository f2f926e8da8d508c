/*
 * Shows the properties of a MessageFile that arrives as the serializable intent extra
 * "message_file": name, size, creator, creation time and type, each written into a view of the
 * document_history layout. onCreate reads the extra before calling initviews, and initviews
 * dereferences it on nearly every line, so a missing extra fails there. The title view is looked
 * up only in initTopMenu, so initviews needs that to have run already.
 */
package com.synerex.mobile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.MessageFile;

import java.text.DecimalFormat;

public class DocumentHistoryActivity extends WrapActivity {
	private TextView textView;
	private MessageFile mfile;// 从传过来的intent中拿取需要用的内容
	private TextView item_name;
	private TextView item_size;
	private TextView item_create_time;
	private TextView item_creater;
	private TextView item_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_history);
		mfile = (MessageFile) getIntent().getSerializableExtra("message_file");
		initviews();
	}

	private void initviews() {
		textView.setText("文件属性");
		item_name = (TextView) findViewById(R.id.doc_file_name);
		item_name.setText(mfile.getFilename());
		item_size = (TextView) findViewById(R.id.doc_file_size);
		// Sizes below 1000 are shown as they are with a K suffix; larger ones are divided by 1024
		// and get an M suffix. So 512 gives "512.0K", 1536 gives "1.5M", and 1000 gives "1.0M"
		// because 0.977 rounds to one decimal.
		double size = Double.valueOf(mfile.getSizeNum());
		if (size < 1000) {
			item_size.setText(updateNumber(size) + "K");
		} else {
			size = size / 1024;
			item_size.setText(updateNumber(size) + "M");
		}
		item_creater = (TextView) findViewById(R.id.doc_file_creater);
		item_creater.setText(mfile.getUsername());
		item_create_time = (TextView) findViewById(R.id.doc_file_createtime);
		String main_creator_name = userTime(mfile.getCreateTime());
		item_create_time.setText(main_creator_name);
		item_type = (TextView) findViewById(R.id.doc_file_type);
		// Every dot is removed, not only a leading one, so ".pdf" shows as "pdf".
		item_type.setText(mfile.getFileType().replace(".", ""));
	}

	/**
	 * 将浮点型的size格式化为保留一位小数的字符串
	 */
	private String updateNumber(double size) {
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(size);
	}

	@Override
	protected void initTopMenu() {
		super.initTopMenu();
		leftTitle.removeAllViews();
		rightTitle.removeAllViews();
		textView = (TextView) findViewById(R.id.title_maintitle);
		Button left_button = this.addLeftButton();
		left_button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 处理时间，截取前16个字符
	 */
	public String userTime(String date) {
		// A date shorter than 16 characters throws StringIndexOutOfBoundsException, and a null
		// date throws NullPointerException.
		return date.substring(0, 16);
	}
}
