package com.hm.metrics.telium.trackables.events.conversion;

import com.hm.metrics.telium.components.LoginFragmentOrigin;
import com.hm.metrics.telium.components.conversion.ConversionComponent;
import com.hm.metrics.telium.components.conversion.LoginConversionComponent;
import com.hm.metrics.telium.trackables.TealiumTrackable;
import com.hm.metrics.telium.trackables.events.TealiumEvent;

import java.util.Map;

/**
 * This class represents a event which is sent each time a login has been successful, containing the right origin.
 */
public class LoginConversionEvent extends TealiumEvent implements TealiumTrackable {

    /**
     * The component holds all state; this event only forwards setters to it and returns its
     * parameters.
     */
    private final LoginConversionComponent mLoginConversionComponent;

    public LoginConversionEvent() {
        mLoginConversionComponent = new LoginConversionComponent();
    }

    /**
     * Parameters come entirely from the component, so whatever origin and step were set last are
     * what gets sent.
     */
    @Override
    public Map<String, Object> getTrackingParameters() {
        return mLoginConversionComponent.getTrackingParameters();
    }

    /**
     * Sets the origin.
     * @param origin the origin.
     * @see LoginConversionComponent#setOrigin(LoginFragmentOrigin)
     */
    public void setOrigin(LoginFragmentOrigin origin) {
        // Forwarded unchanged; no null check happens at this level.
        mLoginConversionComponent.setOrigin(origin);
    }

    /**
     * Set the conversion step.
     * @param conversionStep the conversion step.
     * @see LoginConversionComponent#setConversionStep(ConversionComponent.Step)
     */
    public void setConversionStep(ConversionComponent.Step conversionStep) {
        mLoginConversionComponent.setConversionStep(conversionStep);
    }


}
