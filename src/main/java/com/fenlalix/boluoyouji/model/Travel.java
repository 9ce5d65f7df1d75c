/*
 * Models a trip as a four-level tree: a Travel holds TravelPath entries, each TravelPath holds
 * TravelDetail points, and each point holds TravelLocDetail descriptions. Every level is a
 * non-static inner class, so the tree is built top-down with travel.new TravelPath(...), then
 * path.new TravelDetail(...), then detail.new TravelLocDetail(...), and each child must still be
 * added to its parent's list by hand. Every level carries its own id, userUpdateTime and
 * operateType Strings, which stay "" unless a constructor or setter fills them. Lists are created
 * in constructors and returned by reference.
 */
package com.fenlalix.boluoyouji.model;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 整个旅程
 */
public class Travel {
    /**
     * app_travelId and userUpdateTime are filled by the constructor; journeyId, id and the other
     * Strings stay "" until their setters run, so a freshly built Travel has only these two set.
     */
    private String app_travelId = "";
    private String journeyId = "";
    private String travelName = "";
    private String beginTime = "";
    private String uploadUser = "";
    private String userUpdateTime = "";
    private String id = "";
    private String operateType = "";
    /**
     * Null only until the constructor runs; afterwards it is an empty ArrayList unless
     * setTravelPath replaces it, possibly with null.
     */
    private List<TravelPath> travelPath = null;
    /**
     * There is no no-argument constructor, so every Travel needs these two values up front; the
     * path list is created here so getTravelPath().add(...) works straight away.
     */
    public Travel(String app_travelId, String userUpdateTime) {
        this.app_travelId = app_travelId;
        this.userUpdateTime = userUpdateTime;
        travelPath = new ArrayList<>();
    }

