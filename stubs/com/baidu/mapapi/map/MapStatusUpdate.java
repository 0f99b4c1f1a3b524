// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): a camera change to apply.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
