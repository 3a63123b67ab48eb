/*
 * Holds the fixed catalog of pages that SiteCatalyst can report. Each constant pairs the page name
 * sent as the Adobe state name with a channel string from the nested Channel holder. A constant
 * may also list events, which SiteCatalyst adds to its events parameter on each trackState. The
 * constructor is private, so the constants below are the only instances.
 */
package net.brisavik.android.kankou.analytics;

public final class SiteCatalystPage {

	// ////////////////////////////
	// ページ定義
	// //////////////////////////
	public static final SiteCatalystPage SPLASH = new SiteCatalystPage("Splash", Channel.TOP);
	public static final SiteCatalystPage TUTORIAL = new SiteCatalystPage("Tutorial", Channel.TOP);
	public static final SiteCatalystPage TOP = new SiteCatalystPage("Top", Channel.TOP);

	/**
	 * My-page screens; names are sent exactly as written, including the R prefix and the -Map
	 * suffix, so renaming one changes the state name sent for it.
	 */
	public static final SiteCatalystPage MYPAGE = new SiteCatalystPage("MyPage", Channel.MYPAGE);
	public static final SiteCatalystPage R_MY_REPO_LIST = new SiteCatalystPage("RMyRepoList",
			Channel.MYPAGE);
	public static final SiteCatalystPage R_MY_PLAN_LIST = new SiteCatalystPage("RMyPlanList",
			Channel.MYPAGE);
	public static final SiteCatalystPage FAVORITE = new SiteCatalystPage("Favorite", Channel.MYPAGE);
	public static final SiteCatalystPage FAVORITE_MAP = new SiteCatalystPage("Favorite-Map",
			Channel.MYPAGE);
	public static final SiteCatalystPage R_MY_FAVORITE_REPO_LIST = new SiteCatalystPage(
			"RMyFavoriteRepoList", Channel.MYPAGE);

	/**
	 * Settings screens, in channel app:setting.
	 */
	public static final SiteCatalystPage SETTINGS = new SiteCatalystPage("Settings", Channel.SETTING);
	public static final SiteCatalystPage ABOUT = new SiteCatalystPage("About", Channel.SETTING);

	/**
	 * Search screens, all in app:search.
	 */
	public static final SiteCatalystPage AREALIST = new SiteCatalystPage("AreaList", Channel.SEARCH);
	public static final SiteCatalystPage AREALIST_STATION = new SiteCatalystPage("AreaList-Station",
			Channel.SEARCH);
	public static final SiteCatalystPage SPOT_EVENT_LIST = new SiteCatalystPage("SpotEventList",
			Channel.SEARCH);
	public static final SiteCatalystPage SPOT_EVENT_LIST_REPO = new SiteCatalystPage(
			"SpotEventList-Repo", Channel.SEARCH);
	/**
	 * The only page here that passes an event, so trackState on it also sends events containing
	 * event4.
	 */
	public static final SiteCatalystPage SPOT_EVENT_LIST_MAP = new SiteCatalystPage(
			"SpotEventList-Map", Channel.SEARCH, Event.event4);
	public static final SiteCatalystPage SPOT_EVENT_DETAIL = new SiteCatalystPage("SpotEventDetail",
			Channel.SEARCH);
	public static final SiteCatalystPage HOTEL_DETAIL = new SiteCatalystPage("HotelDetail",
			Channel.SEARCH);
	public static final SiteCatalystPage DETAIL_MAP = new SiteCatalystPage("DetailMap", Channel.SEARCH);
	public static final SiteCatalystPage PHOTO_GALLERY = new SiteCatalystPage("Photogallery",
			Channel.SEARCH);
	public static final SiteCatalystPage MY_KUCHIKOMI = new SiteCatalystPage("MyKuchikomi",
			Channel.SEARCH);
	public static final SiteCatalystPage MY_KUCHIKOMI_CONFIRM = new SiteCatalystPage(
			"MyKuchikomiConfirm", Channel.SEARCH);
	public static final SiteCatalystPage KUCHIKOMI_LIST = new SiteCatalystPage("KuchikomiList",
			Channel.SEARCH);
	public static final SiteCatalystPage R_REPO = new SiteCatalystPage("RRepo", Channel.SEARCH);
	public static final SiteCatalystPage R_COMMENT_LIST = new SiteCatalystPage("RCommentList",
			Channel.SEARCH);
	public static final SiteCatalystPage R_COMMENT_INPUT = new SiteCatalystPage("RCommentInput",
			Channel.SEARCH);
	public static final SiteCatalystPage R_REPO_RANKING = new SiteCatalystPage("RRepoRanking",
			Channel.SEARCH);

