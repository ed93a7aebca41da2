// Stand-in for the AWS Mobile SDK for Android (com.amazonaws), which no reachable registry serves. No AWS service is reached: every transfer fails.
package com.amazonaws.regions;

public enum Regions {
    /**
     * Only this region exists here; the AWS SDK lists many.
     */
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
