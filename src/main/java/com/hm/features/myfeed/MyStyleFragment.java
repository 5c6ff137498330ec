/*
 * Shows a department-filtered feed of style items, loading it from a web request into a list
 * adapter and switching between a success view and an error view. One isLoading flag is shared by
 * the department spinner, swipe-to-refresh and the initial load, so only one feed request runs at
 * a time. Loaded items are cached in mProducts and the binding is kept across view recreation, so
 * returning to the fragment redraws without refetching. Tapping an item starts a background fetch
 * of its products. When the fetch succeeds, this fragment is replaced by the overlay fragment with
 * a shared-element transition. The adapter is then told the tapped position once the list is
 * rebuilt.
 */
package com.hm.features.myfeed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.hm.R;
import com.hm.app.HMFragment;
import com.hm.databinding.MyStyleFragmentBinding;
import com.hm.features.store.products.FetchDAParser;
import com.hm.features.store.products.Product;
import com.hm.metrics.telium.TealiumUtil;
import com.hm.metrics.telium.trackables.pageviews.TealiumPageView;
import com.hm.navigation.OptionsMenuUtils;
import com.hm.scom.HmRequest;
import com.hm.scom.HmResponse;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MyStyleFragment extends HMFragment implements MyStyleAdapter.OpenOverlayListener {

    private static final String PAGE_CATEGORY = "STYLE";
    private static final String PAGE_ID = "My Style";

    /**
     * Kept so onDestroyView can cancel a feed request that is still pending.
     */
    private HmRequest mHmRequest;

    private MyStyleFragmentBinding mDataBinding;
    /**
     * Set before each feed request and cleared in its response callback; the spinner and refresh
     * listeners do nothing while it is true.
     */
    private boolean isLoading = false;
    private MyStyleUtil mMyStyleUtil;
    /**
     * Survives onDestroyView, so a recreated view reuses the last loaded items instead of
     * reloading.
     */
    private List<MyStyleItemModel> mProducts;
    private FetchStyleWithProductsAsync mFetchStyleWithProductsAsync;
    /**
     * Adapter position of the item whose overlay was opened; it is applied to the next adapter
     * built and then cleared.
     */
    private Integer mTransitionAdapterPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is built only once per fragment instance. On later calls, such as after the
        // overlay is popped, the existing view tree and listeners are returned again.
        if (mDataBinding == null) {
            mDataBinding = MyStyleFragmentBinding.inflate(inflater, container, false);
            mMyStyleUtil = new MyStyleUtil(getActivity());

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.my_style_department_spinner_item, mMyStyleUtil.getDepartmentLabels());
            adapter.setDropDownViewResource(R.layout.my_style_department_spinner_item);

            mDataBinding.mystyleDepartmentSpinner.setAdapter(adapter);
            // The saved selection is applied before the listener is attached. The listener also
            // ignores the saved position, so restoring it never triggers a reload.
            mDataBinding.mystyleDepartmentSpinner.setSelection(mMyStyleUtil.getSavedDepartment());
            mDataBinding.mystyleDepartmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Reloads only when the chosen department differs from the saved one. The
                    // saved index is updated as soon as the request is sent, before any response
                    // arrives.
                    if (!isLoading && position != mMyStyleUtil.getSavedDepartment()) {
                        isLoading = true;
                        showLoadingSpinnerWithoutDelay();
                        mDataBinding.mystyleSuccessContainer.setVisibility(View.GONE);

                        loadData(MyStyleUtil.DEPARTMENT_IDENTIFIERS[position], false);
                        mMyStyleUtil.setSavedDepartment(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing
                }
            });

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

            mDataBinding.myStyleFeedList.setLayoutManager(mLayoutManager);
            // Pull-to-refresh sends true as the CustomerRefresh header value. A pull made while a
            // load is running is ignored, and that load's callback later stops the refresh
            // indicator.
            mDataBinding.mystyleSwipeToRefresh.setOnRefreshListener(() -> {
                if (!isLoading) {
                    isLoading = true;

                    int position = mDataBinding.mystyleDepartmentSpinner.getSelectedItemPosition();
                    loadData(MyStyleUtil.DEPARTMENT_IDENTIFIERS[position], true);
                }
            });
        }

        setupLoadingSpinner(mDataBinding.getRoot(), R.id.mystyle_loading_spinner);
        trackPageView();

        return mDataBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads the saved department only when nothing is cached; otherwise it rebuilds the list
        // from the cached items.
        if (mProducts == null || mProducts.isEmpty()) {
            isLoading = true;
            showLoadingSpinnerWithoutDelay();
            loadData(MyStyleUtil.DEPARTMENT_IDENTIFIERS[mMyStyleUtil.getSavedDepartment()], false);
        } else {
            onDataSuccessfullyLoaded(mProducts);
        }
    }

    /**
     * Sends the feed request for a department with a CustomerRefresh header of "true" or "false".
     * The app-selected environment header is added only when non-empty. The parser is kept in the
     * closure so the callback can read its products.
     */
    private void loadData(String department, Boolean CustomerRefresh) {
        MyFeedParser parser = new MyFeedParser(getActivity());
        String url = MyFeedUrlUtil.getMyFeedUrl(getActivity(), department);
        Pair<String, String> customerRefresh = new Pair<>("CustomerRefresh", CustomerRefresh.toString());
        HmRequest.Builder hmRequestBuilder = new HmRequest.Builder(getActivity()).get().url(url).parser(parser).serviceType(WebService.SERVICE_TYPE_NORMAL).customHeader(customerRefresh);

        String appSelectedEnvHeader = MyFeedUrlUtil.getAppSelectedEnvHeader(getActivity());
        if (!TextUtils.isEmpty(appSelectedEnvHeader)) {
            hmRequestBuilder.customHeader(Pair.create(getActivity().getString(R.string.http_header_app_selected_env), appSelectedEnvHeader));
        }

        mHmRequest = hmRequestBuilder.create();
        mHmRequest.enqueue(response -> {
            // A response that arrives after the fragment is detached is dropped without clearing
            // isLoading.
            if (getActivity() != null) {
                isLoading = false;
                if (mDataBinding.mystyleSwipeToRefresh.isRefreshing()) {
                    mDataBinding.mystyleSwipeToRefresh.setRefreshing(false);
                }

                if (response.isSuccess()) {
                    mProducts = parser.getProducts();
                    onDataSuccessfullyLoaded(mProducts);
                } else {
                    DebugUtils.log("Failed to load data for mystyle.");

                    // The same department and refresh flag are passed on so that a retry repeats
                    // this exact request.
                    onDataLoadFailure(department, CustomerRefresh);
                }
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        OptionsMenuUtils.addBagMenuItem(getActivity(), menu);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only pending work is cancelled; mProducts and the binding are kept for when the view is
        // shown again.
        if (mHmRequest != null) {
            mHmRequest.cancel();
            mHmRequest = null;
        }

        if (mFetchStyleWithProductsAsync != null) {
            mFetchStyleWithProductsAsync.cancel(true);
            mFetchStyleWithProductsAsync = null;
        }
    }

    /**
     * A new adapter is built on every successful load or redraw. A pending transition position is
     * handed over once and the exit transition is cleared, so the Fade set when opening the
     * overlay is not reused later.
     */
    private void onDataSuccessfullyLoaded(List<MyStyleItemModel> products) {
        MyStyleAdapter adapter = new MyStyleAdapter(getActivity(), products, mMyStyleUtil, this);
        if (mTransitionAdapterPosition != null) {
            adapter.setTransitionAdapterPosition(mTransitionAdapterPosition);
            setExitTransition(null);
            mTransitionAdapterPosition = null;
        }
        mDataBinding.myStyleFeedList.setAdapter(adapter);
        mDataBinding.errorPageContainer.setVisibility(View.GONE);
        mDataBinding.mystyleSuccessContainer.setVisibility(View.VISIBLE);
        hideLoadingSpinner();
    }

    private void onDataLoadFailure(String department, Boolean CustomerRefresh) {
        mDataBinding.mystyleSuccessContainer.setVisibility(View.GONE);
        mDataBinding.errorPageContainer.setVisibility(View.VISIBLE);
        mDataBinding.setHandler(new MyStyleFragmentHandler(department, CustomerRefresh));
        hideLoadingSpinner();

        // Applies the newly set handler at once so the retry button works as soon as the error
        // view is visible.
        mDataBinding.executePendingBindings();
    }

    public class MyStyleFragmentHandler {
        private String department;
        private Boolean refresh;

        public MyStyleFragmentHandler(String department, Boolean refresh) {
            this.department = department;
            this.refresh = refresh;
        }

        /**
         * Hides the error view and repeats the failed request with its stored arguments.
         */
        public void onErrorTryAgain(View v) {
            showLoadingSpinnerWithoutDelay();
            mDataBinding.errorPageContainer.setVisibility(View.GONE);

            loadData(department, refresh);
        }
    }

    /**
     * Remembers the tapped position for the return trip, then fetches the item's products in the
     * background before showing the overlay.
     */
    @Override
    public void openOverlay(MyStyleItemModel myStyleItemModel, int position, View view, String primaryImageUrl) {
        showLoadingSpinnerWithoutDelay();
        mTransitionAdapterPosition = position;
        mFetchStyleWithProductsAsync = new FetchStyleWithProductsAsync(this, myStyleItemModel, view, primaryImageUrl);
        mFetchStyleWithProductsAsync.execute();

    }

    /**
     * Static, and holds the fragment and shared view only weakly, so a running fetch does not keep
     * them alive.
     */
    private static class FetchStyleWithProductsAsync extends AsyncTask<Object, Void, List<Product>> {

        private WeakReference<MyStyleFragment> mMyStyleFragmentReference;
        private WeakReference<View> mSharedViewReference;
        private MyStyleItemModel mMyStyleItemModel;
        private String mImageUrl;

        FetchStyleWithProductsAsync(MyStyleFragment myStyleFragment, MyStyleItemModel myStyleItemModel, View sharedView, String primaryImageUrl) {
            mMyStyleFragmentReference = new WeakReference<>(myStyleFragment);
            mSharedViewReference = new WeakReference<>(sharedView);
            mMyStyleItemModel = myStyleItemModel;
            mImageUrl = primaryImageUrl;
        }

        @Override
        protected List<Product> doInBackground(Object[] params) {
            MyStyleFragment myStyleFragment = mMyStyleFragmentReference.get();
            if (myStyleFragment == null || myStyleFragment.getActivity() == null) {
                return null;
            }

            FetchDAParser parser = new FetchDAParser(myStyleFragment.getActivity());
            HmResponse response = new HmRequest.Builder(myStyleFragment.getActivity()).get().service(WebService.Service.PRODUCTS_FETCH_DA).serviceArguments(FetchDAParser.parameterListToString(mMyStyleItemModel.getStyleWithArticlesIds()), false).parser(parser).create().execute();

            // The fragment may have been released while the request was running
            MyStyleFragment currentFragment = mMyStyleFragmentReference.get();
            if (currentFragment != null && currentFragment.getActivity() != null && response.isSuccess() && !parser.getProducts().isEmpty()) {
                return parser.getProducts();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Product> products) {

            MyStyleFragment myStyleFragment = mMyStyleFragmentReference.get();
            View sharedView = mSharedViewReference.get();

            // If the fragment, its activity or the shared view has gone, the result is dropped and
            // the loading spinner is left as it is.
            if (myStyleFragment == null || myStyleFragment.getActivity() == null || sharedView == null) {
                DebugUtils.log("Fragment or shared view was null after async finishied. Do nothing.");
                return;
            }

            if (products != null) {
                myStyleFragment.hideLoadingSpinner();
                // The fetched products are stored on the shared item model before it is parceled
                // into the overlay's arguments.
                mMyStyleItemModel.setStyleWithArticlesProducts(products);

                // Bounds, transform and image-matrix changes run together so the shared image
                // moves and rescales in one animation.
                TransitionSet set = new TransitionSet();
                set.setOrdering(TransitionSet.ORDERING_TOGETHER);

                set.addTransition(new ChangeBounds())
                        .addTransition(new ChangeTransform())
                        .addTransition(new ChangeImageTransform());

                MyStyleStyleWithOverlayFragment myStyleStyleWithOverlayFragment = new MyStyleStyleWithOverlayFragment();
                myStyleStyleWithOverlayFragment.setSharedElementEnterTransition(set);
                myStyleFragment.setExitTransition(new Fade());

                Bundle bundle = new Bundle();
                bundle.putParcelable("stylewithOverlayKey", mMyStyleItemModel);
                bundle.putString("stylewithOverlayURLKey", mImageUrl);
                myStyleStyleWithOverlayFragment.setArguments(bundle);


                // Replaces the content frame with the overlay and adds the change to the back
                // stack, so Back returns here. The shared view is paired with a transition name
                // built from a fixed prefix and the main article code.
                myStyleFragment.getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addSharedElement(sharedView, "mystyleStylewithImageTransition" + mMyStyleItemModel.getMainArticle().getArticleCode())
                        .replace(R.id.content_frame, myStyleStyleWithOverlayFragment, MyStyleStyleWithOverlayFragment.class.getSimpleName())
                        .addToBackStack(null)
                        .commit();
            } else {
                DebugUtils.log("Failed to fetch style with products in Mystyle.");
                myStyleFragment.hideLoadingSpinner();
                // A null result shows a general error toast and leaves the feed on screen.
                Toast.makeText(myStyleFragment.getActivity(), Texts.get(myStyleFragment.getActivity(), "general.something.wrong"), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Sends the page id and category as a page view; onCreateView calls it each time the view is
     * handed out.
     */
    public void trackPageView() {
        TealiumPageView pageView = new TealiumPageView();
        pageView.setPageId(PAGE_ID);
        pageView.setPageCategory(PAGE_CATEGORY);
        TealiumUtil.trackPageView(pageView);
    }
}
