/*
 * Part of the rewarded ad stand-in: the ad's own plain screen; closing it grants the reward.
 */
package com.google.android.gms.ads.reward;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RewardedAdActivity extends Activity {

    static Runnable onClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setGravity(Gravity.CENTER);
        screen.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        TextView text = new TextView(this);
        text.setText("Rewarded video ad");
        text.setTextColor(Color.BLACK);
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        screen.addView(text);
        screen.addView(close);
        setContentView(screen);
    }

    /**
     * Any call to finish, the Close button's included, grants the reward here, whereas the SDK
     * rewards having watched the video.
     */
    @Override
    public void finish() {
        if (onClosed != null) onClosed.run();
        onClosed = null;
        super.finish();
    }
}
