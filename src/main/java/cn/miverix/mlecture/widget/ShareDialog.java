/*
 * Shows a bottom sheet for sharing a lecture's video to one of four social platforms through the
 * ShareSDK one-key share panel. showDialog looks up the lecture's video token in CloudPrefs,
 * builds the sheet once, shows it with the lecture's title, and rebinds the four platform buttons
 * and cancel on each call. A platform click passes the platform name and a link style to
 * shareToPlatform. That method builds the share from the stored title and token, opens the panel
 * and closes the sheet. Two bitmap helpers scale an image file down and turn a bitmap into Base64
 * text.
 */
package cn.miverix.mlecture.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.bean.LectureRecord;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.utils.CloudPrefs;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareDialog {
	private Context context;
	private Dialog dialog;
	private String videoName;
	private TextView videoNameView;
	private String videoToken;
	private LinearLayout wechatButton;
	private LinearLayout momentsButton;
	private LinearLayout qqButton;
	private LinearLayout weiboButton;
	private LinearLayout cancelButton;

	public ShareDialog(Context context) {
		this.context = context;
	}

	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Returns 1 when the image already fits. Otherwise the smaller rounded ratio wins: for
		// example, 400x300 against 80x80 gives width ratio 5 and height ratio 4 (3.75 rounded), so
		// 4.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math
					.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio
					: widthRatio;
		}

		return inSampleSize;
	}

	// 将路径对应的图片进行缩放返回
	private Bitmap decodeSampledBitmap(String pathName) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels. The second
		// pass decodes at the computed sample size, aiming for about 80x80.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 80, 80);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	private void shareToPlatform(String name, int flag){
		OnekeyShare share = new OnekeyShare();
		if (name != null) {
			share.setPlatform(name);
		}
		share.disableSSOWhenAuthorize();// 关闭sso授权

		share.setTitle("一起微课");
		// Flag 1, passed by the QQ and Weibo buttons, adds a title link; the two WeChat buttons
		// pass 0 and get none.
		if (flag == 1) {
			share.setTitleUrl("http://share.example/v2/api/view-basic?video_token=" + videoToken);
		}
		share.setText("一起微课:" + videoName);
		// The image path is the session images directory plus the video name and a .png suffix, so
		// the share points at a file named after the lecture title.
		share.setImagePath(StoragePaths.getInstance().getSessionImagesDir()
				+ videoName + ".png");

		// Flag 0 picks the first link form and any other flag picks the second; both carry the
		// video token as a query value.
		if (flag == 0) {
			share.setUrl("http://share.example/application/index/view?video_token=" + videoToken);
		}else {
			share.setUrl("http://share.example/v2/api/view-basic?video_token=" + videoToken);
		}

		share.show(context);
		// The sheet closes right after the share panel has been asked to show.
		dismissDialog();
	}

	// 将bitmap转String
	public String encodeBitmap(Bitmap resizeImageBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// PNG ignores the quality argument, so 100 only fills the parameter. Base64.DEFAULT output
		// includes line breaks.
		resizeImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] imageBytes = baos.toByteArray();

		String imgBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);

		return imgBase64;
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showDialog(int position, final ArrayList<LectureRecord> dataList) {
		try {
			// The key is the lecture title followed by the literal suffix video_token, with an
			// empty string as the default.
			videoToken = (String) CloudPrefs.get(context, dataList.get(position)
					.getTitle() + "video_token", "");
		} catch (NoSuchFieldException e) {
			// If the lookup throws, videoToken keeps whatever the previous call stored, or null on
			// the first call.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Views are captured on first creation; every call shows the dialog with this lecture's
		// name and token.
		if (dialog == null) {
			dialog = new Dialog(context, R.style.custom_dialog);
			dialog.setContentView(R.layout.custom_dialog);
			cancelButton = (LinearLayout) dialog.findViewById(R.id.cancelshare);
			dialog.setCanceledOnTouchOutside(true);// 设置点外围可以dismiss
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);

			wechatButton = (LinearLayout) dialog.findViewById(R.id.haoyou);
			momentsButton = (LinearLayout) dialog
					.findViewById(R.id.pengyouquan);
			qqButton = (LinearLayout) dialog.findViewById(R.id.Qqfriend);
			weiboButton = (LinearLayout) dialog
					.findViewById(R.id.sinafriendscircle);
			videoNameView = (TextView) dialog.findViewById(R.id.tv_video_name);
		}
		dialog.show();
		// The title is read after show and written into the reused text view on each call, so the
		// sheet shows the current lecture.
		videoName = dataList.get(position).getTitle();
		videoNameView.setText(videoName);

		// Listeners are replaced on every call. The handlers read the videoName and videoToken
		// fields at click time, so they use the latest lecture.
		wechatButton.setOnClickListener(new View.OnClickListener() {
			// 分享到微信
			@Override
			public void onClick(View v) {
				Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
				shareToPlatform(wechatPlatform.getName(), 0);
			}

		});

		momentsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform pengyouquan = ShareSDK
						.getPlatform(WechatMoments.NAME);
				shareToPlatform(pengyouquan.getName(), 0);
			}
		});

		qqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				shareToPlatform(qq.getName(), 1);
			}
		});

		weiboButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
				shareToPlatform(weibo.getName(), 1);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
}
