/*
 * Wraps a remote configuration client and reports every fetch result to the native onGetConfigInfo
 * method. init must run first: it stores the app id and secret in static fields, starts the client
 * and sets the app channel from TinAppInfo. The two fetch methods parse their JSON string
 * arguments into maps before calling the client. Each asynchronous result calls onGetConfigInfo
 * with code 200, carrying a JSON text value that may be empty, and each failure calls it with code
 * -1 and the error message. getApplicationIdentifying reads the stored id and secret, so before
 * init it returns an empty string.
 */
package com.brinovel.libbase.configClient;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jaltetro.biz.config_center.JoJoConfigClient;
import com.brinovel.libbase.info.TinAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TinConfigClient {
    /**
     * Set only by init; getApplicationIdentifying reads both fields, and while either is still
     * null simpleEncrypt returns "".
     */
    static private String mAppId;
    static private String mAppSecretKey;
    /**
     * The steps run in order: store the keys, initialise the client with them, then set the
     * channel, which reads a channel file or the manifest meta-data.
     */
    static public void init(String AppId, String AppSecretKey){
        mAppId = AppId;
        mAppSecretKey = AppSecretKey;
        // init
        JoJoConfigClient.init(mAppId,mAppSecretKey,true);
        // set channel
        JoJoConfigClient.setAppChannel(TinAppInfo.channel());
    }

    static public void setUserAuthToken(String userAuthToken){
        // set authToken
        JoJoConfigClient.setUserToken(userAuthToken);
    }

    static public void getConfigInfoWithKey(String configKey, String param){
        // param must be a JSON object string; Gson parses it untyped into a raw map, so nested
        // objects become maps and numbers become Double, e.g. {"age":3} gives age 3.0.
        JoJoConfigClient.getConfigInfoWithKey(configKey, new Gson().fromJson(param, new HashMap().getClass()), new JoJoConfigClient.OnConfigCallback<JsonElement>() {
            @Override public void onStart() {

            }

            // Only the "configValue" member is forwarded, as JSON text, so a string value "abc"
            // arrives with its quotes as "\"abc\""; a null result or a missing member still
            // reports code 200, with "".
            @Override public void onResult(@Nullable JsonElement jsonElement) {
                if(jsonElement != null){
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    if(jsonObject != null){
                        // get configValue
                        JsonElement configInfo = jsonObject.get("configValue");
                        if(configInfo != null){
                            TinConfigClient.onGetConfigInfo(configKey,configInfo.toString(),200);
                            return;
                        }
                    }
                }
                TinConfigClient.onGetConfigInfo(configKey,"",200);
            }
            @Override public boolean onCache(@Nullable JsonElement jsonElement) {
                return false;
            }
            // errMsg may be null and is passed through unchanged with code -1.
            @Override public void onFail(@Nullable String errMsg, @NotNull Throwable throwable) {
                TinConfigClient.onGetConfigInfo(configKey,errMsg,-1);
            }
        });
    }

    /**
     * configKeys is a JSON array string such as ["a","b","c"], which is joined into "a,b,c" for
     * the client, but every callback reports under the original JSON text rather than the joined
     * keys.
     */
    static public void getAdContent(String configKeys, String param){
        // parse configKeyArr and param
        Gson gson = new Gson();
        List<String> cfgArr = gson.fromJson(configKeys, new ArrayList().getClass());
        String cfgKeys = "";
        for (int index=0;index< cfgArr.size();index++){
           String configKey = cfgArr.get(index);
           // The last key gets no trailing comma: one key gives "a", and an empty array leaves
           // cfgKeys as "".
           if(index == cfgArr.size() -1){
               cfgKeys += configKey;
           }else{
               cfgKeys += configKey + ",";
           }
        }
        Map user = gson.fromJson(param, new HashMap().getClass());
        JoJoConfigClient.getConfigListWithKeysNew(cfgKeys, user,new JoJoConfigClient.OnConfigCallback<JsonElement>() {
            @Override public void onStart() {

            }
            @Override public void onResult(@Nullable JsonElement jsonElement) {
                if(jsonElement != null){
                    JsonObject jinglingObject = jsonElement.getAsJsonObject();
                    // The whole response object is forwarded as JSON text, unlike
                    // getConfigInfoWithKey, which extracts only configValue.
                    TinConfigClient.onGetConfigInfo(configKeys, jinglingObject.toString(),200);
                }else{
                    TinConfigClient.onGetConfigInfo(configKeys,"",200);
                }
            }
            @Override public boolean onCache(@Nullable JsonElement jsonElement) {
                return false;
            }
            @Override public void onFail(@Nullable String errMsg, @NotNull Throwable throwable) {
                TinConfigClient.onGetConfigInfo(configKeys,errMsg,-1);
            }
        });
    }

    /**
     * Builds a fresh encrypted token from the stored app id and a current timestamp; line breaks
     * are removed once more so the token stays on one line.
     */
    static public String getApplicationIdentifying(){
        String applicationIdentifying = "" + TinEncryptASE.simpleEncrypt(mAppId,mAppSecretKey);
        applicationIdentifying = applicationIdentifying.replaceAll("\r\n","").replaceAll("\n","");
        return applicationIdentifying;
    }

    /**
     * Implemented in native code, it receives the result of every fetch: errCode 200 for a result
     * and -1 for a failure.
     */
    static public native void onGetConfigInfo(String configKey, String configValue, int errCode);
};
