/*
 * Robolectric tests that drive the login, register, password reset and version check screens end
 * to end. Each test runs against a server started in setUp and stopped in tearDown. Tests read the
 * server's smsCodes map to type in the code a screen asked for, and they check its users map and
 * set its latestVersion, tip and forceUpdate fields. Results of started activities are fed back by
 * hand with receiveResult, because Robolectric does not run the started activity itself. setUp
 * sets AppState's activityCount to 1; only the version check tests reset it to 0, and only they
 * expect an update dialog.
 */
package cn.miverix.mlecture;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import cn.miverix.mlecture.activity.LoginActivity;
import cn.miverix.mlecture.activity.MainActivity;
import cn.miverix.mlecture.activity.RegisterActivity2;
import cn.miverix.mlecture.activity.ResetPwd2;
import cn.miverix.mlecture.common.ApiConstants;
import cn.miverix.mlecture.utils.AppPrefs;
import cn.miverix.mlecture.utils.AppState;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One phone number is used in every test, and the duplicate registration check relies on it
     * staying the same.
     */
    private static final String PHONE = "13800000001";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppState.getInstance().activityCount = 1;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * The phone is typed on the login screen first, because the register screen is expected to
     * receive it through the started intent.
     */
    private RegisterActivity2 openRegister(LoginActivity login) throws InterruptedException {
        type(login, R.id.phone, PHONE);
        StandIn.click(login.findViewById(R.id.register));
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity2.class, intent).setup().get();
    }

    /**
     * Full registration, used as setup by other tests. It returns once the register screen is
     * finishing.
     */
    private void register(String password) throws Exception {
        RegisterActivity2 register = openRegister(login());
        StandIn.click(register.findViewById(R.id.btn_send_phone_num));
        StandIn.await(() -> server.smsCodes.get(PHONE) != null);
        type(register, R.id.et_auth_code, server.smsCodes.get(PHONE));
        type(register, R.id.et_pwd, password);
        StandIn.click(register.findViewById(R.id.btn_register));
        StandIn.await(register::isFinishing);
    }

    @Test
    public void registerSendsCodeCountsDownAndFillsLogin() throws Exception {
        LoginActivity login = login();
        RegisterActivity2 register = openRegister(login);
        assertEquals(PHONE, text(register, R.id.et_ph_num));
        Button send = register.findViewById(R.id.btn_send_phone_num);
        StandIn.click(send);
        assertFalse(send.isEnabled());
        // Checked right after the click with no idling, so the first number appears without delay.
        // The two one-second idles of the main looper then take it from 90 to 88.
        assertEquals("90秒后重新获取", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("88秒后重新获取", send.getText().toString());

        StandIn.await(() -> server.smsCodes.get(PHONE) != null);
        type(register, R.id.et_auth_code, server.smsCodes.get(PHONE));
        type(register, R.id.et_pwd, "secret1");
        StandIn.click(register.findViewById(R.id.btn_register));
        StandIn.await(register::isFinishing);
        // Result code 2 is fed back to LoginActivity, which fills in its phone and password
        // fields.
        assertEquals(2, shadowOf(register).getResultCode());
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity2.class), 2, shadowOf(register).getResultIntent());
        assertEquals(PHONE, text(login, R.id.phone));
        assertEquals("secret1", text(login, R.id.pwd));
    }

    @Test
    public void registerRefusesWrongCodeAndKnownPhone() throws Exception {
        RegisterActivity2 register = openRegister(login());
        StandIn.click(register.findViewById(R.id.btn_send_phone_num));
        StandIn.await(() -> server.smsCodes.get(PHONE) != null);
        // Picks a code that surely differs from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        String wrong = server.smsCodes.get(PHONE).equals("0000") ? "1111" : "0000";
        type(register, R.id.et_auth_code, wrong);
        type(register, R.id.et_pwd, "secret1");
        StandIn.click(register.findViewById(R.id.btn_register));
        StandIn.await(() -> "错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused code must not create an account.
        assertTrue(server.users.isEmpty());

        // Cleared so that register waits for a fresh code instead of finding the old one at once.
        server.smsCodes.clear();
        register("secret1");
        RegisterActivity2 again = openRegister(login());
        StandIn.click(again.findViewById(R.id.btn_send_phone_num));
        StandIn.await(() -> server.smsCodes.get(PHONE) != null);
        type(again, R.id.et_auth_code, server.smsCodes.get(PHONE));
        type(again, R.id.et_pwd, "other22");
        StandIn.click(again.findViewById(R.id.btn_register));
        StandIn.await(() -> "号码已经注册，请输入新的手机号".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // With the server down, the same click must fail with the "错误" toast.
        server.stop();
        StandIn.click(again.findViewById(R.id.btn_register));
        StandIn.await(() -> "错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void loginKeepsTokenAndOpensHome() throws Exception {
        register("secret1");
        LoginActivity login = login();
        type(login, R.id.phone, PHONE);
        type(login, R.id.pwd, "secret1");
        StandIn.click(login.findViewById(R.id.pwd));
        // Login is started by ENTER on the password field, not by the login button.
        login.findViewById(R.id.pwd).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        login.findViewById(R.id.pwd).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        StandIn.await(login::isFinishing);
        // Gives the background work time to post its results, then runs them on the main looper.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ApiConstants.accessToken.isEmpty());
        assertEquals(ApiConstants.accessToken, AppPrefs.get(login, "token", ""));
        int homes = 0;
        // Drains every started intent. Exactly one may target MainActivity, so the home screen is
        // not opened twice.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            homes += next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, homes);
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        register("secret1");
        LoginActivity login = login();
        type(login, R.id.phone, "");
        StandIn.click(login.findViewById(R.id.btn_login));
        // Empty-field checks happen on the click itself, with no server call, and they shake the
        // field with an animation.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        assertNotNull(login.findViewById(R.id.phone).getAnimation());
        type(login, R.id.phone, PHONE);
        type(login, R.id.pwd, "");
        StandIn.click(login.findViewById(R.id.btn_login));
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNotNull(login.findViewById(R.id.pwd).getAnimation());

        type(login, R.id.pwd, "wrong99");
        StandIn.click(login.findViewById(R.id.btn_login));
        StandIn.await(() -> "登录失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        // Resets toasts so the next await cannot pass on the earlier, identical failure text.
        ShadowToast.reset();
        server.stop();
        StandIn.click(login.findViewById(R.id.btn_login));
        StandIn.await(() -> "登录失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void resetPasswordThenLoginWithIt() throws Exception {
        register("secret1");
        LoginActivity login = login();
        type(login, R.id.phone, PHONE);
        StandIn.click(login.findViewById(R.id.forget_pwd));
        Intent intent = shadowOf(login).getNextStartedActivity();
        ResetPwd2 reset = Robolectric.buildActivity(ResetPwd2.class, intent).setup().get();
        assertEquals(PHONE, text(reset, R.id.tv_phone_num));
        StandIn.click(reset.findViewById(R.id.resend));
        StandIn.await(() -> server.smsCodes.get(PHONE) != null);
        assertFalse(reset.findViewById(R.id.resend).isEnabled());
        type(reset, R.id.et_auth_code, server.smsCodes.get(PHONE));
        type(reset, R.id.et_pwd, "newpass2");
        StandIn.click(reset.findViewById(R.id.btn_confirm));
        StandIn.await(reset::isFinishing);
        // Feeds the reset result back to login by hand, which puts the new password into its
        // field.
        shadowOf(login).receiveResult(intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals("newpass2", text(login, R.id.pwd));

        // Login with the new password must now succeed.
        StandIn.click(login.findViewById(R.id.btn_login));
        StandIn.await(login::isFinishing);

        // A new reset screen from the same intent. With the server stopped, confirm must show
        // "重置失败" whatever code is typed.
        reset = Robolectric.buildActivity(ResetPwd2.class, intent).setup().get();
        type(reset, R.id.et_auth_code, "1234");
        type(reset, R.id.et_pwd, "newpass3");
        server.stop();
        StandIn.click(reset.findViewById(R.id.btn_confirm));
        StandIn.await(() -> "重置失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void versionCheckShowsOptionalUpdateOncePerDay() throws Exception {
        server.latestVersion = "2.1.0";
        server.tip = "新版本";
        // activityCount 0 lets the version check run when LoginActivity starts.
        AppState.getInstance().activityCount = 0;
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本", shadowOf(dialog).getMessage().toString());
        // Declining stores today as a yyyyMMdd number, compared below against the same format.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals(today, AppPrefs.get(first.get(), "updateDate", 0L));

        // Stopping the only activity brings the count back to 0, so starting it again runs the
        // check again. Resetting ShadowAlertDialog clears the first dialog, so the null check
        // below sees only new ones.
        first.pause().stop();
        ShadowAlertDialog.reset();
        assertEquals(0, AppState.getInstance().activityCount);
        first.start();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog appears again on the same day after declining.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void versionCheckShowsForcedUpdate() throws Exception {
        server.latestVersion = "3.0.0";
        server.forceUpdate = true;
        AppState.getInstance().activityCount = 0;
        login();
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // Forced mode sets no negative button, and AlertDialog hides a button it was given no text
        // for as GONE.
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
