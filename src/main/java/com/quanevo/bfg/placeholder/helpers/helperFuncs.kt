package com.quanevo.bfg.placeholder.helpers

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.quanevo.bfg.placeholder.App

class helperFuncs {
    companion object staticFields {
        /** Shows a short toast from any thread. */
        fun showQuickToast(text: String) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(App.getApp(), text, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
