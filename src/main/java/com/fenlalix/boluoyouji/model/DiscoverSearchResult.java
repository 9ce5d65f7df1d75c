/*
 * Holds the combined result of one search as three independent lists: destinations, route books
 * and users. Each kind is a non-static inner class with getters only, so values reach it from
 * outside rather than through code in this class. A search that finds nothing of one kind leaves
 * that list empty rather than null, because all three start as new lists.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-搜索结果 (SearchAll): destinations, route books and users.
 */
public class DiscoverSearchResult {
    /**
     * The three lists are unrelated to one another. An index into destnList says nothing about
     * journeyList or userList.
     */
    private List<Destination> destnList = new ArrayList<>();
    private List<Journey> journeyList = new ArrayList<>();
    private List<User> userList = new ArrayList<>();

    public List<Destination> getDestnList() {
        return destnList;
    }

    public List<Journey> getJourneyList() {
        return journeyList;
    }

    public List<User> getUserList() {
        return userList;
    }

    /**
     * A destination hit. Both the country and the city name are carried, plus codes and a bounding
     * area for the country and a point x/y. count, like every other value here, is a String and
     * must be parsed before any arithmetic.
     */
    public class Destination {
        private String pic;
        private String areaType;
        private String countryName;
        private String cityName;
        private String count;
        private String citycode;
        private String countryCode;
        private String countryRect;
        private String x;
        private String y;

        public String getPic() {
            return pic;
        }

        public String getAreaType() {
            return areaType;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getCityName() {
            return cityName;
        }

        public String getCount() {
            return count;
        }

        public String getCitycode() {
            return citycode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getCountryRect() {
            return countryRect;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }
    }

    /**
     * A route-book hit. The counters and the isFavorite flag arrive as Strings, so callers compare
     * or parse them as text.
     */
    public class Journey {
        private String journeyId;
        private String journeyName;
        private String coverPic;
        private String days;
        private String favoriteCount;
        private String viewCount;
        private String isFavorite;

        public String getJourneyId() {
            return journeyId;
        }

        public String getJourneyName() {
            return journeyName;
        }

        public String getCoverPic() {
            return coverPic;
        }

        public String getDays() {
            return days;
        }

        public String getFavoriteCount() {
            return favoriteCount;
        }

        public String getViewCount() {
            return viewCount;
        }

        public String getIsFavorite() {
            return isFavorite;
        }
    }

    /**
     * A user hit, with id, name, photo and a count kept as a String.
     */
    public class User {
        private String id;
        private String userName;
        private String photo;
        private String count;

        public String getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        public String getPhoto() {
            return photo;
        }

        public String getCount() {
            return count;
        }
    }
}
