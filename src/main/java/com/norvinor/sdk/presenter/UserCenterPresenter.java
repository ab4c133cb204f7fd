/*
 * Builds the profile-edit dialogs, checks their input locally and sends each change as form fields
 * to the server's Post.aspx page. Every dialog inflates one shared layout with up to three text
 * fields, and showEditDialog shows only as many as it is given hints. params adds Action, Token,
 * Serial and GameId to every request, and the caller puts in the edited fields. Replies come back
 * off the main thread, so submit wraps the success work in a Runnable and sends it through the
 * handler, whose handleMessage runs it on the main thread.
 */
package com.norvinor.sdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.handler.ActivityHandler;
import com.norvinor.sdk.httplister.HttpResultLister;
import com.norvinor.sdk.httplister.UserCenterLister;
import com.norvinor.sdk.model.Constant;
import com.norvinor.sdk.net.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心的修改对话框：昵称、账号、实名认证、绑定和解绑手机、修改密码。
 * 每个修改提交到Post.aspx，服务器接受后handler的what 1 在主线程执行obj（关闭对话框并刷新界面）
 */
public class UserCenterPresenter implements ActivityHandler.MessageCallback {
    /**
     * Shown for a non-200 status, an unparsable body or missing Code, and any request error.
     */
    private static final String EDIT_FAILED = "修改失败，请重新再试";
    /**
     * The one shared instance; getInstance swaps its context on every call.
     */
    private static UserCenterPresenter instance;
    /**
     * Created with this presenter as its callback, so queued messages reach handleMessage below on
     * the main looper.
     */
    private final Handler handler = new ActivityHandler<>(this);
    /**
     * Holds the application context rather than an activity; toasts raised from network callbacks
     * use it.
     */
    private Context context;

    /**
     * Each call stores the caller's application context, which is the same object for every caller
     * in one process.
     */
    public static UserCenterPresenter getInstance(Context context) {
        if (instance == null) {
            instance = new UserCenterPresenter();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * 修改昵称
     */
    public void showChangeNickNameDialog(Activity activity, String nickName, final UserCenterLister listener) {
        // Sends EditNickName with the field NickName. The raw text, spaces included, is both sent
        // and passed back; only an all-blank entry is refused.
        showOneFieldDialog(activity, "修改昵称", "请输入新昵称", nickName, "请填写昵称", "EditNickName", "NickName", new FieldEdited() {
            @Override
            public void edited(String nick) {
                listener.RefreshNickName(nick);
            }
        });
    }

    /**
     * 修改账号
     */
    public void showChangeAccountDialog(Activity activity, String account, final UserCenterLister listener) {
        // Sends EditAccount with the field Account, using the same single-field flow.
        showOneFieldDialog(activity, "修改账号", "请输入新账号", account, "请填写账号", "EditAccount", "Account", new FieldEdited() {
            @Override
            public void edited(String newAccount) {
                listener.RefreshUserAccount(newAccount);
            }
        });
    }

    /**
     * 实名认证
     */
    public void showRealNameDialog(final Activity activity, final UserCenterLister listener, boolean cancelable) {
        // Two visible fields; the notice line that showEditDialog hides is turned back on here.
        final AlertDialog dialog = showEditDialog(activity, "实名认证", "请输入真实姓名", "请输入身份证号");
        TextView noticeTip = dialog.findViewById(ResourceUtil.getId(activity, "noticeTip"));
        noticeTip.setText("根据国家规定，游戏用户需要进行实名认证");
        noticeTip.setVisibility(View.VISIBLE);
        // These two calls override the touch-outside setting made inside showEditDialog, so with
        // false neither back nor an outside touch closes the dialog. The layout's cancel button
        // still closes it, because Dialog.cancel does not check this setting.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        final EditText nameView = editView(activity, dialog, "first_editview");
        final EditText idCardView = editView(activity, dialog, "second_editview");
        onCheck(activity, dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullName = nameView.getText().toString();
                String idCard = idCardView.getText().toString();
                // Both fields must be non-blank; the ID number's format is not checked here.
                if (NormalUtil.isEmpty(fullName) || NormalUtil.isEmpty(idCard)) {
                    NormalUtil.showToast(activity, "请填写真实姓名和身份证号");
                    return;
                }
                Map<String, String> param = params(activity, "RealName");
                param.put("FullName", fullName);
                param.put("IdCard", idCard);
                submit(dialog, param, new Runnable() {
                    @Override
                    public void run() {
                        listener.RefreshRealName();
                    }
                });
            }
        });
    }

