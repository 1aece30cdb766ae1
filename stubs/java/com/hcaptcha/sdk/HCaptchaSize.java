// Stand-in for the hCaptcha Android SDK (not on the package registries here): the challenge sizes.
package com.hcaptcha.sdk;

public enum HCaptchaSize {
    INVISIBLE, COMPACT, NORMAL
}
