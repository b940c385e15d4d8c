/*
 * Exercises the account part of the main screen's side drawer, starting each test from a fresh
 * first launch with the drawer open. Actions that go through other screens, such as login, payment
 * or deleting the account, end with resumeMain, which pauses and resumes the kept controller; the
 * checks after it rely on the drawer showing the new account state after that resume. Account
 * records live in the "yypay_account" preferences under the device IMEI, so removing that entry
 * turns a logged-in state into an expired one. Drawer state is read through isShown, so a view
 * counts only when it and all of its ancestors are visible.
 */
package com.alvenor.mlwaterimg.wxapi;

import static com.alvenor.mlwaterimg.AppDriver.app;
import static com.alvenor.mlwaterimg.AppDriver.becomeMember;
import static com.alvenor.mlwaterimg.AppDriver.click;
import static com.alvenor.mlwaterimg.AppDriver.idle;
import static com.alvenor.mlwaterimg.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alvenor.mlwaterimg.AD.FirstActivity;
import com.alvenor.mlwaterimg.AppDriver;
import com.alvenor.mlwaterimg.Activity.MainActivity;
import com.alvenor.mlwaterimg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The account in the drawer, driven from the main screen as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The controller is kept so that returning from another screen can be imitated by pausing and
     * resuming the same instance.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    /** First launch, agreement accepted, main screen with its drawer open (controller kept for resume). */
    @Before
    public void startMain() {
        // On first launch this screen shows the agreement dialog, which must be accepted before
        // the main screen starts.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Dialog agreement = AppDriver.dialog();
        ((CheckBox) agreement.findViewById(R.id.id_checkbox)).setChecked(true);
        agreement.findViewById(R.id.tv_sure).performClick();
        // The main screen is built from the intent FirstActivity started, so it sees the same
        // extras as in a real launch.
        mController = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        mMain = mController.get();
        // Tapping "返回" is what opens the drawer; the assertion below confirms it.
        click(mMain, "返回");
        // the drawer slides in frame by frame: draw the frames a screen would
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Thirty steps of 20 ms give 600 ms of animation time, with a draw after each step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            mMain.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) mMain.findViewById(R.id.id_drawlayout)).isDrawerOpen(Gravity.START));
    }

    private void resumeMain() {
        // Pause then resume is what a return from LoginActivity or the pay screen does to the main
        // screen; idle then runs the work that resume posted.
        mController.pause().resume();
        idle();
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    /**
     * isShown is false when the view or any ancestor is not visible, so it reflects what a user
     * can actually see.
     */
    private boolean shown(int id) {
        return mMain.findViewById(id).isShown();
    }

    /**
     * Logged out means the placeholder name "登录账号" and the login row only, with none of the id,
     * member, logout or delete rows.
     */
    private void assertLoggedOut() {
        assertEquals("登录账号", text(R.id.id_user_name));
        assertTrue(shown(R.id.id_login_layout));
        assertFalse(shown(R.id.id_user_id_layout) || shown(R.id.id_vip_layout)
                || shown(R.id.id_login_out) || shown(R.id.id_del_user));
    }

    /** Taps the login row, logs in on LoginActivity and comes back to the main screen. */
    private void login() {
        click(mMain, "登录账号");
        Activity login = AppDriver.next(mMain);
        assertTrue(login instanceof LoginActivity);
        // The login button needs no typed credentials here; tapping it logs in and finishes the
        // login screen.
        login.findViewById(R.id.yypay_bt_login).performClick();
        assertTrue(login.isFinishing());
        resumeMain();
    }

    /**
     * Returns the newest alert, which may be null or already dismissed; callers that need to tell
     * these apart check for both.
     */
    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Membership is written first and the screen resumed after, so the drawer shows the new
     * expiry.
     */
    private void setMember(String offTime) {
        becomeMember(offTime);
        resumeMain();
    }

    @Test
    public void loginShowsTheUserAndCopiesTheId() {
        assertLoggedOut();
        login();
        // The displayed user id is the device IMEI as returned by PhoneUtil.
        String id = PhoneUtil.getIMEI(app());
        assertEquals(id, text(R.id.id_user_id));
        assertEquals("普通用户", text(R.id.id_offtime));
        assertTrue(shown(R.id.id_vip_layout) && shown(R.id.id_login_out) && shown(R.id.id_del_user));
        assertFalse(shown(R.id.id_vip_yes));

        mMain.findViewById(R.id.id_user_id_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts exactly the displayed id on the clipboard as the first clip item.
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ID复制成功！", toast());
    }

    @Test
    public void memberAreaLeadsToLoginThenToUnpaidBilling() {
        // While logged out, the member row opens login instead of the pay screen.
        mMain.findViewById(R.id.id_vip_layout).performClick();
        assertTrue(AppDriver.next(mMain) instanceof LoginActivity);

        login();
        mMain.findViewById(R.id.id_vip_layout).performClick();
        Activity pay = AppDriver.next(mMain);
        assertTrue(pay instanceof PayVIPActivity);
        // Without a completed payment the pay button only shows the toast; membership stays off
        // and the drawer still shows "普通用户".
        pay.findViewById(R.id.yypay_bt_pay).performClick();
        assertEquals("支付未成功，会员未开通", toast());
        assertFalse(YYPaySDK.getVip(app()));
        pay.finish();
        resumeMain();
        assertEquals("普通用户", text(R.id.id_offtime));
        assertTrue(shown(R.id.id_vip_layout));

        // For a non-member this tool opens an alert whose positive button, "开通会员", leads to the
        // pay screen.
        click(mMain, "水印擦除");
        Button open = alert().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("开通会员", open.getText().toString());
        open.performClick();
        idle();
        assertTrue(AppDriver.next(mMain) instanceof PayVIPActivity);
    }

    @Test
    public void logoutAsksThenShowsTheLoggedOutDrawer() {
        login();
        click(mMain, "退出登录");
        Dialog sure = AppDriver.dialog();
        assertEquals("您是否要退出登录么？", ((TextView) sure.findViewById(R.id.tv_text)).getText().toString());
        // Confirming the custom dialog closes it and logs out.
        sure.findViewById(R.id.tv_sure).performClick();
        idle();
        assertFalse(sure.isShowing());
        assertLoggedOut();
    }

    @Test
    public void deleteUserRemovesTheAccountAndLogsOut() {
        login();
        click(mMain, "注销账号");
        Activity del = AppDriver.next(mMain);
        assertTrue(del instanceof DelUserActivity);
        // The delete button asks again in an alert; only its positive button deletes the account
        // and finishes the screen.
        del.findViewById(R.id.yypay_bt_del).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(del.isFinishing());
        // Deleting removes the account entry stored under the IMEI key.
        assertNull(app().getSharedPreferences("yypay_account", Context.MODE_PRIVATE)
                .getString(PhoneUtil.getIMEI(app()), null));
        resumeMain();
        assertLoggedOut();
        // After deletion no alert may be left showing, whether or not one was ever created.
        assertTrue(alert() == null || !alert().isShowing());
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        login();
        // commit writes synchronously, so the resume below already sees the account entry missing
        // while the screen still believes it is logged in.
        app().getSharedPreferences("yypay_account", Context.MODE_PRIVATE).edit()
                .remove(PhoneUtil.getIMEI(app())).commit();
        resumeMain();
        assertEquals("您的登录信息已过期，请重新登录！", message(alert()));
        assertLoggedOut();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The expiry alert's button starts LoginActivity from the application context, so it is
        // read from the application's shadow rather than the activity's.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkLoginOpensLoginOnlyWhenLoggedOut() {
        // checkLogin returns true when it had to open the login screen, and false when a user is
        // already logged in and nothing is started.
        assertTrue(YYPaySDK.getInstance().checkLogin(mMain));
        assertTrue(AppDriver.next(mMain) instanceof LoginActivity);
        login();
        assertFalse(YYPaySDK.getInstance().checkLogin(mMain));
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void memberDrawerShowsTheExpiry() {
        // A member until 2100-01-01 is shown as permanent; the 2030-05-01 case shows that other
        // dates are printed as stored.
        setMember("2100-01-01");
        assertEquals("到期时间：永久会员", text(R.id.id_offtime));
        assertTrue(shown(R.id.id_vip_yes));
        assertFalse(shown(R.id.id_vip_layout));
        setMember("2030-05-01");
        assertEquals("到期时间：2030-05-01", text(R.id.id_offtime));
    }
}
