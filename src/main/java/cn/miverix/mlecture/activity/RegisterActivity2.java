/*
 * Second sign-up step: takes a phone number from the "phoneNum" extra, requests an SMS code and
 * submits phone, code and password. xUtils injects the layout and views and routes the three
 * buttons to onViewClick. Each button validates its fields in order and stops at the first failure
 * with a toast. The signUp reply arrives in onResult; on retcode "0" the phone and password go
 * back to the caller with result code 2 and the screen closes.
 */
package cn.miverix.mlecture.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.miverix.mlecture.R;
import cn.miverix.mlecture.callback.HttpCallback;
import cn.miverix.mlecture.net.MlectureApi;
import cn.miverix.mlecture.utils.InputValidator;
import cn.miverix.mlecture.utils.JsonUtils;
import cn.miverix.mlecture.widget.TimeButton;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register2)
public class RegisterActivity2 extends BaseActivity implements  HttpCallback {
    @ViewInject(R.id.title)
    private TextView title;// 头部标题
    @ViewInject(R.id.et_ph_num)
    private EditText phNumEdt;//手机号码
    @ViewInject(R.id.et_auth_code)
    private EditText authCodeEdt;//验证码
    @ViewInject(R.id.et_pwd)
    private EditText pwdEdt;//密码
    @ViewInject(R.id.tv_link)
    private TextView textView;
    @ViewInject(R.id.btn_send_phone_num)
    private TimeButton btnSendPhoneNum;
    /**
     * Kept as fields so onResult can return the exact values that were submitted.
     */
    private String phoneNum;
    private String password;

    private void initViews() {
        title.setText("注册新用户");
        phoneNum = getIntent().getStringExtra("phoneNum");
        phNumEdt.setText(phoneNum);
        // Lets links inside this text respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Event(value = {R.id.left_btn,R.id.btn_send_phone_num, R.id.btn_register},type = View.OnClickListener.class)//定位控件
    private void onViewClick(View view) {
        switch (view.getId()) {
            // back
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_send_phone_num:
                phoneNum = phNumEdt.getText().toString();
                // An invalid number sends no request and starts no countdown.
                if (!InputValidator.isPhoneNumber(phoneNum)) {
                    Toast.makeText(RegisterActivity2.this,"请输入正确的号码",Toast.LENGTH_SHORT).show();
                    break;
                }
                Log.d("pelor", "发送验证码");
                MlectureApi.getInstance().sendSmsCode(phoneNum,this);
                // Starts the button countdown after the request is sent; 90000 ms gives the 90
                // second wait.
                btnSendPhoneNum.setCountingText("秒后重新获取").setNormalText("发送验证码").setDuration(90000);// 90s 间隔时间
                break;
            case R.id.btn_register:
                phoneNum = phNumEdt.getText().toString();
                if (!InputValidator.isPhoneNumber(phoneNum)) {
                    Toast.makeText(RegisterActivity2.this,"请输入正确的号码",Toast.LENGTH_SHORT).show();
                    break;
                }
                String verifyCode = authCodeEdt.getText().toString();
                // Checks run in the order phone, code, password; e.g. a valid phone with a
                // three-digit code stops here with the code toast, and the password is never
                // checked.
                if(!InputValidator.isFourDigitCode(verifyCode)){
                    Toast.makeText(RegisterActivity2.this,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
                    break;
                }
                password = pwdEdt.getText().toString();
                if(!InputValidator.isPassword(password)) {
                    Toast.makeText(RegisterActivity2.this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                // This activity serves as both context and callback, so the reply comes to
                // onResult.
                MlectureApi.getInstance().signUp(phoneNum,password,verifyCode,this,this);
                break;
            default:
                break;
        }
    }
    @Override
    public void onResult(String response) {
        String reCode ="";
        try{
            JSONObject jsonObject = new JSONObject(response);
            // A reply that fails to parse leaves reCode empty, which falls through to the generic
            // error toast.
            reCode = JsonUtils.getString(jsonObject,"retcode","");
            Log.d("pelor","注册返回："+jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Only the sign-up reply comes here: the SMS request hands its reply to no callback.
        if(reCode.equals("0")){//注册成功
            Toast.makeText(RegisterActivity2.this,"注册成功",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(RegisterActivity2.this,LoginActivity.class);
            intent.putExtra("phoneNumText",phoneNum);
            intent.putExtra("pwdText",password);
            // Result code 2 with the phone and password lets the caller fill in its login fields.
            setResult(2,intent);
            finish();
        }else if(reCode.equals("101")){
            // Retcode "101" is handled as an already registered number.
            Toast.makeText(RegisterActivity2.this,"号码已经注册，请输入新的手机号",Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(RegisterActivity2.this,"错误",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initViews, since the annotated fields are null until then.
        x.view().inject(RegisterActivity2.this);
        initViews();
        phNumEdt.setFocusableInTouchMode(true);
        phNumEdt.requestFocus();
        final Timer timer = new Timer();
        // Shows the keyboard after 500 ms; the task runs on the Timer's own thread and cancels the
        // timer after its single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phNumEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phNumEdt, 0);
                timer.cancel();
            }

        }, 500);//0.5s 后弹出软键盘
    }

    @Override
    protected void onDestroy() {
        // Stops the button countdown before the activity is torn down.
        btnSendPhoneNum.clearTimer();//销毁时停止计时
        super.onDestroy();
    }
}
