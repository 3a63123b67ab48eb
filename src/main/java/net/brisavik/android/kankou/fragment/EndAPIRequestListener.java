package net.brisavik.android.kankou.fragment;

import java.util.EventListener;

import net.brisavik.android.kankou.rest.DetailType;
import net.brisavik.android.kankou.rest.SpotDetail;
import net.brisavik.android.kankou.rest.SpotEventPictureList;

/**
 * Specifications for activities that can get detailed information on sightseeing spots or event.
 *
 */
public interface EndAPIRequestListener extends EventListener {
	/**
	 * Called when a detail request finishes. It receives both result objects and the detail type
	 * that was requested.
	 */
	public void EndRequest(SpotDetail resultSpotDetail,
			SpotEventPictureList resultSpotEventPictureList,
			DetailType requestTypeSpotEvent);
}
