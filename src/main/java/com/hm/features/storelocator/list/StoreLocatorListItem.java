/*
 * Base item for the store locator list: each item holds an ItemType whose int value can be turned
 * back into the type with fromInt.
 */
package com.hm.features.storelocator.list;

import android.util.SparseArray;

public class StoreLocatorListItem {

    public enum ItemType {
        STORE_ITEM(0),
        INFO_ITEM(1),
        RESULT_INFO_ITEM(2);

        /**
         * Filled once from all constants in the static block; fromInt returns null for an int with
         * no constant, such as 3.
         */
        private static SparseArray<ItemType> sValueToItemTypeMap = new SparseArray<>();

        static {
            for (final ItemType itemType : values()) {
                sValueToItemTypeMap.put(itemType.value(), itemType);
            }
        }

        private int mValue;

        ItemType(final int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        public static ItemType fromInt(final int value) {
            return sValueToItemTypeMap.get(value);
        }
    }

    private ItemType mItemType;

    public StoreLocatorListItem(final ItemType itemType) {
        mItemType = itemType;
    }

    public ItemType getItemType() {
        return mItemType;
    }
}
