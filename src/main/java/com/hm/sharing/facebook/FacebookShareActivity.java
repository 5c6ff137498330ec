/*
 * Shows a preview of a ShareBundle passed in the intent, and posts it to the user's Facebook wall
 * when Post is tapped. For content types 1 and 2, LoadShareUrlTask first downloads a short share
 * URL, and the preview appears only once that URL arrives; for type 3 the article link is used and
 * the preview shows at once. The Post button is enabled only while the user is logged in and
 * mIsPreviewVisible is true, and both login changes and showPreview re-check this. post() takes
 * the preview link and description from the views and sends them from a worker thread; on success
 * it shows a toast and finishes.
 */
package com.hm.sharing.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.app.HMError;
import com.hm.app.HMWarning;
import com.hm.images.ImageLoader;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.sharing.ShareBundle;
import com.hm.sharing.ShareUrlParser;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.LoadingSpinnerDialog;

/**
 * The activity that shows the Facebook sharing screen.
 * 
 * <p>
 * Shows a preview of the page that will be shared. When the Post button is
 * tapped, the page info will be shared to the FB wall of the user.
 */
public class FacebookShareActivity extends HMActivity implements FacebookLoginButton.FacebookLoginStateListener {

	/**
	 * Intent key for the required ShareBundle; if it is missing, onCreate finishes without
	 * building the screen.
	 */
	public static final String EXTRA_SHARE_BUNDLE = "share bundle";

	private ShareBundle mShareBundle;
	private Context mContext;
	private Button mPostButton, mCancelButton;
	private View mPreviewLayoutImage, mPreviewLayoutText;
	private ImageView mPreviewImagePortrait, mPreviewImageLandscape, mPreviewImageVideo;
	private TextView mPreviewLink, mPreviewLinkDescription;

	/**
	 * Set only by showPreview, so until a share link is known the Post button stays disabled even
	 * for a logged-in user.
	 */
	private boolean mIsPreviewVisible = false;
	private FacebookLoginButton mLoginButton;

	/**
	 * Constructor
	 */
	public FacebookShareActivity() {
		super(-1, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mShareBundle = getIntent().getParcelableExtra(EXTRA_SHARE_BUNDLE);

		if (mShareBundle == null) {
			DebugUtils.log("Tried to start facebook share activity without share bundle. Finishing.");
			finish();
		} else {
			setContentView(R.layout.share_facebook);

			mContext = getApplicationContext();

			mPostButton = (Button) findViewById(R.id.share_facebook_button_post);
			mPostButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					post();
				}
			});

			mCancelButton = (Button) findViewById(R.id.share_facebook_button_cancel);
			mCancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			mLoginButton = (FacebookLoginButton) findViewById(R.id.share_facebook_login_button);
			mLoginButton.setup(this);
			mLoginButton.setLoginStateListener(this);

			// At this point mIsPreviewVisible is still false, so this disables Post; showPreview
			// re-runs the check later.
			enablePostButton(FacebookUtils.isConnected(mContext));

			EditText comment = (EditText) findViewById(R.id.share_facebook_edittext_comment);
			comment.setCursorVisible(false);

