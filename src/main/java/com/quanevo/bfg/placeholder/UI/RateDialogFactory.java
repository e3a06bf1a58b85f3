/*
 * Each factory owns one RateAppDialog and forwards the start call to it.
 */
package com.quanevo.bfg.placeholder.UI;

public class RateDialogFactory {
    private final RateDialogInterface m_RateDialog = new RateAppDialog();

    public void StartRateDialogActivity() {
        m_RateDialog.startRateDialog();
    }
}
