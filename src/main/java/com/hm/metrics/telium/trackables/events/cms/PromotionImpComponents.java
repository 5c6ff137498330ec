package com.hm.metrics.telium.trackables.events.cms;

import com.hm.metrics.telium.components.TealiumTrackableComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Promotion information of an image area.
 */
public class PromotionImpComponents implements TealiumTrackableComponent {

	public static final String UDO_KEY_IMP_ID = "imp_id";
	public static final String UDO_KEY_IMP_POSITION = "imp_position";
	public static final String UDO_KEY_IMP_LIST_NAME = "imp_list_name";
	public static final String UDO_KEY_IMP_NAME = "imp_name";

	/**
	 * Public and mutable, so code outside this class can change what is sent.
	 */
	public final Map<String, Object> mParams = new HashMap<>();


	/**
	 * Ids of the pictures of the image area.
	 * @param impId
	 */
	public void setImpId(final List<String> impId) {
		// The id, position, list name and name lists are read as parallel lists, where index i
		// describes the same image.
		mParams.put(UDO_KEY_IMP_ID, impId);
	}


	/**
	 * Position of the specific images of the area.
	 * @param imgPosition
	 */
	public void setImpPosition(final List<String> imgPosition) {
		// Positions are stored as strings, not ints.
		mParams.put(UDO_KEY_IMP_POSITION, imgPosition);
	}

	/**
	 * Names of the images of the area.
	 * @param listName
	 */
	public void setImpName(final List<String> listName) {
		mParams.put(UDO_KEY_IMP_NAME, listName);
	}


	/**
	 * Name of the list of the area.
	 * @param listNames
	 */
	public void setImpListName(final List<String> listNames) {
		mParams.put(UDO_KEY_IMP_LIST_NAME, listNames);
	}

	@Override
	public Map<String, Object> getTrackingParameters() {
		// Returns the live map rather than a copy.
		return mParams;
	}

}
