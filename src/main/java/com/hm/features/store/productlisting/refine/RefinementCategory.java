/*
 * Model of one refinement category node, filled by Gson from the JSON keys named on its fields,
 * with children nested in the same type. Fields without a SerializedName (label, parent, view-all
 * flag and image, group flag) are set from code, not from those keys. createCopy and
 * createCopyForViewAllItem build a shallow copy whose parent is the source node. GroupInfo entries
 * sort by a positive sortOrder, with unset ones last.
 */
package com.hm.features.store.productlisting.refine;

import com.google.gson.annotations.SerializedName;
import com.hm.utils.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RefinementCategory implements Serializable
{
	public static class CategoryImage implements Serializable
	{
		private static final long serialVersionUID = 5686765474755416083L;

		private String type;
		private String url;

		public String getType()
		{
			return type;
		}

		public String getUrl()
		{
			return url;
		}
	}

	private static class TrackingInfo implements Serializable
	{
		private static final long serialVersionUID = 7488715474908916032L;

		private String ticketId;
		private String metricPageID;
		private String metricCategoryID;
	}

	public static class GroupInfo implements Comparable<GroupInfo>, Serializable
	{
		private String key;
		String label;
		String displayState;
		int sortOrder;

		public String getKey()
		{
			return key;
		}

		public String getLabel()
		{
			return label;
		}

		public boolean isExpanded()
		{
			// Comparison ignores case, so "expanded" also counts.
			return displayState.equalsIgnoreCase("EXPANDED");
		}

		/**
		 * Orders of 2, 0 and 1 sort as 1, 2, 0, because zero or negative values are mapped to
		 * Integer.MAX_VALUE.
		 */
		@Override
		public int compareTo(GroupInfo o)
		{
			// put zero's at bottom rather than at top (if mixed with valid values!)
			Integer thisSortValue = sortOrder > 0 ? sortOrder : Integer.MAX_VALUE;
			Integer otherSortValue = o.sortOrder > 0 ? o.sortOrder : Integer.MAX_VALUE;
			return thisSortValue.compareTo(otherSortValue);
		}

		@Override
		public String toString()
		{
			return "GroupInfo{" +
					"label='" + label + '\'' +
					'}';
		}
	}

	private static final long serialVersionUID = 7486415474758916053L;


	@SerializedName(value = "categoryImages")
	private Set<CategoryImage> mCategoryImages;
	@SerializedName(value = "id")
	private String mId;
	@SerializedName(value = "count")
	private int mCount;
	@SerializedName(value = "trackingInfo")
	private TrackingInfo mTrackingInfo;
	@SerializedName(value = "groupKey")
	private String mGroupKey;
	@SerializedName(value = "groupInfo")
	private List<GroupInfo> mGroupInfo;
	@SerializedName(value = "name")
	private String mName;
	private String mLabel;
	@SerializedName(value = "children")
	private final List<RefinementCategory> mChildren = new ArrayList<RefinementCategory>();
	@SerializedName(value = "selected")
	private boolean mSelected;
	@SerializedName(value = "image")
	private String mImageUrl;
	@SerializedName(value = "path")
	private String mPath;

	// For allowing to select the view all category rather than a sub category.
	private boolean mVirtualViewAllCategory;
	private String mViewAllImageUrl;


	/**
	 * Not filled from JSON; it stays null until setParent is called, and isTopCategory depends on
	 * that.
	 */
	private RefinementCategory mParent;
	private boolean mGroup;

	public String getId()
	{
		return mId;
	}

	private void setId(String inId)
	{
		mId = inId;
	}

	public int getCount()
	{
		return mCount;
	}

	/**
	 * Parses from text: "12" gives 12, while null or non-numeric text gives 0 through the catch.
	 */
	private void setCount(String inCount)
	{
		try
		{
			mCount = Integer.parseInt(inCount);
		}
		catch (Exception ex)
		{
			mCount = 0;
		}
	}

	public Set<CategoryImage> getCategoryImages()
	{
		return mCategoryImages;
	}

	public String getName()
	{
		return mName;
	}

	private void setName(String inName)
	{
		mName = inName;
	}

	public String getLabel()
	{
		return mLabel;
	}


	public void setLabel(String inLabel)
	{
		mLabel = inLabel;
	}


	private void setTrackingInfo(TrackingInfo inTrackingInfo)
	{
		mTrackingInfo = inTrackingInfo;
	}

	public String getTicketId()
	{
		// Null-safe; it returns null when no tracking info was parsed.
		return mTrackingInfo != null ? mTrackingInfo.ticketId : null;
	}

	public String getMetricPageId()
	{
		return mTrackingInfo.metricPageID;
	}

	public String getMetricCategoryId()
	{
		return mTrackingInfo.metricCategoryID;
	}

	public List<RefinementCategory> getChildren()
	{
		return mChildren;
	}


	public boolean hasMultipleChildren()
	{
		List<RefinementCategory> children = getChildren();
		// True only with two or more children.
		return !CollectionUtil.isEmpty(children) && children.size() > 1;
	}

	public void addChildFirst(RefinementCategory child)
	{
		// Inserting at index 0 puts the child before all existing ones.
		mChildren.add(0, child);
	}

	public RefinementCategory getParent()
	{
		return mParent;
	}


	public boolean isTopCategory()
	{
		return mParent == null;
	}

	public void setParent(RefinementCategory inParent)
	{
		mParent = inParent;
	}

	public boolean isSelected()
	{
		return mSelected;
	}

	void setSelected(boolean inSelected)
	{
		mSelected = inSelected;
	}

	public String getImageUrl()
	{
		return mImageUrl;
	}

	void setImageUrl(String imageUrl)
	{
		mImageUrl = imageUrl;
	}

	public String getViewAllImageUrl()
	{
		return mViewAllImageUrl;
	}

	void setViewAllImageUrl(String viewAllImageUrl)
	{
		mViewAllImageUrl = viewAllImageUrl;
	}

	public String getPath()
	{
		return mPath;
	}

	private void setPath(String inPath)
	{
		mPath = inPath;
	}

	public boolean isVirtualViewAllCategory()
	{
		return mVirtualViewAllCategory;
	}

	private void setVirtualViewAllCategory(boolean virtualViewAllCategory)
	{
		mVirtualViewAllCategory = virtualViewAllCategory;
	}

	private TrackingInfo getTrackingInfo()
	{
		return mTrackingInfo;
	}

	/**
	 * A null or empty list is replaced by a new empty list. The list is sorted in place on every
	 * call and returned live, so changes by the caller affect this object.
	 */
	public List<GroupInfo> getGroupInfo()
	{
		if (CollectionUtil.isEmpty(mGroupInfo))
		{
			mGroupInfo = new ArrayList<>();
		}
		Collections.sort(mGroupInfo);
		return mGroupInfo;
	}

	public String getGroupKey()
	{
		return mGroupKey;
	}

	public boolean isGroup()
	{
		return mGroup;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * The view-all copy keeps the source's id, which is how reapplyCurrentRefinementCategory finds
	 * it again among the source's children.
	 */
	public RefinementCategory createCopyForViewAllItem()
	{
		RefinementCategory copy = createCopy();
		copy.setVirtualViewAllCategory(true);
		return copy;
	}

	/**
	 * Copies id, path, count, name, tracking info and view-all image URL. Children, label,
	 * selection, image URL, images and group info are left at their defaults. The tracking info
	 * object is shared, not copied. The parent is set to the source, so the copy reads as one
	 * level below it.
	 */
	public RefinementCategory createCopy()
	{
		RefinementCategory copiedRefinement = new RefinementCategory();
		copiedRefinement.setId(this.getId());
		copiedRefinement.setPath(this.getPath());
		copiedRefinement.setCount(Integer.toString(this.getCount()));
		copiedRefinement.setName(this.getName());
		copiedRefinement.setTrackingInfo(this.getTrackingInfo());
		copiedRefinement.setViewAllImageUrl(this.getViewAllImageUrl());
		copiedRefinement.setParent(this);
		return copiedRefinement;
	}
}
