/*
 * Turns one notification message, delivered either as XML element callbacks or as a JSON response,
 * into subject, content, link, link label and two millisecond timestamps read back through the
 * getters. The JSON path reads only the first entry of the messages array, and only when the
 * response field equals SUCCESS. The XML path stores each known element's text as its end tag
 * arrives. Fields absent from a message keep whatever an earlier parse left in them.
 */
package com.hm.features.notifications;

import com.hm.scom.BaseParser;
import com.hm.scom.JsonHandler;
import com.hm.utils.DebugUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * Parser to parse the received messages from the notifications server.
 * 
 */
public class NotificationParser extends BaseParser implements JsonHandler {

	private static final String TAG_DATE = "date";
	private static final String TAG_EXPIRATION_DATE = "expirationDate";
	private static final String TAG_CONTENT = "content";
	private static final String TAG_SUBJECT = "subject";
	private static final String TAG_MESSAGES = "messages";
	private static final String TAG_LINK = "actionData";
	private static final String TAG_LINK_LABEL = "actionLabel";
	private static final String TAG_RESPONSE = "response";

	private static final String SUCCESS = "SUCCESS";
	
	private long mDate;
	private long mExpireDate;
	private String mSubject;
	private String mContent;
	private String mLink;
	private String mLinkLabel;
	/**
	 * Both patterns expect a numeric zone offset such as +0000 after the seconds and are set to
	 * UTC in the constructor.
	 */
	private final SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private final SimpleDateFormat mExpirationFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	public NotificationParser() {
		mDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		mExpirationFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	@Override
	public void startElement(String pNamespace, String pLocalName, String pQName, Attributes pAttrs) {}

	@Override
	public void endElement(String pLocalName, String pText) {
		// A date that fails to parse is only logged, leaving the earlier value in place; unknown
		// element names are ignored.
		try{
			if (TAG_CONTENT.equals(pLocalName)) 
				mContent = pText;
			else if (TAG_EXPIRATION_DATE.equals(pLocalName))
				mExpireDate = mExpirationFormatter.parse(pText).getTime();
			else if (TAG_DATE.equals(pLocalName))
				mDate = mDateFormatter.parse(pText).getTime();
			else if (TAG_SUBJECT.equals(pLocalName)) 
				mSubject = pText;
			else if (TAG_LINK.equals(pLocalName)) 
				mLink = pText;
			else if (TAG_LINK_LABEL.equals(pLocalName)) 
				mLinkLabel = pText;
		} catch (ParseException e) {
			DebugUtils.log("Error while parsing notification data." , e.getMessage());
		}
	}

	@Override
	public void endDocument() {}

	@Override
	public void handleJsonData(String pData) throws JSONException {
		JSONObject root = new JSONObject(pData);
		// getString throws JSONException if the response key is missing, and that exception goes
		// to the caller; any value other than SUCCESS leaves every field unchanged.
		if (SUCCESS.equals(root.getString(TAG_RESPONSE))){
			JSONArray messages = root.getJSONArray(TAG_MESSAGES);
			if (messages.length()>0){
				JSONObject message = messages.getJSONObject(0);
				if (message != null){
					// A missing subject or content becomes an empty string rather than null.
					if (message.has(TAG_SUBJECT))
						mSubject = message.getString(TAG_SUBJECT);
					else
						mSubject  = "";

					if (message.has(TAG_CONTENT))
						mContent = message.getString(TAG_CONTENT);
					else
						mContent  = "";
					
					try {
						// The date is read with getString, so a missing date throws JSONException
						// instead of being skipped, while an unparseable one is logged and leaves
						// mDate as it was (0 on a fresh parser, which getDate turns into the
						// current time).
						mDate = mDateFormatter.parse(message.getString(TAG_DATE)).getTime();
					} catch (ParseException e) {
						DebugUtils.log("Failed to parse time from " + message.getString(TAG_DATE));
					}
					// Expiration, link and link label are optional; when absent they keep earlier
					// values, and mExpireDate stays 0 on a fresh parser.
					if (message.has(TAG_EXPIRATION_DATE))
						try {
							mExpireDate = mExpirationFormatter.parse(message.getString(TAG_EXPIRATION_DATE)).getTime();
						} catch (ParseException e) {
							DebugUtils.log("Failed to parse  time from " + message.getString(TAG_EXPIRATION_DATE));
						}
					
					if (message.has(TAG_LINK))
						mLink = message.getString(TAG_LINK);
					if (message.has(TAG_LINK_LABEL))
						mLinkLabel = message.getString(TAG_LINK_LABEL);
				}
			}
		}
	}
	
	/**
	 * Gets the subject of the notification
	 * @return the subject of notification
	 */
	public String getSubject() {
		return mSubject;
	}
	
	/**
	 * Gets the notification content
	 * @return the content of notification
	 */
	public String getContent() {
		return mContent;
	}
	
	/**
	 * Gets the expiration date of the notification
	 * @return expirationDate
	 */
	public long getExpireDate() {
		return mExpireDate;
	}
	
	/**
	 * Gets the creation date of the notification, or the current time if none was parsed
	 * @return creationDate
	 */
	public long getDate() {
	    if (mDate == 0) {
            return System.currentTimeMillis();
        }
		return mDate;
	}
	
	/**
	 * Link url
	 * @return String
	 */
	public String getLink() {
		return mLink;
	}

	/**
	 * link description
	 * @return String
	 */
	public String getLinkLabel(){
		return mLinkLabel;
	}
}
