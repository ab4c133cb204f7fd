/*
 * Lists a parent account's sub-accounts and lets the user rename one through a dialog opened from
 * each row. A rename is checked locally first, then sent as an "EditSonAccount" form post through
 * HttpHelper, and the JSON reply is turned into Messages for the adapter's own handler. HttpHelper
 * calls its listener on a worker thread, so toasts and list changes are made in handleMessage,
 * which the ActivityHandler calls back. Message what 0 carries a renamed ChildEntity with its row
 * index in arg1, and what 1 carries text to show as a toast.
 */
package com.norvinor.sdk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.handler.ActivityHandler;
import com.norvinor.sdk.httplister.HttpResultLister;
import com.norvinor.sdk.model.ChildEntity;
import com.norvinor.sdk.model.Constant;
import com.norvinor.sdk.net.HttpHelper;
import com.norvinor.sdk.presenter.LoginPresenter;
import com.norvinor.sdk.presenter.NormalUtil;
import com.norvinor.sdk.presenter.ShareManager;
import com.norvinor.sdk.view.ColorPressChangeButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * 大号子账号管理
 */
public class ChildAccountAdapter extends BaseAdapter implements ActivityHandler.MessageCallback {

    /**
     * Hosts the dialogs and toasts, and is the context through which every layout, id and style is
     * looked up by name with ResourceUtil.
     */
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Rows shown by the list; may become null through setChildEntities, which getCount treats as
     * zero rows.
     */
    private List<ChildEntity> childEntities = new ArrayList<>();

    /**
     * Built in the constructor with this adapter as its callback, so messages sent from the click
     * and network code end up in handleMessage.
     */
    private Handler handler;

