// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): describes an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
