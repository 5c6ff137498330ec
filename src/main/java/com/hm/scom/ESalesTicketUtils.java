package com.hm.scom;

import android.content.Context;

import com.hm.R;
import com.hm.preview.PreviewUtils;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility to send E-Sales Tickets to the configured backend.
 * 
 */
public class ESalesTicketUtils {

    /**
     * Posts an E-Sales Ticket to the backend on a background thread.
     * 
     * @param context Context required to get environment properties.
     * @param eSaleTicket the E-Sales Ticket.
     */
    public static void collect(final Context context, final String eSaleTicket) {

        // The request runs on its own thread so callers never wait on the network; nothing is
        // returned and failures are only logged.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedOutputStream out = null;
                try {
                    String serverURL = buildUrl(context);
                    connection = (HttpURLConnection) new URL(serverURL).openConnection();

                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // connect() is called before getOutputStream(), and doOutput was set to true
                    // above, so the body can be written after connecting.
                    connection.connect();
                    out = new BufferedOutputStream(connection.getOutputStream());
                    // The ticket is appended without URL encoding, so characters like '&' or '='
                    // in it change the form fields sent.
                    String post = "ticket=" + eSaleTicket;
                    out.write(post.getBytes());
                    out.flush();
                    // Reading the response code here is what completes the exchange; without it
                    // the body may never be sent.
                    DebugUtils.log("Collect eSalesTicket " + eSaleTicket + " response code: "
                            + connection.getResponseCode());
                } catch (IOException e) {
                    DebugUtils.warn("IOException when trying to collect eSale Ticket " + eSaleTicket);
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // Nothing to do here
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }

    private static String buildUrl(Context context) {
        StringBuffer sb = new StringBuffer();
        String businessLogicServerURL = context.getString(R.string.base_url);
        sb.append(businessLogicServerURL);

        // A preview backend replaces the configured base URL
        String preview = PreviewUtils.getSetting(context, "com.hm.preview.EXTRA_BACKEND");
        // When a preview backend is set, the base URL is dropped entirely and the market and
        // endpoint parts are appended to the preview value instead.
        if (preview != null) {
            sb = new StringBuffer();
            sb.append(preview);
        }

        // The market part is only added when a locale is set, so without one the endpoint path
        // follows the base URL directly.
        if (LocalizationFramework.isLocaleSet(context)) {
            sb.append(context.getString(R.string.url_market_part,
                    LocalizationFramework.getLocaleCountry(context),
                    LocalizationFramework.getLocaleLanguage(context)));
        }

        sb.append(context.getString(R.string.url_product_collect_esale_ticket));
        return sb.toString();
    }

}
