package net.brisavik.android.kankou.maps;

import android.database.Cursor;

import com.google.android.gms.maps.model.Marker;

/**
 * Presents database cursor rows as map overlay items. Each row position becomes an OverlayItem
 * built by KankouItemFactory from the row's rating, latitude and longitude columns, with the type
 * supplied by the subclass through getType. size and createItem both check whether the cursor is
 * closed, so a closed cursor yields no items. createMarker adds bit 0x02 to the color type when
 * the optional listener reports a hotel overlap at that position.
 */
public abstract class KankouCursorOverlay extends MapV2Util.ItemizedOverlay<MapV2Util.OverlayItem> {
    private final Cursor mCursor;

    private final int mLatCol;
    private final int mLngCol;
    private final int mRatingCol;
    /**
     * Protected so that a subclass's getType can read the type column from the cursor.
     */
    protected final int mTypeCol;

    private SpotEventCheckedListener mSpotEventCheckedListener;

    public KankouCursorOverlay(Cursor cursor, int latCol, int lngCol, int ratingCol, int typeCol) {
        mCursor = cursor;
        mLatCol = latCol;
        mLngCol = lngCol;
        mRatingCol = ratingCol;
        mTypeCol = typeCol;
    }

    public void setSpotEventHotelCheckedListener(SpotEventCheckedListener listener) {
        mSpotEventCheckedListener = listener;
    }

    /* (非 Javadoc)
     * @see net.brisavik.android.kankou.maps.MapV2Util.ItemizedOverlay#size()
     */
    @Override
    public int size() {
        // A closed cursor reports zero items, so the overlay stops asking for positions it can no
        // longer read.
        if (!mCursor.isClosed()) {
            return mCursor.getCount();
        } else {
            // Cursorが閉じられた場合は0を返す
            return 0;
        }
    }

    /**
     * タイプを取得する
     *
     * @param cursor クエリで取得したカーソル
     */
    public abstract int getType(Cursor cursor);

    /* (非 Javadoc)
     * @see net.brisavik.android.kankou.maps.MapV2Util.ItemizedOverlay#createItem(int)
     */
    @Override
    protected MapV2Util.OverlayItem createItem(int i) {
        if (!mCursor.isClosed()) {
            // The cursor is moved before getType is called, so the subclass reads the row at
            // position i. The coordinates are read as long and narrowed to int inside the factory.
            mCursor.moveToPosition(i);
            return KankouItemFactory.createKankouItem(getType(mCursor), mCursor.getDouble(mRatingCol),
                    mCursor.getLong(mLatCol), mCursor.getLong(mLngCol));
        }
        // Reached only when the cursor is closed.
        return null;

    }

    /* (非 Javadoc)
     * @see net.brisavik.android.kankou.maps.MapV2Util.ItemizedOverlay#createMarker(int, int)
     */
    @Override
    protected Marker createMarker(int i, int colorType) {
        // Without a listener no bit is added. With a listener reporting true, a colorType of 1
        // becomes 3 before the superclass builds the marker.
        if (mSpotEventCheckedListener != null && mSpotEventCheckedListener.isSpotEventHotelChecked(mCursor, i)) {
            colorType |= 0x02;
        }
        return super.createMarker(i, colorType);
    }

    /**
     * Callback that decides, for a given cursor and position, whether a hotel pin overlaps a spot
     * or event pin.
     */
    public interface SpotEventCheckedListener {
        /**
         * Spot/Eventピンにホテルピンの重ね合わせが必要かを判定する。
         *
         * @param cursor マップビューのカーソル
         * @param position カーソルのポジション
         * @return trueなら重ね合せあり
         */
        public boolean isSpotEventHotelChecked(Cursor cursor, int position);
    }
}
