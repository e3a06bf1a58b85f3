// Stand-in for Play Asset Delivery's AssetPackLocation: where a pack present on the device lies.
package com.google.android.play.core.assetpacks;

/**
 * Only assetsPath is kept; the library's location also gives path() and the storage method.
 */
public class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
