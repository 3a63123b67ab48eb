/*
 * Builds the row list for a RecyclerView that shows a plan or report: a header, a cassette-count
 * row, day sections with their cassettes, add-footers, an optional delete button and bottom
 * padding. swapCursor stores the cassette cursor and wraps the contents and images cursors in
 * SortedJoinCursor instances built on it. It then calls scanCassetteCursor, which appends
 * ViewTypeInfo rows to mViewTypeList. getItemViewType and onBindViewHolder read that list by
 * adapter position. The scan resumes from mScannedPosition and mScannedLastVisitDateOffset and
 * only appends rows until initCassetteInfo resets the list. Holder clicks and drag-and-drop
 * callbacks go back through the adapter to the optional listener.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.brisavik.android.kankou.R;
import net.brisavik.android.kankou.api.RyoteiSearchClient;
import net.brisavik.android.kankou.provider.RyoteiContract;
import net.brisavik.android.kankou.rest.RyoteiCassetteList;
import net.brisavik.android.kankou.ui.DragDropItemDecoration;
import net.brisavik.android.kankou.ui.PinnedHeaderItemDecoration;
import net.brisavik.android.kankou.util.DateUtil;
import net.brisavik.android.kankou.util.RyoteiSearchUtil;
import net.brisavik.android.kankou.util.SortedJoinCursor;

/**
 * Implements PinnedHeaderAdapter so section rows can be pinned, and OnItemDragDropListener so the
 * drag decoration can ask which rows may move and can report drops. It also implements its own
 * listener interface so holders call into the adapter, and each such call is forwarded to
 * mListener when one is set.
 */
