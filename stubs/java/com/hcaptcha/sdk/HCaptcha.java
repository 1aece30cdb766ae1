// Stand-in for the hCaptcha Android SDK (not on the package registries here): a plain dialog stands for the challenge.
package com.hcaptcha.sdk;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class HCaptcha {

    private final Activity activity;
    private final List<Consumer<HCaptchaTokenResponse>> successListeners = new ArrayList<>();
    private final List<Consumer<HCaptchaException>> failureListeners = new ArrayList<>();
    private final List<Runnable> openListeners = new ArrayList<>();
    private HCaptchaConfig config;

    private HCaptcha(Activity activity) {
        this.activity = activity;
    }

    public static HCaptcha getClient(Activity activity) {
        return new HCaptcha(activity);
    }

    public HCaptcha verifyWithHCaptcha(HCaptchaConfig config) {
        this.config = config;
        return verifyWithHCaptcha();
    }

    /** Shows the challenge; confirming passes it, closing or cancelling fails it. */
    public HCaptcha verifyWithHCaptcha() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("hCaptcha")
                .setMessage("Challenge stand-in")
                .setPositiveButton("Verify", (d, which) -> {
                    // This stub's response holds no token, unlike the real SDK, whose
                    // HCaptchaTokenResponse carries the token string from a passed challenge.
                    HCaptchaTokenResponse response = new HCaptchaTokenResponse();
                    for (Consumer<HCaptchaTokenResponse> listener : new ArrayList<>(successListeners)) {
                        listener.accept(response);
                    }
                })
                .setNegativeButton("Close", (d, which) -> d.cancel())
                .setOnCancelListener(d -> fail(new HCaptchaException(HCaptchaError.CHALLENGE_CLOSED)))
                .create();
        // Open listeners added right after this call still hear the show, which is posted.
        dialog.setOnShowListener(d -> new ArrayList<>(openListeners).forEach(Runnable::run));
        dialog.show();
        return this;
    }

    private void fail(HCaptchaException e) {
        if (config != null && config.retryPredicate != null && config.retryPredicate.test(config, e)) {
            verifyWithHCaptcha();
            return;
        }
        for (Consumer<HCaptchaException> listener : new ArrayList<>(failureListeners)) {
            listener.accept(e);
        }
    }

    public HCaptcha addOnSuccessListener(Consumer<HCaptchaTokenResponse> listener) {
        successListeners.add(listener);
        return this;
    }

    public HCaptcha addOnFailureListener(Consumer<HCaptchaException> listener) {
        failureListeners.add(listener);
        return this;
    }

    public HCaptcha addOnOpenListener(Runnable listener) {
        openListeners.add(listener);
        return this;
    }
}
