// Stand-in for the AWS Mobile SDK for Android (com.amazonaws), which no reachable registry serves. No AWS service is reached: every transfer fails.
package com.amazonaws.regions;

public final class Region {
    private final Regions regions;

    private Region(Regions regions) {
        this.regions = regions;
    }

    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }

    public String getName() {
        return regions.getName();
    }
}
