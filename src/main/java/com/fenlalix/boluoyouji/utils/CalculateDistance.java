/*
 * Computes the great-circle distance in metres between two points given as longitude/latitude
 * strings. It uses the haversine formula on a sphere of radius 6378137 m and rounds to four
 * decimals. One variant returns a String and the other a double. Input that cannot be parsed is
 * logged and treated as about -0.1 degrees, and the distance is still computed.
 */
package com.fenlalix.boluoyouji.utils;

public class CalculateDistance {

    private static final double EARTH_RADIUS = 6378137.0;

    public static String gps2m(String _lng_a, String _lat_a, String _lng_b, String _lat_b) {
        double lng_a = stringToDouble(_lng_a);
        double lat_a = stringToDouble(_lat_a);
        double lng_b = stringToDouble(_lng_b);
        double lat_b = stringToDouble(_lat_b);
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        // a is the latitude difference and b the longitude difference, both in radians.
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        // Haversine: 2·asin(sqrt(sin²(Δlat/2) + cos·cos·sin²(Δlng/2))) gives the central angle in
        // radians, which is multiplied by the radius to give metres.
        double s = 2 * Math.asin(Math
                .sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
                        * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimals, so 1234.567891 m becomes 1234.5679.
        s = Math.round(s * 10000) / 10000.0;
        if (s < 0) {
            s = 0;
        }
        return String.valueOf(Math.abs(s));
    }


    public static double gps2mDouble(String _lng_a, String _lat_a, String _lng_b, String _lat_b) {
        double lng_a = stringToDouble(_lng_a);
        double lat_a = stringToDouble(_lat_a);
        double lng_b = stringToDouble(_lng_b);
        double lat_b = stringToDouble(_lat_b);
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math
                .sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1)
                        * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        if (s < 0) {
            s = 0;
        }
        return Math.abs(s);
    }

    public static double stringToDouble(String string_d){
        // Fallback value returned when parsing throws, including for null input.
        double d = -0.1f;
        try {
            d = Double.parseDouble(string_d);
        }catch (Exception e){
            LogUtil.e("数字类型转换异常");
        }
        return d;
    }


}
