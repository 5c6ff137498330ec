package com.hm.serverlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.scom.BaseParser;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.utils.BuildConfigUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.SessionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Sends log messages of different levels to the server.
 * The log level configured on the server decides which messages are sent.
 */
public class ServerLogger {

    private final Class mClass;

    /**
     * Declared order matters: compareTo ranks debug below info below warn below error.
     */
    public enum Level {
        off, debug, info, warn, error;

        public boolean noLog(Level level) {
            // A configured level of off suppresses everything; otherwise a message is dropped when
            // it ranks below the configured level, e.g. info under warn is dropped.
            return (level == off) ? true : compareTo(level) < 0;
        }
    }

    /**
     * Parser for the logging service response
     */
    private static class LoggingParser extends BaseParser {

        private static final String STATUS = "status";

        private boolean mIsInStatusTag = false;

        private String mStatus;

        /**
         * @return status of the logging call. Its value is set in the end element.
         */
        public String getStatus() {
            return mStatus;
        }

        @Override public void startElement(String uri, String localName, String qName,
          Attributes attributes) {
            if (STATUS.equals(localName)) {
                mIsInStatusTag = true;
            }
        }

        @Override public void endElement(String uri, String localName) {
            // Reads the status text from the uri parameter, and only after a status start tag was
            // seen.
            if (STATUS.equals(uri)) {
                if (mIsInStatusTag) {
                    mStatus = localName;
                    mIsInStatusTag = false;
                }
            }

        }

        @Override public void endDocument() {
        }
    }

    /**
     * Creates logger for the passed in class
     *
     * @param clazz class whose name is sent with each message
     * @return the logger
     */
    public static ServerLogger getLogger(Class clazz) {
        return new ServerLogger(clazz);
    }

    /**
     * Logs at debug level
     *
     * @param context - context
     * @param message - log message
     */
    public void debug(Context context, String message) {
        log(context, Level.debug, message);
    }

    /**
     * Logs at info level
     *
     * @param context - context
     * @param message - log message
     */
    public void info(Context context, String message) {
        log(context, Level.info, message);
    }

    /**
     * Logs at warn level
     *
     * @param context - context
     * @param message - log message
     */
    public void warn(Context context, String message) {
        log(context, Level.warn, message);
    }

    /**
     * Logs at error level
     *
     * @param context - context
     * @param message - log message
     */
    public void error(Context context, String message) {
        log(context, Level.error, message);
    }

    private ServerLogger(Class clazz) {
        mClass = clazz;
    }

    @SuppressLint("DefaultLocale") private void log(final Context context, final Level level,
      String message) {
        // In non-release builds, warn and error messages are also shown as a toast, posted to the
        // main looper so it works from any thread.
        if (!BuildConfigUtil.isReleaseBuildType() && (level.compareTo(Level.info) > 0)) {
            new Handler(context.getMainLooper()).post(() ->
              Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        }
        // Sending depends on the server-configured level, independent of the toast above.
        if (shouldLog(level, context)) {
            String logParams = context.getString(R.string.logging_params, mClass.getName(), level
                    .name(), WebService.getLocaleString(context), SessionUtils.getSessionId(context),
              encode(message));
            LoggingParser parser = new LoggingParser();
            HmRequest hmRequestLogging =
                    new HmRequest.Builder(context).post(logParams).service(WebService.Service
                            .LOGGING).parser(parser).create();

            // The request is sent asynchronously; the callback only writes debug output.
            hmRequestLogging.enqueue((response1) -> {
                DebugUtils.log(String.format("Logging service status %d", response1.getStatus
                  ()));
                DebugUtils.log(String.format("Logging service returned %s", parser.getStatus()));
            });
        }
    }

    private boolean shouldLog(Level level, Context context) {
        if (context != null) {
            String sLogLevel = HMProperties.getProperty(context, context.getString(R.string
                    .property_serverlogging_loglevel));
            // No configured level means nothing is sent to the server.
            if (TextUtils.isEmpty(sLogLevel)) return false;
            // The configured value is lowercased to match the enum names; an unknown value makes
            // valueOf throw IllegalArgumentException.
            return !level.noLog(Level.valueOf(sLogLevel.toLowerCase(Locale.ROOT)));
        }
        return false;
    }

    private String encode(String message) {
        String encodedStr = null;
        try {
            // The message is URL-encoded before it is placed in the POST parameters.
            encodedStr = URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            DebugUtils.warn("Failed to encode " + message, e);
        }
        // Returns null if UTF-8 encoding fails.
        return encodedStr;
    }
}
