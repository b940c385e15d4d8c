/*
 * Robolectric tests that start the app through the launcher and its agreement dialog, then drive
 * the main screen by tapping views by their shown text. They check the outcome through toasts, the
 * drawer's state and the intents the screen starts. Each read of the started-intent queue consumes
 * one entry, so every check must follow its own tap, in order. The private helpers advance the
 * looper while drawing frames so the drawer can finish sliding, and they unwrap share choosers.
 */
package com.alvenor.mlwaterimg.Activity;

import static com.alvenor.mlwaterimg.AppDriver.app;
import static com.alvenor.mlwaterimg.AppDriver.click;
import static com.alvenor.mlwaterimg.AppDriver.find;
import static com.alvenor.mlwaterimg.AppDriver.idle;
import static com.alvenor.mlwaterimg.AppDriver.idleUntil;
import static com.alvenor.mlwaterimg.AppDriver.next;
import static com.alvenor.mlwaterimg.AppDriver.startMain;
import static com.alvenor.mlwaterimg.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.alvenor.mlwaterimg.AD.ADSDK;
import com.alvenor.mlwaterimg.R;
import com.alvenor.mlwaterimg.wxapi.AboutUsActivity;
import com.alvenor.mlwaterimg.wxapi.PhoneUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The main screen, its drawer and the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Takes the oldest intent main has started and not yet read, removing it from the queue; it
     * throws a NullPointerException if nothing was started.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Lets the screen draw frames for a second, as it would while the drawer slides. */
    private static void frames(MainActivity main) {
        // DrawerLayout moves its slide forward from computeScroll, which runs during draw, so only
        // advancing the looper clock would leave the drawer where it was.
        View decor = main.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Twenty steps of 50 ms make one second of looper time, with one full window draw after
        // each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
        }
    }

    /** The chooser main started last, and the ACTION_SEND it wraps. */
    private static Intent chooser(MainActivity main) {
        // This consumes the started intent, and the assertion fails if main's last start was not a
        // chooser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void mainScreenShowsTheToolsOpensDrawerAndHistoryAndExitsOnDoubleBack() {
        MainActivity main = startMain();
        final GridView grid = main.findViewById(R.id.id_gridview);
        // Each tool gets its own cell, and every ToolTypeEnum name must appear in one of them.
        assertEquals(8, grid.getChildCount());
        for (ToolTypeEnum tool : ToolTypeEnum.values()) {
            assertNotNull(tool.getName(), find(grid, tool.getName()));
        }
        // The icon of the eighth cell is filled in by work posted back from another thread, so the
        // looper is idled until it arrives.
        idleUntil(() -> ((ImageView) grid.getChildAt(7).findViewById(R.id.id_img)).getDrawable() != null);

        // Tapping the view showing "返回" opens the drawer, and frames lets the slide finish before
        // the drawer is checked.
        click(main, "返回");
        frames(main);
        DrawerLayout drawer = main.findViewById(R.id.id_drawlayout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        click(main, "历史记录");
        assertEquals(HistoryActivity.class.getName(), started(main));

        // With no active network, tapping a tool must show the toast and start nothing; the queue
        // is empty here because started already read the history intent.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        click(grid, "批量旋转");
        assertEquals("请先打开网络", toast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // The first back only closes the open drawer and does not arm the exit.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        // The second back only arms the exit with a toast; the third comes with no clock advance
        // and finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirPagesAndIntents() {
        MainActivity main = startMain();
        click(main, "关于我们");
        AboutUsActivity about = (AboutUsActivity) next(main);
        assertNotNull(find(about.getWindow().getDecorView(),
                "版本号：" + PhoneUtil.getVersion()));

        // The service agreement and privacy pages are both read from ADSDK.HOST, and each tap's
        // intent is taken from the queue before the next tap.
        click(main, "服务协议");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ADSDK.HOST + "/server.html", page.getStringExtra("url"));
        click(main, "隐私政策");
        page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ADSDK.HOST + "/private.html", page.getStringExtra("url"));

        click(main, "检查更新");
        assertEquals("已经是最新版本！", toast());

        // The feedback mail body must carry the device brand, model, Android release and the ID
        // from PhoneUtil.getIMEI.
        click(main, "意见反馈");
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        for (String fact : new String[]{Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, PhoneUtil.getIMEI(app())}) {
            assertTrue(fact, body.contains(fact));
        }

        click(main, "分享应用");
        assertTrue(chooser(main).getStringExtra(Intent.EXTRA_TEXT).contains(app().getPackageName()));
        // 退出 is not tapped: MyApp.exit() calls System.exit(0).
    }

    @Test
    public void channelBuildShowsTheTwoShareListItems() {
        // mIsGDT is static, so the finally block restores it for the tests that follow, even when
        // an assertion fails.
        ADSDK.mIsGDT = true;
        try {
            MainActivity main = startMain();
            // With the flag on, the channel layout is shown in place of the login layout.
            assertEquals(View.VISIBLE, main.findViewById(R.id.id_gdt_layout).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.id_login_layout).getVisibility());
            for (String item : new String[]{"分享列表", "分享给好友"}) {
                click(main, item);
                assertTrue(chooser(main).getStringExtra(Intent.EXTRA_TEXT).contains(app().getPackageName()));
            }
        } finally {
            ADSDK.mIsGDT = false;
        }
    }

    @Test
    public void longPressOnTheAvatarOpensTheDebugScreen() {
        MainActivity main = startMain();
        main.findViewById(R.id.img_user_logo).performLongClick();
        // The long click may post its start, so the looper is idled before next reads the started
        // activity.
        idle();
        mlwaterYYUserActivity001 debug = (mlwaterYYUserActivity001) next(main);
        String info = ((TextView) debug.findViewById(R.id.id_info)).getText().toString();
        assertTrue(info, info.startsWith("设备ID：" + PhoneUtil.getIMEI(app())));
        // No test code has written the member flag here, so the debug screen reports that the user
        // is not a member.
        assertTrue(info, info.contains("会员：false"));
    }
}
