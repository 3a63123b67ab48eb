package net.brisavik.android.ad;

public final class R {
	private R() {
	}

	public static final class array {
		public static final int jws_api_kyes = 0x7f02000d;
		public static final int jws_base_urls = 0x7f02000e;

		private array() {
		}
	}

	public static final class attr {
		public static final int dispCnt = 0x7f03007a;
		public static final int fromId = 0x7f03009e;
		public static final int noimage = 0x7f030105;
		public static final int velravikProgressBarStyle = 0x7f030106;
		public static final int progressDrawable = 0x7f03011e;
		public static final int rootCd = 0x7f03015b;
		public static final int scaleType = 0x7f03015c;
		public static final int text = 0x7f03017d;

		private attr() {
		}
	}

	public static final class color {
		public static final int banner_background_normal = 0x7f050023;
		public static final int banner_background_selected = 0x7f050024;
		public static final int hotel_name_color = 0x7f05006b;
		public static final int text_color = 0x7f0500dc;

		private color() {
		}
	}

	public static final class drawable {
		public static final int ad_banner_background = 0x7f070058;
		public static final int ad_right_arrow = 0x7f070059;
		public static final int ad_selector = 0x7f07005a;
		public static final int ad_shadow = 0x7f07005b;

		private drawable() {
		}
	}

	public static final class id {
		public static final int async = 0x7f08004a;
		public static final int banner_ad_copy = 0x7f08004e;
		public static final int banner_ad_hotel_name = 0x7f08004f;
		public static final int banner_ad_photo = 0x7f080050;
		public static final int center = 0x7f08008c;
		public static final int centerCrop = 0x7f08008d;
		public static final int centerInside = 0x7f08008e;
		public static final int click_ad_copy = 0x7f080099;
		public static final int click_ad_header = 0x7f08009a;
		public static final int click_ad_hotel_name = 0x7f08009b;
		public static final int click_ad_layout = 0x7f08009c;
		public static final int click_ad_photo = 0x7f08009d;
		public static final int fitCenter = 0x7f0802fd;
		public static final int fitEnd = 0x7f0802fe;
		public static final int fitStart = 0x7f0802ff;
		public static final int fitXY = 0x7f080300;
		public static final int large = 0x7f080376;
		public static final int medium = 0x7f0803bd;
		public static final int none = 0x7f0803ef;
		public static final int small = 0x7f080493;

		private id() {
		}
	}

	public static final class layout {
		public static final int banner_ad = 0x7f0a005c;
		public static final int click_ad = 0x7f0a005f;
		public static final int settings = 0x7f0a00b3;

		private layout() {
		}
	}

	public static final class string {
		public static final int ad_header = 0x7f0d002d;

		private string() {
		}
	}

	public static final class style {
		public static final int ClickAdPhotoStyle = 0x7f0e00aa;

		private style() {
		}
	}

	public static final class styleable {
		public static final int ClickAdViewSet_dispCnt = 0;
		public static final int ClickAdViewSet_fromId = 1;
		public static final int ClickAdViewSet_rootCd = 2;
		public static final int[] ClickAdViewSet = { R.attr.dispCnt,
				R.attr.fromId, R.attr.rootCd };
		public static final int[] jp_co_velravik_rs1_androidlib_view_LoadingView = {
				R.attr.text };
		public static final int jp_co_velravik_rs1_androidlib_view_LoadingView_text = 0;
		public static final int[] jp_co_velravik_rs1_androidlib_view_WebImageView = {
				R.attr.noimage, R.attr.velravikProgressBarStyle,
				R.attr.progressDrawable, R.attr.scaleType };
		public static final int jp_co_velravik_rs1_androidlib_view_WebImageView_noimage = 0;
		public static final int jp_co_velravik_rs1_androidlib_view_WebImageView_velravikProgressBarStyle = 1;
		public static final int jp_co_velravik_rs1_androidlib_view_WebImageView_progressDrawable = 2;
		public static final int jp_co_velravik_rs1_androidlib_view_WebImageView_scaleType = 3;

		private styleable() {
		}
	}
}
