/*
 * Holds one member record as seventeen string fields covering contact details, pass-out year,
 * department, member type, address, work, birth date, social links and two status strings, all set
 * once by the constructor. Getters cover the fields the class exposes. id, department_id,
 * department_name, member_type, working_status and click_status are stored but cannot be read from
 * outside.
 */
package com.belrelia.chinmayavidhyalaya.package_home.array_package;

import java.io.Serializable;

public class Home_Student_List_Array implements Serializable {
    private String id, name, image, mobile_no, email_id, pass_out, department_id, department_name,
            member_type, address, working_status, company_name, dob_st, fb_link, twitter_link,
            hidestatus, click_status;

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

    public String getPass_out() {
        return pass_out;
    }

    public String getAddress() {
        return address;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getDob_st() {
        return dob_st;
    }

    public String getFb_link() {
        return fb_link;
    }

    public String getTwitter_link() {
        return twitter_link;
    }

    public String getHidestatus() {
        return hidestatus;
    }

    /**
     * All seventeen arguments are Strings matched by position, so swapping two of them compiles
     * silently; callers must follow the order of the field list above.
     */
    public Home_Student_List_Array(String id, String name, String image, String mobile_no, String email_id,
                                   String pass_out, String department_id, String department_name, String member_type,
                                   String address, String working_status, String company_name, String dob_st,
                                   String fb_link, String twitter_link, String hidestatus, String click_status) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.mobile_no = mobile_no;
        this.email_id = email_id;
        this.pass_out = pass_out;
        this.department_id = department_id;
        this.department_name = department_name;
        this.member_type = member_type;
        this.address = address;
        this.working_status = working_status;
        this.company_name = company_name;
        this.dob_st = dob_st;
        this.fb_link = fb_link;
        this.twitter_link = twitter_link;
        this.hidestatus = hidestatus;
        this.click_status = click_status;
    }
}
