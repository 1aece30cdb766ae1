/*
 * Offers two choices: closing the app entirely, or opening a redirect link read from SharedPref.
 * When no link is stored, the redirect button falls back to Tools.rateApp.
 */
package com.garderen.labs.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.garderen.labs.R;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.utils.Tools;

public class ActivityRedirect extends AppCompatActivity {

    Button btnRedirect;
    ImageButton btnClose;
    SharedPref sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        sharedPref = new SharedPref(this);
        Tools.applySelectedLanguage(this);
        setContentView(R.layout.activity_redirect);

        Tools.setNavigation(this);
        initView();
    }

    private void initView() {
        btnClose = findViewById(R.id.btn_close);
        btnRedirect = findViewById(R.id.btn_redirect);
        btnClose.setOnClickListener(view -> {
            // finishAffinity closes this task's activities, then System.exit ends the process.
            finishAffinity();
            System.exit(0);
        });

        btnRedirect.setOnClickListener(view -> {
            String url = sharedPref.getRedirectUrl();
            // An empty string means no redirect link is stored. Otherwise ACTION_VIEW lets the
            // system choose an app to handle the URI.
            if (!url.isEmpty()) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else {
                Tools.rateApp(this);
            }
        });
    }
}
