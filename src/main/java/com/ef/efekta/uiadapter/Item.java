/*
 * Base data for every adapter item: an id, a title and a subtitle, with equality and hashing
 * decided by the id alone.
 */
package com.ef.efekta.uiadapter;

/**
 * Base for items used in the ui adapter
 */
@SuppressWarnings("UnusedDeclaration")
public class Item {

    private String id;
    private String title;
    private String subtitle;

    public Item(String id, String title, String subtitle) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Only the id feeds the hash, matching equals; a null id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a UnitItem and a LessonItem with the same id are never
        // equal.
        if (getClass() != obj.getClass())
            return false;
        Item other = (Item) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public String getRawId() {
        // Returns the text after the first "!", so "unit!u1" gives "u1"; with no "!" indexOf gives
        // -1 and the whole id is returned, and a null id throws.
        return id.substring(id.indexOf("!") + 1);
    }
}
