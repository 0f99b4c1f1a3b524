// Stand-in, in this project, for the payment SDK (com.zenbevio.secure): the outcome of a payment, as JSON
// (ret_code "0000" is paid).
package com.zenbevio.secure.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResult {

    private final String json;

    public PayResult(String json) {
        this.json = json;
    }

    public String getRetCode() {
        return field("ret_code");
    }

    public String getRetMsg() {
        return field("ret_msg");
    }

    private String field(String name) {
        try {
            return new JSONObject(json).optString(name, "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return json;
    }
}
