/*
 * Holds the refinement state for a product listing: a category tree kept in a TinyRefinement, the
 * category the user is currently in, an optional list of several chosen categories and an optional
 * path taken from a bridge link. Selection flags live on the tree nodes themselves. Replacing the
 * tree through setRefinementCategories therefore collects the selected ids first, swaps the tree,
 * marks the matching nodes again and looks the current category up by id.
 * getProductListingRefinementQuery turns whichever of the three sources is set into the listing's
 * query string.
 */
package com.hm.features.store.productlisting.refine;

import com.hm.utils.CollectionUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Refinement implements Serializable
{

	private static final String CATEGORY_FILTER_QUERY_DELIMITER = ",";
	private static final long serialVersionUID = 1157864870244590094L;

	private TinyRefinement mTinyRefinement;

	private String mCurrentCategoryPathFromHmBridgeLink;


	/**
	 * Points at a node of the TinyRefinement tree, or at a view-all copy of one. It is looked up
	 * again by id whenever the tree is replaced, so it does not keep pointing at a node of the old
	 * tree.
	 */
	private RefinementCategory mCurrentRefinementCategory;
	/**
	 * When non-empty, this list takes precedence over the current category when the query is
	 * built.
	 */
	private List<RefinementCategory> mRefinementCategories;

	public Refinement()
	{
		mTinyRefinement = new TinyRefinement();
	}

	public RefinementCategory getCurrentRefinementCategory()
	{
		return mCurrentRefinementCategory;
	}

	public void setCurrentRefinementCategory(RefinementCategory refinementCategory)
	{
		this.mCurrentRefinementCategory = refinementCategory;
	}

	public void setMultipleCategories(List<RefinementCategory> categories)
	{
		this.mRefinementCategories = categories;
	}

	public RefinementCategory getInitialTopRefinementFromName(String name)
	{
		return mTinyRefinement.getInitialTopRefinementFromName(name);
	}

	public void setRefinementCategorySelected(RefinementCategory refinementCategory)
	{
		// The flag is set on the node inside the tree, not on the argument, which may be a copy.
		final Collection<RefinementCategory> tree = mTinyRefinement.getRefinementCategories();
		setSelected(tree, refinementCategory);
	}

	/**
	 * Matches on both id and name. A match ends only the scan of the current level; each
	 * non-matching sibling is searched recursively through its children.
	 */
	private void setSelected(Collection<RefinementCategory> categories, RefinementCategory refinementCategory)
	{
		final Iterator<RefinementCategory> it = categories.iterator();

		while (it.hasNext())
		{
			final RefinementCategory category = it.next();

			if (category.getId().equals(refinementCategory.getId()) && category.getName().equals(refinementCategory.getName()))
			{
				category.setSelected(true);
				break;
			}
			else
			{
				setSelected(category.getChildren(), refinementCategory);
			}

		}

	}

	public List<RefinementCategory> getRefinementCategories()
	{
		// Copies the top-level list, so callers can reorder or add to it without touching the
		// tree. The category objects themselves are shared.
		return new ArrayList<RefinementCategory>(mTinyRefinement.getRefinementCategories());
	}

	public void setRefinementCategories(List<RefinementCategory> inRefinementCategories)
	{
		// Selection flags are read from the old tree before it is replaced, because the new nodes
		// arrive unselected or with their own flags.
		ArrayList<String> allSelectedIds = getAllSelectedIds();
		mTinyRefinement.setRefinementCategories(inRefinementCategories);
		if (inRefinementCategories != null)
		{
			reapplyAllSelectedIds(allSelectedIds);
		}
		// Runs even when the new tree is null, so the current category is re-resolved against
		// whatever the TinyRefinement now holds.
		reapplyCurrentRefinementCategory();
	}

	/**
	 * Only the tree and the current category are reset. The multiple-category list and the
	 * bridge-link path are kept, so a query can still be built from them afterwards.
	 */
	public void clearAll()
	{
		mTinyRefinement.clear();
		this.mCurrentRefinementCategory = null;
	}

	public void clearAllSelectedStates()
	{
		final List<RefinementCategory> categories = mTinyRefinement.getRefinementCategories();

		for (RefinementCategory category : categories)
		{
			resetSelectedState(category);
		}
	}

	public RefinementCategory getRefinementCategoryFromId(String id)
	{
		return mTinyRefinement.getRefinementCategoryFromId(id);
	}

	private void resetSelectedState(RefinementCategory category)
	{
		category.setSelected(false);

		final List<RefinementCategory> children = category.getChildren();
		for (RefinementCategory child : children)
		{
			resetSelectedState(child);
		}
	}

	/**
	 * Depth-first, parent before children, so the ids come out in root-to-leaf order along each
	 * selected branch.
	 */
	private ArrayList<String> getAllSelectedIds()
	{
		final ArrayList<String> allSelected = new ArrayList<String>();
		final List<RefinementCategory> refinementCategories = mTinyRefinement.getRefinementCategories();
		for (RefinementCategory refinementCategory : refinementCategories)
		{
			saveSelectedId(refinementCategory, allSelected);
		}
		return allSelected;
	}

	private void saveSelectedId(RefinementCategory category, ArrayList<String> allSelected)
	{
		if (category.isSelected())
		{
			allSelected.add(category.getId());
		}
		List<RefinementCategory> children = category.getChildren();
		for (RefinementCategory child : children)
		{
			saveSelectedId(child, allSelected);
		}

	}

	/**
	 * Walks down one level per id: the first id is searched among the top-level nodes, the second
	 * among the children of that match, and so on. For ids [a, b], b is marked only if it is a
	 * child of a.
	 */
	private void reapplyAllSelectedIds(List<String> allSelectedIds)
	{

		List<RefinementCategory> refinementCategories = mTinyRefinement.getRefinementCategories();
		for (int i = 0; i < allSelectedIds.size(); i++)
		{
			RefinementCategory category = setSelected(refinementCategories, allSelectedIds.get(i));
			refinementCategories = category.getChildren();
		}

	}

	/**
	 * Searches only the given level, with no recursion. When nothing matches, it returns a fresh
	 * empty category, whose empty children list makes every later id in reapplyAllSelectedIds
	 * match nothing.
	 */
	private RefinementCategory setSelected(Collection<RefinementCategory> categories, String id)
	{
		final Iterator<RefinementCategory> iterator = categories.iterator();

		while (iterator.hasNext())
		{
			final RefinementCategory refinementCategory = iterator.next();

			if (refinementCategory.getId().equals(id))
			{
				refinementCategory.setSelected(true);

				return refinementCategory;
			}
		}

		return new RefinementCategory();
	}

	/**
	 * Precedence is: the multiple-category list, then the current category's path, then the
	 * bridge-link path. Null is returned when none is set.
	 */
	public String getProductListingRefinementQuery()
	{
		String productListingQuery = null;

		if (!CollectionUtil.isEmpty(mRefinementCategories))
		{
			productListingQuery = getProductListingQueryFromCategories(mRefinementCategories);
		}
		else if (mCurrentRefinementCategory != null
				&& mCurrentRefinementCategory.getPath() != null)
		{
			try
			{
				// Only this branch URL-encodes, e.g. "men/shirts" becomes "men%2Fshirts". The
				// joined multi-category paths and the bridge-link path are returned as they are.
				productListingQuery = URLEncoder.encode(mCurrentRefinementCategory.getPath(), "UTF-8");
			}
			catch (UnsupportedEncodingException ex)
			{
				// Ignored...
			}
		}
		else if (mCurrentCategoryPathFromHmBridgeLink != null)
		{
			productListingQuery = mCurrentCategoryPathFromHmBridgeLink;
		}

		return productListingQuery;
	}

	/**
	 * Skips categories with a null path and puts the delimiter only between kept paths. For paths
	 * "a", null and "c" the result is "a,c". If every path is null, the result is an empty string
	 * rather than null.
	 */
	private String getProductListingQueryFromCategories(List<RefinementCategory> selectedCategories)
	{
		// get the query string with ',' between path if its multiple
		StringBuilder queryStringBuilder = new StringBuilder();
		boolean firstEntryQueryStringBuilder = true;
		for (RefinementCategory category : selectedCategories)
		{
			String path = category.getPath();
			if (path == null)
			{
				continue;
			}

			if (firstEntryQueryStringBuilder)
			{
				firstEntryQueryStringBuilder = false;
			}
			else
			{
				queryStringBuilder.append(CATEGORY_FILTER_QUERY_DELIMITER);
			}
			queryStringBuilder.append(path);
		}

		return queryStringBuilder.toString();
	}

	private void reapplyCurrentRefinementCategory()
	{
		if (mCurrentRefinementCategory != null)
		{
			final String currentCategoryId = mCurrentRefinementCategory.getId();
			final RefinementCategory categoryFromId = mTinyRefinement.getRefinementCategoryFromId(currentCategoryId);
			// A view-all copy carries the same id as its source. When the current category was
			// such a copy but the lookup found the real node, the lookup is repeated among that
			// node's children to reach the copy again.
			if ((categoryFromId != null) && mCurrentRefinementCategory.isVirtualViewAllCategory() && !categoryFromId.isVirtualViewAllCategory())
			{
				// if there has been a change between it being a view all category or not - reapply the updated state
				mCurrentRefinementCategory = TinyRefinement.getRefinementCategoryFromId(categoryFromId.getChildren(), currentCategoryId);
			}
			else
			{
				// Becomes null when the id is no longer in the tree.
				mCurrentRefinementCategory = categoryFromId;
			}
		}
	}

	public void setCurrentCategoryPathFromHmBridgeLink(String categoryPathFromHmLink)
	{
		this.mCurrentCategoryPathFromHmBridgeLink = categoryPathFromHmLink;
	}
}
