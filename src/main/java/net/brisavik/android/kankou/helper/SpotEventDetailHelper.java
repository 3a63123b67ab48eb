/*
 * Maps a genre code string or a tab position to a DetailType. Both public genre methods delegate
 * to one shared code mapper, and the tab method has its own switch; unknown inputs give null.
 */
package net.brisavik.android.kankou.helper;

import net.brisavik.android.kankou.rest.DetailType;

public class SpotEventDetailHelper {

    /**
     * お気に入りからの変換
     */
    public static DetailType getDetailTypeOnFavorite(String sptExLrgGenreCds) {
        return convertExLargeGenreCodeToDetailType(sptExLrgGenreCds);
    }

    public static DetailType getDetailType(String exLrgGenreCd) {
        return convertExLargeGenreCodeToDetailType(exLrgGenreCd);
    }

    private static DetailType convertExLargeGenreCodeToDetailType(String exLrgGenreCd) {
        // "01" gives SPOT, "02" GOURMET and "04" OTHER; any other code, "03" included, gives null.
        // A null code throws NullPointerException, since equals is called on it.
        if (exLrgGenreCd.equals("01")) {
            return DetailType.SPOT;
        } else if (exLrgGenreCd.equals("02")) {
            return DetailType.GOURMET;
        } else if (exLrgGenreCd.equals("04")) {
            return DetailType.OTHER;
        } else {
            return null;
        }
    }

    /**
     * R-Event,R-Spotからの変換
     */
    public static DetailType getDetailTypeOnRSpotEvent(int position) {
        return convertTabIdToDetailType(position);
    }

    private static DetailType convertTabIdToDetailType(int position) {
        // Positions 0, 1 and 3 map to SPOT, GOURMET and OTHER; position 2 and any other value give
        // null.
        switch (position) {
            case 0:
                return DetailType.SPOT;
            case 1:
                return DetailType.GOURMET;
            case 3:
                return DetailType.OTHER;
            default:
                return null;
        }
    }
}
