/*
 * Downloads app-wide key/value properties from the properties web service, keeps them in a static
 * map and saves them to SharedPreferences for later launches. update clears the map and the
 * transactional localization texts. It then runs the request with a parser instance whose SAX
 * callbacks fill the map, persists the result and sets sKillApplication from the request status.
 * getProperty reads from the map and reloads it from SharedPreferences when it is empty; a preview
 * override wins over either source.
 */
package com.hm.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.hm.preview.PreviewUtils;
import com.hm.scom.BaseParser;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.serverlog.FilteredServerLogger;
import com.hm.utils.DebugUtils;
import com.hm.utils.LocalizationFramework;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This class represents the application-wide properties.
 */
public class HMProperties extends BaseParser
{
    
    private static final String PROPERTY = "property";
    
    private static final String KEY = "key";
    
    private static final String VALUE = "value";
    
    private static final String SHARED_PREFERENCES = "com.hm.app.HMProperties.SHARED_PREFS";
    
    /**
     * Volatile so that a map replaced by loadProperties is seen by other threads.
     */
    private static volatile HashMap<String, String> sProperties;
    
    /**
     * Set on every update call: true unless the status is OK, WARNING or SITE_ERROR.
     */
    public static boolean sKillApplication;
    
    /**
     * Key and value of the property element being parsed; both are reset at each property start
     * tag.
     */
    private String mKey;
    
    private String mValue;
    
    private HMProperties()
    {
        // Hide
    }
    
    /**
     * Download the application properties. If they are successfully downloaded, they can be obtained by
     * calling HMProperties.getProperty()
     * 
     * @param aContext A Context in the application.
     * @return The status of the properties request.
     */
    public static int update(Context aContext)
    {
        if (sProperties == null)
        {
            sProperties = new HashMap<>();
        }
        else
        {
            sProperties.clear();
        }
        
        LocalizationFramework.clearTransactional();
        
        HMProperties hmProperties = new HMProperties();
        // The request runs on the calling thread, and the parser's endElement fills sProperties
        // while it runs.
        int status = new HmRequest.Builder(aContext).service(WebService.Service.PROPERTIES).get().parser(hmProperties).create().execute().getStatus();
        
        HMError hmError = hmProperties.getError();
        
        // Saved only when the parser reports no error; keys absent from this download keep any
        // older stored value, because the editor only adds entries.
        if (hmError == null)
        {
            SharedPreferences settings = aContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            
            for (Map.Entry<String, String> e : sProperties.entrySet())
            {
                editor.putString(e.getKey(), e.getValue());
            }
            
            editor.apply();
        }
        else
        {
            DebugUtils.log("Got error when getting properties." + hmError.getMessage());
        }
        
        // STATUS_WARNING, for example, still counts as usable and leaves sKillApplication false,
        // while any status outside these three sets it true.
        if (status != HmRequest.STATUS_OK && status != HmRequest.STATUS_WARNING && status != HmRequest.STATUS_SITE_ERROR)
        {
            sKillApplication = true;
        }
        else
        {
            sKillApplication = false;
        }
        
        return status;
    }
    
    public static boolean getBooleanProperty(Context aContext, String aKey)
    {
        // A missing property gives null, which Boolean.valueOf turns into false; only a
        // case-insensitive "true" gives true.
        return Boolean.valueOf(getProperty(aContext, aKey));
    }
    
    public static String getProperty(Context aContext, String key) {
        // An empty map, such as after a fresh launch or after clear, is refilled from the last
        // saved SharedPreferences copy.
        if (sProperties == null || sProperties.size() < 1)
        {
            loadProperties(aContext);
        }

        String value = null;
        synchronized (sProperties) {
            value = sProperties.get(key);
        }

        // A preview override takes precedence over the downloaded value; a key missing from both
        // is reported to the server logger and returned as null.
        String overriddenValue = PreviewUtils.getPropertyOverride(aContext, key);

        if (overriddenValue == null) {
            overriddenValue = value;
        }

        if (overriddenValue == null)
        {
            FilteredServerLogger.getLogger(HMProperties.class).logMissingHmProperty(aContext, key);
        }

        return overriddenValue;
    }

    private static void loadProperties(Context aContext)
    {
        HashMap<String, String> properties = new HashMap<>();
        Context appContext = aContext.getApplicationContext();
        SharedPreferences settings = appContext.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        Map<String,?> keys = settings.getAll();

        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            String stringValue = (String) entry.getValue();
            properties.put(entry.getKey(), stringValue);
        }
        sProperties = properties;
    }

    /**
     * Remove all the cached properties.
     */
    public static void clear()
    {
        // Only memory is cleared; the saved SharedPreferences copy stays, so the next getProperty
        // reloads it.
        if (sProperties != null)
        {
            sProperties.clear();
        }
        LocalizationFramework.clearTransactional();
    }
    
    @Override
    public void endDocument()
    {
        
    }
    
    @Override
    public void startElement(String aUri, String aLocalName, String aName, Attributes aAttributes)
    {
        if (PROPERTY.equals(aLocalName))
        {
            mKey = null;
            mValue = null;
        }
    }
    
    @Override
    public void endElement(String aName, String aBody)
    {
        switch (aName)
        {
            case PROPERTY:
                // A property element that lacks either a key or a value is skipped.
                if (mKey != null && mValue != null)
                {
                    DebugUtils.log("Property: " + mKey + " = " + mValue);
                    synchronized (sProperties)
                    {

                        sProperties.put(mKey, mValue);
                    }
                }
                break;
            case KEY:
                mKey = aBody;
                break;
            case VALUE:
                mValue = aBody;
                break;
            default:
                break;
        }
    }
    
}
