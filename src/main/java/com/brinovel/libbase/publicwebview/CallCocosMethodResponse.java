package com.brinovel.libbase.publicwebview;

import cn.ralneza.android.core.base.webview.bean.JoJoJsDataBean;

/**
 * The answer of a JS method of JoJoExtendsJSInterface (status, msg, data), sent to the page as
 * JSON; the same answer as JoJoJsBasicMethod's JoJoJsDataBean.
 */
public class CallCocosMethodResponse extends JoJoJsDataBean {
}
