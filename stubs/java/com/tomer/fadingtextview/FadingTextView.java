// Stand-in for FadingTextView (com.tomer:fadingtextview is not served): a TextView that shows its texts in
// turn, one every 15 seconds, while it is attached to a window.
package com.tomer.fadingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FadingTextView extends TextView {
    private static final long TIMEOUT_MS = 15000;

    private CharSequence[] texts = new CharSequence[0];
    private int position = 0;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            if (texts.length == 0) {
                return;
            }
            // Swaps the text at once, where the library fades the old text out and the new one in.
            setText(texts[position]);
            position = (position + 1) % texts.length;
            postDelayed(this, TIMEOUT_MS);
        }
    };

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
        position = 0;
        removeCallbacks(showNext);
        showNext.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }
}
