/*
 * Hosts the material-insertion screen, where a bottom tab bar swaps one of three fragments into
 * R.id.content and a footer offers camera photo and video capture. The cloud tab shows an upload
 * panel that starts a QR scan; the payload is Base64 JSON giving uuid and host, which are checked
 * with queryConnection, and a "0" status opens ConfirmScanCodeImageActivity. Captured photos go
 * out on EventBus and video paths go into AppState before the screen closes. onCreate must run
 * initViews before bindListeners and showTab, because both use the views and fragment manager it
 * sets up.
 */
package cn.miverix.mlecture.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.common.MiverixApplication;
import cn.miverix.mlecture.fragment.CloudPhotoFragment;
import cn.miverix.mlecture.fragment.GraphicFragment;
import cn.miverix.mlecture.fragment.PhotoFragment1;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.AppContext;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.JsonUtils;
import cn.miverix.mlecture.utils.NetUtil;
import cn.miverix.mlecture.utils.WindowUtils;
import cn.miverix.mlecture.utils.getphoto;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插入素材的Activity
 */
@SuppressLint("NewApi")
public class InsertActivity extends BaseActivity implements HttpCallback {
    /**
     * The three tab containers; showTab paints the selected one blue and the other two white.
     */
    private LinearLayout graphicBtn, photoBtn, cloudBtn; // 图形iocn，相片icon，云端图片icon
    private LinearLayout footer; // 底部菜单
    private LinearLayout uploadLayout;  // 绑定手机上传,云端上传布局

    /**
     * First-use overlay, shown by initViews only while the "firinsert" preference is false.
     */
    private RelativeLayout firstInsertLayout; // 插入素材功能第一次使用界面布局
    private FrameLayout insertFrame;

    /**
     * Set in initViews from getFragmentManager; showTab needs it, so initViews must run before the
     * first tab switch.
     */
    private FragmentManager fragmentManager; // Fragment管理者
    /**
     * Fragments are created lazily in showTab and reused on later visits, except the cloud one,
     * which is cleared after each switch.
     */
    private GraphicFragment graphicFragment; // 图形Fragment
    private PhotoFragment1 photoFragment; // 本地照片Fragment
    private CloudPhotoFragment cloudFragment; // 云端图片Fragment

    private ImageView graphicIcon, photoIcon, cloudIcon; // icon
    private ImageView extraIcon; // + icon
    /**
     * Last barcode result from onActivityResult; null when the returned request was not a scan.
     */
    private IntentResult scanResult;
    /**
     * Filled from the decoded QR payload in onActivityResult and read again in onResult when the
     * server answers the connection query.
     */
    private String uuid;
    private String host;
    /**
     * Path of the last recorded video, read from the MediaStore DATA column.
     */
    private String videoPath;

    private GoogleApiClient client;

    /**
     * Tab ids passed to showTab; any other value commits an empty transaction and leaves the views
     * unchanged.
     */
    private final int TAB_GRAPHIC = 0;  // 点击图形按钮
    private final int TAB_PHOTO = 1;    // 点击照片按钮
    private final int TAB_CLOUD = 2;    // 点击云端图片按钮

    /**
     * Request codes matched in the switch in onActivityResult; they must differ from the code
     * IntentIntegrator uses, or the scan parse and the switch would both act on one result.
     */
    private final int REQUEST_CAPTURE_IMAGE = 102; // 请求拍照的requestcode
    private final int REQUEST_CAPTURE_VIDEO = 103; // 请求录像的requestcode
    private final int REQUEST_CONFIRM_SCAN = 104; // 攫取二维码ConfirmScanCodeImageActivity

    private TextView cameraText; //拍照
    private TextView videoText; //录像
    private ImageView backIcon; //返回按钮
    private ImageView knowButton; //第一次使用素材库

    /**
     * 释放Fragment
     */
    private void releaseFragments() {
        // Called from onDestroy; it only clears this activity's references and does not remove
        // fragments from the manager.
        if (graphicFragment != null) {
            graphicFragment = null;
        }
        if (photoFragment != null) {
            photoFragment = null;
        }
        if (cloudFragment != null) {
            cloudFragment = null;
        }
    }

