/*
 * Runs a drawing board that sits over blank pages or over a slide deck shown in a WebView, and can
 * record the session to video. Toolbar clicks reach handleToolClick, which drives the
 * SketchFragment and PageHistory in blank mode. In slide mode it sends JavaScript to the WebView
 * instead; the results come back as strings, are parsed and posted to handlers that file the
 * sketch frames under slide indexes in padFrames and show only the current slide's frames.
 * Recording pairs a chronometer and PlaybackHandle with a Timer that posts a tick every 40 ms to a
 * looper thread, and that thread feeds frames to a VideoEncoder. Exiting offers finish, continue
 * and cancel popups; finish opens a form that stores the video's details and a thumbnail, then
 * returns result 1. State is shared through the AppState singleton: the drawing flag, the
 * recording flags, the removed layouts and the thumbnail.
 */
package cn.miverix.mlecture.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArraySet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.bean.PageHistory;
import cn.miverix.mlecture.bean.UserSession;
import cn.miverix.mlecture.common.MiverixApplication;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.fragment.SketchFragment;
import cn.miverix.mlecture.media.recorder.PlaybackHandle;
import cn.miverix.mlecture.media.recorder.RecordBinder;
import cn.miverix.mlecture.media.recorder.RecordListener;
import cn.miverix.mlecture.recorder.VideoEncoder;
import cn.miverix.mlecture.utils.AppContext;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.BitmapUtils;
import cn.miverix.mlecture.utils.CloudPrefs;
import cn.miverix.mlecture.utils.FileUtils;
import cn.miverix.mlecture.utils.WindowUtils;
import cn.miverix.mlecture.utils.getphoto;
import cn.miverix.mlecture.view.Anticlockwise;
import cn.miverix.mlecture.view.SketchpadView;
import cn.miverix.mlecture.widget.TipsDialog;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.main)
public class SketchpadMainActivity extends BaseActivity {


    /**
     * The toolbar icons show the selected tool by swapping image resources; resetToolIcons puts
     * them back to the unselected look.
     */
    @ViewInject(R.id.pen)
    private ImageView penButton;
    @ViewInject(R.id.eraser)
    private ImageView eraserButton;
    @ViewInject(R.id.hand)
    private ImageView handButton;
    @ViewInject(R.id.pointer)
    private ImageView pointerButton;
    @ViewInject(R.id.exit)
    private ImageView exitButton;
    @ViewInject(R.id.pre_pad)
    private ImageView prePadButton;
    @ViewInject(R.id.next_pad)
    private ImageView nextPadButton;
    @ViewInject(R.id.Iknowwhat)
    private ImageView knowWhatButton;
    @ViewInject(R.id.remove_pad)
    private ImageView removePadButton;
    @ViewInject(R.id.add_pad)
    private ImageView addPadButton;

    @ViewInject(R.id.current_index)
    private TextView currentIndexText;
    @ViewInject(R.id.total)
    private TextView totalText;

    @ViewInject(R.id.what)
    private TextView helpButton;

    /**
     * The background switches between the recording and pause drawables in toggleRecording and
     * pauseRecording.
     */
    @ViewInject(R.id.record)
    private ImageButton recordButton;
    @ViewInject(R.id.butpptnext)
    private Button pptNextButton;

    /**
     * Shows the elapsed recording time; its text drives the 29:01 and 30:00 checks in the tick
     * listener set in toggleRecording.
     */
    @ViewInject(R.id.chronometer)
    private Chronometer recordChronometer;

    @ViewInject(R.id.main_rela_losefocus)
    private RelativeLayout focusLayout;
    @ViewInject(R.id.sketch_content)
    private FrameLayout sketchContent;
    @ViewInject(R.id.sketch_content_root)
    private FrameLayout rootLayout;
    @ViewInject(R.id.frame)
    private FrameLayout frameLayout;

    /**
     * Set to 59 in initViews and made visible once the chronometer reads 29:01, so it counts down
     * the last minute before 30:00.
     */
    @ViewInject(R.id.count_down_timer)
    private Anticlockwise countdownView;


    /**
     * Writes to the soft-input video file. encodeFrame runs on the looper thread built in
     * updateRecordingFrame; start, drain and release run on the calling thread.
     */
    private VideoEncoder recordWriter;

    /**
     * Recorded time kept across pauses, in milliseconds. resumeTimer and onResume move the
     * chronometer base back by this amount so the display carries on from it.
     */
    private long recordedMillis;
    private View finishPopupView;
    private PopupWindow finishPopup;
    private PopupWindow continuePopup;
    private PopupWindow cancelPopup;
    private SketchpadView sketchpadView;
    private WebView webView;
    ///动态加载fragment
    private SketchFragment sketchFragment;
    /**
     * Set by startRecorder and cleared by stopRecorder. toggleRecording, exitSketchpad, onPause
     * and the attachment button test it for null to tell whether a take is running.
     */
    private PlaybackHandle screenRecorder;

    /**
     * Holds the last blink message handed to one of the two blink handlers.
     */
    private Message pendingMessage;
    /**
     * Created on the looper thread in updateRecordingFrame, so it stays null for a short time
     * after that thread starts; the timer task checks it before posting.
     */
    private Handler tickHandler;

    /**
     * A single task reused while it exists; every 40 ms it posts message 1 to tickHandler.
     * cancelTimers cancels it and sets it to null.
     */
    private TimerTask tickTask;

    /**
     * Runs tickTask. cancelTimers cancels it and sets it to null, so each new take gets a new
     * Timer.
     */
    private Timer timer;

    /**
     * The thread that runs tickHandler's Looper. Each start of encoding creates a new one.
     */
    private Thread loopThread;
    /**
     * exitSketchpad shows the finish popup only when this list is not empty; the cancel popup
     * clears it before finishing.
     */
    public ArrayList<String> pendingPaths;
    /**
     * Static handle to the sketch_content_root view, set in initViews.
     */
    public static View contentRootView;
    /**
     * Points at frameLayout. The popups read its screen location, but they are drawn under
     * exitButton.
     */
    private View popupAnchorView;


    /**
     * The bitmaps of the last getphoto event, cleared once they are placed on the board.
     */
    private ArrayList<Bitmap> pendingBitmaps;
    private long lastBitmapBytes;
    private long totalBitmapBytes;
    private long bitmapBytes;
    /**
     * Every inserted bitmap. The save button recycles and clears them before the activity
     * finishes.
     */
    private ArrayList<Bitmap> savedBitmaps;

    private RelativeLayout helpLayout;
    /**
     * Raw result of the deck's getIndex(). It stays "null" until the deck reports a slide, and the
     * slide buttons ignore clicks until then.
     */
    private String currentIndex = "null";
    /**
     * Slide index received by pageChangeHandler, read before the slide moves.
     */
    private int currentPage;
    private String pptUrl;
    /**
     * False until the first resumeTimer. It decides whether the chronometer starts from zero or
     * from recordedMillis.
     */
    private boolean recordStarted;
    /**
     * Once set, the record button shows a limit toast instead of starting a take.
     */
    private boolean timeLimitReached = false;

    private File videoDir;
    private File[] fileList;
    private EditText videoNameEdit;

    /**
     * Becomes true at 29:01; after that, pause, resume and the blink cycle also update the
     * countdown views.
     */
    private boolean countdownVisible = false;
    /**
     * Set to false when the user declines the resume prompt. The next resumeTimer then subtracts
     * the paused duration once and sets it back to true.
     */
    private boolean keepTimer = true;
    /**
     * Lets the attachment button show its pause toast at most once for each take started through
     * toggleRecording.
     */
    private boolean showPauseToast;
    /**
     * Slide indexes with the newest first. pageAddHandler and pageRemoveHandler push to the front,
     * so get(0) is the latest index and get(1) the one before it.
     */
    private LinkedList<Integer> pageHistory;
    /**
     * Every slide index seen so far. The page handlers hide the frames of each of these before
     * they show the current slide's frames.
     */
    private Set<Integer> visitedPages;
    /**
     * Maps a slide index to the sketch frames drawn on that slide. It is created only in slide
     * mode.
     */
    private HashMap<Integer, ArrayList<FrameLayout>> padFrames;
    /**
     * Frames the fragment holds that are not yet filed under a slide.
     */
    private ArrayList<FrameLayout> pendingFrames;
    /**
     * Slide pageChangeHandler will show, worked out from currentPage and lastNavAction.
     */
    private int targetIndex;
    private EditText authorNameEdit;
    private EditText categoryEdit;
    private EditText cityEdit;
    private EditText introEdit;
    /**
     * Slide count as the string JavaScript returned. The page handlers parse it with
     * Integer.parseInt, so runJs("slides.length") must have stored a number before they run.
     */
    private String totalSlides;
    //pop_window布局中的PopItemLayout
    private ImageView penOption1View;
    private ImageView penOption2View;
    private ImageView penOption3View;
    private ImageView penOption4View;
    private ImageView penOption5View;
    private ImageView penOption6View;
    private ImageView penOption7View;
    private ImageView penOption8View;
    private final int initialPage = 1;
    /**
     * "next_pad" or "pre_pad", set by the slide buttons just after they ask for the index.
     * pageChangeHandler reads it when the index arrives.
     */
    private String lastNavAction = "";
    private TextView countdownTextView = null;

