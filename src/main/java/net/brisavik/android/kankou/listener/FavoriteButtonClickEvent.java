/*
 * Carries the favorite flag given at construction, in a package-private field without a getter.
 */
package net.brisavik.android.kankou.listener;

public class FavoriteButtonClickEvent {
    boolean isFavorite;

    public FavoriteButtonClickEvent(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
