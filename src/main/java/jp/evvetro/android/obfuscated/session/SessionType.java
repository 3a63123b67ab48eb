/*
 * Lists the session kinds, each with the integer code under which it is stored.
 */
package jp.evvetro.android.obfuscated.session;

public enum SessionType {
	IBEACON(1),
	PPBEACON(2),
	GEOAREA(11),
	WIFI(21);
	
	private final int code;

	SessionType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}

	/**
	 * Maps a stored code back to its kind, giving null for any other code, e.g. 3.
	 */
	public static SessionType fromCode(int code){
		switch(code){
		case 1:
			return SessionType.IBEACON;
		case 2:
			return SessionType.PPBEACON;
		case 11:
			return SessionType.GEOAREA;
		case 21:
			return SessionType.WIFI;
		}
		return null;
	}
}
