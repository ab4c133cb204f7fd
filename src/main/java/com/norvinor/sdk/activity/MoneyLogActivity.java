/*
 * Shows a paged history of money records for the stored user. When the moneyType extra is 0 it
 * reads MoneyLog.aspx, and PayLog.aspx otherwise. onCreate sets up the list and requests page 1;
 * after that, the scroll listener asks for the next page when the list is scrolled flush to its
 * bottom. loadLogPage posts for one page, merges its rows into logList and signals handleMessage
 * through the ActivityHandler: what 1 hides the loading overlay, and what 0 redraws the adapter
 * and the empty view from logList. logList, isLoading and the handler are shared by the listener,
 * the HTTP callbacks and handleMessage.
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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.sdk.account.MoneyLogAdapter;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.handler.ActivityHandler;
import com.norvinor.sdk.httplister.HttpResultLister;
import com.norvinor.sdk.model.Constant;
import com.norvinor.sdk.model.MoneyLogEntity;
import com.norvinor.sdk.model.MoneyLogList;
import com.norvinor.sdk.net.HttpHelper;
import com.norvinor.sdk.presenter.NormalUtil;
import com.norvinor.sdk.presenter.ShareManager;
import com.norvinor.sdk.presenter.SplashPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyLogActivity extends Activity implements ActivityHandler.MessageCallback {
    private SplashPresenter splashPresenter;
    private Handler handler = null;
    private ListView logListView;
    private LinearLayout emptyView;
    private String userId = "";
    /**
     * Holds every row loaded so far, the last page number that returned rows, and the RowCount
     * from that reply. Page 1 replaces the rows and later pages append to them.
     */
    private MoneyLogList logList = new MoneyLogList();
    private MoneyLogAdapter logAdapter;
    /**
     * 0 selects the money log. Any other value switches the URL to the pay log, but only the value
     * 1 also retitles the screen.
     */
    private int moneyType = 0;
    /**
     * Guards against overlapping page requests. Every response and Error clear it.
     */
    private boolean isLoading;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True once the last adapter row is at least partly visible. With an empty list, 0 + 0
            // == 0 also holds; getChildAt(-1) then returns null, and the check below returns.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                View lastItemView = logListView.getChildAt(logListView.getChildCount() - 1);
                if (lastItemView == null) {
                    return;
                }
                int lastItemViewBottom = lastItemView.getBottom();
                int listHeight = logListView.getHeight();
                // A page is requested only when the last row's bottom edge sits exactly on the
                // list's bottom edge. A list shorter than the view never reaches that point, so it
                // requests no more pages.
                if (lastItemViewBottom == listHeight) {
                    // The next page number is compared with the stored RowCount. For example,
                    // after page 1 of a reply with RowCount 25, 2 <= 25, so page 2 is requested.
                    if (logList.getmPageIndex() + 1 <= logList.getmTotalSize()) {
                        loadLogPage(logList.getmPageIndex() + 1);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = ShareManager.getUserId(this);
        // Must come before setContentView, which makes Android reject later window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(ResourceUtil.getLayout(this, "aiwu_sdk_money_record"));
        if (NormalUtil.isEmpty(userId)) {
            NormalUtil.showToast(this, "您还没有登录");
            finish();
        } else {
            splashPresenter = new SplashPresenter(this);
            splashPresenter.initSplash(getWindow().getDecorView());
            splashPresenter.hiddenLoading(false);
            // A missing extra reads as 0, which selects the money log.
            moneyType = getIntent().getIntExtra("extra_moneytype", 0);
            handler = new ActivityHandler<>(this);
            emptyView = findViewById(ResourceUtil.getId(this, "tv_empty"));
            logListView = findViewById(ResourceUtil.getId(this, "moneyLogList"));
            logAdapter = new MoneyLogAdapter(this);
            logListView.setAdapter(logAdapter);
            // The listener reads logListView and logList, so both must be set before scrolling can
            // call it.
            logListView.setOnScrollListener(scrollListener);
            TextView tvTitle = findViewById(ResourceUtil.getId(this, "title"));
            TextView tvFirstName = findViewById(ResourceUtil.getId(this, "firstName"));
            TextView tvSecondName = findViewById(ResourceUtil.getId(this, "secondName"));
            // Any other moneyType keeps the titles from the layout.
            if (moneyType == 1) {
                tvTitle.setText("充值明细");
                tvFirstName.setText("充值明细");
                tvSecondName.setText("金额(元)");
            }
            RelativeLayout layoutBack = findViewById(ResourceUtil.getId(this, "btn_back"));
            layoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Pages are numbered from 1, and page 1 replaces whatever logList holds.
            loadLogPage(1);
        }
    }

    /**
     * @param startPage 要加载的页码，从1开始
     */
    private void loadLogPage(int startPage) {
        // A call made while a request is in flight is dropped, not queued, so repeated scroll
        // events at the bottom send only one request.
        if (!isLoading) {
            isLoading = true;
            ApplicationInfo appInfo = NormalUtil.getAppInfo(this);
            if (appInfo != null) {
                String url = moneyType == 0 ? Constant.HomeUrl + "MoneyLog.aspx" : Constant.HomeUrl + "PayLog.aspx";
                Map<String, String> map = new HashMap<>();
                map.put("Token", userId);
                map.put("Serial", NormalUtil.getUniquePsuedo());
                map.put("GameId", appInfo.metaData.getInt("aiwu.GameId") + "");
                // The page goes out as text, so 2 becomes "2".
                map.put("Page", startPage + "");
                HttpHelper.getInstance().post(url, map, new HttpResultLister() {
                    @Override
                    public void Success(int statusCode, String result) {
                        // The overlay message and the isLoading reset come before any parsing, so
                        // they happen for every response, including non-200 statuses, empty bodies
                        // and parse failures.
                        handler.sendEmptyMessage(1);
                        isLoading = false;
                        try {
                            if (statusCode == 200) {
                                if (!NormalUtil.isEmpty(result)) {
                                    JSONObject json = new JSONObject(result);
                                    // RowCount defaults to 0 and Data to "". A reply missing
                                    // either adds no rows but still sends what 0 below.
                                    int rowCount = 0;
                                    String dataString = "";
                                    if (json.has("RowCount")) {
                                        rowCount = json.getInt("RowCount");
                                    }
                                    if (json.has("Data")) {
                                        dataString = json.getString("Data");
                                    }
                                    if (!NormalUtil.isEmpty(dataString) && rowCount > 0) {
                                        // Data may arrive as an array or as a string of array
                                        // text, because getString returns an array's JSON text.
                                        JSONArray jsonArray = new JSONArray(dataString);
                                        List<MoneyLogEntity> lists = new ArrayList<>();
                                        if (jsonArray.length() > 0) {
                                            for (int index = 0; index < jsonArray.length(); index++) {
                                                JSONObject jsonObject = (JSONObject) jsonArray.get(index);
                                                MoneyLogEntity model = new MoneyLogEntity();
                                                // Amount, Explain and PostDate are required. A
                                                // missing key throws JSONException, which is caught
                                                // below, and logList keeps none of this page's rows
                                                // because merging happens only after the loop.
                                                model.setAmount(jsonObject.getDouble("Amount"));
                                                model.setRecordName(jsonObject.getString("Explain"));
                                                model.setTimeText(jsonObject.getString("PostDate"));
                                                if (jsonObject.has("PayType")) {
                                                    model.setPayType(jsonObject.getString("PayType"));
                                                }
                                                lists.add(model);
                                            }
                                            // Reloading page 1 starts the list over; later pages
                                            // are appended in the order they arrive.
                                            if (startPage == 1) {
                                                logList.setMoneyList(lists);
                                            }
                                            if (startPage > 1) {
                                                logList.addMoneyList(lists);
                                            }
                                            // Updated only when the page had rows, so an empty
                                            // page leaves the next-page check as it was.
                                            logList.setmPageIndex(startPage);
                                            logList.setmTotalSize(rowCount);
                                        }
                                    }

                                    // Sent even when nothing new was parsed. handleMessage reads
                                    // logList directly, not obj.
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = logList.getMoneyList();
                                    handler.sendMessage(message);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On malformed JSON the view is redrawn from the rows already held.
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void Error(Exception ex) {
                        // A transport failure hides the overlay and clears the flag as Success
                        // does, and leaves logList untouched.
                        handler.sendEmptyMessage(1);
                        isLoading = false;
                    }
                });
            }
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                if (logAdapter != null) {
                    // The adapter always gets the full accumulated list, not just the newest page.
                    logAdapter.setLogs(logList.getMoneyList());
                    if (emptyView != null) {
                        // The empty view appears when the list is null or has no rows, and is
                        // hidden otherwise.
                        if (logList.getMoneyList() == null || logList.getMoneyList().size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 1:
                if (splashPresenter != null) {
                    splashPresenter.hiddenLoading(true);
                }
                break;
            case 2:
                if (splashPresenter != null) {
                    splashPresenter.hiddenLoading(true);
                }
                break;

        }
    }
}
