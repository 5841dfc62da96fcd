/*
 * Builds the request URL by appending URL-encoded city and state from LocationHelper's static
 * fields to the given url. Reading the response code sends the request and waits for it. Any path
 * that does not return early falls through to the store step.
 */
package com.welneto.android.strykericv;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one tracking datapoint as a GET request, with the city and state that LocationHelper
 * found. A datapoint that can't be sent is stored, as given, for the next launch to send again.
 */
public class WebRequest {
    private Context context;

    public WebRequest(Context context) {
        this.context = context;
    }

    public void uploadDatapoint(String url) {
        try {
            // url must already carry a query string, since city and state are joined with '&'. If
            // either LocationHelper field is null, URLEncoder throws, and the datapoint is stored.
            HttpURLConnection connection = (HttpURLConnection) new URL(url
                    + "&city=" + URLEncoder.encode(LocationHelper.LocationCity, "UTF-8")
                    + "&state=" + URLEncoder.encode(LocationHelper.LocationState, "UTF-8")).openConnection();
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            // Any status other than 200 falls through to storage, including other 2xx and redirect
            // codes.
            if (responseCode == HttpURLConnection.HTTP_OK)
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored URL is the one passed in, without city and state, so a later resend appends
        // the location current at that time.
        DatabaseQuery databaseQuery = new DatabaseQuery(context);
        databaseQuery.storeEvent(url);
        databaseQuery.closeDbConnection();
    }
}
