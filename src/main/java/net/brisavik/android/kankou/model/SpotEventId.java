/*
 * Identifies a spot, event or hotel by a type code plus an id; equality and hashing use both.
 */
package net.brisavik.android.kankou.model;

import java.io.Serializable;

/**
 * Spot / Event ID
 *
 */
public final class SpotEventId implements Serializable {

	/** SPOT / EVENT タイプ. */
	public static final int SPOT_EVENT_TYPE_SPOT = 0;
	public static final int SPOT_EVENT_TYPE_EVENT = 1;
	public static final int SPOT_EVENT_TYPE_HOTEL = 2;

	public int genre;
	public String id;

	public SpotEventId() {
	}

	public SpotEventId(int genre, final String spotEventId) {
		this.genre = genre;
		this.id = spotEventId;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SpotEventId spot = (SpotEventId) o;
		if (this.genre != spot.genre) {
			return false;
		}
		// Both equals and hashCode dereference id, so it must be set before the object is compared
		// or hashed.
		if (!id.equals(spot.id)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// For example genre 1 and id "a" give 31 * 1 + 97 = 128.
		int ret = genre;
		ret = 31 * ret + id.hashCode();
		return ret;
	}
}
