/*
 * Holds one teacher record as thirteen string fields: contact details, department name, working
 * status, address, twitter and facebook links, birth date and two status strings, all set once by
 * the constructor. id, working_status and click_status have no getter and cannot be read from
 * outside.
 */
package com.belrelia.chinmayavidhyalaya.package_teachers.array_package;

import java.io.Serializable;

public class Teachers_List_Array implements Serializable {
    private String id, name, image, mobile_no, email_id, department_name, working_status, address,
            twitter, facebook, dob_st, hidestatus, click_status;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getEmail_id() {
        return email_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public String getAddress() {
        return address;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getDob_st() {
        return dob_st;
    }

    public String getHidestatus() {
        return hidestatus;
    }

    /**
     * Arguments are positional Strings, and twitter comes before facebook here, unlike
     * Home_Student_List_Array where fb_link precedes twitter_link.
     */
    public Teachers_List_Array(String id, String name, String image, String mobile_no, String email_id,
                               String department_name, String working_status, String address, String twitter,
                               String facebook, String dob_st, String hidestatus, String click_status) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.mobile_no = mobile_no;
        this.email_id = email_id;
        this.department_name = department_name;
        this.working_status = working_status;
        this.address = address;
        this.twitter = twitter;
        this.facebook = facebook;
        this.dob_st = dob_st;
        this.hidestatus = hidestatus;
        this.click_status = click_status;
    }
}
