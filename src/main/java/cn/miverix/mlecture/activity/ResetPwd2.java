/*
 * Second step of a password reset: shows the phone number passed in the "phone" extra and takes
 * the SMS code and a new password. xUtils injects the layout and views and routes the three
 * buttons to onclick. The resetPassword reply arrives in onResult, which on retcode "0" returns
 * the new password to the caller with result code 1 and closes the screen.
 */
package cn.miverix.mlecture.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

@ContentView(R.layout.activity_reset_pwd2)
public class ResetPwd2 extends BaseActivity implements HttpCallback{
    @ViewInject(R.id.et_auth_code)
    private EditText edcode;//验证码
    @ViewInject(R.id.et_pwd)
    private EditText edpwd;//密码
    @ViewInject(R.id.title)
    private TextView title;
    /**
     * Read from the displayed text view, not from the intent, each time a button is pressed.
     */
    private String phoneNum;
    @ViewInject(R.id.tv_phone_num)
    private TextView text_phone_numm;
    @ViewInject(R.id.resend)
    private TimeButton resend;

    private void initViews(){
        title.setText("重置密码");
        Intent intent = getIntent();
        text_phone_numm.setText(intent.getStringExtra("phone"));
    }
    @Event(value = {R.id.left_btn,R.id.resend,R.id.btn_confirm},type = View.OnClickListener.class)
private void onclick(View v){
    switch (v.getId()){
        case R.id.left_btn:
            finish();
            break;
        case R.id.btn_confirm: //确定重置密码
              // The number is whatever initViews displayed; an invalid one blocks the reset.
              phoneNum = text_phone_numm.getText().toString();
               if(!InputValidator.isPhoneNumber(phoneNum)){
                   Toast.makeText(ResetPwd2.this, "请输入正确的号码", Toast.LENGTH_SHORT).show();
                   break;
               }
               String code = edcode.getText().toString();
               // Checks run in the order phone, code, password; the first failing check shows its
               // toast and no request is sent.
               if(!InputValidator.isFourDigitCode(code)){
                   Toast.makeText(ResetPwd2.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                   break;
               }
               String pwd = edpwd.getText().toString();
               if(!InputValidator.isPassword(pwd)){
                   Toast.makeText(ResetPwd2.this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                   break;
               }
               // This activity is both context and callback, so the reply goes to onResult.
               MlectureApi.getInstance().resetPassword(phoneNum,pwd,code,this,this);
            break;
        case R.id.resend://重发验证码
               phoneNum = text_phone_numm.getText().toString();
               if(!InputValidator.isPhoneNumber(phoneNum)){
                  // An invalid number here shows an account-not-found message and starts no
                  // countdown.
                  Toast.makeText(ResetPwd2.this,"账户不存在！",Toast.LENGTH_SHORT).show();
                   break;
               }
               MlectureApi.getInstance().sendSmsCode(phoneNum, this);
               // The 90000 ms duration gives a 90 second wait before another code can be
               // requested.
               resend.setCountingText("秒后重新获取").setNormalText("发送验证码").setDuration(90000);//90s 间隔时间
            break;
        default:
            break;
    }
}
    /*
   * 重置密码的回调
   */
    @Override
    public void onResult(String response) {
        // Stays empty when the reply is not JSON, which falls through to the failure toast.
        String reCode ="";
        try{
            JSONObject jsonObject = new JSONObject(response);
            reCode = JsonUtils.getString(jsonObject,"retcode","");
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Only the reset reply comes here: the SMS request hands its reply to no callback.
        if(reCode.equals("0")){
            Toast.makeText(ResetPwd2.this,"重置成功",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ResetPwd2.this, LoginActivity.class);
            // The password field is read again when the reply arrives, so edits made while waiting
            // change what is returned.
            intent.putExtra("password", edpwd.getText().toString());
            setResult(1, intent);
            finish();
        }else {
            Toast.makeText(ResetPwd2.this,"重置失败",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because the injected fields are null until then.
        x.view().inject(this);
        initViews();
        edcode.setFocusableInTouchMode(true);
        edcode.requestFocus();
        final Timer timer = new Timer();
        // After 500 ms the code field gets the keyboard; the task runs on the timer's thread and
        // cancels the timer after its one run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edcode.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edcode, 0);
                timer.cancel();
            }

        }, 500);
    }
}
