/*
 * Reports the data provider both as a string and as the enum derived from it by name, so the two
 * always agree. The string must match a constant name exactly, or valueOf throws.
 */
package com.quanevo.bfg.placeholder;

/**
 * Where the game data lives. Fixed to GOOGLE_PLAY_ASSET_DELIVERY: this build ships the four fast-follow
 * asset packs.
 */
public class ObbProvider {
    public enum ObbProviderType {
        GOOGLE,
        GOOGLE_PLAY_ASSET_DELIVERY,
        INTERNAL_APK,
        EXTERNAL,
    }

    public static ObbProviderType getObbProviderType() {
        return ObbProviderType.valueOf(getObbProviderTypeString());
    }

    public static String getObbProviderTypeString() {
        return "GOOGLE_PLAY_ASSET_DELIVERY";
    }
}
