/*
 * Shows one department or group entry as a clickable row. loadModel stores the view model,
 * installs a click handler and puts the display name into the title text view found in
 * onFinishInflate. A click takes one of three paths: a view-all category whose parent is not a top
 * category calls the ViewAllListener, a group opens the products link with its group key in a
 * bundle, and any other category opens the products link with the department path appended.
 * Inflation must finish, and setViewAllListener should be called, before a model is loaded and
 * clicked.
 */
package com.hm.cms.component.productnavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.features.store.productlisting.cms.departments.ViewAllListener;
import com.hm.navigation.Router;

public class DepartmentLinkButtonView extends LinearLayout implements CmsPageComponentView<DepartmentLinkButtonViewModel> {

    private TextView mDepartmentNameTextView;
    private ViewAllListener mViewAllListener;
    private DepartmentLinkButtonViewModel mDepartmentLinkButtonViewModel;

    public DepartmentLinkButtonView(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound once here because loadModel writes into this view; a model loaded before inflation
        // finishes would have no text view to use.
        mDepartmentNameTextView = (TextView) findViewById( R.id.search_result_refine_item_textview_title );
    }

    public void setViewAllListener( ViewAllListener viewAllListener ) {
        mViewAllListener = viewAllListener;
    }

    @Override
    public void loadModel( final DepartmentLinkButtonViewModel departmentLinkButtonViewModel ) {
        mDepartmentLinkButtonViewModel = departmentLinkButtonViewModel;
        setupClickListener( mDepartmentLinkButtonViewModel );
        mDepartmentNameTextView.setText( mDepartmentLinkButtonViewModel.getDisplayName() );
    }

    @Override
    public DepartmentLinkButtonViewModel getModel() {
        return mDepartmentLinkButtonViewModel;
    }

    private void setupClickListener( final DepartmentLinkButtonViewModel departmentLinkButtonViewModel ) {
        this.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // isGroup is checked first because a group model holds no category, so getCategory
                // would return null for it.
                if (! departmentLinkButtonViewModel.isGroup() && departmentLinkButtonViewModel.getCategory().isVirtualViewAllCategory() &&
                    !departmentLinkButtonViewModel.getCategory().getParent().isTopCategory()) {
                    mViewAllListener.onViewAll();
                }
                else if ( departmentLinkButtonViewModel.isGroup() ){
                    String groupKey = departmentLinkButtonViewModel.getGroupKey();
                    Bundle bundle = new Bundle();
                    bundle.putString( "arg_group_key", groupKey );
                    Router.gotoLink( buildBridgeLink(), bundle, getContext() );
                }
                else {
                    // The department path is appended straight onto the products link string, with
                    // no separator added between them.
                    Router.gotoLink( buildBridgeLinkTail( departmentLinkButtonViewModel ), getContext() );
                }
            }
        } );
    }

    private String buildBridgeLink() {
        return getContext().getString( R.string.router_link_products );
    }

    private String buildBridgeLinkTail( DepartmentLinkButtonViewModel viewModel ) {
        return buildBridgeLink() + viewModel.getDepartmentPath();
    }
}
