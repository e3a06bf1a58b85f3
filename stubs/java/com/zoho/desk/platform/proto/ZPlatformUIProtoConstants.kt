/*
 * Stand-in for the Zoho Desk UI platform's ZPlatformUIProtoConstants (com.zoho.desk.platform.proto): the screen
 * segments a binder asks to redraw and the states a failed screen shows.
 */
package com.zoho.desk.platform.proto

object ZPlatformUIProtoConstants {
    enum class ZPSegmentType { topNavigationBar, container }

    enum class ZPUIStateType { noNetwork, noData, error }
}
