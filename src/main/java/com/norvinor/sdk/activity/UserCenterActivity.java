/*
 * Shows the signed-in user's account page. It loads the profile from the server, fills the
 * layout's rows, and wires each row to an edit dialog, a detail screen or a refresh request. Most
 * HTTP callbacks do not touch views; they post Message objects to handler, and handleMessage does
 * the UI work keyed on msg.what: 0 money refresh, 1 profile loaded, 2 sub-account renamed, 3 open
 * recharge, 4 generic failure toast, 5 toast of msg.obj. Dialogs from UserCenterPresenter report
 * edits back through userCenterListener, which patches the shown text without a reload.
 */
package com.norvinor.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.sdk.handler.ActivityHandler;
import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.httplister.HttpResultLister;
import com.norvinor.sdk.httplister.UserCenterLister;
import com.norvinor.sdk.model.Constant;
import com.norvinor.sdk.model.UserInfoEntity;
import com.norvinor.sdk.net.HttpHelper;
import com.norvinor.sdk.presenter.LoginPresenter;
import com.norvinor.sdk.presenter.NormalUtil;
import com.norvinor.sdk.presenter.ShareManager;
import com.norvinor.sdk.presenter.UserCenterPresenter;
import com.norvinor.sdk.view.ColorPressChangeButton;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心界面
 */

public class UserCenterActivity extends Activity implements ActivityHandler.MessageCallback{
    /**
     * Cancelled by message 3, when non-null, before the recharge screen opens.
     */
    private AlertDialog rechargeDialog;
    /**
     * Stays null when onCreate finds no stored user id. Otherwise it is the route from network
     * callbacks back to handleMessage, through the ActivityHandler MessageCallback this class
     * implements.
     */
    private Handler handler = null;
    //用户账号信息控件
    private RelativeLayout userAccountArea = null;
    /**
     * These rows are looked up once in onCreate. The clickable ones get their listeners only when
     * a profile arrives in message 1, so before that, tapping them does nothing.
     */
    private RelativeLayout userNicknameArea = null;
    private RelativeLayout userChildAccountArea = null;
    private RelativeLayout userRealnameArea = null;
    private RelativeLayout userMobileArea = null;
    private RelativeLayout userPasswordArea = null;
    private RelativeLayout userMoneyArea = null;
    private RelativeLayout userAixinDetailArea = null;
    private RelativeLayout userMoneyDetailArea = null;
    /**
     * These TextViews are written by message 1 and by userCenterListener callbacks. The
     * userAccount and userNickname text is also read back to seed the change dialogs.
     */
    private TextView userAccount = null;
    private TextView userNickname = null;
    private TextView childAccountName = null;
    private TextView userRealname = null;
    private TextView userMobile = null;
    private TextView userMoney = null;
    /**
     * Spun with the loading animation while a money refresh is pending. Message 0 always clears
     * it, whether or not a value came back.
     */
    private ImageView moneyArrowRight = null;
    /**
     * Visible only when the account row is editable under the account rule in message 1, so it
     * tells the user whether the row can be tapped.
     */
    private View userAccountArrow;
    /**
     * Visible only while no ID card is on record and the real-name row opens the verification
     * dialog.
     */
    private View realnameArrow;
    /**
     * Filled from the profile's Account in message 1. Until the first successful load it stays "",
     * and that empty value is what the recharge screen receives if the button is tapped early.
     */
    private String currentAccount = ""; //用户账号


