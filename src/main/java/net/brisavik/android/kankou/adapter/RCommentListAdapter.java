/*
 * Binds review rows from a cursor into list items that show the nickname, a formatted post date,
 * the comment text and a report button. newView inflates a row and caches its child views in a
 * ViewHolder tag, and bindView reads the review at the cursor's current row and fills those views.
 * A tap on the report button passes the review's ids and comment to the hosting Context, which
 * must implement RCommentListAdapterInterface.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RCommentList;
import net.brisavik.android.kankou.util.DateUtil;

/**
 * 投稿一覧画面用のアダプタ.
 */
public final class RCommentListAdapter extends CursorAdapter {

    /** LayoutInflater */
    private final LayoutInflater inflater;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param cursor カーソル
     */
    public RCommentListAdapter(final Context context, final Cursor cursor) {
        // The true flag asks CursorAdapter to requery when the cursor's content changes.
        super(context, cursor, true);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // Rows must come from newView, which is the only place the ViewHolder tag is set.
        final ViewHolder holder = (ViewHolder) view.getTag();
        final RCommentList.Review review = RyoteiContract.RCommentList.Review.loadFromCursor(cursor);

        holder.nickname.setText(review.nickName);

        // 報告ボタン/リスナ
        holder.reportButton.setTag(cursor.getPosition());
        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The reported values come from the review captured at bind time. The cursor move
                // only confirms that the row still exists. The Context cast fails if the hosting
                // Context does not implement the interface.
                if (cursor.moveToPosition((Integer) v.getTag())) {
                    final String ryoteiId = review.ryoteiId;
                    final String reviewId = review.reviewId;
                    final String reviewComment = review.reviewComment;
                    ((RCommentListAdapterInterface) context).reportButtonOnClickListener(holder
                            .reportButton, ryoteiId, reviewId, reviewComment);
                }
            }
        });

        // 投稿日時
        holder.commentDateText.setText(String.format(
            context.getResources().getString(R.string.r_comment_date_title), DateUtil.formatDateLabel(review.reviewDate)));
        // コメント
        holder.commentText.setText(review.reviewComment);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // Inflated without a parent, so the list applies its own layout parameters when it adds
        // the row.
        final View view = inflater.inflate(R.layout.adapter_r_comment_list_item, null);

        final ViewHolder holder = new ViewHolder();
        holder.nickname = (TextView) view.findViewById(R.id.nickName);
        holder.reportButton = (Button) view.findViewById(R.id.reportButton);
        holder.commentDateText = (TextView) view.findViewById(R.id.commentDateText);
        holder.commentText = (TextView) view.findViewById(R.id.commentText);
        view.setTag(holder);

        return view;
    }

    /**
     * ViewHolder.
     */
    static final class ViewHolder {
        TextView nickname;
        Button reportButton;
        TextView commentDateText;
        TextView commentText;
    }

    /**
     * 投稿一覧アダプタのリスナ.
     */
    public interface RCommentListAdapterInterface {
        void reportButtonOnClickListener(final View view, final String ryoteiId,
            final String reviewId, final String reviewComment);
    }

}
