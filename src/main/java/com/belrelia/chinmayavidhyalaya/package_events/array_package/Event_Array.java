/*
 * Holds one event: its id, image, title, description, venue and venue link, date and from/to
 * times, an interested status, a click status, and a list of Interest_User_Array entries. All
 * values except that list are strings kept exactly as passed in. The constructor is the only place
 * fields are set, and venue_url and click_status have no getters here.
 */
package com.belrelia.chinmayavidhyalaya.package_events.array_package;

import java.io.Serializable;
import java.util.ArrayList;

public class Event_Array implements Serializable {
    private String id, image, title, description, venue, venue_url, date_st, from_time, to_time,
            interested_status, click_status;
    /**
     * Kept by reference, not copied, so changes made through getInterest_user_arrays show in this
     * event.
     */
    private ArrayList<Interest_User_Array> interest_user_arrays;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVenue() {
        return venue;
    }

    public String getDate_st() {
        return date_st;
    }

    public String getFrom_time() {
        return from_time;
    }

    public String getTo_time() {
        return to_time;
    }

    public String getInterested_status() {
        return interested_status;
    }

    public ArrayList<Interest_User_Array> getInterest_user_arrays() {
        return interest_user_arrays;
    }

    /**
     * Arguments are positional and nearly all Strings, so swapping two of them still compiles;
     * keep the order of the field list above.
     */
    public Event_Array(String id, String image, String title, String description, String venue, String venue_url,
                       String date_st, String from_time, String to_time, String interested_status,
                       String click_status, ArrayList<Interest_User_Array> interest_user_arrays) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.description = description;
        this.venue = venue;
        this.venue_url = venue_url;
        this.date_st = date_st;
        this.from_time = from_time;
        this.to_time = to_time;
        this.interested_status = interested_status;
        this.click_status = click_status;
        this.interest_user_arrays = interest_user_arrays;
    }
}
