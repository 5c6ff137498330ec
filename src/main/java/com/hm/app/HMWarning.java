/*
 * Persists the last warning passed to saveWarning (its id, header and URL-decoded body) in private
 * SharedPreferences. Each getter reads one field back, with an empty string as the default.
 */
package com.hm.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Stores the last warning shown to the user.
 * 
 */
public class HMWarning
{
    private static final String WARNING_HEADER = "x-warning-header";
    
    private static final String WARNING_ID = "x-warning-id";
    
    private static final String WARNING_BODY = "x-warning-body";
    
    private static final String SP_WARNING = "com.hm.app.HMWarning.SHARED_PREFS";
    
    private HMWarning()
    {
        // Hide
    }
    
    public static void saveWarning(final Context aContext, final String aWarningId, final String aHeader, final String aBody)
    {
        SharedPreferences sharedPreferences = aContext.getSharedPreferences(SP_WARNING, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        
        edit.putString(WARNING_ID, aWarningId);
        edit.putString(WARNING_HEADER, aHeader);
        // For example, a body "Store%20closed+today" is stored as "Store closed today"; a null
        // body makes the decoder throw NullPointerException, and the null is then stored as is.
        String decodedBody = aBody;
        try
        {
        	// The body arrives URL-encoded; if it is missing, malformed or the charset is not
        	// supported, the raw body is stored.
        	decodedBody = URLDecoder.decode(aBody, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        	decodedBody = aBody;
        }
        catch (IllegalArgumentException e)
        {
        	decodedBody = aBody;
        }
        catch (NullPointerException e)
        {
        	decodedBody = aBody;
        }
        edit.putString(WARNING_BODY, decodedBody);
        
        // apply writes to disk in the background, but the shared SharedPreferences instance
        // already holds the new values, so the getters see them at once.
        edit.apply();
        
    }
    
    public static String getId(final Context aContext)
    {
        SharedPreferences sharedPreferences = aContext.getSharedPreferences(SP_WARNING, Context.MODE_PRIVATE);
        // Returns an empty string when no warning has been saved.
        return sharedPreferences.getString(WARNING_ID, "");
    }
    
    public static String getTitle(final Context aContext)
    {
        SharedPreferences sharedPreferences = aContext.getSharedPreferences(SP_WARNING, Context.MODE_PRIVATE);
        return sharedPreferences.getString(WARNING_HEADER, "");
    }
    
    public static String getMessage(final Context aContext)
    {
        SharedPreferences sharedPreferences = aContext.getSharedPreferences(SP_WARNING, Context.MODE_PRIVATE);
        return sharedPreferences.getString(WARNING_BODY, "");
    }    
}
