// Stand-in for the hCaptcha Android SDK (not on the package registries here): the challenge settings.
package com.hcaptcha.sdk;

import java.util.function.BiPredicate;

public class HCaptchaConfig {

    final BiPredicate<HCaptchaConfig, HCaptchaException> retryPredicate;

    private HCaptchaConfig(Builder builder) {
        retryPredicate = builder.retryPredicate;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The stand-in's plain dialog has no use for the key, expiry, size or log settings. */
    public static class Builder {
        private BiPredicate<HCaptchaConfig, HCaptchaException> retryPredicate;

        public Builder siteKey(String siteKey) {
            return this;
        }

        public Builder tokenExpiration(long tokenExpiration) {
            return this;
        }

        public Builder size(HCaptchaSize size) {
            return this;
        }

        public Builder diagnosticLog(boolean diagnosticLog) {
            return this;
        }

        public Builder retryPredicate(BiPredicate<HCaptchaConfig, HCaptchaException> retryPredicate) {
            this.retryPredicate = retryPredicate;
            return this;
        }

        public HCaptchaConfig build() {
            return new HCaptchaConfig(this);
        }
    }
}
