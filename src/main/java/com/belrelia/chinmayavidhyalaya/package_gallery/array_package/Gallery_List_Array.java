/*
 * Holds one gallery entry with its id, title, an image, a description, a date string, a click
 * status and a list of Images_List_Array. Only the title, the date and the list can be read back.
 * The list is kept by reference, not copied, so changes to it show in this entry.
 */
package com.belrelia.chinmayavidhyalaya.package_gallery.array_package;

import java.io.Serializable;
import java.util.ArrayList;

public class Gallery_List_Array implements Serializable {
    private String gallery_id, title, image, description, date_st, click_status;
    private ArrayList<Images_List_Array> images_list_arrays;

    public String getTitle() {
        return title;
    }

    public String getDate_st() {
        return date_st;
    }

    public ArrayList<Images_List_Array> getImages_list_arrays() {
        return images_list_arrays;
    }

    public Gallery_List_Array(String gallery_id, String title, String image, String description, String date_st,
                              String click_status, ArrayList<Images_List_Array> images_list_arrays) {
        this.gallery_id = gallery_id;
        this.title = title;
        this.image = image;
        this.description = description;
        this.date_st = date_st;
        this.click_status = click_status;
        this.images_list_arrays = images_list_arrays;
    }
}
