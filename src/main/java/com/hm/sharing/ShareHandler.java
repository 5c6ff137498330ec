package com.hm.sharing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.hm.R;
import com.hm.app.HMProperties;
import com.hm.metrics.telium.Tealium;
import com.hm.serverlog.ServerLogger;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.LoadingSpinnerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/* This class send an implicit intent to share link to any app able to handle send intent */
public class ShareHandler {

    private Activity mActivity;
    private ShareBundle mBundle;

    /**
     * Stores the activity and bundle for the async share flow, so a handler serves one share at a
     * time.
     */
    public void showShareMenu(Activity activity, ShareBundle shareBundle) {
        mActivity = activity;
        mBundle = shareBundle;
        share();
    }

    /**
     * Save a png file to the internal storage.
     * Since internal storage is not accessible for other applications a FileProvider is needed
     */
    private String saveTemporaryImageToInternalStorage(Bitmap image) {
        FileOutputStream outStream = null;
        File imageFile;
        try {
            // The cache directory path is concatenated with the resource name, so the resource
            // must supply its own leading separator.
            imageFile = new File(mActivity.getCacheDir() + mActivity.getString(R.string.share_other_temporary_file_name));
            // Any file from an earlier share is removed first so the new image replaces it.
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
            outStream = new FileOutputStream(imageFile);
            // Lossless PNG; quality 100 is ignored by PNG but required by the call.
            if(!image.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                ServerLogger.getLogger(getClass()).warn(mActivity, "Failed to save image. Insufficent space");
                return null;
            };
            DebugUtils.log("ShareHandler", "Temporary file saved.");
            return imageFile.getAbsolutePath();
        } catch (Throwable throwable) {
            ServerLogger.getLogger(getClass()).warn(mActivity, Texts.get(mActivity, "share.save.error.generic"));
            return null;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    // Do nothing, it was only closing.
                }
            }
        }
    }

    private void share() {
        // The share is tracked before the link is built, so it is counted even when no link can be
        // made.
        trackShareEvent();
        String message = getSubject();
        String linkToShare = loadShareUrl();
        if (linkToShare == null) {
            DebugUtils.log("Could not create a short share URL.");
            return;
        }
        DebugUtils.log("link to share = " + linkToShare);

        // Start loading spinner on UI thread
        LoadingSpinnerDialog.showLoadingSpinnerDialog(mActivity, Texts.get(mActivity, "general.loading"));

        final Intent shareIntent = new Intent(Intent.ACTION_SEND, Uri.parse(linkToShare));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, message);
        /*
         * Using AsyncTask, will if needed, save temporary image file to internal storage in
         * background and then open share chooser dialog on UI thread. Depending on chosen app
         * in next dialog the image will be accessible.
         */
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String listUrl = null;
                if (mBundle.getImage() != null) {
                    listUrl = saveTemporaryImageToInternalStorage(mBundle.getImage());
                }
                return listUrl;
            }

            @Override
            protected void onPostExecute(String listUrl) {
                if (listUrl != null) {
                    // Internal cache files need a content URI from the FileProvider with this
                    // authority plus a read grant for the receiving app to open them.
                    Uri fileUri = FileProvider.getUriForFile(mActivity, "com.hm.sharefileprovider", new File(listUrl));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                }

                // Type stays text/plain even with an image attached; the link goes in EXTRA_TEXT.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, linkToShare);
                Intent chooserIntent = Intent.createChooser(shareIntent, Texts.get(mActivity, "share.other.chooser.title"));

                mActivity.startActivityForResult(chooserIntent, 0);

                // OK to stop spinner dialog since share menu should be shown at this point
                LoadingSpinnerDialog.dismissProgressDialog();
            }
        }.execute();
    }

    /**
     * Picks the subject template by content type; unknown types use "%s", giving just the article
     * name.
     */
    private String getSubject() {
        String subjectString = "%s";
        if (mBundle.getContentType() == ShareBundle.SHARE_VIDEO) {
            subjectString = HMProperties.getProperty(mActivity,
                    mActivity.getString(R.string.property_share_video));
        } else if (mBundle.getContentType() == ShareBundle.SHARE_PRODUCT) {
            subjectString = HMProperties.getProperty(mActivity,
                    mActivity.getString(R.string.property_share_product));
        } else if (mBundle.getContentType() == ShareBundle.SHARE_CAMPAIGN) {
            subjectString = HMProperties.getProperty(mActivity,
                    mActivity.getString(R.string.property_share_campaign));
        }
        return String.format(subjectString,
                mBundle.getArticleName());
    }

    private void trackShareEvent() {
        Tealium.Event.CLICK_ON_SOCIAL
                .withParam("social_network", "Other")
                .withParam("social_target", mBundle.getTrackingId())
                .withParam("social_action", "Share")
                .track();
    }

    /**
     * Returns the link to share: the article link for videos, otherwise the product page share URL.
     * 
     * @return the share link for the content
     */
    private String loadShareUrl()
    {
        // The product page URL is built even for videos, which instead share the article link.
        String pdpURL = mBundle.getPDPShareUrl(mActivity);
        return mBundle.getContentType() == ShareBundle.SHARE_VIDEO ? mBundle.getArticleLink() : pdpURL;
    }
}
