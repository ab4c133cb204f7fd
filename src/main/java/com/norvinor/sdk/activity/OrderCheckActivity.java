/*
 * Shows the amount due, read from the launching intent as a double, and calls BillingStandIn.pay
 * with that amount when the pay button is clicked. The pay call's boolean result picks a success
 * or not-charged message, which appears under the button. The back area finishes the activity. All
 * views are found and wired once in onCreate.
 */
package com.norvinor.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.sdk.floatBall.util.ResourceUtil;
import com.norvinor.sdk.pay.BillingStandIn;
import com.norvinor.sdk.view.ColorPressChangeButton;

import java.text.DecimalFormat;

/**
 * 订单确认：显示应付金额(extra_money，单位为元)，点击支付交给支付服务
 */
public class OrderCheckActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the framework throws, so the
        // title removal and the fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtil.getLayout(this, "aiwu_sdk_order_check"));

        // A missing extra gives 0, which displays as "0".
        final double money = getIntent().getDoubleExtra("extra_money", 0);
        TextView orderMoney = findViewById(ResourceUtil.getId(this, "order_money"));
        // The pattern "0.##" drops trailing zeros and keeps at most two decimals: 12.5 shows as
        // 12.5, 12.0 as 12, and 3.456 as 3.46.
        orderMoney.setText("应付金额:" + new DecimalFormat("0.##").format(money) + "元");

        final TextView payResult = findViewById(ResourceUtil.getId(this, "pay_result"));
        ColorPressChangeButton payButton = findViewById(ResourceUtil.getId(this, "btn_pay"));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay call's boolean is read at once on the click; each click overwrites the
                // result text with the latest outcome, and the text stays hidden until the first
                // click.
                if (BillingStandIn.pay(money)) {
                    payResult.setText("支付成功");
                } else {
                    payResult.setText("支付未完成，本次没有扣款");
                }
                payResult.setVisibility(View.VISIBLE);
            }
        });

        RelativeLayout layoutBack = findViewById(ResourceUtil.getId(this, "btn_back"));
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
