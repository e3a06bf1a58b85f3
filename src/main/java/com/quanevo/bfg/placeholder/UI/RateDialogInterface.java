/*
 * One call that shows a rate dialog; RateDialogFactory calls it.
 */
package com.quanevo.bfg.placeholder.UI;

public interface RateDialogInterface {
    void startRateDialog();
}
