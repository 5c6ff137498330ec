/*
 * Collects conversion fields in one map under fixed UDO keys and hands that same map out as the
 * tracking parameters. Each setter overwrites its key, so the latest call wins. The step is stored
 * as the integer value of the Step enum.
 */
package com.hm.metrics.telium.components.conversion;

import com.hm.metrics.telium.components.TealiumTrackableComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Component of conversion data.
 */
public class ConversionComponent implements TealiumTrackableComponent {

	private static final String UDO_KEY_CONVERSION_ID = "conversion_id";
	private static final String UDO_KEY_CONVERSION_CATEGORY = "conversion_category";
	private static final String UDO_KEY_CONVERSION_STEP = "conversion_step";

	/**
	 * Returned as is by getTrackingParameters, so callers see later setter calls and can change
	 * its contents.
	 */
	private final Map<String, Object> mParams = new HashMap<>();

	public enum Step {
		First(1),
		Second(2),
		;

		private final int mStep;

		Step(final int step) {
			mStep = step;
		}

		public int getValue() {
			return mStep;
		}
	}

	/**
	 * Conversion id.
	 * @param conversionId
	 */
	public void setConversionId(final String conversionId) {
		mParams.put(UDO_KEY_CONVERSION_ID, conversionId);
	}

	/**
	 * Category of the conversion.
	 * @param conversionCategory
	 */
	public void setConversionCategory(final String conversionCategory) {
		mParams.put(UDO_KEY_CONVERSION_CATEGORY, conversionCategory);
	}

	/**
	 * Conversion step.
	 * @param conversionStep
	 */
	public void setConversionStep(final Step conversionStep) {
		// A null step leaves any earlier step in place instead of storing null.
		if (conversionStep != null) {
			mParams.put(UDO_KEY_CONVERSION_STEP, conversionStep.getValue());
		}
	}


	@Override
	public Map<String, Object> getTrackingParameters() {
		return mParams;
	}
}
