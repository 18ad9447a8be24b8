/*
 * Drives the account screens end to end under Robolectric against the backend server from AppTest:
 * phone-code login, QQ login with phone binding, the account page with logout, nickname change and
 * avatar upload. Tests type into views and click. They then run the main looper until a screen
 * finishes or a toast or dialog appears, and check both the user stored in DataManager and the
 * server's record for the phone. Each test takes its own phone number, so it finds only the user
 * it created on the shared server.
 */
package com.selratra.ssx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.common.lib.bean.UserBean;
import com.common.lib.manager.DataManager;
import com.common.lib.utils.PrefUtil;
import com.selratra.ssx.activity.BindPhoneActivity;
import com.selratra.ssx.activity.LoginActivity;
import com.selratra.ssx.activity.MainActivity;
import com.selratra.ssx.activity.UpdateNickActivity;
import com.selratra.ssx.activity.UserInfoActivity;
import com.selratra.ssx.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class AccountTest extends AppTest {

    /**
     * Builds "156" followed by eight zero-padded digits taken from the microsecond clock modulo
     * 100,000,000. For example, 123456789012 µs gives "15656789012", an 11-digit number.
     */
    static String freshPhone() {
        return String.format("156%08d", System.nanoTime() / 1000 % 100_000_000);
    }

    /**
     * Returns null when no one is logged in, which the tests assert after a failed login and after
     * logout.
     */
    static UserBean me() {
        return DataManager.Companion.getInstance().getMyInfo();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private <T extends Activity> T awaitNext(Class<T> cls) {
        // Screens are requested asynchronously, so this waits for the request before next() reads
        // it; next() would fail at once if no intent had arrived yet.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(cls);
    }

    /** Sends the code from the screen (tapping twice), then logs in (LoginActivity) or binds (BindPhoneActivity) with it. */
    private static void codeLogin(Activity a, String phone, int okId) {
        type(a, R.id.etPhone, phone);
        long start = System.currentTimeMillis();
        click(a, R.id.tvSendCode);
        click(a, R.id.tvSendCode); // a second tap before the first tick leaves one countdown
        waitUntil(() -> text(a, R.id.tvSendCode).equals("58s"));
        // The label may read 58s only after more than 1.5 s of wall-clock time has passed since
        // the first tap.
        assertTrue(System.currentTimeMillis() - start > 1500);
        // Sending runs in the background, so the code stays null on the server until that request
        // arrives; the test takes the code from the server's record rather than from the screen.
        waitUntil(() -> server.lastCode(phone) != null);
        type(a, R.id.etCode, server.lastCode(phone));
        click(a, okId);
    }

    @Test
    public void phoneLoginStoresUserAndOpensMain() {
        String phone = freshPhone();
        LoginActivity login = start(LoginActivity.class, (Bundle) null);
        codeLogin(login, phone, R.id.tvLogin);
        // Login completes asynchronously, so the test waits for the screen to close before reading
        // the stored user and token.
        waitUntil(login::isFinishing);
        assertEquals(phone, me().getTelephone());
        assertEquals(server.userByPhone(phone).token, me().getToken());
        // Asserts that the last screen the app asked for is MainActivity, then starts it.
        next(MainActivity.class);
    }

    @Test
    public void loginChecksInputAndRejectsWrongCode() {
        LoginActivity login = start(LoginActivity.class, (Bundle) null);
        click(login, R.id.tvSendCode);
        assertEquals(login.getString(R.string.app_please_input_mobile), ShadowToast.getTextOfLatestToast());
        click(login, R.id.tvLogin);
        assertEquals(login.getString(R.string.app_please_input_mobile), ShadowToast.getTextOfLatestToast());
        // settle gives any request time to come back, so the null dialog check shows that empty
        // input opened neither a loading dialog nor an error dialog.
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        String phone = freshPhone();
        type(login, R.id.etPhone, phone);
        click(login, R.id.tvLogin);
        assertEquals(login.getString(R.string.app_please_input_code), ShadowToast.getTextOfLatestToast());

        click(login, R.id.tvSendCode);
        waitUntil(() -> server.lastCode(phone) != null);
        type(login, R.id.etCode, "0");
        click(login, R.id.tvLogin);
        // ProgressDialog extends AlertDialog, so the second condition skips the loading dialog and
        // the wait holds out for the error dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("wrong code", shadowOf(error).getMessage().toString());
        // A wrong code leaves no stored user and no server account for the phone, and the login
        // screen stays open.
        assertNull(me());
        assertNull(server.userByPhone(phone));
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqLoginBindsPhoneThenLogsInDirectly() {
        LoginActivity login = start(LoginActivity.class, (Bundle) null);
        click(login, R.id.tvQQLogin);
        // Tapping QQ opens the bind screen, and no user is stored yet.
        BindPhoneActivity bind = awaitNext(BindPhoneActivity.class);
        assertNull(me());

        String phone = freshPhone();
        codeLogin(bind, phone, R.id.tvOk);
        waitUntil(bind::isFinishing);
        // Binding finishes the bind screen and also the login screen beneath it. It stores the
        // phone under loginPhone, and the server records the account with type 1.
        assertTrue(login.isFinishing());
        assertEquals(phone, me().getTelephone());
        assertEquals(phone, PrefUtil.getString(bind, "loginPhone", ""));
        assertEquals(1, server.userByPhone(phone).type);
        next(MainActivity.class);

        // After logout, a second QQ login closes the login screen without a bind screen and signs
        // in as the same phone.
        DataManager.Companion.getInstance().logout();
        LoginActivity again = start(LoginActivity.class, (Bundle) null);
        click(again, R.id.tvQQLogin);
        waitUntil(again::isFinishing);
        assertEquals(phone, me().getTelephone());
        next(MainActivity.class);
    }

    @Test
    public void accountPageShowsUserAndLogsOut() {
        String phone = freshPhone();
        // login() signs in through the app's HTTP calls, without the login screen.
        UserBean user = login(phone);
        MainActivity main = start(MainActivity.class, (Bundle) null);
        // Taps the fifth child of the bottom bar. performClick returns true only when a click
        // listener ran.
        assertTrue(((ViewGroup) main.findViewById(R.id.llBottom)).getChildAt(4).performClick());
        idle();
        MineFragment mine = null;
        // Keeps the last MineFragment found among the activity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment) mine = (MineFragment) f;
        assertTrue(mine.getView().findViewById(R.id.llAccount).performClick());
        UserInfoActivity info = next(UserInfoActivity.class);
        String screen = screenText(info);
        // The assertion message is the screen's whole text, so a failure shows what was displayed.
        assertTrue(screen, screen.contains(user.getName()) && screen.contains(phone));

        click(info, R.id.tvLogout);
        assertNull(me());
        // Logout empties the stored "user" preference, finishes both the account screen and the
        // main screen, and opens login.
        assertEquals("", PrefUtil.getString(info, "user", ""));
        assertTrue(info.isFinishing() && main.isFinishing());
        next(LoginActivity.class);
    }

    @Test
    public void nicknameChangeReachesServerAndStoredUser() {
        String phone = freshPhone();
        String old = login(phone).getName();
        UserInfoActivity info = start(UserInfoActivity.class, (Bundle) null);
        click(info, R.id.llNick);
        UpdateNickActivity nick = next(UpdateNickActivity.class);
        // The nickname box starts out holding the current name.
        assertEquals(old, text(nick, R.id.etNick));

        type(nick, R.id.etNick, "");
        click(nick, R.id.tvOk);
        assertEquals(nick.getString(R.string.app_please_input_nick), ShadowToast.getTextOfLatestToast());
        // settle lets any stray request arrive before the name on the server is checked against
        // the old one.
        settle();
        assertFalse(nick.isFinishing());
        assertEquals(old, server.userByPhone(phone).name);

        // Including the phone makes the new name unique to this run's user.
        type(nick, R.id.etNick, "Nick " + phone);
        click(nick, R.id.tvOk);
        waitUntil(nick::isFinishing);
        assertEquals("Nick " + phone, server.userByPhone(phone).name);
        assertEquals("Nick " + phone, me().getName());
    }

    @Test
    public void avatarUploadSavesHeadpic() throws Exception {
        String phone = freshPhone();
        login(phone);
        UserInfoActivity info = start(UserInfoActivity.class, (Bundle) null);
        File jpeg = new File(info.getCacheDir(), "face.jpg");
        // A 16x16 RGB image with one red pixel, written as a JPEG into the screen's cache
        // directory.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xff0000);
        assertTrue(ImageIO.write(image, "jpg", jpeg));
        // Hands the file URI straight to the callback that receives a picked image.
        info.onGetImageWithUri(Uri.fromFile(jpeg));
        // Waits until the stored user has a headpic, which must then equal the server's value and
        // end in .jpg.
        waitUntil(() -> !me().getHeadpic().isEmpty());
        assertEquals(server.userByPhone(phone).headpic, me().getHeadpic());
        assertTrue(me().getHeadpic().endsWith(".jpg"));
    }
}
