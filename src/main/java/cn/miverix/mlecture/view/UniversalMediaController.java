/*
 * Drives playback of one recorded video and lets the user re-record its audio while the video
 * plays. The view inflates its controls, and a message posted during construction wires their
 * listeners on eventHandler, which also runs the 3-2-1 countdown, the 200 ms progress ticks and
 * dialog dismissals. setVideo supplies the VideoView, path and countdown label and starts the
 * ticks. A modify press counts down, starts separation, plays the video muted and starts
 * recording; a second press or the video's end saves through saveModification. After a save, the
 * back button offers four popups that export, continue or discard, while the shared AppState
 * recording flag marks a running session.
 */
package cn.miverix.mlecture.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.activity.PlayvideoActivity;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.media.recorder.PlaybackHandle;
import cn.miverix.mlecture.media.recorder.RecordBinder;
import cn.miverix.mlecture.media.recorder.RecordListener;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.FileUtils;
import cn.miverix.mlecture.utils.ModifyRecordingFfmpeg;
import cn.miverix.mlecture.widget.ConfirmDialog;
import cn.miverix.mlecture.widget.DialogFactory;
import cn.miverix.mlecture.widget.TipsDialog;

import java.io.File;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class UniversalMediaController extends FrameLayout {
    private Context context;
    /**
     * Message codes for eventHandler. Codes 3 and 6 appear only as literals, and the switch also
     * writes codes 7 to 10 as literals, which equal the final fields declared further down.
     */
    private final int msgHide = 1;
    private final int msgUpdateProgress = 2;

    private final RecordListener.Callback recorderCallback = new RecordListener.Callback() {

        @Override
        public void onPrepared(RecordListener rl) {

        }

        @Override
        public void onStopped(RecordListener rl) {

        }
    };

    private View controlLayout;
    private View bottomPart;
    private boolean scalable = false;

    private SeekBar seekBar;
    private TextView backButton;
    private TextView durationView;
    private String durationText;

    /**
     * Minus one means no countdown. The modify press sets it to 3 and message 7 lowers it each
     * second; a negative value makes message 7 do nothing.
     */
    private int countdown = -1;
    final private int msgCountdown = 7;
    final private int msgCountdownDone = 8;
    final private int msgAfterModify = 9;
    final private int msgSaving = 10;

    private ImageView playButton;
    private TextView modifyButton;
    private TextView playedView;
    private StringBuilder formatBuilder;
    private Formatter formatter;

    private VideoView videoView;
    private AudioManager audioManager;

    private PlayvideoActivity activity;

    private PopupWindow saveNewPopup;
    private PopupWindow overlayPopup;
    private PopupWindow continuePopup;
    private PopupWindow cancelAllPopup;

    /**
     * Set by saveModification once a session has been finished; from then on the back button opens
     * the save popups instead of closing the activity.
     */
    private boolean modifyDone = false;

    private TextView modifyingText;
    private TipsDialog loadingDialog;

    private TextView cancelButton;
    private TextView countdownView;
    private Animation countDownAnimation;

    private View anchorView;

    /**
     * Raised at every session start in message 8, so it is 1 during the first session;
     * saveModification picks its output path by whether it is below 2.
     */
    private int modifyCount = 0;
    private String videoPath;
    private ConfirmDialog confirmDialog;

    private int newVideoIndex = 1;
    private ModifyRecordingFfmpeg modifyRecorder;

    /**
     * Set by every cancel. Only the save branch taken once modifyCount reaches 2 reads and clears
     * it, making finishRecording use videoPath instead of the synthetic file.
     */
    private boolean pendingDiscard = false;

    /**
     * True from the modify press until the session ends; while true, the video's completion saves
     * the session instead of rewinding.
     */
    private boolean saveOnComplete = false;

    /**
     * Lets an outside caller reach the back, play, modify and in-progress label views and the
     * current recorder, which is null outside a session.
     */
    public interface ControlBinder {
        void bind(TextView back, ImageView play, TextView modify,
                  TextView modifyText, PlaybackHandle recorder);
    }

    public UniversalMediaController(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating with this as root attaches the layout's views as children of this frame, so
     * findViews can look them up. Both constructors end here.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.uvv_player_controller, this);
        findViews(root);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray array = this.context.obtainStyledAttributes(attrs,
                R.styleable.UniversalMediaController);
        // It defaults to false when the attribute is absent.
        scalable = array.getBoolean(R.styleable.UniversalMediaController_uvv_scalable, false);
        array.recycle();
        init(context);

    }

    /**
     * Every id looked up here must exist in the inflated layout, since later code uses most of
     * these views without null checks.
     */
    private void findViews(View container) {
        bottomPart = container.findViewById(R.id.bottom_part);
        controlLayout = container.findViewById(R.id.control_layout);
        durationView = (TextView) container.findViewById(R.id.duration);
        playedView = (TextView) container.findViewById(R.id.has_played);

        cancelButton = (TextView) container.findViewById(R.id.quxiao);
        modifyButton = (TextView) container.findViewById(R.id.xiugailuyin);
        backButton = (TextView) container.findViewById(R.id.fanhui);

        modifyingText = (TextView) container.findViewById(R.id.xiugailuyinzhong);

        playButton = (ImageView) container.findViewById(R.id.playvideo_start);
        // formatter writes into formatBuilder, which formatTime empties before each use, so the
        // two must stay paired.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        confirmDialog = new ConfirmDialog(context);
        View seekbar = container.findViewById(R.id.seekbar);
        // The tips dialog gets this view's handler; eventHandler is a field initializer, so it is
        // already set when the constructor body reaches here.
        loadingDialog = new TipsDialog(context, eventHandler);

        countDownAnimation = AnimationUtils.loadAnimation(context, R.anim.count_down_exit);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The layout's seekbar view is kept as a ProgressBar; message 6 also stores it in seekBar
        // if it is a SeekBar.
        progressBar = (ProgressBar) seekbar;
        // Wiring of the click and seek listeners is posted rather than done inline, so it runs
        // only after construction finishes and every view field above is assigned. The listeners
        // read videoView and countdownView at click time, so setVideo must be called before any
        // control is used.
        eventHandler.sendEmptyMessage(6);
    }

    private ProgressBar progressBar;

    public void hideControls() {
        bottomPart.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
    }

    /**
     * Shows both parts again, each only if it is not already visible.
     */
    public void showControls(int timeout) {
        if (bottomPart.getVisibility() != View.VISIBLE) {
            bottomPart.setVisibility(View.VISIBLE);
        }

        if (controlLayout.getVisibility() != View.VISIBLE) {
            controlLayout.setVisibility(View.VISIBLE);
        }

    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Holds the last seek target across progress callbacks.
        int seekTime = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoView == null) {
                return;
            }
            // Clears the flag that makes updateProgress skip refreshing while the user drags.
            userSeeking = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (videoView == null) {
                return;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Changes made by updateProgress calling setProgress arrive with fromUser false and
            // are ignored, so ticks don't seek the video to where it already is.
            if (videoView == null || !fromUser) {
                return;
            }
            // The bar runs from 0 to 1000, so progress is a per-mille of the duration: with a
            // 120000 ms video, progress 250 gives 120000 * 250 / 1000 = 30000 ms. The long cast
            // keeps duration times progress from overflowing int.
            seekTime = (int) (((long) videoView.getDuration() * progress) / 1000L);
            videoView.seekTo(seekTime);
            if (playedView != null) {
                // Updates the played label at once, without waiting for the next tick.
                playedView.setText(formatTime(seekTime));
            }
        }
    };

    /**
     * Shows hours only when there are any: 3725000 ms gives 3725 s, so 1 hour, 62 % 60 = 2 minutes
     * and 5 seconds, formatted as 1:02:05, while 65000 ms gives 01:05.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Formatter appends to formatBuilder, so it is cleared first or the text would grow with
        // every call.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * A Handler built with no looper binds to the thread that creates this view, so every case and
     * every listener wired in case 6 runs on that thread.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgHide:

                    hideControls();
                    break;
                // A progress tick only refreshes the bar; a tips dialog is hidden by its own message 3.
                case msgUpdateProgress:
                    updateProgress();
                    break;
                case 3:
                    loadingDialog.dismiss();

                    break;
                // Sent once from findViews, so the listeners are wired after the constructor
                // returns.
                case 6:

                    if (progressBar != null) {
                        // seekBar is assigned only here, and the modify and cancel listeners call
                        // seekBar.setEnabled, so the layout's seekbar must be a SeekBar.
                        if (progressBar instanceof SeekBar) {
                            SeekBar seeker = (SeekBar) progressBar;
                            seekBar = seeker;
                            seeker.setOnSeekBarChangeListener(seekListener);
                        }
                        // The max of 1000 matches the per-mille scale used by updateProgress and
                        // the seek listener.
                        progressBar.setMax(1000);
                    }
                    modifyButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set before the branch, but read only once message 7 is sent, which
                            // the save branch doesn't do.
                            countdown = 3;
                            // A running session makes this press save it; otherwise it starts a
                            // new one.
                            if (AppState.getInstance().recording) {

                                saveModification();

                            } else {

                                // durationText comes from the latest progress tick, so it stays
                                // null until updateProgress has run once.
                                modifyRecorder = new ModifyRecordingFfmpeg(context, videoView,durationText);
                                // Temporary audio left by an earlier session is cleared before the
                                // new one starts.
                                deleteTempFiles();
                                videoView.pause();
                                countdownView.setVisibility(View.VISIBLE);
                                seekBar.setEnabled(false);
                                backButton.setVisibility(View.GONE);
                                eventHandler.sendEmptyMessage(msgCountdown);
                                // Blocked until message 8 makes it clickable again, so a press
                                // during the countdown doesn't reach this listener.
                                modifyButton.setClickable(false);
                                // From here the video's end saves the session as a second press
                                // would.
                                saveOnComplete = true;

                            }
                        }

                    });
                    playButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles playback and swaps the icon to match the new state.
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                playButton.setImageResource(R.drawable.play2x);
                            } else {
                                videoView.start();
                                playButton.setImageResource(R.drawable.stop2x);
                                // Restores sound in case a session left the music stream muted.
                                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消录制
                            if (AppState.getInstance().recording) {
                                // Only a running session shows the notice and stops the recorder.
                                loadingDialog.showTips("已经取消修改", R.drawable.play2x);
                                cancelButton.setVisibility(View.INVISIBLE);
                                cancelButton.setEnabled(true);
                                cancelButton.setClickable(true);
                                stopRecording();
                            }
                            // Set whether or not a session was running; the flag matters only to a
                            // later save taken after the second session.
                            pendingDiscard = true;
                            // Deletes the temporary audio of the cancelled session.
                            deleteTempFiles();
                            seekBar.setEnabled(true);
                            // The tips dialog's own message 3 hides the "cancelled" notice after
                            // half a second; message 9 hides it at the latest after one.
                            eventHandler.sendEmptyMessageDelayed(msgAfterModify,1000);
                            modifyButton.setText("修改录音");
                            backButton.setVisibility(View.VISIBLE);
                            modifyingText.setVisibility(View.INVISIBLE);
                            playButton.setVisibility(View.VISIBLE);
                            playButton.setImageResource(R.drawable.play2x);
                            videoView.pause();
                            // Assigned rather than toggled, so the flag ends false whatever its
                            // state was.
                            AppState.getInstance().recording = false;
                            // The sound muted for the session comes back, and the video's end no
                            // longer finishes a session.
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            saveOnComplete = false;

                        }
                    });
                    backButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup methods read anchorView's screen location, so it must be
                            // stored before they run.
                            anchorView = v;
                            // Before any save, back simply closes the activity; afterwards it
                            // pauses and opens the four choices.
                            if (!modifyDone) {
                                activity = (PlayvideoActivity) context;
                                activity.finish();
                            } else {
                                videoView.pause();
                                playButton.setImageResource(R.drawable.play2x);
                                // All four are created fresh on each press and hang under
                                // backButton at different dimension offsets.
                                showOverlayPopup();//覆盖原文件
                                showSaveNewPopup();
                                showSaveContinuePopup();
                                showCancelAllPopup();
                            }
                        }
                    });
                    break;
                // With countdown 3 the label shows 3, 2 and 1 a second apart, each with the exit
                // animation; at 0 it shows START and message 8 follows 500 ms later, so recording
                // starts about 3.5 s after the press.
                case 7:
                    if (countdown > 0) {
                        countdownView.setVisibility(View.VISIBLE);
                        countdownView.setText("" + countdown);
                        eventHandler.sendEmptyMessageDelayed(msgCountdown, 1000);
                        playCountdownAnim();
                        // Decremented after reposting, so the next message sees the next number.
                        countdown--;
                    } else if (countdown == 0) {
                        countdownView.setText("START");
                        eventHandler.sendEmptyMessageDelayed(msgCountdownDone, 500);
                    }
                    break;
                case 8:
                    modifyButton.setText("修改完成");
                    // Toggled from false to true; saveModification toggles it back.
                    AppState.getInstance().recording = !AppState.getInstance().recording;
                    modifyButton.setClickable(true);
                    // Separation works on the original path before playback and recording begin.
                    modifyRecorder.beginSeparation(videoPath);
                    videoView.start();
                    startRecording();
                    // The music stream stays muted until a save, a cancel or a later play press
                    // unmutes it.
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    cancelButton.setVisibility(View.VISIBLE);
                    countdownView.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                    modifyingText.setVisibility(View.VISIBLE);
                    countDownAnimation.cancel();
                    // The count decides the output path in saveModification.
                    modifyCount++;
                    break;
                case 9:
                    loadingDialog.dismiss();
                    break;
                // Shows a new waiting dialog from DialogFactory each time it is sent.
                case 10:
                    DialogFactory.create(context, "请稍后，正在保存...").show();

                    break;

            }
            // Runs after every message, including each 200 ms tick, so the player listeners are
            // set again each time; it reads videoView, so setVideo must run before the handler
            // handles its first message, message 6 from construction.
            attachPlayerListeners();
        }

    };
    private boolean userSeeking;

    /**
     * Ends a session, either from a second modify press or from the video's end, finishes the
     * recording to a path chosen by modifyCount and pendingDiscard, and restores the controls.
     */
    private void saveModification() {
        // The session ends here, so the video's end no longer finishes it again.
        saveOnComplete = false;

        // After one session modifyCount is 1, so the result is written to videoPath; from the
        // second session on it goes to the synthetic file unless a cancel set pendingDiscard.
        if (modifyCount < 2) {
            if (modifyRecorder != null)
                modifyRecorder.finishRecording(videoPath);

        } else {
            // Clears the intercepted audio before finishing a later session.
            FileUtils.deleteFile(new File(StoragePaths.getInstance().getInterceptAudioDir()));

            if (pendingDiscard) {
                // modifyCount of at least 2 means the modify press ran, and it assigned
                // modifyRecorder before message 8 used it.
                modifyRecorder.finishRecording(videoPath);
                pendingDiscard = false;
            } else {
                modifyRecorder.finishRecording(StoragePaths.getInstance().getSyntheticDir() + "separatevideoaudio.mp4");
            }

        }

        // The UI reset and the flag toggle happen only when a session had a recorder helper; the
        // play button is restored either way.
        if (modifyRecorder != null) {
            videoView.pause();
            stopRecording();
            modifyingText.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setText("完成");
            modifyButton.setText("修改录音");

            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            seekBar.setEnabled(true);
            modifyDone = true;
            // Toggled from true back to false, ending the session.
            AppState.getInstance().recording = !AppState.getInstance().recording;
        }
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.play2x);
    }

    /**
     * Reads position and duration, updates the bar and labels, and reposts msgUpdateProgress
     * for the next refresh. It returns 0 without reposting when videoView is null or userSeeking
     * is true.
     */
    private int updateProgress() {
        int position = 0;
        int duration = 0;
        // Returning here also ends the tick loop, since nothing reposts message 2 until setVideo
        // sends it again.
        if (videoView == null || userSeeking)
            return 0;
        position = videoView.getCurrentPosition();
        duration = videoView.getDuration();
        // Duration is not positive before the video is prepared; the guard avoids dividing by zero
        // and leaves the bar as it is.
        if (duration > 0) {
            // use long to avoid overflow
            long pos = 1000L * position / duration;
            progressBar.setProgress((int) pos);
        }

        // Kept in a field so the modify press can hand the formatted length to
        // ModifyRecordingFfmpeg.
        durationText=formatTime(duration);

        durationView.setText(durationText);
        playedView.setText(formatTime(position));
        // Each tick schedules the next, giving a refresh every 200 ms while the loop runs.
        eventHandler.sendEmptyMessageDelayed(msgUpdateProgress, 200);
        return position;

    }

    /**
     * Empties the four temporary audio locations under StoragePaths; called when a session starts
     * and when one is cancelled.
     */
    private void deleteTempFiles() {
        FileUtils.deleteFile(new File(StoragePaths.getInstance().getSeparateVideoAudioDir()));
        FileUtils.deleteFile(new File(StoragePaths.getInstance().getSoundRecordingDir()));
        FileUtils.deleteFile(new File(StoragePaths.getInstance().getInterceptAudioDir()));
        FileUtils.deleteFile(new File(StoragePaths.getInstance().getAppendAudioDir()));
    }

    /**
     * The handle of the running recording, null outside a session and after stopRecording.
     */
    public PlaybackHandle recorder;
    /**
     * Creates a fresh handle per session. It must be bound to the callback before prepare and
     * start. When it can't record, the session is called off as a cancel would, once it has been
     * set up.
     */
    private void startRecording() {
        try {
            // A fresh handle per session, created for .mp4 output.
            recorder = new PlaybackHandle(context, ".mp4");
            new RecordBinder(recorder, recorderCallback);
            recorder.prepare();
            recorder.startRecording();
        } catch (IOException e) {
            recorder = null;
            // Posted rather than run inline, so the cancel undoes message 8 only after it has
            // finished its remaining steps, such as muting and showing the cancel button.
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancelButton.performClick();
                }
            });
        }
    }

    /**
     * Does nothing when no recording is running; clearing the field makes repeated calls from
     * completion and cancel no-ops.
     */
    private void stopRecording() {
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
    }

    /**
     * Offers leaving without keeping any change, after a confirm dialog.
     */
    private void showCancelAllPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_save_cancelall, null);
        cancelAllPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        TextView quxiao = (TextView) view.findViewById(R.id.cancelallchanges);
        quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each choice dismisses all four popups, which a back press creates together.
                if (overlayPopup != null) {
                    overlayPopup.dismiss();
                }
                if (saveNewPopup != null) {
                    saveNewPopup.dismiss();
                }
                if (continuePopup != null) {
                    continuePopup.dismiss();
                }
                if (cancelAllPopup != null) {
                    cancelAllPopup.dismiss();
                }
                // Confirming closes the activity without exporting.
                confirmDialog.setContent("提示", "确定要返回并取消全部修改", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        ((PlayvideoActivity) context).finish();
                    }
                });
                confirmDialog.show();

            }
        });

        cancelAllPopup.setTouchable(true);
        // The constructor made the popup focusable; this call overrides that.
        cancelAllPopup.setFocusable(false);
        cancelAllPopup.setOutsideTouchable(true);

        // 设置点击窗口外边窗口消失
        cancelAllPopup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }

        });
        // 需要设置一个背景效果，才能默认使达到点击外部区域消失
        cancelAllPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.load_loading_dialog));

        // 设置好参数之后再show
        int xOffset, yOffset;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        xOffset = 0;

        // Each popup uses its own dimension offset under backButton, so the four appear at
        // different heights below it.
        yOffset = (int) context.getResources().getDimension(R.dimen.popup_cancel_cancelall);

        cancelAllPopup.showAsDropDown(backButton, xOffset, yOffset);
    }

    /**
     * Keeps the modification and returns to the player: it closes the popups and pauses, and
     * modifyDone stays true, so back offers the choices again.
     */
    private void showSaveContinuePopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_save_and_continuerevision, null);
        continuePopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        TextView saveCon = (TextView) view.findViewById(R.id.save_continuerevision);
        saveCon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overlayPopup != null) {
                    overlayPopup.dismiss();
                }
                if (saveNewPopup != null) {
                    saveNewPopup.dismiss();
                }
                if (continuePopup != null) {
                    continuePopup.dismiss();
                }
                if (cancelAllPopup != null) {
                    cancelAllPopup.dismiss();
                }
                videoView.pause();
            }
        });

        continuePopup.setTouchable(true);
        continuePopup.setFocusable(false);
        continuePopup.setOutsideTouchable(true);

        // 设置点击窗口外边窗口消失
        continuePopup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }

        });
        // 需要设置一个背景效果，才能默认使达到点击外部区域消失
        continuePopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.load_loading_dialog));

        // 设置好参数之后再show
        int xOffset, yOffset;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        xOffset = 0;

        yOffset = (int) context.getResources().getDimension(R.dimen.popup_cancel_distance);

        continuePopup.showAsDropDown(backButton, xOffset, yOffset);
    }

    /**
     * Exports the modified video as a new copy after a confirm dialog.
     */
    private void showSaveNewPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_save_and_savenew, null);
        saveNewPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        TextView save = (TextView) view.findViewById(R.id.save_savenew);
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overlayPopup != null) {
                    overlayPopup.dismiss();
                }
                if (saveNewPopup != null) {
                    saveNewPopup.dismiss();
                }
                if (continuePopup != null) {
                    continuePopup.dismiss();
                }
                if (cancelAllPopup != null) {
                    cancelAllPopup.dismiss();
                }
                confirmDialog.setContent("提示", "确定要另存为新视频", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Queues message 10, which shows the waiting dialog.
                        eventHandler.sendEmptyMessage(msgSaving);
                        // The copy is numbered from newVideoIndex, which is never changed here;
                        // the export takes the first free "_N" from "_1" on.
                        String name = "_" + newVideoIndex;
                        // exportVideo gets the confirm dialog, and the activity is closed right
                        // after the call returns.
                        new ModifyRecordingFfmpeg(context,name).exportVideo(true,confirmDialog);
                        ((PlayvideoActivity) context).finish();
                    }
                });
                confirmDialog.show();
            }
        });

        saveNewPopup.setTouchable(true);
        saveNewPopup.setFocusable(false);
        saveNewPopup.setOutsideTouchable(true);

        // 设置点击窗口外边窗口消失
        saveNewPopup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                Log.i("popup", "onTouch : ");

                return false;
            }

        });
        // 需要设置一个背景效果，才能默认使达到点击外部区域消失
        saveNewPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.load_loading_dialog));

        // 设置好参数之后再show
        int xOffset, yOffset;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        xOffset = 0;


        yOffset = (int) context.getResources().getDimension(R.dimen.popup_continue_distance);

        saveNewPopup.showAsDropDown(backButton, xOffset, yOffset);
    }

    /**
     * Exports the modification over the original video after a confirm dialog.
     */
    private void showOverlayPopup() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_window_save_and_overlay, null);
        overlayPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        TextView saveoverlay = (TextView) view.findViewById(R.id.save_overlay);
        saveoverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (overlayPopup != null) {
                    overlayPopup.dismiss();
                }
                if (saveNewPopup != null) {
                    saveNewPopup.dismiss();
                }
                if (continuePopup != null) {
                    continuePopup.dismiss();
                }
                if (cancelAllPopup != null) {
                    cancelAllPopup.dismiss();
                }

                confirmDialog.setContent("提示", "确定要覆盖原视频", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        eventHandler.sendEmptyMessage(msgSaving);
                        // Called without a name suffix, unlike the save-as-new path.
                        new ModifyRecordingFfmpeg(context).exportVideo(true,confirmDialog);
                        //保存修改完成的视频
                        ((PlayvideoActivity) context).finish();
                    }
                });
                confirmDialog.show();
            }
        });

        overlayPopup.setTouchable(true);
        overlayPopup.setFocusable(false);
        overlayPopup.setOutsideTouchable(true);

        // 设置点击窗口外边窗口消失
        overlayPopup.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                Log.i("popup", "onTouch : ");

                return false;
            }

        });
        // 需要设置一个背景效果，才能默认使达到点击外部区域消失
        overlayPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.load_loading_dialog));

        // 设置好参数之后再show
        int xOffset, yOffset;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        xOffset = 0;

        yOffset = (int) context.getResources().getDimension(R.dimen.popup_finish_distance);

        overlayPopup.showAsDropDown(backButton, xOffset, yOffset);
    }

    /**
     * Sets the prepared, error and completion listeners on videoView; the prepared listener does
     * nothing, and the error listener returns false, leaving errors to the VideoView's own
     * handling.
     */
    private void attachPlayerListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {

            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                // A session running to the video's end is saved, as a second modify press would
                // do.
                if (saveOnComplete){
                    saveModification();
                    saveOnComplete = false;
                }else {
                    playButton.setImageResource(R.drawable.play2x);
                    // Rewinds to 500 ms rather than 0 and stops any leftover recording.
                    videoView.seekTo(500);
                    stopRecording();
                }
            }
        });

    }

    private boolean controlsVisible = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // controlsVisible starts false, so the first touch hides the controls and the next
                // shows them again.
                if (!controlsVisible) {
                    hideControls();
                } else {
                    showControls(0);
                }
                controlsVisible = !controlsVisible;

                break;
            default:
                break;
        }
        // Consuming every event keeps the gesture's later events coming to this view.
        return true;
    }

    public void bindViews(ControlBinder binder) {
        // Passes the recorder as it is at the call, null unless a session is recording.
        binder.bind(backButton, playButton, modifyButton, modifyingText, recorder);
    }

    /**
     * Zeroes the labels and bar and shows the view.
     */
    public void reset() {
        playedView.setText("00:00");
        durationView.setText("00:00");
        progressBar.setProgress(0);
        setVisibility(View.VISIBLE);
    }

    public void playCountdownAnim() {
        // Resetting first lets the animation replay from the start each second.
        countDownAnimation.reset();
        countdownView.startAnimation(countDownAnimation);
    }

    /**
     * Must run before eventHandler handles message 6, since the wiring and every later message use
     * these fields.
     */
    public void setVideo(VideoView videoView, String videoPath, TextView countdownView) {
        this.videoPath = videoPath;
        this.videoView = videoView;
        this.countdownView = countdownView;
        // Starts the 200 ms tick loop; each call starts another chain of ticks.
        eventHandler.sendEmptyMessage(msgUpdateProgress);
    }
}
