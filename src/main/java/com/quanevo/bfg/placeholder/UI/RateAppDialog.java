/*
 * Asks the player to rate the app. Each onCreate increments rate_count in the game's shared
 * preferences, and each of the three buttons sends a rating event, using the first-time event when
 * rate_count is 1, before finishing. OK also calls GameActivity.rateApp, and "don't ask"
 * increments never_rate_dialog. startRateDialog launches this activity from the game activity.
 */
package com.quanevo.bfg.placeholder.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevo.analytics.AppAnalytics.Events.RatingEvent;
import com.quanevo.analytics.AppAnalytics.Events.RatingFirstTimeEvent;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

public class RateAppDialog extends AppCompatActivity implements RateDialogInterface
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GameActivity ga = GameActivity.getGameActivity();
        setContentView(R.layout.rate_dialog);
        TextView title = findViewById(R.id.rate_dialogText);
        title.setText(R.string.rate_my_app_dialog_title_label);
        // Counted on every display before any button is pressed, so sendRateEvent sees this
        // display's number.
        int rate_count = GameActivity.m_SharedPreferences.getInt("rate_count", 0) + 1;
        SharedPreferences.Editor ed = GameActivity.m_SharedPreferences.edit();
        ed.putInt("rate_count", rate_count);
        ed.apply();

        Button btnOk = findViewById(R.id.rate_dialog_btn_ok);
        Button btnCancel = findViewById(R.id.rate_dialog_btn_cancel);
        Button btnNever = findViewById(R.id.rate_dialog_btn_dont_ask);

        btnOk.setOnClickListener(view ->
        {
            sendRateEvent(RatingEvent.EVENT_PARAM_RATE_YES);
            ga.rateApp();
            finish();
        });

        btnCancel.setOnClickListener(view ->
        {
            sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NO);
            finish();
        });

        btnNever.setOnClickListener(view ->
        {
            sendRateEvent(RatingEvent.EVENT_PARAM_RATE_NEVER);
            int never_rate_app = GameActivity.m_SharedPreferences.getInt("never_rate_dialog", 0) + 1;
            SharedPreferences.Editor neverEd = GameActivity.m_SharedPreferences.edit();
            neverEd.putInt("never_rate_dialog", never_rate_app);
            // commit writes synchronously, unlike the apply used for rate_count, so the count is
            // stored before finish.
            neverEd.commit();

            finish();
        });

    }

    @Override
    public void startRateDialog()
    {
        // Uses the game activity as context and this object's runtime class, so a subclass
        // instance launches itself.
        Intent intent = new Intent(GameActivity.getGameActivity(), this.getClass());
        GameActivity.getGameActivity().startActivity(intent);
    }

    private void sendRateEvent(String param)
    {
        int rate_count = GameActivity.m_SharedPreferences.getInt("rate_count", 0);
        // Only the first display of the dialog sends the first-time event; later ones send the
        // plain rating event.
        if (rate_count == 1)
        {
            new RatingFirstTimeEvent(GameActivity.getGameActivity(), param).sendEvent();
        }
        else
        {
            new RatingEvent(GameActivity.getGameActivity(), param).sendEvent();
        }
    }
}
