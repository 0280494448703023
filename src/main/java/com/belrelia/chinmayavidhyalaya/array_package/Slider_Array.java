/*
 * Holds one slide: an image resource id shown by SliderAdapter, a title and a description, plus an
 * id and a click status that only the constructor sets.
 */
package com.belrelia.chinmayavidhyalaya.array_package;

import java.io.Serializable;

public class Slider_Array implements Serializable {
    private String id, title, description, click_status;
    /**
     * A drawable resource id, not a path or URL.
     */
    private int image;

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Slider_Array(String id, int image, String title, String description, String click_status) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.description = description;
        this.click_status = click_status;
    }
}
