/*
 * Binds each cursor row to a list item that shows an optional section header, a name, a rating or
 * a no-rating message, a period, a summary, a picture and an optional selection checkbox. newView
 * inflates the row layout once and caches its child views in a ViewHolder stored as the view's
 * tag, and bindView then fills those cached views from fixed column indexes. A row counts as an
 * event when its period column is non-empty and as a spot otherwise. That choice decides which
 * listener is asked for the checkbox state and told about checkbox and item clicks.
 */
package net.brisavik.android.kankou.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.text.DecimalFormat;

import jp.co.velravik.rs1.androidlib.view.WebImageView;

import net.brisavik.android.kankou.R;

/**
 * イベント、またはスポットのアダプタ
 *
 */
public final class FavoriteAdapter extends CursorAdapter {

	/** ヘッダ カラム */
	public final static int COL_SECTION_HEADER = 1;
	/** 施設ID カラム */
	public final static int COL_ID = 0;
	/** 施設 種別 カラム */
	public final static int COL_SPOT_GENRE = 3;
	/** 施設 業態カラム */
	public final static int COL_GENRE = 2;
	/** 施設 名カラム */
	public final static int COL_NAME = 4;
	/** 都道府県名 カラム */
	public final static int COL_PREFECTURE_NAME = 5;
	/** 大エリア名  カラム */
	public final static int COL_LARGE_AREA_NAME = 6;
	/** 期間 カラム */
	public final static int COL_PERIOD = 7;
	/** 説明文 カラム */
	public final static int COL_SUMMARY = 8;
	/** 評価カラム */
	public final static int COL_RATING = 9;
	/** 投稿数カラム */
	public final static int COL_RATING_COUNT = 10;
	/** 画像カラム */
	public final static int COL_PICTURE_URL = 11;
	/** 東経度カラム */
	public final static int COL_X = 12;
	/** 北緯度カラム */
	public final static int COL_Y = 13;

	/** ListItemのセクションヘッダ表示制御 */
	private boolean mIsShowSection = true;

	/** チェックボックスを表示するか */
	private boolean mIsShowCheckbox = true;

	/**
	 * Set in every constructor and used only by newView to inflate each row.
	 */
	private final LayoutInflater inflater;

	/** スポット時リスナ */
	private SelectedSpotListener mSelectedSpotListener;

	/** イベント時リスナ */
	private SelectedEventListener mSelectedEventListener;

	/** 評価値フォーマット */
	private final DecimalFormat ratingFormat;


