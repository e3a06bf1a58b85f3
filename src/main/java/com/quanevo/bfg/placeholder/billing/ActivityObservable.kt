/*
 * Fans the activity's lifecycle callbacks out to a list of observers; the activity calls these
 * methods, and each observer reacts in turn.
 */
package com.quanevo.bfg.placeholder.billing

import android.app.Activity
import android.content.Intent

/**
 * Hands each of the activity's lifecycle calls to every observer, in the order they were added.
 */
class ActivityObservable(val activity: Activity) {
    /**
     * Has no removal and no duplicate check, so an observer added twice is called twice per
     * callback.
     */
    private val observers = ArrayList<ActivityObserver>()

    fun addObserver(observer: ActivityObserver) {
        observers.add(observer)
    }

    fun onCreate() = observers.forEach { it.onCreate() }
    fun onDestroy() = observers.forEach { it.onDestroy() }
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        observers.forEach { it.onActivityResult(requestCode, resultCode, data) }
    /**
     * Each observer's Boolean answer is discarded, so every observer sees the back press and the
     * caller gets no result.
     */
    fun onBackPressed() = observers.forEach { it.onBackPressed() }
    fun onNewIntent(intent: Intent?) = observers.forEach { it.onNewIntent(intent) }
    fun onPause() = observers.forEach { it.onPause() }
    fun onResume() = observers.forEach { it.onResume() }
    fun onStart() = observers.forEach { it.onStart() }
    fun onStop() = observers.forEach { it.onStop() }
}
