/*
 * A single page of the scanner tutorial showing a title, a text and an image, with a page view
 * tracked each time the page's view is created. The three values are passed through the fragment's
 * argument bundle by newInstance and read back in onCreateView.
 */
package com.hm.features.scanner.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;

public class TutorialPageFragment extends Fragment implements TealiumPage {

	private static final String ARG_TITLE = "arg_title";
	private static final String ARG_TEXT = "arg_text";
	private static final String ARG_IMAGE_RESOURCE_ID = "arg_image_resource_id";

	/**
	 * Arguments are used instead of constructor parameters because Android keeps them when it
	 * recreates the fragment.
	 */
	public static TutorialPageFragment newInstance(String title, String text, int imageResourceId) {
		TutorialPageFragment fragment = new TutorialPageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_TEXT, text);
		args.putInt(ARG_IMAGE_RESOURCE_ID, imageResourceId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.scanner_tutorial_page, container, false);
		Bundle args = getArguments();
		((TextView) layout.findViewById(R.id.scanner_tutorial_page_textview_title)).setText(args.getString(ARG_TITLE));
		((TextView) layout.findViewById(R.id.scanner_tutorial_page_textview_text)).setText(args.getString(ARG_TEXT));
		((ImageView) layout.findViewById(R.id.scanner_tutorial_page_imageview)).setImageResource(args.getInt(ARG_IMAGE_RESOURCE_ID));

		// Runs on every view creation, so a page that is rebuilt while paging is tracked again.
		trackPageView();
		return layout;
	}

	private void trackPageView() {
		TealiumPageView pageView = new TealiumPageView();
		pageView.setPageId("How & Why");
		pageView.setPageCategory("SCAN_BUY");
		TealiumUtil.trackPageView(pageView);
	}
}
