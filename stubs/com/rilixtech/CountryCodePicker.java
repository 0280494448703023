/* Stand-in for the unserved library CountryCodePicker: a TextView showing the selected country's
 * phone code (e.g. "+91"); a tap opens a list dialog of a small built-in set of countries, and the
 * picked one is shown and reported to the OnCountryChangeListener. */
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    /**
     * Only these fifteen countries are offered, unlike the library's full world list, so any other
     * country cannot be picked by a tap.
     */
    private static final Country[] COUNTRIES = {
            new Country("IN", "91", "India"),
            new Country("US", "1", "United States"),
            new Country("GB", "44", "United Kingdom"),
            new Country("AE", "971", "United Arab Emirates"),
            new Country("SA", "966", "Saudi Arabia"),
            new Country("QA", "974", "Qatar"),
            new Country("KW", "965", "Kuwait"),
            new Country("OM", "968", "Oman"),
            new Country("SG", "65", "Singapore"),
            new Country("MY", "60", "Malaysia"),
            new Country("AU", "61", "Australia"),
            new Country("CA", "1", "Canada"),
            new Country("DE", "49", "Germany"),
            new Country("NP", "977", "Nepal"),
            new Country("LK", "94", "Sri Lanka")
    };

    private Country selectedCountry;
    private OnCountryChangeListener onCountryChangeListener;

    public CountryCodePicker(Context context) {
        super(context);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The stub reads no picker attributes and starts on the first entry, whereas the library
        // can take a default country from its layout attributes.
        select(COUNTRIES[0]);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
    }

    private void select(Country country) {
        selectedCountry = country;
        setText("+" + country.getPhoneCode());
    }

    private void showCountryList() {
        String[] rows = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            rows[i] = COUNTRIES[i].getName() + " (" + COUNTRIES[i].getIso() + ") +" + COUNTRIES[i].getPhoneCode();
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Select country")
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(COUNTRIES[which]);
                        if (onCountryChangeListener != null) {
                            onCountryChangeListener.onCountrySelected(selectedCountry);
                        }
                    }
                })
                .show();
    }

    /** The selected country's phone code, digits only (e.g. "91"). */
    public String getSelectedCountryCode() {
        return selectedCountry.getPhoneCode();
    }

    /** Selects the first listed country with this phone code; an unknown code is kept as it is. */
    public void setCountryForPhoneCode(int phoneCode) {
        for (Country country : COUNTRIES) {
            if (country.getPhoneCode().equals(String.valueOf(phoneCode))) {
                select(country);
                return;
            }
        }
        select(new Country("", String.valueOf(phoneCode), ""));
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        onCountryChangeListener = listener;
    }
}
