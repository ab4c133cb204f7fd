package com.norvinor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.sdk.activity.GiftActivity;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.model.GiftEntity;
import com.norvinor.sdk.presenter.ShareManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gift list with GiftAdapter's claim and copy buttons. Rows: 0 新手礼包 150/200, 1 节日礼包 37/120,
 * 2 VIP专属礼包 (code held), 3 公测纪念礼包 with Total 0; a phone tall enough to show all four.
 */
@Config(qualifiers = "w360dp-h760dp")
public class GiftTest extends SdkTestBase {
    private Activity activity;
    private ListView list;

    private void openGifts() throws Exception {
        activity = open(GiftActivity.class, intent(GiftActivity.class));
        list = view(activity, "gift_list");
        // More than two children means the rows have arrived. The tall screen then lets tests
        // reach rows up to index 3.
        waitUntil(() -> list.getChildCount() > 2);
    }

    private String rowText(int position, String id) {
        return ((TextView) list.getChildAt(position).findViewById(ResourceUtil.getId(activity, id))).getText().toString();
    }

    private String clipboard() {
        // Returns the text of the primary clip's first item, which the copy actions set.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void rowsShowNameContentAndWhatIsLeft() throws Exception {
        openGifts();
        assertEquals("新手礼包", rowText(0, "gift_title"));
        assertEquals("礼包内容：金币x1000，体力药水x5", rowText(0, "bottom_content"));
        // What is left is Surplus over Total: 150/200 gives 75%, and 37/120, about 30.8%, is shown
        // as 30%.
        assertEquals("剩余75%", rowText(0, "right_content"));
        assertEquals("剩余30%", rowText(1, "right_content"));
        assertEquals("礼包码：VIP3-7A2K9Q", rowText(2, "middle_content"));
    }

    @Test
    public void rowButtonClaimsACode() throws Exception {
        openGifts();
        list.getChildAt(0).findViewById(ResourceUtil.getId(activity, "gift_take")).performClick();
        // After a claim the button's label turns to 复制 and the middle line shows the issued code,
        // built here from gift, user and surplus.
        waitUntil(() -> rowText(0, "gift_take").equals("复制"));
        assertEquals("礼包码：GIFT1-U1001-150", rowText(0, "middle_content"));
    }

    @Test
    public void detailDialogClaimsCopiesClosesAndLowersWhatIsLeft() throws Exception {
        openGifts();
        list.getChildAt(1).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtil.getId(activity, "btn_gift_take")).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("GIFT2-U1001-37", clipboard());
        // The adapter's own item for the claimed row drops by one, from 37 to 36.
        assertEquals(36, ((GiftEntity) list.getAdapter().getItem(1)).getSurplus());
        waitForToast("礼包码复制成功，祝您游戏愉快");
    }

    @Test
    public void heldCodeIsCopied() throws Exception {
        openGifts();
        list.getChildAt(2).findViewById(ResourceUtil.getId(activity, "gift_take")).performClick();
        assertEquals("VIP3-7A2K9Q", clipboard());
    }

    @Test
    public void serverErrorsAreToasted() throws Exception {
        openGifts();
        // Row 3 has a Total of 0, which the server answers with its used-up error.
        list.getChildAt(3).findViewById(ResourceUtil.getId(activity, "gift_take")).performClick();
        waitForToast("礼包已领完");

        // With an expired user id, the list request on a fresh screen fails with the login-expired
        // message.
        ShareManager.setUserId(activity, "expired");
        open(GiftActivity.class, intent(GiftActivity.class));
        waitForToast("登录已失效，请重新登录");
    }

    /** SplashPresenter's overlay is the last view put on the decor view. */
    private static boolean loadingShown(Activity screen) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // Treats a visible last child of the decor view as the loading overlay still showing.
        return decor.getChildAt(decor.getChildCount() - 1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void loadingEndsForAGameWithoutGiftsAndWhenTheServerIsDown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Changing the aiwu.GameId meta-data points the next screen at a game with no gifts, so
        // the list must load empty and still drop the overlay.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("aiwu.GameId", 8);
        final Activity noGifts = open(GiftActivity.class, intent(GiftActivity.class));
        waitUntil(() -> !loadingShown(noGifts));
        assertEquals(0, ((ListView) view(noGifts, "gift_list")).getCount());

        // With the server stopped, the request fails. The error toast must appear and the overlay
        // must be hidden.
        server.stop();
        Activity down = open(GiftActivity.class, intent(GiftActivity.class));
        waitForToast("礼包加载失败，请重新再试");
        assertFalse(loadingShown(down));
    }
}
