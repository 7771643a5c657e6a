/*
 * Declares two natively implemented methods that return API root strings.
 */
package com.brinovel.libbase.info;

public class TinApiNetWorkService {
    static public native String getVulcanApiRootInfo();
    static public native String getH5ApiRootInfo();
}
