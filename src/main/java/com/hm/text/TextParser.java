package com.hm.text;

import com.hm.scom.BaseParser;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/** Parser for loading text data from backend */
public class TextParser extends BaseParser {
    private static final String TAG_PROPERTY = "property";
    private static final String TAG_KEY = "key";
    private static final String TAG_VALUE = "value";
    private static final String TAG_VERSION = "version";
    
    private HashMap<String, String> mStorage;
    
    private String mKey;
    private String mValue;
    
    private int mVersion;
    
    /** Create an instance of textparser, storage is the hashmap
     * where parsed data is added.
     * @param storage InMemory storage to load values into */
    public TextParser(HashMap<String, String> storage) {
        mStorage = storage; 
    }
    
    /**
     * Each property starts with key and value cleared so values from the previous property are not
     * reused.
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        if (TAG_PROPERTY.equals(localName)) {
            mKey = null;
            mValue = null;
        }
    }
    
    @Override
    public void endElement(String localName, String value) throws SAXException {
        
        if (TAG_KEY.equals(localName)) {
            mKey = value;
            
        } else if (TAG_VALUE.equals(localName)) {
            mValue = value;
            
        } else if (TAG_VERSION.equals(localName)) {
            // A non-numeric version throws NumberFormatException; the last version element seen
            // wins.
            mVersion = Integer.parseInt(value);
            
            /*
             * The property is done, store it.
             */
        } else if (TAG_PROPERTY.equals(localName)) {
            // Stores on the closing property tag; a property without key or value stores null for
            // that part.
            mStorage.put(mKey, mValue);
        }
    }
    
    /** @return Version of the parsed XML file
     */
    public int getVersion() {
        return mVersion;
    }
    
    @Override
    public void endDocument() {
       
    }
}