	/**
	 * With this constructor both listeners stay null, so every checkbox binds unchecked and clicks
	 * report nothing. Sections and checkboxes keep their default of shown.
	 */
	public FavoriteAdapter(Context context, Cursor c) {
		// The third argument turns on auto-requery, so the adapter refreshes itself when the
		// cursor's content changes.
		super(context, c, true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One fixed decimal place, so a rating of 3.456 is shown as "3.5" and 4 as "4.0".
		ratingFormat = new DecimalFormat("0.0");

	}

	/**
	 * Only the event listener is set here, so rows with an empty period (spots) always bind
	 * unchecked and report no clicks.
	 */
	public FavoriteAdapter(Context context, Cursor cursor, SelectedEventListener listener, boolean showCheckbox) {
		super(context, cursor, true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ratingFormat = new DecimalFormat("0.0");

		// Both isEventSelected and the click callbacks go through this listener for rows whose
		// period is non-empty.
		mSelectedEventListener = listener;

		mIsShowCheckbox = showCheckbox;
	}

	/**
	 *
	 * @param context
	 * @param cursor
	 * @param listener 施設のリスナ
	 * @param isShowSection セクション表示制御
	 * @param isShowCheckbox
	 */
	public FavoriteAdapter(Context context, Cursor cursor, SelectedSpotListener listener, boolean isShowSection, boolean isShowCheckbox) {
		// Auto-requery is on, as in the other constructors.
		super(context, cursor, true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ratingFormat = new DecimalFormat("0.0");

		// The spot listener serves only rows with an empty period, so event rows in this mode bind
		// unchecked.
		mSelectedSpotListener = listener;

		mIsShowSection = isShowSection;
		mIsShowCheckbox = isShowCheckbox;
	}


	/**
	 * Holds the child views that newView looks up once, so bindView avoids repeated findViewById
	 * calls on recycled rows.
	 */
	static final class ViewHolder {
		TextView section_header;
		TextView name;
		TextView text;
		ViewSwitcher switcher;
		TextView rating;
		RatingBar ratingBar;
		TextView ratingCount;
		TextView periodText;
		WebImageView picture;
		CheckBox checkbox;
		ViewGroup checkboxArea;
	}

	@Override
	public void bindView(final View view, Context context, Cursor cursor) {

		// The tag is always set by newView, so this cast relies on the view having been created by
		// this adapter.
		final ViewHolder holder = (ViewHolder) view.getTag();

		final String id = cursor.getString(COL_ID);
		// The header text comes from column 1, and the header is shown only when sections are
		// enabled and that text is non-empty.
		final String genre = cursor.getString(COL_SECTION_HEADER);
		if( mIsShowSection && !TextUtils.isEmpty(genre) ) {
			holder.section_header.setText(genre);
			holder.section_header.setVisibility(View.VISIBLE);

		}else{
			// The text is cleared and the header hidden because a recycled row may still hold a
			// previous row's header.
			holder.section_header.setText(null);
			holder.section_header.setVisibility(View.GONE);
		}

		final String name = cursor.getString(COL_NAME);
		holder.name.setText(name);

		// 評価の表示制御
		holder.switcher.setVisibility(View.VISIBLE);
		// A null rating selects switcher child 0 and fills in the no-rating message, looked up
		// directly because it is not cached in the holder.
		if(cursor.isNull(COL_RATING)){ // 評価がない場合
			TextView noRatingView = (TextView) view.findViewById(R.id.no_rating);
			noRatingView.setText("現在クチコミがありません。");
			noRatingView.setVisibility(View.VISIBLE);
			holder.switcher.setDisplayedChild(0);

		}else{ // 評価がある場合
			final float rating = cursor.getFloat(COL_RATING);
			holder.rating.setText(ratingFormat.format(rating));
			holder.ratingBar.setRating(rating);

			// A null count is shown as zero, for example "クチコミ(0件)".
			final int ratingcount = (cursor.isNull(COL_RATING_COUNT))
										? 0
										: cursor.getInt(COL_RATING_COUNT);
			holder.ratingCount.setText("クチコミ(" + ratingcount + "件" + ")");
			holder.switcher.setDisplayedChild(1);
		}


		// 施設種別がない場合、評価欄を非表示にする
		if( cursor.isNull(COL_SPOT_GENRE) ){
			// This runs after the switcher was made visible above, so a null spot genre overrides
			// either rating branch and hides the whole rating area.
			TextView noRatingView = (TextView) view.findViewById(R.id.no_rating);
			noRatingView.setText("");
			noRatingView.setVisibility(View.GONE);
			holder.switcher.setVisibility(View.GONE);
		}

		// 期間の表示制御
		StringBuffer periodTextBuffer = new StringBuffer();
		// A non-empty period both shows the period line and marks the row as an event for the
		// checkbox and click handling below.
		final String period = cursor.getString(COL_PERIOD);
		if(!TextUtils.isEmpty(period)){
			periodTextBuffer.append(period).append('\n');
			holder.periodText.setText(periodTextBuffer.toString());
			holder.periodText.setVisibility(View.VISIBLE);
		}else{
			holder.periodText.setVisibility(View.GONE);
		}

		// A null or empty summary becomes an empty string, so a recycled row never keeps an
		// earlier summary.
		StringBuffer textBuffer = new StringBuffer();
		final String summary = cursor.getString(COL_SUMMARY);
		if(!TextUtils.isEmpty(summary)){
			textBuffer.append(summary);
		}
		holder.text.setText(textBuffer.toString());


		final String pictureURL = cursor.getString(COL_PICTURE_URL);

		// A real image is cropped to fill the view, while a missing URL falls back to a centred
		// default with no crop.
		if(!TextUtils.isEmpty(pictureURL)){
			holder.picture.setImageUrl(pictureURL);
			holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}else{
			holder.picture.setImageUrl(null);
			holder.picture.setScaleType(ImageView.ScaleType.CENTER);
		}
		holder.picture.setVisibility(View.VISIBLE);

		// チェックボックスを表示する場合
		if( mIsShowCheckbox ) {
			// The checkbox area is never hidden again when the flag is false, so the flag is meant
			// to stay fixed for the adapter's lifetime.
			holder.checkboxArea.setVisibility(View.VISIBLE);

			// イベントの場合
			if( !TextUtils.isEmpty(period) ){

				// Checked state and background colour both come from the listener's record, not
				// from the recycled view's previous state.
				if (mSelectedEventListener != null && mSelectedEventListener.isEventSelected(id)) {
					holder.checkbox.setChecked(true);
					holder.checkboxArea.setBackgroundResource(R.color.kankouLightGreen);

				} else {
					holder.checkbox.setChecked(false);
					holder.checkboxArea.setBackgroundResource(R.color.kankouLightBeige);
				}

			// スポットの場合
			} else {
				if (mSelectedSpotListener != null && mSelectedSpotListener.isSpotSelected(id)) {
					holder.checkbox.setChecked(true);
					holder.checkboxArea.setBackgroundResource(R.color.kankouLightGreen);

				} else {
					holder.checkbox.setChecked(false);
					holder.checkboxArea.setBackgroundResource(R.color.kankouLightBeige);
				}
			}

			// チェックボックスのクリック・リスナ
			holder.checkbox.setOnClickListener(new View.OnClickListener() {

				// By the time onClick runs, the CheckBox has already toggled itself, so the
				// background update after the listener call uses the new state.
				@Override
				public void onClick(View v) {

					if(!TextUtils.isEmpty(period)){
						if (mSelectedEventListener != null) {
							mSelectedEventListener.onEventCheckBoxChanged(id, name);
						}
					}else if (mSelectedSpotListener != null) {
						mSelectedSpotListener.onSpotCheckBoxChanged(id, name, pictureURL);
					}
					// チェック領域の背景を変更する
					changeCheckLayoutBackground(holder);
				}
			});

			// チェックボックス以外のチェック領域にもリスナを持たせておく
			holder.checkboxArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A click on the surrounding area does not reach the CheckBox, so the state is
					// toggled here before the same notify and recolour steps.
					holder.checkbox.setChecked(! holder.checkbox.isChecked());

					if(!TextUtils.isEmpty(period)){
						if (mSelectedEventListener != null) {
							mSelectedEventListener.onEventCheckBoxChanged(id, name);
						}
					}else if (mSelectedSpotListener != null) {
						mSelectedSpotListener.onSpotCheckBoxChanged(id, name, pictureURL);
					}
					// チェック領域の背景を変更する
					changeCheckLayoutBackground(holder);
				}
			});
		}

		// The row listeners are replaced on every bind, so their captured id, name, period and
		// picture URL always belong to the row now shown.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(period)){
					if (mSelectedEventListener != null) {
						// The current checked state is read when the click happens, so it reflects
						// any toggles made after binding.
						mSelectedEventListener.onListViewClick(id, name, pictureURL, holder.checkbox.isChecked());
					}
				}else if (mSelectedSpotListener != null) {
					mSelectedSpotListener.onListViewClick(id, name, pictureURL, holder.checkbox.isChecked());
				}
			}
		});

		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long click unconsumed, so the system's default
				// long-click handling still applies.
				return false;
			}
		});

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing false for attach lets the ListView add the row itself while the parent's layout
		// params still apply.
		View view = inflater.inflate(R.layout.adapter_spot_event_list_item, parent, false); // レイアウト XMLからViewを作成

		ViewHolder holder = new ViewHolder();

		holder.section_header = (TextView) view.findViewById(R.id.section_header);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.switcher = (ViewSwitcher) view.findViewById(R.id.ratingSwitcher);
		holder.rating = (TextView) view.findViewById(R.id.rating);
		holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		holder.ratingCount = (TextView) view.findViewById(R.id.ratingCount);
		holder.periodText = (TextView) view.findViewById(R.id.period_text);
		holder.text = (TextView) view.findViewById(R.id.text);
		holder.picture = (WebImageView) view.findViewById(R.id.picture);
		holder.checkbox = (CheckBox) view.findViewById(R.id.cb_selected);
		holder.checkboxArea = (ViewGroup) view.findViewById(R.id.check_layout);

		// bindView reads this holder back through getTag.
		view.setTag(holder);

		return view;
	}

	/**
	 * チェック領域の背景の変更処理
	 *
	 * 更新する背景は、チェックボックスがチェックされているか否かで変わる
	 */
	private void changeCheckLayoutBackground(ViewHolder holder) {

		// Green marks a checked row and beige an unchecked one, matching the colours bindView sets
		// from the listener.
		if (holder.checkbox.isChecked()) {
			holder.checkboxArea.setBackgroundResource(R.color.kankouLightGreen);
		} else {
			holder.checkboxArea.setBackgroundResource(R.color.kankouLightBeige);
		}
	}



	/**
	 * The owner implements this to track which events are selected, keyed by the id from column 0.
	 */
	public interface SelectedEventListener{

		/**
		 * リストのアイテムがクリックされた時のイベントリスナ
		 * @param id イベントID
		 */
		void onListViewClick(String id, String name, String pictureURL, boolean checkboxValue);

		/**
		 * イベント選択のイベントハンドラ
		 *
		 * @param name 施設名
		 */
		void onEventCheckBoxChanged(String id, String name);

		/**
		 * イベント選択を確認
		 * @param eventID イベントID
		 * @return true：選択済み, false：未選択
		 */
		boolean isEventSelected(String eventID);

	}

	/**
	 * The owner implements this to track selected spots; toggles also pass the picture URL, unlike
	 * the event callback.
	 */
	public interface SelectedSpotListener{

		/**
		 * リストのアイテムがクリックされた時のイベントリスナ
		 * @param id 施設ID
		 */
		void onListViewClick(String id, String name, String pictureURL, boolean checkboxValue);

		/**
		 * スポット選択のイベントハンドラ
		 *
		 * @param name 施設名
		 */
		void onSpotCheckBoxChanged(String id, String name, String pictureUrl);

		/**
		 * スポット選択を確認
		 * @param spotID 施設ID
		 * @return true：選択済み, false：未選択
		 */
		boolean isSpotSelected(String spotID);

	}
}
