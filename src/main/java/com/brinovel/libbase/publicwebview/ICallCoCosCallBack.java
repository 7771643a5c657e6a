/*
 * Declares a one-method callback that receives a response as a string.
 */
package com.brinovel.libbase.publicwebview;

public interface ICallCoCosCallBack {
    void onResponse(String data);
}
