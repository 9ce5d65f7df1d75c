/*
 * Holds a route-book gallery: an isCity flag, the route map in the same shape as JourneyByDay, and
 * the pictures with the city each belongs to. The fields have no defaults, so any value missing
 * from the source stays null.
 */
package com.fenlalix.boluoyouji.model;

import java.util.List;

/**
 * 路书图集 (GetJourneyImages): the route (map: places and lines, as JourneyByDay) and its pictures.
 * AcSpotOverView hands the JSON up to "pic" to the map page, so pic stays the last field.
 */
public class JourneyImages {
    private String isCity;
    private JourneyByDay map;
    /**
     * No default value, so getPic returns null, not an empty list, when no pictures were set.
     */
    private List<JourneyPic> pic;

    public String getIsCity() {
        return isCity;
    }

    public List<JourneyPic> getPic() {
        return pic;
    }

    public class JourneyPic {
        private String id;
        private String cityName;
        private String imageUrl;

        public String getId() {
            return id;
        }

        public String getCityName() {
            return cityName;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
