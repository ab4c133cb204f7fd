/*
 * Shows one of two fixed texts, chosen by an int extra. The value 1 selects the parental-control
 * strings, and any other value, including a missing extra, selects the anti-addiction strings.
 * Title and body are looked up by name in the host app's string resources, and the back area
 * finishes the activity.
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

/**
 * 说明文字：extra_texttype 0 防沉迷说明，1 家长监护说明
 */
public class TextContentActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtil.getLayout(this, "aiwu_sdk_text_content"));

        // The chosen prefix gets "_title" and "_content" appended, so 1 reads
        // aiwu_sdk_parental_control_title. Both names must exist, because an unknown name yields
        // id 0 and setText(0) throws.
        String text = getIntent().getIntExtra("extra_texttype", 0) == 1 ? "aiwu_sdk_parental_control" : "aiwu_sdk_anti_addiction";
        TextView title = findViewById(ResourceUtil.getId(this, "title"));
        title.setText(ResourceUtil.getStringId(this, text + "_title"));
        TextView content = findViewById(ResourceUtil.getId(this, "text_content"));
        content.setText(ResourceUtil.getStringId(this, text + "_content"));

        RelativeLayout layoutBack = findViewById(ResourceUtil.getId(this, "btn_back"));
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
