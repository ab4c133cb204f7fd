package com.norvinor.sdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvinor.sdk.activity.GiftActivity;
import com.norvinor.sdk.activity.UserCenterActivity;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.model.Constant;
import com.norvinor.sdk.presenter.ShareManager;
import com.norvinor.sdk.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * STAND-IN for the host game; Robolectric is the host here. It does the game's part and no more:
 * starts the server stand-in, declares aiwu.GameId as the game's manifest meta-data, logs its
 * player in (stored user id, temporary token, child account), opens the SDK's user centre (with
 * -Dscreen=gift its gift list), waits for the replies and prints what the screen shows.
 * The device is a phone of 360 x 760 dp. Run: mvn -q test -Dtest=GameHost [-Dscreen=gift]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class GameHost {
    public static final int GAME_ID = 7;

    @Test
    public void start() throws Exception {
        GameServer server = startServer();
        try {
            logIn("u1001", "t1001", "c1001", "小号一");
            final boolean gift = "gift".equals(System.getProperty("screen"));
            Class<? extends Activity> screen = gift ? GiftActivity.class : UserCenterActivity.class;
            final Activity activity = Robolectric.buildActivity(screen).setup().get();
            final TextView account = activity.findViewById(ResourceUtil.getId(activity, "user_Account"));
            final ListView gifts = activity.findViewById(ResourceUtil.getId(activity, "gift_list"));
            waitUntil(new BooleanSupplier() {
                @Override
                public boolean getAsBoolean() {
                    return gift ? gifts.getChildCount() > 0 : account.getText().length() > 0;
                }
            });
            for (String line : screenLines(activity.getWindow().getDecorView())) {
                System.out.println(line);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the server stand-in on a free port and points the SDK at it.
     */
    public static GameServer startServer() throws Exception {
        GameServer server = GameServer.start(0);
        Constant.HomeUrl = server.getHomeUrl();
        return server;
    }

    /**
     * The game's part: its manifest meta-data, and the player that its sign-in stored.
     */
    public static void logIn(String userId, String tokenTemp, String childId, String childName) {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putInt("aiwu.GameId", GAME_ID);
        info.metaData.putInt("aiwu.Channel", 1);
        ShareManager.setUserId(app, userId);
        ShareManager.setTokenTemp(app, tokenTemp);
        ShareManager.setUserChildAccountId(app, childId);
        ShareManager.setUserChildAccountName(app, childName);
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on worker threads), then lets
     * the screen settle; fails after ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no reply in time");
            }
            runMainLooper();
        }
        for (int i = 0; i < 10; i++) {
            runMainLooper();
        }
    }

    private static void runMainLooper() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * The texts shown under the view: a line for each list row, and one for each run of texts
     * side by side in a group.
     */
    public static List<String> screenLines(View view) {
        List<String> lines = new ArrayList<>();
        if (!(view instanceof ViewGroup) || !view.isShown()) {
            return lines;
        }
        ViewGroup group = (ViewGroup) view;
        List<String> run = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (group instanceof AdapterView) {
                lines.add(String.join("  ", allTexts(child, new ArrayList<String>())));
            } else if (child instanceof TextView) {
                allTexts(child, run);
            } else {
                addLine(lines, run);
                lines.addAll(screenLines(child));
            }
        }
        addLine(lines, run);
        return lines;
    }

    private static void addLine(List<String> lines, List<String> run) {
        if (!run.isEmpty()) {
            lines.add(String.join("  ", run));
            run.clear();
        }
    }

    private static List<String> allTexts(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                allTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
