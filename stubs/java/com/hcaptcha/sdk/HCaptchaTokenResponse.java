// Stand-in for the hCaptcha Android SDK (not on the package registries here): a passed challenge.
package com.hcaptcha.sdk;

public class HCaptchaTokenResponse {
}
