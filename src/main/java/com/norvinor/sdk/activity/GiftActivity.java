/*
 * Loads the gift packs for the stored user from the server and lists them. onCreate builds a
 * full-screen page, sizes the status-bar strip, and then either finishes at once or sets the
 * loading overlay and calls loadGifts. loadGifts posts the user token, the value of
 * NormalUtil.getUniquePsuedo and the game id, parses the reply into GiftEntity objects, and passes
 * the outcome to handleMessage through the ActivityHandler built in onCreate. handleMessage then
 * hides the overlay and either fills the GiftAdapter or shows a toast.
 */
package com.norvinor.sdk.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvinor.sdk.account.GiftAdapter;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.handler.ActivityHandler;
import com.norvinor.sdk.httplister.HttpResultLister;
import com.norvinor.sdk.model.Constant;
import com.norvinor.sdk.model.GiftEntity;
import com.norvinor.sdk.net.HttpHelper;
import com.norvinor.sdk.presenter.NormalUtil;
import com.norvinor.sdk.presenter.ShareManager;
import com.norvinor.sdk.presenter.SplashPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the gift packs for the logged-in user. The activity finishes at once when no user id is
 * stored. Results reach handleMessage as messages: what 1 carries the parsed List<GiftEntity>, and
 * what 0 carries the server's message text, or LOAD_FAILED when no list could be had.
 */
