package com.jawbone.upplatformsdk.oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the UP sign-in web view (no sign-in service is rebuilt here): it shows no page, but
 * opens the authorization address it was given as a signed-in user's browser would, and finishes
 * with the code from the redirect in the extra "code" (RESULT_CANCELED when none comes).
 */
public class UpSignInActivity extends Activity {
    public static final String AUTH_URI = "auth_uri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String authUri = getIntent().getStringExtra(AUTH_URI);
        new Thread(() -> {
            String code = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(authUri).openConnection();
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (location != null) {
                    code = Uri.parse(location).getQueryParameter("code");
                }
            } catch (IOException e) {
                code = null;
            }
            final String result = code;
            runOnUiThread(() -> {
                if (result != null) {
                    setResult(RESULT_OK, new Intent().putExtra("code", result));
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            });
        }).start();
    }
}