			setupPreview();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mLoginButton.resetPressedState();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus) {
			this.mLoginButton.resetPressedState();
		}
	}

	@Override
	public void showReloadScreen(String title) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.share_facebook_layout_content).setVisibility(View.INVISIBLE);
			}
		});

		super.showReloadScreen(title);
	}

	@Override
	protected void reload() {
		findViewById(R.id.share_facebook_layout_content).setVisibility(View.VISIBLE);

		// Retries the short URL download, whose onPostExecute then fills the link and shows the
		// preview.
		new LoadShareUrlTask().execute(mShareBundle);
	}

	private void setupPreview() {
		mPreviewLayoutImage = findViewById(R.id.share_facebook_layout_preview_image);
		mPreviewLayoutText = findViewById(R.id.share_facebook_layout_preview_text);
		mPreviewImageLandscape = (ImageView) findViewById(R.id.share_facebook_imageview_preview_image_landscape);
		mPreviewImagePortrait = (ImageView) findViewById(R.id.share_facebook_imageview_preview_image_portrait);
		mPreviewImageVideo = (ImageView) findViewById(R.id.share_facebook_imageview_preview_image_video);
		mPreviewLink = (TextView) findViewById(R.id.share_facebook_textview_preview_link_caption);
		mPreviewLinkDescription = (TextView) findViewById(R.id.share_facebook_textview_preview_link_description);

		ImageView visibleImage = null;

		int contentType = mShareBundle.getContentType();
		// Content types other than 1, 2 and 3 match no case, so no image is picked, the preview is
		// never shown and Post stays disabled.
		switch (contentType) {
		case 1: // product
		case 2: // campaign
			setupLoadingSpinner(R.id.share_facebook_imageview_spinner);

			// The preview for types 1 and 2 is revealed in onPostExecute, only after the download
			// returns a non-null URL.
			new LoadShareUrlTask().execute(mShareBundle);

			if (mShareBundle.getImageLandscape()) {
				visibleImage = mPreviewImageLandscape;
				mPreviewImagePortrait.setVisibility(View.GONE);
			} else {
				visibleImage = mPreviewImagePortrait;
				mPreviewImageLandscape.setVisibility(View.GONE);
			}

			mPreviewImageVideo.setVisibility(View.GONE);

			break;
		case 3: // video
			visibleImage = mPreviewImageVideo;
			mPreviewImageLandscape.setVisibility(View.GONE);
			mPreviewImagePortrait.setVisibility(View.GONE);

			// Video has no download, so the article link itself becomes the link that post()
			// sends.
			mPreviewLink.setText(mShareBundle.getArticleLink());

			showPreview();

			break;
		}

		if (visibleImage != null) {
			visibleImage.setVisibility(View.VISIBLE);
		}

		// Without a full image URL, a thumbnail URL sized for the preview is built from the
		// skeleton.
		String imageSource = mShareBundle.getImageUrl();
		if (imageSource == null) {
			imageSource = createThumbImageUrl(mShareBundle.getImageUrlSkeleton());
		}

		ImageLoader.getInstance(mContext).setImageToView(imageSource, visibleImage, false);

		TextView linkName = (TextView) findViewById(R.id.share_facebook_textview_preview_link_name);
		linkName.setText(mShareBundle.getArticleName() + Texts.get(mContext, "share.facebook.from.hm"));

		mPreviewLinkDescription.setText(mShareBundle.getArticleDescription());
	}

	private void showPreview() {
		Animation inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.progress_show);
		mPreviewLayoutImage.setAnimation(inAnimation);
		mPreviewLayoutText.startAnimation(inAnimation);

		mPreviewLayoutImage.setVisibility(View.VISIBLE);
		mPreviewLayoutText.setVisibility(View.VISIBLE);

		mIsPreviewVisible = true;

		// Re-checks login now that the preview is visible; this is what first enables Post for a
		// logged-in user.
		enablePostButton(FacebookUtils.isConnected(mContext));
	}

	/**
	 * The image URL is the bundle's full URL if set; otherwise the skeleton, turned into a
	 * post-sized URL, unless it is null or contains a space, in which case no image is sent.
	 */
	private void post() {
		final String message = ((EditText) findViewById(R.id.share_facebook_edittext_comment)).getText().toString();
		String temp = mShareBundle.getImageUrl();
		if (temp == null) {
			temp = mShareBundle.getImageUrlSkeleton();
			if (temp == null || temp.contains(" ")) {
				temp = null;
			} else {
				temp = createShareImageUrl(temp);
			}
		}

		final String imageUrl = temp;

		final ProgressDialog spinner = LoadingSpinnerDialog.showLoadingSpinnerDialog(this, Texts.get(mContext, "share.spinner.message"));

		// postOnWall runs on a separate thread, and toasts go through showToast, which hands them
		// to the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Either the short share URL (types 1 and 2) or the article link (type 3); it is
				// passed as both link arguments.
				String link = mPreviewLink.getText().toString();

				int result = FacebookUtils.postOnWall(mContext, message, imageUrl, link, mShareBundle.getArticleName() + Texts.get(mContext, "share.facebook.from.hm"), link, mPreviewLinkDescription.getText()
						.toString());
				spinner.dismiss();

				// 1 shows a success toast and closes the screen; 2 shows a failure toast and stays
				// open so the user can retry; any other value only dismisses the spinner.
				if (result == 1) {
					showToast(Texts.get(mContext, "share.facebook.post.ok"));
					finish();
				} else if (result == 2) {
					showToast(Texts.get(mContext, "share.facebook.post.fail"));
				}
			}
		}).start();
	}

	private void enablePostButton(boolean loggedIn) {
		// Both conditions are needed, e.g. logged in but still waiting for the short URL gives
		// false.
		boolean enable = loggedIn && mIsPreviewVisible;

		mPostButton.setEnabled(enable);

		if (enable) {
			// The text shadow is drawn only on the enabled button and is cleared when it is
			// disabled.
			mPostButton.setShadowLayer(0.1f, 0, -1, getResources().getColor(R.color.text_shadow_normal));
		} else {
			mPostButton.setShadowLayer(0f, 0, 0, 0);
		}
	}

	@Override
	public void facebookLoginStateChanged(boolean loggedIn) {
		enablePostButton(loggedIn);
	}

	/**
	 * Fetches the short share URL for a bundle of type 1 or 2 and, when one is returned, shows it
	 * as the preview link.
	 */
	private class LoadShareUrlTask extends AsyncTask<ShareBundle, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingSpinner();
		}

		@Override
		protected String doInBackground(ShareBundle... params) {
			String shareUrl = null;

			ShareBundle shareBundle = params[0];
			int type = shareBundle.getContentType();

			WebService.Service service = null;

			// Type 1 uses the article share service and type 2 the campaign service; any other
			// type returns null without a request.
			switch (type) {
			case 1: // product
				service = WebService.Service.SHARE_URL_ARTICLE;
				break;
			case 2: // campaign
				service = WebService.Service.SHARE_URL_CAMPAIGN;
				break;
			default:
				DebugUtils.log("Unsupported content type. Could not download the short share URL.");
				return shareUrl;
			}

			SuperParser parser = SuperParserFactory.create();
			ShareUrlParser shareUrlParser = new ShareUrlParser();
			int result = parser.getData(mContext, service, shareUrlParser, (shareBundle.getShareId()));

			HMError error = shareUrlParser.getError();

			// 1 = ok, 2 = partly ok (with warning), 0 = no connection to host
			if ((result == 1 || result == 2) && error != null) {
				// A parser error with result 1 or 2 shows that error, and shareUrl stays null.
				ErrorDialog.showSmartErrorDialog(FacebookShareActivity.this, error, true);
			} else if (result == 0) {
				// With no connection to the host, the popup shows and the activity finishes.
				ErrorDialog.showNoConnectionToServerPopupAndFinish(FacebookShareActivity.this);
			} else {
				// Any other result reaches here, e.g. result 2 with no error first shows the
				// warning message, then still reads the URL.
				if (result == 2) {
					ErrorDialog.showErrorDialog(FacebookShareActivity.this, HMWarning.getMessage(mContext), null);
				}

				shareUrl = shareUrlParser.getShareUrl();
			}

			return shareUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On a null result the spinner stays and the preview stays hidden, so Post remains
			// disabled.
			if (result != null) {
				mPreviewLink.setText(result);

				hideLoadingSpinner();
				showPreview();
			}
		}
	}

	/**
	 * Builds a preview-sized thumbnail URL from a skeleton: the http string, then the skeleton,
	 * then the size tag; types 1 and 2 also get a chain suffix. Null or empty input gives null.
	 */
	private String createThumbImageUrl(String from) {
		String ret = null;

		if (from != null && from.length() != 0) {
			int width = -1;
			int height = -1;

			// Size pairs: type 3 uses the video dimensions; other types use the landscape or
			// portrait dimensions, depending on the bundle flag.
			if (mShareBundle.getContentType() == 3) {
				width = getResources().getDimensionPixelSize(R.dimen.share_thumb_image_width_video);
				height = getResources().getDimensionPixelSize(R.dimen.share_thumb_image_height_video);
			} else {
				if (mShareBundle.getImageLandscape()) {
					width = getResources().getDimensionPixelSize(R.dimen.share_thumb_image_width_landscape);
					height = getResources().getDimensionPixelSize(R.dimen.share_thumb_image_height_landscape);
				} else {
					width = getResources().getDimensionPixelSize(R.dimen.share_thumb_image_width_portrait);
					height = getResources().getDimensionPixelSize(R.dimen.share_thumb_image_height_portrait);
				}
			}

			String temp = getString(R.string.http) + from + getString(R.string.lp_size_tag, width, height);

			if (mShareBundle.getContentType() == 1) {
				temp += getString(R.string.lp_product_chain);
			} else if (mShareBundle.getContentType() == 2) {
				temp += getString(R.string.lp_campaign_chain);
			}

			// replaceAll takes a regex, but a single space matches literally, so each space
			// becomes a plus sign.
			ret = temp.replaceAll(" ", "+");
		}

		return ret;
	}

	/** Builds the image url used in the post, with any spaces as plus signs. */
	private String createShareImageUrl(String from) {
		String ret = null;

		if (from != null && from.length() != 0) {
			int width = -1;
			int height = -1;

			// Same steps as createThumbImageUrl, but with the post image dimensions instead of the
			// thumbnail ones.
			if (mShareBundle.getContentType() == 3) {
				width = getResources().getDimensionPixelSize(R.dimen.share_post_image_width_video);
				height = getResources().getDimensionPixelSize(R.dimen.share_post_image_height_video);
			} else {
				if (mShareBundle.getImageLandscape()) {
					width = getResources().getDimensionPixelSize(R.dimen.share_post_image_width_landscape);
					height = getResources().getDimensionPixelSize(R.dimen.share_post_image_height_landscape);
				} else {
					width = getResources().getDimensionPixelSize(R.dimen.share_post_image_width_portrait);
					height = getResources().getDimensionPixelSize(R.dimen.share_post_image_height_portrait);
				}
			}

			String temp = getString(R.string.http) + from + getString(R.string.lp_size_tag, width, height);

			if (mShareBundle.getContentType() == 1) {
				temp += getString(R.string.lp_product_chain);
			} else if (mShareBundle.getContentType() == 2) {
				temp += getString(R.string.lp_campaign_chain);
			}

			ret = temp.replaceAll(" ", "+");
		}

		return ret;
	}

	private void showToast(String text) {
		// Copied to a final local so the Runnable can use it; this lets the worker thread in
		// post() call showToast.
		final String temp = text;

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, temp, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
