package com.norvinor.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norvinor.sdk.activity.OrderCheckActivity;
import com.norvinor.sdk.activity.ReChargeActivity;
import com.norvinor.sdk.activity.TextContentActivity;
import com.norvinor.sdk.activity.UserCenterActivity;

import org.junit.Test;

/**
 * Recharge, its order check with the billing stand-in, and the notices of the user centre.
 */
public class RechargeTest extends SdkTestBase {

    private Activity openRecharge() throws Exception {
        final Activity activity = open(ReChargeActivity.class, intent(ReChargeActivity.class).putExtra("extra_useraccount", "aw10001"));
        waitUntil(() -> text(activity, "money3").startsWith("5000(+"));
        return activity;
    }

    private static Intent started(Activity activity) {
        // Reads the intent the activity last tried to start, which Robolectric records instead of
        // launching it.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void payRatiosRelabelTheAmounts() throws Exception {
        Activity activity = openRecharge();
        // The ratio reply adds a bonus to 600 and 5000 but none to 1000: 600(+60), 1000 and
        // 5000(+500).
        assertEquals("600(+60)爱心", text(activity, "money1"));
        assertEquals("1000爱心", text(activity, "money2"));
        assertEquals("5000(+500)爱心", text(activity, "money3"));
    }

    @Test
    public void pickedAmountGoesToTheOrderCheck() throws Exception {
        Activity activity = openRecharge();
        view(activity, "money3").performClick();
        // Picking 5000 shows 50.0 yuan due, so 100 coins go to a yuan.
        assertEquals("应付金额:50.0元", text(activity, "showMoneyInfo"));
        view(activity, "recharge_btn").performClick();
        Intent order = started(activity);
        assertEquals(OrderCheckActivity.class.getName(), order.getComponent().getClassName());

        Activity check = open(OrderCheckActivity.class, order);
        // The order check shows the same 50 without a decimal.
        assertEquals("应付金额:50元", text(check, "order_money"));
        view(check, "btn_pay").performClick();
        assertEquals("支付未完成，本次没有扣款", text(check, "pay_result"));
    }

    /** The server holds its ratio reply until the player has chosen; the choice stays the amount due. */
    @Test
    public void aChoiceMadeBeforeTheRatiosArriveStays() throws Exception {
        final Activity picked;
        // The open and the click both happen while the server's monitor is held, so the choice is
        // made before the ratio reply can go out.
        synchronized (server) {
            picked = open(ReChargeActivity.class, intent(ReChargeActivity.class));
            view(picked, "money3").performClick();
        }
        final Activity typed;
        synchronized (server) {
            typed = open(ReChargeActivity.class, intent(ReChargeActivity.class));
            ((EditText) view(typed, "otherMoney")).setText("30");
        }
        // Waits for both screens to relabel. It then checks that the late ratios left each choice
        // in place: 50.0 for the pick and 30.0 for the typed amount.
        waitUntil(() -> text(picked, "money1").startsWith("600(+") && text(typed, "money1").startsWith("600(+"));
        view(picked, "recharge_btn").performClick();
        assertEquals(50.0, started(picked).getDoubleExtra("extra_money", 0), 0);
        view(typed, "recharge_btn").performClick();
        assertEquals(30.0, started(typed).getDoubleExtra("extra_money", 0), 0);
    }

    @Test
    public void typedAmountShowsItsCoinsAndIsClamped() throws Exception {
        Activity activity = openRecharge();
        EditText other = view(activity, "otherMoney");
        other.setText("30");
        // A typed 30 yuan shows 3000 coins, 100 per yuan.
        assertEquals("应付金额:30.0元,可得3000爱心", text(activity, "showMoneyInfo"));
        view(activity, "recharge_btn").performClick();
        assertEquals(30.0, started(activity).getDoubleExtra("extra_money", 0), 0);

        // Out-of-range amounts are rewritten in the field, each with a toast: 0 becomes the
        // minimum 1, and 200000 the maximum 100000.
        other.setText("0");
        waitForToast("至少充值1元");
        assertEquals("1", other.getText().toString());
        other.setText("200000");
        waitForToast("充值金额过大，请土豪慢慢来");
        assertEquals("100000", other.getText().toString());
    }

    @Test
    public void userCenterOpensBothNotices() throws Exception {
        Activity center = open(UserCenterActivity.class, intent(UserCenterActivity.class));
        view(center, "anti_addict_system_text").performClick();
        // Each notice row starts TextContentActivity, and opening the started intent shows that
        // notice's title and text.
        Activity antiAddiction = open(TextContentActivity.class, started(center));
        assertEquals("防沉迷说明", text(antiAddiction, "title"));
        assertEquals(center.getString(com.norvinor.sdk.R.string.aiwu_sdk_anti_addiction_content), text(antiAddiction, "text_content"));

        view(center, "parental_control_text").performClick();
        Activity parental = open(TextContentActivity.class, started(center));
        assertEquals("家长监护", text(parental, "title"));
    }
}
