// Stand-in for the hCaptcha Android SDK (not on the package registries here): a failed challenge.
package com.hcaptcha.sdk;

public class HCaptchaException extends Exception {

    private final HCaptchaError error;

    public HCaptchaException(HCaptchaError error) {
        super(error.name());
        this.error = error;
    }

    public HCaptchaError getHCaptchaError() {
        return error;
    }
}
