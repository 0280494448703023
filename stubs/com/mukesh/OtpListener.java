/* Stand-in for the unserved library OtpView: told the code once the OtpView holds a full one. */
package com.mukesh;

public interface OtpListener {
    void onOtpEntered(String otp);
}
