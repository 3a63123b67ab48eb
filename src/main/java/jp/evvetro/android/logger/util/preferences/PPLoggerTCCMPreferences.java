package jp.evvetro.android.logger.util.preferences;

import android.content.Context;

/**
 * All keys below live in the single file "tccm.cfg".
 */
public class PPLoggerTCCMPreferences extends PPLoggerSharedPreferences {

	private static final String PREF_NAME = "tccm.cfg";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_ERROR_LOG = "error_log";
	private static final String KEY_LOG_RESET = "vl_log_reset";

	public PPLoggerTCCMPreferences(Context context) {
		super(context, PREF_NAME);
	}

	/**
	 * Get UUID of profile passport for device identifier.
	 *
	 * @return UUID of profile passport.
	 * @throws Exception
	 */
	public String getPPUUID() throws Exception {
		// This is null until a UUID has been committed, or when the preferences could not be
		// opened.
		return getString(KEY_UUID);
	}

	/**
	 * Store UUID of profile passport for device identifier.
	 *
	 * @param strPPUUID
	 *            UUID of profile passport.
	 * @throws Exception
	 */
	public void commitPutPPUUID(final String strPPUUID) throws Exception {
		// The commit result is ignored. Passing null removes the stored UUID.
		commitPutString(KEY_UUID, strPPUUID);
	}

	/**
	 * Get a stop flag of an error log.
	 *
	 * @return a stop flag of an error log.
	 * @throws Exception
	 */
	public boolean getStopFlagOfErrorLog() throws Exception {
		// The default is false, so error logging runs until a stop is committed.
		return getBoolean(KEY_ERROR_LOG, false);
	}

	/**
	 * Set a stop flag of an error log.
	 *
	 * @param blnStop
	 *            true : stop error log, false : doesn't stop error log.
	 * @throws Exception
	 */
	public void commitPutStopErrorLog(final boolean blnStop) throws Exception {
		commitPutBoolean(KEY_ERROR_LOG, blnStop);
	}

	/**
	 * Get a reset flag of an log generator.
	 *
	 * @return a reset flag of an log generator.
	 * @throws Exception
	 */
	public boolean getResetVLLog() throws Exception {
		// The default is true, so a reset is reported until false has been committed.
		return getBoolean(KEY_LOG_RESET, true);
	}

	/**
	 * Set a reset flag of an log generator.
	 *
	 * @param resetFlag
	 *            If false, will be able to generate logs continuously.
	 * @throws Exception
	 */
	public void commitPutResetVLLog(final boolean resetFlag) throws Exception {
		commitPutBoolean(KEY_LOG_RESET, resetFlag);
	}
}
