/*
 * Checks once per second, on a Timer thread, whether a fixed host name resolves, and keeps the
 * result in a shared flag. isInternetAvailable reads only that flag, so it stays false until
 * startChecks has been called and a first check has run. Each startChecks call creates one more
 * timer.
 */
package com.quanevo.dominiclub

import java.net.InetAddress
import java.util.Timer
import kotlin.concurrent.scheduleAtFixedRate

class ConnectionChecker {

    companion object {
        var m_isInternetAvailable = false

        fun startChecks() {
            Timer().scheduleAtFixedRate(
                0,
                1000
            ) {
                checkConnection()
            }

        }

        private fun checkConnection() {
            try {
                m_isInternetAvailable = !InetAddress.getByName("apple.com").equals("")
            } catch (e: Exception) {
                // Any lookup exception, such as an unknown host, counts as having no connection.
                m_isInternetAvailable = false
            }
        }

        fun isInternetAvailable() : Boolean {
            return m_isInternetAvailable
        }

    }

}
