/*
 * Serves two screens chosen by the "FLAG" extra: 1 shows the editable profile (author, city,
 * category and avatar), and 2 shows the recommend-to-friends share buttons. In profile mode, the
 * getProfile reply arrives in onResult, which caches the three fields and fills the views. Each
 * row opens PersonalData for a result, and onActivityResult reads the saved value back from
 * CloudPrefs. Tapping the avatar offers camera or album; loadAvatar then shows the picture round,
 * resolves it to a file and uploads it, and onAvatarResult refetches the profile. In share mode,
 * each button calls shareToPlatform with a ShareSDK platform name.
 */
package cn.miverix.mlecture.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.callback.AvatarCallback;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.common.MiverixApplication;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.CloudPrefs;
import cn.miverix.mlecture.utils.FileUtils;
import cn.miverix.mlecture.utils.JsonUtils;
import cn.miverix.mlecture.view.PersonalData;
import cn.miverix.mlecture.widget.PersonalDataDialog;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both layouts, as the HttpCallback for profile replies and as the
 * AvatarCallback for the upload reply.
 */
public class PersonalProfileActivity extends BaseActivity implements View.OnClickListener, HttpCallback, AvatarCallback {
	private LinearLayout lineauther, linecity, linecategory;// 行布局
	private TextView auther, city, category, title;
	private ImageView circleImageView;
	private ImageView leftBtn;

	/**
	 * Last known field values; onResult and onActivityResult set them, and startEditActivity
	 * passes them to the editor as its starting text.
	 */
	private String autherdata, citydata, categorydata;
	/**
	 * Request codes for the three editor rows; onActivityResult also expects the editor to answer
	 * with a result code equal to the request code (1, 2 or 3), and any other result code leaves
	 * the field unchanged.
	 */
	private final static int AUTHER_RESULT_CODE = 1;
	private final static int CITY_RESULT_CODE = 2;
	private final static int CATEGORY_RESULT_CODE = 3;
	/**
	 * Result code handed back to the caller when the left button closes this screen.
	 */
	private final static int FINISH_RESULT_PROFILE_CODE = 3;
	private final static int BROWSE_PHOTOS_CODE = 5;// 请求码，图库
	private final static int TAKE_PHOTO_CODE = 4;// 请求码，拍摄照片
	// 第三方分享
	private LinearLayout weChatFriendsShare, weChatCircleShare, qqFnendsShare, sinaCircleShare;// 分享的布局(微信好友、微信朋友圈、qq好友、新浪微博)

	/**
	 * 初始化视图
	 */
	private void initInfoViews() {
		// These views exist only in activity_personalprofile, so this runs only after that layout
		// is set (FLAG 1).
		auther = (TextView) findViewById(R.id.auther);
		city = (TextView) findViewById(R.id.city);
		category = (TextView) findViewById(R.id.category);
		circleImageView = (ImageView) findViewById(R.id.circleImageView);
		lineauther = (LinearLayout) findViewById(R.id.lineauther);
		linecity = (LinearLayout) findViewById(R.id.linecity);
		linecategory = (LinearLayout) findViewById(R.id.linecategory);

		lineauther.setOnClickListener(this);
		linecity.setOnClickListener(this);
		linecategory.setOnClickListener(this);
		auther.setOnClickListener(this);
		city.setOnClickListener(this);
		category.setOnClickListener(this);
		circleImageView.setOnClickListener(this);

	}

	/**
	 * 启动页面传递数据
	 * 
	 * @param date
	 * @param requestCode
	 */
	private void startEditActivity(int date, int requestCode) {
		// The date argument picks which cached value goes to PersonalData and under which extra
		// key; e.g. date 2 sends citydata as "city". Values outside 1 to 3 start nothing.
		if (date == 1) {
			startActivityForResult(new Intent(new Intent(PersonalProfileActivity.this, PersonalData.class).putExtra("date", date).putExtra("auther", autherdata)),
					requestCode);

		} else if (date == 2) {
			startActivityForResult(
					new Intent(new Intent(PersonalProfileActivity.this, PersonalData.class).putExtra("date", date).putExtra("city", citydata)), requestCode);

		} else if (date == 3) {
			startActivityForResult(
					new Intent(new Intent(PersonalProfileActivity.this, PersonalData.class).putExtra("date", date).putExtra("category", categorydata)),
					requestCode);

		}
		// Replaces the default transition for the editor that was just started.
		overridePendingTransition(R.anim.in_from_bottom_activity, R.anim.out_from_bottom_activity);
	}

