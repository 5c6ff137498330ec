/*
 * Lets the user choose a market. On create it fetches the market list on a worker thread through
 * MarketsParser, then builds the rows on the UI thread, pinning the current market and
 * device-country suggestions at the top. Choosing a market either finishes at once when it is
 * already set, or asks first and then applies it on another worker thread. That thread runs
 * lifecycle tasks around storing the new locale, tracks the change and finishes. mResult carries
 * the outcome into finish(), and mStartup chooses between the no-internet screen and an error
 * dialog when applying fails.
 */
package com.hm.settings.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.hm.R;
import com.hm.app.HMError;
import com.hm.app.HMFragment;
import com.hm.app.HMWarning;
import com.hm.app.LifeCycleTasks;
import com.hm.app.MainActivity;
import com.hm.login.UserInfo;
import com.hm.metrics.telium.GlobalTrackingData;
import com.hm.metrics.telium.Tealium;
import com.hm.metrics.telium.trackables.TealiumPage;
import com.hm.scom.HmRequest;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.MarketChangeUtil;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.LoadingSpinnerDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.util.Locale;

public class MarketSelectorFragment extends HMFragment implements TealiumPage,
    Market.MarketSelectedListener {

  /**
   * Read from fragment arguments when hosted in MainActivity, or from the intent extras when
   * hosted in MarketSelectorActivity.
   */
  public static final String EXTRA_STARTUP = "extra_startup";

  private boolean mStartup;
  private int mResult;

  /**
   * Any other host activity counts as not startup.
   */
  private boolean getStartupValue() {
    if (getActivity() instanceof MainActivity) {
      return getArguments().getBoolean(EXTRA_STARTUP, false);
    } else if (getActivity() instanceof MarketSelectorActivity) {
      return getActivity().getIntent().getBooleanExtra(EXTRA_STARTUP, false);
    }
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mStartup = getStartupValue();

    // Defaults to canceled, so leaving without applying a market reports RESULT_CANCELED.
    mResult = Activity.RESULT_CANCELED;

    // Loading starts in onCreate, before the view exists; the worker applies results only when
    // both the activity and the view are present.
    updateData();
  }

  @Override
  protected void finish() {
    if (getActivity() == null) {
      return;
    }

    // A successful change in MainActivity finishes the whole activity; any other result only
    // closes this fragment, passing the result along.
    if (getActivity() instanceof MainActivity) {
      if (mResult == Activity.RESULT_OK) {
        getActivity().finish();
      } else {
        ((MainActivity) getActivity()).finishFragment(mResult);
      }
    } else if (getActivity() instanceof MarketSelectorActivity) {
      getActivity().setResult(mResult);
      getActivity().finish();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.market_selector, container, false);

    clearActionBarButtons();
    return rootView;
  }

  private void updateData() {

    LoadingSpinnerDialog.showLoadingSpinnerDialog(getActivity(), Texts.get(getActivity(), "general.loading"));

    // The request blocks, so it runs off the main thread.
    Thread parseThread = new Thread(() -> {

        MarketsParser marketsParser = new MarketsParser(getActivity());

        HmRequest request = new HmRequest.Builder(getActivity()).get()
            .service(WebService.Service.MARKET_SELECTOR)
            .parser(marketsParser)
            .create();

        int status = request.execute().getStatus();
        HMError error = marketsParser.getError();

        if (getActivity() != null && getView() != null) {
          // Connection failure takes priority over a parser error, and only a clean parse fills
          // the list; a warning status still shows the list and then adds a dialog.
          if (status == HmRequest.STATUS_FAIL) {
            ErrorDialog.showNoConnectionToServerPopupAndFinish(getActivity());
          } else if (error != null) {
            ErrorDialog.showSmartErrorDialog(getActivity(), error, true);
          } else {
            View[] views = marketsParser.getViews();
            updateView(views);
          }

          if (status == HmRequest.STATUS_WARNING) {
            ErrorDialog.showErrorDialog(getActivity(), HMWarning.getMessage(getActivity()), HMWarning.getMessage(getActivity()), null);
          }

          LoadingSpinnerDialog.dismissProgressDialog();
        }
      }
    );

    parseThread.start();

  }

  /**
   * Markets are added inside their regions in parse order, then copies are prepended as suggestion
   * and current-market sections. Example: items [Europe, A(SE, current), B(DE)] with device
   * country DE give [Current header, A copy, Suggestions header, B copy, Europe, A, B].
   */
  private void updateView(final View[] items) {
    if (getActivity() == null || getView() == null) {
      return;
    }

    // The stored and device locale values are read here, before the work is posted to the UI
    // thread.
    String currentLocale = LocalizationFramework.getLocale(getActivity());
    String currentName = LocalizationFramework.getLocaleName(getContext());
    String currentCountry = LocalizationFramework.getLocaleCountry(getActivity());
    String localizedCountry = LocalizationFramework.getDeviceLocale().getCountry();

    runOnUiThread(() -> {

        final LinearLayout root = (LinearLayout) getView().findViewById(R.id.market_selector_listview);

        LinearLayout.LayoutParams regionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        regionParams.bottomMargin = 1;

        regionParams.setMargins(getResources().getDimensionPixelSize(R.dimen.market_selector_region_text_margin), 0, 0, 0);

        LinearLayout.LayoutParams marketParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        // Leaves a one-pixel gap below each market row.
        marketParams.bottomMargin = 1;

        Market currentMarket = null;
        Market localizedMarket = null;

        int idx = 0;
        for (View vw : items) {
          if (vw instanceof Market) {
            ((Market) vw).setMarketSelectedListener(MarketSelectorFragment.this);
            // The current market must match both the stored locale and the stored display name.
            if (((Market) vw).getLocale().equals(currentLocale) && ((Market) vw).getName()
                .equals(currentName)) {
              ((Market) vw).setCurrent();
              currentMarket = (Market) vw;
            } else if (((Market) vw).getCountryCode()
                .equalsIgnoreCase(currentCountry)) {
              localizedMarket = (Market) vw;
            }

            // Markets of the device's country are also suggested at the top of the list
            if (((Market) vw).getCountryCode().equalsIgnoreCase(localizedCountry)) {
              // A view can have only one parent, so the suggestion is a copy and the original
              // still appears under its region.
              Market marketCopy = new Market(getActivity(), (Market) vw);
              marketCopy.setMarketSelectedListener(MarketSelectorFragment.this);
              root.addView(marketCopy, idx, marketParams);
              idx++;
            }

            root.addView(vw, marketParams);

          } else {
            root.addView(vw, regionParams);
          }

        }

        // idx counts the suggestions inserted, so a header is added only when there is at least
        // one.
        if (idx > 0) {
          // Add a suggestions region header if it was used
          TextView suggestionsRegion = new Region(getActivity(), Texts.get(getActivity(), "market.selector.suggestions"));
          root.addView(suggestionsRegion, 0, regionParams);
        }

        // The current section is inserted at index 0 after the suggestions, so it ends up above
        // them.
        if (currentMarket != null) {
          Market currentMarketCopy = new Market(getActivity(), currentMarket);

          currentMarketCopy.setMarketSelectedListener(this);
          currentMarketCopy.setCurrent();
          root.addView(currentMarketCopy, 0, marketParams);

          if (localizedMarket != null) {
            Market localizedMarketCopy = new Market(getActivity(), localizedMarket);
            localizedMarketCopy.setMarketSelectedListener(this);
            root.addView(localizedMarketCopy, 1, marketParams);
          }

          TextView currentRegion = new Region(getActivity(), Texts.get(getActivity(), "market.selector.current.market"));
          root.addView(currentRegion, 0, regionParams);
        }


      }

    );
  }

  @Override
  public void onMarketSelected(final Market newMarket) {

    // Reselecting the active market finishes with the default canceled result.
    if (isMarketAlreadySet(newMarket)) {
      finish();
      return;
    }

    // Confirmation is asked only when a country is already stored and a remember-me key exists;
    // otherwise the yes/no question is shown.
    final boolean oldValueAvailable = LocalizationFramework.getLocaleCountry(getActivity()) != null
        && UserInfo.getRememberMeKey(getActivity()) != null;

    if (oldValueAvailable) {

      ConfirmMarketSwitchDialogBuilder builder = new ConfirmMarketSwitchDialogBuilder(getActivity());

      builder.setPositiveButtonOnClickListener((dialog, which) -> applyMarket(newMarket));

      AlertDialog dialog = builder.create();
      dialog.show();
    } else {

      // Sets the JVM default locale to the device locale before the question text is built; the
      // "no" action calls applyLocale.
      Locale.setDefault(LocalizationFramework.getDeviceLocale());

      String questionMessage = Texts.get(getActivity(), "market.selector.set.market.question", newMarket.getName());

      QuestionDialog.showYesNoDialog(getActivity(), questionMessage, () -> applyMarket(newMarket),
          () -> LocalizationFramework.applyLocale(getActivity()));
    }
  }

  /**
   * The spinner and cache reset happen on the calling thread, and the locale switch runs on a
   * worker thread.
   */
  private void applyMarket(final Market newMarket) {

    LoadingSpinnerDialog.showLoadingSpinnerDialog(getActivity(), Texts.get(getActivity(), "general.loading"));

    MainActivity.clearFragmentCache();

    Thread thread = new Thread(() -> {

        String oldCountry = LocalizationFramework.getLocaleCountry(getActivity());

        // True when the country is unchanged, compared without regard to case: stored "se" and new
        // "SE" give true.
        boolean avoidForcedLogout =
            oldCountry != null && oldCountry.equalsIgnoreCase(newMarket.getCountryCode());

        // Order matters: the before-hook, then the new locale is stored, then the after-hook,
        // which reports the status.
        LifeCycleTasks.runBeforeLocaleChanged(getActivity(), avoidForcedLogout);

        LocalizationFramework.storeLocale(getActivity(), newMarket.getLocale(),
            newMarket.getName(),
            newMarket.getCountryCode(),
            newMarket.getLanguageCode());

        int status = LifeCycleTasks.runAfterLocaleChanged(getActivity(), avoidForcedLogout);

        // A site error returns here, with no dialog and no finish from this method.
        if (status == HmRequest.STATUS_SITE_ERROR) {
          return;
        } else if (status != HmRequest.STATUS_OK) {
          LoadingSpinnerDialog.dismissProgressDialog();

          // At startup, failure leads to the no-internet screen instead of an error dialog.
          if (mStartup) {
            LifeCycleTasks.startNoInternetActivity(getActivity());
          } else {
            String textKey = "error.force.close";

            ErrorDialog.showErrorDialog(getActivity(), Texts.get(getActivity(), textKey), Texts.get(getActivity(), textKey),
                () -> {
                  mResult = Activity.RESULT_CANCELED;
                  finish();
                });
          }
          return;
        }

        LoadingSpinnerDialog.dismissProgressDialog();

        // Tracking and analytics run only after the locale change succeeded.
        trackSelection(oldCountry, newMarket);

        Analytics.trackAction("change_market", GlobalTrackingData.getDataAsMap(getActivity()));

        MarketChangeUtil.handleMarketChange(getActivity());

        // Set before finish(), so MainActivity closes entirely.
        mResult = Activity.RESULT_OK;
        finish();
      }
    );
    thread.start();
  }

  /**
   * A missing old country is sent as an empty string.
   */
  private void trackSelection(String old, Market newMarket) {
    Tealium.Event.MARKET_SELECTED.withParam("event_id", "Selected Market")
        .withParam("event_category", "Selected Market")
        .withParam("event_locale_old", old == null ? "" : old)
        .withParam("event_locale", newMarket.getCountryCode())
        .track();
  }

  /**
   * All three stored values must be non-null and equal to the market's values, compared
   * case-sensitively, unlike the country check in applyMarket.
   */
  private boolean isMarketAlreadySet(Market market) {

    final String countryCode = LocalizationFramework.getLocaleCountry(getActivity());
    final String languageCode = LocalizationFramework.getLocaleLanguage(getActivity());
    final String locale = LocalizationFramework.getLocaleName(getContext());

    return countryCode != null
        && languageCode != null
        && locale != null
        && countryCode.equals(market.getCountryCode())
        && languageCode.equals(market.getLanguageCode())
        && locale.equals(market.getName());
  }
}
