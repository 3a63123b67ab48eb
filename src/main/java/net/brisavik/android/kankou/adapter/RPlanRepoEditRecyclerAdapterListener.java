package net.brisavik.android.kankou.adapter;

import android.database.Cursor;
import android.view.View;

import java.util.Date;

/**
 * Callbacks from the plan/report edit list to its host screen. In the click callbacks, type tells
 * whether the spot candidates header or an ordinary spot was clicked. It decides how section_item,
 * sectionIndexItem and spotItem are to be read. onCassetteLongClick receives the position where
 * dragging began. onCassetteDrop receives both positions plus the destination day's event group.
 * None of the callbacks report a new state; the host decides what each action does.
 */
public interface RPlanRepoEditRecyclerAdapterListener {

    // タイトルがクリックされたときのメソッド
    void onHeaderClick(View view);

    /**
     * スポットの並び替え終了時に呼ばれる
     *
     * @param fromPosition   移動元位置
     * @param toPosition     移動先位置
     * @param eventGroupId   スポットの移動先である日程のイベントグループID
     * @param eventGroupItem 日程の情報を示すCursor
     */
    void onCassetteDrop(int fromPosition, int toPosition, final String eventGroupId, final Cursor eventGroupItem);

    /**
     * カセットの+ボタンをクリックしたときのイベント
     */
    void onCassetteAddClick(View addView, Date date);

    /**
     * カセットのスポット画像をクリックしたときに呼ばれるメソッド
     *
     * @param view             クリックされたView
     * @param type             RPlanRepoEditRecyclerAdapter.TYPE_VIEW_HOLDER_CASSETTE_HEADER の場合：スポット候補のヘッダ部分
     *                         RPlanRepoEditRecyclerAdapter.TYPE_VIEW_HOLDER_SPOT : 一般のスポット
     * @param section_item     スポットのグループ情報
     * @param sectionIndexItem スポットが属するスポットグループの情報
     * @param spotItem         スポットのデータが格納されたCursor
     */
    void onCassetteImageClick(final View view, final int type, final Cursor section_item, final Cursor sectionIndexItem, final Cursor spotItem);

    /**
     * 並び替えがドラッグされたときに使用される
     *
     * @param position ドラッグが始まったPosition
     */
    void onCassetteLongClick(View view, int position);

    /**
     * カセットのメニュークリック時に呼ばれるメソッド
     *
     * @param view             クリックされたView
     * @param type             RPlanRepoEditRecyclerAdapter.TYPE_VIEW_HOLDER_CASSETTE_HEADER の場合：スポット候補のヘッダ部分
     *                         RPlanRepoEditRecyclerAdapter.TYPE_VIEW_HOLDER_SPOT : 一般のスポット
     * @param section_item     スポットのグループ情報
     * @param sectionIndexItem スポットが属するスポットグループの情報
     * @param spotItem         スポットのデータが格納されたCursor
     */
    void onCassetteMenuClick(final View view, int type, final Cursor section_item, final Cursor sectionIndexItem, final Cursor spotItem);

    /**
     * カセットのスポットをクリック時に呼ばれるメソッド
     *
     * @param view             クリックされたView
     * @param type             RPlanRepoEditRecyclerAdapter.TYPE_VIEW_HOLDER_CASSETTE_HEADER の場合：スポット候補のヘッダ部分
     *                         RPlanRepoEditRecyclerAdapter.TYPE_VIEW_HOLDER_SPOT : 一般のスポット
     * @param section_item     スポットのグループ情報
     * @param sectionIndexItem スポットが属するスポットグループの情報
     * @param spotItem         スポットのデータが格納されたCursor
     */
    void onCassetteSpotClick(final View view, int type, final Cursor section_item, final Cursor sectionIndexItem, final Cursor spotItem);


    /**
     * カセットをクリックしたときのメソッド
     *
     * @param includeMenu      クリックされたView
     * @param type             RPlanRepoEditRecyclerAdapter.TYPE_VIEW_HOLDER_CASSETTE_HEADER の場合：スポット候補のヘッダ部分
     *                         RPlanRepoEditRecyclerAdapter.TYPE_VIEW_HOLDER_SPOT : 一般のスポット
     * @param section_item     スポットのグループ情報
     * @param sectionIndexItem スポットが属するスポットグループの情報
     * @param spotItem         スポットのデータが格納されたCursor
     */
    void onCassetteClick(final View includeMenu, int type, final Cursor section_item, final Cursor sectionIndexItem, final Cursor spotItem);

    /**
     * 「このプラン(レポ)を削除する」のメニューアイテムが選択されたときにコールされます。
     * @param menuItemView 選択されたMenuItem
     */
    void onDeleteRepoClick(View menuItemView);
}