	/**
	 * Trip-editing screens, in app:travel:edit.
	 */
	public static final SiteCatalystPage R_CASSETTE_EDIT = new SiteCatalystPage("RCassetteEdit",
			Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_SPOT_SEARCH = new SiteCatalystPage("RSpotSearch",
			Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_CASSETTE_ADD_BY_SPOTLIST = new SiteCatalystPage(
			"RCassetteAddBySpotlist", Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_CASSETTE_ADD_BY_SPOTLIST_MAP = new SiteCatalystPage(
			"RCassetteAddBySpotlist-Map", Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_CASSETTE_ADD_BY_SPOT = new SiteCatalystPage(
			"RCassetteAddBySpot", Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_CASSETTE_ADD_BY_HOTEL = new SiteCatalystPage(
			"RCassetteAddByHotel", Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_SPOT_EVENT_LIST_SELECT = new SiteCatalystPage(
			"RSpotEventListSelect", Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_SPOT_EVENT_LIST_SELECT_MAP = new SiteCatalystPage(
			"RSpotEventListSelect-Map", Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_SPOT_EVENT_DETAIL_SELECT = new SiteCatalystPage(
			"RSpotEventDetailSelect", Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_HOTEL_DETAIL_SELECT = new SiteCatalystPage(
			"RHotelDetailSelect", Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_MY_PHOTO_DETAIL = new SiteCatalystPage("RMyPhotoDetail",
			Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_PHOTO_DETAIL = new SiteCatalystPage("RPhotoDetail",
			Channel.TRAVEL_EDIT);
	public static final SiteCatalystPage R_PERIOD_SETTING_BY_CALENDAR = new SiteCatalystPage(
			"RPeriodSettingByCalendar", Channel.TRAVEL_EDIT);

	/**
	 * Coupon screens, all in app:coupon.
	 */
	public static final SiteCatalystPage COUPON_DETAIL = new SiteCatalystPage("CouponDetail",
			Channel.COUPON);
	public static final SiteCatalystPage COUPON_PUSH_SETTING = new SiteCatalystPage(
			"CouponPushSetting", Channel.COUPON);
	public static final SiteCatalystPage COUPON_SPOT_CONDITION_SETTING = new SiteCatalystPage(
			"CouponSpotConditionSetting", Channel.COUPON);
	public static final SiteCatalystPage COUPON_SPOT_DETAIL = new SiteCatalystPage(
			"CouponSpotDetail", Channel.COUPON);
	public static final SiteCatalystPage COUPON_SPOT_LIST = new SiteCatalystPage("CouponSpotList",
			Channel.COUPON);
	public static final SiteCatalystPage COUPON_SPOT_LIST_MAP = new SiteCatalystPage(
			"CouponSpotList-Map", Channel.COUPON);

	/**
	 * Trip-report editing screens use app:travel:repo; the next group uses app:travel:plan.
	 */
	public static final SiteCatalystPage R_MY_REPO_EDIT = new SiteCatalystPage("RMyRepoEdit",
			Channel.TRAVEL_REPO);
	public static final SiteCatalystPage R_MY_REPO_SUMMARY_EDIT = new SiteCatalystPage(
			"RMyRepoSummaryEdit", Channel.TRAVEL_REPO);
	public static final SiteCatalystPage R_REPO_PREVIEW = new SiteCatalystPage("RRepo-Preview",
			Channel.TRAVEL_REPO);

	public static final SiteCatalystPage R_MY_PLAN_EDIT = new SiteCatalystPage("RMyPlanEdit",
			Channel.TRAVEL_PLAN);
	public static final SiteCatalystPage R_MY_PLAN_SUMMARY_EDIT = new SiteCatalystPage(
			"RMyPlanSummaryEdit", Channel.TRAVEL_PLAN);

	/**
	 * Login, install, update and launch pages, in app:other.
	 */
	public static final SiteCatalystPage LOGIN = new SiteCatalystPage("Login", Channel.OTHER);
	public static final SiteCatalystPage INSTALL = new SiteCatalystPage("Install", Channel.OTHER);
	public static final SiteCatalystPage APP_UPDATE = new SiteCatalystPage("App-update",
			Channel.OTHER);
	public static final SiteCatalystPage APP_LAUNCH = new SiteCatalystPage("Applaunch", Channel.OTHER);
	public static final SiteCatalystPage APP_ADFORCE_LAUNCH = new SiteCatalystPage("AppadforceLaunch",
			Channel.OTHER);

	// ページ名
	public String pageName;
	/**
	 * Sent as the channel parameter by trackState; for every constant here it is one of the
	 * Channel strings.
	 */
	public String channel;

	// イベント
	public Event[] events;

	/**
	 * Constant names are sent as they are through name(), so renaming one changes the value sent.
	 */
	public enum Event {
		event3, event4
	}

	/**
	 * コンストラクタ
	 */
	private SiteCatalystPage(final String pageName, final String channel, Event... events) {
		this.pageName = pageName;
		this.channel = channel;
		// When no events are given, varargs supplies a zero-length array rather than null.
		this.events = events;
	}

	/**
	 * Private, so channel strings can only be chosen inside this class; each is a colon-separated
	 * path such as app:travel:edit.
	 */
	private static class Channel {
		public static final String TOP = "app:top";
		public static final String MYPAGE = "app:myPage";
		public static final String SETTING = "app:setting";
		public static final String SEARCH = "app:search";
		public static final String TRAVEL_EDIT = "app:travel:edit";
		public static final String COUPON = "app:coupon";
		public static final String TRAVEL_REPO = "app:travel:repo";
		public static final String TRAVEL_PLAN = "app:travel:plan";
		public static final String OTHER = "app:other";
	}
}
