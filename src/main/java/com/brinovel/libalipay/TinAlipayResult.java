package com.brinovel.libalipay;

import java.util.Map;

/**
 * The result of PayTask.payV2, as the engine reads it: resultStatus "9000" is paid; other codes
 * (e.g. "6001" cancelled, "4000" failed) are not.
 */
public class TinAlipayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public TinAlipayResult(Map<String, String> map) {
        resultStatus = map.get("resultStatus");
        result = map.get("result");
        memo = map.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
