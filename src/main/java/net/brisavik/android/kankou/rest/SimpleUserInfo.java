/*
 * Plain public-field data holder with no parsing or persistence annotations; Point nests its
 * totals and a list of LimitedPoint entries, each with its own expiration string.
 */
package net.brisavik.android.kankou.rest;

import java.util.List;

public class SimpleUserInfo {
    public String emailId;
    public String emailDomain;
    public int capStatusCd;
    public String nickName;
    public Point point;

    public static class Point {
        public String commonPointExpirationDate;
        public long totalCommonGetPoint;
        public long totalPoint;
        public List<LimitedPoint> limitedPointList;

        public static class LimitedPoint {
            public String limitedPointExpirationDate;
            public long limitedPoint;
        }
    }

}
