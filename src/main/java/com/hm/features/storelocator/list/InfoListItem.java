/*
 * A store locator list row tagged INFO_ITEM whose info text is set once in the constructor and
 * can't change afterwards.
 */
package com.hm.features.storelocator.list;

/**
 * List entry showing an informative text above the stores.
 */
public class InfoListItem extends StoreLocatorListItem {

    private final String mInfoText;

    public InfoListItem(String infoText) {
        super(ItemType.INFO_ITEM);
        mInfoText = infoText;
    }

    public String getInfoText() {
        return mInfoText;
    }
}