	/**
	 * 加载图像资源并上传
	 * 
	 * @param uri
	 */
	private void loadAvatar(Uri uri) {
		// A null uri, e.g. when the media store refused the camera picture, does nothing.
		if (uri != null) {
			// Shows the picked image at once, center-cropped and made circular, before any upload
			// reply arrives.
			Glide.with(this).load(uri).asBitmap().placeholder(R.drawable.icon_avatar_upload2x).centerCrop().into(new BitmapImageViewTarget(circleImageView) {
				@Override
				protected void setResource(Bitmap resource) {
					RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(PersonalProfileActivity.this.getResources(), resource);
					circularBitmapDrawable.setCircular(true);
					circleImageView.setImageDrawable(circularBitmapDrawable);
				}
			});
			// onAvatarResult receives the upload result and reloads the profile on retcode "0".
			File file;
			try {
				// getFileFromUri throws a RuntimeException when no path can be read (null cursor,
				// missing column or null path), which sends control to the copy below.
				file = getFileFromUri(uri);
			} catch (RuntimeException e) {
				// The provider gives no file path for the picture, so it is copied into one.
				file = new File(getCacheDir(), "avatar");
				try (InputStream in = getContentResolver().openInputStream(uri)) {
					// If the copy fails, the error is only logged and the upload still goes ahead
					// with this cache file.
					FileUtils.writeToFile(file, in);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// The upload reply goes to onAvatarResult because this activity is passed as the
			// callback.
			MlectureApi.getInstance().setAvatar(ApiConstants.accessToken, file, this, this);
		}

	}

	private File getFileFromUri(Uri uri) {
		// Queries the "_data" column, which holds a local file path for media store uris;
		// managedQuery ties the cursor to this activity's lifecycle.
		Cursor cursor = managedQuery(uri, new String[] { "_data" }, null, null, null);
		int columnindex = cursor.getColumnIndexOrThrow("_data");
		// Reads the first row only; an empty result makes getString throw, and loadAvatar catches
		// that.
		cursor.moveToFirst();
		File file = new File(cursor.getString(columnindex));
		return file;
	}

	/**
	 * 初始化分享的布局id
	 */
	private void initShareViews() {
		// These views exist only in the recommend layout (FLAG 2).
		weChatFriendsShare = (LinearLayout) findViewById(R.id.weChatFriends);// 微信好友
		weChatCircleShare = (LinearLayout) findViewById(R.id.weChatFriendsCircle);// 微信朋友圈
		qqFnendsShare = (LinearLayout) findViewById(R.id.qqFriends);
		sinaCircleShare = (LinearLayout) findViewById(R.id.sinaFriendsCircle);// 新浪微博
		// 为各新浪微信添加点击监听
		weChatFriendsShare.setOnClickListener(this);
		weChatCircleShare.setOnClickListener(this);
		qqFnendsShare.setOnClickListener(this);
		sinaCircleShare.setOnClickListener(this);
	}

	/**
	 * 初始化头部模块
	 */
	private void initTopBar() {
		leftBtn = (ImageView) findViewById(R.id.left_btn);
		title = (TextView) findViewById(R.id.title);
		leftBtn.setOnClickListener(this);
		// Registers this activity with the application's activity list; both screen modes call
		// this.
		MiverixApplication.addActivity(this);
	}

	/**
	 * 分享至选定平台
	 * 
	 */
	private void shareToPlatform(String platform) {
		// A null platform leaves OnekeyShare without a fixed target.
		OnekeyShare oks = new OnekeyShare();
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 关闭SSO授权
		oks.disableSSOWhenAuthorize();

		// 分享标题
		oks.setTitle("一起微课");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=cn.miverix.mlecture");
		// 分享内容
		oks.setText("一起微课APP下载链接");

		// 分享图片
		oks.setImagePath(StoragePaths.getInstance().getHeadPortraitDir() + "icon.png");
		// 分享链接
		oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=cn.miverix.mlecture");
		// 启动分享
		oks.show(PersonalProfileActivity.this);
	}

	@Override
	public void onResult(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Any retcode other than "0", or a reply that is not JSON, leaves the views untouched.
			if (JsonUtils.getString(jsonObject, "retcode", "").equals("0")) {
				// The "data" value is read as a string and parsed again for each field. A field
				// whose text is the literal "null" shows an input prompt instead, while the cached
				// value keeps "null" and is passed to the editor as such.
				autherdata = JsonUtils.getStringFromJson(JsonUtils.getString(jsonObject, "data", ""), "name", "");
				if (autherdata.equals("null")) {
					auther.setText("请输入作者");
				} else {
					auther.setText(autherdata);
				}
				citydata = JsonUtils.getStringFromJson(JsonUtils.getString(jsonObject, "data", ""), "city", "");
				if (citydata.equals("null")) {
					city.setText("请输入城市");

				} else {
					city.setText(citydata);
				}
				categorydata = JsonUtils.getStringFromJson(JsonUtils.getString(jsonObject, "data", ""), "prefer_cat", "");
				if (categorydata.equals("null")) {
					category.setText("请输入门类");

				} else {
					category.setText(categorydata);
				}

				// The server's avatar URL replaces whatever loadAvatar showed, drawn circular with
				// the same placeholder.
				String imgUrl = JsonUtils.getStringFromJson(JsonUtils.getString(jsonObject, "data", ""), "avatar", "");
				Glide.with(this).load(imgUrl).asBitmap().placeholder(R.drawable.icon_avatar_upload2x).centerCrop().into(new BitmapImageViewTarget(circleImageView) {
					@Override
					protected void setResource(Bitmap resource) {
						RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(PersonalProfileActivity.this.getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						circleImageView.setImageDrawable(circularBitmapDrawable);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAvatarResult(String response) {
		String reCode = "";
		try {
			JSONObject jsonObject = new JSONObject(response);
			reCode = JsonUtils.getString(jsonObject, "retcode", "");
			// Success triggers a fresh getProfile, so onResult redraws all fields and the server's
			// avatar.
			if (reCode.equals("0")) {
				MlectureApi.getInstance().getProfile(ApiConstants.accessToken, this, this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so this exit animation replaces the default for both the back
		// key and the left button.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == AUTHER_RESULT_CODE && resultCode == 1) {
				// The edited value is read from CloudPrefs under "auther" rather than from the
				// returned intent, and is cached so the next edit starts from it.
				this.auther.setText(autherdata = (String) CloudPrefs.get(this, "auther", ""));
			} else if (requestCode == CITY_RESULT_CODE && resultCode == 2) {
				this.city.setText(citydata = (String) CloudPrefs.get(this, "city", ""));
			} else if (requestCode == CATEGORY_RESULT_CODE && resultCode == 3) {
				this.category.setText(categorydata = (String) CloudPrefs.get(this, "category", ""));

			} else if (requestCode == TAKE_PHOTO_CODE) {// 打开相机
				// With no returned data, nothing is loaded.
				if (data != null) {
					// The camera returns only a small thumbnail in the "data" extra; it is written
					// into the media store so loadAvatar gets a content uri that getFileFromUri
					// can resolve.
					// The media store may refuse the picture; then nothing is uploaded.
					String inserted = MediaStore.Images.Media.insertImage(PersonalProfileActivity.this.getContentResolver(),
							(Bitmap) data.getExtras().get("data"), null, null);
					Uri imgUri = inserted == null ? null : Uri.parse(inserted);
					loadAvatar(imgUri);
				}
			} else if (requestCode == BROWSE_PHOTOS_CODE) {// 打开相册
				if (data != null) {
					// The picker returns a uri from the external images table, which
					// getFileFromUri can query.
					Uri selectedImage = data.getData();
					loadAvatar(selectedImage);
				}

			}
		} catch (IllegalAccessException e) {

			// CloudPrefs.get declares these reflection exceptions; they are only logged and the
			// field keeps its old text.
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lineauther:
				startEditActivity(1, AUTHER_RESULT_CODE);
				break;
			case R.id.linecity:
				startEditActivity(2, CITY_RESULT_CODE);
				break;
			case R.id.linecategory:
				startEditActivity(3, CATEGORY_RESULT_CODE);
				break;
			case R.id.left_btn:
				// setResult comes before finish so the caller receives FINISH_RESULT_PROFILE_CODE.
				setResult(FINISH_RESULT_PROFILE_CODE);
				this.finish();
				break;
			case R.id.circleImageView:
				// A new dialog is built on each tap, and handlers are attached to its camera and
				// album views right after show.
				final PersonalDataDialog dialog = new PersonalDataDialog(PersonalProfileActivity.this);
				dialog.show();
				TextView camera = dialog.getCameraView();
				// hide dismisses the dialog before the camera or album starts.
				camera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.hide();
						// No output uri is given, so the result carries only the thumbnail that
						// onActivityResult reads from the "data" extra.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, TAKE_PHOTO_CODE);
					}
				});
				TextView album = dialog.getAlbumView();
				album.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.hide();
						Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, BROWSE_PHOTOS_CODE);
					}
				});
				break;
			case R.id.weChatFriends:
				// 微信好友
				shareToPlatform(ShareSDK.getPlatform(Wechat.NAME).getName());
				break;
			case R.id.weChatFriendsCircle:
				// 微信朋友圈
				shareToPlatform(ShareSDK.getPlatform(WechatMoments.NAME).getName());
				break;
			case R.id.qqFriends:
				// QQ聊天
				shareToPlatform(ShareSDK.getPlatform(QQ.NAME).getName());
				break;
			case R.id.sinaFriendsCircle:
				// 新浪微博
				shareToPlatform(ShareSDK.getPlatform(SinaWeibo.NAME).getName());
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG defaults to 0, which sets no layout and initialises no views.
		int intentFlag = getIntent().getIntExtra("FLAG", 0);
		if (intentFlag == 1) {
			// 个人资料界面(个人资料设置)
			setContentView(R.layout.activity_personalprofile);
			// initTopBar must run before title.setText because it is what looks up title.
			initTopBar();
			initInfoViews();
			// The profile reply arrives in onResult.
			MlectureApi.getInstance().getProfile(ApiConstants.accessToken, this, this);
			title.setText("个人资料设置");
		} else if (intentFlag == 2) {
			// 推荐给好友界面(推荐给好友)
			setContentView(R.layout.activity_recommendedfriends);
			initTopBar();
			initShareViews();
			title.setText("推荐给好友");
		}

	}
}
