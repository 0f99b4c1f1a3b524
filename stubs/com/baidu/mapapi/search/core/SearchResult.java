// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): base of search answers.
package com.baidu.mapapi.search.core;

public class SearchResult {

    /**
     * Four codes only; the Baidu enum has more, such as NETWORK_ERROR, so no answer here can
     * report a network failure.
     */
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        AMBIGUOUS_ROURE_ADDR,
        ST_EN_TOO_NEAR
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
