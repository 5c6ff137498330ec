/*
 * Read-only holder for an image's path, optional visual effect and aspect ratio; the class has
 * getters but no setters.
 */
package com.hm.cms.component.campaign;

import com.hm.cms.util.Effect;

public class ImageModel {
    private String imagePath;
    private Effect effect;
    private float aspectRatio;

    public String getImagePath() {
        return imagePath;
    }

    public Effect getEffect() {
        return effect;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
