/*
 * Lets the user choose a recharge amount in yuan and passes it on to OrderCheckActivity. Eight
 * preset buttons keep their yuan price in their view tags, starting at 6, 10, 50, 100, 500, 1000,
 * 5000 and 10000, and a number field takes a custom amount clamped to 1–100000. A PayRatio request
 * in onCreate sets coinRatio from the first entry and relabels the buttons from the next eight,
 * re-pricing some of them. selectedAmount is shared by the button listener, the text watcher, that
 * reply and the recharge button, and whichever of them wrote it last decides the amount passed on.
 */
package com.norvinor.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.httplister.HttpResultLister;
import com.norvinor.sdk.model.Constant;
import com.norvinor.sdk.net.HttpHelper;
import com.norvinor.sdk.presenter.NormalUtil;
import com.norvinor.sdk.view.ColorPressChangeButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReChargeActivity extends Activity {
    /**
     * Shows the amount due; each preset click and each custom edit rewrites it.
     */
    private TextView payInfoView;
    /**
     * Buttons 1 to 8 match entries 1 to 8 of the PayRatio reply. On a click, each button's tag
     * gives the yuan price.
     */
    private TextView amountButton1;
    private TextView amountButton2;
    private TextView amountButton3;
    private TextView amountButton4;
    private TextView amountButton5;
    private TextView amountButton6;
    private TextView amountButton7;
    private TextView amountButton8;
    private EditText otherMoneyInput;
    /**
     * Starts at 6 to match button 1, which is selected at startup.
     */
    private double selectedAmount = 6;//应付金额，单位为元
    /**
     * Replaced by Money from the first PayRatio entry. Only the custom-amount text uses it: for
     * example, 30 yuan at 100 reads 3000.
     */
    private double coinRatio = 100; //充值系数，每元可得的爱心数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtil.getLayout(this, "aiwu_sdk_money_recharge"));
        // Shown on the account line. Without the extra, string concatenation prints "null".
        String userInfo = getIntent().getStringExtra("extra_useraccount");
        TextView userAccountInfo = findViewById(ResourceUtil.getId(this, "userAccountInfo"));

        payInfoView = findViewById(ResourceUtil.getId(this, "showMoneyInfo"));
        amountButton1 = findViewById(ResourceUtil.getId(this, "money1"));
        amountButton2 = findViewById(ResourceUtil.getId(this, "money2"));
        amountButton3 = findViewById(ResourceUtil.getId(this, "money3"));
        amountButton4 = findViewById(ResourceUtil.getId(this, "money4"));
        amountButton5 = findViewById(ResourceUtil.getId(this, "money5"));
        amountButton6 = findViewById(ResourceUtil.getId(this, "money6"));
        amountButton7 = findViewById(ResourceUtil.getId(this, "money7"));
        amountButton8 = findViewById(ResourceUtil.getId(this, "money8"));

        // The tags are Integer objects. Readers parse tag.toString() as a double, so tag 6 becomes
        // 6.0 and the pay text reads "应付金额:6.0元".
        amountButton1.setTag(6);
        amountButton2.setTag(10);
        amountButton3.setTag(50);
        amountButton4.setTag(100);
        amountButton5.setTag(500);
        amountButton6.setTag(1000);
        amountButton7.setTag(5000);
        amountButton8.setTag(10000);

        otherMoneyInput = findViewById(ResourceUtil.getId(this, "otherMoney"));

        final ColorPressChangeButton recharge_btn = findViewById(ResourceUtil.getId(this, "recharge_btn"));
        // The watcher fires only on edits, so the preset default set below holds until the user
        // types.
        otherMoneyInput.addTextChangedListener(otherMoneyWatcher);

        // A plain GET with no user fields. If it fails or returns no PayRatio array, coinRatio
        // stays 100 and the buttons keep the layout labels and the tags set above.
        String url = Constant.HomeUrl + "Get.aspx?Action=PayRatio";
        HttpHelper.getInstance().get(url, new HttpResultLister() {
            @Override
            public void Success(int statusCode, String result) {
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.has("PayRatio")) {
                            // getJSONArray throws when PayRatio is not an array, and the catch
                            // then leaves every value unchanged.
                            JSONArray ratiosInfo = json.getJSONArray("PayRatio");
                            if (ratiosInfo != null && ratiosInfo.length() > 0) {
                                // Entry 0 sets coinRatio and entries 1 to 8 set buttons 1 to 8;
                                // entries past 8 match no case and are skipped. A missing RMB or
                                // Money key throws and stops the loop, but updates already made
                                // for earlier entries stay.
                                for (int i = 0; i < ratiosInfo.length(); i++) {
                                    JSONObject ratioInfo = (JSONObject) ratiosInfo.get(i);
                                    int rmb = ratioInfo.getInt("RMB");
                                    int money = ratioInfo.getInt("Money");
                                    switch (i) {
                                        case 0:
                                            coinRatio = money;
                                            break;
                                        case 1:
                                            // Each threshold is 100 times the button's starting
                                            // tag: 600 for 6, 1000 for 10, and so on up to 1000000
                                            // for 10000. Above it, the label shows the base coins
                                            // plus the bonus and the tag becomes RMB, so {RMB:6,
                                            // Money:660} gives "600(+60)爱心" with tag 6. At or
                                            // below it, only the label changes to the coin count,
                                            // and RMB is ignored.
                                            if (money > 600) {
                                                amountButton1.setText("600(+" + (money - 600) + ")爱心");
                                                // Only button 1 also updates selectedAmount, because
                                                // it is the preselected button, and only while it is
                                                // still chosen at its old price: a button picked or an
                                                // amount typed before this reply stays the amount due.
                                                if (amountButton1.isSelected() && selectedAmount == Double.parseDouble(amountButton1.getTag().toString())) {
                                                    selectedAmount = rmb;
                                                }
                                                amountButton1.setTag(rmb);
                                            } else {
                                                amountButton1.setText(money + "爱心");
                                            }
                                            break;
                                        case 2:
                                            if (money > 1000) {
                                                amountButton2.setText("1000(+" + (money - 1000) + ")爱心");
                                                amountButton2.setTag(rmb);
                                            } else {
                                                amountButton2.setText(money + "爱心");
                                            }
                                            break;
                                        case 3:
                                            if (money > 5000) {
                                                amountButton3.setText("5000(+" + (money - 5000) + ")爱心");
                                                amountButton3.setTag(rmb);
                                            } else {
                                                amountButton3.setText(money + "爱心");
                                            }
                                            break;
                                        case 4:
                                            if (money > 10000) {
                                                amountButton4.setText("10000(+" + (money - 10000) + ")爱心");
                                                amountButton4.setTag(rmb);
                                            } else {
                                                amountButton4.setText(money + "爱心");
                                            }
                                            break;
                                        case 5:
                                            if (money > 50000) {
                                                amountButton5.setText("50000(+" + (money - 50000) + ")爱心");
                                                amountButton5.setTag(rmb);
                                            } else {
                                                amountButton5.setText(money + "爱心");
                                            }
                                            break;
                                        case 6:
                                            if (money > 100000) {
                                                amountButton6.setText("100000(+" + (money - 100000) + ")爱心");
                                                amountButton6.setTag(rmb);
                                            } else {
                                                amountButton6.setText(money + "爱心");
                                            }
                                            break;
                                        case 7:
                                            if (money > 500000) {
                                                amountButton7.setText("500000(+" + (money - 500000) + ")爱心");
                                                amountButton7.setTag(rmb);
                                            } else {
                                                amountButton7.setText(money + "爱心");
                                            }
                                            break;
                                        case 8:
                                            if (money > 1000000) {
                                                // Button 8 words its label differently and puts the
                                                // bonus count after 赠送.
                                                amountButton8.setText("1000000爱心(赠送" + (money - 1000000) + "爱心");
                                                amountButton8.setTag(rmb);
                                            } else {
                                                amountButton8.setText(money + "爱心");
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures are only logged; any values already updated stay.
                        e.printStackTrace();
                    }
                }
            }

            // A transport failure changes nothing, and the screen keeps its defaults.
            @Override
            public void Error(Exception ex) {

            }
        });

        amountButton1.setOnClickListener(amountClickListener);
        // The selected flag is what the PayRatio reply checks before it moves selectedAmount to a
        // new price for button 1.
        amountButton1.setSelected(true);
        payInfoView.setText("应付金额:" + selectedAmount + "元");
        amountButton1.setTextColor(Color.WHITE);
        amountButton2.setOnClickListener(amountClickListener);
        amountButton3.setOnClickListener(amountClickListener);
        amountButton4.setOnClickListener(amountClickListener);
        amountButton5.setOnClickListener(amountClickListener);
        amountButton6.setOnClickListener(amountClickListener);
        amountButton7.setOnClickListener(amountClickListener);
        amountButton8.setOnClickListener(amountClickListener);
        // A plain number class without decimal or sign flags, so the field takes digits only and
        // custom amounts are whole yuan.
        otherMoneyInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        userAccountInfo.setText("充值账号:" + userInfo);

        RelativeLayout layoutBack = findViewById(ResourceUtil.getId(this, "btn_back"));
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recharge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedAmount is 0 only after the custom field was emptied. Presets are positive
                // and custom input is clamped to at least 1.
                if (selectedAmount > 0) {
                    Intent intent = new Intent(ReChargeActivity.this, OrderCheckActivity.class);
                    // Sent as a double, for example 6.0, under extra_money.
                    intent.putExtra("extra_money", selectedAmount);
                    startActivity(intent);
                } else {
                    NormalUtil.showToast(ReChargeActivity.this, "请选择充值金额");
                }
            }
        });
    }

    /**
     * Clears the selection and the white text on all eight presets, so the click listener leaves
     * exactly one of them marked.
     */
    private void resetAmountButtons() {
        amountButton1.setSelected(false);
        amountButton2.setSelected(false);
        amountButton3.setSelected(false);
        amountButton4.setSelected(false);
        amountButton5.setSelected(false);
        amountButton6.setSelected(false);
        amountButton7.setSelected(false);
        amountButton8.setSelected(false);
        amountButton1.setTextColor(Color.BLACK);
        amountButton2.setTextColor(Color.BLACK);
        amountButton3.setTextColor(Color.BLACK);
        amountButton4.setTextColor(Color.BLACK);
        amountButton5.setTextColor(Color.BLACK);
        amountButton6.setTextColor(Color.BLACK);
        amountButton7.setTextColor(Color.BLACK);
        amountButton8.setTextColor(Color.BLACK);
    }

    /**
     * A click does not clear the custom field, and typing does not unmark a preset; the later of
     * the two sets selectedAmount.
     */
    private View.OnClickListener amountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetAmountButtons();
            TextView clickedButton = (TextView) v;
            clickedButton.setSelected(true);
            // For example, tag 50 gives 50.0, shown as "应付金额:50.0元". Unlike custom input, the
            // preset text leaves out the coin count.
            selectedAmount = Double.parseDouble(v.getTag().toString());
            payInfoView.setText("应付金额:" + selectedAmount + "元");
            clickedButton.setTextColor(Color.WHITE);
        }
    };
    private TextWatcher otherMoneyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String inputMoney = s.toString();
                // Text that is not a number throws NumberFormatException and falls to the catch
                // below.
                selectedAmount = Double.parseDouble(inputMoney);
                if (selectedAmount > 100000) {
                    NormalUtil.showToast(ReChargeActivity.this, "充值金额过大，请土豪慢慢来");
                    selectedAmount = 100000;
                    // setText inside afterTextChanged runs this watcher again on "100000", which
                    // passes both checks and writes the pay text; the outer call then continues
                    // and writes it again. Typing 200000 therefore gives one toast and ends at
                    // 100000.
                    otherMoneyInput.setText(100000 + "");
                }

                if (selectedAmount < 1) {
                    NormalUtil.showToast(ReChargeActivity.this, "至少充值1元");
                    selectedAmount = 1;
                    // The same re-entry happens here: "0" becomes "1", and the nested call parses
                    // 1 without a toast.
                    otherMoneyInput.setText("1");
                }
                // The int cast truncates the coin count; with coinRatio 100, 30 yuan reads
                // "应付金额:30.0元,可得3000爱心".
                payInfoView.setText("应付金额:" + selectedAmount + "元,可得" + ((int) (selectedAmount * coinRatio)) + "爱心");
            } catch (Exception ex) {
                // An emptied field leaves no amount due, so recharge asks for one.
                selectedAmount = 0;
                payInfoView.setText("应付金额:" + selectedAmount + "元");
            }
        }
    };
}
