/*
 * Collects forwarded key events in a lock-free queue, so the forwarding thread and the engine's
 * game loop share it without locks.
 */
package com.quanevo.bfg.placeholder;

import android.view.KeyEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queues the key events GameActivity forwards; the engine takes them, oldest first, from its game loop.
 */
public class GameInputProcessor {
    private final ConcurrentLinkedQueue<KeyEvent> m_KeyEvents = new ConcurrentLinkedQueue<>();

    /**
     * Key downs and ups share one queue; the keyCode argument is not stored, because the event
     * itself carries the key and the action.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        m_KeyEvents.add(event);
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        m_KeyEvents.add(event);
    }

    // Called by the engine: the oldest key event, or null when none is waiting
    public KeyEvent popKeyEvent() {
        return m_KeyEvents.poll();
    }
}
