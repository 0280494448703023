/*
 * Serializable value object for one gallery image entry, holding five string fields that are set
 * together through the constructor and changed one at a time through setters.
 */
package com.belrelia.chinmayavidhyalaya.package_gallery.array_package;

import java.io.Serializable;

public class Images_List_Array implements Serializable {
    /**
     * Every field, counts included, is held as a String, so any arithmetic on like_count needs a
     * parse first.
     */
    String image_id, image_st, like_status, like_count, click_status;

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getImage_st() {
        return image_st;
    }

    public void setImage_st(String image_st) {
        this.image_st = image_st;
    }

    public String getLike_status() {
        return like_status;
    }

    public void setLike_status(String like_status) {
        this.like_status = like_status;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getClick_status() {
        return click_status;
    }

    public void setClick_status(String click_status) {
        this.click_status = click_status;
    }

    /**
     * Arguments are stored in declaration order, and all five share the String type, so swapping
     * two in a call mixes up fields without any compile error.
     */
    public Images_List_Array(String image_id, String image_st, String like_status, String like_count, String click_status) {
        this.image_id = image_id;
        this.image_st = image_st;
        this.like_status = like_status;
        this.like_count = like_count;
        this.click_status = click_status;
    }
}
