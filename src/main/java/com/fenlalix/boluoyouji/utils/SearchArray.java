package com.fenlalix.boluoyouji.utils;

public class SearchArray {


    /**
     * Binary search over an ascending array: returns the index of key, or the index where it would
     * be inserted.
     */
    public static int arrayIndexOf(int[] which, int key) {
        int low = 0;
        int hight = which.length - 1;
        while (low <= hight) {
            int middle = (low + hight) >> 1;
            if (key > which[middle]) {
                low = middle + 1;//关键字在右边
            } else if (key < which[middle]) {
                hight = middle - 1;//关键字在左边
            } else {//找到
                return middle;
            }
        }
        return low;
    }

    /**
     * Like the int version, but times of day are combined with travelDate and compared as seconds;
     * a miss picks the nearer neighbour.
     */
    public static int arrayIndexOf(String travelDate, String[] which, long key) {
        int low = 0;
        int hight = which.length - 1;
        while (low <= hight) {
            int middle = (low + hight) >> 1;

            if (key > TimeUtils.getTimeSecond(travelDate + " " + which[middle])) {
                low = middle + 1;//关键字在右边
            } else if (key < TimeUtils.getTimeSecond(travelDate + " " + which[middle])) {
                hight = middle - 1;//关键字在左边
            } else {//找到
                return middle;
            }
        }
        // 没有找到时，判断是往前取还是往后取更接近
        // 计算比这个时间早的具体节点与节点的时间差
        // 计算比这个行程晚的具体节点与节点的时间差
        // 较小的一个为接近点
        if (low == which.length && low > 0) {
            return low - 1;
        }
        try {
            // low is the first later node; the node before it is taken when it is nearer. Before
            // the first node low - 1 is out of range; the exception is logged and low is kept.
            if (key - TimeUtils.getTimeSecond(travelDate + " " + which[low - 1]) <
                    TimeUtils.getTimeSecond(travelDate + " " + which[low]) - key) {
                low -= 1;
            }
        } catch (Exception e) {
            LogUtil.e("二分法查找位置异常" + e.toString());
        }
        return low;
    }


}
