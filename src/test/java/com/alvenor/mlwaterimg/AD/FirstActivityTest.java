package com.alvenor.mlwaterimg.AD;

import static com.alvenor.mlwaterimg.AppDriver.click;
import static com.alvenor.mlwaterimg.AppDriver.dialog;
import static com.alvenor.mlwaterimg.AppDriver.next;
import static com.alvenor.mlwaterimg.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvenor.mlwaterimg.Activity.MainActivity;
import com.alvenor.mlwaterimg.Activity.WebViewActivity;
import com.alvenor.mlwaterimg.AppDriver;
import com.alvenor.mlwaterimg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first launch, its agreement dialog and later launches. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    private static FirstActivity launch() {
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    @Test
    public void acceptNeedsTheCheckboxThenOpensMainAndLaterLaunchesSkipTheDialog() throws Exception {
        FirstActivity first = launch();
        Dialog agreement = dialog();
        View dialogView = agreement.getWindow().getDecorView();
        click(dialogView, "同意");
        assertEquals("请先勾选同意按钮才可继续！", toast());
        assertTrue(agreement.isShowing());
        assertNull(shadowOf(first).getNextStartedActivity());

        click(dialogView, "我已阅读并同意以下协议");
        click(dialogView, "同意");
        assertFalse(agreement.isShowing());
        assertTrue(first.isFinishing());
        assertTrue(next(first) instanceof MainActivity);

        ShadowDialog.reset();
        FirstActivity again = launch();
        assertNull(dialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void declineClosesWithoutGoingOn() {
        FirstActivity first = launch();
        click(dialog().getWindow().getDecorView(), "取消");
        assertFalse(dialog().isShowing());
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        // not accepted: the next launch asks again
        ShadowDialog.reset();
        launch();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void theTwoAgreementLinksOpenTheirPages() throws Exception {
        FirstActivity first = launch();
        Dialog agreement = dialog();
        String[][] pages = {{"《服务协议》", "server.html"}, {"《隐私政策》", "private.html"}};
        for (String[] page : pages) {
            click(agreement.getWindow().getDecorView(), page[0]);
            WebViewActivity web = (WebViewActivity) next(first);
            assertEquals("file:///android_asset/" + page[1],
                    shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            assertEquals(page[0], ((TextView) web.findViewById(
                    com.brabevel.yyviewsdklibrary.R.id.yyv_title_text)).getText().toString());
            assertTrue(AppDriver.app().getAssets().open(page[1]).read() >= 0);
        }
        assertTrue(agreement.isShowing());
    }
}
