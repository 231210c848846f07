/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): it never has an ad. */
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
