// Stand-in for Google Play services Maps SDK (com.google.android.gms.maps), which no reachable registry serves.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final java.util.List<GroundOverlay> owner;

    public GroundOverlay(java.util.List<GroundOverlay> owner) {
        this.owner = owner;
    }

    public void remove() {
        if (owner != null) {
            owner.remove(this);
        }
    }
}
