/*
 * Checks that two tools in the main grid open the photo picker only for members. gate taps the
 * tool as a new user and expects the member prompt with no activity started. Its positive button
 * must lead to LoginActivity. After a membership is stored, the same tap must reach
 * YYChoseActivity.
 */
package com.alvenor.mlwaterimg.Activity;

import static com.alvenor.mlwaterimg.AppDriver.app;
import static com.alvenor.mlwaterimg.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alvenor.mlwaterimg.AppDriver;
import com.alvenor.mlwaterimg.wxapi.LoginActivity;
import com.brabevel.yychosesdk.SDK.YYChoseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 水印擦除 and 文档矫正 are for members only. */
@RunWith(RobolectricTestRunner.class)
public class MemberGateTest {

    private static String started(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call sees only what was
        // started since the previous call; null means nothing was started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A non-member gets the prompt and nothing else; a member goes on to the picker. */
    private static void gate(String tool) {
        MainActivity main = AppDriver.startMain();
        AppDriver.grantAll();
        click(main, tool);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此功能需要会员才可以支持哦！", shadowOf(prompt).getMessage().toString());
        // The prompt must be the only reaction: the picker must not also have been started behind
        // it.
        assertNull(started(main));
        assertEquals("去登录", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(LoginActivity.class.getName(), started(main));

        // The far-off expiry keeps the membership current for the second tap.
        AppDriver.becomeMember("2100-01-01");
        click(main, tool);
        assertEquals(YYChoseActivity.class.getName(), started(main));
    }

    @Test
    public void removeWaterIsForMembersOnly() {
        gate("水印擦除");
    }

    @Test
    public void docRightIsForMembersOnly() {
        gate("文档矫正");
    }
}
