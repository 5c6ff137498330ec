/*
 * Holds a search result's filter options in three lists: color filters, concept filters, and size
 * filter categories that each carry their own size filters. Selection state lives on the filter
 * objects. updateFilter copies a clicked filter's state onto the stored entries equal to it, and
 * clearAllActiveFilters deselects them all. The query methods gather filters that are selectable
 * and selected, in the order size, color, concept, into lists, display strings or comma-joined id
 * strings, optionally URL-encoded. Getters return the stored lists themselves, while setters clear
 * them and copy in the given contents.
 */
package com.hm.features.store.productlisting.filter;

import com.hm.utils.DebugUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterCollection implements Serializable
{
    private static final long serialVersionUID = 331149301584083672L;
    
    private final List<ColorFilter> mColorFilters = new ArrayList<ColorFilter>();
    
    private final List<ConceptFilter> mConceptFilters = new ArrayList<ConceptFilter>();
    
    /**
     * Declared as a Collection but backed by an ArrayList, so categories keep their insertion
     * order.
     */
    private final Collection<SizeFilterCategory> mSizeFilterCategories = new ArrayList<SizeFilterCategory>();
    
    /**
     * Only color and concept filters are accepted here, and null is ignored. Size filters enter
     * through their categories, and any other type is logged and dropped.
     */
    public void addFilter(Filter filter)
    {
        if (filter == null)
        {
            return;
        }
        
        if (filter instanceof ColorFilter)
        {
            mColorFilters.add((ColorFilter)filter);
        }
        else if (filter instanceof ConceptFilter)
        {
            mConceptFilters.add((ConceptFilter)filter);
        }
        else
        {
            DebugUtils.warn("Trying to add an unknown filter type.");
        }
    }
    
    public void addSizeFilterCategory(SizeFilterCategory category)
    {
        mSizeFilterCategories.add(category);
    }
    
    /**
     * Returns the stored list itself, so changes made by callers change this collection.
     */
    public Collection<SizeFilterCategory> getSizeFilterCategories()
    {
        return mSizeFilterCategories;
    }
    
    /**
     * Passing null leaves the categories empty. The color and concept setters below work the same
     * way.
     */
    public void setSizeFilterCategories(Collection<SizeFilterCategory> sizeFilterCategories)
    {
        mSizeFilterCategories.clear();
        
        if (sizeFilterCategories != null)
        {
            mSizeFilterCategories.addAll(sizeFilterCategories);
        }
    }
    
    public List<ColorFilter> getColorFilters()
    {
        return mColorFilters;
    }
    
    public void setColorFilters(List<ColorFilter> colorFilters)
    {
        mColorFilters.clear();
        
        if (colorFilters != null)
        {
            mColorFilters.addAll(colorFilters);
        }
    }
    
    public List<ConceptFilter> getConceptFilters()
    {
        return mConceptFilters;
    }
    
    public void setConceptFilters(List<ConceptFilter> conceptFilters)
    {
        mConceptFilters.clear();
        
        if (conceptFilters != null)
        {
            mConceptFilters.addAll(conceptFilters);
        }
    }
    
    /**
     * Removes every entry, unlike clearAllActiveFilters, which only deselects.
     */
    public void clearFilters()
    {
        mSizeFilterCategories.clear();
        setColorFilters(null);
        setConceptFilters(null);
    }
    
    public void clearAllActiveFilters()
    {
        // Every stored instance is cleared because one size filter can appear in several categories.
        for (SizeFilter sizeFilter : getAllSizeFilters())
        {
            sizeFilter.setSelected(false);
        }
        for (Filter colorFilter : mColorFilters)
        {
            colorFilter.setSelected(false);
        }
        for (Filter conceptFilter : mConceptFilters)
        {
            conceptFilter.setSelected(false);
        }
    }
    
    /**
     * Concatenates sizes across categories in category order and keeps duplicates, so a size
     * stored in two categories appears twice.
     */
    private Collection<SizeFilter> getAllSizeFilters()
    {
        Collection<SizeFilter> allSizeFilters = new ArrayList<SizeFilter>();
        
        for (SizeFilterCategory category: mSizeFilterCategories)
        {
            allSizeFilters.addAll(category.getSizeFilters());
        }
        
        return allSizeFilters;
    }
    
    /* Size filters of all categories without duplicates */
    private Set<SizeFilter> getAllUniqueSizeFilters()
    {
        return new HashSet<SizeFilter>(getAllSizeFilters());
    }
    
    public void updateFilter(Filter filter)
    {
        if (filter == null)
        {
            return;
        }

        if (filter instanceof SizeFilter)
        {
            // The same size can be stored in several categories, so the selected state is copied
            // onto every stored entry that is equal to the clicked filter.
            for (SizeFilter sizeFilter : getAllSizeFilters())
            {
                if (filter.equals(sizeFilter))
                {
                    sizeFilter.setSelected(filter.isSelected());
                }
            }
        }
        else if (filter instanceof ColorFilter)
        {
            // contains and indexOf go by equals, so only the first stored entry equal to the
            // clicked filter is updated.
            if (mColorFilters.contains(filter))
            {
                mColorFilters.get(mColorFilters.indexOf(filter)).setSelected(filter.isSelected());
            }
        }
        else if (filter instanceof ConceptFilter)
        {
            if (mConceptFilters.contains(filter))
            {
                mConceptFilters.get(mConceptFilters.indexOf(filter)).setSelected(filter.isSelected());
            }
        }
        else
        {
            DebugUtils.warn("Trying to add an unknown filter type.");
        }
    }
    
    /**
     * Only filters that are both selectable and selected count, and the check stops at the first
     * match.
     */
    public boolean hasActiveFilters()
    {
        for (SizeFilter sizeFilter : getAllSizeFilters())
        {
            if (sizeFilter.isSelectable() && sizeFilter.isSelected())
            {
                return true;
            }
        }
        
        for (ColorFilter colorFilter : mColorFilters)
        {
            if (colorFilter.isSelectable() && colorFilter.isSelected())
            {
                return true;
            }
        }
        
        for (ConceptFilter conceptFilter : mConceptFilters)
        {
            if (conceptFilter.isSelectable() && conceptFilter.isSelected())
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Joins names with ", " in the order size, color, concept, then strips the final separator.
     * Example: size M and color Red selected give "M, Red", and nothing selected gives an empty
     * string. A size selected in two categories appears twice.
     */
    public String getActiveFiltersAsString()
    {
        StringBuilder activeFilters = new StringBuilder();
        
        for (SizeFilter sizeFilter : getAllSizeFilters())
        {
            if (sizeFilter.isSelectable() && sizeFilter.isSelected())
            {
                activeFilters.append(sizeFilter.getName());
                activeFilters.append(", ");
            }
        }
        
        for (ColorFilter colorFilter : mColorFilters)
        {
            if (colorFilter.isSelectable() && colorFilter.isSelected())
            {
                activeFilters.append(colorFilter.getName());
                activeFilters.append(", ");
            }
        }
        
        for (ConceptFilter conceptFilter : mConceptFilters)
        {
            if (conceptFilter.isSelectable() && conceptFilter.isSelected())
            {
                activeFilters.append(conceptFilter.getName());
                activeFilters.append(", ");
            }
        }
        
        String activeFiltersString = activeFilters.toString();
        
        if (activeFiltersString.endsWith(", "))
        {
            activeFiltersString = activeFiltersString.substring(0, activeFiltersString.length() - 2);
        }
        
        return activeFiltersString;
    }
    
    /**
     * Keeps the filters that are selectable and selected, in iteration order.
     */
    private <T extends Filter> List<T> getActiveFilters(Collection<T> filters)
    {
        List<T> activeFilters = new ArrayList<T>(); 
        
        for (T filter : filters)
        {
            if (filter.isSelectable() && filter.isSelected())
            {
                activeFilters.add(filter);
            }
        }
        
        return activeFilters;
    }
    
    public List<SizeFilter> getActiveSizeFilters()
    {
        return getActiveFilters(getAllSizeFilters());
    }
    
    /**
     * Comma-joins ids with no spaces. Example: ids a and b give "a,b". With nothing selected it
     * returns null, because getStringFromStringBuilder maps an empty builder to null.
     */
    public String getActiveSizeFiltersString()
    {
        StringBuilder selectedSizeFilters = new StringBuilder();
        
        for (SizeFilter filter : getActiveSizeFilters())
        {
            selectedSizeFilters.append(filter.getId());
            selectedSizeFilters.append(",");
        }
        
        return getStringFromStringBuilder(selectedSizeFilters);
    }
    
    public String getActiveSizeFiltersAsEncodedString()
    {
        return urlEncode(getActiveSizeFiltersString());
    }
    
    public List<ColorFilter> getActiveColorFilters()
    {
        return getActiveFilters(mColorFilters);
    }
    
    public String getActiveColorFiltersString()
    {
        StringBuilder activeColorFilters = new StringBuilder();
        
        for (ColorFilter filter : getActiveColorFilters())
        {
            activeColorFilters.append(filter.getId());
            activeColorFilters.append(",");
        }
        
        return getStringFromStringBuilder(activeColorFilters);
    }
    
    public String getActiveColorFiltersAsEncodedString()
    {
        return urlEncode(getActiveColorFiltersString());
    }
    
    public List<ConceptFilter> getActiveConceptFilters()
    {
        return getActiveFilters(mConceptFilters);
    }
    
    public String getActiveConceptFiltersString()
    {
        StringBuilder activeConceptFilters = new StringBuilder();
        
        for (ConceptFilter filter : getActiveConceptFilters())
        {
            // Falls back to the name when a concept filter has no id.
            activeConceptFilters.append(filter.getId() != null ? filter.getId() : filter.getName());
            activeConceptFilters.append(",");
        }
        
        return getStringFromStringBuilder(activeConceptFilters);
    }
    
    public String getActiveConceptFiltersAsEncodedString()
    {
        return urlEncode(getActiveConceptFiltersString());
    }
    
    /**
     * Null passes through. URLEncoder turns the comma separator into %2C, so "a,b" becomes
     * "a%2Cb". If the encoding exception is thrown, the unencoded input is returned.
     */
    private String urlEncode(String urlString)
    {
        if (urlString == null)
        {
            return null;
        }
        
        try
        {
            urlString = URLEncoder.encode(urlString, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Do nothing
        }
        return urlString;
    }
    
    /**
     * Returns null for a null or empty builder, and otherwise drops one trailing comma. It edits
     * the given builder in place.
     */
    private String getStringFromStringBuilder(StringBuilder stringBuilder)
    {
        if (stringBuilder == null || stringBuilder.length() == 0)
        {
            return null;
        }
        
        //Remove last "," if present
        if (stringBuilder.charAt(stringBuilder.length() - 1) == ',')
        {
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
        }
        
        return stringBuilder.toString();
    }
}
