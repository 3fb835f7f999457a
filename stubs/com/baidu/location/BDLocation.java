/*
 * Stand-in for a Baidu location fix (com.baidu.location.BDLocation): latitude, longitude and, when
 * the address was asked for, the city.
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;

    private final double longitude;

    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The city, or null when the option did not ask for the address (addrType "all").
     */
    public String getCity() {
        return city;
    }
}
