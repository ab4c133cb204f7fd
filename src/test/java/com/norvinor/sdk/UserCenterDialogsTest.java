package com.norvinor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.norvinor.sdk.activity.UserCenterActivity;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.host.GameHost;
import com.norvinor.sdk.presenter.LoginPresenter;
import com.norvinor.sdk.presenter.ShareManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * UserCenterPresenter's dialogs, opened from the user centre's rows.
 */
public class UserCenterDialogsTest extends SdkTestBase {

    private Activity openCenter(String userId) throws Exception {
        // Token and child id come from the user id with its first letter replaced: u1001 gives
        // t1001 and c1001.
        GameHost.logIn(userId, "t" + userId.substring(1), "c" + userId.substring(1), "小号");
        final Activity activity = open(UserCenterActivity.class, intent(UserCenterActivity.class));
        // A non-empty account field shows the user info has loaded.
        waitUntil(() -> !text(activity, "user_Account").isEmpty());
        return activity;
    }

    /** Clicks a row (if given), fills the dialog's fields in order and presses its OK button. */
    private Dialog edit(Activity activity, String row, String... values) {
        // A null row skips the click, for a dialog that is already open.
        if (row != null) {
            view(activity, row).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] fields = {"first_editview", "second_editview", "third_editview"};
        // Values fill the first, second and third fields in order, so at most three can be given.
        for (int i = 0; i < values.length; i++) {
            ((TextView) dialog.findViewById(ResourceUtil.getId(activity, fields[i]))).setText(values[i]);
        }
        dialog.findViewById(ResourceUtil.getId(activity, "btn_check")).performClick();
        return dialog;
    }

    /** A new user centre shows what the server holds now. */
    private String onServer(String userId, String id) throws Exception {
        // A new centre re-reads the player from the server, so the value shows what the edit
        // stored.
        return text(openCenter(userId), id);
    }

    @Test
    public void nicknameChangesOnScreenAndServer() throws Exception {
        final Activity activity = openCenter("u1001");
        Dialog dialog = edit(activity, "user_nickname_area", "追风少年");
        waitUntil(() -> text(activity, "user_nickname").equals("追风少年"));
        // The dialog closes once the change succeeds.
        assertFalse(dialog.isShowing());
        assertEquals("追风少年", onServer("u1001", "user_nickname"));
    }

    @Test
    public void accountChangesAndIsRemembered() throws Exception {
        final Activity activity = openCenter("u1001");
        edit(activity, "user_account_area", "aw20002");
        waitUntil(() -> text(activity, "user_Account").equals("aw20002"));
        assertEquals("aw20002", onServer("u1001", "user_Account"));
    }

