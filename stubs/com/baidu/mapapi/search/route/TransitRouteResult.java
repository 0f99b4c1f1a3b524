// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): answer of a transit route search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {

    private final List<TransitRouteLine> routeLines = new ArrayList<TransitRouteLine>();

    TransitRouteResult() {
    }

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }
}
