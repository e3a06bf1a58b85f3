/*
 * Base class that lets listeners override just the callbacks they use.
 */
package com.quanevo.bfg.placeholder.billing

import android.content.Intent

/**
 * Listens to GameActivity's lifecycle through ActivityObservable; each call does nothing unless overridden.
 */
open class ActivityObserver {
    open fun onCreate() {}
    open fun onDestroy() {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    /**
     * The only call with a result; it returns false by default, although ActivityObservable
     * ignores the answer.
     */
    open fun onBackPressed(): Boolean = false
    open fun onNewIntent(intent: Intent?) {}
    open fun onPause() {}
    open fun onResume() {}
    open fun onStart() {}
    open fun onStop() {}
}
