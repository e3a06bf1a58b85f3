/*
 * Stand-in for the Zoho Desk portal SDK's PointsListBinder and BadgesListBinder
 * (com.zoho.desk.asap.asap_community.databinders): the sources of a user's points and badges lists on the dashboard.
 * The lists' screens are not rebuilt: each keeps its user and the listener told when the list has data.
 */
package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import com.zoho.desk.platform.binder.core.data.ZPlatformListDataBridge

class PointsListBinder(val context: Context, val userId: String, val onHasData: () -> Unit) : ZPlatformListDataBridge

class BadgesListBinder(val context: Context, val userId: String, val onHasData: () -> Unit) : ZPlatformListDataBridge