    /**
     * Read from the "pptflag" intent extra. It decides between slide mode and blank page mode for
     * almost every toolbar action.
     */
    private boolean pptMode;
    /**
     * True after the pen is chosen. A second tap on the pen while it is true opens the colour
     * popup instead of restoring the icon.
     */
    private boolean penMode;
    /**
     * Frames AppState reports as removed; the page handlers take these out of the slide being
     * shown.
     */
    private ArrayList<FrameLayout> removedFrames;
    /**
     * Manages blank pages in non-slide mode. It is built in initSketchFragment because it needs
     * the fragment.
     */
    private PageHistory pageManager;
    /**
     * Together with timerBlinkHandler this makes the paused blink: what 1 shows the timers in
     * white and queues what 2 after 500 ms, and what 2 hides them and queues what 1, so each cycle
     * takes one second. resumeTimer removes both messages to end it. What 4 polls the deck's slide
     * index.
     */
    private Handler timerUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // The countdown only blinks once it has been revealed at 29:01.
                    if (SketchpadMainActivity.this.countdownVisible) {
                        SketchpadMainActivity.this.countdownTextView.setVisibility(View.VISIBLE);
                        SketchpadMainActivity.this.countdownTextView.setTextColor(Color.WHITE);
                        SketchpadMainActivity.this.countdownView.setVisibility(View.VISIBLE);
                        SketchpadMainActivity.this.countdownView.setTextColor(Color.WHITE);
                    }

