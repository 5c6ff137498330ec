/*
 * Renders the empty-result panel of a CMS product listing: a bold message, a hint and two tappable
 * links, one to a department and one to new arrivals. The constructor inflates the layout, finds
 * the four text views and applies fonts, one shared text size and paddings taken from resources.
 * loadModel then fills the texts from a NoHitsErrorViewModel and wires both links to Router. The
 * click handlers read the model field at tap time, so loadModel must run before a link is tapped,
 * and a later loadModel call changes which categories the links open.
 */
package com.hm.features.store.productlisting.cms.productlistcomponent.noproducts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.navigation.Router;
import com.hm.utils.TypefaceCache;

public class NoHitsErrorView extends LinearLayout implements
		CmsPageComponentView<NoHitsErrorViewModel> {

	private static final String PRODUCTS_LINK_PREFIX = "hmbridge://products/";
	private NoHitsErrorViewModel mNoHitsErrorViewModel;

	private TextView mMessageTextView;
	private TextView mHintTextView;
	private TextView mDepartmentLinkTextView;
	private TextView mNewArrivalsLinkTextView;

	public NoHitsErrorView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// With attachToRoot set to true, the inflated children become children of this vertical
		// LinearLayout, so the findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.cms_no_products_error_view, this,
				true);

		// Resource integers go through CmsPageUtils.convertPixels before use, and the font size
		// and paddings below follow the same pattern.
		int sidePadding = CmsPageUtils.convertPixels(
				getResources().getInteger(R.integer.no_hits_padding_sides), getContext());
		setPadding(sidePadding, 0, sidePadding, 0);

		mMessageTextView = (TextView) findViewById(R.id.no_products_message);
		mHintTextView = (TextView) findViewById(R.id.no_products_hint);
		mDepartmentLinkTextView = (TextView) findViewById(R.id.no_products_department_link);
		mNewArrivalsLinkTextView = (TextView) findViewById(R.id.no_products_new_arrivals_link);

		// Links inside the HTML text are not made clickable on their own; taps are handled by the
		// click listener on the whole view, which loadModel sets.
		mDepartmentLinkTextView.setLinksClickable(false);
		mNewArrivalsLinkTextView.setLinksClickable(false);

		String boldFontName = getContext().getString(R.string.no_hits_message_font);
		String normalFontName = getContext().getString(R.string.no_hits_normal_font);
		Typeface boldFont = TypefaceCache.getTypeface(getContext(), boldFontName);
		Typeface normalFont = TypefaceCache.getTypeface(getContext(), normalFontName);

		mMessageTextView.setTypeface(boldFont);
		mHintTextView.setTypeface(normalFont);
		mDepartmentLinkTextView.setTypeface(normalFont);
		mNewArrivalsLinkTextView.setTypeface(normalFont);

		int fontSize = CmsPageUtils.convertPixels(
				getResources().getInteger(R.integer.no_hits_font_size), getContext());

		// COMPLEX_UNIT_PX applies fontSize as raw pixels, so the value from convertPixels is not
		// scaled a second time.
		mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		mDepartmentLinkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		mNewArrivalsLinkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		int bottomPadding = CmsPageUtils
				.convertPixels(getResources().getInteger(
						R.integer.no_hits_message_padding_bottom), getContext());
		// The message's top and bottom padding both come from no_hits_message_padding_bottom.
		mMessageTextView
				.setPadding(
						0,
						CmsPageUtils
								.convertPixels(
										getResources()
												.getInteger(
														R.integer.no_hits_message_padding_bottom),
										getContext()), 0, bottomPadding);

		// bottomPadding is reassigned from the normal padding resource and shared by the other
		// three views.
		bottomPadding = CmsPageUtils.convertPixels(
				getResources().getInteger(R.integer.no_hits_normal_padding_bottom),
				getContext());
		mHintTextView.setPadding(0, 0, 0, bottomPadding);
		mDepartmentLinkTextView.setPadding(0, 0, 0, bottomPadding);
		mNewArrivalsLinkTextView.setPadding(0, 0, 0, bottomPadding);
	}

	@Override
	public void loadModel(NoHitsErrorViewModel noHitsErrorViewModel) {
		mNoHitsErrorViewModel = noHitsErrorViewModel;
		mMessageTextView.setText(mNoHitsErrorViewModel.getNoHitsMessage());
		mHintTextView.setText(mNoHitsErrorViewModel.getNoHitsHint());
		mDepartmentLinkTextView.setText(Html.fromHtml(mNoHitsErrorViewModel
				.getDepartmentLinkText()));
		mNewArrivalsLinkTextView.setText(Html.fromHtml(mNoHitsErrorViewModel
				.getNewArrivalsLinkText()));
		mDepartmentLinkTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category is read from the model when the tap happens, not when the listener
				// is created.
				Router.gotoLink(PRODUCTS_LINK_PREFIX
						+ mNoHitsErrorViewModel.getDepartmentCategory(), getContext());
			}
		});

		mNewArrivalsLinkTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Router.gotoLink(PRODUCTS_LINK_PREFIX
						+ mNoHitsErrorViewModel.getNewArrivalsCategory(), getContext());
			}
		});
	}

	@Override
	public NoHitsErrorViewModel getModel() {
		return mNoHitsErrorViewModel;
	}
}
