package com.norvinor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.norvinor.sdk.activity.GiftActivity;
import com.norvinor.sdk.activity.MoneyLogActivity;
import com.norvinor.sdk.activity.ReChargeActivity;
import com.norvinor.sdk.activity.UserCenterActivity;
import com.norvinor.sdk.presenter.ShareManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each screen as a game opens it: with the player logged in, and without.
 */
public class ScreensTest extends SdkTestBase {

    @Test
    public void userCenterShowsThePlayer() throws Exception {
        final Activity activity = open(UserCenterActivity.class, intent(UserCenterActivity.class));
        // The account field stays empty until the user info reply arrives, so non-empty text marks
        // the load as done.
        waitUntil(() -> !text(activity, "user_Account").isEmpty());
        assertEquals("aw10001", text(activity, "user_Account"));
        assertEquals("风中的云", text(activity, "user_nickname"));
        assertEquals("小号一", text(activity, "child_accountname"));
        assertEquals("已实名", text(activity, "user_realname"));
        assertEquals("未绑定手机", text(activity, "user_mobile"));
        assertEquals("1280", text(activity, "user_money"));
    }

    @Test
    public void rechargeShowsTheAccount() {
        Activity activity = open(ReChargeActivity.class, intent(ReChargeActivity.class).putExtra("extra_useraccount", "aw10001"));
        assertEquals("充值账号:aw10001", text(activity, "userAccountInfo"));
        // Checked at once without waiting on the server: the account line comes from the extra,
        // and the default 6.0 yuan is due.
        assertEquals("应付金额:6.0元", text(activity, "showMoneyInfo"));
    }

    @Test
    public void moneyLogShowsEachLogWithItsTitles() throws Exception {
        final Activity coins = open(MoneyLogActivity.class, intent(MoneyLogActivity.class).putExtra("extra_moneytype", 0));
        waitUntil(() -> ((ListView) view(coins, "moneyLogList")).getCount() > 0);
        assertEquals("爱心明细", text(coins, "title"));
        // Only the first page of twenty is loaded until the list is scrolled.
        assertEquals(20, ((ListView) view(coins, "moneyLogList")).getCount());

        final Activity payments = open(MoneyLogActivity.class, intent(MoneyLogActivity.class).putExtra("extra_moneytype", 1));
        waitUntil(() -> ((ListView) view(payments, "moneyLogList")).getCount() > 0);
        assertEquals("充值明细", text(payments, "title"));
        // The payment log labels its amount column in yuan.
        assertEquals("金额(元)", text(payments, "secondName"));
    }

    @Test
    public void giftListShowsTheGifts() throws Exception {
        final Activity activity = open(GiftActivity.class, intent(GiftActivity.class));
        waitUntil(() -> ((ListView) view(activity, "gift_list")).getCount() > 0);
        assertEquals(4, ((ListView) view(activity, "gift_list")).getCount());
    }

    @Test
    public void screensNeedALoggedInPlayer() throws Exception {
        // An empty user id counts as logged out for each of these screens.
        ShareManager.setUserId(RuntimeEnvironment.getApplication(), "");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(UserCenterActivity.class, MoneyLogActivity.class, GiftActivity.class)) {
            // Clears earlier toasts so the toast awaited is this screen's own.
            ShadowToast.reset();
            Activity activity = open(screen, intent(screen));
            waitForToast("您还没有登录");
            // The screen's simple name is the failure message, so a failing case names its screen.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