    /**
     * 切换Fragment进行展示
     *
     * @param type
     */
    private void showTab(int type) {
        // One transaction per call: the chosen fragment replaces whatever is in R.id.content, and
        // the commit at the end applies it. Example: showTab(TAB_CLOUD) swaps in a new
        // CloudPhotoFragment, highlights the cloud button, hides the capture footer and shows the
        // upload panel.
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        switch (type) {
            case TAB_GRAPHIC:
                if (graphicFragment == null) {
                    graphicFragment = new GraphicFragment();
                }
                // replace removes any fragment currently in the container, so only one tab's
                // content is attached at a time.
                fragmentTransaction.replace(R.id.content, graphicFragment);
                graphicBtn.setBackgroundColor(Color.BLUE);
                photoBtn.setBackgroundColor(Color.WHITE);
                cloudBtn.setBackgroundColor(Color.WHITE);
                graphicIcon.setImageResource(R.drawable.graphical2);
                photoIcon.setImageResource(R.drawable.photo);
                cloudIcon.setImageResource(R.drawable.cloud);
                // The graphic and photo tabs show the capture footer and hide the cloud upload
                // panel; the cloud tab does the reverse.
                footer.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.GONE);
                break;
            case TAB_PHOTO:
                if (photoFragment == null) {
                    photoFragment = new PhotoFragment1();
                }
                fragmentTransaction.replace(R.id.content, photoFragment);
                graphicBtn.setBackgroundColor(Color.WHITE);
                photoBtn.setBackgroundColor(Color.BLUE);
                cloudBtn.setBackgroundColor(Color.WHITE);
                graphicIcon.setImageResource(R.drawable.graphical);
                photoIcon.setImageResource(R.drawable.photo2);
                cloudIcon.setImageResource(R.drawable.cloud);
                footer.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.GONE);
                break;
            case TAB_CLOUD:
                if (cloudFragment == null) {
                    cloudFragment = new CloudPhotoFragment();
                }
                fragmentTransaction.replace(R.id.content, cloudFragment);
                graphicBtn.setBackgroundColor(Color.WHITE);
                photoBtn.setBackgroundColor(Color.WHITE);
                cloudBtn.setBackgroundColor(Color.BLUE);
                graphicIcon.setImageResource(R.drawable.graphical);
                photoIcon.setImageResource(R.drawable.photo);
                cloudIcon.setImageResource(R.drawable.cloud2);
                footer.setVisibility(View.GONE);
                uploadLayout.setVisibility(View.VISIBLE);
                // Clearing the field after the replace is queued means the next visit to this tab
                // builds a fresh CloudPhotoFragment instead of reusing this one.
                cloudFragment = null;
                break;
        }
        fragmentTransaction.commit();
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // Finishes and also unregisters from MiverixApplication, which onCreate registered it
        // with.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InsertActivity.this.finish();
                MiverixApplication.removeActivity(InsertActivity.this);
            }
        });

        // 图形选项卡点击事件
        graphicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_GRAPHIC);
            }
        });

        // 照片选项卡点击事件
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_PHOTO);
            }
        });

        // 云端选项卡点击事件
        cloudBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(TAB_CLOUD);
            }
        });


        //拍照点击事件
        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap in the
                // "data" extra, which onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent,REQUEST_CAPTURE_IMAGE);
            }
        });
        //录像点击事件
        videoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // A quality of 0 asks the camera app for low-quality video.
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(intent,REQUEST_CAPTURE_VIDEO);
            }
        });

        //绑定手机点击事件
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan starts only when a network is available, because the scanned code is
                // checked against the server right afterwards; otherwise a toast asks for a
                // connection.
                if (!NetUtil.isNetworkAvailable(InsertActivity.this)) {
                    Toast.makeText(InsertActivity.this, "请检查并保证链接互联网，建议你使用WIFI网络", Toast.LENGTH_SHORT).show();

                } else {
                    IntentIntegrator integrator = new IntentIntegrator(InsertActivity.this);
                    // The result arrives in onActivityResult and is picked out there by
                    // IntentIntegrator.parseActivityResult.
                    integrator.initiateScan();
                }

            }
        });

    }

    /**
     * Decodes Base64 text into a String using the platform default charset; returns null when
     * content is null or when decoding throws.
     */
    private String decodeBase64(String content) {
        String str = null;
        if (content != null) {
            Decoder.BASE64Decoder decoder = new Decoder.BASE64Decoder();
            try {
                byte[] bytes = decoder.decodeBuffer(content);
                str = new String(bytes);
            } catch (Exception e) {
                str = null;
            }
        }
        return str;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        /*底部标签 图形、照片、云端*/
        graphicBtn = (LinearLayout) findViewById(R.id.btn_graphic); // 图形选项卡
        cloudBtn = (LinearLayout) findViewById(R.id.btn_cloud); // 云端选项卡
        footer = (LinearLayout) findViewById(R.id.foot_p_v);


        firstInsertLayout = (RelativeLayout) findViewById(R.id.firstinsertactivity);
        insertFrame = (FrameLayout) findViewById(R.id.insertframe);

        uploadLayout = (LinearLayout) findViewById(R.id.LineuploadResources);


        graphicIcon = (ImageView) findViewById(R.id.img_graphic); // 图形icon
        photoBtn = (LinearLayout) findViewById(R.id.btn_photo); // 照片选项卡
        photoIcon = (ImageView) findViewById(R.id.img_photo); // 照片icon
        backIcon = (ImageView)findViewById(R.id.insert_exit);  // 返回按钮icon
        knowButton = (ImageView) findViewById(R.id.Iknowinsert);

        cameraText = (TextView)findViewById(R.id.camera);
        videoText = (TextView)findViewById(R.id.video);

        cloudIcon = (ImageView) findViewById(R.id.img_cloud); // 云端icon

        // 获取Fragment管理者
        fragmentManager = getFragmentManager();
        // 判断首次进入素材编辑器的时候是显示
        if(!(boolean)AppPrefs.get(InsertActivity.this, "firinsert", false)){
            // Shown only while the "firinsert" preference is unset or false, so a fresh install
            // sees the overlay.
            firstInsertLayout.setVisibility(View.VISIBLE);
            firstInsertLayout.setBackgroundDrawable(loadBitmapDrawable(R.drawable.firinsert));

            // Consuming every touch stops taps from reaching the tabs underneath while the overlay
            // is up.
            firstInsertLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });
            knowButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The flag is written before hiding, so the overlay stays hidden on later
                    // launches; because any touch event, down included, lands here, the first
                    // touch dismisses it.
                    AppPrefs.putValue(InsertActivity.this, "firinsert", true);
                    firstInsertLayout.setVisibility(View.GONE);
                    return true;
                }

            });
        }

        WindowUtils.setStatusBarStyle(getWindow());
    }
    /**
     * Reads the duration metadata of the file at path, which is milliseconds as text or null if
     * the file lacks it. The catch is needed because release is declared to throw IOException.
     */
    private String getVideoDuration(String path) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        // setDataSource throws IllegalArgumentException for a bad path, and that exception is not
        // caught here.
        retriever.setDataSource(path);
        String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Callback for the queryConnection request. A "status" of "0" opens the confirmation screen
     * with the scanned uuid and host. Any other status shows a failure toast, and so does a
     * response that is not JSON, because status then stays "".
     */
    @Override
    public void onResult(String response) {
        String status = "";
        try {
            JSONObject jso = new JSONObject(response);

            status = JsonUtils.getString(jso, "status", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status.equals("0")) {
            // Both values must be non-empty. onActivityResult sends the query only when uuid is
            // non-empty, but host may still be "".
            if (!uuid.equals("") && !host.equals("")) {
                Intent intent = new Intent(this, ConfirmScanCodeImageActivity.class);

                intent.putExtra("uuid", uuid);
                intent.putExtra("host", host);
                // Its RESULT_OK comes back under REQUEST_CONFIRM_SCAN and switches to the cloud
                // tab.
                startActivityForResult(intent, REQUEST_CONFIRM_SCAN);
            }

        } else {
            Toast.makeText(InsertActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * @param requestCode
     * @param resultCode
     * @param imageReturnedIntent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Handles every returned activity, first as a possible barcode scan and then through the
        // request-code switch. A scan's contents are decoded from Base64 into JSON whose "uuid"
        // and "host" fields drive queryConnection; a payload without a uuid is dropped without a
        // message.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // parseActivityResult returns null for any request code other than the scan's, so camera,
        // video and confirmation results skip the scan handling and reach the switch.
        scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "未获取二维码信息", Toast.LENGTH_SHORT).show();
            } else {
                String contents = scanResult.getContents();
                // The contents are Base64-decoded once for each field read.
                uuid = JsonUtils.getStringFromJson(decodeBase64(contents), "uuid", "");
                host = JsonUtils.getStringFromJson(decodeBase64(contents), "host", "");
                if (!uuid.equals("")) {
                    MlectureApi.getInstance().queryConnection(uuid, host, InsertActivity.this, InsertActivity.this);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }


        switch (requestCode) {
            case REQUEST_CAPTURE_IMAGE: //直接拍照， 相机返回
                if (resultCode == RESULT_OK) {
                    // The photo arrives as a thumbnail Bitmap in the extras. It is wrapped in a
                    // one-element list, video mode is turned off in AppState, and the list is
                    // posted on EventBus before the screen closes.
                    Bundle bundle = imageReturnedIntent.getExtras();
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
                    bitmapList.add(bitmap);
                    AppState.getInstance().setVideoMode(false);
                    EventBus.getDefault().post(new getphoto(bitmapList));
                    bitmapList.clear();
                    MiverixApplication.removeActivity(InsertActivity.this);
                    finish();
                }
                break;
            case REQUEST_CAPTURE_VIDEO: // 直接录像，视频返回
                if (resultCode == RESULT_OK) {
                    // The returned content Uri is resolved through the content resolver to a file
                    // path in the DATA column. That path is added to AppContext.PptCache.paths and
                    // stored in AppState with video mode on.
                    Uri uri = imageReturnedIntent.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    // If the query yields no row, nothing is stored, yet the screen still closes.
                    if (cursor.moveToNext()) {
                        videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        AppContext.PptCache.paths.add(videoPath);
                        String duration = getVideoDuration(videoPath);
                        AppState.getInstance().setVideoMode(true);
                        AppState.getInstance().setVideoPath(videoPath);
                    }
                    MiverixApplication.removeActivity(InsertActivity.this);
                    cursor.close();
                    finish();
                }
                break;
            case REQUEST_CONFIRM_SCAN: //直接返回自己
                if (resultCode == RESULT_OK) {
                    showTab(TAB_CLOUD);
                }
                break;
            // For request code 110 with RESULT_OK, the activity finishes 200 ms later from a
            // daemon Timer thread.
            case 110:
                if (resultCode == RESULT_OK) {
                    Timer timer = new Timer(true);
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            InsertActivity.this.finish();
                        }
                    };
                    timer.schedule(timerTask, 200);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before initViews looks up views, and
        // initViews and bindListeners must both run before showTab. The photo tab is the default.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert);
        // 初始化控件
        initViews();
        // 绑定监听事件
        bindListeners();
        // 默认选中照片标签
        showTab(TAB_PHOTO);

        // Registered with MiverixApplication; the back button and both capture paths remove it
        // again before finishing.
        MiverixApplication.addActivity(this);
        client = new GoogleApiClient.Builder(InsertActivity.this).addApi(AppIndex.API).build();
    }

    /**
     * Activity销毁的时候释放资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.releaseFragments();
    }

    /**
     * Activity暂停的时候
     */
    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Activity重新开启的时候，如果此Activity已经开启 ，不会重走生命周期，只会走此回调
     */
    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A scan requested elsewhere through AppState's pending flag starts here once the activity
        // becomes visible. The flag is cleared at once, so returning from the scanner, which runs
        // onStart again, does not start another scan.
        if (AppState.getInstance().isScanPending()) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.initiateScan();
            AppState.getInstance().setScanPending(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
