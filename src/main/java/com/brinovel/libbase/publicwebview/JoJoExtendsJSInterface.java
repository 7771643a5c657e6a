/*
 * Exposes three JoJoJsMethod bridge methods that page JavaScript can call. Each one answers
 * through its JoJoJsAsyncCallBack with a Gson-serialized CallCocosMethodResponse holding a status,
 * a message and empty data. nativeCallCocos parses the raw request and checks the named method
 * with TinPublicWebViewController. If the method is known, it parks the callback under the
 * request's event id and forwards the unchanged request. Otherwise it answers 404, or 603 on any
 * exception. openWechat and saveBase64Image each reply 200.
 */
package com.brinovel.libbase.publicwebview;

import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.ralneza.android.core.base.webview.JoJoJsAsyncCallBack;
import cn.ralneza.android.core.base.webview.JoJoJsInterface;
import cn.ralneza.android.core.base.webview.annotation.JoJoJsCallBack;
import cn.ralneza.android.core.base.webview.annotation.JoJoJsMethod;
import cn.ralneza.android.core.base.webview.annotation.JoJoJsParameter;
import cn.ralneza.android.core.base.webview.bean.JoJoJsRequestBean;

import com.google.gson.Gson;
import com.brinovel.libbase.TinBaseContextRegister;
import com.brinovel.libbase.action.TinAction;

public class JoJoExtendsJSInterface implements JoJoJsInterface {
    /**
     * Only ActivityNotFoundException is swallowed here. Any other exception still passes through
     * the finally block, so the 200 reply is sent before it propagates.
     */
    @JoJoJsMethod
    public void openWechat(@JoJoJsCallBack("jojoJsCallBack") JoJoJsAsyncCallBack jojoJsCallBack) {
        try {
            TinAction.openWeChat();
        }catch (ActivityNotFoundException e){

        }finally {
            CallCocosMethodResponse callCocosMethodResponse = new CallCocosMethodResponse();
            callCocosMethodResponse.setStatus(200);
            callCocosMethodResponse.setMsg("success");
            callCocosMethodResponse.setData("");
            jojoJsCallBack.result(new Gson().toJson(callCocosMethodResponse));
        }
    }

    /**
     * 调用cocos和web的方法
     *
     */
    @JoJoJsMethod
    public void nativeCallCocos(@JoJoJsParameter("originalData") String originalData, @JoJoJsCallBack("jojoJsCallBack") JoJoJsAsyncCallBack jojoJsCallBack) {
        try {
            Log.d("nativeCallCocos", "originalData----" + originalData);
            // A malformed string throws here. A null or empty string makes fromJson return null,
            // which then fails on getData(). Both cases land in the catch block and answer 603.
            JoJoJsRequestBean callCocosMethodRequest = new Gson().fromJson(originalData, JoJoJsRequestBean.class);
            if (TinPublicWebViewController.hasCoCosJsMethod(callCocosMethodRequest.getData().getMethod())) {
                // The callback is stored under the event id before the request is forwarded, so it
                // is already in place when the forwarded call produces a reply.
                TinPublicWebViewController.addCallCoCosResponse(callCocosMethodRequest.getData().getEventId(), jojoJsCallBack);
                // The raw originalData string is forwarded, not a re-serialized copy of the parsed
                // bean.
                TinPublicWebViewController.callJsMethod(originalData);
            } else {
                CallCocosMethodResponse callCocosMethodResponse = new CallCocosMethodResponse();
                callCocosMethodResponse.setStatus(404);
                callCocosMethodResponse.setMsg("未找到对应cocos js方法");
                callCocosMethodResponse.setData("");
                jojoJsCallBack.result(new Gson().toJson(callCocosMethodResponse));
            }

        } catch (Exception e) {
            CallCocosMethodResponse callCocosMethodResponse = new CallCocosMethodResponse();
            callCocosMethodResponse.setStatus(603);
            callCocosMethodResponse.setMsg("未知错误");
            callCocosMethodResponse.setData("");
            jojoJsCallBack.result(new Gson().toJson(callCocosMethodResponse));
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到相册
     *
     */
    @JoJoJsMethod
    public void saveBase64Image(@JoJoJsParameter("base64") String base64, @JoJoJsCallBack("jojoJsCallBack") JoJoJsAsyncCallBack jojoJsCallBack) {
        // The decode and save run in doInBackground, off the UI thread. onPostExecute runs on the
        // UI thread, where it shows a toast for the result reported by doInBackground.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    TinAction.saveBase64ImageToGallery(base64);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    Toast.makeText(TinBaseContextRegister.getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TinBaseContextRegister.getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

        // This reply is sent as soon as the task is started, so it reaches JavaScript before the
        // save finishes. The save's own result is shown only by the toast.
        CallCocosMethodResponse callCocosMethodResponse = new CallCocosMethodResponse();
        callCocosMethodResponse.setStatus(200);
        callCocosMethodResponse.setMsg("success");
        callCocosMethodResponse.setData("");
        jojoJsCallBack.result(new Gson().toJson(callCocosMethodResponse));
    }
}
