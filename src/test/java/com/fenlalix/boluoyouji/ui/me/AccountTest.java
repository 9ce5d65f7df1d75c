/*
 * Drives the account screens through Robolectric: sign-up and password reset via AcFindPw1 then
 * AcFindPw3, login on AcLogin, QQ login with phone binding, and the settings rows. Results are
 * read from toasts, started intents and the user preferences. The static helpers chain screens by
 * starting each activity from the intent the previous one launched, and MeTabTest reuses them.
 * Server work finishes asynchronously, so every wait polls a condition through
 * TestSupport.idleUntil. SMS codes are read from StubServer.lastCode, and each account gets a
 * freshly generated phone number.
 */
package com.fenlalix.boluoyouji.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.TestSupport;
import com.fenlalix.boluoyouji.ui.MainAc;
import com.fenlalix.boluoyouji.utils.Tools;
import com.fenlalix.boluoyouji.utils.UploadCondition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.HashMap;

/** Login, sign-up, password reset, third-party login and the settings rows, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Counter appended to generated phone numbers, so two numbers made in the same run differ even
     * when their nanoTime part repeats.
     */
    private static int phones;

    @Before
    public void setUp() {
        // Every test calls TestSupport.server() first. Its returned base string is not needed
        // here.
        TestSupport.server();
    }

    static String newPhone() {
        // Builds 1390, then three digits of nanoTime mod 1000, then four digits of the counter.
        // For example, nanoTime ending in 042 on the fifth call gives 13900420005, which is 11
        // digits. Past 9999 calls, the counter part widens to five digits.
        return String.format("1390%03d%04d", (int) (System.nanoTime() % 1000), ++phones);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Re-targets the intent at cls whatever component it already names, keeping its extras,
        // and then runs the full create, start and resume lifecycle.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Sets the text directly. TextWatchers on the field still run, which the password-space check
     * below relies on.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the next screen the activity starts. */
    static Intent next(Activity a) {
        // A one-element array is used because the lambda cannot assign a local.
        // getNextStartedActivity removes the intent it returns, so each call to next yields the
        // following launch.
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    static void waitToast(String text) {
        // Only the most recent toast counts. A matching toast that has since been replaced by
        // another does not end the wait.
        TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sends the SMS code to the phone typed on the screen and types the code the server issued. */
    static void smsCode(Activity a, String phone) {
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.bt_send_capchar).performClick();
        // The code exists only after the send request has been handled, so the helper waits for it
        // before typing it.
        TestSupport.idleUntil(() -> stubserver.StubServer.lastCode(phone) != null);
        type(a, R.id.et_captcha, stubserver.StubServer.lastCode(phone));
    }

    /** AcFindPw1 in the given mode, then AcFindPw3 with the password; returns where AcFindPw3 goes. */
    static Intent setPassword(String mode, String phone, String password) {
        // The mode string travels in the id extra. The other overload asserts that AcFindPw1
        // forwards it unchanged to AcFindPw3.
        AcFindPw1 verify = start(AcFindPw1.class, new Intent().putExtra("id", mode));
        smsCode(verify, phone);
        return setPassword(verify, mode, password);
    }

    /**
     * Needs the phone number and SMS code already typed on the verify screen.
     */
    static Intent setPassword(AcFindPw1 verify, String mode, String password) {
        verify.findViewById(R.id.bt_next).performClick();
        Intent toPw3 = next(verify);
        assertEquals(AcFindPw3.class.getName(), toPw3.getComponent().getClassName());
        assertEquals(mode, toPw3.getStringExtra("id"));
        AcFindPw3 pw = start(AcFindPw3.class, toPw3);
        type(pw, R.id.et_pw, password);
        pw.findViewById(R.id.bt_next).performClick();
        // Returns whatever AcFindPw3 launches after the password is submitted. Callers expect
        // AcLogin with reg=success.
        return next(pw);
    }

    /** Logs in on AcLogin; returns the screen it starts (null if it stays). */
    static Intent login(String phone, String password) {
        AcLogin login = start(AcLogin.class, new Intent());
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pw, password);
        login.findViewById(R.id.bt_login).performClick();
        // Waits until infoview is no longer VISIBLE (value 0), which marks the request as
        // finished. Only then is the started intent read, and a null result means AcLogin stayed
        // open.
        TestSupport.idleUntil(() -> login.findViewById(R.id.infoview).getVisibility() != 0);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A new account, logged in through the screens. */
    static String loggedInUser(String password) {
        // Registers the new number through the sign-up screens and then logs it in, so the
        // preferences hold this user afterwards.
        String phone = newPhone();
        setPassword("注册", phone, password);
        assertEquals(MainAc.class.getName(), login(phone, password).getComponent().getClassName());
        return phone;
    }

    @Test
    public void registerWithSmsCode() {
        String phone = newPhone();
        AcLogin login = start(AcLogin.class, new Intent());
        login.findViewById(R.id.bt_header_right).performClick();
        // The header's right button opens the verify screen in sign-up mode, identified by the id
        // extra.
        assertEquals("注册", shadowOf(login).getNextStartedActivity().getStringExtra("id"));

        AcFindPw1 verify = start(AcFindPw1.class, new Intent().putExtra("id", "注册"));
        smsCode(verify, phone);
        // A wrong code is tried first. The screen must show a toast and start nothing.
        type(verify, R.id.et_captcha, "0");
        verify.findViewById(R.id.bt_next).performClick();
        waitToast("验证码错误");
        assertNull(shadowOf(verify).getNextStartedActivity());

        // The real code is typed into the same screen before the flow continues.
        type(verify, R.id.et_captcha, stubserver.StubServer.lastCode(phone));
        Intent toLogin = setPassword(verify, "注册", "secret1");
        assertEquals(AcLogin.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("success", toLogin.getStringExtra("reg"));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // AcLogin with reg=success ends the process (TravelsApplication.exit): the app is opened again to log in.
        assertEquals(MainAc.class.getName(), login(phone, "secret1").getComponent().getClassName());

        // A second sign-up with an already registered phone is refused at the send-code step.
        AcFindPw1 again = start(AcFindPw1.class, new Intent().putExtra("id", "注册"));
        type(again, R.id.et_phone, phone);
        again.findViewById(R.id.bt_send_capchar).performClick();
        waitToast("该手机已经注册");
    }

    @Test
    public void loginOkAndWrongPassword() {
        String phone = newPhone();
        setPassword("注册", phone, "secret1");

        // Both a wrong password and an unregistered phone keep AcLogin open, each with its own
        // toast.
        assertNull(login(phone, "wrong12"));
        assertEquals("用户名密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(login(newPhone(), "secret1"));
        assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());

        Intent main = login(phone, "secret1");
        assertEquals(MainAc.class.getName(), main.getComponent().getClassName());
        // MainAc is launched with the task cleared, so Back does not return to the login screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SharedPreferences sp = TestSupport.userPrefs(RuntimeEnvironment.getApplication());
        // A successful login stores IsLogin as the string "1", the phone number, and a non-empty
        // userid.
        assertEquals("1", sp.getString("IsLogin", ""));
        assertEquals(phone, sp.getString("phone", ""));
        assertTrue(!sp.getString("userid", "").isEmpty());

        // spaces typed into the password are dropped as they are typed, inner ones too
        AcLogin spaced = start(AcLogin.class, new Intent());
        type(spaced, R.id.et_pw, "sec ret1");
        assertEquals("secret1", ((EditText) spaced.findViewById(R.id.et_pw)).getText().toString());
    }

    @Test
    public void passwordReset() {
        String phone = newPhone();
        setPassword("注册", phone, "secret1");

        // Reset mode reuses the same two screens. Afterwards the old password must fail and the
        // new one must succeed.
        Intent toLogin = setPassword("找回密码", phone, "secret2");
        assertEquals(AcLogin.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("success", toLogin.getStringExtra("reg"));
        assertNull(login(phone, "secret1"));
        assertEquals(MainAc.class.getName(), login(phone, "secret2").getComponent().getClassName());

        // A reset for a number that was never registered fails when the code is requested.
        AcFindPw1 unknown = start(AcFindPw1.class, new Intent().putExtra("id", "找回密码"));
        type(unknown, R.id.et_phone, newPhone());
        unknown.findViewById(R.id.bt_send_capchar).performClick();
        waitToast("手机号不存在");
    }

    @Test
    public void thirdPartyLoginBindsPhoneOnce() throws Exception {
        // Profile handed to ShareSDK's test account. The gender 男 is expected to arrive as sex "1"
        // on the bind screen.
        HashMap<String, Object> qqUser = new HashMap<>();
        qqUser.put("nickname", "小波");
        qqUser.put("figureurl_qq_1", "http://127.0.0.1/qq.png");
        qqUser.put("gender", "男");
        // The QQ id is built from a fresh phone number, so each run starts with an unbound
        // account.
        ShareSDK.setTestAccount(QQ.NAME, "qq-" + newPhone(), qqUser);

        AcLogin login = start(AcLogin.class, new Intent());
        login.findViewById(R.id.ibt_login_qq).performClick();
        // An account with no bound phone goes to AcBindPhone with type "1".
        Intent toBind = next(login);
        assertEquals(AcBindPhone.class.getName(), toBind.getComponent().getClassName());
        assertEquals("1", toBind.getStringExtra("type"));
        assertEquals("1", toBind.getStringExtra("sex"));

        AcBindPhone bind = start(AcBindPhone.class, toBind);
        String phone = newPhone();
        // Binding a new phone with its SMS code ends at MainAc, logged in with that phone.
        smsCode(bind, phone);
        bind.findViewById(R.id.bt_next).performClick();
        assertEquals(MainAc.class.getName(), next(bind).getComponent().getClassName());
        SharedPreferences sp = TestSupport.userPrefs(RuntimeEnvironment.getApplication());
        assertEquals("1", sp.getString("IsLogin", ""));
        assertEquals(phone, sp.getString("phone", ""));
        String userId = sp.getString("userid", "");

        // Signed in again on a fresh phone: the phone is bound now, so no binding screen, and a route book of 发现 opens.
        sp.edit().clear().commit();
        // Reuses the openId that the first login passed to AcBindPhone, so the server sees the
        // same QQ user again.
        ShareSDK.setTestAccount(QQ.NAME, toBind.getStringExtra("openId"), qqUser);
        AcLogin again = start(AcLogin.class, new Intent());
        again.findViewById(R.id.ibt_login_qq).performClick();
        assertEquals(MainAc.class.getName(), next(again).getComponent().getClassName());
        // The userid matches the one from the first login, showing that the second login reached
        // the bound account.
        assertEquals(userId, sp.getString("userid", ""));
        assertEquals("1", sp.getString("IsLogin", ""));
        // Another user's journey through city 101 is opened as type "4". The test waits only for
        // the day list's adapter.
        String journeyId = RouteBookTest.newJourney(TestSupport.newUser(newPhone()), "101");
        AcMyRouteBook book = start(AcMyRouteBook.class, new Intent().putExtra("journeyId", journeyId).putExtra("type", "4"));
        TestSupport.idleUntil(() -> ((RecyclerView) book.findViewById(R.id.my_routebook_header_rv)).getAdapter() != null);
    }

    @Test
    public void settingsFeedbackAndAbout() {
        loggedInUser("secret1");
        AcSettings settings = start(AcSettings.class, new Intent());
        settings.findViewById(R.id.lbt_feedback).performClick();
        AcFeedback feedback = start(AcFeedback.class, shadowOf(settings).getNextStartedActivity());
        // Submitting with empty content is refused with a toast.
        feedback.findViewById(R.id.bt_commit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_content, "地图很好用");
        feedback.findViewById(R.id.bt_commit).performClick();
        // The feedback screen finishes itself once the submit goes through.
        TestSupport.idleUntil(feedback::isFinishing);

        settings.findViewById(R.id.lbt_about).performClick();
        AcAbout about = start(AcAbout.class, shadowOf(settings).getNextStartedActivity());
        ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.web));
        // The about page is loaded as HTML data with a base URL. The test waits for that call and
        // then checks that the data mentions 游记.
        TestSupport.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("游记"));
    }

    @Test
    public void settingsChangePassword() {
        String phone = loggedInUser("secret1");
        AcSettings settings = start(AcSettings.class, new Intent());
        settings.findViewById(R.id.lbt_change_pw).performClick();
        AcChangePw change = start(AcChangePw.class, shadowOf(settings).getNextStartedActivity());
        // Tries a wrong old password first, which shows a toast. Then the right one closes the
        // screen, and the new password must work at login.
        type(change, R.id.et_old_pw, "nope123");
        type(change, R.id.et_pw, "secret2");
        change.findViewById(R.id.bt_next).performClick();
        waitToast("原密码错误");
        type(change, R.id.et_old_pw, "secret1");
        change.findViewById(R.id.bt_next).performClick();
        TestSupport.idleUntil(change::isFinishing);
        assertEquals(MainAc.class.getName(), login(phone, "secret2").getComponent().getClassName());
    }

    @Test
    public void settingsLogOut() {
        loggedInUser("secret1");
        AcSettings settings = start(AcSettings.class, new Intent());
        settings.findViewById(R.id.bt_quit).performClick();
        // The quit button opens a confirm dialog. Its bt_ok returns to AcLogin with the task
        // cleared and sets IsLogin to "0".
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_ok).performClick();
        Intent toLogin = shadowOf(settings).getNextStartedActivity();
        assertEquals(AcLogin.class.getName(), toLogin.getComponent().getClassName());
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("0", TestSupport.userPrefs(RuntimeEnvironment.getApplication()).getString("IsLogin", ""));
    }

    @Test
    public void settingsVersionCheckAndDownload() {
        AcSettings settings = start(AcSettings.class, new Intent());
        settings.findViewById(R.id.lbt_update).performClick();
        // At the server's current version, the check only shows a toast.
        waitToast("当前已经是最新版本了");

        // A higher server version makes the check offer a download dialog. The finally block sets
        // 1.0.0 back even if the download wait fails.
        stubserver.StubServer.setVersion("9.0.0");
        try {
            settings.findViewById(R.id.lbt_update).performClick();
            TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // download_control starts the download. download_text reads 安装包下载完成 when it ends, and
            // the apk file must then be non-empty.
            dialog.findViewById(R.id.download_control).performClick();
            TextView title = (TextView) dialog.findViewById(R.id.download_text);
            TestSupport.idleUntil(() -> title.getText().toString().equals("安装包下载完成"));
            assertTrue(new File(Tools.getAppDir() + "/apk", "boluoyouji.apk").length() > 0);
        } finally {
            stubserver.StubServer.setVersion("1.0.0");
        }
    }

    @Test
    public void firstRunIntroGoesToLogin() {
        // The intro's start button goes to AcLogin and clears APP_IS_FIRST_RUN. The flag is read
        // with a default of true, so a missing key fails the check.
        VectorActivity intro = start(VectorActivity.class, new Intent());
        intro.findViewById(R.id.bt_start).performClick();
        assertEquals(AcLogin.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!TestSupport.userPrefs(intro).getBoolean("APP_IS_FIRST_RUN", true));
    }

    @Test
    public void uploadConditionAndRetry() {
        AcSettings settings = start(AcSettings.class, new Intent());
        settings.findViewById(R.id.lbt_upload).performClick();
        AcUploadCondition condition = start(AcUploadCondition.class, shadowOf(settings).getNextStartedActivity());
        // The "all" row starts selected. Picking the Wi-Fi row selects it, and UploadCondition
        // then reports 0.
        assertTrue(condition.findViewById(R.id.lbt_all).isSelected());
        condition.findViewById(R.id.lbt_wifi).performClick();
        assertTrue(condition.findViewById(R.id.lbt_wifi).isSelected());
        assertEquals(0, UploadCondition.getUploadCondition(condition));

        // Retry finishes the screen and sends the AcRetry.UPDATA broadcast. Reading get(0) relies
        // on nothing earlier in this test having broadcast.
        AcRetry retry = start(AcRetry.class, new Intent());
        retry.findViewById(R.id.bt_retry).performClick();
        assertTrue(retry.isFinishing());
        assertEquals(AcRetry.UPDATA, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
