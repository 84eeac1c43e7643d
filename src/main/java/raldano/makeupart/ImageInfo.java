/*
 * A plain bean holding a sticker's id, link, thumbnail URL and a selected flag, each read and
 * written through its getter and setter. The strings start null and the flag starts false until
 * set.
 */
package raldano.makeupart;

/** One sticker that the sticker host offers, and whether it is ticked for download. */
public class ImageInfo {
    private String id;
    private String link;
    private String thumbnailUrl;
    /**
     * False by default, so a new entry starts unticked.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
