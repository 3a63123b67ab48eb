/*
 * Carries a picture URL, name and caption set once in the constructor; only getters are exposed,
 * so the values cannot change afterwards.
 */
package net.brisavik.android.kankou.listener;

public class PictureClickEvent {

    private String pictUrl;
    private String name;
    private String caption;

    public String getPictUrl() {
        return pictUrl;
    }

    public String getName() {
        return name;
    }

    public String getCaption() {
        return caption;
    }

    public PictureClickEvent(String pictUrl, String name, String caption) {
        this.pictUrl = pictUrl;
        this.name = name;
        this.caption = caption;
    }
}
