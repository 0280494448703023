package com.belrelia.chinmayavidhyalaya.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {
    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "ChinmayaPref";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_Mobile = "mobile_number";
    public static final String KEY_Image = "image";
    public static final String KEY_Login_status = "login_status";
    public static final String KEY_member_type = "member_type";
    public static final String KEY_pass_out = "pass_out";
    public static final String KEY_UserID = "user_id";
    public static final String KEY_Token = "token";
    public static final String KEY_Hide_Status = "status";
    public static final String KEY_student_dept = "student_dept";
    public static final String KEY_version_code = "version_code";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String name, String email, String mobile, String image,
                                   String login_status, String member_type, String pass_out,
                                   String userId, String Token, String status, String department, String version_code) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // Storing mobile in pref
        editor.putString(KEY_Mobile, mobile);

        // Storing image url in pref
        editor.putString(KEY_Image, image);

        // Storing login status in pref
        editor.putString(KEY_Login_status, login_status);

        // Storing member type in pref
        editor.putString(KEY_member_type, member_type);

        // Storing pass out in pref
        editor.putString(KEY_pass_out, pass_out);

        // Storing user id in pref
        editor.putString(KEY_UserID, userId);

        // Storing token in pref
        editor.putString(KEY_Token, Token);

        // Storing Hide status in pref
        editor.putString(KEY_Hide_Status, status);

        // Storing Department in pref
        editor.putString(KEY_student_dept, department);

        // Storing version code  in pref
        editor.putString(KEY_version_code, version_code);

        // commit changes
        editor.commit();
    }

    public void update_mobile(String mobile) {

        // Storing Correct mobile in pref
        editor.putString(KEY_Mobile, mobile);

        // commit changes
        editor.commit();

    }

    public void update_version_code(String version_code) {

        // Storing Correct version_code in pref
        editor.putString(KEY_version_code, version_code);

        // commit changes
        editor.commit();

    }

    public void update_student_dept(String department) {

        // Storing Correct department in pref
        editor.putString(KEY_student_dept, department);

        // commit changes
        editor.commit();

    }

    public void update_status(String status) {

        // Storing Correct status in pref
        editor.putString(KEY_Hide_Status, status);

        // commit changes
        editor.commit();

    }

    public void update_member_type(String member_type) {

        // Storing update_member_type in pref
        editor.putString(KEY_member_type, member_type);

        // commit changes
        editor.commit();

    }

    public void update_image(String image) {

        // Storing image url in pref
        editor.putString(KEY_Image, image);

        // commit changes
        editor.commit();

    }

    public void update_name(String username) {

        // Storing name in pref
        editor.putString(KEY_NAME, username);

        // commit changes
        editor.commit();

    }

    public void update_passout(String passout) {

        // Storing pass out in pref
        editor.putString(KEY_pass_out, passout);

        // commit changes
        editor.commit();

    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();

        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        // user email id
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        // user mobile
        user.put(KEY_Mobile, pref.getString(KEY_Mobile, null));

        // user image
        user.put(KEY_Image, pref.getString(KEY_Image, null));

        // Login status
        user.put(KEY_Login_status, pref.getString(KEY_Login_status, null));

        // member type
        user.put(KEY_member_type, pref.getString(KEY_member_type, null));

        // pass out
        user.put(KEY_pass_out, pref.getString(KEY_pass_out, null));

        // user id
        user.put(KEY_UserID, pref.getString(KEY_UserID, null));

        // token
        user.put(KEY_Token, pref.getString(KEY_Token, null));

        // Hide status
        user.put(KEY_Hide_Status, pref.getString(KEY_Hide_Status, null));

        // department
        user.put(KEY_student_dept, pref.getString(KEY_student_dept, null));

        // version code
        user.put(KEY_version_code, pref.getString(KEY_version_code, null));

        // return user
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {

        // Clearing all user data from Shared Preferences
        editor.clear();
        editor.commit();
    }


    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }
}
