// Stand-in for the hCaptcha Android SDK (not on the package registries here): the errors ActivitySplash reads.
package com.hcaptcha.sdk;

public enum HCaptchaError {
    SESSION_TIMEOUT, CHALLENGE_CLOSED
}
