package com.brinovel.libbase.commdialog.impl;

/**
 * Told which of DoubleOptionsDialog's two buttons was chosen.
 */
public interface DoubleOptionCallbackImpl {
    void onConfirmOptionBeChoosed();

    void onCancelOptionBeChoosed();
}
