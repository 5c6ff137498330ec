/*
 * Shows one customer-service page as a vertical column of CSElementViews. The content comes from
 * one of two places: a serialized element list passed in the arguments together with a title, or,
 * when that list is absent, a server request for a section named by the "extra_link_tail" argument
 * and parsed by CSParser. On the server path, the first top-level element's children become the
 * page and its label becomes the title. Both paths end in createPage, which also records a page
 * view. Failures show error dialogs.
 */
package com.hm.features.customerservice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.navigation.Router;
import com.hm.scom.Callback;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CSFragment extends HMFragment implements TealiumPage {

    public static final String EXTRA_CS_PAGE_ID = "extra_page_id";
    public static final String EXTRA_CSELEMENT = "extra_cselement";
    public static final String EXTRA_PAGE_TILE = "extra_page_title";
    
    /**
     * Filled either from the arguments or from the request callback, and read by createPage.
     */
    private ArrayList<CSElement> mElements;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
        clearActionBarButtons();
		View rootView = inflater.inflate(R.layout.cs_page, container, false);
		setupLoadingSpinner(rootView,R.id.cs_page_imageview_spinner);
		
		// An unchecked cast. It requires the fragment to have been created with arguments set.
		mElements = (ArrayList<CSElement>) getArguments().getSerializable(EXTRA_CSELEMENT);
		if (mElements != null) {
			// We have a selected element, we can directly build the page
			createPage(rootView);
			
			String title = getArguments().getString(EXTRA_PAGE_TILE);
			setPageTitle(rootView, title);
			
		} else {
			// We need to retrieve the content dynamically from the server using
			// the link tail
			String code = getArguments().getString("extra_link_tail");

			// A missing or empty tail shows the no-connection popup, which also finishes the
			// activity, and no request is made.
			if (code == null || code.length() == 0) {
				ErrorDialog.showNoConnectionToServerPopupAndFinish(mActivity);
			} else {
				getDataFromCode(rootView, code);
			}
		}
		
		return rootView;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        OptionsMenuUtils.addBagMenuItem(mActivity, menu);
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Creates the whole page.
	 * 
	 * @param rootView
	 *            The current rootView
	 */
	private void createPage(View rootView) {
		ViewGroup pageContent = (ViewGroup) rootView
				.findViewById(R.id.cs_page_layout_content);

		// Tab groups are skipped along with their children. A label group adds its header and then
		// one row per direct child, flattening a single level. Any other type gets a single row.
		for (CSElement element : mElements) {
			if (element.getType() != CSElement.TYPE_TABGROUP) {
				pageContent.addView(new CSElementView(mActivity, element));
				if (element.getType() == CSElement.TYPE_LABELGROUP) {
					ArrayList<CSElement> children = element.getChildren();
					if (children == null)
						continue;
					for (CSElement item : children) {
						pageContent.addView(new CSElementView(mActivity, item));
					}
				}
			}
		}
		// A page view is tracked only when there is at least one element.
		if (mElements.size() != 0)
			trackPageView();
	}

	/**
	 * Set the page title
	 */
	private void setPageTitle(View rootView, String name) {
		if (name != null) {
			((TextView) rootView
					.findViewById(R.id.cs_page_textview_page_title))
					.setText(name.toUpperCase(Locale.getDefault()));
		}
	}

	/**
	 * Get the data dynamically from the server
	 */
	private void getDataFromCode(final View rootView, String code) {
		
		showLoadingSpinner();
		if (TextUtils.isEmpty(code)) {
			ErrorDialog.showGeneralErrorDialog(mActivity,
					true);
			return;
		}
		// We remove the first / not needed
		if (code.startsWith("/"))
			code = code.substring(1, code.length());

		// Create the parser
		final CSParser parser = new CSParser();

		// The service argument is the code with one leading slash removed, so "/help" becomes
		// "help". The same parser instance is read in the callback to get the parsed elements.
		HmRequest request = new HmRequest.Builder(mActivity).get()
                .service(WebService.Service.CUSTOMER_SERVICE_SECTION)
                .serviceArguments(code).parser(parser).create();

		request.enqueue(new Callback() {
			@Override
			public void onResponse(HmResponse hmResponse) {
				hideLoadingSpinner();
				List<CSElement> items = parser.getCSElements();

				// Both a successful response and at least one parsed top-level element are
				// required. Only the first element is used.
				if (hmResponse.isSuccess() && !items.isEmpty()) {
                    mElements = items.get(0).getChildren();
                    setPageTitle(rootView, items.get(0).getLabel());
                    createPage(rootView);
                } else {
                    final String somethingIsWrongMessage = Texts.get(mActivity, "general.something.wrong");
                    // The same text is used for the title and the message. The runnable passed
                    // here navigates to the start screen.
                    ErrorDialog.showErrorDialog(mActivity, somethingIsWrongMessage, somethingIsWrongMessage, new Runnable() {
                        @Override
                        public void run() {
                            Router.gotoStart(mActivity);
                        }
                    });
				}
			}
		});
	}

	/**
	 * Uses a fixed page id and category whatever section is shown.
	 */
	public void trackPageView() {
		TealiumPageView trackData = new TealiumPageView();
		trackData.setPageId("Contact");
		trackData.setPageCategory("CONTACT");
		TealiumUtil.trackPageView(trackData);
	}
}
