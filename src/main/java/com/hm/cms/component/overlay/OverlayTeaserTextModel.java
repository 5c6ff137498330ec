/*
 * Holds an overlay's teaser content: text fields, a text color, a text style, an optional logo
 * image and a list of call-to-action models. Besides its own type, it carries a parent type. That
 * is the kind of overlay that contains it, and container views set it before passing the model to
 * OverlayTeaserTextView, which styles the text according to it.
 */
package com.hm.cms.component.overlay;

import com.hm.cms.util.TextStyle;

import java.util.List;

public class OverlayTeaserTextModel implements OverlayType {

   private OverlayImageModel logoImage;

   private List<OverlayCtaModel> ctas;

   private TextStyle textStyle;

   private OverlayType.OverlayTypeEnum type;
   /**
    * Unlike the other fields, this one has a setter, so it stays null until a container calls
    * setParentType.
    */
   private OverlayType.OverlayTypeEnum parentType;

   private String textOne;
   private String vignette;
   private String preamble;
   private String textColor;
   private String headline;

   public void setParentType(OverlayTypeEnum parentType) {
      this.parentType = parentType;
   }

   public OverlayImageModel getLogoImage() {
      return logoImage;
   }

   public List<OverlayCtaModel> getCtas() {
      return ctas;
   }

   public TextStyle getTextStyle() {
      return textStyle;
   }

   public String getTextOne() {
      return textOne;
   }

   public String getVignette() {
      return vignette;
   }

   public String getPreamble() {
      return preamble;
   }

   public String getTextColor() {
      return textColor;
   }

   public String getHeadline() {
      return headline;
   }

   @Override
   public OverlayType.OverlayTypeEnum getType() {
      return type;
   }

   public OverlayType.OverlayTypeEnum getParentType() {
      return parentType;
   }
}
