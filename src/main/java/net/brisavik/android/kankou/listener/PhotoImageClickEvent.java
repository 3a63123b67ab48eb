/*
 * Pairs one picture from a spot/event picture list with a like flag; both are set in the
 * constructor and read through getters.
 */
package net.brisavik.android.kankou.listener;

import net.brisavik.android.kankou.rest.SpotEventPictureList;

public class PhotoImageClickEvent {

    private SpotEventPictureList.Picture mPicture;
    private boolean like;

    public PhotoImageClickEvent(SpotEventPictureList.Picture picture, boolean like) {
        mPicture = picture;
        this.like = like;
    }

    public SpotEventPictureList.Picture getPicture() {
        return mPicture;
    }

    public boolean isLike() {
        return like;
    }
}
