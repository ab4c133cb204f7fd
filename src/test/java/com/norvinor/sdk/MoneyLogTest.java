package com.norvinor.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.sdk.activity.MoneyLogActivity;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.host.GameHost;

import org.junit.Test;

/**
 * MoneyLogActivity with MoneyLogAdapter; the server pages ten rows at a time.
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
        assertEquals("+ 6.0", rowText(payments, 0, "Amount"));
        assertEquals("2026-12-14 20:31", rowText(payments, 0, "Time"));

        ListView coins = openLog(0);
        assertEquals("购买月卡", rowText(coins, 1, "recordName"));
        assertEquals("-120.0", rowText(coins, 1, "Amount"));
    }

    @Test
    public void scrollingToTheLastRowAppendsTheNextPage() throws Exception {
        final ListView coins = openLog(0);
        assertEquals(10, coins.getCount());
        coins.setSelection(9);
        waitUntil(() -> coins.getCount() == 14);
        assertEquals("签到奖励", ((com.norvinor.sdk.model.MoneyLogEntity) coins.getItemAtPosition(12)).getRecordName());
    }

    @Test
    public void aPlayerWithNoRecordsSeesTheEmptyView() throws Exception {
        GameHost.logIn("u1002", "t1002", "c1002", "小号二");
        final Activity activity = open(MoneyLogActivity.class, intent(MoneyLogActivity.class).putExtra("extra_moneytype", 0));
        waitUntil(() -> view(activity, "tv_empty").getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) view(activity, "moneyLogList")).getCount());
    }
}
