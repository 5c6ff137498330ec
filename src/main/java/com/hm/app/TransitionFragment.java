/*
 * Shows an interstitial screen built from server properties and localized texts, then reveals it
 * once an image is ready. onCreateView inflates the layout, shows the loading spinner and calls
 * setUpView. setUpView refreshes outdated texts on a background thread and then fills every view
 * on the UI thread. The content scroll view stays hidden until showContent runs. That happens
 * either from the image bitmap listener or from a five-second timeout, whichever comes first.
 * Going back sets a static flag on HMProperties instead of leaving only this screen.
 */
package com.hm.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hm.R;
import com.hm.images.CancellableImageView;
import com.hm.images.ImageLoader;
import com.hm.navigation.Router;
import com.hm.text.Texts;
import com.hm.utils.CustomTypefaceSpan;
import com.hm.utils.DebugUtils;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.Locale;

public class TransitionFragment extends HMFragment {
	private static final int REQUEST_CODE_MARKET_SELECTOR = 1;
	public static final String EXTRA_APP_START = "extra_app_start";
	private boolean mAppStart;
	/** Maximum time duration to wait for the image to load in milliseconds. */
	private static final int MAXIMUM_TIME_TO_WAIT_FOR_IMAGE = 5000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		clearActionBarButtons();

		final View rootView = inflater.inflate(R.layout.transition, container, false);

		// getArguments() must be non-null here; a missing key reads as false.
		mAppStart = getArguments().getBoolean(EXTRA_APP_START);

		setupLoadingSpinner(rootView, R.id.transition_imageview_spinner);

		setUpView(rootView);

