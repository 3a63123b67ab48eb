/*
 * Operations a review list fragment exposes: initJwsParams setup, paged startQuery, and getters
 * for title, visit map, restore version and rating.
 */
package net.brisavik.android.kankou.fragment;

import java.util.TreeMap;

public interface QueryReviewListInterface {

    void initJwsParams();

    void startQuery(int page);

    String getDisplayTitle();

    TreeMap<Integer, Integer> getVisitMap();

    String getRestoreVersion();

    Float getRating();
}