public class RPlanRepoEditRecyclerAdapter extends RecyclerView.Adapter<RPlanRepoEditRecyclerAdapter.PlanRepoViewHolder>
		implements PinnedHeaderItemDecoration.PinnedHeaderAdapter,
		RPlanRepoEditRecyclerAdapterListener, DragDropItemDecoration.OnItemDragDropListener {

	private static final String TAG = "RPlanRepoEditRecyclerAdapter";

	/**
	 * Row kinds stored in ViewTypeInfo.viewType; onCreateViewHolder picks a layout from them and
	 * each holder keeps the kind it was created for.
	 */
	private static final int VIEW_TYPE_HEADER           = 0;
	private static final int VIEW_TYPE_CASSETTE_COUNT   = 1;
	private static final int VIEW_TYPE_SECTION          = 2;
	private static final int VIEW_TYPE_SECTION_PADDING  = 3;
	private static final int VIEW_TYPE_CASSETTE         = 4;
	private static final int VIEW_TYPE_FOOTER           = 5;
	private static final int VIEW_TYPE_FOOTER_PADDING   = 6;
	private static final int VIEW_TYPE_DELETE_BUTTON    = 7;
	private static final int VIEW_TYPE_PADDING          = 8;

	/**
	 * Returned by getItemViewType for positions past the end of mViewTypeList; onCreateViewHolder
	 * has no case for it and returns null.
	 */
	private static final int VIEW_TYPE_INVALID = 10;

	/**
	 * Parses cassette start and end times written as year, month, day, hour and minute digits; one
	 * static instance is shared by every CassetteViewHolder.
	 */
	private static final SimpleDateFormat sSdt = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());

	private final int mRyoteiType;
	private final boolean mIsEditable;
	private final boolean mIsPreview;
	private final boolean mShowDelete;
	private final boolean mAddPadding;
	private final Date mStartDate;
	private final Date mEndDate;
	/**
	 * Number of cassette rows the caller expects. The tail of the list (the last footer, undated
	 * cassettes, delete button, padding) is only built once the cassette cursor's count reaches
	 * this value.
	 */
	private int mNumRows;

	private RPlanListAdapter mPlanAdapter;
	private RRepoListAdapter mRepoAdapter;

	/**
	 * Count shown in the cassette-count row; kept separate from mNumRows and only passed to the
	 * holder.
	 */
	private int mDispCassetteCount;

	private Cursor mCassetteCursor;

	/**
	 * Contents joined to the cassette cursor, so moving it to a cassette's row gives that
	 * cassette's contents through getJoinedChildrenCursor.
	 */
	private SortedJoinCursor mContentsCursor;

	private SortedJoinCursor mImagesCursor;

	private Cursor mHeaderCursor;

	private RPlanRepoEditRecyclerAdapterListener mListener;

	/**
	 * One entry per adapter row, in display order; the adapter position is the list index, and
	 * entries 0 and 1 are always the header and the count row after initCassetteInfo.
	 */
	private List<ViewTypeInfo> mViewTypeList;
	/**
	 * Where the next scan starts in the cassette cursor; -1 means nothing has been scanned yet.
	 */
	private int mScannedPosition = -1;
	/**
	 * Day offset from mStartDate of the last section the scan reached; -1 means no section yet, so
	 * the next day found gets offset 0.
	 */
	private int mScannedLastVisitDateOffset = -1;

	/**
	 * Describes one adapter row. visitDate is set on sections, footers and dated cassettes;
	 * visitDateOffset is the day index from mStartDate; cassettePosition is the cassette cursor
	 * row for cassette rows and -1 for every other row.
	 */
	static class ViewTypeInfo {
		int viewType;
		Date visitDate;
        int  visitDateOffset;
		int cassettePosition;

		ViewTypeInfo(int viewType, Date visitDate, int visitDateOffset, int cassettePosition) {
			this.viewType = viewType;
			this.visitDate = visitDate;
            this.visitDateOffset = visitDateOffset;
			this.cassettePosition = cassettePosition;
		}
	}
	/**
	 * constructor.
	 * @param ryoteiType  プラン/レポの区別
	 * @param startDate   日付範囲の開始日
	 * @param endDate     日付範囲の終了日
	 * @param numRows     カセットの行数
	 * @param editable    編集可能か否か
	 * @param isPreview   プレビュー表示か
	 * @param showDelete   プランを削除ボタンを表示する
	 * @param addPadding   パディングを追加する
	 */
	public RPlanRepoEditRecyclerAdapter(int ryoteiType, Date startDate, Date endDate, int numRows, boolean editable, boolean isPreview, boolean showDelete, boolean addPadding) {
		super();
		mRyoteiType = ryoteiType;
		mStartDate = startDate;
		mEndDate = endDate;
		mNumRows = numRows;
		mIsEditable = editable;
		mIsPreview = isPreview;
		mShowDelete = showDelete;
		mAddPadding = addPadding;

		// The date loop in init does not change any field, so the only state set here comes from
		// initCassetteInfo.
		init();
	}

	public void setRPlanRepoEditAdapterListener(RPlanRepoEditRecyclerAdapterListener listener) {
		this.mListener = listener;
	}

	private void init() {
		Calendar start = Calendar.getInstance();
		start.setTime(mStartDate);

		Calendar end = Calendar.getInstance();
		end.setTime(mEndDate);

        while (start.before(end)) {
            start.add(Calendar.DATE, 1);
        }

		initCassetteInfo();
	}

	/**
	 * カセット情報をクリアする
	 */
	public void initCassetteInfo() {
		// The old cursors are dropped without being closed; swapCursor saves them in locals before
		// it can call this method, so it can still return them.
		mCassetteCursor = null;
		mContentsCursor = null;
		mImagesCursor = null;
		mViewTypeList = new ArrayList<ViewTypeInfo>();

		// The header and count rows go in first so that the scan appends after them and
		// swapHeaderCursor can refresh position 0.
		mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_HEADER, null, -1, -1));
		mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_CASSETTE_COUNT, null, -1, -1));

		mScannedPosition = -1;
		mScannedLastVisitDateOffset = -1;
	}

	private void scanCassetteCursor() {
		// With rows expected but no cursor there is nothing to scan; with mNumRows of 0 the method
		// goes on so the day sections and tail can still be added.
		if (mNumRows > 0 && mCassetteCursor == null) return;

		Cursor cursor = mCassetteCursor;

		boolean hasCassette = false;

		// The first scan starts at cursor row 0; later scans continue from the row saved at the
		// end of the previous one.
		if (mScannedPosition < 0) mScannedPosition = 0;

		// The walk date starts mScannedLastVisitDateOffset days after mStartDate, so the first
		// scan starts one day before the start date and the first step lands on the start date
		// itself.
		final Calendar calStartDate = Calendar.getInstance();
		calStartDate.setTime(mStartDate);
		calStartDate.add(Calendar.DAY_OF_MONTH, mScannedLastVisitDateOffset);

		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			final Calendar calCursor = Calendar.getInstance();
			// Only the first mNumRows rows are considered even if the cursor holds more.
			for (int i = mScannedPosition; i < Math.min(mNumRows, cursor.getCount()); i++) {
				cursor.moveToPosition(i);
				RyoteiCassetteList.Cassette c = RyoteiContract.RyoteiCassetteList.Cassette.loadFromCursor(cursor);
				Date cDate = RyoteiSearchUtil.parseVisitDate(c.visitDate);
				// Cassettes are expected in date order with undated ones last; the first row whose
				// visit date does not parse ends the dated part, and those rows are added later as
				// the undated group.
				if (cDate == null) break;

				calCursor.setTime(cDate);
				// Remembers the last dated row; the tail step adds one to this to find the first
				// undated cassette.
				mScannedPosition = cursor.getPosition();

				// Steps one day at a time until the walk date is no longer before the cassette's
				// date, so a second cassette on the same day adds no new section. Example with
				// start Jan 1 and a first cassette on Jan 2: the walk goes Dec 31 to Jan 1
				// (section offset 0), then Jan 1 to Jan 2 (footer for Jan 1, section offset 1),
				// and the offset ends at 1.
				while (calStartDate.before(calCursor)) {
					Date start = calStartDate.getTime();
					calStartDate.add(Calendar.DAY_OF_MONTH, 1);
					Date end = calStartDate.getTime();
					// Before the first section there is no earlier day to close, so no footer is
					// added here.
					if (mScannedLastVisitDateOffset < 0) {
						if (!mIsPreview) {
							mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION, end, mScannedLastVisitDateOffset + 1, -1));
							mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION_PADDING, null, -1, -1));
						} else {
                            // In preview, days without a cassette get no section, but the offset
                            // still advances so later offsets keep counting from the start date.
                            if (end.equals(cDate)) {
                                mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION, end, mScannedLastVisitDateOffset + 1, -1));
                                mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION_PADDING, null, -1, -1));
                            }
                        }
					} else {
						if (mIsEditable) {
							// Closes the day that is ending with an add-footer carrying that day's
							// date; only editable lists get footers.
							mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_FOOTER, start, mScannedLastVisitDateOffset, -1));
							mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_FOOTER_PADDING, null, -1, -1));
						}
                        if (!mIsPreview) {
                            mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION, end, mScannedLastVisitDateOffset + 1, -1));
                            mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION_PADDING, null, -1, -1));
                        } else {
                            if (end.equals(cDate)) {
                                mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION, end, mScannedLastVisitDateOffset + 1, -1));
                                mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION_PADDING, null, -1, -1));
                            }
                        }
					}
					mScannedLastVisitDateOffset++;
				}

				/* CASSETTE */
				mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_CASSETTE, cDate, mScannedLastVisitDateOffset, i));
				/* PADDING */
				mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION_PADDING, null, -1, -1));
				hasCassette = true;
			}
		}

		// The remaining days, the closing footer and the tail are added only once the cursor holds
		// every expected row, so a partial load leaves room for later rows to be appended in date
		// order.
		if (cursor != null && cursor.getCount() >= mNumRows) {
			final Calendar calEndDate = Calendar.getInstance();
			calEndDate.setTime(mEndDate);
            // Preview shows only days that have cassettes, so it skips empty trailing days.
            if (!mIsPreview) {
                while (calStartDate.before(calEndDate)) {
                    Date start = calStartDate.getTime();
                    calStartDate.add(Calendar.DAY_OF_MONTH, 1);
                    Date end = calStartDate.getTime();
                    if (mScannedLastVisitDateOffset < 0) {
                        mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION, end, mScannedLastVisitDateOffset + 1, -1));
                        mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION_PADDING, null, -1, -1));
                    } else {
                        if (mIsEditable) {
                            mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_FOOTER, start, mScannedLastVisitDateOffset, -1));
                            mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_FOOTER_PADDING, null, -1, -1));
                        }
                        mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION, end, mScannedLastVisitDateOffset + 1, -1));
                        mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION_PADDING, null, -1, -1));
                    }
                    mScannedLastVisitDateOffset++;
                }
            }
            if (mIsEditable) {
                // Last add-footer, dated with the end date itself.
                mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_FOOTER, mEndDate, mScannedLastVisitDateOffset, -1));
            }
            int start = mScannedPosition;

            // mScannedPosition is the last dated row, so one is added to reach the first undated
            // row; with no dated row in this scan it is used as it stands.
            if (hasCassette) {
                start++;
            }

            if (mIsEditable) {
                if (start < cursor.getCount()) {
                    mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_FOOTER_PADDING, null, -1, -1));

                    /* SECTION HEADER */
                    mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION, null, -1, -1));
                    mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION_PADDING, null, -1, -1));

                    // The loop runs up to mNumRows, which the cursor count is known to reach at
                    // this point, so each index is a valid row.
                    for (int i = start; i < mNumRows; i++) {
                        /* CASSETTE */
                        mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_CASSETTE, null, -1, i));

                        // Padding goes between undated cassettes but not after the last one.
                        if (i < mNumRows - 1) {
                            /* PADDING */
                            mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_SECTION_PADDING, null, -1, -1));
                        }
                    }
                }
            }
			if (mShowDelete) {
				/* 削除ボタン */
				mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_DELETE_BUTTON, null, -1, -1));
			}
			if (mAddPadding) {
				/* パディング */
				mViewTypeList.add(new ViewTypeInfo(VIEW_TYPE_PADDING, null, -1, -1));
			}
		}

        // Marks every current row as scanned, so swapCursor only scans again when the cursor count
        // grows past this value.
        if (cursor != null) mScannedPosition = cursor.getCount();
	}


	@Override
	public PlanRepoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View sectionHeaderView;
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Each holder stores the view type it was created for, and onBindViewHolder switches on
		// that stored type rather than on the position.
		switch (viewType) {
			case VIEW_TYPE_HEADER:
				sectionHeaderView = inflater.inflate(R.layout.adapter_r_plan_repo_edit_header_container, parent, false);
				return new HeaderViewHolder(context, sectionHeaderView, viewType);
			case VIEW_TYPE_CASSETTE_COUNT:
				sectionHeaderView = inflater.inflate(R.layout.adapter_r_plan_repo_edit_header_count, parent, false);
				return new HeaderCassetteCountViewHolder(sectionHeaderView, viewType);
			case VIEW_TYPE_SECTION:
				sectionHeaderView = inflater.inflate(R.layout.adapter_r_plan_repo_edit_section_for_date, parent, false);
				return new SectionHeaderViewHolder(sectionHeaderView, viewType);
			case VIEW_TYPE_SECTION_PADDING:
				View paddingView = inflater.inflate(R.layout.adapter_r_plan_repo_edit_section_for_date_padding, parent, false);
				return new PaddingViewHolder(paddingView, viewType);
			case VIEW_TYPE_CASSETTE:
                View cassetteItemView;
                // Preview and edit modes use different cassette layouts, and CassetteViewHolder
                // looks up the same ids in either one.
                if (!mIsPreview) {
                    cassetteItemView = inflater.inflate(R.layout.adapter_r_plan_repo_edit_cassette_item, parent, false);
                } else {
                    cassetteItemView = inflater.inflate(R.layout.adapter_r_repo_preview_cassette_item, parent, false);
                }
                return new CassetteViewHolder(cassetteItemView, viewType);
			case VIEW_TYPE_FOOTER:
				View sectionFooterView = inflater.inflate(R.layout.adapter_r_plan_repo_edit_footer_for_date, parent, false);
				return new SectionFooterViewHolder(sectionFooterView, viewType);
			case VIEW_TYPE_FOOTER_PADDING:
				paddingView = inflater.inflate(R.layout.adapter_r_plan_repo_edit_footer_for_date_padding, parent, false);
				return new PaddingViewHolder(paddingView, viewType);
			case VIEW_TYPE_DELETE_BUTTON:
				View deleteButtonView = inflater.inflate(R.layout.adapter_r_plan_repo_edit_delete_ryotei, parent, false);
				return new DeleteButtonViewHolder(deleteButtonView, viewType);
			case VIEW_TYPE_PADDING:
				paddingView = inflater.inflate(R.layout.adapter_r_plan_repo_edit_padding_button_bar, parent, false);
				return new PaddingViewHolder(paddingView, viewType);
		}
		// Reached for VIEW_TYPE_INVALID and any other unknown type.
		return null;
	}

	@Override
	public void onBindViewHolder(PlanRepoViewHolder holder, int position) {
        // Guards against the null holder onCreateViewHolder can return.
        if (holder == null) return;

        // A cursor can be invalidated while rows are being bound; StaleDataException is swallowed
        // so the row stays as it was instead of crashing.
        try {
            switch (holder.getViewType()) {
                case VIEW_TYPE_HEADER:
                    // The header needs a header cursor with at least one row and a plan or repo
                    // list adapter; the plan adapter is used when both are set.
                    if (mHeaderCursor != null && mHeaderCursor.moveToFirst()) {
                        if (holder instanceof HeaderViewHolder) {
                            if (mPlanAdapter != null) {
                                ((HeaderViewHolder) holder).bindView(this, mHeaderCursor, mPlanAdapter);
                            } else if (mRepoAdapter != null) {
                                ((HeaderViewHolder) holder).bindView(this, mHeaderCursor, mRepoAdapter);
                            }
                        }
                    }
                    break;
                case VIEW_TYPE_CASSETTE_COUNT:
                    if (holder instanceof HeaderCassetteCountViewHolder) {
                        ((HeaderCassetteCountViewHolder) holder).bindView(this, mDispCassetteCount);
                    }
                    break;
                case VIEW_TYPE_SECTION:
                    if (holder instanceof SectionHeaderViewHolder) {
                        ((SectionHeaderViewHolder) holder).bindView(mViewTypeList.get(position).visitDate, mViewTypeList.get(position).visitDateOffset);
                    }
                    break;
                case VIEW_TYPE_CASSETTE:
                    // All three cursors must be open and movable to the same cassette row; if any
                    // is missing or the row is out of range, the cassette is not bound.
                    int cpos = mViewTypeList.get(position).cassettePosition;
                    if (mCassetteCursor != null && !mCassetteCursor.isClosed() && mCassetteCursor.moveToPosition(cpos) &&
                            mContentsCursor != null && !mContentsCursor.isClosed() && mContentsCursor.moveToPosition(cpos) &&
                            mImagesCursor != null && !mImagesCursor.isClosed() && mImagesCursor.moveToPosition(cpos)) {
                        if (holder instanceof CassetteViewHolder) {
                            Cursor contentsCursor = mContentsCursor.getJoinedChildrenCursor();
                            Cursor imagesCursor = mImagesCursor.getJoinedChildrenCursor();
                            ((CassetteViewHolder) holder).bindView(this, mCassetteCursor, contentsCursor, imagesCursor, mIsPreview);
                        }
                    }
                    break;
                case VIEW_TYPE_FOOTER:
                    if (holder instanceof SectionFooterViewHolder) {
                        ((SectionFooterViewHolder) holder).bindView(this, mViewTypeList.get(position).visitDate);
                    }
                    break;
                case VIEW_TYPE_DELETE_BUTTON:
                    if (holder instanceof DeleteButtonViewHolder) {
                        ((DeleteButtonViewHolder) holder).bindView(this);
                    }
                    break;
            }
        } catch (StaleDataException e) {
            /* no op */
        }
	}

	@Override
	public int getItemCount() {
		// Includes the header and count rows, so an empty list still has two items.
		return mViewTypeList.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < mViewTypeList.size()) return mViewTypeList.get(position).viewType;
		return VIEW_TYPE_INVALID;
	}

	/**
	 * Cursorを交換する。
	 * @param cassetteCursor
	 * @param contentsCursor
	 * @param imagesCursor
	 */
	public Cursor[] swapCursor(Cursor cassetteCursor, Cursor contentsCursor, Cursor imagesCursor, int numRows, int dispCassetteCount) {
		// The old cursors are saved first because initCassetteInfo below clears the fields.
		Cursor cCursor = mCassetteCursor;
		SortedJoinCursor jCursor = mContentsCursor;
		SortedJoinCursor iCursor = mImagesCursor;

		// A different expected row count invalidates the built list, so it is rebuilt from
		// scratch; with the same count the scan continues from where it stopped.
		if (mNumRows != numRows) {
            initCassetteInfo();
		}
		mNumRows = numRows;
		mDispCassetteCount = dispCassetteCount;

		try {
			mCassetteCursor = cassetteCursor;

			if (mCassetteCursor != null && !mCassetteCursor.isClosed() && contentsCursor != null && !contentsCursor.isClosed()) {
				// The numeric arguments configure how SortedJoinCursor matches child rows to
				// cassette rows; both joins use the same values.
				mContentsCursor = new SortedJoinCursor(mCassetteCursor, 3, contentsCursor, 1, 3);
			} else {
				mContentsCursor = null;
			}

			if (mCassetteCursor != null && !mCassetteCursor.isClosed() && imagesCursor != null && !imagesCursor.isClosed()) {
				mImagesCursor = new SortedJoinCursor(mCassetteCursor, 3, imagesCursor, 1, 3);
			} else {
				mImagesCursor = null;
			}

			// Scans when no rows are expected, or when the cursor has rows beyond
			// mScannedPosition; otherwise the existing row list is kept.
			if (mNumRows == 0 || (mCassetteCursor != null && !mCassetteCursor.isClosed() && mCassetteCursor.getCount() > mScannedPosition)) {
				scanCassetteCursor();
			}
		} catch (StaleDataException ex) {
			mCassetteCursor = null;
			mContentsCursor = null;
			mImagesCursor = null;

            initCassetteInfo();
		}

		notifyDataSetChanged();

		// Returns the previous cassette cursor and the previous join wrappers; the second and
		// third entries are SortedJoinCursor objects built here, not cursors the caller passed.
		return new Cursor[] { cCursor, jCursor, iCursor };
	}

	/**
	 * Swaps in the new cursors and closes each old one unless it is the same object as the new one
	 * passed for that slot.
	 */
	public void changeCassetteCursor(Cursor cassetteCursor, Cursor contentsCursor, Cursor imagesCursor, int numRows, int dispCassetteCount){
		Cursor[] cursors = swapCursor(cassetteCursor, contentsCursor, imagesCursor, numRows, dispCassetteCount);
		if (cursors != null) {
            if (cursors[0] != null && cursors[0] != cassetteCursor) {
                cursors[0].close();
            }
            if (cursors[1] != null && cursors[1] != contentsCursor) {
                cursors[1].close();
            }
            if (cursors[2] != null && cursors[2] != imagesCursor) {
                cursors[2].close();
            }
		}
	}

	public Cursor swapHeaderCursor(Cursor cursor) {
		Cursor oldCursor = mHeaderCursor;

		mHeaderCursor = cursor;

		// The header is always at position 0, so only that row is rebound.
		notifyItemChanged(0);

		return oldCursor;
	}

	/**
	 * Closes the replaced header cursor unless the caller passed the same one again.
	 */
	public void changeHeaderCursor(Cursor cursor){
		Cursor oldCursor = swapHeaderCursor(cursor);
		if (oldCursor != null && oldCursor != cursor) {
            oldCursor.close();
        }
	}

	public void changeHeaderCursor(Cursor cursor, RPlanListAdapter planAdapter){
		// Set before the swap so the rebind of row 0 uses this adapter; an earlier repo adapter
		// stays set, but binding prefers the plan adapter.
		mPlanAdapter = planAdapter;
		changeHeaderCursor(cursor);
	}

	public void changeHeaderCursor(Cursor cursor, RRepoListAdapter repoAdapter){
		// Set before the swap so the rebind of row 0 can use it; it is only used while no plan
		// adapter is set.
		mRepoAdapter = repoAdapter;
		changeHeaderCursor(cursor);
	}

	@Override
	public void onHeaderClick(View view) {
		if (mListener != null) mListener.onHeaderClick(view);
	}

	@Override
	public void onCassetteAddClick(View view, Date visitDate) {
		if (mListener != null) mListener.onCassetteAddClick(view, visitDate);
	}

	@Override
	public void onCassetteLongClick(View view, int position) {
		if (mListener != null) mListener.onCassetteLongClick(view, position);
	}

	@Override
	public void onCassetteSpotClick(View view, int position, Cursor cassette, Cursor contents, Cursor images) {
		if (mListener != null) mListener.onCassetteSpotClick(view, position, cassette, contents, images);
	}

	@Override
	public void onCassetteImageClick(View view, int position, Cursor cassette, Cursor contents, Cursor images) {
		if (mListener != null) mListener.onCassetteImageClick(view, position, cassette, contents, images);
	}

	@Override
	public void onCassetteClick(View view, int position, Cursor cassette, Cursor contents, Cursor images) {
		if (mListener != null) mListener.onCassetteClick(view, position, cassette, contents, images);
	}

	@Override
	public void onCassetteMenuClick(View view, int position, Cursor cassette, Cursor contents, Cursor images) {
		if (mListener != null) mListener.onCassetteMenuClick(view, position, cassette, contents, images);
	}

	@Override
	public void onCassetteDrop(int cassettePosition, int targetPosition, String visitDate, Cursor cassetteCursor) {
		if (mListener != null) mListener.onCassetteDrop(cassettePosition, targetPosition, visitDate, cassetteCursor);
	}

	@Override
	public void onDeleteRepoClick(View view) {
		if (mListener != null) mListener.onDeleteRepoClick(view);
	}

	@Override
	public void onItemDrag(RecyclerView parent, View view, int position, long id) {
	}

	/**
	 * Works out the target cassette index and visit date for a drop from the rows around
	 * toPosition, then reports them through onCassetteDrop.
	 */
	@Override
	public void onItemDrop(RecyclerView parent, int fromPosition, int toPosition, long id) {
		// ドロップ先のカセット位置
		int ecpos = mViewTypeList.get(toPosition).cassettePosition;
		String visitDate = null;

		// Fallback date taken from the target row; it is used when the scans below find no dated
		// or section row.
		Date visitDateValue = mViewTypeList.get(toPosition).visitDate;
		String dropVisitDate;
		if (visitDateValue != null) {
			dropVisitDate = RyoteiSearchUtil.visitDateToString(visitDateValue);
		} else {
			dropVisitDate = null;
		}
		int cpos;
		if (fromPosition < toPosition) {
			// 下へ移動
			cpos = mCassetteCursor.getPosition() - 1;
			boolean cFound = false;
			boolean vFound = false;

			// Walks upward from just above the target until it has both a date and a cassette
			// index. Example: rows 5 SECTION Jan 2, 6 CASSETTE row 3 dated Jan 2, 7 PADDING, drop
			// at 8 (FOOTER): index 7 has neither, index 6 gives the date Jan 2 and a target of 4.
			for (int i = toPosition - 1; i >= 0 && !(vFound && cFound); i--) {
				// ドロップ先の直前で日付を持つ項目またはセクションヘッダ（＝ドロップ先の日付）
				Date vDate = mViewTypeList.get(i).visitDate;
				if (!vFound && (vDate != null || mViewTypeList.get(i).viewType == VIEW_TYPE_SECTION)) {
					// The undated section gives a null date, so a drop below it is reported with
					// no visit date.
					dropVisitDate = vDate != null ? RyoteiSearchUtil.visitDateToString(vDate) : null;
					vFound = true;
				}

				if (!cFound && mViewTypeList.get(i).cassettePosition >= 0) {
					// ドロップ先のカセットの直前のカセットポジションの次のポジション
					cpos = mViewTypeList.get(i).cassettePosition + 1;
					cFound = true;
				}
			}
			visitDate = dropVisitDate;
		} else {
			// 上へ移動
			cpos = 0;
			for (int i = toPosition + 1; i < mViewTypeList.size(); i++) {
				if (mViewTypeList.get(i).cassettePosition >= 0) {
					// ドロップ先のカセットの直後のカセットポジション
					cpos = mViewTypeList.get(i).cassettePosition;
					break;
				}
			}
			boolean vFound = false;
			// Starts one row below the target and walks upward, so the nearest dated row or
			// section at or just below the drop point decides the date.
			for (int i = toPosition + 1; i >= 0; i--) {
				Date vDate = mViewTypeList.get(i).visitDate;
				if (vDate != null || mViewTypeList.get(i).viewType == VIEW_TYPE_SECTION) {
					// A section with no date sets vFound but leaves visitDate null.
					if (vDate != null) {
						visitDate = RyoteiSearchUtil.visitDateToString(vDate);
					}
					vFound = true;
					break;
				}
			}
			if (!vFound) {
				visitDate = dropVisitDate;
			}
		}

		onCassetteDrop(ecpos, cpos, visitDate, mCassetteCursor);
	}

	@Override
	public boolean canDrag(RecyclerView parent, View view, int position, long id) {
		// Only cassette rows can be dragged.
		return mViewTypeList.get(position).viewType == VIEW_TYPE_CASSETTE;
	}

	@Override
	public boolean canDrop(RecyclerView parent, int fromPosition, int toPosition, long id) {
		// Drops are allowed onto cassette rows and add-footers; the footer lets a cassette be
		// dropped at the end of a day.
		int viewType = mViewTypeList.get(toPosition).viewType;
		return viewType == VIEW_TYPE_CASSETTE || viewType == VIEW_TYPE_FOOTER;
	}

	/**
	 * Reorders only mViewTypeList; each moved entry keeps its cassettePosition, and the cursors
	 * are not touched.
	 */
	@Override
	public int moveItem(int fromPosition, int toPosition) {
		ViewTypeInfo vi = mViewTypeList.remove(fromPosition);

		// Removing the item first shifts later rows up by one, so a downward move inserts at
		// toPosition - 1. Example: from 2 to 5 removes index 2 and inserts at 4, which is returned
		// as the new position.
		if (fromPosition < toPosition) {
			mViewTypeList.add(toPosition - 1, vi);
			notifyItemMoved(fromPosition, toPosition - 1);
			return toPosition - 1;
		} else {
			mViewTypeList.add(toPosition, vi);
			notifyItemMoved(fromPosition, toPosition);
			return toPosition;
		}
	}

	@Override
	public boolean isPinnedViewType(int viewType) {
		// Only day section rows are pinned by PinnedHeaderItemDecoration.
		return viewType == VIEW_TYPE_SECTION;
	}

	/**
	 * Base holder that records its view type, which onBindViewHolder switches on.
	 */
	abstract static class PlanRepoViewHolder extends RecyclerView.ViewHolder {
		private final int mViewType;

		public PlanRepoViewHolder(View itemView, int viewType) {
			super(itemView);
			mViewType = viewType;
		}

		public int getViewType() {
			return mViewType;
		}
	}

	/** ヘッダ */
	static class HeaderViewHolder extends PlanRepoViewHolder {
		private final ViewGroup mContainerView;

		public HeaderViewHolder(Context context, View view, int viewType) {
			super(view, viewType);
			// The header layout is normally a container; otherwise a ViewGroup that is not added
			// to itemView is created so bindView still has a parent to add to.
			if (view instanceof ViewGroup) {
				mContainerView = (ViewGroup) view;
			} else {
				mContainerView = new ViewGroup(context) {
					@Override
					protected void onLayout(boolean changed, int l, int t, int r, int b) {
					}
				};
			}
		}

		/**
		 * Clears the container and inflates and binds a fresh row from the list adapter each time,
		 * so rebinding replaces the header view instead of stacking views.
		 */
		public void bindView(final RPlanRepoEditRecyclerAdapter adapter, Cursor cursor, RPlanListAdapter planAdapter) {
			mContainerView.removeAllViews();
			View view = planAdapter.newView(itemView.getContext(), cursor, mContainerView);
			planAdapter.bindView(view, itemView.getContext(), cursor);
			mContainerView.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.onHeaderClick(v);
				}
			});
		}
		public void bindView(final RPlanRepoEditRecyclerAdapter adapter, Cursor cursor, RRepoListAdapter repoAdapter) {
			mContainerView.removeAllViews();
			View view = repoAdapter.newView(itemView.getContext(), cursor, mContainerView);
			repoAdapter.bindView(view, itemView.getContext(), cursor);
			mContainerView.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.onHeaderClick(v);
				}
			});
		}
	}

	/** カセット数ヘッダ */
	static class HeaderCassetteCountViewHolder extends PlanRepoViewHolder {
		private final TextView mCassetteCount;

		public HeaderCassetteCountViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			mCassetteCount = (TextView) itemView.findViewById(R.id.text_cassette_count);
		}

		/**
		 * Repo lists use the repo count text and every other ryotei type uses the plan text; the
		 * count fills the string resource's format argument.
		 */
		public void bindView(RPlanRepoEditRecyclerAdapter adapter, int cassetteCount) {
			if (adapter.mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO) {
				mCassetteCount.setText(itemView.getContext().getString(R.string.repo_cassette_header_cassette_count, cassetteCount));
			} else {
				mCassetteCount.setText(itemView.getContext().getString(R.string.plan_cassette_header_cassette_count, cassetteCount));
			}
		}
	}

	/** セクションヘッダ */
	static class SectionHeaderViewHolder extends PlanRepoViewHolder {
		private final TextView mVisitDateOffset;
		private final TextView mVisitDate;

		public SectionHeaderViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			mVisitDateOffset = (TextView) itemView.findViewById(R.id.text_date_offset);
			mVisitDate = (TextView) itemView.findViewById(R.id.text_date);
		}

		/**
		 * Offsets start at 0, so one is added to show the first day as 1; the Date itself is
		 * passed as the format argument of the date string.
		 */
		public void bindView(Date visitDate, int visitDateOffset) {
			Context context = itemView.getContext();
			if (visitDate != null) {
				mVisitDateOffset.setText(context.getString(R.string.plan_repo_edit_cassette_header_visit_date_offset, visitDateOffset + 1));
				mVisitDate.setText(context.getString(R.string.plan_repo_edit_cassette_header_visit_date, visitDate));
			} else {
				mVisitDateOffset.setText(R.string.plan_repo_edit_cassette_header_visit_date_null);
				mVisitDate.setText("");
			}
		}
	}

	/** カセット */
	static class CassetteViewHolder extends PlanRepoViewHolder {
		private final ViewGroup mLayoutCassette;
		private final ViewGroup mLayoutSpot;
		private final View mInnerSpotDivider;
		private final ImageView mSpotImage;
		private final TextView mSpotText;
		private final View mLayoutCassetteImage;
		private final ImageView mCassetteImage;
		private final TextView mCommentText;
		private final LinearLayout mCommentLayout;
		private final ImageView mCassetteCaution;
		private final View mLayoutPrivateDivider;
		private final View mImageCassetteDivider;
		private final TextView mTimeText;
		private final View mLayoutPrivate;
		private final View mMenuButton;
		private final View mLayoutCassetteMenuButtonPadding;

		public CassetteViewHolder(View view, int viewType) {
			super(view, viewType);
			mLayoutCassette = (ViewGroup) view.findViewById(R.id.layout_cassette);
			mLayoutSpot = (ViewGroup) view.findViewById(R.id.layout_spot);
			mInnerSpotDivider = view.findViewById(R.id.innerSpotDivider);
			mSpotImage = (ImageView) view.findViewById(R.id.image_spot);
			mSpotText = (TextView) view.findViewById(R.id.text_spot_name);
			mLayoutCassetteImage = view.findViewById(R.id.layout_image_cassette);
			mCassetteImage = (ImageView) view.findViewById(R.id.image_cassette);
			mCommentText = (TextView) view.findViewById(R.id.text_comment);

			mCommentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
			mCassetteCaution = (ImageView) view.findViewById(R.id.cassetteCaution);
			mLayoutPrivateDivider = view.findViewById(R.id.layoutPrivateDivider);

			mImageCassetteDivider = view.findViewById(R.id.imageCassetteDivider);

			mTimeText = (TextView) view.findViewById(R.id.text_time);
			mLayoutPrivate = view.findViewById(R.id.layout_private);

			mMenuButton = view.findViewById(R.id.cassette_menu_button);
			mLayoutCassetteMenuButtonPadding = view.findViewById(R.id.layout_cassette_menu_button_padding);
		}

		/**
		 * The cassette cursor is already positioned on this cassette by onBindViewHolder; pos is
		 * kept so each click can move the shared cursor back to this row before calling the
		 * adapter.
		 */
		public void bindView(final RPlanRepoEditRecyclerAdapter adapter, final Cursor cassetteCursor, final Cursor contentsCursor, final Cursor imagesCursor, final boolean isPreview) {
            final int pos = cassetteCursor.getPosition();
			// Binding needs at least one joined contents row; with none, the holder's views are
			// left as they were.
			if (contentsCursor != null && contentsCursor.getCount() > 0) {
				RyoteiCassetteList.Cassette cas = RyoteiContract.RyoteiCassetteList.Cassette.loadFromCursor(cassetteCursor);
				final RyoteiCassetteList.CassetteContents con = RyoteiContract.RyoteiCassetteList.CassetteContents.loadFromCursor(contentsCursor);
				final RyoteiCassetteList.CassetteImage img;
				if (imagesCursor != null && imagesCursor.getCount() > 0) {
					img = RyoteiContract.RyoteiCassetteList.CassetteImage.loadFromCursor(imagesCursor);
				} else {
					img = null;
				}

				final Context context = itemView.getContext();

				// A contents entry without an id hides the spot block.
				if (con.contentsId == null) {
					mLayoutSpot.setVisibility(View.GONE);
				} else {
					mLayoutSpot.setVisibility(View.VISIBLE);

					// スポット情報用の編集メニューカバー
					if (adapter.mIsEditable) {
						mLayoutCassetteMenuButtonPadding.setVisibility(View.GONE);
					}

					if (con.imgUrlM != null) {
						Picasso.with(context).load(con.imgUrlM).error(R.drawable.ph_default_s).into(mSpotImage);
						mInnerSpotDivider.setVisibility(View.VISIBLE);
					} else {
						Picasso.with(context).load(R.drawable.ph_default_s).into(mSpotImage);
					}
					mSpotText.setText(con.contentsName);
					mLayoutSpot.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The shared cursor may have been closed or moved since binding,
								// so the click checks it, moves it back to pos, and swallows
								// StaleDataException.
								if (!cassetteCursor.isClosed()) {
									cassetteCursor.moveToPosition(pos);
									adapter.onCassetteSpotClick(v, pos, cassetteCursor, contentsCursor, imagesCursor);
								}
							} catch (StaleDataException ex) {
								// no op
							}
						}
					});
				}
				// The cassette photo block appears only when a joined image has a large image URL.
				if(img != null && img.imgUrlL != null) {
					Picasso.with(context).load(img.imgUrlL).error(R.drawable.ic_photo_white).into(mCassetteImage);
					mLayoutCassetteImage.setVisibility(View.VISIBLE);
					if (isPreview) mImageCassetteDivider.setVisibility(View.VISIBLE);
					mLayoutCassetteImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
                            try {
                                if (!cassetteCursor.isClosed()) {
                                    cassetteCursor.moveToPosition(pos);
                                    adapter.onCassetteImageClick(view, pos, cassetteCursor, contentsCursor, imagesCursor);
                                }
                            } catch(StaleDataException ex) {
                                // no op
                            }
						}
					});
				}else{
					mLayoutCassetteImage.setVisibility(View.GONE);
                    if (isPreview) mImageCassetteDivider.setVisibility(View.GONE);
				}

				// Three cases for the comment area: a non-empty comment is shown in dark gray; a
				// repo in edit mode without a comment shows a pink prompt with a caution icon;
				// otherwise the comment area is hidden.
				if (!TextUtils.isEmpty(cas.comment)) {
					mCommentText.setText(cas.comment);
					mCommentText.setTextColor(ContextCompat.getColor(context, R.color.kankouDarkGrayText));
					mCommentText.setVisibility(View.VISIBLE);

					mLayoutPrivateDivider.setVisibility(View.VISIBLE);

					if (!isPreview) {
						mCommentLayout.setVisibility(View.VISIBLE);
						mCassetteCaution.setVisibility(View.GONE);
						mCommentText.setEllipsize(TextUtils.TruncateAt.END);
						// In edit mode a long comment is cut to three lines with an ellipsis at
						// the end.
						mCommentText.setMaxLines(3);

						if (con.contentsId == null && adapter.mIsEditable) {
							mLayoutCassetteMenuButtonPadding.setVisibility(View.VISIBLE);
						}
					}
				} else if (adapter.mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_REPO && !isPreview) {
					mCommentText.setText(R.string.repo_add_memo_info_message);
					mCommentText.setTextColor(ContextCompat.getColor(context, R.color.kankouLightPink));

					mCommentLayout.setVisibility(View.VISIBLE);
					mCassetteCaution.setVisibility(View.VISIBLE);
					mCommentText.setVisibility(View.VISIBLE);

					mLayoutPrivateDivider.setVisibility(View.VISIBLE);

					if (con.contentsId == null && adapter.mIsEditable) {
						mLayoutCassetteMenuButtonPadding.setVisibility(View.VISIBLE);
					}
				} else {
					// Plans and edit mode hide the whole comment layout; a repo preview hides only
					// the text and the image divider.
					if (adapter.mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN || !isPreview) {
						mCommentLayout.setVisibility(View.GONE);
					} else {
						mCommentText.setVisibility(View.GONE);
						mImageCassetteDivider.setVisibility(View.GONE);
					}
					mInnerSpotDivider.setVisibility(View.GONE);
					mLayoutPrivateDivider.setVisibility(View.GONE);
					if (con.contentsId == null && adapter.mIsEditable) {
						mLayoutCassetteMenuButtonPadding.setVisibility(View.VISIBLE);
					}
				}

				// Times that are missing or do not match the time format are treated as absent.
				Date start = null;
				if(cas.startTime != null) {
					try {
						start = sSdt.parse(cas.startTime);
					} catch (ParseException e) {
						start = null;
					}
				}

				Date end = null;
				if(cas.endTime != null) {
					try {
						end = sSdt.parse(cas.endTime);
					} catch (ParseException e) {
						end = null;
					}
				}

				if (start != null && end != null) {
					mTimeText.setVisibility(View.VISIBLE);
					// When the end falls on a later day than the start, the format that includes
					// the day difference is used; otherwise only the two times are shown.
					final int endDays = DateUtil.differenceDates(start, end);

					if (endDays > 0) {
						mTimeText.setText(
								String.format(
										context.getString(R.string.plan_repo_edit_time_format),
										start, end, endDays));
					} else {
						mTimeText.setText(
								String.format(
										context.getString(R.string.plan_repo_edit_time_format_time_only),
										start, end));
					}
				} else if (start != null) {
					mTimeText.setVisibility(View.VISIBLE);
					mTimeText.setText(String.format(context.getString(R.string.plan_repo_edit_time_format_start_time_only), start));
				} else if (end != null) {
					mTimeText.setVisibility(View.VISIBLE);
					mTimeText.setText(String.format(context.getString(R.string.plan_repo_edit_time_format_start_time_only), end));
				} else {
					mTimeText.setVisibility(View.GONE);
				}

				// An open flag of "0" shows the private marker.
				if (cas.openFlag.equals("0")) {
					mLayoutPrivate.setVisibility(View.VISIBLE);
				} else {
					mLayoutPrivate.setVisibility(View.GONE);
				}

				if (adapter.mIsEditable) {
					mMenuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cassetteCursor == null || cassetteCursor.isClosed()) return;
							cassetteCursor.moveToPosition(pos);
							adapter.onCassetteMenuClick(v, pos, cassetteCursor, contentsCursor, imagesCursor);
						}
					});
				}

				if (adapter.mIsEditable) {
					mLayoutCassette.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (cassetteCursor == null || cassetteCursor.isClosed()) return;
							cassetteCursor.moveToPosition(pos);
							// The whole item view is passed to the listener, not the clicked
							// layout.
							adapter.onCassetteClick(itemView, pos, cassetteCursor, contentsCursor, imagesCursor);
						}
					});
					mLayoutCassette.setHapticFeedbackEnabled(true);
					mLayoutCassette.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Passes the adapter position of the row, not the cassette cursor row
							// that the other callbacks receive.
							adapter.onCassetteLongClick(itemView, getAdapterPosition());
							return true;
						}
					});
				}
			}
		}
	}

	/** セクションフッタ */
	static class SectionFooterViewHolder extends PlanRepoViewHolder {
		private final View mCassetteAddButton;
		private final TextView mAddText;

		public SectionFooterViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			mCassetteAddButton = itemView.findViewById(R.id.layout_cassette_add);
			mAddText = (TextView) itemView.findViewById(R.id.text_cassette_add);
		}

		/**
		 * Plans get the plan label and every other type gets the repo label; the click reports
		 * this footer's date so the new cassette goes on that day.
		 */
		public void bindView(final RPlanRepoEditRecyclerAdapter adapter, final Date visitDate) {
			if (adapter.mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
				mAddText.setText(R.string.plan_add_label);
			} else {
				mAddText.setText(R.string.repo_add_label);
			}

			mCassetteAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.onCassetteAddClick(v, visitDate);
				}
			});
		}
	}

	/** プランを削除ボタン */
	static class DeleteButtonViewHolder extends PlanRepoViewHolder {
		private final TextView mDeleteButton;

		public DeleteButtonViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
			mDeleteButton = (TextView) itemView.findViewById(R.id.text_delete_ryotei);
		}

		/**
		 * Label depends on the ryotei type, but the click always goes to onDeleteRepoClick.
		 */
		public void bindView(final RPlanRepoEditRecyclerAdapter adapter) {
			if (adapter.mRyoteiType == RyoteiSearchClient.RYOTEI_TYPE_PLAN) {
				mDeleteButton.setText(R.string.r_plan_repo_edit_delete_plan);
			} else {
				mDeleteButton.setText(R.string.r_plan_repo_edit_delete_repo);
			}
			mDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.onDeleteRepoClick(v);
				}
			});
		}
	}

	/** パディング */
	static class PaddingViewHolder extends PlanRepoViewHolder {
		/**
		 * Used for all spacer rows; onBindViewHolder has nothing to bind for them.
		 */
		public PaddingViewHolder(View itemView, int viewType) {
			super(itemView, viewType);
		}
	}
}
