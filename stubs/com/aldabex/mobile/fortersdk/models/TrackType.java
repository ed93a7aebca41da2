// Stand-in for the Aldabex (fraud-protection) SDK's tracked action types.
package com.aldabex.mobile.fortersdk.models;

public enum TrackType {
    APP_ACTIVE, TAP, SHARE, TYPING
}
