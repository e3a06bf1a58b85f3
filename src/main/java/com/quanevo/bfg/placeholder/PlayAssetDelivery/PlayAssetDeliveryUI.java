/*
 * Shows a full-screen download screen with a clipped progress bar, a percent label, a status
 * message with animated dots, and rotating tips. Its state lives in static fields, so the download
 * service can push progress, a message and a close request without holding the activity. onCreate
 * resets those fields and binds the views. A timer posts to the UI thread every 500 ms to advance
 * the dots, redraw the message and finish the activity once Hide has been called, and onDestroy
 * cancels that timer.
 */
package com.quanevo.bfg.placeholder.PlayAssetDelivery;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.quanevo.cc5.R;
import com.google.android.gms.common.util.ArrayUtils;
import com.tomer.fadingtextview.FadingTextView;

import java.util.Timer;
import java.util.TimerTask;

public class PlayAssetDeliveryUI extends AppCompatActivity {
    private static final int MAX_LEVEL = 10000;
    private static final String MESSAGE = "Downloading assets";
    private static final int LEVEL_DIFF = 100;
    private static final String TAG = "PlayAssetDeliveryUI";
    private static final int DOTS_TIMER_DELAY = 500;
    private static final int TIP_CHANGE_PERIOD = 8000;

    //
    // ui
    //
    private static View theLayout;
    private static int progress;
    private static String message;
    private static StringBuilder dots;

    private static TextView TipsView;
    private static TextView etPercentView;
    private static ClipDrawable mImageDrawable;
    private static TextView MessageView;
    private static TextView DotsView;
    private static FadingTextView fadingTextView;

    /**
     * Set by Hide and read on each timer tick; onCreate resets it so a new screen does not close
     * immediately.
     */
    private static boolean activity_final = false;

    //
    // timer
    //
    private int index_tip;
    private Timer timer;

    public static void Hide() {
        activity_final = true;
    }

    public static void SetMessage(String message) {
        PlayAssetDeliveryUI.message = message;
    }

    public static void SetProgress(int progress) {
        PlayAssetDeliveryUI.progress = progress;

        if(mImageDrawable != null)
        {
            // Progress from 0 to 100 is scaled by LEVEL_DIFF into the drawable's 0 to 10000 level
            // range, so 25 becomes level 2500 and clips the bar to a quarter; the drawable is null
            // before onCreate.
            mImageDrawable.setLevel(progress*LEVEL_DIFF);
        }
        UpdateProgress();
    }

    private void UpdateMessage() {
        // Fills one blank per tick and resets when none is left, so the text cycles "   ", ".  ",
        // ".. ", "..." and back every four ticks, about two seconds.
        int index = dots.indexOf(" ");
        if (index != -1) {
            dots.setCharAt(index, '.');
        } else {
            dots = dots.replace(0, dots.length(), "   ");
        }

        DotsView.setText(dots.toString());
        MessageView.setText(message);
    }

    private static void UpdateProgress() {
        if (etPercentView != null) {
            etPercentView.setText(progress + "%");
        }
    }

    private void UpdateTip()
    {
        String[] tips = getResources().getStringArray(R.array.downloading_assets_tips);
        String[] tips_free2play = getResources().getStringArray(R.array.downloading_assets_tips_FREE2PLAY);
        // Free-to-play tips come first, followed by the general tips, and the combined array is
        // handed to the fading text view.
        String[] tips_all = ArrayUtils.concat(tips_free2play, tips);

        fadingTextView.setTexts(tips_all);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theLayout = View.inflate(this, R.layout.play_assets_delivery, null);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        theLayout.setSystemUiVisibility(flags);
        setContentView(theLayout);

        message = MESSAGE;
        progress = 0;
        dots = new StringBuilder("   ");
        activity_final = false;

        etPercentView = findViewById(R.id.etPercent);
        MessageView = findViewById(R.id.statusMessage);
        DotsView = findViewById(R.id.dots);
        fadingTextView = findViewById(R.id.fading_text_view);

        ImageView imageview = findViewById(R.id.line);
        mImageDrawable = (ClipDrawable)imageview.getDrawable();
        mImageDrawable.setLevel(0);

        timer = new Timer();
        // Timer tasks run on a background thread, so each tick posts its work to the UI thread;
        // the first tick comes after 100 ms (DOTS_TIMER_DELAY / 5), then every 500 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateMessage();
                        if (activity_final) {
                            finish();
                        }
                    }
                });
            }
        }, DOTS_TIMER_DELAY / 5, DOTS_TIMER_DELAY);

        index_tip = 0;
        UpdateTip();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from posting UI work after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