		return rootView;
	}

	@Override
	public boolean handleBack() {
		// Flag the application to be killed when going back from this screen
		HMProperties.sKillApplication = true;
		return true;
	}

	private void setUpView(final View rootView) {
		showLoadingSpinner();

		// Do some stuff in the background
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Fetch new texts if the stored ones are outdated
				if (!Texts.upToDate(mActivity)) {
					// Runs before the UI runnable is posted, so the setters that call Texts.get
					// see the refreshed texts.
					Texts.updateTexts(mActivity);
				}

				// Do some stuff on the UI thread after the stuff above was done
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// setImage only starts an asynchronous load, and the timeout is posted
						// last, so the timeout counts from after every view is filled.
						setImage(rootView);
						setTitle(rootView);
						setPreamble(rootView);
						setUpButton(rootView);
						setCurrentCountry(rootView);
						setUpChangeCountryLink(rootView);
						setWaitForImageTimeout(rootView);
					}
				});
			}
		}).start();
	}

	private void setImage(final View rootView) {
		String updateImageUrl = HMProperties.getProperty(mActivity,
		        getString(R.string.property_transition_image));
		// With a missing or empty image property no listener is installed, so only the timeout
		// reveals the content.
		if (updateImageUrl != null && !"".equals(updateImageUrl)) {
			// The URL is the webview scheme, then the base URL property, then the image path,
			// joined with no separator.
			String url = getString(R.string.webview_scheme)
			        + HMProperties
			                .getProperty(mActivity, getString(R.string.property_webview_base_url)) + updateImageUrl;
			final CancellableImageView imageView = ((CancellableImageView) rootView
			        .findViewById(R.id.transition_imageview_image));

			imageView.doRequestLayout();
			imageView.setBitmapSetListener(new CancellableImageView.BitmapSetListener(url) {

				@Override
				public void onImageBitmapSet(Bitmap bitmap) {
					ViewGroup.LayoutParams lp = imageView.getLayoutParams();
					// Scales the height so the image fills the display width at its own aspect
					// ratio. A 1080-wide display and a 600x300 bitmap give 1080 * 0.5 = 540.
					lp.height = Math
							.round((float)mActivity.getWindowManager().getDefaultDisplay().getWidth()
							* ((float)bitmap.getHeight() / (float)bitmap.getWidth()));
					imageView.setLayoutParams(lp);

					showContent(rootView);
				}
			});
			imageView.setImageLoaderTask(
			        ImageLoader.getInstance(mActivity).setImageToView(url, imageView, false));
		}

	}

	private void setTitle(View rootView) {
		String titleText = HMProperties.getProperty(mActivity, getString(R.string.property_transition_title));
		// A null property leaves whatever text the layout defines.
		if (titleText != null) {
			TextView titleView = (TextView) rootView.findViewById(R.id.transition_textview_title);
			titleView.setText(titleText);
		}
	}

	private void setPreamble(View rootView) {
		String preambleText = HMProperties.getProperty(mActivity, getString(R.string.property_transition_preamble));
		if (preambleText != null) {
			TextView preambleView = (TextView) rootView.findViewById(R.id.transition_textview_preamble);
			preambleView.setText(preambleText);
		}
	}

	private void setUpButton(View rootView) {
		final Button linkButton = (Button) rootView.findViewById(R.id.transition_button);
		String buttonText = HMProperties.getProperty(mActivity, getString(R.string.property_transition_linktext));
		if (buttonText != null) {
			linkButton.setText(buttonText);
		}

		linkButton.setOnTouchListener(new ExtendedTouchListener(new Runnable() {

			@Override
			public void run() {
				// The first runnable sets grey and the second sets black, giving the button
				// visible touch feedback.
				linkButton.setBackgroundColor(Color.rgb(85, 85, 85));
			}
		}, new Runnable() {

			@Override
			public void run() {
				linkButton.setBackgroundColor(Color.rgb(000, 000, 000));
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uri.parse throws on a null property and startActivity throws when no app handles
				// the link. Both cases end in the catch below.
				try {
					Uri targetUri = Uri.parse(HMProperties.getProperty(
							mActivity, getString(R.string.property_transition_link)));
					startActivity(new Intent(Intent.ACTION_VIEW).setData(targetUri));
				}
				catch (Exception e) {
					ErrorDialog.showErrorDialogPopup(mActivity, Texts.get(mActivity, "error.no.app"), null);
					DebugUtils.warn("Could not open transition link. "
							+ getString(R.string.property_transition_link));
				}
			}
		}));
	}

	private void setCurrentCountry(View rootView) {
		CustomTypefaceSpan lightFontSpan = new CustomTypefaceSpan(mActivity, 1);
		CustomTypefaceSpan regularFontSpan = new CustomTypefaceSpan(mActivity, 2);

		// prepare text
		String currentCountryText = Texts.get(mActivity, "transitionscreen.current.country").toUpperCase(
		        Locale.getDefault());
		String currentCountryName = LocalizationFramework.getLocaleName(mActivity).toUpperCase(
		        Locale.getDefault());
		// The label and the country name are joined by one space. The light span covers the label
		// and the regular span starts after the space. With a 7-character label and a 6-character
		// name, the light span is 0..7 and the regular span is 8..14.
		SpannableString spannable = new SpannableString(currentCountryText + " " + currentCountryName);
		spannable.setSpan(lightFontSpan, 0, currentCountryText.length(),
		        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannable.setSpan(regularFontSpan, currentCountryText.length() + 1, spannable.length(),
		        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// show text
		TextView currentCountryView = (TextView) rootView.findViewById(R.id.transition_textview_current_country);
		currentCountryView.setText(spannable);
	}

	private void setUpChangeCountryLink(View rootView) {
		TextView linkChangeCountry = (TextView) rootView.findViewById(R.id.transition_textview_change_country);
		// ORs in the underline flag so the paint flags already set stay as they are.
		linkChangeCountry.setPaintFlags(linkChangeCountry.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		linkChangeCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Router.gotoLink(getString(R.string.router_link_market_selector), mActivity);
			}
		});
	}

	/**
	 * Sets up a timer that shows the content after MAXIMUM_TIME_TO_WAIT_FOR_IMAGE milliseconds to make
	 * sure, that the fragment doesn't wait an endless amount of time for the transition image to load.
	 */
	private void setWaitForImageTimeout(final View rootView) {
		// Created inside the UI-thread runnable, so the handler binds to the main looper and the
		// callback runs on the UI thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Skips the call if the image listener has already shown the content, so the
				// spinner is not hidden twice.
				if (rootView.findViewById(R.id.transition_scrollview_content).getVisibility() != View.VISIBLE) {
					showContent(rootView);
				}
			}
		}, MAXIMUM_TIME_TO_WAIT_FOR_IMAGE);
	}

	private void showContent(final View rootView) {
		rootView.findViewById(R.id.transition_scrollview_content).setVisibility(View.VISIBLE);
		hideLoadingSpinner();
	}

}
