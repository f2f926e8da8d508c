/*
 * Binds each MessageDynamic post in the list to a recycled feed row. A row shows the author,
 * avatar, text, time and device, plus an optional voice clip, task, vote, event, image and file
 * grids, folder shortcuts and a forwarded-post block. Voice clips live in a cache directory;
 * DownLoadMessageFile builds a signed URL and hands it to HtttpMultipartDownLoadPost, which writes
 * the clip there. Likes update the bound MessageDynamic in place before the server call is
 * started. On the user's own posts, MessageListMoreView confirms a delete, posts it on a worker
 * thread, and on success calls remove. The grid adapters, the media player and the current voice
 * file are adapter fields shared by every row.
 */
package com.synerex.mobile.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.AppContext;
import com.synerex.mobile.R;
import com.synerex.mobile.adapter.DynamicFileAdapter;
import com.synerex.mobile.adapter.NewCommenImageGridAdapter;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.DocumentFolder;
import com.synerex.mobile.entity.MessageDynamic;
import com.synerex.mobile.entity.MessageFile;
import com.synerex.mobile.entity.Task;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.json.ReqServer;
import com.synerex.mobile.util.AtParser;
import com.synerex.mobile.util.Base64Utils;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.PhoneState;
import com.synerex.mobile.util.RoundImage;
import com.synerex.mobile.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDynamicAdapter extends BaseAdapter {

	/**
	 * Activity used to inflate rows, read resources, start activities and post list changes back
	 * to the UI thread.
	 */
	public Activity context = null;
	private LayoutInflater inflater = null;
	/**
	 * Replaced on every bind that has attachments; addFile always writes into whichever instance
	 * is current.
	 */
	private DynamicFileAdapter adapterfile;
	private MessageListMoreView mlview;
	/**
	 * Scratch field holding the attachment being processed by getView's file loop.
	 */
	private MessageFile mf;
	/**
	 * Directory for downloaded voice clips; getView and the download task both resolve clip names
	 * against it.
	 */
	private File cache = null;
	/**
	 * Last voice file path computed by getView, a play click or a download task; shared by all
	 * rows and by background threads.
	 */
	private File file = null;
	
	/**
	 * Scratch like-count; getView writes it from each bound item, and the like click reloads it
	 * from the clicked item before using it.
	 */
	private int favCount = 0;
	private String favFlag;
	
	/**
	 * Icons for the folder grid, in cell order; the grid click handler maps a tapped position back
	 * through this array, so the order decides which folder each cell opens.
	 */
	public Integer[] noticeIcon = new Integer[] { R.drawable.notice_1,
			R.drawable.notice_2, R.drawable.notice_3, R.drawable.notice_4,
			R.drawable.notice_5, R.drawable.notice_6 };
	
	/**
	 * Filled by showNotice and never cleared, so a value set while binding one row stays until
	 * another row's folder list overwrites it.
	 */
	String folderName1 = "", folderName2 = "", folderName3 = "", folderName4 = "", folderName5 = "";
	String folderId1 = "", folderId2 = "", folderId3 = "", folderId4 = "", folderId5 = "";
	
	/**
	 * Single player for the whole adapter; playAudio replaces it on each play and the toggle
	 * handlers test it to decide between stop and play.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Signed-in user's id; compared with each post's author to show the more button and sent with
	 * like requests.
	 */
	private String userId;
	UserLog userLog = null;
	/**
	 * Backing data; getCount and getItem read it directly, and remove changes it.
	 */
	public List<MessageDynamic> list  = null;
	/**
	 * Image-grid adapter for the row being bound; addImage writes into it, so it must be assigned
	 * before the attachment loop runs.
	 */
	private NewCommenImageGridAdapter adapter;
	AppContext cta;
	/**
	 * Local store for the user-action log entries built by the click handlers.
	 */
	UserLogDao userLogDao;

	/**
	 * Creates the voice cache directory with its parents if missing, so downloads can write into
	 * it later. The application context must be an AppContext, or the cast fails.
	 */
	public MessageDynamicAdapter(Activity context, List<MessageDynamic> list,
			String userId) {

		this.context = context;
		this.list = list;
		this.userId = userId;
		cache = new File(IHandlerParams.WAV_AUDIO_PATH, "/message");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		cta = (AppContext) context.getApplicationContext();
		userLogDao = cta.getUserLogDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is the position, so ids shift after remove takes an item out.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * delJson calls this from a worker thread, so the list change and notifyDataSetChanged are
	 * posted together to the UI thread. This way the ListView never sees the size change without
	 * the notify. The position is the index captured when the popup was opened.
	 */
	public void remove(final int position) {
		context.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	list.remove(position);
	    		notifyDataSetChanged();
	        }
	    });
	}

	/**
	 * Uses the ViewHolder pattern. Because rows are recycled, most sections are explicitly set
	 * visible or gone on every bind so that a previous item's content does not show.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		// Inflation and view lookup happen only for a fresh row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.messageinteract_list_item,
					null);

			holder = new ViewHolder();
			
			holder.message_interact_scrollview = (ScrollView) convertView
					.findViewById(R.id.message_interact_scrollview);
			
			holder.release_photo_grid_line = (TextView) convertView
					.findViewById(R.id.release_photo_grid_line);
			
			holder.msg_user_release_file_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_user_release_file_layout);
			holder.release_show_grid_line = (TextView) convertView
					.findViewById(R.id.release_show_grid_line);
			holder.release_hide_grid_line = (TextView) convertView
					.findViewById(R.id.release_hide_grid_line);
			holder.msg_user_name = (TextView) convertView
					.findViewById(R.id.msg_user_name);
			holder.msg_user_photo = (RoundImage) convertView
					.findViewById(R.id.msg_user_photo);
			holder.msg_user_release_text = (TextView) convertView
					.findViewById(R.id.msg_user_release_text);
			holder.msg_user_release_voice = (RelativeLayout) convertView
					.findViewById(R.id.msg_user_release_voice);
			holder.msg_user_release_voice_iv = (ImageView) convertView
					.findViewById(R.id.msg_user_release_voice_iv);
			holder.msg_user_release_voice_tv = (TextView) convertView
					.findViewById(R.id.msg_user_release_voice_tv);
			holder.msg_user_release_task = (RelativeLayout) convertView
					.findViewById(R.id.msg_user_release_task);
			holder.msg_user_release_task_tv = (TextView) convertView
					.findViewById(R.id.msg_user_release_task_tv);
			holder.msg_user_release_vote = (LinearLayout) convertView
					.findViewById(R.id.msg_user_release_vote);
			holder.msg_user_release_vote_tv = (TextView) convertView
					.findViewById(R.id.msg_user_release_vote_tv);
			holder.msg_user_release_event = (LinearLayout) convertView
					.findViewById(R.id.msg_user_release_event);
			holder.msg_user_release_event_tv = (TextView) convertView
					.findViewById(R.id.msg_user_release_event_tv);
			holder.msg_user_time = (TextView) convertView
					.findViewById(R.id.msg_user_time);
			holder.msg_user_port = (TextView) convertView
					.findViewById(R.id.msg_user_port);
			holder.msg_user_file_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_user_file_layout);
			holder.msg_user_release_photo = (OCJGridView) convertView
					.findViewById(R.id.msg_user_release_photo);
			holder.msg_user_release_file_grid = (OCJGridView) convertView
					.findViewById(R.id.msg_user_release_file_grid);
			holder.msg_user_folder_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_user_folder_layout);
			holder.msg_user_folder = (OCJGridView) convertView
					.findViewById(R.id.msg_user_folder);
			holder.msg_user_bottom_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_user_bottom_layout);

			holder.msg_user_comment_number = (TextView) convertView
					.findViewById(R.id.msg_user_comment_number);
			holder.msg_user_forward_number = (TextView) convertView
					.findViewById(R.id.msg_user_forward_number);
			holder.msg_user_support_number = (TextView) convertView
					.findViewById(R.id.msg_user_support_number);
			holder.msg_user_support_iocn = (TextView) convertView
					.findViewById(R.id.msg_user_support_iocn);

			holder.msg_user_comment_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_user_comment_layout);
			holder.msg_user_forward_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_user_forward_layout);
			holder.msg_user_support_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_user_support_layout);
			holder.msg_user_more_btn = (FrameLayout) convertView
					.findViewById(R.id.msg_user_more_btn);
			holder.msg_transmit_release_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_transmit_release_layout);
			holder.msg_transmit_release_text = (TextView) convertView
					.findViewById(R.id.msg_transmit_release_text);
			holder.msg_transmit_release_voice = (RelativeLayout) convertView
					.findViewById(R.id.msg_transmit_release_voice);
			holder.msg_transmit_release_voice_iv = (ImageView) convertView
					.findViewById(R.id.msg_transmit_release_voice_iv);
			holder.msg_transmit_release_voice_tv = (TextView) convertView
					.findViewById(R.id.msg_transmit_release_voice_tv);
			holder.msg_transmit_release_task = (RelativeLayout) convertView
					.findViewById(R.id.msg_transmit_release_task);
			holder.msg_transmit_release_task_tv = (TextView) convertView
					.findViewById(R.id.msg_transmit_release_task_tv);
			holder.msg_transmit_release_vote = (LinearLayout) convertView
					.findViewById(R.id.msg_transmit_release_vote);
			holder.msg_transmit_release_vote_tv = (TextView) convertView
					.findViewById(R.id.msg_transmit_release_vote_tv);
			holder.msg_transmit_release_event = (LinearLayout) convertView
					.findViewById(R.id.msg_transmit_release_event);
			holder.msg_transmit_release_event_tv = (TextView) convertView
					.findViewById(R.id.msg_transmit_release_event_tv);
			holder.msg_transmit_file_layout = (LinearLayout) convertView
					.findViewById(R.id.msg_transmit_file_layout);
			holder.msg_transmit_release_photo = (OCJGridView) convertView
					.findViewById(R.id.msg_transmit_release_photo);
			holder.msg_transmit_release_file_grid = (OCJGridView) convertView
					.findViewById(R.id.msg_transmit_release_file_grid);
			holder.msg_transmit_release_photo_grid_line = (TextView) convertView
					.findViewById(R.id.msg_transmit_release_photo_grid_line);

			// Storing the holder on the view lets later binds of this recycled row skip every
			// findViewById.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MessageDynamic md = list.get(position);
		// The folder grid and the comment/forward/like bar are mutually exclusive: a post with
		// folders shows the grid and hides the bar.
		if (md.getFdList().size() > 0) {
			holder.msg_user_folder_layout.setVisibility(View.VISIBLE);
			holder.msg_user_bottom_layout.setVisibility(View.GONE);
		} else {
			
			holder.msg_user_folder_layout.setVisibility(View.GONE);
			holder.msg_user_bottom_layout.setVisibility(View.VISIBLE);
		}
		
		final List<DocumentFolder> df = md.getFdList();
		// Called on every bind, even with an empty folder list, so the grid always gets an adapter
		// and click listener.
		showNotice(holder.msg_user_folder, df);
		
		holder.msg_user_name.setText(md.getUsername());
		holder.msg_user_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		// The avatar URL is the download endpoint with the post's head id appended; the image
		// loads asynchronously into the round image view.
		String head_id = "http://www.teamfeed.example/rest/download/" + md.getHeadId();
		ImageLoader.getInstance().displayImage(head_id,
				holder.msg_user_photo, Util.getViewPagerOption());
		
		holder.msg_user_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, MessagePersonalActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("userId", md.getUserId());
				context.startActivity(intent);
			}
		});

		// A non-empty address is appended after the content with a label. Line breaks are stripped
		// from the content only, and @-mentions are then turned into styled text by AtParser.
		if (md.getAddress() != null && !md.getAddress().equals("")) {
			String address = "  我在: " + md.getAddress();
			holder.msg_user_release_text.setText(AtParser.getInstance().parse(
					holder.msg_user_release_text,
					Util.deleteCRLF(md.getContent()) + address, context,
					md.getAtUserList(), null));
		} else {
			holder.msg_user_release_text.setText(AtParser.getInstance().parse(
					holder.msg_user_release_text,
					Util.deleteCRLF(md.getContent()), context,
					md.getAtUserList(), null));
		}

		holder.msg_user_release_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, MessageCommentActivity.class);
				// The whole post goes as an extra, so MessageDynamic must be Serializable or
				// Parcelable for this putExtra overload.
				intent.putExtra("message_detail", md);
				context.startActivity(intent);
			}
		});

		String createTime = md.getCreateTime();

		// Shortens the server timestamp with userTime.
		holder.msg_user_time.setText(userTime(createTime));

		// Shows the platform name mapped from the numeric device code.
		holder.msg_user_port.setText(deviceType(md.getDeviceType()));

		// If the clip is already cached, the voice row is shown with its duration. Otherwise a
		// download is started and the row's visibility is left as the recycled view had it.
		if (md.getVoiceFileId() != null && !md.getVoiceFileId().equals("")) {

			file = new File(cache, namedVoice(md.getVoiceFileId()));
			if (file.exists()) {
				
				holder.msg_user_release_voice.setVisibility(View.VISIBLE);
				holder.msg_user_release_voice_tv.setText(md.getVoiceTime());
			} else {
				
				DownLoadMessageFile downLoadFile = new DownLoadMessageFile(
						md.getUserId(), md.getVoiceFileId(), null,
						namedVoice(md.getVoiceFileId()));
				downLoadFile.execute();
			}

			// Play/stop toggle. The player is shared, so if any clip is playing, from this row or
			// another, a tap stops it and restores the play icon instead of starting this clip.
			holder.msg_user_release_voice_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) { //切换音频的播放与停止
					
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						
						holder.msg_user_release_voice_iv.setImageDrawable(context
								.getResources()
								.getDrawable(R.drawable.play_voice_bottom));
						stopAudio();
					} else {
						
						holder.msg_user_release_voice_iv.setImageDrawable(context
								.getResources()
								.getDrawable(R.drawable.pause_voice_bottom));
						// Re-resolves the clip path because the shared file field may now point to
						// another row's clip or a download result.
						file = new File(cache, namedVoice(md.getVoiceFileId()));
						if (file.exists()) {
							
							holder.msg_user_release_voice.setVisibility(View.VISIBLE);
							holder.msg_user_release_voice_tv.setText(md.getVoiceTime());
						} else {
							
							DownLoadMessageFile downLoadFile = new DownLoadMessageFile(
									md.getUserId(), md.getVoiceFileId(), null,
									namedVoice(md.getVoiceFileId()));
							downLoadFile.execute();
						}
						// Called with the cache path whether or not the file exists yet; any
						// failure in setDataSource or prepare is reported by the toast inside
						// playAudio.
						playAudio(file.getAbsolutePath());
						
						// playAudio always assigns a new player before this line, so the listener
						// attaches to the instance just started. On completion the icon returns to
						// play.
						mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								
								holder.msg_user_release_voice_iv.setImageDrawable(context
										.getResources()
										.getDrawable(R.drawable.play_voice_bottom));
							}
						});
					}
				}
			});
		} else {
			
			holder.msg_user_release_voice.setVisibility(View.GONE);
		}

		final List<Task> tasklist = md.getTaskList();
		// Each pass of this loop reads entry 0, so the row shows and opens the first task however
		// many the list holds.
		if (tasklist.size() > 0) {
			
			holder.msg_user_release_task.setVisibility(View.VISIBLE);
			for (int i = 0; i < tasklist.size(); i++) {
				
				final Task task1 = tasklist.get(0);
				holder.msg_user_release_task_tv.setText(task1.getTaskName());
				holder.msg_user_release_task.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(context, TaskDetailActivity.class);  
				        Bundle bundle = new Bundle();  
				        // The task is passed through a Bundle, which requires Task to be
				        // Serializable.
				        bundle.putSerializable("task", task1);
				        intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
			}
		} else {
			
			holder.msg_user_release_task.setVisibility(View.GONE);
		}

		// Shown only when a vote id is present; the click listener is attached either way but can
		// only fire while the view is visible.
		if (md.getVoteId() != null && !md.getVoteId().equals("")) {
			
			holder.msg_user_release_vote.setVisibility(View.VISIBLE);
			holder.msg_user_release_vote_tv.setText(md.getVotetitle());
		} else {
			
			holder.msg_user_release_vote.setVisibility(View.GONE);
		}

		holder.msg_user_release_vote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, VoteActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("message_vote", md.getVoteId());
				context.startActivity(intent);
			}
		});

		if (md.getActivityId() != null && !md.getActivityId().equals("")) {
			
			holder.msg_user_release_event.setVisibility(View.VISIBLE);
			holder.msg_user_release_event_tv.setText(md.getActivitytitle());
		} else {
			
			holder.msg_user_release_event.setVisibility(View.GONE);
		}

		holder.msg_user_release_event.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(context, EventActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("message_event", md.getActivityId());
				context.startActivity(intent);
			}
		});
		
		
		// Splits the post's attachments into images and other files, each with its own grid and
		// adapter.
		final List<MessageFile> mfile = md.getFileList();
		if (mfile.size() != 0) { //当前文件不为空
			
			holder.msg_user_file_layout.setVisibility(View.VISIBLE);
			// A transparent selector removes the default highlight on tapped grid cells.
			holder.msg_user_release_photo.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
			// New adapters are created for each bind, replacing the fields that addImage and
			// addFile write into.
			adapter = new NewCommenImageGridAdapter(context);
			adapterfile = new DynamicFileAdapter(context);

			holder.msg_user_release_photo.setAdapter(adapter);
			holder.msg_user_release_file_grid.setAdapter(adapterfile);

			holder.msg_user_release_photo.setOnItemClickListener(adapter.messageImageClickItem);
			holder.msg_user_release_file_grid.setOnItemClickListener(adapterfile.messageFileClickItem);
			// The count starts at 1 and rises only after an image is added, so at most nine images
			// reach the grid. For example, 12 image attachments show the first 9; non-image files
			// have no cap.
			int count = 1;
			for (int i = 0; i < mfile.size(); i++) {
				mf = mfile.get(i);
				LoadedImage li = new LoadedImage();
				// The size label is the raw size number with K appended, for example 120 becomes
				// "120K".
				String sizeNum = mf.getSizeNum() + "K";
				li.setSizeNum(sizeNum);
				String fileId = mf.getFileId();
				li.setFileid(fileId);
				String fileType = mf.getFileType();
				li.setFileType(fileType);
				String filename = mf.getFilename();
				li.setFileName(filename);
				// Files whose names end with any suffix in the fileEndingImage array count as
				// images; all others go to the file list.
				if (!Util.checkEndsWithInStringArray(mf.getFilename(), context.getResources()
						.getStringArray(R.array.fileEndingImage))) { //不是图片文件，放入文件列表
					
					addFile(li);

				} else {
					String thumbId = mf.getFileThumbId();
					// Thumbnail id and name are copied only when a non-empty thumbnail id exists.
					if (thumbId != null && !thumbId.equals("")) {
						li.setThumbFileId(thumbId);
						String fileThumbName = mf.getFileThumbName();
						li.setFileThumbName(fileThumbName);
					}
					if (count <= 9) {
						addImage(li);
						count++;
					}
				}
			}
			
			// With no plain files, the file section is hidden. With files but no images, it is
			// shown and the divider line is hidden. With both, it is shown with the same show/hide
			// toggles.
			if (adapter.isEmpty() || adapterfile.isEmpty()) {
				
				if (adapterfile.isEmpty()) {
					
					holder.msg_user_release_file_layout.setVisibility(View.GONE);
				} else {
					
					holder.msg_user_release_file_layout.setVisibility(View.VISIBLE);
					holder.release_photo_grid_line.setVisibility(View.GONE);
					
					// The show and hide labels swap places and expand or collapse the file grid.
					holder.release_show_grid_line.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							holder.msg_user_release_file_grid.setVisibility(View.VISIBLE);
							holder.release_hide_grid_line.setVisibility(View.VISIBLE);
							holder.release_show_grid_line.setVisibility(View.GONE);
						}
					});
					holder.release_hide_grid_line.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							holder.msg_user_release_file_grid.setVisibility(View.GONE);
							holder.release_hide_grid_line.setVisibility(View.GONE);
							holder.release_show_grid_line.setVisibility(View.VISIBLE);
						}
					});
				}
			} else {
				
				holder.msg_user_release_file_layout.setVisibility(View.VISIBLE);
				holder.release_show_grid_line.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						holder.msg_user_release_file_grid.setVisibility(View.VISIBLE);
						holder.release_hide_grid_line.setVisibility(View.VISIBLE);
						holder.release_show_grid_line.setVisibility(View.GONE);
					}
				});
				holder.release_hide_grid_line.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						holder.msg_user_release_file_grid.setVisibility(View.GONE);
						holder.release_hide_grid_line.setVisibility(View.GONE);
						holder.release_show_grid_line.setVisibility(View.VISIBLE);
					}
				});
			}
		} else {
			
			holder.msg_user_file_layout.setVisibility(View.GONE);
		}
		
		String comment = md.getComment();
		// A count of "0" is shown as blank text; any other string is shown as is.
		if (!comment.equals("0")) {
			
			holder.msg_user_comment_number.setText(comment);
		} else {
			
			holder.msg_user_comment_number.setText("");
		}
		
		String transmit = md.getTransmit();
		if (!transmit.equals("0")) {
			
			holder.msg_user_forward_number.setText(transmit);
		} else {
			
			holder.msg_user_forward_number.setText("");
		}
		
		String favour = md.getFavour();
		// The favour count must be a decimal integer string; anything else throws
		// NumberFormatException while binding.
		favCount = Integer.parseInt(favour);
		if (!favour.equals("0")) {
			
			holder.msg_user_support_number.setText(favour);
		} else {
			
			holder.msg_user_support_number.setText("");
		}
		
		favFlag = md.getFavourflag();
		// Flag "0" shows the plain like icon and "1" the focused one; any other value leaves
		// whatever icon the recycled view had.
		if (favFlag.equals("0")){
			holder.msg_user_support_iocn.setBackgroundResource(R.drawable.rele_favor);
		}else if (favFlag.equals("1")) {
			holder.msg_user_support_iocn.setBackgroundResource(R.drawable.rele_favor_foucs);
		}
		
		holder.msg_user_comment_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Logs the tap before opening the comment editor; the user id and name come from
				// shared preferences, with empty strings as defaults.
				userLog=new UserLog("600009", "评论动态", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				Intent intent = new Intent(context, MessageCommentReleaseActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("message_detail", md);
				context.startActivity(intent);
			}
		});
		
		holder.msg_user_forward_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				userLog=new UserLog("600010", "转发动态", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				Intent intent = new Intent(context, MessageTransmitActivity.class);
				intent.putExtra("message_detail", md);
				// Started for a result with request code 41, so the outcome is delivered to the
				// hosting Activity's onActivityResult.
				context.startActivityForResult(intent, 41);
			}
		});
		
		// The more button appears only on the signed-in user's own posts.
		if (userId.equals(md.getUserId())) {
			
			holder.msg_user_more_btn.setVisibility(View.VISIBLE);
		} else {
			
			holder.msg_user_more_btn.setVisibility(View.GONE);
		}
		
		holder.msg_user_more_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				userLog=new UserLog("600005", "动态条目右边的向下箭头", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
				userLogDao.saveUserLog(userLog);
				
				// A new popup is built per tap with this post and its position, so a later delete
				// removes the item at that index.
				mlview = new MessageListMoreView(context, md.getUserId(),
						md, position);
				mlview.showAtLocation(holder.msg_user_more_btn, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
				
				mlview.msg_list_more_del.setVisibility(View.VISIBLE);
			}
		});
		
		holder.msg_user_support_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads flag and count from the clicked item, because the shared fields hold
				// values from whichever row was bound last.
				favFlag = md.getFavourflag();
				favCount = Integer.valueOf(md.getFavour());
				
				// Optimistic toggle. A flag of "0" with favour "3" sets the focused icon, updates
				// the item to flag "1" and favour "4", shows "4" and starts MessageFavour. A null
				// or "1" flag takes the unlike path instead.
				if (favFlag != null && favFlag.equals("0")) {
					
					userLog=new UserLog("600011", "动态点赞", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					holder.msg_user_support_iocn.setBackgroundResource(R.drawable.rele_favor_foucs);
					favCount = favCount + 1;
					md.setFavourflag("1");
					md.setFavour(favCount+"");
					
					holder.msg_user_support_number.setText(favCount+"");
					// This local mf shadows the field of the same name.
					MessageFavour mf = new MessageFavour(context, userId, md.getMsgId());
					mf.execute();
				} else {
					
					userLog=new UserLog("600012", "动态取消点赞", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
					userLogDao.saveUserLog(userLog);
					
					holder.msg_user_support_iocn.setBackgroundResource(R.drawable.rele_favor);
					// Unliking from 1 gives 0, which is stored on the item but shown as blank
					// text.
					favCount = favCount - 1;
					md.setFavourflag("0");
					md.setFavour(favCount+"");
					//不显示0
					if (favCount > 0) {
						holder.msg_user_support_number.setText(favCount+"");
					}else {
						
						holder.msg_user_support_number.setText("");
					}
					MessageCancelFavour cfm = new MessageCancelFavour(context,
							userId, md.getMsgId());
					cfm.execute();
				}
			}
		});
		
		final List<MessageDynamic> trans = md.getTransMessageList();
		// Every pass rebinds the same forwarded-post views, so when several forwarded posts are
		// present the last one's content and listeners remain.
		if (trans.size() > 0) {
			
			holder.msg_transmit_release_layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < trans.size(); i++) {
				final MessageDynamic tr = trans.get(i);
				
				final String name = tr.getUsername();
				holder.msg_transmit_release_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						userLog=new UserLog("600014", "点击动态内容进入动态详情", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
						userLogDao.saveUserLog(userLog);
						
						Intent intent = new Intent(context, MessageCommentActivity.class);
				    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("message_detail", tr);
						context.startActivity(intent);
					}
				});
				
				// The forwarded text is rendered as "@name:content", with the original author's id
				// passed to AtParser.
				holder.msg_transmit_release_text.setText(AtParser
						.getInstance().parse(
								holder.msg_transmit_release_text,
								"@" + name + ":" + tr.getContent(),
								context, tr.getAtUserList(), tr.getUserId()));

				// Same cache-or-download logic as the main voice clip, using the forwarded post's
				// ids.
				if (tr.getVoiceFileId() != null && !tr.getVoiceFileId().equals("")) {

					file = new File(cache, namedVoice(tr.getVoiceFileId()));
					if (file.exists()) {
						
						holder.msg_transmit_release_voice.setVisibility(View.VISIBLE);
						holder.msg_transmit_release_voice_tv.setText(tr.getVoiceTime());
					} else {
						
						DownLoadMessageFile downLoadFile = new DownLoadMessageFile(
								tr.getUserId(), tr.getVoiceFileId(), null,
								namedVoice(tr.getVoiceFileId()));
						downLoadFile.execute();
					}

					// Shares mMediaPlayer with the main clip's toggle, so a tap here stops any
					// clip playing in any row.
					holder.msg_transmit_release_voice_iv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
								
								holder.msg_transmit_release_voice_iv.setImageDrawable(context
										.getResources()
										.getDrawable(R.drawable.play_voice_bottom));
								stopAudio();
							} else {
								
								holder.msg_transmit_release_voice_iv.setImageDrawable(context
										.getResources()
										.getDrawable(R.drawable.pause_voice_bottom));
								file = new File(cache, namedVoice(tr.getVoiceFileId()));
								if (file.exists()) {
									
									holder.msg_transmit_release_voice.setVisibility(View.VISIBLE);
									holder.msg_transmit_release_voice_tv.setText(tr.getVoiceTime());
								} else {
									
									DownLoadMessageFile downLoadFile = new DownLoadMessageFile(
											tr.getUserId(), tr.getVoiceFileId(), null,
											namedVoice(tr.getVoiceFileId()));
									downLoadFile.execute();
								}
								
								playAudio(file.getAbsolutePath());
								
								mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										
										holder.msg_transmit_release_voice_iv.setImageDrawable(context
												.getResources()
												.getDrawable(R.drawable.play_voice_bottom));
									}
								});
							}
						}
					});
				} else {
					
					holder.msg_transmit_release_voice.setVisibility(View.GONE);
				}

				final List<Task> talist = tr.getTaskList();
				if (talist.size() > 0) {
					
					holder.msg_transmit_release_task.setVisibility(View.VISIBLE);
					// As in the main task block, every pass reads entry 0.
					for (int j = 0; j < talist.size(); j++) {
						final Task task1 = talist.get(0);
						holder.msg_transmit_release_task_tv.setText(task1.getTaskName());
						holder.msg_transmit_release_task.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								
								Intent intent = new Intent(context, TaskDetailActivity.class);  
						        Bundle bundle = new Bundle();  
						        bundle.putSerializable("task", task1);
						        intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					}
				} else {
					
					holder.msg_transmit_release_task.setVisibility(View.GONE);
				}
				
				if (tr.getVoteId() != null && !tr.getVoteId().equals("")) {
					
					holder.msg_transmit_release_vote.setVisibility(View.VISIBLE);
					holder.msg_transmit_release_vote_tv.setText(tr.getVotetitle());
				} else {
					
					holder.msg_transmit_release_vote.setVisibility(View.GONE);
				}
				
				holder.msg_transmit_release_vote.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(context, VoteActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("message_vote", tr.getVoteId());
						context.startActivity(intent);
					}
				});
				
				if (tr.getActivityId() != null && !tr.getActivityId().equals("")) {
					
					holder.msg_transmit_release_event.setVisibility(View.VISIBLE);
					holder.msg_transmit_release_event_tv.setText(tr.getActivitytitle());
				} else {
					
					holder.msg_transmit_release_event.setVisibility(View.GONE);
				}

				holder.msg_transmit_release_event.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(context, EventActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("message_event", tr.getActivityId());
						context.startActivity(intent);
					}
				});
				
				List<MessageFile> trfile = tr.getFileList();
				if (trfile.size() != 0) {
					
					holder.msg_transmit_file_layout.setVisibility(View.VISIBLE);
					holder.msg_transmit_release_photo.setSelector(new ColorDrawable(
							Color.TRANSPARENT));
					// Reassigns the adapter fields to the forwarded grids, so addImage and addFile
					// in the loop below fill these grids.
					adapter = new NewCommenImageGridAdapter(context);
					holder.msg_transmit_release_photo.setAdapter(adapter);
					holder.msg_transmit_release_photo.setOnItemClickListener(adapter.messageImageClickItem);
					adapterfile = new DynamicFileAdapter(context);
					holder.msg_transmit_release_file_grid.setAdapter(adapterfile);
					holder.msg_transmit_release_file_grid.setOnItemClickListener(adapterfile.messageFileClickItem);
					int count = 1;
					for (int j = 0; j < trfile.size(); j++) {
						MessageFile trmf = trfile.get(j);
						LoadedImage li = new LoadedImage();
						String sizeNum = trmf.getSizeNum() + "K";
						li.setSizeNum(sizeNum);
						String fileId = trmf.getFileId();
						li.setFileid(fileId);
						String fileType = trmf.getFileType();
						li.setFileType(fileType);
						String filename = trmf.getFilename();
						li.setFileName(filename);
						if (!Util.checkEndsWithInStringArray(trmf.getFilename(),
								context.getResources().getStringArray(R.array.fileEndingImage))) {
							
							addFile(li);
						} else {
							
							String thumbId = trmf.getFileThumbId();
							if (thumbId != null && !thumbId.equals("")) {
								li.setThumbFileId(thumbId);
								String fileThumbName = trmf.getFileThumbName();
								li.setFileThumbName(fileThumbName);
							}
							// Same nine-image cap as the main attachments, counted separately for
							// the forwarded post.
							if (count <= 9) {
								addImage(li);
								count++;
							}
						}
					}
					
					// The divider is made visible only when both grids have content; the empty
					// branch leaves it as it was.
					if (adapterfile.isEmpty() || adapter.isEmpty()) {
						
					} else {
						holder.msg_transmit_release_photo_grid_line.setVisibility(View.VISIBLE);
					}
				} else {
					
					holder.msg_transmit_file_layout.setVisibility(View.GONE);
				}
			}
		} else {
			
			holder.msg_transmit_release_layout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Keeps characters 5 through 15. For a string laid out as yyyy-MM-dd HH:mm:ss this gives MM-dd
	 * HH:mm; strings shorter than 16 characters throw StringIndexOutOfBoundsException.
	 */
	public String userTime(String create) {
		
		return create.substring(5, 16);
	}
	
	// 播放音频文件
	private void playAudio(String audioPath) {
		
		// A new player is created on every play, and prepare runs synchronously on the calling
		// thread. Any exception ends in the toast, and the field still holds the new player.
		mMediaPlayer = new MediaPlayer();
		try {
			
			mMediaPlayer.setDataSource(audioPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			
			Toast.makeText(context, "语音文件读取发生错误！", Toast.LENGTH_LONG).show();
		}
	}

	// 停止音频文件播放
	private void stopAudio() {
		
		// Stops but keeps the player, so isPlaying is false afterwards and the next tap goes to
		// the play branch, which makes a new player.
		if (mMediaPlayer != null) {
			
			mMediaPlayer.stop();
		}
	}
	
	/**
	 * Maps codes "1" to "5" to a platform name. The checks are sequential but at most one can
	 * match; any other code returns null, and a null argument throws NullPointerException.
	 */
	public String deviceType(String device) {
		
		String devicename = null;
		if (device.equals("1")) {
			
			devicename = "iphone";
		}
		if (device.equals("2")) {
			
			devicename = "ipad";
		}
		if (device.equals("3")) {
			
			devicename = "ipad mini";
		}
		if (device.equals("4")) {
			
			devicename = "android";
		}
		if (device.equals("5")) {
			
			devicename = "WEB";
		}
		return devicename;
	}
	
	/**
	 * Builds the cache file name for a clip id, for example "abc" becomes "voice_abc.mp3".
	 */
	public String namedVoice(String id) {
		
		return new StringBuffer("voice_").append(id).append(
				".mp3").toString().trim();
	}
	
	/**
	 * Notifies after each single add, so the grid refreshes once per image.
	 */
	private void addImage(LoadedImage value) {
		
		adapter.addPhoto(value);
		adapter.notifyDataSetChanged();
	}
	
	private void addFile(LoadedImage value) {
		
		adapterfile.addPhoto(value);
		adapterfile.notifyDataSetChanged();
	}
	
	/**
	 * Scans the folder list and stores the id and name of each of the five recognised folder names
	 * in its numbered slot. A later folder with the same name overwrites the earlier one, and the
	 * last two names checked are matched but ignored.
	 */
	private void showNotice(GridView gridview, List<DocumentFolder> dflist) {
		
		for (int i = 0; i < dflist.size(); i++) {
			DocumentFolder df = dflist.get(i);
			if (df.getFileFolderName().equals("新人报道")) {
				folderName1 = df.getFileFolderName();
				folderId1 = df.getFileFolderId();
			} else if (df.getFileFolderName().equals("公司资料")) {
				folderName2 = df.getFileFolderName();
				folderId2 = df.getFileFolderId();
			} else if (df.getFileFolderName().equals("表单模板")) {
				folderName3 = df.getFileFolderName();
				folderId3 = df.getFileFolderId();
			} else if (df.getFileFolderName().equals("职场哲学")) {
				folderName4 = df.getFileFolderName();
				folderId4 = df.getFileFolderId();
			} else if (df.getFileFolderName().equals("营销殿堂")) {
				folderName5 = df.getFileFolderName();
				folderId5 = df.getFileFolderId();
			} else if (df.getFileFolderName().equals("管理艺术")) {

			} else if (df.getFileFolderName().equals("人生哲学")) {

			}
		}
		
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The grid shows the six noticeIcon entries regardless of how many folders the list held.
		gridview.setAdapter(new MessageReleaseGridViewAdapter(context,
				noticeIcon, 0));
		gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = null;
				// The tapped position indexes noticeIcon, and the icon found there selects which
				// folder slot's id and name are sent.
				switch (noticeIcon[arg2]) {
				case R.drawable.notice_1: {
					intent = new Intent(context,
							DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId1);
					intent.putExtra("foldername", folderName1);
				}
					break;
				case R.drawable.notice_2: {
					intent = new Intent(context,
							DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId2);
					intent.putExtra("foldername", folderName2);
				}
					break;
				case R.drawable.notice_3: {
					intent = new Intent(context,
							DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId3);
					intent.putExtra("foldername", folderName3);
				}
					break;
				case R.drawable.notice_4: {
					intent = new Intent(context,
							DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId4);
					intent.putExtra("foldername", folderName4);
				}
					break;
				case R.drawable.notice_5: {
					intent = new Intent(context,
							DocumentAdminFolderActivity.class);
					intent.putExtra("folderid", folderId5);
					intent.putExtra("foldername", folderName5);
				}
					break;
				// The sixth cell opens the document admin screen with no folder extras.
				case R.drawable.notice_6: {
					intent = new Intent(context, 
							DocumentAdminActivity.class);
				}
					break;
				}
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * Caches the row's child views so recycled rows skip lookups; the fields are filled once, when
	 * the row is inflated.
	 */
	class ViewHolder {
		public ScrollView message_interact_scrollview;
		public LinearLayout msg_user_release_file_layout;
		public TextView release_show_grid_line;
		public TextView release_hide_grid_line;
		public TextView msg_user_name;
		public RoundImage msg_user_photo;
		public TextView msg_user_release_text;
		public RelativeLayout msg_user_release_voice;
		public ImageView msg_user_release_voice_iv;
		public TextView msg_user_release_voice_tv;
		public RelativeLayout msg_user_release_task;
		public TextView msg_user_release_task_tv;
		public LinearLayout msg_user_release_vote;
		public TextView msg_user_release_vote_tv;
		public LinearLayout msg_user_release_event;
		public TextView msg_user_release_event_tv;
		public TextView msg_user_time;
		public TextView msg_user_port;
		public LinearLayout msg_user_file_layout;
		public GridView msg_user_release_photo;
		public GridView msg_user_release_file_grid;
		public TextView msg_user_comment_number;
		public TextView msg_user_forward_number;
		public TextView msg_user_support_number;
		public TextView msg_user_support_iocn;
		public RelativeLayout dynamic_rl;
		public LinearLayout msg_user_comment_layout;
		public LinearLayout msg_user_forward_layout;
		public LinearLayout msg_user_support_layout;
		private FrameLayout msg_user_more_btn;
		private LinearLayout msg_user_folder_layout;
		public GridView msg_user_folder;
		private LinearLayout msg_user_bottom_layout;
		private LinearLayout msg_transmit_release_layout;
		private TextView msg_transmit_release_text;
		public RelativeLayout msg_transmit_release_voice;
		public ImageView msg_transmit_release_voice_iv;
		public TextView msg_transmit_release_voice_tv;
		public RelativeLayout msg_transmit_release_task;
		public TextView msg_transmit_release_task_tv;
		public LinearLayout msg_transmit_release_vote;
		public TextView msg_transmit_release_vote_tv;
		public LinearLayout msg_transmit_release_event;
		public TextView msg_transmit_release_event_tv;
		private LinearLayout msg_transmit_file_layout;
		private GridView msg_transmit_release_photo;
		private GridView msg_transmit_release_file_grid;
		public TextView msg_transmit_release_photo_grid_line;
		public TextView release_photo_grid_line;
	}
	
	/**
	 * Builds a signed download URL for one file and starts HtttpMultipartDownLoadPost with it. The
	 * URL is returned but onPostExecute does nothing with it.
	 */
	class DownLoadMessageFile extends AsyncTask<Void, Void, String> {
		private String userId;
		private String fileId;
		private String fileType;
		private String filename;

		public DownLoadMessageFile(String userId, String fileId,
				String fileType, String filename) {
			super();
			this.userId = userId;
			this.fileId = fileId;
			this.fileType = fileType;
			this.filename = filename;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The timestamp goes base64-encoded. The sign is the base64 of the MD5 hex string of
			// "server" plus the same timestamp, used without changing case; deleteMessage
			// upper-cases it first.
			String downloadUrl = "http://www.teamfeed.example/FileUtils/filedownload!filedown?";
			String formatTimestamp = Util.formatTimeString();
			String formatTimestamp_base64 = Base64Utils.encode(formatTimestamp
					.getBytes());
			String sign_start = "server" + formatTimestamp;
			String signMd5 = Util.md5(sign_start);
			String signBase64 = Base64Utils.encode(signMd5.getBytes());
			downloadUrl += "timestamp=" + formatTimestamp_base64 + "&sign="
					+ signBase64 + "&userId=" + userId + "&fileId=" + fileId
					+ "&deviceType=4" + "&netType=1";

			// The actual transfer runs in a second AsyncTask started from this task's background
			// thread.
			HtttpMultipartDownLoadPost hmdlp = new HtttpMultipartDownLoadPost(
					fileType, filename);
			hmdlp.execute(downloadUrl);
			return downloadUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * POSTs to the given URL. On status 200 it writes the body to the named file in the voice
	 * cache and returns the absolute path; it returns null on other statuses or on any exception.
	 */
	class HtttpMultipartDownLoadPost extends AsyncTask<String, Integer, String> {
		String fileType;
		String filename;

		public HtttpMultipartDownLoadPost(String fileType, String filename) {
			this.fileType = fileType;
			this.filename = filename;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		@TargetApi(9)
		protected String doInBackground(String... parement) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// On SDK levels above 9, allows all operations on this thread, network and disk
			// included, by replacing the StrictMode thread policy.
			if(Build.VERSION.SDK_INT > 9 ){
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
				StrictMode.setThreadPolicy(policy);  
			}
			HttpPost httpPost = new HttpPost(parement[0]);

			try {
				HttpResponse response = httpclient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					
					// Writes to the shared file field, so the adapter's current file changes while
					// rows are being bound.
					file = new File(cache,filename);
					// An existing file with this name is kept and the response body is not read,
					// so any file already present counts as the cached clip.
					if (!file.exists()) {
						
						try {									
							file.createNewFile();
							HttpEntity entity = response.getEntity();
							InputStream is = entity.getContent();
							FileOutputStream fos = new FileOutputStream(file);
							int len = -1;
						    // Copies the body in 1 KB chunks until read returns -1.
						    byte[] buffer = new byte[1024]; // 缓冲区
							while ((len = is.read(buffer)) != -1) {
								fos.write(buffer, 0, len);
							}
					        fos.flush();
					        if (fos != null) {
					        	fos.close();
							}
					        if (is!=null) {
					        	is.close();
							}
						} catch (IOException e) {
							
							e.printStackTrace();
						}
					}
					// Reached whenever the status was 200, including when the copy threw an
					// IOException that was caught above.
					return file.getAbsolutePath();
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

		}
	}
	
	/**
	 * A full-screen popup on a translucent dark background that holds the delete option for one
	 * post. A tap outside the menu layout dismisses it, and delete asks for confirmation before
	 * calling the server.
	 */
	public class MessageListMoreView extends PopupWindow {
		
		private TextView msg_list_more_del;
		private LinearLayout msg_list_more_layout;
		/**
		 * Popup fields hold the post's author id, the post and its list position, all captured at
		 * construction for the delete request and the later remove.
		 */
		private Activity context;
		private View parent;
		private String userId;
		private MessageDynamic mdyna;
		private int position;

		public MessageListMoreView(Activity context, String userId,
				MessageDynamic md, int position) {
			super(context);
			this.context = context;
			this.userId = userId;
			this.mdyna = md;
			this.position = position;

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			parent = inflater.inflate(R.layout.message_list_more_layout, null);

			setContentView(parent); // 设置View
			setWidth(LayoutParams.FILL_PARENT); // 设置弹出窗口的宽
			setHeight(LayoutParams.FILL_PARENT); // 设置弹出窗口的高
			setFocusable(true); // 设置弹出窗口可获得焦点
			// ARGB colour: black with alpha 0xB0, which is 176 of 255, dimming the screen behind
			// the menu.
			ColorDrawable dw = new ColorDrawable(0xB0000000); // 设置弹出窗体的背景
			setBackgroundDrawable(dw);
			setOutsideTouchable(true); // 设置窗口以外区域可点击
			init();
		}
		// 监听事件初始化
		public void init() {
			msg_list_more_del = (TextView) parent.findViewById(R.id.msg_list_more_del);
			msg_list_more_layout = (LinearLayout) parent.findViewById(R.id.msg_list_more_layout);

			msg_list_more_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 点击删除按钮
					showExitDialog(context);
				}

			});
			// 点击菜单区域以外时关闭弹出窗口
			parent.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On ACTION_UP, a point outside the menu's bounds on either axis dismisses.
					// For example, with left 0 and width 600, a release at x 650 dismisses.
					int x = (int) event.getX();
					int y = (int) event.getY();
					final int top = msg_list_more_layout.getTop();
					final int left = msg_list_more_layout.getLeft();
					final int width = msg_list_more_layout.getWidth();
					final int height = msg_list_more_layout.getHeight();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (x < left || x > left + width) {
							MessageListMoreView.this.dismiss();
						}
						if (y < top || y > top + height) {
							MessageListMoreView.this.dismiss();
						}
					}
					// Always returns true, so the dimmed area consumes every touch event.
					return true;
				}
			});
		}
		
		/**
		 * Positive answer dismisses the popup, sends the delete and logs the action. Negative
		 * closes both the dialog and the popup.
		 */
		public void showExitDialog(Activity context) {
			// 初始化参数
			final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage("确定删除这条消息吗？");
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MessageListMoreView.this.dismiss();
							deleteMessage();
							
							userLog=new UserLog("610010", "删除动态", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");
							userLogDao.saveUserLog(userLog);
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MessageListMoreView.this.dismiss();
						}
					});
			dialog.create().show();
		}
		
		@SuppressWarnings("deprecation")
		private void deleteMessage() {
			// Without an internet connection nothing is sent and no message is shown.
			PhoneState phoneState = new PhoneState(context);
			if (phoneState.isConnectedToInternet()) {

				String formatTimestamp = Util.formatTimeString();
				String formatTimestamp_base64 = Base64Utils
						.encode(formatTimestamp.getBytes());
				String sign_start = "server" + formatTimestamp;
				// Same signing as the download URL, except the MD5 hex string is upper-cased
				// before base64.
				String signMd5 = Util.md5(sign_start).toUpperCase();
				String signBase64 = Base64Utils.encode(signMd5.getBytes());

				final JSONObject paramJson = new JSONObject();

				try {
					paramJson.put("timestamp", formatTimestamp_base64);
					paramJson.put("sign", signBase64);
					paramJson.put("service_Type", "MessageService");
					paramJson.put("service_Method", "delete");
					// This userId is the post author's id passed in by the more-button handler;
					// that button only shows on the signed-in user's own posts.
					paramJson.put("id", userId);
					paramJson.put("msgId", mdyna.getMsgId());
					paramJson.put("deviceType", "4");
					delJson(paramJson);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		};
		
		/**
		 * Sends the request on a new thread. A "result" of "0" means success: the handler gets
		 * what 2 and the item is removed through remove, which posts to the UI thread. Any other
		 * result, or an exception, writes a failure log entry instead.
		 */
		private void delJson(final JSONObject paraJson) {

			Thread addThreadPost = new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						JSONObject response = new JSONObject(ReqServer._postJson(
								"http://www.teamfeed.example:12544", paraJson));
						if (response.getString("result").equals("0")) {
							releaseHandler.sendMessage(releaseHandler.obtainMessage(2, response));
							remove(position);
						} else {
							
							// The failure entry stores "0" as its status flag and keeps the full
							// server response text.
							userLog=new UserLog("610010", "删除动态", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "删除动态失败", response.toString(), "4");
							userLogDao.saveUserLog(userLog);
							releaseHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						
						userLog=new UserLog("610010", "删除动态", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "0", "删除动态失败", "Exception", "4");
						userLogDao.saveUserLog(userLog);
						e.printStackTrace();
					}
				}
			});
			addThreadPost.start();
		};
		
		/**
		 * Created while the popup is built on the UI thread, so its messages are handled there.
		 * Both codes, 1 for a rejected delete and 2 for success, reach cases that take no action.
		 */
		Handler releaseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					break;
				case 2:
					break;
				}
			}
		};
	}
}
