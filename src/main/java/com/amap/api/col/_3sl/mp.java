package com.amap.api.col._3sl;

/**
 * A location fix as ll weighs it: latitude d and longitude e in degrees, speed f in m/s.
 */
public final class mp {
    public double d;
    public double e;
    public float f;

    // Great-circle distance in metres to another fix
    public final float a(mp other) {
        double lat1 = Math.toRadians(d);
        double lat2 = Math.toRadians(other.d);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(other.e - e);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