    @Test
    public void accountRowOpensOnlyForAwOrMobileAccounts() throws Exception {
        Activity mobile = openCenter("u1002");
        // u1002 has a mobile account, so the arrow shows. u1003 has neither an aw nor a mobile
        // account, so its arrow is gone and a click opens nothing.
        assertEquals(View.VISIBLE, view(mobile, "user_account_right_arrow").getVisibility());

        Activity plain = openCenter("u1003");
        assertEquals(View.GONE, view(plain, "user_account_right_arrow").getVisibility());
        // Reset first so a null latest dialog proves the click opened no dialog.
        ShadowDialog.reset();
        view(plain, "user_account_area").performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void realNameVerifiesAndMakesTheRowInert() throws Exception {
        final Activity activity = openCenter("u1003");
        assertEquals("未实名", text(activity, "user_realname"));
        edit(activity, "user_realname_area", "王芳", "11010119900101123X");
        waitUntil(() -> text(activity, "user_realname").equals("已实名"));
        // After verification the row's click listener is removed, so the row cannot start another
        // verification.
        assertFalse(view(activity, "user_realname_area").hasOnClickListeners());
        assertEquals("已实名", onServer("u1003", "user_realname"));
    }

    @Test
    public void bindMobileShowsTheNumber() throws Exception {
        final Activity activity = openCenter("u1003");
        edit(activity, "user_mobile_area", "13700001111");
        waitUntil(() -> text(activity, "user_mobile").equals("13700001111"));
        assertEquals("13700001111", onServer("u1003", "user_mobile"));
    }

    @Test
    public void unbindMobileAsksThenClearsTheNumber() throws Exception {
        final Activity activity = openCenter("u1002");
        view(activity, "user_mobile_area").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> text(activity, "user_mobile").equals("未绑定手机"));
        assertEquals("未绑定手机", onServer("u1002", "user_mobile"));
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOneAndMatchingNewOnes() throws Exception {
        Activity activity = openCenter("u1001");
        // Mismatched new passwords are refused, and the matching pair succeeds. After that,
        // pass1001 is no longer the old password, so the third try is refused.
        edit(activity, "user_password_area", "pass1001", "newpass", "other");
        waitForToast("两次输入的新密码不一致");

        edit(activity, "user_password_area", "pass1001", "newpass", "newpass");
        waitForToast("修改成功");

        edit(activity, "user_password_area", "pass1001", "again", "again");
        waitForToast("原密码不正确");
    }

    @Test
    public void emptyFieldsGiveAToastAndSendNothing() throws Exception {
        final Activity activity = openCenter("u1003");
        // An empty nickname gives a toast and keeps the dialog open.
        Dialog dialog = edit(activity, "user_nickname_area", "");
        waitForToast("请填写昵称");
        assertTrue(dialog.isShowing());

        edit(activity, "user_realname_area", "王芳", "");
        waitForToast("请填写真实姓名和身份证号");
        edit(activity, "user_mobile_area", "");
        waitForToast("请填写手机号码");
        // The real-name dialog had an empty ID number and sent nothing, so the server still
        // reports 未实名.
        assertEquals("未实名", onServer("u1003", "user_realname"));
    }

    @Test
    public void balanceRefreshSpinsTheArrowUntilTheBalanceShows() throws Exception {
        final Activity activity = openCenter("u1001");
        ((TextView) view(activity, "user_money")).setText("");
        view(activity, "user_money_area").performClick();
        // The arrow animates while the refresh runs, and its animation is cleared once the balance
        // is shown.
        assertNotNull(view(activity, "user_money_arrow_right").getAnimation());
        waitForToast("爱心已刷新");
        assertEquals("1280", text(activity, "user_money"));
        assertNull(view(activity, "user_money_arrow_right").getAnimation());
    }

    @Test
    public void childRenameStoresAndShowsTheName() throws Exception {
        final Activity activity = openCenter("u1001");
        view(activity, "user_childAccount_area").performClick();
        // Runs the queued work so the child dialog opened by the click is the latest dialog when
        // edit reads it.
        idle();
        edit(activity, null, "战斗小号");
        waitUntil(() -> text(activity, "child_accountname").equals("战斗小号"));
        // The new child name is stored in ShareManager as well as shown.
        assertEquals("战斗小号", ShareManager.getUserChildAccountName(activity));
    }

    @Test
    public void expiredLoginToastsAndHandsOffToSignIn() throws Exception {
        Activity activity = openCenter("u1001");
        // The logout count is read first, so the check is that it grows by one whatever earlier
        // tests did to the singleton.
        int handOffs = LoginPresenter.getInstance().getLogoutCount();
        // With an expired user id, the server answers the nickname request as an expired login.
        ShareManager.setUserId(activity, "expired");
        edit(activity, "user_nickname_area", "新名字");
        waitForToast("登录已失效，请重新登录");
        assertEquals(handOffs + 1, LoginPresenter.getInstance().getLogoutCount());
    }

    @Test
    public void logoutAsksThenClearsThePlayerAndCloses() throws Exception {
        final Activity activity = openCenter("u1001");
        int handOffs = LoginPresenter.getInstance().getLogoutCount();
        view(activity, "btn_Logout").performClick();
        // The logout button only asks, so the activity stays open until the positive button is
        // pressed.
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        // Confirming stores an empty user id and hands off to the login presenter exactly once.
        assertEquals("", ShareManager.getUserId(RuntimeEnvironment.getApplication()));
        assertEquals(handOffs + 1, LoginPresenter.getInstance().getLogoutCount());
    }
}