    /**
     * Builds the page only when a user id is stored. Otherwise it toasts and finishes without
     * creating the handler or looking up any view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which throws otherwise, so this
        // precedes the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout and every id below are looked up by resource name at runtime through
        // ResourceUtil rather than through generated R constants.
        setContentView(ResourceUtil.getLayoutId(this, "aiwu_sdk_user_center"));

        // The stored user id is the login token. The logout path clears it to "", which makes this
        // check treat the user as signed out on the next visit.
        if(NormalUtil.isEmpty(ShareManager.getUserId(this))){
            //未登录的状态
            NormalUtil.showToast(this,"您还没有登录");
            finish();
        }else {
            // Created only in the signed-in branch and before loadUserInfo runs, because the load
            // callback posts to it.
            handler = new ActivityHandler<>(this);

            Button btn_logout = findViewById(ResourceUtil.getId(this,"btn_Logout"));
            // Logout always goes through a confirmation dialog first; the cancel button has no
            // listener, so declining does nothing.
            btn_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NormalUtil.showCustomDialog(UserCenterActivity.this,"温馨提示", "确定要退出当前账号吗?", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the token and turns off the remember flag before
                            // LogoutForUserCenter is told, so a later open of this page takes the
                            // not-logged-in path.
                            ShareManager.setUserId(UserCenterActivity.this, "");
                            ShareManager.setNeedRemeber(UserCenterActivity.this, false);
                            LoginPresenter.getInstance().LogoutForUserCenter();
                            finish();
                        }
                    }, "取消", null, true, true, null, null);
                }
            });

            ColorPressChangeButton btn_recharge = findViewById(ResourceUtil.getId(UserCenterActivity.this,"btn_recharge"));
            btn_recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // currentAccount is "" until message 1 has run, so early taps pass an empty
                    // account; message 3 sends the same extra.
                    Intent intent = new Intent(UserCenterActivity.this,ReChargeActivity.class);
                    intent.putExtra("extra_useraccount",currentAccount);
                    startActivity(intent);
                }
            });

            //查看防沉迷信息
            TextView anti_addict_system_text = findViewById(ResourceUtil.getId(this, "anti_addict_system_text"));
            //青少年家长监管
            TextView parental_control_text = findViewById(ResourceUtil.getId(this, "parental_control_text"));

            //返回
            RelativeLayout btn_back = findViewById(ResourceUtil.getId(this,"btn_back"));
            //用户账号
            userAccountArea = findViewById(ResourceUtil.getId(this,"user_account_area"));
            //用户昵称
            userNicknameArea = findViewById(ResourceUtil.getId(this,"user_nickname_area"));
            //用户子账号
            userChildAccountArea = findViewById(ResourceUtil.getId(this,"user_childAccount_area"));
            //实名认证
            userRealnameArea = findViewById(ResourceUtil.getId(this,"user_realname_area"));
            //绑定手机号码
            userMobileArea = findViewById(ResourceUtil.getId(this,"user_mobile_area"));
            //密码修改
            userPasswordArea = findViewById(ResourceUtil.getId(this,"user_password_area"));
            //爱心刷新
            userMoneyArea = findViewById(ResourceUtil.getId(this,"user_money_area"));
            //爱心明细
            userAixinDetailArea = findViewById(ResourceUtil.getId(this,"user_aixin_detail_area"));
            //消费记录
            userMoneyDetailArea = findViewById(ResourceUtil.getId(this,"user_money_detail_area"));
            //用户账号
            userAccount = findViewById(ResourceUtil.getId(this,"user_Account"));
            //用户昵称
            userNickname = findViewById(ResourceUtil.getId(this,"user_nickname"));
            //子账号名称
            childAccountName = findViewById(ResourceUtil.getId(this,"child_accountname"));
            //实名状态文本
            userRealname = findViewById(ResourceUtil.getId(this,"user_realname"));
            //绑定手机文本
            userMobile = findViewById(ResourceUtil.getId(this,"user_mobile"));
            //用户爱心文本
            userMoney = findViewById(ResourceUtil.getId(this,"user_money"));
            // The arrow that rotates during the money refresh.
            moneyArrowRight = findViewById(ResourceUtil.getId(this,"user_money_arrow_right"));
            //修改账号右箭头
            userAccountArrow = findViewById(ResourceUtil.getId(this,"user_account_right_arrow"));
            //修改实名认证右箭头
            realnameArrow = findViewById(ResourceUtil.getId(this,"user_realname_arrow_right"));

            //获取用户信息
            loadUserInfo();

            //返回
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //查看防沉迷信息
            anti_addict_system_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserCenterActivity.this, TextContentActivity.class);
                    // Type 0 selects the anti-addiction information text; type 1 in the next
                    // listener selects the parental-control text.
                    intent.putExtra("extra_texttype", 0);
                    startActivity(intent);
                }
            });
            //家长管理系统
            parental_control_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserCenterActivity.this, TextContentActivity.class);
                    intent.putExtra("extra_texttype", 1);
                    startActivity(intent);
                }
            });
        }


    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo(){
        // Sent as Token; it is the same stored value that onCreate tested for emptiness.
        String token = ShareManager.getUserId(this);
        ApplicationInfo applicationInfo = NormalUtil.getAppInfo(this);
        // When app info cannot be read, no request is made and the views keep whatever they showed
        // before.
        if (applicationInfo != null) {

            Map<String, String> param = new HashMap<String, String>();
            // Profile and money reads both use Get.aspx, with the Action field choosing the
            // operation. The sub-account rename writes to Post.aspx instead.
            String url = Constant.HomeUrl + "Get.aspx";
            param.put("Action", "UserInfo");
            param.put("Token", token);
            param.put("Serial", NormalUtil.getUniquePsuedo());
            // Bundle.getInt returns 0 when the meta-data key is absent, so a missing entry is sent
            // as GameId "0" rather than failing.
            param.put("GameId", applicationInfo.metaData.getInt("aiwu.GameId") + "");

            HttpHelper.getInstance().post(url, param, new HttpResultLister() {
                @Override
                public void Success(int statusCode, String result) {
                    // A non-200 status is ignored: no toast and no view change.
                    if (statusCode == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("Code");

                            // Any nonzero Code is a refusal. Its Message, or "" when absent,
                            // becomes a message-5 toast.
                            if (code != 0) {

                                String message = "";
                                if (jsonObject.has("Message")) {
                                    message = jsonObject.getString("Message");
                                }

                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = message;
                                handler.sendMessage(msg);

                                // Code 110 also signs the user out through LogoutForUserCenter
                                // after the toast is queued.
                                if (code == 110) {
                                    //退出到登录界面
                                    LoginPresenter.getInstance().LogoutForUserCenter();
                                }

                            } else {
                                // Each field is copied only when its key is present. A missing key
                                // leaves that entity field at UserInfoEntity's initial value, and
                                // message 1 shows that value.
                                UserInfoEntity userInfo = new UserInfoEntity();

                                if (jsonObject.has("Account")) {
                                    userInfo.setAccount(jsonObject.getString("Account"));
                                }
                                if (jsonObject.has("NickName")) {
                                    userInfo.setNickName(jsonObject.getString("NickName"));
                                }

                                if (jsonObject.has("FullName")) {
                                    userInfo.setFullName(jsonObject.getString("FullName"));
                                }

                                if (jsonObject.has("IdCard")) {
                                    userInfo.setIdCard(jsonObject.getString("IdCard"));
                                }

                                if (jsonObject.has("PhoneNumber")) {
                                    userInfo.setPhoneNum(jsonObject.getString("PhoneNumber"));
                                }

                                if (jsonObject.has("Money")) {
                                    userInfo.setMoney(jsonObject.getString("Money"));
                                }

                                Message message = new Message();
                                message.obj = userInfo;
                                // Message 1 carries the filled entity; handleMessage then writes
                                // the rows and rebinds their listeners.
                                message.what = 1;
                                handler.sendMessage(message);

                            }

                        } catch (JSONException e) {
                            // Malformed JSON or a missing Code key ends here with only a stack
                            // trace, and the page keeps its previous content.
                            e.printStackTrace();
                        }
                    }
                }

                // Network failures on the profile load give no feedback and change nothing.
                @Override
                public void Error(Exception ex) {

                }
            });
        }
    }
    //回到前台时刷新用户信息
    @Override
    protected void onResume() {
        // On first launch this follows onCreate's own call, so the profile is requested twice.
        // Rebinding twice is harmless because each setOnClickListener replaces the earlier
        // listener.
        super.onResume();
        loadUserInfo();
    }

    @Override
    public void handleMessage(Message msg) {
        // Dispatches on msg.what; values not listed below are ignored.
        switch (msg.what){
            case 0:
                //爱心刷新
                if(msg.obj != null){
                    // obj is null when the refresh failed, which sends an empty message 0.
                    // Then only the spinning arrow is stopped and no toast is shown.
                    String money = msg.obj.toString();
                    userMoney.setText(money);
                    NormalUtil.showToast(UserCenterActivity.this,"爱心已刷新");
                }
                // Runs for both outcomes, so the arrow stops spinning even when the refresh
                // failed.
                moneyArrowRight.clearAnimation();
                break;
            case 1:
                // Message 1 carries a UserInfoEntity; a null obj leaves every row and listener as
                // it was.
                UserInfoEntity entity = (UserInfoEntity)msg.obj;
                if(entity != null) {
                    // No ID card on record means unverified, so the row opens the real-name dialog
                    // and shows its arrow. Once verified, the listener is removed and the row does
                    // nothing.
                    if (NormalUtil.isEmpty(entity.getIdCard())) {
                        userRealnameArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserCenterPresenter.getInstance(UserCenterActivity.this).showRealNameDialog(UserCenterActivity.this,userCenterListener, true);
                            }
                        });
                        realnameArrow.setVisibility(View.VISIBLE);
                    } else {
                        userRealnameArea.setOnClickListener(null);
                        realnameArrow.setVisibility(View.GONE);
                    }
                    userMoney.setText(entity.getMoney());
                    userAccount.setText(entity.getAccount());
                    // Saved so the recharge button and message 3 can pass the account to
                    // ReChargeActivity.
                    currentAccount = entity.getAccount(); //保存账号
                    userNickname.setText(entity.getNickName());
                    // The sub-account name comes from local preferences, not from the server
                    // reply, so it reflects the last successful rename stored on this device.
                    childAccountName.setText(ShareManager.getUserChildAccountName(UserCenterActivity.this));

                    if (NormalUtil.isEmpty(entity.getIdCard())) {
                        userRealname.setText("未实名");
                    } else {
                        userRealname.setText("已实名");
                    }
                    // An empty phone number shows the placeholder text. Further down, it also
                    // makes the mobile row open the bind dialog instead of the unbind dialog.
                    if (NormalUtil.isEmpty(entity.getPhoneNum())) {
                        userMobile.setText("未绑定手机");
                    } else {
                        userMobile.setText(entity.getPhoneNum());
                    }
                    //aw开头或手机号形式的账号才可以修改
                    if (!NormalUtil.isEmpty(entity.getAccount()) && (entity.getAccount().startsWith("aw") || Pattern.matches("^(0(10|2\\d|[3-9]\\d\\d)[- ]{0,3}\\d{7,8}|0?1[3584]\\d{9})$", entity.getAccount()))) {
                        // Reached when the account is non-empty and either starts with "aw", e.g.
                        // "aw12345", or matches the phone pattern. That pattern accepts an
                        // 11-digit mobile such as "13812345678" (optionally led by 0), or a
                        // landline such as "010-12345678": area code 010, 02x or a four-digit code
                        // like 0571, up to three dashes or spaces, then 7 or 8 digits. Any other
                        // account, e.g. "player01", gets no listener and no arrow.
                        userAccountArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Seeds the dialog with the account currently shown, which may
                                // already include a RefreshUserAccount edit.
                                if (userAccount != null && userAccount.getText() != null) {
                                    UserCenterPresenter.getInstance(UserCenterActivity.this).showChangeAccountDialog(UserCenterActivity.this, userAccount.getText().toString(), userCenterListener);
                                }
                            }
                        });
                        userAccountArrow.setVisibility(View.VISIBLE);
                    } else {
                        userAccountArea.setOnClickListener(null);
                        userAccountArrow.setVisibility(View.GONE);
                    }
                    if (userNicknameArea != null) {
                        // The nickname row is always editable. The dialog is seeded with the shown
                        // nickname, so a RefreshNickName edit carries into the next open.
                        userNicknameArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (userNickname != null && userNickname.getText() != null) {
                                    UserCenterPresenter.getInstance(UserCenterActivity.this).showChangeNickNameDialog(UserCenterActivity.this, userNickname.getText().toString(), userCenterListener);
                                }
                            }
                        });
                    }
                    //修改小号名称
                    if(userChildAccountArea != null){
                        // The sub-account rename is built inline rather than in
                        // UserCenterPresenter. It reuses the generic dialog layout with only the
                        // first input visible and posts the new name directly.
                        userChildAccountArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (userNickname != null && userNickname.getText() != null) {
                                    //修改小号名称弹框
                                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // The current name is captured once when the dialog opens. It
                                    // is used both to prefill the field and to detect an unchanged
                                    // submission.
                                    final String text = ShareManager.getUserChildAccountName(UserCenterActivity.this);

                                    View tipDialogView = inflater.inflate(ResourceUtil.getLayoutId(UserCenterActivity.this,"aiwu_sdk_dialog_content"), null);
                                    TextView tipDialogTitle = tipDialogView.findViewById(ResourceUtil.getId(UserCenterActivity.this,"dialog_title"));
                                    RelativeLayout second_area = tipDialogView.findViewById(ResourceUtil.getId(UserCenterActivity.this,"second_area"));
                                    RelativeLayout third_area = tipDialogView.findViewById(ResourceUtil.getId(UserCenterActivity.this,"third_area"));
                                    final EditText first_editview = tipDialogView.findViewById(ResourceUtil.getId(UserCenterActivity.this,"first_editview"));
                                    TextView noticeTip = tipDialogView.findViewById(ResourceUtil.getId(UserCenterActivity.this,"noticeTip"));
                                    tipDialogTitle.setText("修改小号名称");

                                    first_editview.setText(text);
                                    first_editview.requestFocus();
                                    first_editview.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted so the selection is applied after the field
                                            // has taken its text. It puts the cursor at the end,
                                            // e.g. 3 for "abc", or at 0 when there was no name.
                                            first_editview.setSelection(!NormalUtil.isEmpty(text) ? text.length() : 0);
                                        }
                                    });

                                    noticeTip.setVisibility(View.GONE);
                                    first_editview.setHint("修改小号名称");
                                    //设置文本样式
                                    first_editview.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                    // Caps the name at 10 characters; the filter rejects input
                                    // beyond that as the user types.
                                    first_editview.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                                    // The shared layout has extra input rows; hiding them leaves a
                                    // single-field dialog.
                                    second_area.setVisibility(View.GONE);
                                    third_area.setVisibility(View.GONE);

                                    // Created without a view; the inflated layout is attached to
                                    // its window after show().
                                    final AlertDialog tipDialog = new AlertDialog.Builder(UserCenterActivity.this, ResourceUtil.getStyleId(UserCenterActivity.this, "myCorDialog1")).create();

                                    Button btn_Check = tipDialogView.findViewById(ResourceUtil.getId(UserCenterActivity.this,"btn_check"));
                                    btn_Check.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) { 
                                            // An empty field is rejected locally with a message-5
                                            // toast, and no request is sent.
                                            if(first_editview.getText() != null && !NormalUtil.isEmpty(first_editview.getText().toString())){
                                                // Submitting the same name as the stored one is also
                                                // rejected without a request, e.g. stored "abc" and
                                                // field "abc".
                                                if(first_editview.getText().toString().equals(text)){
                                                    Message message = new Message();
                                                    message.what = 5;
                                                    message.obj = "小号名称未修改";
                                                    handler.sendMessage(message);
                                                    return;
                                                }

                                                // Unlike the read requests, the rename sends
                                                // TokenTemp and the stored sub-account id rather
                                                // than the login token, plus Channel from meta-data.
                                                // All are read from preferences at submit time.
                                                Map<String, String> param = new HashMap<String, String>();
                                                ApplicationInfo applicationInfo = NormalUtil.getAppInfo(UserCenterActivity.this);
                                                String url = Constant.HomeUrl + "Post.aspx";
                                                param.put("Action","EditSonAccount");
                                                param.put("TokenTemp",ShareManager.getTokenTemp(UserCenterActivity.this));
                                                param.put("AccountId",ShareManager.getUserChildAccountId(UserCenterActivity.this));
                                                param.put("AccountName",first_editview.getText().toString());
                                                param.put("Serial", NormalUtil.getUniquePsuedo());
                                                param.put("GameId",applicationInfo.metaData.getInt("aiwu.GameId") + "");
                                                param.put("Channel", applicationInfo.metaData.getInt("aiwu.Channel") + "");
                                                // Only a Code 0 reply that carries Message closes
                                                // the dialog and updates preferences.
                                                HttpHelper.getInstance().post(url, param, new HttpResultLister() {
                                                    @Override
                                                    public void Success(int statusCode, String result) {
                                                        try {
                                                            if (statusCode == 200) {
                                                                JSONObject jsonObject = new JSONObject(result);
                                                                int code = jsonObject.getInt("Code");
                                                                // Code 0 is success and 110 signs the user out. Any
                                                                // other code is a refusal whose Message is toasted.
                                                                switch (code){
                                                                    case 0:
                                                                        if(jsonObject.has("Message")){
                                                                            Object messageObject = jsonObject.get("Message");
                                                                            if(messageObject != null){
                                                                                // The server's Message on success is stored as the
                                                                                // new sub-account id, and the name is read back from
                                                                                // the field. Both preferences therefore change
                                                                                // together before message 2 refreshes the label.
                                                                                ShareManager.setUserChildAccountId(UserCenterActivity.this,messageObject.toString());
                                                                                ShareManager.setUserChildAccountName(UserCenterActivity.this,first_editview.getText().toString());
                                                                                handler.sendEmptyMessage(2);
                                                                                // The dialog closes only on this path. Refusals and
                                                                                // failures leave it open so the user can edit and
                                                                                // retry.
                                                                                if(tipDialog.isShowing()){
                                                                                    tipDialog.cancel();
                                                                                }
                                                                            }
                                                                        }
                                                                        // A success reply without Message changes nothing
                                                                        // and leaves the dialog open.
                                                                        break;
                                                                    case 110:
                                                                        if(jsonObject.has("Message")){
                                                                            String message = jsonObject.getString("Message");
                                                                            Message msg = new Message();
                                                                            msg.what = 5;
                                                                            msg.obj = message;
                                                                            handler.sendMessage(msg);
                                                                        }

                                                                        // Logout happens even when the 110 reply has no
                                                                        // Message to toast.
                                                                        LoginPresenter.getInstance().LogoutForUserCenter();
                                                                        break;
                                                                    default:
                                                                        if(jsonObject.has("Message")){
                                                                            String message = jsonObject.getString("Message");
                                                                            if(message != null){
                                                                                // Unlike the other branches, this toasts straight
                                                                                // from the callback rather than through handler.
                                                                                NormalUtil.showToast(UserCenterActivity.this,message);
                                                                            }
                                                                        }
                                                                        break;

                                                                }
                                                            } else {
                                                                // A non-200 status, a parse failure and a network
                                                                // error (the catch and Error below) all end in message 4,
                                                                // the generic "修改失败" toast.
                                                                handler.sendEmptyMessage(4);
                                                            }
                                                        } catch (Exception e) {
                                                            handler.sendEmptyMessage(4);
                                                        }
                                                    }

                                                    @Override
                                                    public void Error(Exception ex) {
                                                        handler.sendEmptyMessage(4);
                                                    }
                                                });
                                            }else{
                                                // Reached for an empty field; the message-5 toast
                                                // asks for a name, and the dialog stays open.
                                                Message message = new Message();
                                                message.what = 5;
                                                message.obj = "请填写小号名称";
                                                handler.sendMessage(message);
                                            }
                                        }
                                    });

                                    ColorPressChangeButton btn_cancel = tipDialogView.findViewById(ResourceUtil.getId(UserCenterActivity.this,"btn_cancel"));
                                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancelling only dismisses the dialog; nothing is
                                            // sent and the stored name is unchanged.
                                            if(tipDialog != null && tipDialog.isShowing()){
                                                tipDialog.cancel();
                                            }
                                        }
                                    });

                                    // Requests the soft keyboard once the dialog is on screen,
                                    // since the field already holds focus from requestFocus.
                                    tipDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(first_editview, InputMethodManager.SHOW_IMPLICIT);
                                        }
                                    });
                                    // show() comes first because the content is set on the
                                    // dialog's window afterwards. A tap outside closes the dialog
                                    // just as the cancel button does.
                                    tipDialog.show();
                                    tipDialog.setCanceledOnTouchOutside(true);
                                    Window window = tipDialog.getWindow();
                                    window.setContentView(tipDialogView);
                                    // AlertDialog sets FLAG_ALT_FOCUSABLE_IM on its window when it
                                    // has no focusable content at creation, which keeps the
                                    // keyboard away from the EditText. Clearing the flag lets the
                                    // input method attach.
                                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                    // Adds 10 px of padding on every side around the dialog
                                    // content.
                                    window.getDecorView().setPadding(10, 10, 10, 10);

                                }
                            }
                        });
                    }

                    if(userMobileArea != null){
                        userMobileArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Chooses using the phone number from this profile load. After a
                                // bind or unbind, RefreshBindMobile replaces this listener with
                                // one that uses the new number.
                                if (!NormalUtil.isEmpty(entity.getPhoneNum())) {
                                    UserCenterPresenter.getInstance(UserCenterActivity.this).showUnBindingMobileDialog(UserCenterActivity.this, entity.getPhoneNum(), userCenterListener);
                                } else {
                                    UserCenterPresenter.getInstance(UserCenterActivity.this).showBindMobileDialog(UserCenterActivity.this,userCenterListener);
                                }
                            }
                        });
                    }

                    if(userPasswordArea != null){
                        userPasswordArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The password dialog gets no userCenterListener, so a password
                                // change updates nothing on this page.
                                UserCenterPresenter.getInstance(UserCenterActivity.this).showChangePasswordDialog(UserCenterActivity.this);
                            }
                        });
                    }

                    if(userAixinDetailArea != null){
                        userAixinDetailArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UserCenterActivity.this,MoneyLogActivity.class);
                                // Type 0 lists 爱心 changes; type 1 in the next listener lists
                                // consumption records, per the row comments in onCreate.
                                intent.putExtra("extra_moneytype",0);
                                startActivity(intent);
                            }
                        });
                    }
                    if(userMoneyDetailArea != null){
                        userMoneyDetailArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UserCenterActivity.this,MoneyLogActivity.class);
                                intent.putExtra("extra_moneytype",1);
                                startActivity(intent);
                            }
                        });
                    }
                    if (userMoneyArea != null) {
                        userMoneyArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The arrow spins until message 0 arrives; every reply or error of
                                // the request below sends that message.
                                Animation operatingAnim = AnimationUtils.loadAnimation(UserCenterActivity.this, ResourceUtil.getAnimId(UserCenterActivity.this, "loading_anim"));
                                moneyArrowRight.startAnimation(operatingAnim);
                                ApplicationInfo applicationInfo = NormalUtil.getAppInfo(UserCenterActivity.this);
                                if (applicationInfo != null) {
                                    Map<String, String> param = new HashMap<String, String>();
                                    String url = Constant.HomeUrl + "Get.aspx";
                                    // Action Money asks only for the balance; its Money string
                                    // replaces the row text in message 0.
                                    param.put("Action", "Money");
                                    param.put("Token", ShareManager.getUserId(UserCenterActivity.this));
                                    param.put("Serial", NormalUtil.getUniquePsuedo());
                                    param.put("GameId", applicationInfo.metaData.getInt("aiwu.GameId") + "");

                                    HttpHelper.getInstance().post(url, param, new HttpResultLister() {
                                        @Override
                                        public void Success(int statusCode, String result) {
                                            if (statusCode == 200) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    int code = jsonObject.getInt("Code");

                                                    // Only Code 0 yields a value. For example, a reply
                                                    // {"Code":0,"Money":"120"} sets the row to "120" and
                                                    // shows the 爱心已刷新 toast.
                                                    if (code == 0) {
                                                        String money = jsonObject.getString("Money");
                                                        if (handler != null) {
                                                            Message mes = new Message();
                                                            mes.what = 0;
                                                            mes.obj = money;
                                                            handler.sendMessage(mes);
                                                        }
                                                    } else {
                                                        // Nonzero codes, bad JSON, a non-200 status and
                                                        // network errors all send an empty message 0.
                                                        handler.sendEmptyMessage(0);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    handler.sendEmptyMessage(0);
                                                }
                                            } else {
                                                handler.sendEmptyMessage(0);
                                            }
                                        }

                                        @Override
                                        public void Error(Exception ex) {
                                            handler.sendEmptyMessage(0);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                break;
            // Sent after a successful sub-account rename. The label is reread from preferences,
            // where the new name was just stored.
            case 2:
                //修改成功
                NormalUtil.showToast(UserCenterActivity.this,"修改成功");
                childAccountName.setText(ShareManager.getUserChildAccountName(UserCenterActivity.this));
                break;
            // Cancels rechargeDialog if set, then opens the recharge screen with the saved
            // account, just as the recharge button does.
            case 3:
                //打开充值界面
                if(rechargeDialog != null){
                    rechargeDialog.cancel();
                }
                Intent intent = new Intent(UserCenterActivity.this,ReChargeActivity.class);
                intent.putExtra("extra_useraccount",currentAccount);
                startActivity(intent);
                break;
            // Generic failure toast for the sub-account rename.
            case 4:
                NormalUtil.showToast(UserCenterActivity.this,"修改失败，请重新再试");
                break;
            // Shows msg.obj as a toast. A null obj shows nothing, while an empty string is still
            // passed to showToast.
            case 5:
                if(msg.obj != null){
                    NormalUtil.showToast(UserCenterActivity.this,msg.obj.toString());
                }
                break;
        }
    }


    /**
     * Assigned when the instance is constructed, before onCreate, and never reassigned, so it is
     * non-null whenever it is handed to UserCenterPresenter dialogs. Each callback updates the
     * affected row directly instead of reloading the profile.
     */
    private UserCenterLister userCenterListener = new UserCenterLister() {
        @Override
        public void RefreshNickName(String nickName) {
            if(userNickname != null){
                userNickname.setText(nickName);
            }
        }

        // A changed account is also saved as the stored user name with remember turned off, so
        // preferences match the account now shown.
        @Override
        public void RefreshUserAccount(String account) {
            if(userAccount != null){
                userAccount.setText(account);
                ShareManager.setNeedRemeber(UserCenterActivity.this, false);
                ShareManager.setUserName(UserCenterActivity.this, account);
            }
        }

        // Marks the user as verified in preferences and removes the row's click listener, so the
        // real-name dialog cannot be reopened from this row.
        @Override
        public void RefreshRealName() {
            if(userRealname != null){
                ShareManager.setNoticeIsRealName(UserCenterActivity.this,true);
                userRealname.setText("已实名");
                userRealnameArea.setOnClickListener(null);
            }
        }

        // Switches the mobile row between unbind (non-empty number, captured as final for the
        // listener) and bind (empty number), so the next tap matches the new state without a
        // reload.
        @Override
        public void RefreshBindMobile(final String mobile) {
            if(userMobile != null){
                if(!NormalUtil.isEmpty(mobile)){
                    // Shows the newly bound number at once; the unbind dialog opened from the new
                    // listener receives this same value.
                    userMobile.setText(mobile);
                    //更改点击事件--解绑
                    userMobileArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserCenterPresenter.getInstance(UserCenterActivity.this).showUnBindingMobileDialog(UserCenterActivity.this, mobile, userCenterListener);
                        }
                    });
                }else{
                    // An empty value after unbinding restores the placeholder text and points the
                    // row back at the bind dialog.
                    userMobile.setText("未绑定手机");
                    userMobileArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserCenterPresenter.getInstance(UserCenterActivity.this).showBindMobileDialog(UserCenterActivity.this,userCenterListener);
                        }
                    });
                }
            }
        }
    };
}
