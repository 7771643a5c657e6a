/*
 * Stand-in for Umeng's asms/ZID module (com.umeng.umzid), which no registry serves: the callback
 * type of ZIDManager.init. Common 9.8.9 names it by reflection, passes null and calls nothing on it.
 */
package com.umeng.umzid;

public interface IZIDCompletionCallback {
}