    public String getApp_travelId() {
        return app_travelId;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public String getTravelName() {
        return travelName;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getUploadUser() {
        return uploadUser;
    }

    public String getUserUpdateTime() {
        return userUpdateTime;
    }

    public String getId() {
        return id;
    }

    public String getOperateType() {
        return operateType;
    }

    /**
     * Returns the live list, not a copy: adding or removing TravelPath entries through it changes
     * this Travel.
     */
    public List<TravelPath> getTravelPath() {
        return travelPath;
    }

    public void setApp_travelId(String app_travelId) {
        this.app_travelId = app_travelId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public void setTravelName(String travelName) {
        this.travelName = travelName;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setUploadUser(String uploadUser) {
        this.uploadUser = uploadUser;
    }

    public void setUserUpdateTime(String userUpdateTime) {
        this.userUpdateTime = userUpdateTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    /**
     * Replaces the whole list reference as given, null included; the old list and its entries are
     * then no longer reachable from this Travel.
     */
    public void setTravelPath(List<TravelPath> travelPath) {
        this.travelPath = travelPath;
    }

    /**
     * 每一天
     */
    public class TravelPath {
        /**
         * app_travelPathId, atDay, orders and id are not constructor arguments, so they stay ""
         * until their setters are called.
         */
        private String app_travelPathId = "";
        private String atDay = "";
        private String orders = "";
        /**
         * This String shadows the outer Travel's travelPath list: inside TravelPath the bare name
         * means this field, and the enclosing list has to be reached as Travel.this.travelPath.
         */
        private String travelPath = "";
        private String pathLength = "";
        private String pathTimes = "";
        private String travelDate = "";
        private String travelPointTime = "";
        private String userUpdateTime = "";
        /**
         * id, operateType and userUpdateTime repeat names from Travel; inside this class the bare
         * names mean this day's own fields, not the enclosing trip's.
         */
        private String id = "";
        private String operateType = "";
        private List<TravelDetail> travelDetail = null;

        /**
         * Seven Strings taken strictly by position; because all share one type, swapping two
         * arguments such as pathLength and pathTimes still compiles and silently stores each in
         * the other's field.
         */
        public TravelPath(String travelPath, String pathLength, String pathTimes, String travelDate, String travelPointTime, String userUpdateTime, String operateType) {
            this.travelPath = travelPath;
            this.pathLength = pathLength;
            this.pathTimes = pathTimes;
            this.travelDate = travelDate;
            this.travelPointTime = travelPointTime;
            this.userUpdateTime = userUpdateTime;
            this.operateType = operateType;
            // Each day starts with an empty point list, so getTravelDetail().add(...) works
            // without a prior set call.
            travelDetail = new ArrayList<>();
        }

        public String getApp_travelPathId() {
            return app_travelPathId;
        }

        public String getAtDay() {
            return atDay;
        }

        public String getOrders() {
            return orders;
        }

        public String getTravelPath() {
            return travelPath;
        }

        public String getPathLength() {
            return pathLength;
        }

        public String getPathTimes() {
            return pathTimes;
        }

        public String getTravelDate() {
            return travelDate;
        }

        public String getTravelPointTime() {
            return travelPointTime;
        }

        public String getUserUpdateTime() {
            return userUpdateTime;
        }

        public String getId() {
            return id;
        }

        public String getOperateType() {
            return operateType;
        }

        /**
         * Returns the live list; changes made through it change this TravelPath.
         */
        public List<TravelDetail> getTravelDetail() {
            return travelDetail;
        }

        public void setApp_travelPathId(String app_travelPathId) {
            this.app_travelPathId = app_travelPathId;
        }

        public void setAtDay(String atDay) {
            this.atDay = atDay;
        }

        public void setOrders(String orders) {
            this.orders = orders;
        }

        public void setTravelPath(String travelPath) {
            this.travelPath = travelPath;
        }

        public void setPathLength(String pathLength) {
            this.pathLength = pathLength;
        }

        public void setPathTimes(String pathTimes) {
            this.pathTimes = pathTimes;
        }

        public void setTravelDate(String travelDate) {
            this.travelDate = travelDate;
        }

        public void setTravelPointTime(String travelPointTime) {
            this.travelPointTime = travelPointTime;
        }

        public void setUserUpdateTime(String userUpdateTime) {
            this.userUpdateTime = userUpdateTime;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOperateType(String operateType) {
            this.operateType = operateType;
        }

        /**
         * Stores the given list as is, null included, and drops the old one.
         */
        public void setTravelDetail(List<TravelDetail> travelDetail) {
            this.travelDetail = travelDetail;
        }

        /**
         * 每个点
         */
        public class TravelDetail {
            /**
             * orders, locationId, coordinates, locName, note and id are not set by the constructor
             * and stay "" until their setters run.
             */
            private String app_travelDetailId = "";
            private String orders = "";
            private String locationId = "";
            /**
             * coordinates is a single String with no format enforced here, so any split into
             * separate values is left to callers.
             */
            private String coordinates = "";
            private String locName = "";
            private String note = "";
            private String userUpdateTime = "";
            private String id = "";
            private String operateType = "";
            private List<TravelLocDetail> travelLocDetail = null;

            /**
             * Takes the local id, update time and operation type in that order; the description
             * list is created empty so entries can be added at once.
             */
            public TravelDetail(String app_travelDetailId, String userUpdateTime, String operateType) {
                this.app_travelDetailId = app_travelDetailId;
                this.userUpdateTime = userUpdateTime;
                this.operateType = operateType;
                travelLocDetail = new ArrayList<>();
            }

            public void setApp_travelDetailId(String app_travelDetailId) {
                this.app_travelDetailId = app_travelDetailId;
            }

            public void setOrders(String orders) {
                this.orders = orders;
            }

            public void setLocationId(String locationId) {
                this.locationId = locationId;
            }

            public void setCoordinates(String coordinates) {
                this.coordinates = coordinates;
            }

            public void setLocName(String locName) {
                this.locName = locName;
            }

            public void setNote(String note) {
                this.note = note;
            }

            public void setUserUpdateTime(String userUpdateTime) {
                this.userUpdateTime = userUpdateTime;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setOperateType(String operateType) {
                this.operateType = operateType;
            }

            public void setTravelLocDetail(List<TravelLocDetail> travelLocDetail) {
                this.travelLocDetail = travelLocDetail;
            }

            public String getApp_travelDetailId() {
                return app_travelDetailId;
            }

            public String getOrders() {
                return orders;
            }

            public String getLocationId() {
                return locationId;
            }

            public String getCoordinates() {
                return coordinates;
            }

            public String getLocName() {
                return locName;
            }

            public String getNote() {
                return note;
            }

            public String getUserUpdateTime() {
                return userUpdateTime;
            }

            public String getId() {
                return id;
            }

            public String getOperateType() {
                return operateType;
            }

            public List<TravelLocDetail> getTravelLocDetail() {
                return travelLocDetail;
            }

            /**
             * 每个点的描述
             */
            public class TravelLocDetail {
                private String app_travelLocDetailId = "";
                private String orders = "";
                private String describetype = "";
                private String filePath = "";
                /**
                 * This note belongs to the description and shadows the enclosing TravelDetail's
                 * note, which is reached as TravelDetail.this.note.
                 */
                private String note = "";
                private String isShow = "";
                private String userUpdateTime = "";
                private String shootingTime = "";
                /**
                 * timeLength is the last constructor argument although it is declared before id
                 * and operateType, so the constructor order does not follow the field order.
                 */
                private String timeLength = "";
                private String id = "";
                private String operateType = "";

                /**
                 * Argument order is app_travelLocDetailId, orders, userUpdateTime, id,
                 * operateType, timeLength; all are Strings, so a misordered call still compiles.
                 * For example, ("a1", "2", t, "7", op, "30") puts "2" in orders, "7" in id and
                 * "30" in timeLength, while describetype, filePath, note, isShow and shootingTime
                 * stay "".
                 */
                public TravelLocDetail(String app_travelLocDetailId, String orders, String userUpdateTime, String id, String operateType, String timeLength) {
                    this.app_travelLocDetailId = app_travelLocDetailId;
                    this.orders = orders;
                    this.userUpdateTime = userUpdateTime;
                    this.id = id;
                    this.operateType = operateType;
                    this.timeLength = timeLength;
                }

                public String getTimeLength() {
                    return timeLength;
                }

                public void setTimeLength(String timeLength) {
                    this.timeLength = timeLength;
                }

                public void setApp_travelLocDetailId(String app_travelLocDetailId) {
                    this.app_travelLocDetailId = app_travelLocDetailId;
                }

                public void setOrders(String orders) {
                    this.orders = orders;
                }

                public void setDescribetype(String describetype) {
                    this.describetype = describetype;
                }

                public void setFilePath(String filePath) {
                    this.filePath = filePath;
                }

                public void setNote(String note) {
                    this.note = note;
                }

                public void setIsShow(String isShow) {
                    this.isShow = isShow;
                }

                public void setUserUpdateTime(String userUpdateTime) {
                    this.userUpdateTime = userUpdateTime;
                }

                public void setShootingTime(String shootingTime) {
                    this.shootingTime = shootingTime;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setOperateType(String operateType) {
                    this.operateType = operateType;
                }

                public String getApp_travelLocDetailId() {
                    return app_travelLocDetailId;
                }

                public String getOrders() {
                    return orders;
                }

                public String getDescribetype() {
                    return describetype;
                }

                public String getFilePath() {
                    return filePath;
                }

                public String getNote() {
                    return note;
                }

                public String getIsShow() {
                    return isShow;
                }

                public String getUserUpdateTime() {
                    return userUpdateTime;
                }

                public String getShootingTime() {
                    return shootingTime;
                }

                public String getId() {
                    return id;
                }

                public String getOperateType() {
                    return operateType;
                }
            }
        }
    }
}
