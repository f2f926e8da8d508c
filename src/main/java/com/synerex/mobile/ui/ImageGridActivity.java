/*
 * Lets the user pick a video from the device's external media store and returns it to the caller.
 * onCreate reads every video row once. Each row is kept as a VideoEntity in list, and its title
 * goes into a parallel titles list that feeds the grid's adapter, so one grid position indexes
 * both lists alike. Tapping a cell sets a RESULT_OK intent with the file path under "path" and the
 * duration in whole seconds under "dur", then finishes.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.synerex.mobile.R;
import com.synerex.mobile.entity.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本机视频: 返回 path 和 dur(秒) 给聊天页面
 */
public class ImageGridActivity extends Activity {
	/**
	 * Filled in cursor order alongside titles; the click handler depends on the two lists staying
	 * aligned position by position.
	 */
	private final List<VideoEntity> list = new ArrayList<VideoEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_fragment);
		List<String> titles = new ArrayList<String>();
		Cursor c = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE }, null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		if (c != null) {
			while (c.moveToNext()) {
				VideoEntity v = new VideoEntity();
				v.ID = c.getInt(0);
				v.title = c.getString(1);
				v.filePath = c.getString(2);
				v.duration = c.getInt(3);
				v.size = (int) c.getLong(4);
				list.add(v);
				titles.add(v.title);
			}
			// Closed only when the query returned a cursor; a null cursor simply leaves the grid
			// empty.
			c.close();
		}
		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoEntity v = list.get(position);
				// MediaStore DURATION is in milliseconds, and integer division truncates, so 65432
				// ms is returned as 65.
				setResult(RESULT_OK, new Intent().putExtra("path", v.filePath).putExtra("dur", v.duration / 1000));
				finish();
			}
		});
	}
}
