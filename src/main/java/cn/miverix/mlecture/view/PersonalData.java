/*
 * Lets the user edit one profile field, chosen by the int extra "date" (1 author, 2 city, 3
 * category), and saves it to the server. onCreate reads the type and the matching string extra,
 * then fills the text box or sets a hint. A tap on the right view sends the trimmed text through
 * MlectureApi.setProfile. onResult then reads the reply. On success it stores the value in
 * CloudPrefs, sets a result code equal to the type and closes the screen. The field inputValue
 * carries the sent text from onClick to onResult.
 */
package cn.miverix.mlecture.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.common.MiverixApplication;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.CloudPrefs;
import cn.miverix.mlecture.utils.JsonUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * this class is used to edit the personal data
 */
public class PersonalData extends Activity implements View.OnClickListener,
		HttpCallback {
	private TextView titleView;
	private ImageView leftButton;
	private EditText infoEditText;
	private TextView rightView;
	/**
	 * 1 author, 2 city, 3 category; any other value leaves the title unset and makes a save do
	 * nothing.
	 */
	private int dataType;
	private String inputValue;

	private void initViews(View personalProfile) {
		leftButton = (ImageView) personalProfile.findViewById(R.id.left_btn);
		titleView = (TextView) personalProfile.findViewById(R.id.title);
		rightView = (TextView) personalProfile.findViewById(R.id.right_view);
		infoEditText = (EditText) personalProfile
				.findViewById(R.id.infomation);
		// The right view serves as the save action, so it is shown and wired to onClick.
		rightView.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightView.setOnClickListener(this);
		MiverixApplication.addActivity(this);
	}

	// show the keyboard soon after entering the edittext
	private void showKeyboard(final View view) {
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// The 500 ms delay gives the window time to attach before the soft keyboard is asked for;
		// a new Timer thread is started on each call and ends once it has run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) view
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(view, 0);
				timer.cancel();
			}

		}, 500);
	}

	// the net callback
	@Override
	public void onResult(String response) {
		JSONObject json = null;
		try {
			json = new JSONObject(response);
			String retcode = JsonUtils.getString(json, "retcode", "");
			// Only retcode "0" counts as success; a missing retcode defaults to "" and falls to
			// the failure toast.
			if (retcode.equals("0")) {
				if (dataType == 1) {
					CloudPrefs.put(this, "auther", inputValue);
					// The result code equals dataType, so 1 to 3 tell the caller which field
					// changed.
					setResult(1);
				} else if (dataType == 2) {
					CloudPrefs.put(this, "city", inputValue);
					setResult(2);
				} else if (dataType == 3) {
					CloudPrefs.put(this, "category", inputValue);
					setResult(3);
				}
			} else {
				Toast.makeText(this, "网络请求失败！", Toast.LENGTH_SHORT).show();
			}
			// The screen closes whether or not the server accepted the change; a parse error skips
			// this and leaves it open after the toast.
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "网络请求失败！", Toast.LENGTH_SHORT).show();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every close path here goes through finish, so each one gets this top-slide animation
		// pair.
		overridePendingTransition(R.anim.in_from_top_activity,
				R.anim.out_from_top_activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_view:
			// Whitespace-only input trims to "" and is rejected below, so no request is sent.
			inputValue = infoEditText.getText().toString().trim();
			if (!inputValue.equals("")) {
				// The server field names differ from the CloudPrefs keys used in onResult: "name"
				// pairs with "auther", and "prefer_cat" pairs with "category". The activity
				// implements HttpCallback, and its onResult handles the reply.
				if (dataType == 1)// 1--auther
					MlectureApi.getInstance()
							.setProfile(
									ApiConstants.accessToken,
									"name", inputValue, this, this);
				else if (dataType == 2)// 2--city
					MlectureApi.getInstance()
							.setProfile(
									ApiConstants.accessToken,
									"city", inputValue, this, this);
				else if (dataType == 3)// 3--category
					MlectureApi.getInstance()
							.setProfile(
									ApiConstants.accessToken,
									"prefer_cat", inputValue, this, this);
			} else
				Toast.makeText(this, "请输入编辑信息！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which matches no branch below.
		dataType = getIntent().getIntExtra("date", 0);
		View personalProfile = LayoutInflater.from(this).inflate(
				R.layout.personalprofile, null);
		initViews(personalProfile);
		if (dataType == 1) {
			String auther = getIntent().getStringExtra("auther");
			Log.d("PersonalData", "传递的作者：" + auther);
			// The literal string "null" from the caller marks an unset value, so it becomes a hint
			// rather than prefilled text.
			if (auther.equals("null"))
				infoEditText.setHint("请输入作者");
			else
				infoEditText.setText(auther);
			titleView.setText("作者");
		} else if (dataType == 2) {
			String city = getIntent().getStringExtra("city");
			if (city.equals("null"))
				infoEditText.setHint("请输入城市");
			else
				infoEditText.setText(city);
			titleView.setText("城市");
		} else if (dataType == 3) {
			String category = getIntent().getStringExtra("category");
			if (category.equals("null"))
				infoEditText.setHint("请输入门类");
			else
				infoEditText.setText(category);
			titleView.setText("门类");
		}
		// The view is fully filled before it is attached, and the keyboard is requested only after
		// that.
		setContentView(personalProfile);
		showKeyboard(infoEditText);
	}
}
