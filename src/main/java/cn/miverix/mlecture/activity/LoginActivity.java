/*
 * Runs the login screen: the phone and password fields are prefilled from AppPrefs, checked in
 * login and sent through MlectureApi.login. The reply comes back to onResult, which stores the
 * token and profile fields and, on retcode "0", prepares storage and opens MainActivity. Views are
 * injected by xUtils through @ContentView and @ViewInject, so x.view().inject must run in onCreate
 * before initViews touches them. The reset-password and register screens can return credentials
 * that refill the fields.
 */
package cn.miverix.mlecture.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.common.MiverixApplication;
import cn.miverix.mlecture.common.StoragePaths;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.AppContext;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.ClearEditText;
import cn.miverix.mlecture.utils.CloudPrefs;
import cn.miverix.mlecture.utils.InputValidator;
import cn.miverix.mlecture.utils.JsonUtils;
import cn.miverix.mlecture.utils.NetUtil;
import cn.miverix.mlecture.widget.ProgressDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements HttpCallback {

    @ViewInject(R.id.title)
    public TextView titleView;
    @ViewInject(R.id.left_btn)
    public ImageView leftButton;

    /**
     * Created in initViews, shown when a login request is sent, and hidden in onResult and finish.
     */
    public ProgressDialog progressDialog;
    @ViewInject(R.id.phone)
    private ClearEditText phoneEdit;
    @ViewInject(R.id.pwd)
    private ClearEditText pwdEdit;

    /**
     * Copied from the fields in login and saved to AppPrefs; after a successful login, phoneNum
     * also names the storage session.
     */
    public String phoneNum, password;
    /**
     * Request codes for the reset and register screens; onActivityResult also expects result codes
     * 1 and 2 for them respectively.
     */
    private int requestResetPwd = 1;
    private int requestRegister = 2;
    private final int permissionRequestCode = 1;
    /**
     * Requested together in onCreate under permissionRequestCode.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };

    /**
     * xUtils routes clicks on these four view ids to this method.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.register, R.id.forget_pwd, R.id.btn_login, R.id.pwd})
    private void onViewClick(View view){
        switch (view.getId()){
            case R.id.pwd:
                // Clicking the password field installs the Enter-key listener, so Enter does not
                // log in until that first click. Login fires on key-up only, and returning false
                // lets the field still handle the key.
                pwdEdit.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
                            login();
                        }
                        return false;
                    }
                });
                break;
            case R.id.forget_pwd:
                // Opens the reset screen only when the field holds a valid phone number, passed as
                // "phone"; otherwise a toast says the account does not exist.
                if (InputValidator.isPhoneNumber(phoneEdit.getText().toString())) {
                    Intent intent = new Intent(LoginActivity.this, ResetPwd2.class);
                    intent.putExtra("phone", phoneEdit.getText().toString());
                    startActivityForResult(intent, requestResetPwd);
                } else {
                    Toast.makeText(LoginActivity.this, "账户不存在!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register:
                // The typed phone number, which may be empty, is passed to the register screen as
                // "phoneNum".
                startActivityForResult(new Intent(this, RegisterActivity2.class).putExtra("phoneNum", phoneEdit.getText().toString()), requestRegister);
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化view
        x.view().inject(this);
        // 申请权限 否则无法使用编辑器
        ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);

        initViews();

        MiverixApplication.addActivity(this);
    }

    /**
     * Writes the icon1 drawable as icon.png into the head-portrait directory; the quality 100 has
     * no effect because PNG is lossless. Any exception leaves the file unwritten with no message.
     */
    private void saveIcon() {
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon1)).getBitmap();
        String image_name = StoragePaths.getInstance().getHeadPortraitDir() + "icon.png";
        OutputStream fout = null;
        try {
            fout = new FileOutputStream(image_name);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.close();
        } catch (Exception e) {
        }
    }

    /**
     * Builds and shows a new short toast on each call.
     */
    private void showToast(String msg) {
        Toast toast = null;
        if (toast == null) {
            toast = Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void initViews() {

        leftButton.setVisibility(View.GONE);
        titleView.setText("一起微课登录");
        // Any non-null "clearPass" extra removes the saved password before the fields are filled,
        // so the password field starts empty.
        String clearPass = getIntent().getStringExtra("clearPass");

        if (clearPass != null) {
            AppPrefs.remove(LoginActivity.this, "pwd");
        }

        progressDialog = new ProgressDialog(LoginActivity.this);
        AppContext.initContext(this);
        // Saved credentials refill the fields, and each defaults to "" when nothing is stored.
        phoneNum = AppPrefs.get(LoginActivity.this, "phone", "").toString();
        password = AppPrefs.get(LoginActivity.this, "pwd", "").toString();
        phoneEdit.setText(phoneNum);
        pwdEdit.setText(password);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The default display's size is stored in ApiConstants for use elsewhere.
        ApiConstants.screenWidth = wm.getDefaultDisplay().getWidth();
        ApiConstants.screenHeight = wm.getDefaultDisplay().getHeight();
        phoneEdit.requestFocus();
    }

    public void login() {
        // Checks run in this order: empty phone, empty password, network, phone format, password
        // format. The first failure shows a message and stops.
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            phoneEdit.setShakeAnimation();
            showToast("用户名不能为空");
        } else if (TextUtils.isEmpty(pwdEdit.getText())) {
            pwdEdit.setShakeAnimation();
            showToast("密码不能为空");
        } else {
            phoneNum = phoneEdit.getText().toString();
            if (!NetUtil.isNetworkAvailable(LoginActivity.this)) {
                Toast.makeText(LoginActivity.this, "请检查并保证链接互联网，建议你使用WIFI网络", Toast.LENGTH_SHORT)
                        .show();
            } else {
                if (InputValidator.isPhoneNumber(phoneNum)) {

                } else {
                    Toast.makeText(LoginActivity.this, "请输入正确的号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                password = pwdEdit.getText().toString();
                if (InputValidator.isPassword(password)) {

                } else {
                    Toast.makeText(LoginActivity.this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Credentials are saved before the reply arrives, so even a failed login leaves
                // them prefilled the next time.
                MlectureApi.getInstance().login(phoneNum, password, LoginActivity.this, LoginActivity.this);
                AppPrefs.putValue(LoginActivity.this, "phone", phoneNum);
                AppPrefs.putValue(LoginActivity.this, "pwd", password);
                progressDialog.show();
            }
        }
    }

    @Override
    public void onResult(String response) {
        String status = "";
        try {
            JSONObject jso = new JSONObject(response);
            // Success means "retcode" equals "0"; if parsing throws, status stays "" and the
            // failure branch runs.
            status = JsonUtils.getString(jso, "retcode", "");

            // The token and profile fields all come from the "data" object and are written before
            // retcode is checked. An exception partway through skips the remaining writes.
            ApiConstants.accessToken = JsonUtils.getStringFromJson(JsonUtils.getString(jso, "data", ""), "token", "");
            AppPrefs.putValue(LoginActivity.this, "token", ApiConstants.accessToken);
            CloudPrefs.put(LoginActivity.this, "avatar", JsonUtils.getStringFromJson(JsonUtils.getString(jso, "data", ""), "avatar", ""));
            CloudPrefs.put(LoginActivity.this, "auther", JsonUtils.getStringFromJson(JsonUtils.getString(jso, "data", ""), "name", ""));
            CloudPrefs.put(LoginActivity.this, "city", JsonUtils.getStringFromJson(JsonUtils.getString(jso, "data", ""), "city", ""));
            CloudPrefs.put(LoginActivity.this, "category", JsonUtils.getStringFromJson(JsonUtils.getString(jso, "data", ""), "prefer_cat", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (status.equals("0")) {

            // Directories are created and the session is set up for this phone number before
            // saveIcon writes into them and MainActivity opens.
            StoragePaths.getInstance().createDirs();
            StoragePaths.getInstance().initSession(phoneNum);
            saveIcon();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            MiverixApplication.removeActivity(LoginActivity.this);
            progressDialog.hide();
            finish();
        } else {
            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            progressDialog.hide();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the dialog whenever the screen closes; progressDialog must already exist, so this
        // relies on initViews having run.
        progressDialog.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reset screen returns result code 1 with the new "password"; the register screen
        // returns 2 with "phoneNumText" and "pwdText".
        if (requestCode == requestResetPwd && resultCode == 1) {
            pwdEdit.setText(data.getStringExtra("password"));
        }
        if (requestCode == requestRegister && resultCode == 2) {
            phoneEdit.setText(data.getStringExtra("phoneNumText"));
            pwdEdit.setText(data.getStringExtra("pwdText"));
        }
    }
}
