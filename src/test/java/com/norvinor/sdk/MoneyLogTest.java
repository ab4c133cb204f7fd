/*
 * Tests the money log screen: row formatting for the coin log (type 0) and the payment log (type
 * 1), paging as the list is scrolled to its last row, recovery after a failed page, and the empty
 * view for a player with no records. openLog passes the log type as the extra_moneytype extra and
 * waits for the first row before returning the list.
 */
package com.norvinor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.sdk.activity.MoneyLogActivity;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.host.GameHost;
import com.norvinor.sdk.model.Constant;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * MoneyLogActivity with MoneyLogAdapter; the server pages twenty rows at a time.
 */
public class MoneyLogTest extends SdkTestBase {

    private ListView openLog(int moneyType) throws Exception {
        Activity activity = open(MoneyLogActivity.class, intent(MoneyLogActivity.class).putExtra("extra_moneytype", moneyType));
        final ListView list = view(activity, "moneyLogList");
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    private static String rowText(ListView list, int position, String id) {
        return ((TextView) list.getChildAt(position).findViewById(ResourceUtil.getId(list.getContext(), id))).getText().toString();
    }

    @Test
    public void rowsShowNameWithPayTypeSignedAmountAndTime() throws Exception {
        ListView payments = openLog(1);
        assertEquals("充值600爱心(支付宝)", rowText(payments, 0, "recordName"));
        // Payment rows show a plus sign and a space before the amount, and coin spending a minus
        // with no space: + 6.0 against -120.0.
        assertEquals("+ 6.0", rowText(payments, 0, "Amount"));
        assertEquals("2026-12-14 20:31", rowText(payments, 0, "Time"));

        ListView coins = openLog(0);
        assertEquals("购买月卡", rowText(coins, 1, "recordName"));
        assertEquals("-120.0", rowText(coins, 1, "Amount"));
    }

    /** On the host's phone a page fills the list, so the next one loads only on scrolling to its end. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void scrollingToTheLastRowAppendsTheNextPage() throws Exception {
        final ListView coins = openLog(0);
        // Only the first page of twenty rows is present before any scroll.
        assertEquals(20, coins.getCount());
        // The adapter inflates rows without a parent; each still keeps its 48 dp.
        assertTrue(coins.getChildAt(0).getHeight() >= 48 * coins.getResources().getDisplayMetrics().density);
        // Selecting row 19, the last of the first twenty, asks for page 2. The coin log then holds
        // 26 rows, so its second page brings 6.
        coins.setSelection(19);
        waitUntil(() -> coins.getCount() == 26);
        assertEquals("复活", ((com.norvinor.sdk.model.MoneyLogEntity) coins.getItemAtPosition(21)).getRecordName());

        final ListView payments = openLog(1);
        payments.setSelection(19);
        // The payment log's second page adds 3 rows, 20 + 3 = 23, the last at index 22.
        waitUntil(() -> payments.getCount() == 23);
        assertEquals("充值100爱心", ((com.norvinor.sdk.model.MoneyLogEntity) payments.getItemAtPosition(22)).getRecordName());
    }

    /** Page 2 is first asked of a path the server answers with 404; scrolling again loads it. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void aPageThatFailedLoadsOnTheNextScroll() throws Exception {
        final ListView coins = openLog(0);
        String homeUrl = Constant.HomeUrl;
        // HomeUrl is a shared static, so pointing it at a missing path makes the page-2 request
        // fail. It must be restored before the retry and for later tests.
        Constant.HomeUrl = homeUrl + "missing/";
        coins.setSelection(19);
        // Gives the failing request time to run against the missing path before HomeUrl is put
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Constant.HomeUrl = homeUrl;
        waitUntil(() -> {
            // The selection is repeated on each poll, since a failed page loads only on a later
            // scroll to the end.
            coins.setSelection(19);
            return coins.getCount() == 26;
        });
    }

    @Test
    public void aPlayerWithNoRecordsSeesTheEmptyView() throws Exception {
        // Switches to u1002, who has no records, so the first page comes back empty.
        GameHost.logIn("u1002", "t1002", "c1002", "小号二");
        final Activity activity = open(MoneyLogActivity.class, intent(MoneyLogActivity.class).putExtra("extra_moneytype", 0));
        waitUntil(() -> view(activity, "tv_empty").getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) view(activity, "moneyLogList")).getCount());
    }
}
