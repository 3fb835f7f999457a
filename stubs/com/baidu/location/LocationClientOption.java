/*
 * Stand-in for the Baidu location SDK's request options (com.baidu.location.LocationClientOption).
 * Only the address type changes what the stand-in device delivers; the other settings are kept as
 * given.
 */
package com.baidu.location;

public class LocationClientOption {

    /** Priority: network location first (2 in the real SDK). */
    public static final int NetWorkFirst = 2;

    private String prodName;

    private boolean openGps;

    private int priority = NetWorkFirst;

    private String addrType;

    private boolean cacheDisabled;

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * "all" asks for the address (city) with each fix.
     */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    boolean isAddressWanted() {
        return "all".equals(addrType);
    }

    @Override
    public String toString() {
        return "prodName=" + prodName + ", openGps=" + openGps + ", priority=" + priority
                + ", addrType=" + addrType + ", cacheDisabled=" + cacheDisabled;
    }
}
