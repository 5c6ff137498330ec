/*
 * Wraps a ConversionComponent whose category is fixed to Login and whose id is built from the
 * login origin. Its map is passed through unchanged as the tracking parameters.
 */
package com.hm.metrics.telium.components.conversion;

import com.hm.metrics.telium.components.LoginFragmentOrigin;
import com.hm.metrics.telium.components.TealiumTrackableComponent;

import java.util.Map;

/**
 * Class collecting login conversion data.
 */
public class LoginConversionComponent implements TealiumTrackableComponent {

	private static final String CONVERSION_ID_LOGIN_PREFIX = "Login : ";
	private static final String CONVERSION_CATEGORY = "Login";

	ConversionComponent mConversionComponent = new ConversionComponent();

	public LoginConversionComponent() {
		// Set once here, so the category is present even if no setter is ever called.
		mConversionComponent.setConversionCategory(CONVERSION_CATEGORY);
	}

	/**
	 * Origin of that login.
	 * @param loginOrigin
	 */
	public void setOrigin(final LoginFragmentOrigin loginOrigin) {
		// loginOrigin must be non-null, because toString is called on it; an origin whose toString
		// is X yields the id "Login : X".
		mConversionComponent.setConversionId(CONVERSION_ID_LOGIN_PREFIX + loginOrigin.toString());
	}

	/**
	 * Conversion step.
	 * @param conversionStep
	 */
	public void setConversionStep(final ConversionComponent.Step conversionStep) {
		mConversionComponent.setConversionStep(conversionStep);
	}

	@Override
	public Map<String, Object> getTrackingParameters() {
		return mConversionComponent.getTrackingParameters();
	}
}
