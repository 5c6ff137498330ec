/*
 * Turns refinement categories into the ordered list of page components for a department navigation
 * screen. One overload builds a flat list: a USP block, a thick divider, one button per category
 * and a closing thick divider. The other works from a parent category's group info: between two
 * thick dividers it adds a button for each collapsed group and the child categories of each
 * expanded group, and it may then swap the first divider for a view-all entry. Both return an
 * empty list when there is nothing to show.
 */
package com.hm.cms.component.productnavigation;

import android.content.Context;

import com.hm.cms.component.CmsPageComponent;
import com.hm.cms.component.divider.DividerViewModel;
import com.hm.cms.component.usp.UspUtil;
import com.hm.cms.component.usp.UspViewModel;
import com.hm.features.store.productlisting.refine.RefinementCategory;
import com.hm.features.store.productlisting.refine.TinyRefinement;
import com.hm.text.Texts;
import com.hm.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DepartmentNavigationViewModelBuilder {

    /**
     * Number of thick dividers the group-based builder places around the buttons, subtracted
     * before the view-all length check.
     */
    private static final int NUM_DIVIDERS = 2;

    public static List<CmsPageComponent> buildDepartmentViewModels( Context context, Collection<RefinementCategory> componentList ) {
        List<CmsPageComponent> outputList = new ArrayList<>();
        // An empty collection gives an empty list, so no USP block or dividers are shown on their
        // own.
        if ( CollectionUtil.isEmpty( componentList ) ) {
            return outputList;
        }
        UspViewModel uspViewModel = new UspViewModel();
        uspViewModel.setUspModels( UspUtil.getUspModels( context ) );
        outputList.add( 0, uspViewModel );
        outputList.add( DividerViewModel.THICK_DIVIDER );
        for ( RefinementCategory category : componentList ) {
            DepartmentLinkButtonViewModel viewModel = new DepartmentLinkButtonViewModel( category );
            outputList.add( viewModel );
        }
        outputList.add( DividerViewModel.THICK_DIVIDER );
        return outputList;
    }

    public static List<CmsPageComponent> buildDepartmentViewModels( RefinementCategory parentCategory, Context context ) {
        List<CmsPageComponent> outputList = new ArrayList<>();
        if ( parentCategory == null ) {
            return outputList;
        }
        // A parent with no children produces nothing, even when it has group info.
        if( CollectionUtil.isEmpty( parentCategory.getChildren() ) ) {
            return outputList;
        }

        outputList.add( DividerViewModel.THICK_DIVIDER );
        for ( RefinementCategory.GroupInfo info : parentCategory.getGroupInfo() ) {
            if ( info == null ) {
                DepartmentLinkButtonViewModel model = new DepartmentLinkButtonViewModel( info );
                outputList.add( model );
            } else {
                if ( ! info.isExpanded() ) {
                    DepartmentLinkButtonViewModel viewModel = new DepartmentLinkButtonViewModel( info );
                    outputList.add( viewModel );
                }
                else {
                    // An expanded group is replaced by its child categories for that group key,
                    // added in the order they are returned.
                    List<RefinementCategory> children = TinyRefinement.getChildren( parentCategory, info.getKey() );
                    for ( RefinementCategory child : children ) {
                        DepartmentLinkButtonViewModel viewModel = new DepartmentLinkButtonViewModel( child );
                        outputList.add( viewModel );
                    }
                }
            }
        }
        outputList.add( DividerViewModel.THICK_DIVIDER );

        // Replace the top divider with a "view all" item
        boolean orderLengthWarrantsViewAll = (outputList.size() - NUM_DIVIDERS) >= 5;
        // With five buttons the list holds seven entries, and seven minus the two dividers is
        // five, which meets the threshold. Index 0 then becomes a view-all button whose label
        // comes from the texts. A top category gets one whatever the length.
        if ( orderLengthWarrantsViewAll || parentCategory.isTopCategory() ) {
            RefinementCategory copy = parentCategory.createCopyForViewAllItem();
            copy.setLabel( Texts.get( context, "search.result.refine.view.all.title" ) );
            outputList.set( 0, new DepartmentLinkButtonViewModel( copy ) );
        }

        return outputList;
    }
}
