/*
 * Shows the details of one Store passed in the fragment arguments, and offers dialing the store
 * and opening driving directions. onCreate reads the Store, onCreateView inflates the layout and
 * wires the two click handlers, and onResume fills the views and reports a page view. populateView
 * does nothing when no store was passed or after onDestroyView has cleared mRootView. Each section
 * of the layout is hidden when the matching store data is missing.
 */
package com.hm.features.storelocator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;

import java.util.ArrayList;
import java.util.Locale;

public class StoreDetailsFragment extends HMFragment implements TealiumPage
{
  /**
   * Argument key under which the caller puts a Serializable Store; without it mStore stays null
   * and populateView fills nothing.
   */
  public static final String EXTRA_STORE       = "com.hm.features.store.storedetailsactivity.extra_store";
  private static final String PAGE_CATEGORY = "STORELOCATOR";
  private static final String PAGE_ID = "H&M Storelocator : Details";
  private View                mRootView;
  private Store               mStore;

  @Override
  public void onResume()
  {
    super.onResume();

    // Runs after onCreateView has set mRootView, so the views it fills exist.
    populateView();
    trackPageView(PAGE_ID, PAGE_CATEGORY);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle arguments = getArguments();

    if (arguments != null)
    {
      // The cast requires the value to be a Store; any other Serializable under this key throws
      // ClassCastException.
      mStore = (Store) arguments.getSerializable(EXTRA_STORE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mRootView = inflater.inflate(R.layout.store_details, container, false);
    initView(mRootView);

    clearActionBarButtons();

    return mRootView;
  }

  @Override
  public void onDestroyView()
  {
    // With the root cleared, populateView skips all work until a new view is created.
    mRootView = null;

    super.onDestroyView();
  }

  @Override
  public void onDestroy()
  {
    mStore = null;

    super.onDestroy();
  }

  private void initView(View view)
  {
    view.findViewById(R.id.store_details_viewgroup_directions).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        showDirections();
      }
    });
    view.findViewById(R.id.store_details_viewgroup_call_button).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        callStore();
      }
    });
  }

  private void populateView()
  {
    if (mRootView != null && mStore != null)
    {
      if (mStore.getName() != null)
      {
        ((TextView) mRootView.findViewById(R.id.store_details_textview_name)).setText(mStore.getName());
      }
      else
      {
        mRootView.findViewById(R.id.store_details_textview_name).setVisibility(View.GONE);
      }

      ArrayList<String> openingHours = mStore.getOpeningHours();

      // A display opening date takes precedence: when it is set, the opening date line replaces
      // the hours even if hours exist. Only when there is neither a date nor hours is the whole
      // opening-hours group hidden.
      if (mStore.getDisplayOpeningDate() != null)
      {
        ((TextView) mRootView.findViewById(R.id.store_details_textview_opening_date)).setText(Texts.get(getActivity(), "store.details.opens", mStore.getDisplayOpeningDate()));
        mRootView.findViewById(R.id.store_details_textview_opening_hours).setVisibility(View.GONE);
      }
      else if (openingHours.size() > 0)
      {
        ((TextView) mRootView.findViewById(R.id.store_details_textview_opening_hours)).setText(toLineBrokenString(openingHours));
        mRootView.findViewById(R.id.store_details_textview_opening_date).setVisibility(View.GONE);
      }
      else
      {
        mRootView.findViewById(R.id.store_details_viewgroup_opening_hours).setVisibility(View.GONE);
      }

      ArrayList<String> openingHourExceptions = mStore.getOpeningHourExceptions();

      if (openingHourExceptions.size() > 0)
      {
        ((TextView) mRootView.findViewById(R.id.store_details_textview_opening_hours_exceptions)).setText(toLineBrokenString(openingHourExceptions));
      }
      else
      {
        mRootView.findViewById(R.id.store_details_viewgroup_opening_hours_exceptions).setVisibility(View.GONE);
      }

      ArrayList<StoreConcept> concepts = mStore.getConcepts();
      ArrayList<StoreDepartment> departments = mStore.getDepartments();

      // Concept names come first, then store-level departments, each upper-cased in the default
      // locale and joined by " - ". For example, concepts Ladies and Home with department Kids
      // give "LADIES - HOME - KIDS". Every listed concept and department needs a name, because
      // toUpperCase is called on it directly.
      if (concepts.size() > 0 || departments.size() > 0)
      {
        ArrayList<String> lines = new ArrayList<String>();

        for (StoreConcept concept : concepts)
        {
          lines.add(concept.getName().toUpperCase(Locale.getDefault()));
        }

        for (StoreDepartment department : departments)
        {
          lines.add(department.getName().toUpperCase(Locale.getDefault()));
        }

        ((TextView) mRootView.findViewById(R.id.store_details_textview_departments)).setText(toHyphenatedString(lines));
      }
      else
      {
        mRootView.findViewById(R.id.store_details_viewgroup_departments).setVisibility(View.GONE);
      }

      ArrayList<String> address = mStore.getAddress();
      View directionsGroup = mRootView.findViewById(R.id.store_details_viewgroup_directions);
      TextView addressView = ((TextView) mRootView.findViewById(R.id.store_details_textview_address));

      // Without address lines the directions button is hidden too, even though the route itself is
      // built from coordinates.
      if (address.size() > 0)
      {
        addressView.setText(toLineBrokenString(address));
      }
      else
      {
        addressView.setVisibility(View.GONE);
        directionsGroup.setVisibility(View.GONE);
      }

      View telephoneGroup = mRootView.findViewById(R.id.store_details_viewgroup_telephone);

      if (mStore.getPhone() != null)
      {
        String phoneNbr;

        // The phone value is split at its first space: "012345 Mon-Fri" gives number "012345" and
        // info "Mon-Fri". With no space, indexOf returns -1 and substring(0, -1) throws. The catch
        // then uses the whole value as the number and leaves the info view as it was.
        try
        {
          int spliceIndex = mStore.getPhone().indexOf(" ");
          phoneNbr = mStore.getPhone().substring(0, spliceIndex);
          String phoneInfo = mStore.getPhone().substring(spliceIndex + 1);
          TextView phoneInfoView = (TextView) mRootView.findViewById(R.id.store_details_textview_telephone_info);
          phoneInfoView.setText(phoneInfo);
          phoneInfoView.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
          phoneNbr = mStore.getPhone();
        }

        ((TextView) mRootView.findViewById(R.id.store_details_textview_telephone)).setText(phoneNbr);
      }
      else
      {
        telephoneGroup.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Puts a newline between items and none after the last, so ["a","b"] gives "a\nb" and an empty
   * list gives an empty string.
   */
  protected String toLineBrokenString(ArrayList<String> lines)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < lines.size(); i++)
    {
      buffer.append(lines.get(i));
      if (i < lines.size() - 1)
      {
        buffer.append("\n");
      }
    }

    return buffer.toString();
  }

  /**
   * Same join as toLineBrokenString but with " - " as the separator, e.g. ["A","B"] gives "A - B".
   */
  protected String toHyphenatedString(ArrayList<String> lines)
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < lines.size(); i++)
    {
      buffer.append(lines.get(i));
      if (i < lines.size() - 1)
      {
        buffer.append(" - ");
      }
    }

    return buffer.toString();
  }

  private void callStore()
  {
    if (mStore.getPhone() != null)
    {
      try
      {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Dials the text shown in the telephone view, that is the part before the first space, not
        // the raw phone value.
        String phoneNbr = ((TextView) mRootView.findViewById(R.id.store_details_textview_telephone)).getText().toString();
        intent.setData(Uri.parse("tel:" + phoneNbr));
        startActivity(intent);
      }
      catch (Throwable t)
      {
        // Reached when no activity can handle the dial intent, among other failures; the user sees
        // an error dialog and the raw phone is logged.
        ErrorDialog.showErrorDialogPopup(getActivity(), "error no app", Texts.get(getActivity(), "error.no.app"), null);
        DebugUtils.error("Error starting Dialer for " + mStore.getPhone(), t);
      }
    }
  }

  private void showDirections()
  {
    try
    {
      // The resource prefix is followed by "latitude,longitude" in float string form, e.g. 59.33
      // and 18.06 give prefix + "59.33,18.06".
      Uri uri = Uri.parse(getString(R.string.driving_directions_url) + mStore.getLatitude() + "," + mStore.getLongitude());

      startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    catch (Throwable t)
    {
      ErrorDialog.showErrorDialogPopup(getActivity(), "error no app", Texts.get(getActivity(), "error.no.app"), null);
      DebugUtils.error("Error starting directions activity for (" + mStore.getLatitude() + "," + mStore.getLongitude() + ")", t);
    }
  }

  @Override
  public void trackPageView(String pageId,
      String pageCategory)
  {
    // A fresh page view is built per call, so each resume reports one view with the fixed id and
    // category.
    TealiumPageView pageView = new TealiumPageView();
    pageView.setPageId(pageId);
    pageView.setPageCategory(pageCategory);
    TealiumUtil.trackPageView(pageView);
  }
}
