/*
 * Holds the state shared between the activity and the native engine as public fields: the two
 * processors and the readiness, focus and pause flags. Each callback only flips its flag. The
 * exceptions are onObbResourceReady, which also takes focus, and onAnalyticsReady, which first
 * initializes AnalyticsWrapper.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.quanevo.analytics.AnalyticsWrapper;

/**
 * The surface the native engine draws into. It records the start-up stages GameActivity tells it of
 * (permissions, resources, analytics, more-games shown) and the focus and pause state; the engine reads
 * them, takes Java-to-native messages from the message processor and key events from the input processor.
 */
public class GameView extends SurfaceView {
    public GameInputProcessor m_GameInputProcessor = new GameInputProcessor();
    /**
     * Null until SetGameNativeMsgProcessor is called; the input processor, by contrast, exists
     * from construction.
     */
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;

    /**
     * All flags start false; except for focus and pause, they are only ever set to true here.
     */
    public boolean m_bPermissionReady = false;
    public boolean m_bResourcesReady = false;
    public boolean m_bAnalyticsReady = false;
    public boolean m_bMoreGamesShown = false;
    public boolean m_bHasFocus = false;
    public boolean m_bPaused = false;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void SetGameNativeMsgProcessor(GameNativeMsgProcessor processor) {
        m_GameNativeMsgProcessor = processor;
    }

    public void onFocusChanged(boolean hasFocus) {
        m_bHasFocus = hasFocus;
    }

    public void onViewPermissionReady() {
        m_bPermissionReady = true;
    }

    public void onObbResourceReady() {
        m_bResourcesReady = true;
        requestFocus(); // shown now: the engine's input and the keyboard go through it
    }

    public void setMoreGamesShownFlag() {
        m_bMoreGamesShown = true;
    }

    public void onAnalyticsReady() {
        // The view's context must be the Activity itself or the cast fails, and App must already
        // be created for getApp and its config.
        AnalyticsWrapper.init(App.getApp(), GameActivity.m_SharedPreferences, App.getApp().getAnalyticsConfig(),
                (Activity) getContext());
        // Set only after init has returned without throwing.
        m_bAnalyticsReady = true;
    }

    public void onPause() {
        m_bPaused = true;
    }

    public void onResume() {
        m_bPaused = false;
    }
}
