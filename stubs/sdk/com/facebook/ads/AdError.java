// Stand-in for Facebook Audience Network's AdError (the vendor SDK is not served in a usable form).
package com.facebook.ads;

public class AdError {
    private final int m_code;
    private final String m_message;

    public AdError(int code, String message) {
        m_code = code;
        m_message = message;
    }

    public int getErrorCode() {
        return m_code;
    }

    public String getErrorMessage() {
        return m_message;
    }
}