public class GiftActivity extends Activity implements ActivityHandler.MessageCallback {
    /**
     * Toast text for every failure that brings no server message: a status other than 200, a parse
     * or cast error, or a transport Error.
     */
    private static final String LOAD_FAILED = "礼包加载失败，请重新再试";
    private SplashPresenter splashPresenter;
    /**
     * Set only on the logged-in path of onCreate. Every HTTP callback branch posts to it, so it
     * must exist before loadGifts runs.
     */
    private Handler handler = null;
    /**
     * Read from ShareManager in onCreate and sent as the Token form field. An empty value means no
     * login and ends the screen.
     */
    private String userId = "";
    /**
     * Receives the parsed list in handleMessage; it is attached to the ListView before any request
     * is made.
     */
    private GiftAdapter giftAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects window features once content is added, so this call has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResourceUtil.getLayout(this, "aiwu_sdk_gift_list"));
        // Runs after setContentView because it looks up colorArea in the inflated layout.
        adjustStatusBar();
        userId = ShareManager.getUserId(this);
        // On this path only userId has been set; splashPresenter stays null, and handleMessage
        // checks for that.
        if (NormalUtil.isEmpty(userId)) {
            NormalUtil.showToast(this, "您还没有登录");
            finish();
        } else {
            splashPresenter = new SplashPresenter(this);
            splashPresenter.initSplash(getWindow().getDecorView());
            // The overlay is set with false before the request, and each message in handleMessage
            // resets it with true.
            splashPresenter.hiddenLoading(false);
            handler = new ActivityHandler<>(this);

            RelativeLayout layoutBack = findViewById(ResourceUtil.getId(this, "btn_back"));
            ListView listView = findViewById(ResourceUtil.getId(this, "gift_list"));
            giftAdapter = new GiftAdapter(this);
            listView.setAdapter(giftAdapter);
            layoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Starts only after the adapter is attached, so a reply can be shown as soon as it
            // arrives.
            loadGifts();
        }
    }

    /**
     * 调整状态栏高度
     */
    private void adjustStatusBar() {
        // If the platform resource is missing, statusBarHeight stays -1. As a layout height, -1 is
        // the value of MATCH_PARENT.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = -1;
        if (resourceId > 0) {
            // getDimensionPixelSize converts the platform dimension to whole pixels; for example,
            // 24dp on a screen of density 3.0 gives 72.
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        RelativeLayout colorArea = findViewById(ResourceUtil.getId(this, "colorArea"));
        if (colorArea != null) {
            // The cast assumes colorArea's parent is a RelativeLayout; a layout without colorArea
            // skips this step.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) colorArea.getLayoutParams();
            params.height = statusBarHeight;
            colorArea.setLayoutParams(params);
        }
    }

    /**
     * 加载礼包
     */
    private void loadGifts() {
        ApplicationInfo appInfo = NormalUtil.getAppInfo(this);
        if (appInfo != null) {
            String url = Constant.HomeUrl + "Gift/Gift.aspx";
            Map<String, String> map = new HashMap<>();
            map.put("Token", userId);
            map.put("Serial", NormalUtil.getUniquePsuedo());
            // Bundle.getInt returns 0 when aiwu.GameId is absent from the manifest meta-data, so
            // GameId 0 is sent. Appending "" turns the int into form text, so 1234 becomes "1234".
            map.put("GameId", appInfo.metaData.getInt("aiwu.GameId") + "");
            HttpHelper.getInstance().post(url, map, new HttpResultLister() {
                @Override
                public void Success(int statusCode, String result) {
                    try {
                        if (statusCode == 200) {
                            JSONObject json = new JSONObject(result);
                            // Code defaults to -1, so a reply without a Code key takes the error
                            // branch, the same as any nonzero Code.
                            int code = -1;
                            if (json.has("Code")) {
                                code = json.getInt("Code");
                            }
                            if (code == 0) {
                                if (json.has("Data")) {
                                    // getString also accepts an array value and returns its JSON
                                    // text, so Data can be a real array or a string holding one;
                                    // both are re-parsed here.
                                    String dataString = json.getString("Data");
                                    if (!NormalUtil.isEmpty(dataString)) {
                                        JSONArray jsonArray = new JSONArray(dataString);
                                        List<GiftEntity> lists = new ArrayList<>();
                                        // An empty Data array sends the empty list, which only
                                        // hides the loading overlay.
                                        if (jsonArray.length() > 0) {
                                            for (int index = 0; index < jsonArray.length(); index++) {
                                                // Every entry must be an object with all these keys
                                                // except GiftCode. Any missing key throws, and the
                                                // whole list is dropped, not just that entry, with
                                                // the LOAD_FAILED toast.
                                                JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                                                GiftEntity model = new GiftEntity();
                                                model.setTotal(jsonObject.getInt("Total"));
                                                model.setGameId(jsonObject.getInt("GameId"));
                                                model.setGiftId(jsonObject.getInt("GiftId"));
                                                model.setName(jsonObject.getString("Name"));
                                                model.setvContent(jsonObject.getString("vContent"));
                                                model.setManuals(jsonObject.getString("Manuals"));
                                                model.setSurplus(jsonObject.getInt("Surplus"));
                                                model.setValidDate(jsonObject.getString("ValidDate"));
                                                if (jsonObject.has("GiftCode")) {
                                                    model.setGiftCode(jsonObject.getString("GiftCode"));
                                                }
                                                lists.add(model);
                                            }
                                            // The list goes out as obj with what 1. handleMessage
                                            // casts it back to List<GiftEntity>.
                                            Message message = new Message();
                                            message.what = 1;
                                            message.obj = lists;
                                            handler.sendMessage(message);
                                        } else {
                                            handler.obtainMessage(1, lists).sendToTarget();
                                        }
                                    }
                                }
                            } else {
                                if (json.has("Message")) {
                                    Message message = new Message();
                                    message.what = 0;
                                    // toString lets Message be any JSON type; a number such as 5
                                    // is shown as "5".
                                    message.obj = json.get("Message").toString();
                                    handler.sendMessage(message);
                                }
                            }
                        } else {
                            // A status other than 200 is reported without reading the body.
                            handler.obtainMessage(0, LOAD_FAILED).sendToTarget();
                        }
                    } catch (Exception e) {
                        // This catch handles JSON errors and the ClassCastException from a
                        // non-object entry in the same way.
                        handler.obtainMessage(0, LOAD_FAILED).sendToTarget();
                    }
                }

                @Override
                public void Error(Exception ex) {
                    // A transport failure gets the same toast as a bad reply.
                    handler.obtainMessage(0, LOAD_FAILED).sendToTarget();
                }
            });
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Both cases hide the overlay first. The null check covers the not-logged-in path, where
        // splashPresenter is never built.
        switch (message.what) {
            case 0:
                if (splashPresenter != null) {
                    splashPresenter.hiddenLoading(true);
                }
                // Every what 0 message sent by loadGifts carries a String, either the server's
                // Message or LOAD_FAILED.
                NormalUtil.showToast(this, message.obj.toString());
                break;
            case 1:
                if (splashPresenter != null) {
                    splashPresenter.hiddenLoading(true);
                }
                // Unchecked cast. Only loadGifts sends what 1, and it always sends a
                // List<GiftEntity>, which may be empty.
                giftAdapter.setGifts((List<GiftEntity>) message.obj);
                break;
        }
    }
}
