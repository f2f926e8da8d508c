/*
 * Records one microphone clip into a folder, shows its length in seconds, plays it back with a
 * seek bar, and either deletes it or returns its path, name and length to the calling screen.
 * startAudio creates the MediaRecorder and the file handle and starts a worker thread whose
 * one-second ticks reach the handler, which adds to recordLen only while isLuYin is true;
 * stopAudion ends the recording. The play and pause icons drive a MediaPlayer, and a Timer copies
 * its position into the seek bar every 10 ms. fileAudio, recordLen and the playback flags are
 * shared state that the submit button, the delete dialog and the lifecycle callbacks read and
 * reset. initData picks filePath, which startAudio later uses to build the output path.
 */
package com.synerex.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.mobile.R;
import com.synerex.mobile.constant.IHandlerParams;
import com.synerex.mobile.db.UserLogDao;
import com.synerex.mobile.entity.UserLog;
import com.synerex.mobile.util.DateUtil;
import com.synerex.mobile.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses cta, the title containers, tv_finish and addLeftButton from WrapActivity; initTopMenu and
 * addRightButton override its methods.
 */
public class LuYinActivity extends WrapActivity {

    /**
     * While true, the next play click releases any old player and creates a new one; delete,
     * onStop and an empty submit set it back to true.
     */
    private boolean isfirstRecordPlay = true;                //标记是否是第一次播放
    /**
     * Once true, play clicks skip reset and prepare and only call start(), which resumes a paused
     * player.
     */
    private boolean isRecordPlaying = false;                //标记是否正在播放
    /**
     * Set only when onPause itself paused a playing player, so onResume does not restart playback
     * the user paused.
     */
    private boolean isPausedOnPause = false;
    private MediaPlayer mediaPlayer = null;             //播放对象 

    private TextView recordtime_tv;
    /**
     * Seconds counted by handler ticks; sent back as the recordtime extra, and a value of 0 means
     * no usable data.
     */
    private int recordLen = 0;                              //录音时常
    /**
     * Starts at 0, so the first back press always differs from the current time by more than 2000
     * ms and only shows the prompt.
     */
    private long exitTime = 0;               //两次返回退出
    private MediaRecorder mediaRecorder;                //录制对象 
    File dir;                                               //根文件夹File对象 
    /**
     * Set only in initData, to WAV_AUDIO_PATH or to the app cache directory when that folder
     * cannot be made.
     */
    private String filePath;                                //文件路径 
    /**
     * True from a successful recorder start until stopAudion or onStop; it gates the handler's
     * counting and selects the submit branch.
     */
    private boolean isLuYin;                                //标记是否正在录音