    public ChildAccountAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        handler = new ActivityHandler<>(this);
    }

    /**
     * 设置数据
     */
    public void setChildEntities(List<ChildEntity> data){
        // The reference is stored, not copied, so a later rename edits entries of the caller's own
        // list; passing null empties the view instead of failing.
        childEntities = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return childEntities!=null?childEntities.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null or empty list; an index past the end of a non-empty list
        // still throws from List.get.
        return childEntities!=null && childEntities.size()>0?childEntities.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids are not used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder reuse: a new row is inflated and its views cached in its tag once, while a
        // recycled row gets them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout params from the XML are not applied
            // against the list.
            convertView = inflater.inflate(ResourceUtil.getLayoutId(activity, "aiwu_sdk_child_account_item"), null);
            holder.leftArea = convertView.findViewById(ResourceUtil.getId(activity, "left_area"));
            holder.title = convertView.findViewById(ResourceUtil.getId(activity, "child_title"));
            holder.intoGame = convertView.findViewById(ResourceUtil.getId(activity, "into_game"));

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position and child are final so the click listener below works on the entity this row
        // was bound to when getView ran.
        final ChildEntity child = childEntities.get(position);

        holder.title.setText(child.getAccountName());
        holder.leftArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a fresh dialog view; the shared layout's second and third
                // areas and the notice tip are hidden so only one text field remains.
                final View v = inflater.inflate(ResourceUtil.getLayoutId(activity, "aiwu_sdk_dialog_content"), null);

                TextView dialogTitle = v.findViewById(ResourceUtil.getId(activity, "dialog_title"));
                RelativeLayout secondArea = v.findViewById(ResourceUtil.getId(activity, "second_area"));
                RelativeLayout thirdArea = v.findViewById(ResourceUtil.getId(activity, "third_area"));

                final EditText editText = v.findViewById(ResourceUtil.getId(activity, "first_editview"));
                final TextView noticeTip = v.findViewById(ResourceUtil.getId(activity, "noticeTip"));

                dialogTitle.setText("修改小号名称");
                editText.setText(child.getAccountName());
                editText.requestFocus();
                // Posted so the cursor is placed after the text is set up; a name "abc" puts the
                // cursor at 3, and an empty name puts it at 0.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.setSelection(!NormalUtil.isEmpty(child.getAccountName())?child.getAccountName().length():0);
                    }
                });

                noticeTip.setVisibility(View.GONE);
                editText.setHint("修改小号名称");
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Typed input is capped at 10 characters; the name already placed in the field by
                // setText is not cut by this filter.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                secondArea.setVisibility(View.GONE);
                thirdArea.setVisibility(View.GONE);

                // Created but not shown yet; the button listeners below close over this dialog so
                // they can cancel it.
                final AlertDialog dialog = new AlertDialog.Builder(activity, ResourceUtil.getStyleId(activity, "myCorDialog1")).create();

                Button btnOK = v.findViewById(ResourceUtil.getId(activity, "btn_check"));
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Three outcomes: blank input only shows a prompt toast, an unchanged name
                        // only shows a toast, and anything else sends a request; the dialog stays
                        // open in the first two cases.
                        if (editText.getText() != null && !NormalUtil.isEmpty(editText.getText().toString())) {
                            final String input = editText.getText().toString();

                            if (input.equals(child.getAccountName())){
                                Message message = new Message();
                                message.what = 1;
                                message.obj = "小号名称未修改";
                                handler.sendMessage(message);
                            }else {
                                Map<String, String> params = new HashMap<>();
                                // GameId and Channel are read as ints from the app's manifest
                                // meta-data; Bundle.getInt gives 0 for a missing key, so a missing
                                // entry is sent as "0".
                                ApplicationInfo appInfo = NormalUtil.getAppInfo(activity);
                                params.put("Action", "EditSonAccount");
                                // HttpHelper.post leaves out any parameter whose value
                                // NormalUtil.isEmpty reports as empty, so such a token or id is
                                // not sent at all.
                                params.put("TokenTemp", ShareManager.getTokenTemp(activity));
                                params.put("AccountId", child.getAccountId());
                                params.put("AccountName", input);
                                params.put("Serial", NormalUtil.getUniquePsuedo());
                                params.put("GameId", appInfo.metaData.getInt("aiwu.GameId") + "");
                                params.put("Channel", appInfo.metaData.getInt("aiwu.Channel") + "");

                                StringBuilder sb = new StringBuilder();
                                for (Map.Entry<String, String> entry : params.entrySet()) {
                                    sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                                }

                                // Both callbacks run on HttpHelper's worker thread, which is why
                                // every outcome is reported through the handler rather than
                                // touching views here.
                                HttpHelper.getInstance().post(Constant.HomeUrl + "Post.aspx", params, new HttpResultLister() {
                                    @Override
                                    public void Success(int code, String result) {
                                        try {
                                            // Any HTTP status other than 200 gets the generic
                                            // failure toast; HttpHelper passes an empty body for
                                            // those, except for 500.
                                            if (code == 200) {
                                                JSONObject object = new JSONObject(result);

                                                // A reply without a "Message" key ends with no
                                                // toast, and the dialog stays open.
                                                if (object.has("Message")) {
                                                    // A missing "Code" becomes -1 and falls into
                                                    // default, which only shows the server's message.
                                                    int resultCode = object.has("Code") ? object.getInt("Code") : -1;

                                                    switch (resultCode) {
                                                        // On code 0 the row shows the name that was sent. It
                                                        // is updated through the handler before the dialog
                                                        // is closed.
                                                        case 0:
                                                            if (object.get("Message") != null) {
                                                                ChildEntity entity = new ChildEntity();
                                                                entity.setAccountId(child.getAccountId());
                                                                entity.setAccountName(input);

                                                                Message message = new Message();
                                                                message.what = 0;
                                                                message.obj = entity;
                                                                message.arg1 = position;
                                                                handler.sendMessage(message);

                                                                if (dialog.isShowing()) {
                                                                    dialog.cancel();
                                                                }
                                                            }
                                                            break;

                                                        // Code 110 shows the server's message and then logs
                                                        // the user out through LoginPresenter.
                                                        case 110:
                                                            Object message110 = object.get("Message");
                                                            if (message110 != null) {
                                                                Message message = new Message();
                                                                message.what = 1;
                                                                message.obj = message110;
                                                                handler.sendMessage(message);
                                                            }
                                                            LoginPresenter.getInstance().LogoutForUserCenter();
                                                            break;

                                                        default:
                                                            Object defaultMessage = object.get("Message");
                                                            if (defaultMessage != null) {
                                                                Message message = new Message();
                                                                message.what = 1;
                                                                message.obj = defaultMessage;
                                                                handler.sendMessage(message);
                                                            }
                                                            break;
                                                    }

                                                }

                                            } else {
                                                Message message = new Message();
                                                message.what = 1;
                                                message.obj = "修改失败，请重新再试";
                                                handler.sendMessage(message);
                                            }

                                        } catch (Exception e) {
                                            // Invalid JSON, or a "Code" that cannot be read as an
                                            // int, lands here with the generic failure toast.
                                            Message message = new Message();
                                            message.what = 1;
                                            message.obj = "修改失败，请重新再试";
                                            handler.sendMessage(message);
                                        }
                                    }

                                    @Override
                                    public void Error(Exception ex) {
                                        // Connection and I/O failures reported by HttpHelper get
                                        // the same generic failure toast.
                                        Message message = new Message();
                                        message.what = 1;
                                        message.obj = "修改失败，请重新再试";
                                        handler.sendMessage(message);
                                    }
                                });
                            }

                        }else {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = "请填写小号名称";
                            handler.sendMessage(message);
                        }
                    }
                });

                ColorPressChangeButton btnCancel = v.findViewById(ResourceUtil.getId(activity, "btn_cancel"));
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel closes the dialog without sending anything.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                    }
                });

                // The keyboard request waits for onShow so the field it targets is attached to a
                // window that is on screen.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // 弹出软键盘
                        InputMethodManager manager = (InputMethodManager) editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

                // show() runs AlertDialog's own setup, so the custom content, flag change and
                // padding below are applied after it; that setup sets FLAG_ALT_FOCUSABLE_IM when
                // the dialog's own views take no text input, which is why the flag is cleared
                // afterwards.
                dialog.show();

                dialog.setCanceledOnTouchOutside(true);  //点击DialogInterface外，Dialog消失

                Window window = dialog.getWindow();     //得到dialog所在的窗口
                window.setContentView(v);
                //允许对话框中的输入框弹出软键盘
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // Padding is 10 raw pixels on each side, not dp.
                window.getDecorView().setPadding(10, 10, 10, 10);
            }
        });

        return convertView;
    }


    /**
     * Views of one row, cached in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        RelativeLayout leftArea;
        TextView title;
        TextView intoGame;
    }


    /**
     * what 0 shows a success toast, copies id and name into the row at arg1 and redraws; what 1
     * toasts obj's text if present; other values are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                ChildEntity child = (ChildEntity) msg.obj;
                NormalUtil.showToast(activity, "修改成功");
                int position = msg.arg1;
                // Only a null or empty list is skipped; an arg1 beyond the current size still
                // throws from get, e.g. if the list was replaced by a shorter one while the
                // request was running.
                if (childEntities != null && childEntities.size()>0){
                    ChildEntity entity = childEntities.get(position);
                    entity.setAccountId(child.getAccountId());
                    entity.setAccountName(child.getAccountName());

                    notifyDataSetChanged();
                }
                break;

            case 1:
                if (msg.obj != null){
                    NormalUtil.showToast(activity, msg.obj.toString());
                }
                break;

            default:
                break;
        }
    }
}
