/*
 * Runs the home screen of a lecture app. Its main view is a grid of MP4 lectures read from the
 * session videos directory; each video's date, upload state and form values live in CloudPrefs
 * under keys built from its title. From the grid a video can be played, selected for deletion,
 * uploaded through a metadata form, or shared once uploaded. The attach button opens a chooser
 * that starts the sketchpad, either directly or through a paged, pull-to-refresh list of cloud
 * PPTs. Server replies arrive through callbacks; onResult serves both profile and upload replies,
 * so pendingAction must name the expected reply. When the sketchpad returns result code 1, ffmpeg
 * remuxes its cached segments and ffmpegHandler reloads the grid.
 */
package cn.miverix.mlecture.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.adapter.CloudPptAdapter;
import cn.miverix.mlecture.bean.LectureRecord;
import cn.miverix.mlecture.bean.ResourceInfo;
import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.common.MiverixApplication;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.callback.ConnectionCallback;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.callback.PptListListener;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.AppContext;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import cn.miverix.mlecture.utils.CloudPrefs;
import cn.miverix.mlecture.utils.ExecuteFFMpeg;
import cn.miverix.mlecture.utils.FileUtils;
import cn.miverix.mlecture.utils.Jsoncloudpic;
import cn.miverix.mlecture.utils.JsonUtils;
import cn.miverix.mlecture.utils.NetUtil;
import cn.miverix.mlecture.view.MyGrid;
import cn.miverix.mlecture.view.SlidingMenu;
import cn.miverix.mlecture.view.XListView;
import cn.miverix.mlecture.widget.MessageDialog;
import cn.miverix.mlecture.widget.ProgressDialog;
import cn.miverix.mlecture.widget.ShareDialog;
import cn.sharesdk.framework.ShareSDK;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面类
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, HttpCallback,
		ConnectionCallback, PptListListener, XListView.PullRefreshListener {
	private LinearLayout xListLayout;// ppt大类局部变量
	private LinearLayout mainRootLayout;// 根布局
	private LinearLayout exitLoginLayout;
	private LinearLayout essentialInfoLayout;
	private LinearLayout recommendedLayout;
	private LinearLayout titleAlertLayout;
	private FrameLayout titleBarFrame;
	private FrameLayout attachBottomFrame;
	private RelativeLayout titleBarLayout;
	private RelativeLayout modePptLayout;
	private RelativeLayout modeImageLayout;
	private ImageButton modeImageButton;
	private ImageButton modePptButton;
	private XListView pptListView;
	private ImageView attachImage;
	private ImageView cloudImage;
	private ImageView shareImage;
	private ImageView backImage;
	private ImageView headPortraitContent;
	private ImageView headPortraitMenu;
	private ImageView leftBtnFrame;
	private ImageView rubbishImage;
	private ImageView closeSelectionImage;
	private TextView editView;
	private TextView shipinText;
	private TextView introText;
	private TextView clickText1;
	private TextView intro1Text;
	private TextView clickText2;
	private TextView intro2Text;
	private TextView shangchuanText;
	private TextView appEditionText;
	private TextView rightViewFrame;
	private EditText videoNameEdit;
	private EditText authorNameEdit;
	private EditText videoIntroEdit;
	private EditText cityEdit;
	private EditText categoryEdit;
	private MyGrid gridView;
	private String cityName;
	private String videoCategory;
	private String videoIntroduction;
	private String videoName;
	private String authorName;
	/**
	 * Shared progress dialog: shown during uploads and ffmpeg remuxing, and hidden again by
	 * onResult and ffmpegHandler.
	 */
	private ProgressDialog loadingDialog = null;
	/**
	 * Filled from a scanned QR code in onActivityResult and read again by onConnectionResult to
	 * open the confirmation screen.
	 */
	private String scanUuid;
	private String scanHost;
	private IntentResult qrResult;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell the
	 * sketchpad, the scan confirmation screen and the profile screen apart.
	 */
	private final int sketchpadRequest = 1;
	private final int scanRequest = 2;
	private final int profileRequest = 3;
	private SlidingMenu slidingMenu;
	private View attachCloseView;
	/**
	 * When true, a thumbnail tap adds or removes the video from selectedVideos instead of playing
	 * it; several onClick branches flip it, while resetToHome and the sketchpad result set it to
	 * false.
	 */
	private boolean deleteMode;
	private Date recordDate;
	/**
	 * Backing list for the grid's adapter; reloadVideos empties it and refills it from the video
	 * directory, and the adapter sorts it in place newest first.
	 */
	private ArrayList<LectureRecord> videoList;
	private LectureRecord currentVideo;
	private VideoAdapter videoAdapter;

	/**
	 * Snapshot of the video directory from the last loadLocalVideos; null when listFiles returns
	 * null, in which case no new adapter is set.
	 */
	public File[] videoFiles;
	/**
	 * Written by VideoAdapter.getCount and read by updateEmptyViews to choose between the intro
	 * texts and the edit button.
	 */
	private boolean emptyState = true;// 空状态
	/**
	 * Page number sent with PPT list requests: reset to 1 by a pull-down refresh and on entering
	 * PPT mode, and incremented by each pull-up load.
	 */
	private int pptPageIndex = 1;// ppt第一页
	/**
	 * When true, the next onPptListResult appends to the existing adapter rather than building a
	 * new one; onLoadMore sets it and onPptListResult clears it.
	 */
	private boolean pptRefreshing = false;// 是否为上拉加载
	private CloudPptAdapter pptAdapter;// ppt适配器
	private LinearLayout screenLayout;
	private ImageView firstHeadImage;
	private ImageView knowButton;
	// 请求标识,标识待请求的接口
	private int pendingAction = 0;

	/** 本地视频目录 */
	private File cacheDir = null;
	/** 云端ppt列表集合 */
	private List<Jsoncloudpic.DataEntity.MListEntity> cloudVideos = null;
	/** 已被选中的视频列表集合 */
	private List<LectureRecord> selectedVideos = null;
	/** ppt资源列表 */
	private ArrayList<ResourceInfo> pptList = null;

	/**
	 * The FFmpeg instance loads its binary once in initFFmpeg; an executor is created for each
	 * sketchpad result and dropped by ffmpegHandler once it reports completion.
	 */
	private FFmpeg ffmpeg = null;
	private ExecuteFFMpeg ffmpegExecutor = null;

	/**
	 * Holds the last command built in the sketchpad-result loop; each pass overwrites it before
	 * handing it to the executor.
	 */
	private String pptCommand;

	/** ffmpeg 处理完成后刷新视频列表并关闭加载框 */
	private Handler ffmpegHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1, the completion signal from the executor that was given this handler,
			// is acted on. The grid is rebuilt to show the new video and the cached segment paths
			// are cleared so the next session starts empty. The executor reference is then
			// released.
			if (msg.what == 1) {
				reloadVideos();
				AppContext.PptCache.paths.clear();
				loadingDialog.hide();
				ffmpegExecutor = null;
			}
		}
	};

	/** 列表栏入场动画 **/

	private LayoutAnimationController createLayoutAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType,
			float fromYValue, int toYType, float toYValue, long durationMillis) {
		// Combines a 50 ms fade-in with a translate lasting durationMillis, and setFillAfter keeps
		// the translate's end position. The position arguments pass straight to
		// TranslateAnimation: with RELATIVE_TO_SELF, a fromY of -1.0 starts each child one of its
		// own heights above its place and slides it down to 0.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		animation = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		animation.setDuration(durationMillis);
		animation.setFillAfter(true);
		set.addAnimation(animation);

		// The 0.5 delay is a fraction of the set's duration, which is that of its longest child,
		// so at 500 ms each later child starts 250 ms after the one before.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		return controller;
	}

	/** 跳转个人资料页 **/
	private void startProfile(int choice) {
		// choice travels as the FLAG extra: 1 from the avatar and basic-info entries, 2 from the
		// recommended-friends entry. A return with result code 3 makes onActivityResult fetch the
		// profile again.
		Intent intent = new Intent(MainActivity.this, PersonalProfileActivity.class).putExtra("FLAG", choice);
		startActivityForResult(intent, profileRequest);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/** 上传弹出 **/
	private void setupUploadButton(final Dialog shareDialog, TextView uploadBtn) {
		// Checks the form fields in the order author, city, category, introduction; the first
		// empty one shows its toast and nothing is sent. The name sent is the videoName field set
		// by showUploadDialog from the grid entry, which also locates the thumbnail.
		uploadBtn.setText("上传");
		uploadBtn.setVisibility(View.VISIBLE);

		uploadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authorName = authorNameEdit.getText().toString();
				videoIntroduction = videoIntroEdit.getText().toString();
				cityName = cityEdit.getText().toString();
				videoCategory = categoryEdit.getText().toString();
				if (authorName.equals("")) {
					Toast.makeText(MainActivity.this, "请输入作者名字", Toast.LENGTH_SHORT).show();
				}
				else if (cityName.equals("")) {
					Toast.makeText(MainActivity.this, "请输入城市", Toast.LENGTH_SHORT).show();
				}
				else if (videoCategory.equals("")) {
					Toast.makeText(MainActivity.this, "请输入视频类别", Toast.LENGTH_SHORT).show();
				}
				else if (videoIntroduction.equals("")) {
					Toast.makeText(MainActivity.this, "请输入视频介绍", Toast.LENGTH_SHORT).show();
				}
				else {
					shareDialog.dismiss();
					loadingDialog.show();
					// The thumbnail shares the video's title: a video titled Lesson1 uploads
					// Lesson1.png from the session images directory.
					final File file = new File(StoragePaths.getInstance().getSessionImagesDir() + videoName + ".png");

					// Set on the UI thread before the request goes out, so onResult reads its reply
					// as an upload reply however soon it comes.
					pendingAction = 4;
					// The request runs on an AsyncTask worker thread so the network call stays off
					// the UI thread; loadingDialog stays up until onResult hides it.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// The reply arrives through onResult, which handles it only when
							// pendingAction is 4.
							MlectureApi.getInstance().uploadLecture(authorName, cityName, videoCategory, videoName, file, videoIntroduction,
									MainActivity.this, MainActivity.this);
							return null;
						}
					}.execute();
				}

			}
		});
	}

	/** 开始旋转 **/
	private void startRotateAnimation(ImageView imageView) {
		// Both callers pass closeSelectionImage, which the end listener clears, so the spin leaves
		// no animation attached to the close button.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				closeSelectionImage.clearAnimation();
			}
		});
		imageView.setAnimation(animation);
		imageView.startAnimation(animation);
	}

	/** 加载头像 **/
	private void loadAvatar(final ImageView avatarView, String avatarUrl) {
		// Glide decodes the URL to a bitmap with a center crop and shows the placeholder while
		// loading. Overriding setResource turns the bitmap into a circular drawable before it
		// reaches the view.
		Glide.with(MainActivity.this).load(avatarUrl).asBitmap().placeholder(R.drawable.icon_avatar_upload2x).centerCrop().into(new com.bumptech.glide.request.target.BitmapImageViewTarget(avatarView) {
			@Override
			protected void setResource(Bitmap resource) {
				RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
				drawable.setCircular(true);
				avatarView.setImageDrawable(drawable);
			}
		});
	}

	/** 显示上传提示对话框 **/
	private void showUploadPrompt(final int position) {

		// Offers three choices. Upload opens the form once. The second button also opens it and
		// stops this prompt appearing on later share taps. Cancel just closes the dialog.
		final Dialog dialog = new Dialog(this, R.style.PromptDialog);
		View view = View.inflate(this, R.layout.up_loadprompt, null);
		final TextView upButton = (TextView) view.findViewById(R.id.upok);
		final TextView noPromptButton = (TextView) view.findViewById(R.id.notprompt);
		TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
		dialog.setContentView(view);

		dialog.show();

		upButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showUploadDialog(position);
			}
		});
		noPromptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showUploadDialog(position);
				try {
					// Sets the global "up" key, so later share taps go straight to the upload form.
					// The video counts as uploaded only once the server has taken it.
					CloudPrefs.put(MainActivity.this, "up", true);
				}
				catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 停止选择模式旋转 **/
	private void stopRotateAnimation(ImageView imageView) {
		// Unlike startRotateAnimation, the end listener here tears the chooser down: the close
		// view leaves the bottom frame, the attach button returns and the overlay hides, so all of
		// this waits until the spin finishes.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				attachBottomFrame.removeView(attachCloseView);
				attachImage.setVisibility(View.VISIBLE);
				closeSelectionImage.clearAnimation();
				screenLayout.setVisibility(View.GONE);
			}
		});
		imageView.setAnimation(animation);
		imageView.startAnimation(animation);
	}

	/** 显示上传对话框 **/
	private void showUploadDialog(final int position) {
		// videoName is kept in a field because the upload button and onResult read it later to
		// build the thumbnail path and the per-video preference keys.
		videoName = videoList.get(position).getTitle();

		try {
			// Saved form values are stored per video under the title plus a suffix, so a video
			// titled Lesson1 reads Lesson1authorNameText and so on; a missing key yields the empty
			// default and an empty field.
			authorName = CloudPrefs.get(this, videoName + "authorNameText", "").toString();
			videoIntroduction = CloudPrefs.get(this, videoName + "videoIntroductionText", "").toString();
			cityName = CloudPrefs.get(this, videoName + "cityText", "").toString();
			videoCategory = CloudPrefs.get(this, videoName + "videoCategoryText", "").toString();
		}
		catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}
		catch (IllegalAccessException e1) {
			e1.printStackTrace();
		}
		LinearLayout shareLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.upload_video_dialog, null);

		final Dialog shareDialog = new Dialog(this, R.style.Dialog_Fullscreen);

		shareDialog.setContentView(shareLayout);

		// Clearing these two window flags lets the dialog take focus and bring up the soft
		// keyboard for its text fields.
		shareDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		shareDialog.getWindow().setSoftInputMode(512);

		shareDialog.show();
		// dialog中的返回键
		ImageView backImage = (ImageView) shareLayout.findViewById(R.id.left_btn);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareDialog.dismiss();
			}
		});
		// dialog中的缩略图
		ImageView uploadThumb = (ImageView) shareLayout.findViewById(R.id.upload_thumb);
		uploadThumb.setImageBitmap(BitmapFactory.decodeFile(StoragePaths.getInstance().getSessionImagesDir() + videoList.get(position).getTitle()
				+ ".png"));
		// dialog中的视频名字
		videoNameEdit = (EditText) shareLayout.findViewById(R.id.video_name);
		videoNameEdit.setText(videoName);
		// dialog中的作者名字
		authorNameEdit = (EditText) shareLayout.findViewById(R.id.author_name);
		authorNameEdit.setText(authorName);
		// dialog中的视频介绍
		videoIntroEdit = (EditText) shareLayout.findViewById(R.id.video_introduction);
		videoIntroEdit.setText(videoIntroduction);
		// dialog中的城市名字
		cityEdit = (EditText) shareLayout.findViewById(R.id.cityname);
		cityEdit.setText(cityName);
		// dialog中的类别
		categoryEdit = (EditText) shareLayout.findViewById(R.id.videotype);
		categoryEdit.setText(videoCategory);

		videoNameEdit.requestFocus();
		TextView uploadTextBtn = (TextView) shareLayout.findViewById(R.id.right_view);

		// The edit fields are assigned above before this call because the upload button's listener
		// reads them when tapped.
		setupUploadButton(shareDialog, uploadTextBtn);

	}

	/** 加载本地视频 **/
	private void loadLocalVideos() {
		// The directory File is built once and reused, but listFiles runs on every load so new and
		// deleted recordings show up.
		if (cacheDir == null) {
			cacheDir = new File(StoragePaths.getInstance().getSessionVideosDir());
		}
		videoFiles = cacheDir.listFiles();
		for (int i = 0; videoFiles != null && i < videoFiles.length; i++) {
			try {
				// The base name is the text before .mp4, so lecture.mp4 yields lecture and its
				// metadata is read from the keys lecturestrDate and lectureuploaded.
				String videoName = videoFiles[i].getName().substring(0, videoFiles[i].getName().indexOf(".mp4"));
				String strDate = (String) CloudPrefs.get(MainActivity.this, videoName + "strDate", "");
				// A date that fails to parse becomes null, which the grid shows as a blank date
				// and the sort places last.
				recordDate = parseDate(strDate);
				// The uploaded flag is passed as the record's last argument; the adapter's
				// isFlagged check then picks the share button's icon and action.
				boolean uploadflagItem = (Boolean) CloudPrefs.get(MainActivity.this, videoName + "uploaded", false);
				currentVideo = new LectureRecord(videoName, videoFiles[i].getPath(), recordDate, uploadflagItem);
				videoList.add(currentVideo);
			}
			catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if (videoFiles != null) {
			// A fresh adapter is set on every load rather than notifying the old one; when the
			// listing is null the grid keeps whatever adapter it had.
			videoAdapter = new VideoAdapter(videoList);
			gridView.setAdapter(videoAdapter);
		}
	}

	private Date parseDate(String strDate) {
		// Stored strDate values must use this same pattern, which the grid also uses for display;
		// any other text makes parse throw, and null is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(strDate);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * 清空上次缓存的文件(画板缓存的图片、临时存储目录)
	 */
	private void clearCache() {
		// Empties the screenshot, temp and temporary-picture directories; both mode buttons call
		// it before a new sketchpad session starts.
		File screenDir = new File(StoragePaths.getInstance().getScreenshotDir());
		File tempDir = new File(StoragePaths.getInstance().getTempDir());
		File cameraDir = new File(StoragePaths.getInstance().getTemporaryPictureDir());

		FileUtils.deleteDirFiles(screenDir);
		FileUtils.deleteDirFiles(tempDir);
		FileUtils.deleteDirFiles(cameraDir);

	}

	private String getVideoDuration(String videoUrl) {
		// MediaMetadataRetriever reads the duration, in milliseconds, from the file's metadata.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoUrl);
		String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			retriever.release();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Formatting the millisecond count as a time in GMT gives the elapsed time directly: 83500
		// ms shows as 01:23. Only minutes and seconds appear, so 3725000 ms (1 h 2 min 5 s) shows
		// as 02:05.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return formatter.format(Long.parseLong(durationStr));
	}

	/** 重置主界面空间 **/
	private void resetToHome() {
		// Returns to the video grid. It hides the mode overlay and the PPT list, restores the
		// attach button, empties the PPT entries and leaves selection mode.
		mainRootLayout.setVisibility(View.VISIBLE);
		screenLayout.setVisibility(View.GONE);
		xListLayout.setVisibility(View.GONE);
		attachImage.setVisibility(View.VISIBLE);
		pptList.clear();
		deleteMode = false;
	}

	private String decodeBase64(String source) {
		// Returns null for null input and for any decode failure, since every exception is
		// swallowed; otherwise the bytes become a string in the platform default charset.
		String resultStr = null;
		if (source != null) {
			Decoder.Base64Impl decoder = new Decoder.Base64Impl();
			try {
				byte[] result = decoder.decode(source);
				resultStr = new String(result);
			}
			catch (Exception e) {

			}
		}
		return resultStr;
	}

	/**
	 * 更新空视图
	 */

	private void updateEmptyViews() {
		// Switches between the empty-state intro (texts plus the share and cloud images) and the
		// edit button used to select videos.
		if (emptyState) {
			shipinText.setVisibility(View.VISIBLE);
			introText.setVisibility(View.VISIBLE);
			clickText1.setVisibility(View.VISIBLE);
			clickText2.setVisibility(View.VISIBLE);
			intro1Text.setVisibility(View.VISIBLE);
			intro2Text.setVisibility(View.VISIBLE);
			shareImage.setVisibility(View.VISIBLE);
			cloudImage.setVisibility(View.VISIBLE);
			editView.setVisibility(View.GONE);

		}
		else if (!emptyState) {
			shipinText.setVisibility(View.GONE);
			introText.setVisibility(View.GONE);
			clickText1.setVisibility(View.GONE);
			clickText2.setVisibility(View.GONE);
			intro1Text.setVisibility(View.GONE);
			intro2Text.setVisibility(View.GONE);
			shareImage.setVisibility(View.GONE);
			cloudImage.setVisibility(View.GONE);
			editView.setVisibility(View.VISIBLE);
		}
	}

	/** 初始化界面元素 **/
	private void initViews() {

		// The storage directories are created first because the grid, the thumbnails and the
		// cleanup all build paths under them.
		StoragePaths.getInstance().createDirs();
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");

		screenLayout = (LinearLayout) findViewById(R.id.line_VerticaSlcreen);
		xListLayout = (LinearLayout) findViewById(R.id.line_xlistview);
		mainRootLayout = (LinearLayout) findViewById(R.id.mainroot);
		modeImageButton = (ImageButton) findViewById(R.id.mode_image);
		modePptButton = (ImageButton) findViewById(R.id.mode_ppt);
		shangchuanText = (TextView) findViewById(R.id.shangchuan);
		pptListView = (XListView) findViewById(R.id.xListViewppt);
		backImage = (ImageView) findViewById(R.id.back);
		attachImage = (ImageView) findViewById(R.id.attach);
		editView = (TextView) findViewById(R.id.edit);
		titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar);

		shipinText = (TextView) findViewById(R.id.shipin);
		introText = (TextView) findViewById(R.id.intro);
		intro1Text = (TextView) findViewById(R.id.intro1);
		intro2Text = (TextView) findViewById(R.id.intro2);
		clickText1 = (TextView) findViewById(R.id.tvclick1);
		cloudImage = (ImageView) findViewById(R.id.imgyun);
		headPortraitContent = (ImageView) findViewById(R.id.img_head_portrait_content);
		headPortraitMenu = (ImageView) findViewById(R.id.img_head_portrait_menu);
		intro1Text = (TextView) findViewById(R.id.intro1);
		clickText2 = (TextView) findViewById(R.id.tvclick2);
		appEditionText = (TextView) findViewById(R.id.app_edition);
		essentialInfoLayout = (LinearLayout) findViewById(R.id.essentialInformation);

		recommendedLayout = (LinearLayout) findViewById(R.id.recommendedfriends);
		exitLoginLayout = (LinearLayout) findViewById(R.id.exitLogin);
		nicknameText = (TextView) findViewById(R.id.nickname);

		shareImage = (ImageView) findViewById(R.id.imgfen);
		intro2Text = (TextView) findViewById(R.id.intro2);
		gridView = (MyGrid) findViewById(R.id.gridView);
		slidingMenu = (SlidingMenu) findViewById(R.id.sliding_menu);
		titleBarFrame = (FrameLayout) findViewById(R.id.title_bar_frame);
		// The selection title bar and the close button are inflated once here; onClick and the
		// back key later add them to or remove them from their frames.
		titleAlertLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_alert_dialog, null);

		leftBtnFrame = (ImageView) titleAlertLayout.findViewById(R.id.left_btn_frame);
		rubbishImage = (ImageView) titleAlertLayout.findViewById(R.id.rubbish_unable_frame);

		rightViewFrame = (TextView) titleAlertLayout.findViewById(R.id.right_view_frame);

		attachBottomFrame = (FrameLayout) findViewById(R.id.attach_bottom_frame);
		attachCloseView = LayoutInflater.from(this).inflate(R.layout.attach_bottom_frame_close, null);
		closeSelectionImage = (ImageView) attachCloseView.findViewById(R.id.close_selectionmode);
		modeImageLayout = (RelativeLayout) findViewById(R.id.mode_image_rela);
		modePptLayout = (RelativeLayout) findViewById(R.id.mode_ppt_rela);
		// The lists are created before any load, since loadLocalVideos and the PPT callbacks add
		// to them directly.
		selectedVideos = new ArrayList<LectureRecord>();
		videoList = new ArrayList<LectureRecord>();
		pptList = new ArrayList<ResourceInfo>();

		loadingDialog = new ProgressDialog(this);

		// Returning true claims touches that reach the menu itself, so they don't fall through to
		// the views under it.
		slidingMenu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		bindListeners();

		appEditionText.setText("V" + AppContext.getVersionName(this));

		ffmpeg = FFmpeg.getInstance(MainActivity.this);
		initFFmpeg();

		// Primes onResult to read the first reply as profile data; onStart sends that profile
		// request right after onCreate.
		pendingAction = 3;

		// The first-run overlay stays until the user touches its confirm image, which stores
		// firstmain as true so later launches skip it; meanwhile the overlay swallows all other
		// touches.
		boolean firstmain = (Boolean) AppPrefs.get(MainActivity.this, "firstmain", false);
		if (!firstmain) {
			final View firstView = LayoutInflater.from(MainActivity.this).inflate(R.layout.first_main_activity, null);
			firstHeadImage = (ImageView) firstView.findViewById(R.id.img_head);
			knowButton = (ImageView) firstView.findViewById(R.id.Iknow);
			final RelativeLayout firstMainLayout = (RelativeLayout) findViewById(R.id.drawer_layout);
			firstMainLayout.addView(firstView);
			firstView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			knowButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					AppPrefs.putValue(MainActivity.this, "firstmain", true);
					firstMainLayout.removeView(firstView);
					return true;
				}
			});

		}
	}

	/** 绑定监听器 **/
	private void bindListeners() {
		attachImage.setOnClickListener(this);
		editView.setOnClickListener(this);
		modeImageButton.setOnClickListener(this);
		modePptButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		shangchuanText.setOnClickListener(this);
		essentialInfoLayout.setOnClickListener(this);
		headPortraitContent.setOnClickListener(this);
		headPortraitMenu.setOnClickListener(this);
		recommendedLayout.setOnClickListener(this);
		// The PPT list reports its pull-down and pull-up gestures to onRefresh and onLoadMore.
		pptListView.setXListViewListener(this);
		pptListView.setPullRefreshEnable(true);
		pptListView.setPullLoadEnable(true);
		leftBtnFrame.setOnClickListener(this);
		rubbishImage.setOnClickListener(this);
		rightViewFrame.setOnClickListener(this);
		closeSelectionImage.setOnClickListener(this);
		exitLoginLayout.setOnClickListener(this);
	}

	/** 初始化ffmpeg **/
	private void initFFmpeg() {
		try {
			// The binary is loaded once per activity creation. The load callbacks are empty, and
			// the exception thrown on an unsupported device is ignored.
			ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {

				@Override
				public void onSuccess() {
				}

				@Override
				public void onFailure() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onStart() {
				}
			});
		}
		catch (FFmpegNotSupportedException e) {
		}
	}

	/** 刷新列表 更新时间 **/
	private void refreshListTime() {
		// Stops both the refresh and the load-more indicators, then stamps the list header with
		// the current time.
		pptListView.stopRefresh();
		pptListView.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
		String time = format.format(new Date(System.currentTimeMillis()));
		pptListView.setRefreshTime(time);
	}

	/** 设置ppt适配器 **/
	private void setPptAdapter() {
		// Builds a new adapter over pptList; later pages from a load-more only notify the existing
		// adapter.
		pptAdapter = new CloudPptAdapter(this, pptList);
		pptListView.setAdapter(pptAdapter);
	}

	/** 重新加载视频 **/
	public void reloadVideos() {
		// Clearing first matters because loadLocalVideos only appends; without it each reload
		// would duplicate every video.
		videoList.clear();
		loadLocalVideos();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Views and lists must exist before loadLocalVideos fills the grid.
		initViews();
		loadLocalVideos();
		updateEmptyViews();
		pptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The list's positions run one ahead of pptList: row 1 maps to index 0, so
				// position - 1 is the tapped entry.
				String imgUrl = pptList.get(position - 1).getName();

				String flag = pptList.get(position - 1).getPath();

				// Leftover screenshots and temp files are deleted before a PPT opens in the
				// sketchpad.
				File screenDir = new File(StoragePaths.getInstance().getScreenshotDir());
				File tempDir = new File(StoragePaths.getInstance().getTempDir());
				FileUtils.deleteDirFiles(screenDir);
				FileUtils.deleteDirFiles(tempDir);
				// An entry whose path field is "0" is not opened; its row is unchecked instead.
				// Any other entry opens the sketchpad in PPT mode, with its name as the ppturl
				// extra.
				if (flag.equals("0")) {
					pptListView.setItemChecked(position, false);
				}
				else {
					Intent sketchpadIntent = new Intent(MainActivity.this, SketchpadMainActivity.class);
					sketchpadIntent.putExtra("ppturl", imgUrl);
					sketchpadIntent.putExtra("pptflag", true);
					startActivityForResult(sketchpadIntent, sketchpadRequest);
				}
			}
		});
		// Registers this activity so the logout action can finish it together with the others.
		MiverixApplication.addActivity(MainActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 下拉刷新 **/
	@Override
	public void onRefresh() {
		// A refresh starts over at page 1 with empty lists and asks for that page after 2000 ms.
		// pptRefreshing stays false, so the reply builds a new adapter.
		pptPageIndex = 1;
		if (cloudVideos != null) {
			cloudVideos.clear();
		}
		pptList.clear();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MlectureApi.getInstance().updateResource(ApiConstants.accessToken, "-1", "ppt", pptPageIndex + "", MainActivity.this,
						MainActivity.this);
				refreshListTime();
			}

		}, 2000);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the side menu if it is open. Otherwise it leaves the chooser, and it asks
		// before finishing only when neither the mode overlay nor the PPT list is showing. In that
		// case resetToHome also runs. Returning true stops the default back handling from also
		// closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (slidingMenu.isMenuOpen()) {
				slidingMenu.closeMenu();
			}
			else {
				attachBottomFrame.removeView(attachCloseView);
				attachImage.setVisibility(View.VISIBLE);
				if (screenLayout.getVisibility() == View.VISIBLE || xListLayout.getVisibility() == View.VISIBLE) {
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.myDialog)
							.setTitle("提示！").setMessage("您确定要退出么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					builder.setCancelable(true);
					builder.show();
				}
				resetToHome();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereading the directory on every resume picks up recordings saved or deleted while
		// another screen was in front.
		pptList.clear();
		reloadVideos();

	}

	@Override
	public void onStart() {
		super.onStart();
		// The profile reply reaches onResult, which fills in the menu's name and avatars only
		// while pendingAction is 3.
		MlectureApi.getInstance().getProfile(ApiConstants.accessToken, MainActivity.this, this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Keeps a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private final class ViewHolder {
		public ImageView thumbnail;
		public TextView nameView;
		public TextView dateView;
		public TextView durationView;
		public ImageButton shareButton;
		public CheckBox selectCheckBox;
		public LinearLayout wrapLayout;

	}

	/**
	 * gridview视频适配器
	 */
	private class VideoAdapter extends BaseAdapter {

		private ArrayList<LectureRecord> videos;

		/**
		 * The adapter keeps the passed list itself, so its in-place sort also reorders videoList.
		 */
		private VideoAdapter(ArrayList<LectureRecord> videos) {
			updateEmptyViews();
			this.videos = videos;
		}

		@Override
		public int getCount() {
			// Setting emptyState here ties the empty-state views to whatever count the grid last
			// asked for.
			if (videos.size() == 0) {
				emptyState = true;
			}
			else
				emptyState = false;
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are addressed by index: getItem returns the index itself, and the callbacks
			// read the record from videos.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			updateEmptyViews();
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.grid_item_main, null);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.id_item_image1);
				holder.nameView = (TextView) convertView.findViewById(R.id.video_name);
				holder.dateView = (TextView) convertView.findViewById(R.id.video_date);
				holder.durationView = (TextView) convertView.findViewById(R.id.duration);
				holder.wrapLayout = (LinearLayout) convertView.findViewById(R.id.fl_wrap);
				holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.shareButton = (ImageButton) convertView.findViewById(R.id.id_item_btn);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder viewholder = holder;
			// The listener reads videos.get(position) at tap time, after the sort below, so it
			// acts on the video shown in that row.
			viewholder.thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In selection mode a tap toggles the video's membership in selectedVideos and
					// the row border; the trash icon shows its enabled image while at least one
					// video is selected.
					if (deleteMode) {
						Log.d("videogrid", "选中deleteable：" + deleteMode);

						if (selectedVideos.contains(videos.get(position))) {

							viewholder.wrapLayout.setBackgroundColor(Color.TRANSPARENT);
							selectedVideos.remove(videos.get(position));

						}
						else {
							viewholder.wrapLayout.setBackgroundResource(R.drawable.grid_view_border);
							selectedVideos.add(videos.get(position));

						}
						if (selectedVideos.size() > 0) {
							rubbishImage.setImageResource(R.drawable.rubbish_normal);
						}
						else {
							rubbishImage.setImageResource(R.drawable.rubbish_unable);
						}
					}
					else {
						Log.d("videogrid", "播放deleteable：" + deleteMode);

						/** 播放 **/
						AppState.getInstance().setTitle(videos.get(position).getTitle());
						String vPath = Uri.parse(videos.get(position).getUrl()).toString();
						Intent intent_player_photo = new Intent(MainActivity.this, PlayvideoActivity.class);
						intent_player_photo.putExtra("data_address", vPath);
						startActivity(intent_player_photo);
					}
				}

			});
			// The list is sorted in place on every getView call, before this row reads its record,
			// so positions follow newest-first order.
			Collections.sort(videos, new Comparator() {
				int compareDates(LectureRecord o1, LectureRecord o2) {
					// Returns -1 when o1 is not before o2, so a later or equal date goes first. A
					// missing date counts as the oldest.
					if (o2.getDate() == null || (o1.getDate() != null && !o1.getDate().before(o2.getDate()))) {
						return -1;
					}
					else {
						return 1;
					}
				}

				@Override
				public int compare(Object lhs, Object rhs) {
					return compareDates((LectureRecord) lhs, (LectureRecord) rhs);
				}
			});
			SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

			// A null date shows as an empty string instead of being formatted.
			String dt = videos.get(position).getDate() == null ? "" : df.format(videos.get(position).getDate());
			viewholder.dateView.setText(dt);
			// The duration is read from the file's metadata each time the row is bound.
			viewholder.durationView.setText(getVideoDuration(videos.get(position).getUrl()));
			viewholder.nameView.setText(videos.get(position).getTitle());

			final boolean flagged = videos.get(position).isFlagged();
			// Uploaded videos show the shared icon.
			if (flagged) {
				viewholder.shareButton.setImageResource(R.drawable.shared_2x);
			}
			viewholder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// On a share tap, an uploaded video opens the share dialog. Otherwise the
					// global up flag decides between showing the prompt and going straight to the
					// upload form.
					Boolean uploadflag = null;
					try {
						uploadflag = (Boolean) CloudPrefs.get(MainActivity.this, "up", false);
					}
					catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
					catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					if (!flagged) {
						if (!uploadflag) {
							showUploadPrompt(position);
						}
						else if (uploadflag) {
							showUploadDialog(position);
						}

					}
					else {
						// The dialog gets the adapter's list and the row position, which after the
						// in-place sort match the row shown.
						new ShareDialog(MainActivity.this).showDialog(position, videos);
					}

				}
			});

			viewholder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox keeps selectedVideos in step with its checked state; removal
					// checks contains first.
					if (viewholder.selectCheckBox.isChecked()) {
						selectedVideos.add(videos.get(position));
					}
					else if (!viewholder.selectCheckBox.isChecked()) {
						if (selectedVideos.contains(videos.get(position))) {
							selectedVideos.remove(videos.get(position));
						}
					}
				}
			});
			// The thumbnail is the title-named PNG in the session images directory, the same file
			// the upload sends.
			viewholder.thumbnail.setImageURI(Uri.parse(StoragePaths.getInstance().getSessionImagesDir() + videos.get(position).getTitle()
					+ ".png"));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return super.hasStableIds();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// parseActivityResult returns null for any request code other than the scanner's own, so
		// results from the sketchpad, confirmation and profile screens skip this block and go
		// straight to the switch.
		qrResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (qrResult != null) {
			if (qrResult.getContents() == null) {
				Toast.makeText(this, "未获取二维码信息", Toast.LENGTH_SHORT).show();
			}
			else {
				// The scanned text is Base64 of a JSON object. Its uuid and host stay in fields
				// because onConnectionResult reads them to open the confirmation screen. An empty
				// uuid sends no connect request.
				scanUuid = JsonUtils.getStringFromJson(decodeBase64(qrResult.getContents()), "uuid", "");
				scanHost = JsonUtils.getStringFromJson(decodeBase64(qrResult.getContents()), "host", "");
				if (!scanUuid.equals("")) {
					MlectureApi.getInstance().connect(scanUuid, scanHost, this, this);
				}
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		switch (requestCode) {
			case sketchpadRequest:
				// Whatever the result, returning from the sketchpad shows the grid again with the
				// chooser closed and selection mode off.
				mainRootLayout.setVisibility(View.VISIBLE);
				modeImageLayout.setVisibility(View.GONE);
				modePptLayout.setVisibility(View.GONE);
				attachBottomFrame.removeView(attachCloseView);
				attachImage.setVisibility(View.VISIBLE);
				xListLayout.setVisibility(View.GONE);
				deleteMode = false;
				// Result code 1 means the sketchpad left video segments in
				// AppContext.PptCache.paths; each one is remuxed in turn.
				if (resultCode == 1) {
					ffmpegExecutor = new ExecuteFFMpeg(this);
					loadingDialog.show();
					for (int i = 0; i < AppContext.PptCache.paths.size(); i++) {
						// Each segment is copied without re-encoding into an MPEG-TS file. The
						// h264_mp4toannexb filter converts the H.264 stream to the Annex B form
						// that TS carries. Two paths give fMp4Screenshot0.ts and
						// fMp4Screenshot1.ts in the screenshot directory.
						pptCommand = "-i " + AppContext.PptCache.paths.get(i) + " -vcodec copy -acodec copy -vbsf h264_mp4toannexb "
								+ StoragePaths.getInstance().getScreenshotDir() + "fMp4Screenshot" + i + ".ts";
						// Every command is given ffmpegHandler and loadingDialog, so the dialog
						// stays up until the handler receives message 1.
						ffmpegExecutor.runConcatCommand(pptCommand, ffmpeg, ffmpegHandler, loadingDialog);
					}
				}
				break;
			case scanRequest:

				if (resultCode == RESULT_OK) {
					// Once the scanned connection is confirmed, the first PPT page is fetched.
					MlectureApi.getInstance().updateResource(ApiConstants.accessToken, "-1", "ppt", "1", this, this);
				}
				break;
			case profileRequest:
				// Result code 3 from the profile screen triggers a fresh profile fetch, and
				// pendingAction 3 routes its reply to the profile branch of onResult.
				if (resultCode == 3) {
					MlectureApi.getInstance().getProfile(ApiConstants.accessToken, MainActivity.this, this);
					pendingAction = 3;
				}

				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.mode_ppt:

				// Entering PPT mode hides the grid and the chooser, shows the pull-to-refresh
				// list, and requests the PPT listing from the server.
				clearCache();
				attachBottomFrame.removeView(attachCloseView);
				attachImage.setVisibility(View.GONE);
				mainRootLayout.setVisibility(View.GONE);
				modeImageLayout.setVisibility(View.GONE);
				modePptLayout.setVisibility(View.GONE);
				xListLayout.setVisibility(View.VISIBLE);

				pptPageIndex = 1;
				MlectureApi.getInstance().updateResource(ApiConstants.accessToken, "-1", "ppt", "0", this, this);
				deleteMode = !deleteMode;

				break;
			case R.id.mode_image:
				clearCache();
				Intent intent = new Intent(this, SketchpadMainActivity.class);
				startActivityForResult(intent, sketchpadRequest);
				deleteMode = !deleteMode;
				break;
			case R.id.back:
				resetToHome();
				break;
			case R.id.attach:
				// Opening the chooser swaps the attach button for the spinning close button. The
				// two mode tiles then slide in over the overlay from opposite sides: image from
				// above, PPT from below.
				attachImage.setVisibility(View.GONE);
				attachBottomFrame.addView(attachCloseView);
				attachBottomFrame.bringChildToFront(attachCloseView);
				startRotateAnimation(closeSelectionImage);
				screenLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.background_chose_modle));

				modeImageLayout.setLayoutAnimation(createLayoutAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 500));
				modePptLayout.setLayoutAnimation(createLayoutAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 500));
				// Clearing the tiles' animations first drops any leftover from a previous open
				// before they are shown again.
				modeImageLayout.clearAnimation();
				modePptLayout.clearAnimation();
				modeImageLayout.setVisibility(View.VISIBLE);
				modePptLayout.setVisibility(View.VISIBLE);
				screenLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.close_selectionmode:

				// Closing slides the tiles the other way. stopRotateAnimation hides the overlay
				// and restores the attach button when the spin ends, and the selection title bar
				// is removed if it is showing.
				modeImageLayout.setLayoutAnimation(createLayoutAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 500));
				modePptLayout.setLayoutAnimation(createLayoutAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 500));
				stopRotateAnimation(closeSelectionImage);
				titleBarFrame.removeView(titleAlertLayout);
				titleBarLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.shangchuan:

				// Scanning requires a network connection, because a successful scan sends a
				// connect request straight away.
				if (NetUtil.isNetworkAvailable(this)) {
					new IntentIntegrator(this).initiateScan();
				}
				else {
					Toast.makeText(this, "请检查并保证链接互联网，建议你使用WIFI网络", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.img_head_portrait_content:
				slidingMenu.toggleMenu();
				break;
			case R.id.img_head_portrait_menu:

				startProfile(1);
				break;
			case R.id.essentialInformation:
				startProfile(1);
				break;
			case R.id.recommendedfriends:
				startProfile(2);
				break;
			case R.id.edit:
				// Edit enters selection mode: the normal title bar hides, and the bar with trash
				// and done slides down in its place, starting from an empty selection.
				titleBarLayout.setVisibility(View.GONE);
				titleBarFrame.setLayoutAnimation(createLayoutAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 500));
				titleBarFrame.addView(titleAlertLayout);
				selectedVideos.clear();
				deleteMode = !deleteMode;
				break;
			case R.id.right_view_frame:
				// Done leaves selection mode: the grid is rebuilt from disk, the selection is
				// emptied and the normal title bar returns.
				reloadVideos();
				updateEmptyViews();
				selectedVideos.clear();
				titleBarFrame.removeView(titleAlertLayout);
				titleBarLayout.setVisibility(View.VISIBLE);
				deleteMode = !deleteMode;
				break;

			case R.id.exitLogin:
				final MessageDialog dialog = new MessageDialog(this);
				dialog.setContent("提示", "您确定要退出？", new MessageDialog.ConfirmListener() {

					@Override
					public void onConfirm() {
						// Every activity registered in MiverixApplication is finished, this one
						// included, before the login screen opens with the clearPass extra.
						for (int i = 0; i < MiverixApplication.activities.size(); i++) {
							MiverixApplication.activities.get(i).finish();
						}
						startActivity(new Intent(MainActivity.this, LoginActivity.class).putExtra("clearPass", "clearPass"));

					}
				}, new MessageDialog.CancelListener() {

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;

			case R.id.rubbish_unable_frame:
				// Nothing happens while no video is selected. The dialog states the count, for
				// example 3 videos, and back can't dismiss it, so it closes only through one of
				// its buttons.
				if (selectedVideos.size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.myDialog).setTitle("提示！")
							.setMessage("您确定要删除这" + selectedVideos.size() + "个视频么？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// For each selected video the MP4 and its title-named
									// thumbnail are deleted, then every preference key built from
									// the title. A later recording with the same title therefore
									// starts with no stale date, form values or upload state.
									for (int i = 0; i < selectedVideos.size(); i++) {
										FileUtils.deleteFile(selectedVideos.get(i).getUrl());
										FileUtils.deleteFile(StoragePaths.getInstance().getSessionImagesDir() + selectedVideos.get(i).getTitle() + ".png");
										CloudPrefs.remove(MainActivity.this, selectedVideos.get(i).getTitle());
										CloudPrefs.remove(MainActivity.this, selectedVideos.get(i).getTitle() + "strDate");
										CloudPrefs.remove(MainActivity.this, selectedVideos.get(i).getTitle() + "StrDate");
										CloudPrefs.remove(MainActivity.this, selectedVideos.get(i).getTitle() + "authorNameText");
										CloudPrefs.remove(MainActivity.this, selectedVideos.get(i).getTitle() + "cityText");
										CloudPrefs.remove(MainActivity.this, selectedVideos.get(i).getTitle() + "videoCategoryText");
										CloudPrefs.remove(MainActivity.this, selectedVideos.get(i).getTitle() + "videoIntroductionText");
										CloudPrefs.remove(MainActivity.this, selectedVideos.get(i).getTitle() + "uploaded");
										CloudPrefs.remove(MainActivity.this, selectedVideos.get(i).getTitle() + "video_token");

									}
									// Both buttons rebuild the grid and clear the selection, so
									// the next selection starts from zero either way.
									reloadVideos();
									updateEmptyViews();
									selectedVideos.clear();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									reloadVideos();
									updateEmptyViews();
									selectedVideos.clear();

								}
							});
					builder.setCancelable(false);
					builder.show();

				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResult(String response) {
		try {
			// The same callback carries both profile and upload replies. pendingAction decides
			// which branch reads the reply, and any other value ignores it; each handled branch
			// resets it to 0.
			JSONObject responseObject = new JSONObject(response);
			String retcode = JsonUtils.getString(responseObject, "retcode", "");
			if (pendingAction == 3) {
				String dataBody = JsonUtils.getString(responseObject, "data", "");

				String userInfoBody = JsonUtils.getStringFromJson(dataBody, "name", "");
				// A name stored as the literal text null shows the placeholder prompt instead.
				if (userInfoBody.equals("null")) {
					nicknameText.setText("请输入作者");
				}
				else {
					nicknameText.setText(userInfoBody);
				}
				String avatarContent = JsonUtils.getStringFromJson(dataBody, "avatar", "");
				loadAvatar(headPortraitMenu, avatarContent);
				loadAvatar(headPortraitContent, avatarContent);
				// The first-run overlay's avatar is set only while that overlay is still showing.
				boolean firstmain = (Boolean) AppPrefs.get(MainActivity.this, "firstmain", false);
				if (!firstmain) {
					loadAvatar(firstHeadImage, avatarContent);
				}
				pendingAction = 0;
			}
			else if (pendingAction == 4) {

				// retcode 0 means success. The video is marked uploaded, so the next reload gives
				// it the shared icon and share action, and the video_token from data is stored
				// under the video's title.
				if (retcode.equals("0")) {
					Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
					loadingDialog.hide();
					CloudPrefs.put(MainActivity.this, videoName + "uploaded", true);
					String video_token = JsonUtils.getString(new JSONObject(JsonUtils.getString(responseObject, "data", "")), "video_token", "");

					CloudPrefs.put(MainActivity.this, videoName + "video_token", video_token);
					// videoNameText records the title of the last video uploaded.
					CloudPrefs.put(MainActivity.this, "videoNameText", videoName);
					reloadVideos();
					pendingAction = 0;
				}
				else {
					Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
					loadingDialog.hide();
					pendingAction = 0;
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/** 上拉加载 **/
	@Override
	public void onLoadMore() {
		// Each pull-up asks for the next page, and setting pptRefreshing makes the reply append,
		// so after pages 1 and 2 pptList holds both.
		pptPageIndex++;
		MlectureApi.getInstance()
				.updateResource(ApiConstants.accessToken, "-1", "ppt", pptPageIndex + "", MainActivity.this, MainActivity.this);
		refreshListTime();
		pptRefreshing = true;
	}

	@Override
	public void onConnectionResult(String response) {
		String status = "";
		try {
			// A reply that isn't valid JSON leaves status empty, which counts as a failed
			// connection.
			status = JsonUtils.getString(new JSONObject(response), "status", "");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		if (status.equals("0")) {
			// The confirmation screen opens only when the scan supplied both uuid and host; its
			// RESULT_OK triggers the PPT fetch in onActivityResult.
			if (!scanUuid.equals("") && !scanHost.equals("")) {
				Intent confirmScanCodePptIntent = new Intent(MainActivity.this, ConfirmScanCodePptActivity.class);
				confirmScanCodePptIntent.putExtra("uuid", scanUuid);
				confirmScanCodePptIntent.putExtra("host", scanHost);
				startActivityForResult(confirmScanCodePptIntent, scanRequest);
			}
		}
		else {
			Toast.makeText(this, "链接失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPptListResult(String response) {
		// Each entry of the reply's m_list becomes a ResourceInfo appended to pptList.
		cloudVideos = Jsoncloudpic.objectFromData(response).getData().getM_list();

		for (int k = 0; k < cloudVideos.size(); k++) {
			pptList.add(new ResourceInfo(cloudVideos.get(k).getFile(), cloudVideos.get(k).getId(), cloudVideos.get(k).getUrl(), cloudVideos.get(k)
					.getStatus()));
		}
		// Load-more replies refresh the existing adapter; any other reply builds a new adapter
		// over the list.
		if (pptRefreshing) {
			pptAdapter.notifyDataSetChanged();
			pptRefreshing = false;
		}
		else {
			setPptAdapter();
		}
	}

	/**
	 * Shows the user's name in the side menu; onResult sets it from the profile reply.
	 */
	private TextView nicknameText;

}
