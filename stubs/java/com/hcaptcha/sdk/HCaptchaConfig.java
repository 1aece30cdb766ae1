// Stand-in for the hCaptcha Android SDK (not on the package registries here): the challenge settings.
package com.hcaptcha.sdk;

import java.util.function.BiPredicate;

public class HCaptchaConfig {

    final String siteKey;
    final long tokenExpiration;
    final HCaptchaSize size;
    final boolean diagnosticLog;
    final BiPredicate<HCaptchaConfig, HCaptchaException> retryPredicate;

    private HCaptchaConfig(Builder builder) {
        siteKey = builder.siteKey;
        tokenExpiration = builder.tokenExpiration;
        size = builder.size;
        diagnosticLog = builder.diagnosticLog;
        retryPredicate = builder.retryPredicate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String siteKey;
        private long tokenExpiration;
        private HCaptchaSize size;
        private boolean diagnosticLog;
        private BiPredicate<HCaptchaConfig, HCaptchaException> retryPredicate;

        public Builder siteKey(String siteKey) {
            this.siteKey = siteKey;
            return this;
        }

        public Builder tokenExpiration(long tokenExpiration) {
            this.tokenExpiration = tokenExpiration;
            return this;
        }

        public Builder size(HCaptchaSize size) {
            this.size = size;
            return this;
        }

        public Builder diagnosticLog(boolean diagnosticLog) {
            this.diagnosticLog = diagnosticLog;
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
