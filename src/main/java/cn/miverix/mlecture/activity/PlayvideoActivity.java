/*
 * Plays the video whose path comes in the "data_address" extra, in a full-window VideoView driven
 * by UniversalMediaController. A tip dialog is shown on entry; when the "isprompt" preference is
 * true, playback starts at once and the dialog is hidden. onPause records the position, and
 * onResume after a pause rebinds the controller's views, seeks back and leaves playback stopped
 * with the play icon shown.
 */
package cn.miverix.mlecture.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.media.recorder.PlaybackHandle;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.WindowUtils;
import cn.miverix.mlecture.view.UniversalMediaController;
import cn.miverix.mlecture.widget.PlayVideoTipDialog;

public class PlayvideoActivity extends BaseActivity {
	private VideoView videoView; //视频播放视图
	private UniversalMediaController mController; //音频播放进度条
	private TextView textStart; //显示时长
	private String videoPath; //获取视频传来的地址
	private PlayVideoTipDialog tipDialog; //弹出框
	/**
	 * Set by onPause, so onResume skips its work on the first start.
	 */
	private boolean paused = false;// 是否被暂停过
	/**
	 * Playback position in milliseconds, saved in onPause and restored by onResume.
	 */
	private int seekPosition;
	private ImageView startImg; //播放暂停图标
	/**
	 * Cached value of the "isprompt" preference, read in onCreate.
	 */
	private boolean flag;

	/**
	 * 初始化控件
	 */
	private void initVideo() {
		videoPath = getIntent().getStringExtra("data_address");
		videoView = (VideoView) findViewById(R.id.video);
		textStart = (TextView) findViewById(R.id.text_start);
		mController = (UniversalMediaController) findViewById(R.id.media_controller);
		videoView.setVideoPath(videoPath);
		// 进度条图标
		startImg = (ImageView) mController.findViewById(R.id.playvideo_start);
		// 播放视频的位置
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// MATCH_PARENT plus all four parent alignments makes the video fill the RelativeLayout.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(lp);
		WindowUtils.setupWindow(getWindow());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_playvideo);
		tipDialog = new PlayVideoTipDialog(PlayvideoActivity.this);
		tipDialog.show();
		initVideo();
		// Must follow initVideo, which finds mController, videoView and textStart.
		mController.setVideo(videoView, videoPath, textStart);
		flag = (Boolean) AppPrefs.get(this, "isprompt", false);
		if (flag) {
			startImg.setImageResource(R.drawable.stop2x);
			videoView.start();
			tipDialog.hide();
		} else {
			tipDialog.bindButtons(new PlayVideoTipDialog.ButtonsCallback() {
				@Override
				public void onButtons(Button start, Button stop) {
					start.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							videoView.start();
							startImg.setImageResource(R.drawable.stop2x);
							tipDialog.hide();

						}
					});
					// Unlike the start button, this one also stores "isprompt" as true, so later
					// launches skip the dialog and play at once.
					stop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppPrefs.putValue(PlayvideoActivity.this, "isprompt", true);
							startImg.setImageResource(R.drawable.stop2x);
							videoView.start();
							tipDialog.hide();
						}
					});
				}
			});
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
		paused = true;
		seekPosition = videoView.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) { // 被暂停过才执行
			// Instead of resuming playback, the callback seeks back, stops any recording through
			// the handle and resets the controls to the paused state.
			mController.bindViews(new UniversalMediaController.ControlBinder() {
				@Override
				public void bind(TextView done, ImageView start, TextView title, TextView rightBtn, PlaybackHandle handle) {
					int position = seekPosition;
					videoView.seekTo(position);

					if (handle != null)
						handle.stopRecording();

					title.setText("修改录音");
					done.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.INVISIBLE);
					start.setVisibility(View.VISIBLE);
					start.setImageResource(R.drawable.play2x);
					// The shared playback flag is cleared so other code sees nothing playing.
					AppState.getInstance().isPlaying = false;

				}

			});

		}
	}

}
