/* Stand-in for the unserved library CountryCodePicker: one country of the picker's list
 * (ISO code, phone code, name). */
package com.rilixtech;

public class Country {

    private String iso;
    private String phoneCode;
    private String name;

    public Country(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
