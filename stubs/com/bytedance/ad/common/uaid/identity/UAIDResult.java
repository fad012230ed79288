/*
 * Stand-in for the UAID service's result; toString() gives it as a JSON object.
 */
package com.bytedance.ad.common.uaid.identity;

import org.json.JSONException;
import org.json.JSONObject;

public class UAIDResult {

    private final String operator;
    private final String error;

    public UAIDResult(String operator, String error) {
        this.operator = operator;
        this.error = error;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("operator", operator).put("token", "").put("error", error).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