                    SketchpadMainActivity.this.recordChronometer.setVisibility(View.VISIBLE);
                    SketchpadMainActivity.this.recordChronometer.setTextColor(Color.WHITE);
                    // The blink goes on until resumeTimer removes messages 1 and 2.
                    pendingMessage = SketchpadMainActivity.this.timerBlinkHandler.obtainMessage(2);
                    SketchpadMainActivity.this.timerBlinkHandler.sendMessageDelayed(pendingMessage, 500L);
                    // falls through to the slide index query
                case 4:
                    // In slide mode, what 1 falls through to here, so each blink also asks for the
                    // index again. The query waits 1 ms; a "null" answer means the deck has no
                    // slide yet, so what 4 is sent again and the polling continues.
                    if (pptMode) {
                        timerUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // evaluateJavascript hands back the result as a JSON string, so a
                                // JavaScript null arrives as the text "null".
                                SketchpadMainActivity.this.webView.evaluateJavascript("getIndex()", new ValueCallback<String>() {
                                    public void handleIndex(String index) {
                                        currentIndex = index;
                                        if (currentIndex.equals("null")) {
                                            timerUiHandler.sendEmptyMessage(4);
                                        } else {
                                            // Once an index exists, the slide count is fetched;
                                            // runJs stores it in totalSlides and the total label.
                                            runJs("slides.length");
                                        }
                                    }

                                    @Override
                                    public void onReceiveValue(String index) {
                                        this.handleIndex(index);
                                    }
                                });
                            }
                        }, 1l);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * What 2 is the hidden half of the blink. What 3 arrives 1500 ms after onResume in slide mode
     * and allows the record button again.
     */
    private Handler timerBlinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    SketchpadMainActivity.this.countdownTextView.setVisibility(View.INVISIBLE);
                    SketchpadMainActivity.this.countdownView.setVisibility(View.INVISIBLE);
                    SketchpadMainActivity.this.recordChronometer.setVisibility(View.INVISIBLE);
                    pendingMessage = SketchpadMainActivity.this.timerUiHandler.obtainMessage(1);
                    SketchpadMainActivity.this.timerUiHandler.sendMessageDelayed(pendingMessage, 500L);
                    break;
                case 3:
                    // Clears the block set in onResume, so record clicks made during that 1500 ms
                    // are ignored.
                    SketchpadMainActivity.this.recordBlocked = false;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Returns the bitmap's size in bytes and also stores it in bitmapBytes. It uses the allocation
     * size on API 19+, getByteCount on API 12+, and rows times height before that; for example 400
     * row bytes times 50 rows gives 20000.
     */
    private long getBitmapBytes(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmapBytes = bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            bitmapBytes = bitmap.getByteCount();
        } else {
            bitmapBytes = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return bitmapBytes;
    }

    /**
     * Receives the slide index read before a prev or next move. It files the fragment's unfiled
     * frames under that slide, hides the frames of every visited slide, then shows the target
     * slide's frames. For example, next on slide 2 targets 3. Prev on slide 0 gives -1, which
     * becomes 0. Next from the last slide, when the target equals totalSlides, stays on the
     * current slide.
     */
    private Handler pageChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SketchpadMainActivity.this.currentPage = ((Integer) msg.obj);
            // With any other lastNavAction, targetIndex keeps the value from the previous move.
            if (SketchpadMainActivity.this.lastNavAction.equals("next_pad")) {
                SketchpadMainActivity.this.targetIndex = (SketchpadMainActivity.this.currentPage + 1);
            } else if (SketchpadMainActivity.this.lastNavAction.equals("pre_pad")) {
                SketchpadMainActivity.this.targetIndex = (SketchpadMainActivity.this.currentPage - 1);
            }
            // Moving between slides selects the hand tool.
            resetToolIcons();
            SketchpadMainActivity.this.handButton.setImageResource(R.drawable.hand2_2x);
            // A drawing in progress is committed through addImage before the frames are collected,
            // so it joins the page being left.
            if (AppState.getInstance().isDrawing()) {
                SketchpadMainActivity.this.sketchFragment.addImage(null, false, 0);
                AppState.getInstance().setDrawing(false);
            }
            // getFrameLayouts is read before clearCanvas further down, which runs only after these
            // frames have been merged.
            SketchpadMainActivity.this.pendingFrames = SketchpadMainActivity.this.sketchFragment.getFrameLayouts();
            // Only positive targets are checked against the count, so stepping past the last slide
            // keeps the current slide.
            if ((SketchpadMainActivity.this.targetIndex > 0) && (SketchpadMainActivity.this.targetIndex == Integer.parseInt(SketchpadMainActivity.this.totalSlides))) {
                SketchpadMainActivity.this.targetIndex = SketchpadMainActivity.this.currentPage;
            }
            ArrayList<FrameLayout> mergedFrames = new ArrayList<>();
            // Stepping back from slide 0 stays on slide 0.
            if (SketchpadMainActivity.this.targetIndex == -1) {
                SketchpadMainActivity.this.targetIndex = 0;
            }
            // The slide being left is marked visited, so its frames are hidden along with all the
            // others.
            SketchpadMainActivity.this.visitedPages.add(SketchpadMainActivity.this.currentPage);
            ArrayList<FrameLayout> pageFrames = SketchpadMainActivity.this.padFrames.get(SketchpadMainActivity.this.currentPage);
            int index;
            // The slide's stored frames come first and the new ones are appended after them. The
            // canvas is then cleared so the same frames are not collected again on the next move.
            if ((SketchpadMainActivity.this.pendingFrames != null) && (SketchpadMainActivity.this.pendingFrames.size() != 0)) {
                if ((!SketchpadMainActivity.this.padFrames.equals("{}")) && (pageFrames != null)) {
                    index = 0;
                    while (true) {
                        if (index >= pageFrames.size()) {
                            break;
                        }
                        mergedFrames.add(pageFrames.get(index));
                        index += 1;
                    }
                }
                index = 0;
                while (true) {
                    if (index >= SketchpadMainActivity.this.pendingFrames.size()) {
                        break;
                    }
                    mergedFrames.add(SketchpadMainActivity.this.pendingFrames.get(index));
                   index += 1;
                }
                SketchpadMainActivity.this.padFrames.put(SketchpadMainActivity.this.currentPage, mergedFrames);
                SketchpadMainActivity.this.sketchFragment.clearCanvas();
            } else {
                SketchpadMainActivity.this.padFrames.put(SketchpadMainActivity.this.currentPage, pageFrames);
            }
            // Every frame of every visited slide is hidden first; only the target's frames are
            // made visible again below.
            if (SketchpadMainActivity.this.visitedPages != null) {
                Iterator<Integer> visited = SketchpadMainActivity.this.visitedPages.iterator();
                for (; ; ) {
                    if (!visited.hasNext()) {
                        break;
                    }
                    int i = visited.next();
                    if (SketchpadMainActivity.this.padFrames.get(i) != null) {
                        index = 0;
                        while (index < SketchpadMainActivity.this.padFrames.get(i).size()) {
                            SketchpadMainActivity.this.padFrames.get(i).get(index).setVisibility(View.GONE);
                            index += 1;
                        }
                    }
                }
                // Since -1 was already turned into 0, only an index below -1 still leaves here.
                if (SketchpadMainActivity.this.targetIndex <= -1) {
                    return;
                } else {
                    pageFrames = SketchpadMainActivity.this.padFrames.get(SketchpadMainActivity.this.targetIndex);
                    // The fragment reports deleted layouts through AppState; they are taken out of
                    // the target's list so they are not shown again.
                    if ((AppState.getInstance().getLayouts() != null) && (pageFrames != null)) {
                        SketchpadMainActivity.this.removedFrames = AppState.getInstance().getLayouts();
                        index = 0;
                        while (index < SketchpadMainActivity.this.removedFrames.size()) {
                            pageFrames.remove(SketchpadMainActivity.this.removedFrames.get(index));
                            index += 1;
                        }
                    }

                    // With nothing drawn on the slide, the WebView goes to the front so the slide
                    // itself gets the touches; otherwise the sketch layer goes on top.
                    if (pageFrames == null || pageFrames.size() == 0) {
                        SketchpadMainActivity.this.rootLayout.bringChildToFront(SketchpadMainActivity.this.webView);
                    } else {
                        index = 0;
                        while (index < pageFrames.size()) {
                            pageFrames.get(index).setVisibility(View.VISIBLE);
                            index += 1;
                        }
                        SketchpadMainActivity.this.rootLayout.bringChildToFront(SketchpadMainActivity.this.sketchContent);
                    }
                }
            }
        }
    };
    /**
     * Records the index from before the template click made by the next-page button.
     */
    private Handler pageAddHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SketchpadMainActivity.this.pageHistory.addFirst((Integer) msg.obj);
        }
    };
    /**
     * Receives the index after the template click. When it differs from the one before, the frames
     * are filed under the previous index, every visited slide is hidden, and the new index's
     * frames are shown, the same way pageChangeHandler does it.
     */
    private Handler pageRemoveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SketchpadMainActivity.this.pageHistory.addFirst((Integer) msg.obj);
            if (SketchpadMainActivity.this.pageHistory.get(0) != SketchpadMainActivity.this.pageHistory.get(1)) {
                if (AppState.getInstance().isDrawing()) {
                    SketchpadMainActivity.this.sketchFragment.addImage(null, false, 0);
                    AppState.getInstance().setDrawing(false);
                }

                // The in-progress drawing was committed just above, so the collected frames
                // include it.
                SketchpadMainActivity.this.pendingFrames = SketchpadMainActivity.this.sketchFragment.getFrameLayouts();
                ArrayList<FrameLayout> mergedFrames = new ArrayList<>();
                // If the new index equals the slide count, the previous index replaces it in
                // front, so the last page stays current and keeps the frames drawn on it.
                if (SketchpadMainActivity.this.pageHistory.get(0) == Integer.parseInt(SketchpadMainActivity.this.totalSlides)) {
                    SketchpadMainActivity.this.pageHistory.set(0, SketchpadMainActivity.this.pageHistory.get(1));
                }


                // Every index in the history is marked visited, so the hide loop below covers each
                // slide that may hold frames.
                int i = 0;
                while (i < SketchpadMainActivity.this.pageHistory.size()) {
                    SketchpadMainActivity.this.visitedPages.add(SketchpadMainActivity.this.pageHistory.get(i));
                   i = i + 1;
                }
                // get(1) is the slide the click left; the fragment's frames are added after the
                // ones it already has.
                ArrayList<FrameLayout> pageFrames = SketchpadMainActivity.this.padFrames.get(SketchpadMainActivity.this.pageHistory.get(1));
                if ((SketchpadMainActivity.this.pendingFrames != null) && (SketchpadMainActivity.this.pendingFrames.size() != 0)) {
                    if ((!SketchpadMainActivity.this.padFrames.equals("{}")) && (pageFrames != null)) {
                        i = 0;
                        while (i < pageFrames.size()) {
                            mergedFrames.add(pageFrames.get(i));
                            i = i + 1;
                        }
                    }
                    i = 0;
                    while (i < SketchpadMainActivity.this.pendingFrames.size()) {
                        mergedFrames.add(SketchpadMainActivity.this.pendingFrames.get(i));
                        i = i + 1;
                    }
                    SketchpadMainActivity.this.padFrames.put(SketchpadMainActivity.this.pageHistory.get(1), mergedFrames);
                    SketchpadMainActivity.this.sketchFragment.clearCanvas();
                } else {
                    SketchpadMainActivity.this.padFrames.put(SketchpadMainActivity.this.pageHistory.get(1), pageFrames);
                }

                // Hides all visited slides' frames before showing the current slide's own.
                if (SketchpadMainActivity.this.visitedPages != null) {
                    Iterator<Integer> visited = SketchpadMainActivity.this.visitedPages.iterator();
                    for (; ; ) {
                        if (!visited.hasNext()) {
                            break;
                        }
                        int j = visited.next();
                        if (SketchpadMainActivity.this.padFrames.get(j) != null) {
                            i = 0;
                            while (i < SketchpadMainActivity.this.padFrames.get(j).size()) {
                                SketchpadMainActivity.this.padFrames.get(j).get(i).setVisibility(View.GONE);
                                i = i + 1;
                            }
                        }
                    }
                }
                // get(0) is the slide now shown; when the index equalled the slide count, it is
                // the previous slide again.
                ArrayList<FrameLayout> shownFrames = SketchpadMainActivity.this.padFrames.get(SketchpadMainActivity.this.pageHistory.get(0));
                if ((AppState.getInstance().getLayouts() != null) && (shownFrames != null)){
                    SketchpadMainActivity.this.removedFrames = AppState.getInstance().getLayouts();
                    i = 0;
                    while (i < SketchpadMainActivity.this.removedFrames.size()) {
                        shownFrames.remove(SketchpadMainActivity.this.removedFrames.get(i));
                       i = i + 1;
                    }
                }
                // An empty slide puts the WebView in front; otherwise the sketch layer takes the
                // touches.
                if (shownFrames == null || shownFrames.size() == 0) {
                    SketchpadMainActivity.this.rootLayout.bringChildToFront(SketchpadMainActivity.this.webView);
                } else {
                    int k = 0;
                    while (k < shownFrames.size()) {
                        shownFrames.get(k).setVisibility(View.VISIBLE);
                        k = k + 1;
                    }
                    SketchpadMainActivity.this.rootLayout.bringChildToFront(SketchpadMainActivity.this.sketchContent);
                }
            }
        }
    };
    private TipsDialog loadingWidget;
    /**
     * True from onResume in slide mode until message 3, which comes 1500 ms later.
     */
    private boolean recordBlocked = false;

    /**
     * Writes a 300 by 200 scaled PNG named after the video into the session images folder. When
     * the file cannot be opened, it returns without writing. When scaling returns null, the file
     * is created but no image is written into it.
     */
    private void saveThumbnail(Bitmap bitmap, String name) {
        FileOutputStream out = null;
        File file = new File(StoragePaths.getInstance().getSessionImagesDir() + name + ".png");
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Compressed at quality 100; PNG is lossless, so Android ignores the quality value.
        Bitmap thumbnail = BitmapUtils.scale(bitmap, 300, 200);
        if (thumbnail != null) {
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * xUtils sends clicks on each listed id here; the view id selects the action.
     */
    @Event(value = {R.id.exit, R.id.undo, R.id.redo, R.id.pen, R.id.eraser, R.id.hand, R.id.attachment, R.id.pointer, R.id.what, R.id.butpptnext, R.id.remove_pad, R.id.add_pad,
            R.id.record, R.id.pre_pad, R.id.next_pad})
    private void handleToolClick(View view) {
        switch (view.getId()) {
            // Blank mode only, since the add button is hidden in slide mode. It commits any
            // drawing, then adds a page and refreshes the total and current labels from
            // PageHistory.
            case R.id.add_pad:
                if (AppState.getInstance().isDrawing()) {
                    this.sketchFragment.addImage(null, false, 0);
                    AppState.getInstance().setDrawing(false);
                }
                restorePenIcon();
                this.sketchFragment.bringSketchpadToFront();
                this.penMode = false;
                this.handButton.setImageResource(R.drawable.hand_2x);
                this.pageManager.newPage();
                this.totalText.setText("" + this.pageManager.getPageCount());
                this.currentIndexText.setText("" + this.pageManager.getPageIndex());
                break;
            // A running take is paused first, then the insert screen opens with request 101;
            // onActivityResult handles the chosen shape.
            case R.id.attachment:
                this.penMode = false;
                AppState.getInstance().setRecordActive(false);
                if (this.screenRecorder != null) {
                    pauseRecording();
                    this.sketchFragment.getSurface(this);
                    updateRecordingFrame();
                }
                startActivityForResult(new Intent(this, InsertActivity.class), 101);
                // The flag is set only when a take starts, so a second insert in the same paused
                // stretch shows no toast.
                if (this.showPauseToast) {
                    Toast toast = Toast.makeText(this, "暂停录制", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    this.showPauseToast = false;
                }
                break;
            // Ignored until the deck reports an index. The calls are issued in order: index before
            // the click, the template click, index after it, then the label. Each answer comes
            // back later through its own callback.
            case R.id.butpptnext:
                if (!this.currentIndex.equals("null")) {
                    resetToolIcons();
                    this.handButton.setImageResource(R.drawable.hand2_2x);
                    requestPageAdded("getIndex()");
                    runJs("$('.reveal-slide.present .reveal-template').click()");
                    requestPageRemoved("getIndex()");
                    updatePageNumber("getIndex()");
                }
                break;
            // Puts the eraser into the fragment and marks it selected.
            case R.id.eraser:
                this.penMode = false;
                this.sketchFragment.bringSketchpadToFront();
                resetToolIcons();
                this.eraserButton.setImageResource(R.drawable.eraser2_2x);
                // STROKE_ERASER goes to the fragment for the hand tool as well, further down.
                this.sketchFragment.applyOperation(SketchpadView.STROKE_ERASER);
                this.eraserButton.setImageResource(R.drawable.eraser2_2x);
                this.sketchFragment.hideDrawingView();
                break;
            // Shows the exit popups after pausing any running take.
            case R.id.exit:
                exitSketchpad();
                break;
            // addImage(null, false, 0) is always called here, even when nothing is being drawn.
            case R.id.hand:
                resetToolIcons();
                this.penMode = false;
                this.sketchFragment.addImage(null, false, 0);
                if (AppState.getInstance().isDrawing()) {
                    AppState.getInstance().setDrawing(false);
                }
                this.sketchFragment.applyOperation(SketchpadView.STROKE_ERASER);
                this.sketchFragment.hideDrawingView();
                this.handButton.setImageResource(R.drawable.hand2_2x);
                break;
            // In slide mode the index is asked for before nextSlide, so pageChangeHandler gets the
            // slide being left. In blank mode, redo moves forward in PageHistory.
            case R.id.next_pad:
                if (this.pptMode) {
                    if (!this.currentIndex.equals("null")) {
                        requestCurrentPage("getIndex()");
                        runJs("frame.nextSlide()");
                        updatePageNumber("getIndex()");
                        this.lastNavAction = "next_pad";
                    }
                } else {
                    if (AppState.getInstance().isDrawing()) {
                        this.sketchFragment.addImage(null, false, 0);
                        AppState.getInstance().setDrawing(false);
                        this.sketchFragment.bringSketchpadToFront();
                    }
                    this.pageManager.redo();
                    this.currentIndexText.setText("" + this.pageManager.getPageIndex());
                }
                break;
            // In slide mode the sketch layer is brought to the front so the pen draws over the
            // slide.
            case R.id.pen:
                if (this.pptMode) {
                    this.rootLayout.bringChildToFront(this.sketchContent);
                }

                this.sketchFragment.bringSketchpadToFront();

                this.sketchFragment.applyOperation(SketchpadView.STROKE_PEN);
                resetToolIcons();
                // The first pen tap only restores the colour icon; a tap while the pen is already
                // active opens the colour choices.
                if (this.penMode) {
                    showPenPopup(view);
                } else {
                    restorePenIcon();
                }
                this.penMode = true;
                break;
            // Shows the fragment's drawing view and marks the pointer selected; in slide mode the
            // sketch layer goes on top.
            case R.id.pointer:
                this.penMode = false;
                resetToolIcons();
                this.sketchFragment.showDrawingView();
                this.pointerButton.setImageResource(R.drawable.pointer2_2x);
                if (this.pptMode) {
                    this.rootLayout.bringChildToFront(this.sketchContent);
                }
                break;
            // Mirrors next_pad: the index is read before prevSlide, and in blank mode undo steps
            // back in PageHistory.
            case R.id.pre_pad:
                if (this.pptMode) {
                    if (!this.currentIndex.equals("null")) {
                        requestCurrentPage("getIndex()");
                        runJs("frame.prevSlide()");
                        updatePageNumber("getIndex()");
                        this.lastNavAction = "pre_pad";
                    }
                } else {
                    if (AppState.getInstance().isDrawing()) {
                        this.sketchFragment.addImage(null, false, 0);
                        AppState.getInstance().setDrawing(false);
                        this.sketchFragment.bringSketchpadToFront();
                    }
                    this.pageManager.undo();
                    this.currentIndexText.setText("" + this.pageManager.getPageIndex());
                }
                break;
            // Ignored during the block after onResume. FileUtils.getAvailableSize must exceed
            // 10240, and once the time limit is reached only a toast is shown.
            case R.id.record:
                if (!this.recordBlocked) {
                    if (FileUtils.getAvailableSize() > 10240L) {
                        if (this.timeLimitReached) {
                            Toast.makeText(this, "已达到录制时限！", Toast.LENGTH_SHORT).show();
                            this.focusLayout.setFocusable(false);
                            this.exitButton.setFocusable(true);
                        } else {
                            toggleRecording();
                        }
                    } else {
                        Toast.makeText(this, "系统内存不足，无法录制！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Redo and undo pass the codes -1 and -2 to applyOperation in the fragment.
            case R.id.redo:
                this.sketchFragment.applyOperation(-1);
                break;
            // Deletes the current blank page only after the user confirms, then refreshes both
            // labels.
            case R.id.remove_pad:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.myDialog).setTitle("提示！")
                        .setMessage("您确定要删除这个页面么？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SketchpadMainActivity.this.pageManager.discardCurrentPage();
                                SketchpadMainActivity.this.totalText.setText("" + SketchpadMainActivity.this.pageManager.getPageCount());
                                SketchpadMainActivity.this.currentIndexText.setText("" + SketchpadMainActivity.this.pageManager.getPageIndex());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                // The dialog can only be closed with its two buttons.
                dialogBuilder.setCancelable(false);
                dialogBuilder.show();
                break;
            case R.id.undo:
                this.penMode = false;
                this.sketchFragment.applyOperation(-2);
                break;
            // Shows the help overlay with the blank-page image or the slide image; the know-what
            // button hides it again.
            case R.id.what:
                if (!this.pptMode) {
                    this.helpLayout.setVisibility(View.VISIBLE);
                    this.helpLayout.setBackgroundDrawable(loadBitmapDrawable(R.drawable.help));
                } else {
                    this.helpLayout.setVisibility(View.VISIBLE);
                    this.helpLayout.setBackgroundDrawable(loadBitmapDrawable(R.drawable.firppt));
                }
                break;
        }
    }

    //初始化主界面显示的工具
    private void initSketchFragment() {
        // The transaction is committed asynchronously, and PageHistory is given the same fragment
        // instance.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        SketchFragment fragment = new SketchFragment();
        fragmentTransaction.add(R.id.sketch_content, fragment);
        this.sketchFragment = fragment;
        fragmentTransaction.commit();
        pageManager = new PageHistory(this, sketchFragment);
    }

    /**
     * Opens the details form for saving a video, prefilled from CloudPrefs with the thumbnail from
     * AppState, and hands its save button to bindSaveButton.
     */
    private void showSaveDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View saveDescView = inflater.inflate(R.layout.save_video_dialog, null);


        final Dialog descriptionDialog = new Dialog(this, R.style.custom_dialog);
        descriptionDialog.setContentView(saveDescView);
        // Clearing these window flags lets the dialog's text fields take focus and show the
        // keyboard.
        descriptionDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        descriptionDialog.getWindow().setSoftInputMode(512);
        descriptionDialog.show();


        ImageView back = (ImageView) saveDescView.findViewById(R.id.left_btn);
        // 视频缩略图
        ImageView videoThumb = (ImageView) saveDescView.findViewById(R.id.thumb);
        videoThumb.setImageBitmap(AppState.getInstance().getThumbnail());
        videoNameEdit = (EditText) saveDescView.findViewById(R.id.video_name);
        authorNameEdit = (EditText) saveDescView.findViewById(R.id.author_name);
        cityEdit = (EditText) saveDescView.findViewById(R.id.city);
        categoryEdit = (EditText) saveDescView.findViewById(R.id.video_category);
        introEdit = (EditText) saveDescView.findViewById(R.id.video_introduction);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(videoNameEdit.getWindowToken(), 0); //强制隐藏键盘
                descriptionDialog.dismiss();

            }
        });

        // A stored value of "null" shows a hint instead of text. A missing key gives the default
        // "", which leaves the field empty.
        try {//初始化控件内容
            String auther = (String) CloudPrefs.get(this, "auther", "");
            if (auther.equals("null")) {
                authorNameEdit.setHint("请输入作者名字");
            } else {
                authorNameEdit.setText(auther);
            }


            String city = (String) CloudPrefs.get(this, "city", "");
            if (city.equals("null")) {
                cityEdit.setHint("请输入城市");
            } else {
                cityEdit.setText(city);
            }
            String category = (String) CloudPrefs.get(this, "category", "");
            if (category.equals("null")) {
                categoryEdit.setHint("请输入门类");
            } else {
                categoryEdit.setText(category);
            }
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        TextView right = (TextView) saveDescView.findViewById(R.id.right_view);

        // The save button is bound after the edit fields are looked up, because bindSaveButton
        // reads them.
        bindSaveButton(right, descriptionDialog);


    }

    /**
     * Focuses the name field, shows the keyboard shortly after, and wires the save button that
     * checks the form, stores it and closes the activity.
     */
    private void bindSaveButton(TextView saveText, final Dialog descriptionDialog) {
        videoNameEdit.setFocusableInTouchMode(true);
        videoNameEdit.requestFocus();
        // The keyboard is requested 500 ms after the dialog is shown, so the window has focus when
        // showSoftInput runs. The call comes from a Timer thread, not the UI thread, and the timer
        // ends once it has run.
        final Timer keyboardTimer = new Timer();
        keyboardTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) SketchpadMainActivity.this.videoNameEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(videoNameEdit, 0);
                keyboardTimer.cancel();
            }

        }, 500L);


        saveText.setText("保存");
        saveText.setVisibility(View.VISIBLE);
        // Fields are checked in order: name, author, city, category, introduction. The first empty
        // one shows a toast and stops. Then a name already used by an .mp4 in the videos folder is
        // refused. Only after both checks are the details, a thumbnail and a timestamp stored, the
        // bitmaps recycled, and result 1 returned.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each field is stored in UserSession first and then read back for the empty
                // check.
                UserSession.getInstance().setUserId(videoNameEdit.getText().toString());
                if (UserSession.getInstance().getUserId().equals("")) {
                    Toast.makeText(SketchpadMainActivity.this, "请输入视频名称", Toast.LENGTH_SHORT).show();
                } else {
                    UserSession.getInstance().setUserName(authorNameEdit.getText().toString());
                    if (UserSession.getInstance().getUserName().equals("")) {
                        Toast.makeText(SketchpadMainActivity.this, "请输入作者名字", Toast.LENGTH_SHORT).show();
                    } else {

                        UserSession.getInstance().setToken(cityEdit.getText().toString());
                        if (UserSession.getInstance().getToken().equals("")) {
                            Toast.makeText(SketchpadMainActivity.this, "请输入城市", Toast.LENGTH_SHORT).show();
                        } else {
                            UserSession.getInstance().setAvatarUrl(categoryEdit.getText().toString());
                            if (UserSession.getInstance().getAvatarUrl().equals("")) {
                                Toast.makeText(SketchpadMainActivity.this, "请输入视频类别", Toast.LENGTH_SHORT).show();
                            } else {
                                UserSession.getInstance().setNickname(introEdit.getText().toString());
                                if (UserSession.getInstance().getNickname().equals("")) {
                                    Toast.makeText(SketchpadMainActivity.this, "请输入视频介绍", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (videoDir == null) {
                                        videoDir = new File(StoragePaths.getInstance().getSessionVideosDir());
                                    }
                                    // listFiles gives null when the folder is missing or
                                    // unreadable; that case counts as no files.
                                    fileList = videoDir.listFiles();


                                    int length = fileList == null ? 0 : fileList.length;
                                    for (int i = 0; i < length; i++) {
                                        // Only an exact "name.mp4" match is refused; the check is
                                        // case sensitive.
                                        if (fileList[i].getName().equals(videoNameEdit.getText().toString() + ".mp4")) {
                                            Toast.makeText(SketchpadMainActivity.this, "视频名称已经存在，请重新命名！", Toast.LENGTH_SHORT).show();
                                            return;

                                        }
                                    }

                                    // Every key starts with the video name; the name is also
                                    // stored under itself.
                                    try {
                                        CloudPrefs.put(SketchpadMainActivity.this, UserSession.getInstance().getUserId(), UserSession.getInstance().getUserId());
                                        saveThumbnail(AppState.getInstance().getThumbnail(), UserSession.getInstance().getUserId());
                                        CloudPrefs.put(SketchpadMainActivity.this, UserSession.getInstance().getUserId() + "authorNameText", UserSession.getInstance().getUserName());
                                        CloudPrefs.put(SketchpadMainActivity.this, UserSession.getInstance().getUserId() + "cityText", UserSession.getInstance().getToken());
                                        CloudPrefs.put(SketchpadMainActivity.this, UserSession.getInstance().getUserId() + "videoCategoryText", UserSession.getInstance().getAvatarUrl());
                                        CloudPrefs.put(SketchpadMainActivity.this, UserSession.getInstance().getUserId() + "videoIntroductionText", UserSession.getInstance().getNickname());
                                        // Stored as a formatted local date and time string under
                                        // name + "strDate".
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                                        Date curDate = new Date(System.currentTimeMillis());
                                        String str = formatter.format(curDate);
                                        CloudPrefs.put(SketchpadMainActivity.this, UserSession.getInstance().getUserId() + "strDate", str);

                                    } catch (NoSuchFieldException e1) {
                                        e1.printStackTrace();
                                    } catch (IllegalAccessException e1) {
                                        e1.printStackTrace();
                                    }

                                    descriptionDialog.dismiss();

                                    // Inserted bitmaps are recycled before finishing; they must
                                    // not be drawn after this point.
                                    if (savedBitmaps != null) {
                                        int i = 0;
                                        for (; i < savedBitmaps.size(); i++) {
                                            savedBitmaps.get(i).recycle();
                                        }

                                        savedBitmaps.clear();
                                    }
                                    // The caller gets result code 1 with an empty intent.
                                    Intent intent = new Intent();
                                    setResult(1, intent);
                                    finish();

                                }
                            }
                        }
                    }
                }
            }
        });
    }


    //初始化弹出选项的窗体
    private void showPenPopup(View v) {


        // Builds the eight-colour pen popup. Each option sets the stroke colour, sets the pen icon
        // and its tag (the tag is what resetToolIcons and restorePenIcon read), restores immersive
        // mode and closes the popup.
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.pop_window, null);


        penOption1View = (ImageView) contentView.findViewById(R.id.pen1);
        final PopupWindow penPopup = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);


        penOption1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SketchpadView.setStrokeColor(Color.BLACK);


                // The pen icon's tag must always hold its drawable id, because the icon switches
                // compare it.
                penButton.setImageResource(R.drawable.pen2);
                penButton.setTag(R.drawable.pen2);
                // Called because showing the popup can bring back the system bars.
                applySystemUi();
                penPopup.dismiss();
            }
        });


        penOption2View = (ImageView) contentView.findViewById(R.id.pen2);
        penOption2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SketchpadView.setStrokeColor(Color.GRAY);
                penButton.setImageResource(R.drawable.pen3);
                penButton.setTag(R.drawable.pen3);
                applySystemUi();
                penPopup.dismiss();
            }
        });


        penOption3View = (ImageView) contentView.findViewById(R.id.pen3);
        penOption3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SketchpadView.setStrokeColor(Color.WHITE);
                penButton.setImageResource(R.drawable.pen1);
                penButton.setTag(R.drawable.pen1);
                applySystemUi();
                penPopup.dismiss();
            }
        });


        penOption4View = (ImageView) contentView.findViewById(R.id.pen4);
        penOption4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SketchpadView.setStrokeColor(Color.RED);
                penButton.setImageResource(R.drawable.pen4);
                penButton.setTag(R.drawable.pen4);
                applySystemUi();
                penPopup.dismiss();
            }
        });


        penOption5View = (ImageView) contentView.findViewById(R.id.pen5);
        penOption5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SketchpadView.setStrokeColor(Color.BLUE);
                penButton.setImageResource(R.drawable.pen5);
                penButton.setTag(R.drawable.pen5);
                applySystemUi();
                penPopup.dismiss();
            }
        });


        penOption6View = (ImageView) contentView.findViewById(R.id.pen6);
        penOption6View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SketchpadView.setStrokeColor(Color.GREEN);
                penButton.setImageResource(R.drawable.pen6);
                penButton.setTag(R.drawable.pen6);
                applySystemUi();
                penPopup.dismiss();
            }
        });


        penOption7View = (ImageView) contentView.findViewById(R.id.pen7);
        penOption7View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SketchpadView.setStrokeColor(Color.YELLOW);
                penButton.setImageResource(R.drawable.pen7);
                penButton.setTag(R.drawable.pen7);
                applySystemUi();
                penPopup.dismiss();
            }
        });


        penOption8View = (ImageView) contentView.findViewById(R.id.pen8);
        penOption8View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SketchpadView.setStrokeColor(Color.rgb(178, 58, 238));
                penButton.setImageResource(R.drawable.pen8);
                penButton.setTag(R.drawable.pen8);
                applySystemUi();
                penPopup.dismiss();
            }
        });


        // Focusable, with outside touches allowed, so a tap outside closes the popup.
        penPopup.setTouchable(true);
        penPopup.setFocusable(true);
        penPopup.setOutsideTouchable(true);
        // Returning false leaves touches to the popup's own handling, which keeps the tap-outside
        // dismiss working.
        penPopup.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        penPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.pen_back_2x));


        // 获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        // The anchor's screen position places the popup 120 px left and 50 px below it.
        v.getLocationOnScreen(location);


        penPopup.showAtLocation(v, 0, location[0] - 120, location[1] + 50);
        penPopup.showAsDropDown(v);


    }

    /**
     * Shows the "finish" popup below exitButton, moved down by i. The view argument is only
     * measured. Finishing opens the save form and closes all three popups, so the continue and
     * cancel popups must already exist; exitSketchpad shows this popup only together with them.
     */
    private void showFinishPopup(View view, int i) {


        LayoutInflater inflater = LayoutInflater.from(this);
        finishPopupView = inflater.inflate(R.layout.pop_window_finish, null);


        finishPopup = new PopupWindow(finishPopupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        TextView textView = (TextView) finishPopupView.findViewById(R.id.record_finish);


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.getInstance().setRecordActive(false);
                showSaveDialog();
                finishPopup.dismiss();
                continuePopup.dismiss();
                cancelPopup.dismiss();
            }
        });


        finishPopup.setTouchable(true);
        // Not focusable, so the three popups can sit on screen together without taking focus from
        // each other.
        finishPopup.setFocusable(false);
        finishPopup.setOutsideTouchable(true);


        finishPopup.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });


        finishPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.load_loading_dialog));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The three popups are stacked under exitButton by their different offsets.
        finishPopup.showAsDropDown(exitButton, 0, i);


    }

    /**
     * Shows the "continue" popup. Choosing it closes whichever of the three popups exist and
     * leaves the take paused.
     */
    private void showContinuePopup(View view, int i) {


        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.pop_window_continue, null);


        continuePopup = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        TextView textView = (TextView) contentView.findViewById(R.id.record_continue);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SketchpadMainActivity.this.finishPopup != null) {
                    SketchpadMainActivity.this.finishPopup.dismiss();
                }

                if (SketchpadMainActivity.this.continuePopup != null) {
                    SketchpadMainActivity.this.continuePopup.dismiss();
                }

                if (SketchpadMainActivity.this.cancelPopup != null) {
                    SketchpadMainActivity.this.cancelPopup.dismiss();
                }
            }
        });


        continuePopup.setTouchable(true);
        continuePopup.setFocusable(false);
        continuePopup.setOutsideTouchable(true);


        continuePopup.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });


        continuePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.load_loading_dialog));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        continuePopup.showAsDropDown(exitButton, 0, i);


    }

    /**
     * Shows the "cancel" popup. Choosing it drops the pending paths and the cached slide paths,
     * marks recording inactive and closes the activity.
     */
    private void showCancelPopup(View view, int i) {


        LayoutInflater inflater = LayoutInflater.from(this);

        View contentView = inflater.inflate(R.layout.pop_window_cancel, null);


        cancelPopup = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);


        TextView textView = (TextView) contentView.findViewById(R.id.record_cancel);


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SketchpadMainActivity.this.finishPopup != null) {
                    SketchpadMainActivity.this.finishPopup.dismiss();
                }

                if (SketchpadMainActivity.this.continuePopup != null) {
                    SketchpadMainActivity.this.continuePopup.dismiss();
                }

                if (SketchpadMainActivity.this.cancelPopup != null) {
                    SketchpadMainActivity.this.cancelPopup.dismiss();
                }


                AppState.getInstance().setRecordActive(false);

                // Both lists are cleared before finish so nothing from this take is left for later
                // use.
                pendingPaths.clear();
                AppContext.PptCache.paths.clear();

                finish();
            }
        });


        cancelPopup.setTouchable(true);
        cancelPopup.setFocusable(false);
        cancelPopup.setOutsideTouchable(true);


        cancelPopup.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });


        cancelPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.load_loading_dialog));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        cancelPopup.showAsDropDown(exitButton, 0, i);

    }


    /**
     * Runs a script in the deck. Only "slides.length" uses its result: it stores the count string
     * and shows it in the total label. Other results are dropped.
     */
    private void runJs(String script) {
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            public void handleJsResult(String result) {
                if (script.equals("slides.length")) {
                    SketchpadMainActivity.this.totalSlides = result;
                    SketchpadMainActivity.this.totalText.setText(result);
                } else if (script.equals("$('.reveal-slide.present .reveal-template').click()")) {

                }
            }

            @Override
            public void onReceiveValue(String result) {
                this.handleJsResult(result);
            }
        });
    }

    /**
     * Parses the index string and posts it to pageAddHandler. A non-numeric answer such as "null"
     * makes parseInt throw.
     */
    private void requestPageAdded(String script) {
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            public void handlePageAdd(String pageIndex) {
                Message message = Message.obtain();
                message.obj = Integer.parseInt(pageIndex);
                SketchpadMainActivity.this.pageAddHandler.sendMessage(message);
            }

            @Override
            public void onReceiveValue(String pageIndex) {
                this.handlePageAdd(pageIndex);
            }
        });
    }

    /**
     * Same as requestPageAdded, but posts the index to pageRemoveHandler after the click.
     */
    private void requestPageRemoved(String script) {
        this.webView.evaluateJavascript(script, new ValueCallback<String>() {
            public void handlePageRemove(String pageIndex) {
                Message message = Message.obtain();
                message.obj = Integer.parseInt(pageIndex);
                SketchpadMainActivity.this.pageRemoveHandler.sendMessage(message);
            }

            @Override
            public void onReceiveValue(String pageIndex) {
                this.handlePageRemove(pageIndex);
            }
        });
    }

    /**
     * Posts the index read before a prev or next move to pageChangeHandler; the callback arrives
     * on the main thread.
     */
    private void requestCurrentPage(String script) {
        this.webView.evaluateJavascript(script, new ValueCallback<String>() {
            public void handlePageChange(String pageIndex) {
                Message message = Message.obtain();
                message.obj = Integer.parseInt(pageIndex);
                SketchpadMainActivity.this.pageChangeHandler.sendMessage(message);
            }

            @Override
            public void onReceiveValue(String pageIndex) {
                this.handlePageChange(pageIndex);
            }
        });
    }

    /**
     * Leaves the pen tool, pauses the countdown and any running take, then shows the exit popups.
     * With pending paths it shows finish, continue and cancel at three offsets. With none,
     * continue and cancel take the first two offsets.
     */
    private void exitSketchpad() {
        this.penMode = false;

        if (this.countdownVisible) {
            this.countdownView.pause();
        }
        if (this.screenRecorder != null) {
            pauseRecording();
            this.sketchFragment.getSurface(this);
            updateRecordingFrame();
        }


        if (this.pendingPaths.size() > 0) {
            showFinishPopup(this.popupAnchorView, (int) getResources().getDimension(R.dimen.popup_finish_distance));
            showContinuePopup(this.popupAnchorView, (int) getResources().getDimension(R.dimen.popup_continue_distance));
            showCancelPopup(this.popupAnchorView, (int) getResources().getDimension(R.dimen.popup_cancel_distance));
        }

        // This branch alone checks the anchor for null; the popups are drawn under exitButton
        // either way.
        if (this.pendingPaths.size() == 0) {
            if (this.popupAnchorView != null) {
                showContinuePopup(this.popupAnchorView, (int) getResources().getDimension(R.dimen.popup_finish_distance));
                showCancelPopup(this.popupAnchorView, (int) getResources().getDimension(R.dimen.popup_continue_distance));
            }
        }
    }

    /**
     * Starts or resumes the chronometer, then the recorder. The base is set to now minus
     * recordedMillis; for example 65000 ms puts the display at 01:05. A first start begins at
     * zero. After a declined resume prompt, the away time added in onResume is subtracted once.
     */
    private void resumeTimer() {
        if (this.recordStarted) {
            if (!this.keepTimer) {
                this.recordedMillis -= AppState.getInstance().getPausedDuration();
                this.recordChronometer.setBase(SystemClock.elapsedRealtime() - this.recordedMillis);
                this.keepTimer = true;
            } else {
                this.recordChronometer.setBase(SystemClock.elapsedRealtime() - this.recordedMillis);
            }
        } else {
            // A first start counts from now and marks recording as started.
            this.recordChronometer.setBase(SystemClock.elapsedRealtime());
            this.recordStarted = true;
        }
        this.recordChronometer.start();
        this.recordChronometer.setTextColor(Color.RED);
        this.recordChronometer.setVisibility(View.VISIBLE);
        // resumeTimer is the only place in this class that calls startRecorder.
        startRecorder();
        if (this.countdownVisible) {
            this.countdownView.resume();
            this.countdownTextView.setTextColor(Color.RED);
            this.countdownView.setTextColor(Color.RED);
            this.countdownTextView.setVisibility(View.VISIBLE);
            this.countdownView.setVisibility(View.VISIBLE);
        }
        // Removing both blink messages stops the paused blink and leaves the timers shown in red.
        this.timerUiHandler.removeMessages(1);
        this.timerBlinkHandler.removeMessages(2);
    }

    /**
     * Stops the take and the chronometer, saves the elapsed time, hides the chronometer and starts
     * the one-second blink 500 ms later.
     */
    private void pauseRecording() {
        AppState.getInstance().recording = false;
        this.recordButton.setBackgroundResource(R.drawable.pause_2x);
        this.recordChronometer.stop();
        // The elapsed time is stored 500 ms above the chronometer reading; a base of 10000 and a
        // clock of 75000 give 65500.
        this.recordedMillis = (SystemClock.elapsedRealtime() - this.recordChronometer.getBase() + 500L);
        stopRecorder();
        this.recordChronometer.setVisibility(View.INVISIBLE);
        this.pendingMessage = this.timerUiHandler.obtainMessage(1);
        this.timerUiHandler.sendMessageDelayed(this.pendingMessage, 500L);
        if (this.countdownVisible) {
            this.countdownView.pause();
        }
    }

    //创建视频录制的对象

    private void startRecorder() {
        try {
            this.screenRecorder = new PlaybackHandle(".mp4");
            // The RecordBinder object is not kept by this class.
            new RecordBinder(this.screenRecorder, recordListener);
            this.screenRecorder.prepare();
            this.screenRecorder.startRecording();
        } catch (IOException e) {

        }
    }

    /**
     * Stops the recorder and sets it to null, which marks the take as not running.
     */
    private void stopRecorder() {
        if (this.screenRecorder != null) {
            this.screenRecorder.stopRecording();
            this.screenRecorder = null;
        }
    }

    /**
     * Shows the deck's 0-based index as a 1-based page number; for example "2" is shown as 3.
     */
    private void updatePageNumber(String script) {
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            private int pageNumber;

            public void handlePageNumber(String pageIndex) {
                this.pageNumber = Integer.parseInt(pageIndex) + 1;
                SketchpadMainActivity.this.currentIndexText.setText("" + this.pageNumber);
            }

            @Override
            public void onReceiveValue(String pageIndex) {
                this.handlePageNumber(pageIndex);
            }
        });
    }

    /**
     * Paired with unregister in onDestroy; it lets onEventMainThread receive getphoto events.
     */
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the intent extras, wires the help overlay, creates the slide-mode collections, the
     * encoder and the lists, sets the default black pen, and shows the first-use guide once. It
     * runs after view injection, because it uses injected fields.
     */
    private void initViews() {
        Intent intent = getIntent();
        this.pptUrl = intent.getStringExtra("ppturl");
        this.pptMode = intent.getBooleanExtra("pptflag", false);
        this.helpLayout = ((RelativeLayout) findViewById(R.id.help_sket_activity));


        // Returning true consumes touches so the board under the help overlay gets none.
        this.helpLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        this.knowWhatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SketchpadMainActivity.this.helpLayout.setVisibility(View.GONE);
                return true;
            }
        });
        // These collections exist only in slide mode; the page handlers, reached only from slide
        // actions, depend on them.
        if (this.pptMode) {
            this.webView = ((WebView) findViewById(R.id.Sketchad_webview));
            this.padFrames = new HashMap();
            this.visitedPages = new ArraySet<>();
            this.pageHistory = new LinkedList();
        }

        // One encoder instance for the activity's lifetime; updateRecordingFrame starts and
        // releases it for each take.
        this.recordWriter = new VideoEncoder(new File(StoragePaths.getInstance().getSoftInputVideoFile()));
        this.pendingPaths = new ArrayList();
        this.savedBitmaps = new ArrayList();

        this.countdownTextView = ((TextView) findViewById(R.id.daojishi));

        this.pendingPaths.clear();
        this.popupAnchorView = this.frameLayout;
        // 59 matches the time from 29:01 to 30:00.
        this.countdownView.setCountdown(59L);
        registerEventBus();
        SketchpadView.setStrokeColor(Color.BLACK);
        this.penButton.setImageResource(R.drawable.pen2);
        this.penButton.setTag(R.drawable.pen2);
        this.penMode = true;
        // Stored in a static field, so the view is reachable outside the activity while it lives.
        contentRootView = findViewById(R.id.sketch_content_root);

        // The "firstsket" flag records that the guide was dismissed once; after that it is not
        // shown again.
        boolean guideShown = (Boolean) AppPrefs.get(this, "firstsket", false);

        if (!guideShown) {
            View guideView = LayoutInflater.from(this).inflate(R.layout.first_sket_activity, null);
            guideView.setBackgroundDrawable(loadBitmapDrawable(R.drawable.usehelptietu));
            ImageView gotItButton = (ImageView) guideView.findViewById(R.id.Iknow);
            final FrameLayout container = (FrameLayout) findViewById(R.id.frame);
            container.addView(guideView);

            // The guide overlay consumes touches until its button removes it.
            guideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Removing the guide and saving the flag happen on any touch event, not only on a
            // click.
            gotItButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    container.removeView(guideView);
                    AppPrefs.putValue(SketchpadMainActivity.this, "firstsket", true);
                    return true;
                }
            });
        }

        // The window goes full screen after all views are set up.
        WindowUtils.setFullScreen(getWindow());
    }

    /**
     * Given to each RecordBinder; both callbacks do nothing.
     */
    private final RecordListener.Callback recordListener = new RecordListener.Callback() {
        @Override
        public void onPrepared(RecordListener listener) {

        }

        @Override
        public void onStopped(RecordListener listener) {

        }
    };

    /**
     * Cancels and clears both the Timer and its task, so the next take makes new ones.
     */
    private void cancelTimers() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        if (this.tickTask != null) {
            this.tickTask.cancel();
            this.tickTask = null;
        }
    }

    /**
     * Undoes resetToolIcons. A highlighted pen tag goes back to its normal icon and the matching
     * stroke colour is set again; pen0 maps back to pen1 and white. Each branch sets a tag that no
     * later branch tests for, so at most one applies.
     */
    private void restorePenIcon() {
        if ((Integer) this.penButton.getTag() == R.drawable.pen0) {
            this.penButton.setImageResource(R.drawable.pen1);
            this.penButton.setTag(R.drawable.pen1);
            SketchpadView.setStrokeColor(Color.WHITE);
        }

        if ((Integer) this.penButton.getTag() == R.drawable.pen2_high) {
            this.penButton.setImageResource(R.drawable.pen2);
            this.penButton.setTag(R.drawable.pen2);
            SketchpadView.setStrokeColor(Color.BLACK);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen3_high) {
            this.penButton.setImageResource(R.drawable.pen3);
            this.penButton.setTag(R.drawable.pen3);
            SketchpadView.setStrokeColor(Color.GRAY);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen4_high) {
            this.penButton.setImageResource(R.drawable.pen4);
            this.penButton.setTag(R.drawable.pen4);
            SketchpadView.setStrokeColor(Color.RED);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen5_high) {
            this.penButton.setImageResource(R.drawable.pen5);
            this.penButton.setTag(R.drawable.pen5);
            SketchpadView.setStrokeColor(Color.BLUE);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen6_high) {
            this.penButton.setImageResource(R.drawable.pen6);
            this.penButton.setTag(R.drawable.pen6);
            SketchpadView.setStrokeColor(Color.GREEN);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen7_high) {
            this.penButton.setImageResource(R.drawable.pen7);
            this.penButton.setTag(R.drawable.pen7);
            SketchpadView.setStrokeColor(Color.YELLOW);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen8_high) {
            this.penButton.setImageResource(R.drawable.pen8);
            this.penButton.setTag(R.drawable.pen8);
            SketchpadView.setStrokeColor(Color.rgb(178, 58, 238));
        }
    }

    /**
     * With no recorder it starts a take: flags, icon, chronometer and a tick listener that reveals
     * the countdown at 29:01 and stops at 30:00. Otherwise it pauses. Both paths then refresh the
     * surface and call updateRecordingFrame, which starts or stops encoding according to
     * AppState.recording.
     */
    private void toggleRecording() {
        if (this.screenRecorder == null) {
            AppState.getInstance().recording = true;
            AppState.getInstance().setRecordActive(true);
            this.recordButton.setBackgroundResource(R.drawable.recording_2x);
            resumeTimer();
            this.recordChronometer
                    .setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(Chronometer arg0) {
                            String str = (String) arg0.getText();
                            // The chronometer text is matched exactly, so the checks depend on its
                            // MM:SS format.
                            if (str.equals("29:01")) {
                                SketchpadMainActivity.this.countdownTextView.setVisibility(View.VISIBLE);
                                SketchpadMainActivity.this.countdownView.setVisibility(View.VISIBLE);
                                SketchpadMainActivity.this.countdownView.resume();
                                SketchpadMainActivity.this.countdownVisible = true;
                            } else if (str.equals("30:00")) {
                                // At 30:00 the take is stopped, and the limit flag blocks any
                                // later start.
                                SketchpadMainActivity.this.timeLimitReached = true;
                                SketchpadMainActivity.this.pauseRecording();
                                SketchpadMainActivity.this.updateRecordingFrame();
                            }
                        }
                    });
            // Allows the one pause toast shown from the attachment button.
            this.showPauseToast = true;
        } else {
            pauseRecording();
            this.showPauseToast = false;
        }
        // Runs after the recording flag has changed, so updateRecordingFrame sees the new state.
        this.sketchFragment.getSurface(this);
        updateRecordingFrame();
    }

    /**
     * Sets the pen icon to its alternate look by tag (pen1 to pen0, the others to their _high
     * versions) and sets the eraser, hand and pointer to unselected. Each branch sets a tag no
     * later branch tests, so only one pen branch applies.
     */
    public void resetToolIcons() {
        if ((Integer) this.penButton.getTag() == R.drawable.pen1) {
            this.penButton.setImageResource(R.drawable.pen0);
            this.penButton.setTag(R.drawable.pen0);
        }

        if ((Integer) this.penButton.getTag() == R.drawable.pen2) {
            this.penButton.setImageResource(R.drawable.pen2_high);
            this.penButton.setTag(R.drawable.pen2_high);
            SketchpadView.setStrokeColor(Color.BLACK);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen3) {
            this.penButton.setImageResource(R.drawable.pen3_high);
            this.penButton.setTag(R.drawable.pen3_high);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen4) {
            this.penButton.setImageResource(R.drawable.pen4_high);
            this.penButton.setTag(R.drawable.pen4_high);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen5) {
            this.penButton.setImageResource(R.drawable.pen5_high);
            this.penButton.setTag(R.drawable.pen5_high);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen6) {
            this.penButton.setImageResource(R.drawable.pen6_high);
            this.penButton.setTag(R.drawable.pen6_high);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen7) {
            this.penButton.setImageResource(R.drawable.pen7_high);
            this.penButton.setTag(R.drawable.pen7_high);
        }
        if ((Integer) this.penButton.getTag() == R.drawable.pen8) {
            this.penButton.setImageResource(R.drawable.pen8_high);
            this.penButton.setTag(R.drawable.pen8_high);
        }
        this.eraserButton.setImageResource(R.drawable.eraser_2x);
        this.handButton.setImageResource(R.drawable.hand_2x);
        this.pointerButton.setImageResource(R.drawable.pointer_2x);
    }

    /**
     * When recording, it starts the encoder and a new looper thread whose handler encodes one
     * frame on each message 1, then schedules a tick every 40 ms, which is 25 a second. When not
     * recording, it stops that thread, drains and releases the encoder and cancels the timers. It
     * always returns null.
     */
    public Bitmap updateRecordingFrame() {
        if (AppState.getInstance().recording) {
            this.recordWriter.startEncoding();
            if (this.tickTask == null) {
                this.tickTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (AppState.getInstance().recording) {
                            // Ticks that arrive before the looper thread has made its handler are
                            // dropped.
                            if (SketchpadMainActivity.this.tickHandler != null) {
                                Message.obtain(SketchpadMainActivity.this.tickHandler, 1)
                                        .sendToTarget();
                            }

                        }

                    }
                };
            }
            this.loopThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();

                    SketchpadMainActivity.this.tickHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {

                                case 1:
                                    // The flag is checked again on the looper thread, so ticks
                                    // still queued after a pause encode nothing.
                                    if (AppState.getInstance().recording)
                                        SketchpadMainActivity.this.recordWriter.encodeFrame(AppState.getInstance().recording, null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };

                    Looper.loop();
                }
            });
            this.loopThread.start();
            // The first tick runs at once, then one every 40 ms.
            if (this.timer == null) {
                this.timer = new Timer();
            }
            if (timer != null && tickTask != null)
                this.timer.schedule(tickTask, 0, 40);
        } else {
            // The looper thread of this take ends; the next start makes its own.
            if (this.tickHandler != null) {
                // quitSafely lets messages already due run, then ends the loop.
                this.tickHandler.getLooper().quitSafely();
                this.tickHandler = null;
            }
            this.loopThread = null;
            // The encoder is drained with end-of-stream before the timers are cancelled, and it is
            // released after a 200 ms wait.
            this.recordWriter.drainEncoder(true);
            cancelTimers();
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Release happens in finally, so it runs even when the wait is interrupted.
                this.recordWriter.release();
            }
        }
        return null;
    }

    /**
     * Builds an app-indexing view action for this screen from fixed values.
     */
    public Action getIndexAction() {
        Thing application = new Thing.Builder().setName("SketchpadMain Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder("http://schema.org/ViewAction").setObject(application).setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    /**
     * On API 19 and up it hides the navigation and status bars in sticky immersive mode. Between
     * API 12 and 18 it sets visibility flag 8.
     */
    protected void applySystemUi() {
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * super.finish runs first. In slide mode it then clears the WebView's cookies, detaches its
     * clients, turns off JavaScript and clears its cache.
     */
    @Override
    public void finish() {
        super.finish();
        //销毁webView资源
        if (pptMode) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.flush();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
        }
    }

    /**
     * Request 1 replaces the board background with the "bmp" extra. Requests 2 and 101 hand a
     * chosen shape to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only a confirmed result changes the board.
                if (resultCode == RESULT_OK) {
                    try {
                        // Any failure, such as missing extras, is printed and the board stays
                        // unchanged.
                        Bitmap bitmap = data.getExtras().getParcelable("bmp");
                        this.sketchpadView.setBkBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
            // Requests 2 and 101 return an insert type. Only the shape types are committed and
            // passed to the fragment, with the sketch layer brought to the front.
            case 101:
                if (resultCode == RESULT_OK) {
                    int type = data.getIntExtra("type", 0);
                    if ((type == SketchpadView.STROKE_ROUND_RECT) || (type == SketchpadView.STROKE_RECT) || (type == SketchpadView.STROKE_CIRCLE)) {
                        this.sketchFragment.bringSketchpadToFront();
                        this.rootLayout.bringChildToFront(this.sketchContent);
                        this.sketchFragment.applyOperation(type);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * AppContext.activity is set before super.onCreate. Injection must run before initViews, which
     * uses the injected fields, and the fragment is added after it. Slide mode then hides the page
     * buttons, loads the deck and starts polling for its index with message 4.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppContext.activity = this;
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
        initSketchFragment();
        if (this.pptMode) {
            this.removePadButton.setVisibility(View.GONE);
            this.addPadButton.setVisibility(View.GONE);
            this.pptNextButton.setVisibility(View.VISIBLE);
            this.webView.setVisibility(View.VISIBLE);
            resetToolIcons();
            this.handButton.setImageResource(R.drawable.hand2_2x);
            // JavaScript is switched on after loadUrl but before the page can answer, so the
            // polling scripts run on the loaded deck.
            this.webView.loadUrl(this.pptUrl);
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setBlockNetworkImage(false);
            this.timerUiHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Matches the register call made in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Places each received bitmap on the board at a left offset of 50, 150, 250, 350 or 450, keeps
     * it for later recycling, then selects the hand tool. An event with more than five bitmaps
     * indexes past the offsets array and throws.
     */
    @Subscribe
    public void onEventMainThread(getphoto event) {
        if (this.pptMode) {
            this.rootLayout.bringChildToFront(this.sketchContent);
        }
        // Commits any drawing in progress before the images are added.
        if (AppState.getInstance().isDrawing()) {
            this.sketchFragment.addImage(null, false, 0);
            AppState.getInstance().setDrawing(false);
        }
        this.pendingBitmaps = event.getMsg();
        int[] offsets = {50, 150, 250, 350, 450};
        int i = 0;
        while (i < this.pendingBitmaps.size()) {
            this.sketchFragment.addImage(this.pendingBitmaps.get(i), true, offsets[i]);
            this.savedBitmaps.add(this.pendingBitmaps.get(i));
            this.lastBitmapBytes = getBitmapBytes(this.pendingBitmaps.get(i));
            this.totalBitmapBytes += this.lastBitmapBytes;
            i += 1;
        }
        this.penMode = false;
        resetToolIcons();
        this.handButton.setImageResource(R.drawable.hand2_2x);
        // The byte total is reset after each event, so it never adds up across events.
        this.totalBitmapBytes = 0L;
        this.pendingBitmaps.clear();
    }

    /**
     * On the first Back release, an open help overlay is closed; otherwise the exit popups are
     * shown. The key is always consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (this.helpLayout.getVisibility() == View.VISIBLE) {
                this.helpLayout.setVisibility(View.GONE);
            } else {
                exitSketchpad();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Leaving the screen stops a running take and its encoding, and the chronometer holds the
     * elapsed time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.screenRecorder != null) {
            pauseRecording();
            this.sketchFragment.getSurface(this);
            updateRecordingFrame();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * In slide mode, record clicks are blocked for 1500 ms. If AppState says a take was paused,
     * the away time is added and the user is asked whether to continue.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.pptMode) {
            this.recordBlocked = true;
            this.timerBlinkHandler.sendEmptyMessageDelayed(3, 1500L);
        }

        if (AppState.getInstance().isRecordPaused()) {
            // The time spent away is added before the prompt, so the limit checks below see the
            // total. For example, 900,000 ms recorded plus 920,000 ms away gives 1,820,000 ms, which
            // is 1820 s.
            this.recordedMillis = AppState.getInstance().getPausedDuration() + this.recordedMillis;
            this.recordChronometer.setBase(SystemClock.elapsedRealtime() - this.recordedMillis);
            // The prompt cannot be cancelled. Continue resumes through toggleRecording unless the
            // limit is passed.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.myDialog).setTitle("录制已暂停，是否继续？")
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The limit is the chronometer's 30:00, more than 1800 s counted in whole
                            // seconds. 1,800,999 ms gives 1800 and passes; 1,801,000 ms blocks.
                            if (SketchpadMainActivity.this.recordedMillis / 1000L > 1800L) {
                                Toast.makeText(SketchpadMainActivity.this,"已达到录制时限！", Toast.LENGTH_SHORT).show();
                                SketchpadMainActivity.this.timeLimitReached = true;
                                SketchpadMainActivity.this.recordStarted = true;
                            } else {
                                SketchpadMainActivity.this.recordStarted = true;
                                SketchpadMainActivity.this.toggleRecording();
                            }
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining checks the same 1800-second limit. It then sets keepTimer
                            // to false so the next resume removes the away time again, and calls
                            // pauseRecording to keep the take stopped.
                            if (SketchpadMainActivity.this.recordedMillis / 1000L > 1800L) {
                                SketchpadMainActivity.this.timeLimitReached = true;
                                SketchpadMainActivity.this.recordStarted = true;
                            }
                            SketchpadMainActivity.this.keepTimer = false;
                            SketchpadMainActivity.this.recordStarted = true;
                            SketchpadMainActivity.this.pauseRecording();
                        }
                    });
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        }
    }

    /**
     * The activity is added to the application's activity list before the framework's onStart
     * runs.
     */
    @Override
    public void onStart() {
        MiverixApplication.addActivity(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
