package via.rider.util;

import com.google.android.gms.maps.model.LatLng;

public class SphericalMercator {

    private static double earthRadiusX=6378137.0;
    private static double earthRadiusY=6378137.0;

    /**
     * LatLng to Spherical Mercator
     * @param latlng currently used standard WGS84 coordinate system
     */
    public static double[] toMercator( LatLng latlng ) {
        // Latitude is clamped to ±90, but tan goes to infinity at the poles, so y becomes infinite
        // there.
        double lat=clampLatitude(latlng.latitude);
        double lng=normalizeLongitude(latlng.longitude);
        double latrad=Math.toRadians(lat);
        double lngrad=Math.toRadians(lng);

        // y = R·ln(tan(π/4 + φ/2)); at the equator tan(π/4) = 1, so y = 0.
        double tmp=Math.PI/2.0+latrad;
        double x=earthRadiusX*lngrad;
        double y=earthRadiusY*Math.log(Math.tan(tmp/2.0));
        return new double[]{x, y};
    }

    /**
     * Mercator to LatLng
     * @param x x in m
     * @param y y in m
     * @return LatLng
     */
    public static LatLng fromMercator(double x,double y) {
        double latrad=Math.atan(Math.exp(y/earthRadiusY))*2-Math.PI/2;
        double lngrad=x/earthRadiusX;

        double lat= Math.toDegrees(latrad);
        double lng= Math.toDegrees(lngrad);

        lat=clampLatitude(lat);
        lng=normalizeLongitude(lng);
        return new LatLng(lat,lng);
    }

    /**
     * in-range clamp
     * @param lat latitude / y coordinate
     */
    private static double clampLatitude( double lat ) {
        lat = lat > 90 ? 90 : lat;
        lat = lat < -90 ? -90 : lat;
        return lat;
    }

    /**
     * normalize lng / x coordinate to be in the range [-180,+180]
     * @param lng longitude / x coordinate
     */
    private static double normalizeLongitude( double lng ) {
        if(lng<-180 || lng>180) {
            // Maps into [-180,180): 190 gives (370 % 360) = 10, then 10 − 180 = −170.
            lng=(lng+180)%360;
            // Java's % keeps the sign of the dividend: −190 gives −10 % 360 = −10, then −10 + 180
            // = 170.
            if(lng<0) {
                lng=lng+180;
            }else{
                lng=lng-180;
            }
        }
        return lng;
    }
}