    private Thread recordThread;
    /**
     * Non-null once a recording has started, and it blocks a new recording until the delete dialog
     * clears it.
     */
    private File fileAudio;                                 //声音文件对象
    private String fileAudioName;
    /**
     * True while the user drags the seek bar, so the timer task stops overwriting the thumb
     * position under the finger.
     */
    private boolean isChanging = false;
    private ImageView record_delete_ll;
    private ImageView luyin_recordpause_iv;
    private ImageView luyin_record_iv;
    private RelativeLayout record_bottom_rl;
    private SeekBar seekbar;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ImageView record_pause_iv;
    private ImageView record_play_iv;
    UserLog userLog = null;       //添加用户日志
    UserLogDao userLogDao;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before setEvent, because setEvent attaches listeners to the views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luyin);
        userLogDao = cta.getUserLogDao(this);
        initView();
        initData();
        setEvent();
    }

    @Override
    public TextView addRightButton() {
        // Shows the base class's tv_finish labelled as the submit button and puts it in the right
        // title container.
        tv_finish.setVisibility(View.VISIBLE);
        tv_finish.setText("完成");
        rightTitle.addView(tv_finish);
        return tv_finish;
    }

    @Override
    protected void onDestroy() {
        // A playing player is stopped before release; release also frees a paused or prepared one.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
        if (recordThread != null) {
            // Interrupting the tick thread makes its sleep throw InterruptedException, which ends
            // its loop.
            recordThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Remembers that the pause came from the lifecycle and not from the user.
            isPausedOnPause = true;
        }
        super.onPause();
    }

    @Override
    protected void initTopMenu() {
        super.initTopMenu();
        // Clears the base title buttons so only the back and submit buttons built below remain.
        leftTitle.removeAllViews();
        rightTitle.removeAllViews();
        TextView editText_tv = (TextView) this.findViewById(R.id.title_maintitle);
        editText_tv.setText("新建录音");
        Button button = addLeftButton();
        button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Leaving through this button sets no result, so the caller receives
                // RESULT_CANCELED.
                finish();
            }
        });

        TextView submitButton = addRightButton();
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, submit first stops the recorder so the file is closed, then
                // returns the result only if at least one tick was counted; with recordLen 0 the
                // screen stays open with no message.
                if (isLuYin) {
                    userLog = new UserLog("711033", "点完成提交语音", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");// 添加用户日志
                    userLogDao.saveUserLog(userLog);
                    stopAudion();
                    luyin_recordpause_iv.setVisibility(View.GONE);
                    luyin_record_iv.setVisibility(View.VISIBLE);
                    record_bottom_rl.setVisibility(View.VISIBLE);
                    // Both timers are cancelled before finishing, so no task keeps touching the
                    // seek bar afterwards.
                    if (fileAudio != null) {
                        if (recordLen > 0) {
                            if (mTimerTask != null) {
                                mTimerTask.cancel();
                            }
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("recordurl", fileAudio.getAbsolutePath());
                            intent.putExtra("recordname", fileAudioName);
                            intent.putExtra("recordtime", String.valueOf(recordLen));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } else {
                    // Not recording: an earlier recording is returned if it has counted time;
                    // otherwise the empty file is discarded and the state is reset, as the delete
                    // dialog does.
                    if (fileAudio != null) {
                        if (recordLen > 0) {
                            if (mTimerTask != null) {
                                mTimerTask.cancel();
                            }
                            if (mTimer != null) {
                                mTimer.cancel();
                            }

                            Intent intent = new Intent();
                            intent.putExtra("recordurl", fileAudio.getAbsolutePath());
                            intent.putExtra("recordname", fileAudioName);
                            intent.putExtra("recordtime", String.valueOf(recordLen));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(LuYinActivity.this, "暂未获取到录音数据！", Toast.LENGTH_SHORT).show();
                            fileAudio.delete();
                            fileAudio = null;
                            recordLen = 0;
                            recordtime_tv.setText("");
                            record_bottom_rl.setVisibility(View.INVISIBLE);
                            isRecordPlaying = false;
                            isfirstRecordPlay = true;
                            if (mTimerTask != null) {
                                mTimerTask.cancel();
                            }
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer = null;
                            }
                        }
                    } else {
                        // No recording has been started at all.
                        Toast.makeText(LuYinActivity.this, "请录音后再提交！", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    private void initView() {
        record_delete_ll = (ImageView) findViewById(R.id.record_delete_ll);
        record_play_iv = (ImageView) findViewById(R.id.record_play_iv);
        record_pause_iv = (ImageView) findViewById(R.id.record_pause_iv);
        seekbar = (SeekBar) findViewById(R.id.record_seekbar);
        // MySeekbar seeks the player when a drag ends and pauses timer updates while it lasts.
        seekbar.setOnSeekBarChangeListener(new MySeekbar());
        record_bottom_rl = (RelativeLayout) findViewById(R.id.record_bottom_rl);
        record_delete_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete icon sits in record_bottom_rl, which the code shows only after a
                // recording stops.
                showDeleteRecordDialog(LuYinActivity.this);
            }
        });
        recordtime_tv = (TextView) findViewById(R.id.recordtime_tv);
        luyin_record_iv = (ImageView) findViewById(R.id.luyin_record_iv);
        luyin_recordpause_iv = (ImageView) findViewById(R.id.luyin_recordpause_iv);
    }

    public void showDeleteRecordDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定删除本次录音？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing fileAudio lets the record icon start a new recording, and
                        // setting isfirstRecordPlay forces a fresh player for it.
                        fileAudio.delete();
                        fileAudio = null;
                        recordLen = 0;
                        recordtime_tv.setText("");
                        record_bottom_rl.setVisibility(View.INVISIBLE);
                        isRecordPlaying = false;
                        isfirstRecordPlay = true;
                        if (mTimerTask != null) {
                            mTimerTask.cancel();
                        }
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }


    /**
     * Without an SD card only a toast is shown, so filePath keeps its initial null value.
     */
    private void initData() {
        // 检查SD卡状态
        if (Util.isHaveSDcard()) {
            filePath = IHandlerParams.WAV_AUDIO_PATH;
            dir = new File(filePath);
            // Falls back to the cache directory when the folder is missing and either mkdir fails
            // or the result is not a directory; mkdir creates only the last path level.
            if (!dir.exists() && !(dir.mkdir() && dir.isDirectory())) {// 判断文件夹是否存在，如果不存在，创建；创建失败则改用缓存目录
                filePath = getCacheDir().getAbsolutePath();
                dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdir();
                }
            }
        } else {
            Toast.makeText(this, "请插入SD卡以便存储录音", Toast.LENGTH_LONG).show();
        }

    }

    private void setEvent() {
        luyin_record_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the record event even when the click is refused because a recording already
                // exists.
                userLog = new UserLog("711032", "录制语音", cta.sharedPreferences.getString(cta.LOGIN_USER_ID, ""), cta.sharedPreferences.getString(cta.LOGIN_USER_USERNAME, ""), DateUtil.getCurrentDateTime(), DateUtil.getCurrentDateTime(), "1", null, null, "4");// 添加用户日志
                userLogDao.saveUserLog(userLog);
                if (fileAudio == null) {
                    startAudio();
                } else {
                    Toast.makeText(getApplicationContext(), "已经录音完毕，如需重新录音，请删除该录音", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // This icon ends the recording for good rather than pausing it, then shows the playback
        // bar.
        luyin_recordpause_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAudion();
                luyin_recordpause_iv.setVisibility(View.GONE);
                luyin_record_iv.setVisibility(View.VISIBLE);
                record_bottom_rl.setVisibility(View.VISIBLE);
            }
        });

        record_play_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh player is built on the first play after a reset; later clicks reuse it.
                if (isfirstRecordPlay) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    isfirstRecordPlay = false;
                }
                record_play_iv.setVisibility(View.GONE);
                record_pause_iv.setVisibility(View.VISIBLE);
                // 不是正在播放的状态
                if (!isRecordPlaying) {
                    // 重置
                    mediaPlayer.reset();
                    try {
                        mediaPlayer.setDataSource(fileAudio.getAbsolutePath());
                        mediaPlayer.prepare();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The seek bar works in milliseconds, so its progress matches
                    // getCurrentPosition and seekTo directly; e.g. a 5.2 s clip gives a max of
                    // 5200.
                    seekbar.setMax(mediaPlayer.getDuration());
                    // A new Timer is made for each fresh play and ticks every 10 ms from the
                    // start.
                    mTimer = new Timer();
                    mTimerTask = new TimerTask() {

                        @Override
                        public void run() {
                            // Runs on the timer thread; while the user drags, the task leaves the
                            // seek bar alone.
                            if (isChanging) {
                                return;
                            }
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                seekbar.setProgress(mediaPlayer.getCurrentPosition());
                            }
                        }
                    };
                    mTimer.schedule(mTimerTask, 0, 10);
                    // Completion only swaps the icons and leaves isRecordPlaying true, so the next
                    // play click calls start() on the finished player, which plays again from the
                    // beginning.
                    mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            record_play_iv.setVisibility(View.VISIBLE);
                            record_pause_iv.setVisibility(View.GONE);
                        }
                    });
                }
                mediaPlayer.start();
                isRecordPlaying = true;
            }
        });
        record_pause_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                record_play_iv.setVisibility(View.VISIBLE);
                record_pause_iv.setVisibility(View.GONE);
                // Pausing keeps isRecordPlaying true, so the next play click resumes from the same
                // position.
                mediaPlayer.pause();
            }
        });
    }

    private void startAudio() {
        // The name joins a fixed prefix, Util.now(), two random characters and ".mp3"; the output
        // format itself is the device default.
        fileAudioName = "语音任务" + Util.now() + Util.getRandomString(2) + ".mp3";
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setOutputFile(filePath + "/" + fileAudioName);

        // The icons, tick thread, fileAudio and isLuYin change only after prepare and start both
        // succeed, so a failure leaves the record icon usable again.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            luyin_recordpause_iv.setVisibility(View.VISIBLE);
            luyin_record_iv.setVisibility(View.GONE);
            // The tick thread is started when none is alive and then reused.
            // fileAudio blocks a second recording until the first is deleted, and the handler
            // gates counting on isLuYin, so a running thread serves every later recording.
            if (recordThread == null || !recordThread.isAlive()) {
                recordThread = new Thread(new RecordThread());
                recordThread.start();
            }
            fileAudio = new File(filePath + "/" + fileAudioName);
            isLuYin = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Toast.makeText(this, "请到应用管理中打开录音权限", Toast.LENGTH_SHORT).show();
            mediaRecorder.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts a player only when onPause paused it.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && isPausedOnPause) {
            mediaPlayer.start();
        }
        // Cleared on every resume, so it affects only the first resume after the pause that set
        // it.
        isPausedOnPause = false;
    }

    /**
     * Stops and releases the recorder if one exists; clearing isLuYin freezes recordLen, while the
     * tick thread keeps running.
     */
    private void stopAudion() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // MediaRecorder.stop throws RuntimeException when no valid data was captured, e.g.
                // when stopped right after starting; the recorder is released anyway.
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            isLuYin = false;
        }
    }

    @Override
    protected void onStop() {
        // Resetting both flags makes the next play click build and prepare a new player.
        isRecordPlaying = false;
        isfirstRecordPlay = true;
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        // A recording still running when the screen stops is ended here, along with its tick
        // thread.
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            if (!recordThread.isInterrupted()) {
                recordThread.interrupt();
            }
            isLuYin = false;
        }
        super.onStop();
    }

    /**
     * Sends a what=1 message every 1000 ms for as long as the thread runs. An interrupt ends the
     * loop and the thread. Only the handler's isLuYin check stops the counter from growing.
     */
    class RecordThread implements Runnable {
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 1;
                    // The handler was created on the UI thread, so handleMessage runs there and
                    // may update the TextView.
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    // Returning is the only way out of the loop; other exceptions are ignored and
                    // the loop continues.
                    return;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Built as a field initializer while the activity is constructed, so it is bound to the main
     * looper.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Ticks that arrive after recording stops are dropped, so the shown length
                    // freezes; e.g. 65 ticks give recordLen 65.
                    if (isLuYin) {
                        recordLen++;
                        recordtime_tv.setText(Util.transferRecordTime(recordLen));
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back presses: the first shows a prompt, and a second within 2000 ms leaves;
        // e.g. presses at 10000 and 11500 ms differ by 1500, so the screen closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (System.currentTimeMillis() - exitTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(getApplicationContext(), "再按一次退出录音", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis(); // 更新exitTime
            } else {
                // Leaves without setting a result, after cancelling the timers and stopping any
                // recording.
                isRecordPlaying = false;
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }
                if (mTimer != null) {
                    mTimer.cancel();
                }
                stopAudion();
                finish();
            }
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }


    class MySeekbar implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mediaPlayer != null && seekbar != null) {
                // Progress is a position in milliseconds because setMax used the clip duration.
                mediaPlayer.seekTo(seekbar.getProgress());
                isChanging = false;
            }
        }
    }
}
