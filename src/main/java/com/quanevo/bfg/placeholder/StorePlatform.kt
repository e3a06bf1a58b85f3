/*
 * Reports which app store the build targets by parsing a fixed string into StorePlatformType. Each
 * boolean shortcut parses it again on every access. Because the string is GOOGLE_PLAY, only
 * googlePlay is true.
 */
package com.quanevo.bfg.placeholder

object StorePlatform {

    /**
     * valueOf is case-sensitive and throws IllegalArgumentException if the string matches no
     * constant name exactly.
     */
    val storePlatformType: StorePlatformType get() { return StorePlatformType.valueOf(storePlatformTypeString) }

    val googlePlay: Boolean get() { return storePlatformType == StorePlatformType.GOOGLE_PLAY }
    val galaxyStore: Boolean get() { return storePlatformType == StorePlatformType.GALAXY_STORE }
    val amazonAppStore: Boolean get() { return storePlatformType == StorePlatformType.AMAZON_APPSTORE }

    enum class StorePlatformType {
        UNKNOWN,
        GOOGLE_PLAY,
        AMAZON_APPSTORE,
        XIAOMI_MIAPPSTORE,
        ASCPlatform,
        QuickSDK,
        MarSDKPlatform,
        GALAXY_STORE,
    }

    private val storePlatformTypeString: String
        get() {
            return "GOOGLE_PLAY"
        }
}
