/*
 * Callback contract for a host that is notified when a BMI text is clicked.
 */
package com.qualavo.activities;

public interface IOnBMITextClickedListener {
    public void onBMITextClicked();
}
