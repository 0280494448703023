/*
 * Holds one entry of an event's interest list: id, name, email, mobile number, image and a click
 * status. All are strings set only by the constructor, and only the image has a getter.
 */
package com.belrelia.chinmayavidhyalaya.package_events.array_package;

import java.io.Serializable;

public class Interest_User_Array implements Serializable {
    private String id, name, email_id, mobile_no, image, click_status;

    public String getImage() {
        return image;
    }

    public Interest_User_Array(String id, String name, String email_id, String mobile_no, String image, String click_status) {
        this.id = id;
        this.name = name;
        this.email_id = email_id;
        this.mobile_no = mobile_no;
        this.image = image;
        this.click_status = click_status;
    }
}
