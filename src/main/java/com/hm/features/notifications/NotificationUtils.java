/*
 * Static helpers for push notifications: they record the user's opt-in, register the default
 * channel, build simple and rich system notifications whose taps and buttons open SplashActivity
 * with a target URL, and save inbox items. Rich notifications read a Notification model plus extra
 * push data, may load a picture and an icon from URLs, and add up to two action buttons through
 * createSimplePushIntent. One private SharedPreferences file holds a lazily built targetable id, a
 * device token and a tag set. Static fields hold a pending URL and the last clicked notification
 * id for other screens to read and reset. On Android O and later, initChannels must run before
 * these notifications are posted, because both builders use its channel id.
 */
package com.hm.features.notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.app.HMProperties;
import com.hm.app.SplashActivity;
import com.hm.images.ImageLoader;
import com.hm.metrics.adobe.AdobeUtil;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.BuildConfigUtil;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.QuestionDialog;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class NotificationUtils {

    /**
     * Divisor for the picture height when a bottom crop is requested: the kept height is width /
     * CROP_FACTOR, so a 1000 px wide picture keeps its top (int)(1000 / 3.1388) = 318 rows.
     */
    public static  final double CROP_FACTOR = 3.1388;

    /**
     * Name of the private preferences file shared by the targetable id, the device token and the
     * meta tag set; the keys below index into it.
     */
    private static final String NOTIFICATION_STORAGE = "com.hm.features.notifications.NotificationUtils:storage";
    private static final String STORAGE_KEY_TARGETABLE_ID = "targetable_id";
    private static final String STORAGE_KEY_RALNEVAN_TOKEN = "ralnevan_device_token";
    private static final String STORAGE_KEY_META_TAGS = "meta_tags";

    /**
     * URL kept only in memory, so it is gone when the process dies; popSimplePushPending reads it
     * and clears it.
     */
    private static String sSimplePushPending;

    /**
     * Last clicked notification id.
     * In case the application is already running not clicking the system tray.
     * The id of the last clicked notification must be stored.
     * <p>
     * After the usage, do not forget to reset the id {@link NotificationUtils#setClickedNotificationId(long)}.
     * (-1L - means that the notification id not need.)
     */
    private static long sClickedNotificationId = -1;

    public static void enableNotifications(Context context) {
        // The opt-in flag is persisted in NotificationSharedPrefs; areNotificationsEnabled reads
        // the same flag back.
        NotificationSharedPrefs.setNotificationsEnabled(context, true);
    }

    public static void disableNotifications(Context context) {
        NotificationSharedPrefs.setNotificationsEnabled(context, false);
    }

    public static void initChannels(Context context) {
        // Notification channels exist only from Android O, so older versions need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel defaultChannel =
                new NotificationChannel(context.getString(R.string.notification_channel_id_default),
                                        context.getString(R.string.notification_channel_name_default),
                                        NotificationManager.IMPORTANCE_DEFAULT);
        // Posting a channel again with the same id does not duplicate it, so calling this on every
        // start is harmless; buildNotification and buildRichNotification post to this channel id.
        notificationManager.createNotificationChannel(defaultChannel);
    }

    public static void showAllowPushQuestionDialogIfNecessary(final Activity activity) {
        // The dialog appears at most once per install, because the shown flag is set as soon as
        // the dialog is opened.
        if (!NotificationSharedPrefs.wasNotificationQuestionShown(activity)) {
            QuestionDialog.showYesNoDialog(activity,
                    Texts.get(activity, "enable.notifications.question"),
                    new Runnable() {
                        @Override
                        public void run() {
                            // The Yes answer turns notifications on and confirms with a short
                            // toast; the No answer only turns them off.
                            enableNotifications(activity);
                            Toast.makeText(activity, Texts.get(activity, "notifications.subscription.feedback"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            disableNotifications(activity);
                        }
                    });
            // This is set right after the dialog is shown, not when the user answers, so a
            // dismissed dialog still counts as shown.
            NotificationSharedPrefs.setNotificationQuestionShown(activity, true);
        }
    }

    /**
     * Gets the timestamp for the expiration date.
     *
     * @return UTC timestamp
     */
    public static long getExpiration( Context context ) {
        // Calendar.getInstance starts from the current time, and getTimeInMillis returns epoch
        // milliseconds, so the result is now plus the configured number of days.
        Calendar expirationDate = Calendar.getInstance();
        String expirationDaysConfig = HMProperties.getProperty(context,
                context.getString( R.string.inbox_ttl_days ));
        // An empty or missing property falls back to 5 days, giving now + 5 × 86 400 000 ms. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        int expirationDays = Integer.parseInt( TextUtils.isEmpty( expirationDaysConfig )
                                                       ? "5" : expirationDaysConfig);
        expirationDate.add( Calendar.DATE, expirationDays );
        return expirationDate.getTimeInMillis();
    }

    public static Intent createSimplePushIntent( Context context, boolean hasExplicitUrl,
                                                 String url, String payload, long notificationId ) {
        // Each tap goes through SplashActivity, which receives the target URL and the
        // extra_go_to_url flag as extras.
        Intent intent = new Intent( context, SplashActivity.class );
        intent.putExtra( "com.hm.notification.tracking.payload", payload );
        intent.putExtra( "extra_notification_id", notificationId );
        // The explicit flag and a non-empty URL are both needed; in any other case the tap opens
        // the inbox link from resources.
        if( hasExplicitUrl && !TextUtils.isEmpty( url) ) {
            intent.putExtra( "extra_url", url );
        } else {
            String defaultInboxUrl = context.getResources().getString( R.string.router_link_inbox);
            intent.putExtra( "extra_url", defaultInboxUrl );
        }
        intent.putExtra( "extra_go_to_url", true );
        // NEW_TASK together with CLEAR_TASK removes the app's existing task, so the tap always
        // restarts at SplashActivity, even if the app is already running.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
        return intent;
    }

    static void saveInboxMessage( Context context, Notification notification ) {
        // Only notifications flagged for the inbox are stored; the others keep whatever id they
        // already had.
        if( notification.getShowInInbox() ) {
            long id = NotificationDatabase.getInstance( context ).addItem( context, notification );
            // The database id is written back so that later intents built for this notification
            // carry the inbox row id.
            notification.setNotificationId( id );
        }
    }

    public static String popSimplePushPending() {
        // The read and the reset make the URL one-shot: a second call returns null until
        // setSimplePushPending is called again.
        String url = sSimplePushPending;
        sSimplePushPending = null;
        return url;
    }

    public static String getSimplePushPending() {
        return sSimplePushPending;
    }

    public static void setSimplePushPending( String url ) {
        sSimplePushPending = url;
    }

    static android.app.Notification buildNotification( PendingIntent pIntent, Context ctx,
                                                       String title, String message ) {
        // The channel id must match the one registered in initChannels, or the notification is not
        // shown on Android O and later.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx, ctx.getString(R.string.notification_channel_id_default));

        // BigTextStyle lets a long message expand in full. The large icon is decoded from
        // resources on every call.
        builder.setContentText( message )
                .setSmallIcon( R.drawable.statusbar_notification_icon )
                .setLargeIcon( BitmapFactory.decodeResource( ctx.getResources(),
                        R.drawable.notification_big_robban_special) )
                .setContentIntent( pIntent )
                .setAutoCancel( true )
                .setStyle( new NotificationCompat.BigTextStyle().bigText( message ) );

        // Title and ticker are set only for a non-empty title, so an empty title leaves the
        // platform's default header.
        if ( !TextUtils.isEmpty( title ) ) {
            builder.setContentTitle( (CharSequence) title ).setTicker( title );
        }

        return builder.build();
    }

    public static boolean areNotificationsEnabled( Context context ) {
        return NotificationSharedPrefs.areNotificationsEnabled( context );
    }

    public static void sendTargetableDebugInfoToAdobe(Context context) {

        /*Firebase Cloud Messaging Instance ID is a unique access
        token that can be used to communicate with your device. targetable_id is
        composed from FCM token, device model and date. Its value is stored within the app
        (in shared preferences). One can display targetable_id in inbox (only for non-release build types) or
        send targetable_id to Adobe, which allows device/user targeting in your mobile offers.*/

        String FCM_token = FirebaseInstanceId.getInstance().getToken();
        // Only non-release builds report the id, and only once the Firebase token exists, so the
        // id is not built without a token.
        if( !TextUtils.isEmpty( FCM_token ) && !BuildConfigUtil.isReleaseBuildType() ){
            AdobeUtil.trackTargetableId(context, getTargetableId(context));
        }
    }

    public static String getTargetableId(Context context) {
        // The id is generated once and cached; later calls return the stored value even if the
        // Firebase token has changed since.
        SharedPreferences  prefs = context.getSharedPreferences( NOTIFICATION_STORAGE,  Context.MODE_PRIVATE );
        String targetableId = prefs.getString( STORAGE_KEY_TARGETABLE_ID, null);
        if (targetableId == null) {
            String deviceReg = FirebaseInstanceId.getInstance().getToken();
            String dateInfo = new SimpleDateFormat( "yyyyMMdd", Locale.US ).format( new Date() );
            // The id joins three dot-separated parts: the current day as eight yyyyMMdd digits in
            // US locale, Build.MODEL, and the token.
            targetableId = String.format("%s.%s.%s", dateInfo, Build.MODEL, deviceReg);
            // commit writes synchronously, so the id is persisted before it is returned and a
            // second call reads the same value.
            prefs.edit().putString(STORAGE_KEY_TARGETABLE_ID, targetableId).commit();
        }
        return targetableId;
    }

    /** Keeps the proximity SDK's device id (xid) once the SDK reports a completed registration. */
    public static void storeRalnevanDeviceToken(Context context, String token) {
        // apply writes asynchronously; the value sits under its own key in the same preferences
        // file as the targetable id.
        context.getSharedPreferences(NOTIFICATION_STORAGE, Context.MODE_PRIVATE).edit()
                .putString(STORAGE_KEY_RALNEVAN_TOKEN, token).apply();
    }

    /** Sends the member's stored meta tags to the proximity SDK again, e.g. for a new device id. */
    public static void refreshMetaTags(Context context) {
        // A missing set yields an empty loop, so nothing is sent. Each stored tag is passed to
        // addTag one at a time.
        for (String tag : context.getSharedPreferences(NOTIFICATION_STORAGE, Context.MODE_PRIVATE)
                .getStringSet(STORAGE_KEY_META_TAGS, java.util.Collections.<String>emptySet())) {
            RalnevanSDK.addTag(context, tag);
        }
    }

    public static void showSettingsAppNotifications(HMFragment fragment) {
        // The settings action and its app_package and app_uid extras are used only from Lollipop
        // on; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent i = new Intent();
            i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            i.putExtra("app_package", fragment.getActivity().getPackageName());
            i.putExtra("app_uid", fragment.getActivity().getApplicationInfo().uid);
            // Request code 17 comes back to the fragment's onActivityResult when the user leaves
            // the settings screen.
            fragment.startActivityForResult(i, 17);
        }
    }

    public static void saveTargetableIdToInbox(Context context) {
        // The debug inbox entry is made only in non-release builds where the user has opted in.
        if (!BuildConfigUtil.isReleaseBuildType() && areNotificationsEnabled(context)) {
            final Notification.Builder builder = new Notification.Builder();
            final Calendar calendar = Calendar.getInstance();
            final String targetableId = getTargetableId(context);
            builder.withInboxTitle( "You have a new push token/targetable_id")
                   .withShortText("Use targetable_id to only target your device in Adobe Mobile Services. targetable_id is " + targetableId)
                   .withDate( calendar.getTimeInMillis() );
            // The entry expires 30 days after it was created.
            calendar.add( Calendar.DATE, 30 );
            builder.withExpirationDate( calendar.getTimeInMillis() );
            // saveInboxMessage still checks the built notification's inbox flag before it stores
            // anything.
            NotificationUtils.saveInboxMessage( context, builder.build() );
        }
    }

    public static android.app.Notification buildRichNotification(PendingIntent pIntent, Context ctx,
                                                                 Notification notification,
                                                                 Map<String, String> additionalData, long notificationId) {
        String link1 = notification.getButton1DeepLink();
        String buttonTitle1 = notification.getButton1Label();

        String link2 = notification.getButton2DeepLink();
        String buttonTitle2 = notification.getButton2Label();

        String pictureUrl = notification.getPictureUrl();
        String iconUrl = notification.getIcon();

        String title = notification.getNotificationTitle();
        String shortText = notification.getShortText();
        String longText = notification.getLongText();

        // The cropping type comes from the raw push data, not from the Notification model; only
        // BOTTOM has any effect.
        String croppingType = additionalData.get("hm_cfg_cropping_type");

        String channelId = ctx.getString(R.string.notification_channel_id_default);

        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx, channelId);
        builder.setSmallIcon( R.drawable.statusbar_notification_icon );
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);

        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle((CharSequence) title);
        }

        if (!TextUtils.isEmpty(shortText)) {
            builder.setContentText( shortText );
        }

        // The long text sets BigTextStyle first. A picture that loads replaces it with
        // BigPictureStyle, and a failed load leaves the text style in place.
        if(longText != null){
            builder.setStyle( new NotificationCompat.BigTextStyle().bigText(longText) );
        }

        if (!TextUtils.isEmpty(pictureUrl)) {
            try {
                ImageLoader il = ImageLoader.getInstance( ctx );
                Bitmap img = il.load(pictureUrl).get();
                // The crop keeps the top rows, from y = 0 down to width / CROP_FACTOR. If the
                // picture is shorter than that, createBitmap throws, the catch below logs it, and
                // no picture style is set.
                if (!TextUtils.isEmpty(croppingType) && croppingType.equalsIgnoreCase(Notification.CroppingType.BOTTOM.toString())) {
                    img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), (int)(img.getWidth()/CROP_FACTOR));
                }
                // The short text becomes the expanded summary, and the null bigLargeIcon hides the
                // large icon while the picture is expanded.
                builder.setStyle( new NotificationCompat.BigPictureStyle().bigPicture(img).setSummaryText(shortText).bigLargeIcon((Bitmap) null) );
            } catch(Exception e){
                DebugUtils.error("Failed to load image in notification.", e);
            }

            // The icon URL is tried only inside the picture branch, so a notification with an icon
            // but no picture gets no large icon.
            if (!TextUtils.isEmpty( iconUrl ) ) {
                try {
                    builder.setLargeIcon( ImageLoader.getInstance( ctx ).load(iconUrl).get() );
                } catch(Exception e){
                    DebugUtils.error("Failed to load icon-image in notification.", e);
                }
            }
        }

        // Each button needs a link that Router accepts, and addNotificationButton also needs a
        // non-empty label. Request codes 0 and 1 keep the two PendingIntents apart.
        if(Router.isValidLink(ctx, link1)) {
            addNotificationButton(ctx, builder, notificationId, buttonTitle1, link1, additionalData, 0);
        }

        if(Router.isValidLink(ctx, link2)) {
            addNotificationButton(ctx, builder, notificationId, buttonTitle2, link2, additionalData, 1);
        }

        return builder.build();
    }

    /**
     * Creates a bundle from a given data set
     *
     * @param data source data set
     * @return bundle
     */
    public static Bundle toBundle( Map< String, String > data ) {
        // Each entry is copied as a string extra, and a null value is stored as a null string.
        Bundle bundle = new Bundle();
        for ( Map.Entry< String,String > entry : data.entrySet() ) {
            bundle.putString( entry.getKey(), entry.getValue() );
        }
        return bundle;
    }

    private static void addNotificationButton(Context ctx, NotificationCompat.Builder builder, long notificationId, String title,
                                              String link, Map<String, String> additionalData, int requestCode) {
        // Without a label no action is added, even when the link is valid.
        if(!TextUtils.isEmpty(title)) {
            Intent intent = createSimplePushIntent(ctx, !TextUtils.isEmpty(link), link, null, notificationId);
            // The push data is added after the URL extras, so a data key with the same name, such
            // as extra_url, replaces the value set by createSimplePushIntent.
            intent.putExtras(NotificationUtils.toBundle(additionalData));
            // it is important to provide an individual type for the intent!
            intent.setType(link);
            // PendingIntent matching ignores extras but compares the type, so the type set from
            // the link gives each target its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the
            // extras of a matching one.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, requestCode, intent,
                                                                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction( 0, title, pendingIntent );
        }
    }

    public static long getClickedNotificationId() {
        // Returns -1 when no click is waiting; readers call setClickedNotificationId(-1) after
        // use.
        return sClickedNotificationId;
    }

    public static void setClickedNotificationId(long id) {
        sClickedNotificationId = id;
    }
}
