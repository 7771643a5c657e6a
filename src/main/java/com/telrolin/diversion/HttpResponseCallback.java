package com.telrolin.diversion;

/**
 * The answer of TMHttpUtils.startRequest.
 */
public interface HttpResponseCallback {
    /**
     * The body of a 2xx answer.
     */
    void onSuccess(String data);

    /**
     * The HTTP status and body of any other answer, or -1 and the error message when no answer
     * came.
     */
    void onFailed(int code, String data);
}
