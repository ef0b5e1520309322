/*
 * Wraps the UP REST API. It builds the sign-in intent for the authorization page, trades the code
 * that page returns for an access token, keeps the token in private shared preferences, and posts
 * workouts with it as a bearer token. getInstance shares one instance, whose Retrofit adapter is
 * built once against the base address from the up.api.base system property or the default host.
 * The expected order is getIntentForWebView, then onActivityResult with the code; after that
 * connected() is true and makeRequest can post a Workout's field map. Results come back
 * asynchronously through a ConnectionCallback.
 */
package com.fenrovan.fitnesstimer.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.jawbone.upplatformsdk.oauth.UpSignInActivity;
import com.jawbone.upplatformsdk.utils.UpPlatformSdkConstants;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

/**
 * Connection to the UP service: authorization, the access token kept in preferences, and posting
 * workouts.
 */
public class UpConnector {
    public static final String TAG = UpConnector.class.toString();

    /**
     * System property with the UP API's base address; the start and the tests point it at a
     * server on this machine.
     */
    public static final String API_BASE_PROPERTY = "up.api.base";
    private static final String DEFAULT_API_BASE = "https://jawbone.com";

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final String REDIRECT_URI = "fitnesstimer://up/authorized";
    private static final String SCOPE = "basic_read move_write";

    /**
     * Package-visible and not final, so code in this package can change which preferences file
     * holds the token; only instances built afterwards see the change.
     */
    static String PREFERENCE_NAME = "UpConnector";
    private static final String ACCESS_TOKEN = "access_token";

    /**
     * The one shared instance, created lazily by getInstance.
     */
    private static UpConnector sInstance;

    private final SharedPreferences mPreferences;
    private final UpApi mApi;

    /**
     * Retrofit builds the implementation in the constructor. A Callback as the last parameter
     * makes each call asynchronous, with its result delivered to that callback.
     */
    interface UpApi {
        @FormUrlEncoded
        @POST("/auth/oauth2/token")
        void getAccessToken(@Field("client_id") String clientId,
                            @Field("client_secret") String clientSecret,
                            @Field("grant_type") String grantType,
                            @Field("code") String code,
                            Callback<AccessToken> callback);

        @FormUrlEncoded
        @POST("/nudge/api/v.1.1/users/@me/workouts")
        void createWorkout(@Header("Authorization") String authorization,
                           @FieldMap Map<String, Object> fields,
                           Callback<Response> callback);
    }

    /**
     * Retrofit's converter fills this from the token response, matching the field name to the JSON
     * key, so renaming the field would leave it null.
     */
    static class AccessToken {
        String access_token;
    }

    public interface ConnectionCallback {
        void onTokenReceived();
        void onWorkoutPosted(Response response);
        void onUserReceived(Response response);
        void onFailure(RetrofitError retrofitError);
    }

    /**
     * A workout as the UP API takes it; times are in seconds since the epoch.
     */
    public static class Workout {
        private final int mStartTime;
        private final int mEndTime;
        private int mIntensity;
        private int mSubtype;

        public Workout(int startTime, int endTime) {
            mStartTime = startTime;
            mEndTime = endTime;
        }

        public void setIntensity(int intensity) {
            mIntensity = intensity;
        }

        public void setSubtype(int subtype) {
            mSubtype = subtype;
        }

        public Map<String, Object> getQueryMap() {
            Map<String, Object> queryMap = new HashMap<>();
            queryMap.put("time_created", mStartTime);
            queryMap.put("time_completed", mEndTime);
            queryMap.put("intensity", mIntensity);
            queryMap.put("sub_type", mSubtype);
            return queryMap;
        }
    }

    public static UpConnector getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context rather than the caller's, so the long-lived instance
            // holds no activity.
            sInstance = new UpConnector(context.getApplicationContext());
        }
        return sInstance;
    }

    private UpConnector(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // The base address is read only here, so a changed up.api.base takes effect only for an
        // instance created later, for example after sInstance is cleared.
        mApi = new RestAdapter.Builder().setEndpoint(apiBase()).build().create(UpApi.class);
    }

    public boolean connected() {
        return mPreferences.getString(ACCESS_TOKEN, null) != null;
    }

    public void disconnect() {
        // commit writes synchronously, so connected() returns false as soon as this returns.
        mPreferences.edit().remove(ACCESS_TOKEN).commit();
    }

    private static String apiBase() {
        return System.getProperty(API_BASE_PROPERTY, DEFAULT_API_BASE);
    }

    /**
     * The sign-in web view, opened at the authorization address.
     */
    public Intent getIntentForWebView(Context context) {
        // path replaces any path in the base address; the query asks for an authorization code
        // with the declared scopes, sent to the app's own redirect scheme.
        Uri authUri = Uri.parse(apiBase()).buildUpon()
                .path("/auth/oauth2/auth")
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("scope", SCOPE)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .build();
        Intent intent = new Intent(context, UpSignInActivity.class);
        intent.putExtra(UpSignInActivity.AUTH_URI, authUri.toString());
        return intent;
    }

    /**
     * Exchanges the authorization code for a token and keeps it.
     */
    public void onActivityResult(String code, final ConnectionCallback callback) {
        mApi.getAccessToken(CLIENT_ID, CLIENT_SECRET, "authorization_code", code,
                new Callback<AccessToken>() {
                    @Override
                    public void success(AccessToken accessToken, Response response) {
                        // The token is stored before the callback runs, so connected() already
                        // returns true inside onTokenReceived.
                        mPreferences.edit().putString(ACCESS_TOKEN, accessToken.access_token).commit();
                        callback.onTokenReceived();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onFailure(error);
                    }
                });
    }

    public void makeRequest(UpPlatformSdkConstants.RestApiRequestType requestType,
                            Map<String, Object> queryMap, final ConnectionCallback callback) {
        // Only workout creation is sent; any other request type returns with no request made and
        // no callback called.
        if (requestType == UpPlatformSdkConstants.RestApiRequestType.CREATE_WORKOUT_EVENT) {
            // The token is read at call time, so a disconnect or a new token affects the next
            // request.
            mApi.createWorkout("Bearer " + mPreferences.getString(ACCESS_TOKEN, null), queryMap,
                    new Callback<Response>() {
                        @Override
                        public void success(Response body, Response response) {
                            // Only the raw response is passed on; the body parameter is not used.
                            callback.onWorkoutPosted(response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            callback.onFailure(error);
                        }
                    });
        }
    }
}
