package cn.ralneza.android.core.base.jsbridge;

/**
 * A native handler that pages reach by name; it answers through the function it is given.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
