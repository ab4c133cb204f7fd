/*
 * Robolectric tests that put ChildAccountAdapter and VipTableAdapter into a ListView on a bare
 * activity and check the rows they render. showChildren or the VIP test must set the activity and
 * list fields before rowText or rename read them. rename clicks the first row's left area, fills
 * the dialog that opens and presses its confirm button. The rename tests then wait for row text,
 * toasts and dialog state, and the VIP test checks cell text and row backgrounds.
 */
package com.norvinor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.sdk.account.ChildAccountAdapter;
import com.norvinor.sdk.account.VipTableAdapter;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.model.ChildEntity;
import com.norvinor.sdk.model.ValueNameDomain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ChildAccountAdapter and VipTableAdapter in a screen's list.
 */
public class AccountAdaptersTest extends SdkTestBase {
    private Activity activity;
    private ListView list;

    private void showInList(BaseAdapter adapter) throws Exception {
        list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Rows exist only after the list has been laid out, so this waits until at least one child
        // is present before any getChildAt call.
        waitUntil(() -> list.getChildCount() > 0);
    }

    private String rowText(int position, String id) {
        // The view is found by resource name through ResourceUtil. Position indexes laid-out
        // children, so only rows on screen can be read.
        return ((TextView) list.getChildAt(position).findViewById(ResourceUtil.getId(activity, id))).getText().toString();
    }

    private Dialog rename(String name) {
        list.getChildAt(0).findViewById(ResourceUtil.getId(activity, "left_area")).performClick();
        // Runs the queued main-looper work so the dialog opened by the click is the one
        // getLatestDialog returns.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(ResourceUtil.getId(activity, "first_editview"))).setText(name);
        dialog.findViewById(ResourceUtil.getId(activity, "btn_check")).performClick();
        return dialog;
    }

    private void showChildren() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChildAccountAdapter adapter = new ChildAccountAdapter(activity);
        ChildEntity child = new ChildEntity();
        child.setAccountId("c1001");
        child.setAccountName("小号一");
        // One child named 小号一, so row 0 is the only row and the name the unchanged-name check
        // compares against.
        adapter.setChildEntities(new ArrayList<>(Arrays.asList(child)));
        showInList(adapter);
    }

    @Test
    public void childRenameSendsTheNameAndTheRowShowsIt() throws Exception {
        showChildren();
        assertEquals("小号一", rowText(0, "child_title"));
        final Dialog dialog = rename("战斗小号");
        // The row update, the toast and the dismissal all follow the server's reply, so each is
        // awaited rather than asserted at once.
        waitUntil(() -> rowText(0, "child_title").equals("战斗小号"));
        waitForToast("修改成功");
        waitUntil(() -> !dialog.isShowing());
    }

    @Test
    public void childRenameRefusesEmptyOrUnchangedNames() throws Exception {
        showChildren();
        // An empty name is refused first. Then the current name 小号一 is refused as unchanged, and
        // that dialog must stay open.
        rename("");
        waitForToast("请填写小号名称");
        Dialog dialog = rename("小号一");
        waitForToast("小号名称未修改");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void vipTableShowsLevelAndPriceInStripedRows() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ValueNameDomain> levels = Arrays.asList(new ValueNameDomain("VIP1", "100元"), new ValueNameDomain("VIP2", "500元"));
        showInList(new VipTableAdapter(activity, levels));
        assertEquals("VIP2", rowText(1, "tv_vipLevel"));
        assertEquals("500元", rowText(1, "tv_vipPrice"));
        View stripedRow = list.getChildAt(0).findViewById(ResourceUtil.getId(activity, "tv_vipPrice"));
        View plainRow = list.getChildAt(1).findViewById(ResourceUtil.getId(activity, "tv_vipPrice"));
        // Row 0 is striped grey and row 1 plain white; the price cell's background is read as a
        // ColorDrawable to compare colours.
        assertEquals(Color.parseColor("#f0f2f5"), ((ColorDrawable) stripedRow.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) plainRow.getBackground()).getColor());
    }
}
