// Stand-in, in this project, for the Baidu location SDK (com.baidu.location): client options.
package com.baidu.location;

public class LocationClientOption {

    private int scanSpan;
    private boolean needAddress = true;
    private boolean openGps;
    private String coorType = "bd09ll";

    /** Interval between fixes in ms; below 1000 the client sends one fix per start/request. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /** Whether fixes carry the address parts (default true). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    /**
     * Only recorded here: nothing in this stub switches on GPS, while the Baidu client uses GPS
     * for locating when this is true.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    /** Recorded only: the configured position is handed back as written in the settings. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }
}