    /**
     * 绑定手机
     */
    public void showBindMobileDialog(Activity activity, final UserCenterLister listener) {
        // Sends PhoneNumber, starting empty. The returned field gets the phone keypad after the
        // dialog is already shown.
        showOneFieldDialog(activity, "绑定手机", "请输入手机号码", "", "请填写手机号码", "BindMobile", "PhoneNumber", new FieldEdited() {
            @Override
            public void edited(String mobile) {
                listener.RefreshBindMobile(mobile);
            }
        }).setInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * 解绑手机，先确认
     */
    public void showUnBindingMobileDialog(final Activity activity, final String mobile, final UserCenterLister listener) {
        // Only a confirmation. Confirming sends UnBindMobile with the current number; there is no
        // edit dialog to close, so submit gets null, and on success the listener receives an empty
        // string.
        NormalUtil.showCustomDialog(activity, "温馨提示", "确定要解绑手机" + mobile + "吗?", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> param = params(activity, "UnBindMobile");
                param.put("PhoneNumber", mobile);
                submit(null, param, new Runnable() {
                    @Override
                    public void run() {
                        listener.RefreshBindMobile("");
                    }
                });
            }
        }, "取消", null, true, true, null, null);
    }

    /**
     * 修改密码，新密码输入两次
     */
    public void showChangePasswordDialog(final Activity activity) {
        final AlertDialog dialog = showEditDialog(activity, "修改密码", "请输入原密码", "请输入新密码", "请再次输入新密码");
        final EditText oldView = editView(activity, dialog, "first_editview");
        final EditText newView = editView(activity, dialog, "second_editview");
        final EditText againView = editView(activity, dialog, "third_editview");
        // All three fields are masked; the input type is set after show, because showEditDialog
        // returns an already-shown dialog.
        int passwordType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        oldView.setInputType(passwordType);
        newView.setInputType(passwordType);
        againView.setInputType(passwordType);
        onCheck(activity, dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldView.getText().toString();
                String newPassword = newView.getText().toString();
                String again = againView.getText().toString();
                if (NormalUtil.isEmpty(oldPassword) || NormalUtil.isEmpty(newPassword) || NormalUtil.isEmpty(again)) {
                    NormalUtil.showToast(activity, "请填写密码");
                    return;
                }
                // Compared exactly, so a trailing space makes the entries differ. Only the old and
                // new passwords are sent, not the repeat.
                if (!newPassword.equals(again)) {
                    NormalUtil.showToast(activity, "两次输入的新密码不一致");
                    return;
                }
                Map<String, String> param = params(activity, "EditPassword");
                param.put("OldPassword", oldPassword);
                param.put("NewPassword", newPassword);
                submit(dialog, param, new Runnable() {
                    @Override
                    public void run() {
                        // Success only shows a toast; no listener is involved for passwords.
                        NormalUtil.showToast(context, "修改成功");
                    }
                });
            }
        });
    }

    private interface FieldEdited {
        void edited(String value);
    }

    /**
     * 只有一个输入框的修改：填了才提交field，服务器接受后把新值交给onEdited
     */
    private EditText showOneFieldDialog(final Activity activity, String title, String hint, String value, final String emptyTip,
                                        final String action, final String field, final FieldEdited onEdited) {
        final AlertDialog dialog = showEditDialog(activity, title, hint);
        final EditText editText = editView(activity, dialog, "first_editview");
        editText.setText(value);
        onCheck(activity, dialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as a final local, so the success Runnable passes back exactly the
                // submitted text even if the field is edited while the request runs.
                final String input = editText.getText().toString();
                if (NormalUtil.isEmpty(input)) {
                    NormalUtil.showToast(activity, emptyTip);
                    return;
                }
                Map<String, String> param = params(activity, action);
                param.put(field, input);
                submit(dialog, param, new Runnable() {
                    @Override
                    public void run() {
                        onEdited.edited(input);
                    }
                });
            }
        });
        // Returned so callers can adjust the field after the dialog is shown, as the bind-mobile
        // dialog does for its input type.
        return editText;
    }

    /**
     * 打开aiwu_sdk_dialog_content对话框，hints是要用到的输入框的提示，其余输入框隐藏
     */
    private AlertDialog showEditDialog(Activity activity, String title, String... hints) {
        View view = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity, "aiwu_sdk_dialog_content"), null);
        ((TextView) view.findViewById(ResourceUtil.getId(activity, "dialog_title"))).setText(title);
        view.findViewById(ResourceUtil.getId(activity, "noticeTip")).setVisibility(View.GONE);
        // Hints fill the fields in order; for example, two hints set the first and second fields
        // and hide third_area. More than three hints would overrun this array and throw.
        String[] fields = {"first_editview", "second_editview", "third_editview"};
        for (int i = 0; i < hints.length; i++) {
            ((EditText) view.findViewById(ResourceUtil.getId(activity, fields[i]))).setHint(hints[i]);
        }
        // The first field is never hidden; the second and third areas follow the hint count.
        view.findViewById(ResourceUtil.getId(activity, "second_area")).setVisibility(hints.length > 1 ? View.VISIBLE : View.GONE);
        view.findViewById(ResourceUtil.getId(activity, "third_area")).setVisibility(hints.length > 2 ? View.VISIBLE : View.GONE);

        // Built without content; the custom view is put on the window only after show.
        final AlertDialog dialog = new AlertDialog.Builder(activity, ResourceUtil.getStyleId(activity, "myCorDialog1")).create();
        view.findViewById(ResourceUtil.getId(activity, "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // 与小号改名对话框相同：show之后再换上自己的内容，并允许输入框弹出软键盘
        dialog.show();
        // Lets an outside touch close the dialog; showRealNameDialog can override this afterwards.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setContentView(view);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text input; clearing
        // it lets the soft keyboard serve these fields.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // These are raw pixels, not dp.
        window.getDecorView().setPadding(10, 10, 10, 10);
        view.findViewById(ResourceUtil.getId(activity, "first_editview")).requestFocus();
        return dialog;
    }

    /**
     * Finds the view through the dialog, which works only after show has installed the content;
     * before that it returns null.
     */
    private EditText editView(Activity activity, AlertDialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(activity, name));
    }

    /**
     * A view holds one click listener, so a second call would replace the confirm action.
     */
    private void onCheck(Activity activity, AlertDialog dialog, View.OnClickListener listener) {
        dialog.findViewById(ResourceUtil.getId(activity, "btn_check")).setOnClickListener(listener);
    }

    /**
     * GameId is the int meta-data aiwu.GameId from the manifest; a missing key gives 0, sent as
     * "0". Token is the stored user id, which is "" if none was saved.
     */
    private Map<String, String> params(Activity activity, String action) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("Action", action);
        param.put("Token", ShareManager.getUserId(activity));
        param.put("Serial", NormalUtil.getUniquePsuedo());
        param.put("GameId", NormalUtil.getAppInfo(activity).metaData.getInt("aiwu.GameId") + "");
        return param;
    }

    /**
     * Code 0 时在主线程关闭对话框并执行onDone；110 提示后退出到登录界面；其他提示服务器的Message
     */
    private void submit(final AlertDialog dialog, Map<String, String> param, final Runnable onDone) {
        // The page name is appended directly, so the base address must end in a slash to form a
        // valid path.
        HttpHelper.getInstance().post(Constant.HomeUrl + "Post.aspx", param, new HttpResultLister() {
            @Override
            public void Success(int statusCode, String result) {
                try {
                    // Any status other than 200 shows the generic failure and the body is not
                    // read.
                    if (statusCode != 200) {
                        NormalUtil.showToast(context, EDIT_FAILED);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when Code is missing or not numeric, and the catch below then
                    // shows the generic failure.
                    int code = jsonObject.getInt("Code");
                    if (code == 0) {
                        // what 1 carries the Runnable; the dialog, null for unbind, is cancelled
                        // on the main thread before onDone runs.
                        handler.obtainMessage(1, new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                onDone.run();
                            }
                        }).sendToTarget();
                    } else {
                        // optString gives "" when Message is absent, so the toast can be empty.
                        // For code 110, LoginPresenter.getInstance().LogoutForUserCenter() is also
                        // called.
                        NormalUtil.showToast(context, jsonObject.optString("Message"));
                        if (code == 110) {
                            LoginPresenter.getInstance().LogoutForUserCenter();
                        }
                    }
                } catch (Exception e) {
                    // Only catches parse errors on the request thread; the queued Runnable runs
                    // later on the main thread, outside this try.
                    NormalUtil.showToast(context, EDIT_FAILED);
                }
            }

            @Override
            public void Error(Exception ex) {
                // The request itself failed; nothing is retried.
                NormalUtil.showToast(context, EDIT_FAILED);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 1 is handled, and its obj must be a Runnable; other messages are ignored.
        switch (msg.what) {
            case 1:
                ((Runnable) msg.obj).run();
                break;
        }
    }
}
