// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): answer of a place detail search
// (this stand-in makes no detail searches).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
