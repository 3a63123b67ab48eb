/*
 * Holds one piece of user feedback: the message, an optional rating and free-form extra items.
 * Device and app values are added later through addSystemValues. toParam flattens all of it into
 * ordered form-field pairs for FeedbackSendingTask's POST. Being Serializable lets it be stored
 * and sent again.
 */
package calvizo.sds.ws.dto.feedback;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calvizo.core.util.StringUtil;

public class FeedbackRequestDto implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Wraps each extra item key, so key "color" is sent as field "exItems(color)".
	 */
	private static final String SDS_EX_ITEM_KEY_FORMAT = "exItems(%s)";

	private final String mOpinionInfo;
	private final Integer mRate;

	private final Map<String, String> mExItems;

	private String mAppKey;
	private String mAppIdText;
	private String mVersionName;
	private String mDeviceId;
	private String mOsVersion;
	private String mDeviceName;
	private String mModelName;

	public FeedbackRequestDto(String message, Integer rate,
			Map<String, String> exItems) {
		mOpinionInfo = message;
		mRate = rate;

		mExItems = exItems;
	}

	/**
	 * Call this before toParam, or toParam pairs these seven field names with null values.
	 */
	public void addSystemValues(String appKey, String appIdText,
			String versionName, String deviceId, String osVersion,
			String deviceName, String modelName) {
		mAppKey = appKey;
		mAppIdText = appIdText;
		mVersionName = versionName;
		mDeviceId = deviceId;
		mOsVersion = osVersion;
		mDeviceName = deviceName;
		mModelName = modelName;
	}

	public List<Pair<String, String>> toParam() {

		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		// rate is left out when null, while opinionInfo below is always added, even when null.
		if (mRate != null) {
			params.add(new Pair<String, String>("rate", mRate.toString()));
		}

		params.add(new Pair<String, String>("opinionInfo", mOpinionInfo));

		if (mExItems != null) {
			// Extra fields appear in the map's key iteration order, between opinionInfo and
			// appKey.
			for (String key : mExItems.keySet()) {
				String value = mExItems.get(key);
				// A null or empty extra value is sent as an empty string, so its field is still
				// present.
				value = (StringUtil.isEmpty(value)) ? "" : value;
				key = String.format(SDS_EX_ITEM_KEY_FORMAT, key);
				params.add(new Pair<String, String>(key, value));
			}
		}
		
		params.add(new Pair<String, String>("appKey", mAppKey));
		params.add(new Pair<String, String>("appIdText", mAppIdText));
		params.add(new Pair<String, String>("versionName", mVersionName));
		params.add(new Pair<String, String>("deviceId", mDeviceId));
		params.add(new Pair<String, String>("osVersion", mOsVersion));
		params.add(new Pair<String, String>("deviceName", mDeviceName));
		params.add(new Pair<String, String>("modelName", mModelName));

		return params;
	}

}
