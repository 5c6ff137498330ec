/*
 * Receives Firebase data messages and acts only on those carrying an Adobe message id, in one of
 * two payload formats told apart by key: adb_m_id for the MS format or _mId for the CS format. The
 * payload map is turned into a Notification by the parser for its format. The result is saved to
 * the inbox when its show-in-inbox flag is set. It is also posted as a system notification when
 * notifications are enabled and the payload has an alert title or body. Posting builds a tap
 * intent from the parsed link plus the raw payload as extras, and picks a rich or plain layout
 * from the long-text and picture fields.
 */
package com.hm.features.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.json.UrlUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class AdobeMessagingService
		extends FirebaseMessagingService {
	/**
	 * Keys of the MS payload format; the presence of adb_m_id alone marks a payload as MS.
	 */
	private static final String ADB_M_ID = "adb_m_id";
	private static final String ADB_TITLE = "adb_title";
	private static final String ADB_TTL_DAYS = "adb_ttl_days";
	private static final String ADB_BUTTON_LABEL = "adb_button_label";
	private static final String ADB_DEEPLINK = "adb_deeplink";
	private static final String MESSAGE = "message";

	// CS push payload keys
	public static final String ADB_CS_CROPPING_TYPE = "hm_cfg_cropping_type";
	private static final String ADB_CS_TITLE = "hm_content_title";
	private static final String ADB_CS_SHORT_TEXT = "hm_content_shorttext";
	private static final String ADB_CS_DEFAULT_DEEPLINK = "hm_content_deeplink";
	private static final String ADB_CS_CATEGORY = "hm_cfg_category";
	private static final String ADB_CS_META_CONTENT = "hm_meta_content";
	private static final String ADB_CS_META_MEDIUM = "hm_meta_medium";
	private static final String ADB_CS_META_NAME = "hm_meta_name";
	private static final String ADB_CS_META_SOURCE = "hm_meta_source";
	private static final String ADB_CS_META_TERM = "hm_meta_term";
	/**
	 * The presence of _mId marks a payload as CS. Its value is also stored on the notification as
	 * its m-id.
	 */
	private static final String ADB_CS_M_ID = "_mId";
	private static final String ADB_CS_D_ID = "_dId";
	private static final String ADB_CS_BIG_ICON = "hm_content_bigicon";
	private static final String ADB_CS_EXPIRY_DATE = "hm_cfg_inbox_expiry_date";
	private static final String ADB_CS_LONG_TEXT = "hm_content_longtext";
	private static final String ADB_CS_BIG_PICTURE = "hm_content_bigpicture";
	private static final String ADB_CS_VIDEO = "hm_content_video";
	/**
	 * Pattern for the CS inbox expiry date read by getExpirationTimeMillis.
	 */
	private static final String ADB_CS_DATE_FORMAT = "yyyy-MM-dd";
	private static final String ADB_CS_LAYOUT_TYPE = "hm_cfg_layout_type";
	private static final String ADB_CS_BUTTON_1_LABEL = "hm_content_button1_label";
	private static final String ADB_CS_BUTTON_2_LABEL = "hm_content_button2_label";
	private static final String ADB_CS_BUTTON_1_DEEPLINK = "hm_content_button1_deeplink";
	private static final String ADB_CS_BUTTON_2_DEEPLINK = "hm_content_button2_deeplink";
	// CS alert title and body
	public static final String ADB_CS_ALERT_TITLE = "title";
	public static final String ADB_CS_ALERT_BODY = "body";

	// CS flag telling whether the message is shown in the inbox
	private static final String ADB_CS_INBOX_FLAG = "hm_cfg_inbox_flag";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();

		// Payloads with neither id key are ignored here entirely.
		if (data != null && isAdobePush(data)) {
			Notification adobeNotification = parseNotification(this, data);
			// Saving to the inbox does not depend on the notifications-enabled setting. A CS
			// payload without an alert title or body therefore lands only in the inbox.
			if (adobeNotification != null && adobeNotification.getShowInInbox()) {
				NotificationUtils.saveInboxMessage(this, adobeNotification);
			}
			if (NotificationUtils.areNotificationsEnabled(this) && adobeNotification != null && isAlert(data)) {
				sendNotification(adobeNotification, data);
			}
		}

	}


	private boolean isAlert(Map<String, String> message) {
		return message != null && message.containsKey("title")
				|| message.containsKey("body");
	}

	private boolean isAdobePush(Map<String, String> message) {
		return message != null && (isAdobeMSPush(message) || isAdobeCSPush(message));
	}

	private boolean isAdobeMSPush(Map<String, String> message) {
		return message != null && message.containsKey(ADB_M_ID);
	}

	private boolean isAdobeCSPush(Map<String, String> message) {
		return message != null && message.containsKey(ADB_CS_M_ID);
	}

	private Notification parseNotification(Context context, Map<String, String> data) {
		Notification notification = null;

		// The MS check runs first, so a payload carrying both adb_m_id and _mId is parsed as MS.
		if (isAdobeMSPush(data)) {
			notification = parseAdobeMSNotification(context, data);
		} else if (isAdobeCSPush(data)) {
			notification = parseAdobeCSNotification(context, data);
		}

		return notification;
	}

	private Notification parseAdobeMSNotification(Context context, Map<String, String> data) {
		Calendar currentDate = Calendar.getInstance();

		// The inbox title falls back to the message cut to 30 characters, and the notification
		// title falls back to the localized "notification.title" text.
		Notification.Builder builder = new Notification.Builder()
				.withNotificationTitle(getTitleForNotification(data))
				.withInboxTitle(getTitleForInbox(data))
				.withShortText(getMessage(data))
				.withDate(currentDate.getTimeInMillis());

		String deepLink = getDeepLink(data, ADB_DEEPLINK);
		String buttonLabel = getButtonLabel(data);

		// A link label is set only when there is a deep link. It uses adb_button_label if present,
		// else the localized default label.
		if (!TextUtils.isEmpty(deepLink)) {
			builder.withLink(deepLink);
			if (TextUtils.isEmpty(buttonLabel)) {
				builder.withLinkLabel(Texts.get(context, "inbox.simple.push.link.label"));
			} else {
				builder.withLinkLabel(buttonLabel);
			}
		}

		String ttl = getTtl(data);
		// This is the default expiry unless adb_ttl_days is given. In that case expiry is now plus
		// that many days; for example, "7" gives the current time moved forward seven calendar
		// days. The value must be a decimal integer for parseInt.
		long expirationTime = NotificationUtils.getExpiration(context);

		if (!TextUtils.isEmpty(ttl)) {
			currentDate.add(Calendar.DAY_OF_MONTH, Integer.parseInt(ttl));
			expirationTime = currentDate.getTimeInMillis();
		}

		// MS notifications never show their expiry date.
		builder.withExpirationDate(expirationTime)
				.withShowExpirationDate(false);

		return builder.build();
	}

	private Notification parseAdobeCSNotification(Context context, Map<String, String> data) {
		Calendar currentDate = Calendar.getInstance();
		long expirationTime = getExpirationTimeMillis(context, data.get(ADB_CS_EXPIRY_DATE));
		// The expiry date is marked as shown whenever the key has a non-empty value.
		boolean showExpirationTime = !TextUtils.isEmpty(data.get(ADB_CS_EXPIRY_DATE));

		String title = "";
		String shortText = "";

		// Alert payloads take title and text from the title and body keys. Others use the
		// hm_content_title and hm_content_shorttext keys.
		if (isAlert(data)) {
			title = data.get(ADB_CS_ALERT_TITLE);
			shortText = data.get(ADB_CS_ALERT_BODY);
		} else {
			title = data.get(ADB_CS_TITLE);
			shortText = data.get(ADB_CS_SHORT_TEXT);
		}

		return new Notification.Builder()
				.withDate(currentDate.getTimeInMillis())
				.withNotificationTitle(title)
				.withInboxTitle(title)
				.withShortText(shortText)
				.withLongText(data.get(ADB_CS_LONG_TEXT))
				.withLink(data.get(ADB_CS_DEFAULT_DEEPLINK))
				.withLayoutType(data.get(ADB_CS_LAYOUT_TYPE))
				.withLinkLabel(Texts.get(context, "inbox.simple.push.link.label"))
				.withButton1Label(data.get(ADB_CS_BUTTON_1_LABEL))
				.withButton2Label(data.get(ADB_CS_BUTTON_2_LABEL))
				.withButton1DeepLink(data.get(ADB_CS_BUTTON_1_DEEPLINK))
				.withButton2DeepLink(data.get(ADB_CS_BUTTON_2_DEEPLINK))
				.withExpirationDate(expirationTime)
				.withShowExpirationDate(showExpirationTime)
				.withCategory(data.get(ADB_CS_CATEGORY))
				.withMetaContent(data.get(ADB_CS_META_CONTENT))
				.withMetaMedium(data.get(ADB_CS_META_MEDIUM))
				.withMetaName(data.get(ADB_CS_META_NAME))
				.withMetaSource(data.get(ADB_CS_META_SOURCE))
				.withMetaTerm(data.get(ADB_CS_META_TERM))
				.withMId(data.get(ADB_CS_M_ID))
				.withDId(data.get(ADB_CS_D_ID))
				.withShowInInbox(getInboxFlag(data))
				.withIcon(data.get(ADB_CS_BIG_ICON))
				.withPictureUrl(data.get(ADB_CS_BIG_PICTURE))
				.withVideoUrl(data.get(ADB_CS_VIDEO))
				.build();
	}

	private void sendNotification(Notification notification, Map<String, String> data) {
		NotificationManagerCompat manager = NotificationManagerCompat.from(this);

		Intent intent;
		// The same NotificationUtils factory builds the intent for both payload formats. The raw
		// payload is copied in as extras so the opened screen can read any key.
		intent = NotificationUtils.createSimplePushIntent(this, notification.hasDefaultDeepLink(),
				notification.getLink(), notification.getShortText(), notification.getNotificationId());
		intent.putExtras(NotificationUtils.toBundle(data));
		// Setting the type to the link makes intents with different links compare as unequal when
		// Android matches PendingIntents.
		intent.setType(notification.getLink());

		// The notification id doubles as the request code, so each id gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing one with that id.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) notification.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		android.app.Notification notification2;
		if (isRichNotification(notification)) {
			notification2 = NotificationUtils.buildRichNotification(pendingIntent, this, notification, data, notification.getNotificationId());
		} else {
			notification2 = NotificationUtils.buildNotification(pendingIntent, this, notification.getNotificationTitle(), notification.getShortText());
		}
		// This is a plain assignment, so it replaces any flags the builders set with auto-cancel
		// alone.
		notification2.flags = android.app.Notification.FLAG_AUTO_CANCEL;
		// Posting with the same id as an earlier notification replaces it.
		manager.notify((int) notification.getNotificationId(), notification2);
	}

	private boolean isRichNotification(Notification adbNotifications) {
		// Either a long text or a picture URL is enough to choose the rich layout.
		return !TextUtils.isEmpty(adbNotifications.getLongText()) ||
				!TextUtils.isEmpty(adbNotifications.getPictureUrl());
	}

	/**
	 * Texts longer than 30 characters are cut to their first 30 and get "..." appended; for
	 * example, a 40-character message becomes 33 characters. Texts of 30 or fewer are returned
	 * unchanged.
	 */
	private String getEllipsizeMessage(String message) {
		String resultString = message;
		int maxLength = 30;
		if (message.length() > maxLength) {
			resultString = message.substring(0, maxLength) + "...";
		}

		return resultString;
	}

	private String getTitleForInbox(Map<String, String> data) {
		String title = data.get(ADB_TITLE);
		return TextUtils.isEmpty(title) ? getEllipsizeMessage(getMessage(data)) : title;
	}

	private String getTitleForNotification(Map<String, String> data) {
		String title = data.get(ADB_TITLE);
		return TextUtils.isEmpty(title) ? Texts.get(this, "notification.title") : title;
	}

	private String getTtl(Map<String, String> data) {
		return data.get(ADB_TTL_DAYS);
	}

	private String getButtonLabel(Map<String, String> data) {
		return data.get(ADB_BUTTON_LABEL);
	}

	private String getMessage(Map<String, String> data) {
		return data.get(MESSAGE);
	}

	/**
	 * Only a non-null URL goes through UrlUtil.cleanUrl, with a.deeplink.id as the parameter name.
	 * A missing key returns null.
	 */
	private String getDeepLink(Map<String, String> data, String key) {
		String url = data.get(key);
		if (url != null) {
			url = UrlUtil.cleanUrl(url, Arrays.asList(new String[]{"a.deeplink.id"}));
		}
		return url;
	}

	private long getExpirationTimeMillis(Context context, String strDate) {
		SimpleDateFormat sdf = new SimpleDateFormat(ADB_CS_DATE_FORMAT);
		long expirationTime;
		try {
			// A yyyy-MM-dd value parses to midnight of that day in the device's default time zone.
			expirationTime = sdf.parse(strDate).getTime();
		} catch (Exception e) {
			DebugUtils.log("Failed to parse expiry date from push notification payload: " + strDate);
			expirationTime = NotificationUtils.getExpiration(context);
		}
		return expirationTime;
	}

	private boolean getInboxFlag(Map<String, String> data) {
		String inboxFlagString = data.get(ADB_CS_INBOX_FLAG);
		// A missing or empty flag means true. Otherwise only a case-insensitive "true" gives true,
		// so "false", "1" or "yes" all give false.
		return TextUtils.isEmpty(inboxFlagString) || Boolean.parseBoolean(inboxFlagString);
	}

}
