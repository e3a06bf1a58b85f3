/*
 * Stand-in for the Zoho Desk SDK's log switch com.zoho.gc.gc_base.Logger: whether network traffic is logged (off
 * unless the app turns it on).
 */
package com.zoho.gc.gc_base

object Logger {
    var isLogsEnabled = false
}
