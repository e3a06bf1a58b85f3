/*
 * Holds the last-known download snapshot for one asset pack: its name, status and byte counts,
 * which stay zero until updateState copies them from a reported AssetPackState.
 */
package com.quanevo.bfg.placeholder.PlayAssetDelivery;

import com.google.android.play.core.assetpacks.AssetPackState;

public class PADDownloadingTask {
    private String  m_srAssetName       = "";
    private int     m_nStatus           = 0;
    private long    m_nTotalBytesToDownload     = 0;
    private long    m_nTotalBytesDownloaded     = 0;

    public PADDownloadingTask(String srAssetName) {
        m_srAssetName = srAssetName;
    }

    public String getAssetName() {
        return m_srAssetName;
    }
    public int getStatus() { return m_nStatus; }
    public long getTotalBytesDownloaded() { return m_nTotalBytesDownloaded; }
    public long getTotalBytesToDownload() { return m_nTotalBytesToDownload; }

    /**
     * Overwrites all three values together, so the getters always reflect one reported state; the
     * task collection sums these per-pack counts for overall progress.
     */
    public void updateState (AssetPackState assetPackState) {
        m_nStatus = assetPackState.status();
        m_nTotalBytesToDownload = assetPackState.totalBytesToDownload();
        m_nTotalBytesDownloaded = assetPackState.bytesDownloaded();
    }
}
