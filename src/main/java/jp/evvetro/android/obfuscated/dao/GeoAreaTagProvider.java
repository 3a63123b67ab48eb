package jp.evvetro.android.obfuscated.dao;

import android.content.Context;

import java.util.List;

import jp.evvetro.android.obfuscated.model.GeoAreaTag;

/**
 * The stored geo-area tags.
 */
public interface GeoAreaTagProvider {
    /** Rows of [geoAreaId, tagId, tagName, ngFlag]. */
    boolean saveTags(Context context, List<List<String>> tags);

    List<GeoAreaTag> getTags(Context context, int geoAreaId);

    default List<GeoAreaTag> findTags(Context context, int geoAreaId) {
        return getTags(context, geoAreaId);
    }

    /** Clears the stored tags before a new list is saved. */
    boolean isSaved(Context context);
}
