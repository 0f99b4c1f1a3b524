// Stand-in, in this project, for the iFlytek speech SDK (com.iflytek.cloud): one recognition result.
// The text is JSON: {"sn":1,"ls":true,"ws":[{"cw":[{"w":"words"}]}]}.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
