// Stand-in for the hCaptcha Android SDK (not on the package registries here): the challenge size ActivitySplash sets.
package com.hcaptcha.sdk;

public enum HCaptchaSize {
    COMPACT
}
