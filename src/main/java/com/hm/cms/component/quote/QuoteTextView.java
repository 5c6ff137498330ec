/*
 * Renders a quote text component as a vertical stack of four text views, with an optional logo
 * image. loadModel stores the view model and then applies the texts and background from its API
 * model. The helpers read that stored model, so it must be set before they run. Each text is
 * hidden when empty; otherwise it gets the size from the model's TextSize, the typeface from its
 * TextStyle and its text colour. setLogoImage loads an image asynchronously and inserts it as a
 * child once loading completes, and setAlignment sets the gravity of the text children.
 */
package com.hm.cms.component.quote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.R;
import com.hm.cms.component.campaign.ImageModel;
import com.hm.cms.util.CmsPageUtils;
import com.hm.cms.util.TextSize;
import com.hm.cms.util.TextStyle;
import com.hm.cms.view.CmsPageComponentView;
import com.hm.images.AspectLockedImageView;
import com.hm.images.ImageLoader;
import com.hm.images.ImageRequestCallback;
import com.hm.utils.DebugUtils;
import com.hm.utils.TypefaceCache;
import com.hm.utils.json.UrlUtil;

public class QuoteTextView extends LinearLayout implements CmsPageComponentView<QuoteTextViewModel> {
    
    /**
     * Child index at which the logo image is inserted, placing it after the first child.
     */
    public static final int AFTER_VIGNETTE_INDEX = 1;

    private TextView mVignette;
    private TextView mHeadline;
    private TextView mPreamble;
    private TextView mTextOne;

    private QuoteTextViewModel mQuoteTextViewModel;

    public QuoteTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        mVignette = (TextView) findViewById( R.id.vignette );
        mHeadline = (TextView) findViewById( R.id.headline );
        mPreamble = (TextView) findViewById( R.id.preamble );
        mTextOne = (TextView) findViewById( R.id.text_one );
    }

    /**
     * size is a string resource id whose text is a number. It is parsed with Integer.valueOf,
     * converted by CmsPageUtils.convertPixels and applied in pixel units. An empty or null text
     * hides the view with GONE and leaves its styling untouched.
     */
    private void setTextOrHide( String text, TextView textView, int size ) {
        if ( TextUtils.isEmpty( text ) ) {
            textView.setVisibility( View.GONE );
            return;
        }
        int sizeInPx = CmsPageUtils.convertPixels( Integer.valueOf( getContext()
                .getString( size ) ), getContext() );
        Typeface textStyle = getTextStyle();
        // Black is used when the API gives no text colour or gives one that Color.parseColor
        // rejects.
        textView.setTextColor( parseColor( mQuoteTextViewModel.getAPIModel()
                .getTextColor(), Color.BLACK ) );
        textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, sizeInPx );
        textView.setTypeface( textStyle );
        textView.setText( text );
        textView.setVisibility( View.VISIBLE );
    }

    /**
     * Both empty input and a string that Color.parseColor rejects with IllegalArgumentException
     * return defaultColor; a rejected string also logs a warning.
     */
    private static int parseColor( String colorName, int defaultColor ) {
        if ( TextUtils.isEmpty( colorName ) ) {
            return defaultColor;
        }
        try {
            return Color.parseColor( colorName );
        } catch ( IllegalArgumentException e ) {
            DebugUtils.warn( "Couldn't parse API color", e );
            return defaultColor;
        }
    }

    /**
     * Only TextView children get the gravity, so the logo image view added by setLogoImage is
     * skipped.
     */
    public void setAlignment( int position ) {
        int childCount = getChildCount();
        for ( int i = 0; i < childCount; i++ ) {
            View child = getChildAt( i );
            if ( !(child instanceof TextView) ) {
                continue;
            }
            ((TextView) child).setGravity( position );
        }
    }

    private TextSize getTextSize() {
        TextSize textSize = mQuoteTextViewModel.getAPIModel().getTextSize();
        return textSize == null ? TextSize.MEDIUM : textSize;
    }

    /**
     * The style's font resource is a string resource that names the font, and TypefaceCache
     * resolves that name into a Typeface.
     */
    private Typeface getTextStyle() {
        TextStyle textStyle = mQuoteTextViewModel.getAPIModel().getTextStyle();
        if (textStyle == null) {
            textStyle = TextStyle.SANS_SERIF;
        }
        return TypefaceCache.getTypeface( getContext(), getContext().getString( textStyle.getFontResource() ) );
    }

    /**
     * Skipped in edit mode, as used by layout previews, where no view model has been loaded.
     */
    private void setTexts() {
        if (isInEditMode()) {
            return;
        }
        QuoteTextModel APIModel = mQuoteTextViewModel.getAPIModel();
        String mVignetteText = APIModel.getVignette();
        String mHeadlineText = APIModel.getHeadline();
        String mTextOneText = APIModel.getTextOne();
        String mPreambleText = APIModel.getPreamble();
        TextSize textSize = getTextSize();
        setTextOrHide( mVignetteText, mVignette, textSize.getVignetteSize() );
        setTextOrHide( mHeadlineText, mHeadline, textSize.getHeadlineSize() );
        setTextOrHide( mTextOneText, mTextOne, textSize.getTextOneSize() );
        setTextOrHide( mPreambleText, mPreamble, textSize.getPreambleSize() );

    }

    /**
     * Resets to transparent first so a reused view does not keep the colour of a model loaded
     * earlier.
     */
    private void setupBackground() {
        if (isInEditMode()) {
            return;
        }
        QuoteTextModel APIModel = mQuoteTextViewModel.getAPIModel();
        boolean useBackgroundColor = APIModel.isUseBackgroundColor();
        this.setBackgroundColor( Color.TRANSPARENT );
        if ( useBackgroundColor ) {
            this.setBackgroundColor( parseColor( APIModel.getBackgroundColor(), Color.WHITE ) );
        }
    }

    /**
     * Any visible child counts, including a logo image, not only the text views.
     */
    private boolean isAnyTextVisible() {
        int childCount = getChildCount();
        for ( int i = 0; i < childCount; i++ ) {
            View child = getChildAt( i );
            if ( child.getVisibility() == View.VISIBLE ) {
                return true;
            }
        }
        return false;
    }

    public void setLogoImage( final ImageModel imageModel ) {
        if (isInEditMode()) {
            return;
        }
        if ( imageModel == null ) {
            return;
        }
        // An aspect ratio of 0 is treated as 1, which gives a square image.
        float aspectRatio = imageModel.getAspectRatio() == 0f ? 1f : imageModel.getAspectRatio();
        final AspectLockedImageView imageView = new AspectLockedImageView( getContext() );
        imageView.lockAspectRatio( AspectLockedImageView.DimensionToChange.VERTICAL, aspectRatio );
        final String url = new UrlUtil().createImageUrl( getContext(), imageModel.getImagePath() );
        ImageLoader.getInstance( getContext() )
                   .load( url )
                   .into( imageView, new ImageRequestCallback() {
                       @Override
                       public void onRequestCompleted( boolean result ) {
                           // Measures with unspecified measure specs to get a width
                           // for the image.
                           measure( View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ), View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED ) );
                           int width = getMeasuredWidth();
                           // Adds 30 pixels of space above and below the logo. The view is
                           // inserted whatever the result flag is, at the width just measured for
                           // this layout.
                           imageView.setPadding( 0, 30, 0, 30 );
                           addView( imageView, AFTER_VIGNETTE_INDEX, new LinearLayout.LayoutParams( width, ViewGroup.LayoutParams.WRAP_CONTENT ) );
                       }
                   } );
    }

    @Override
    public void loadModel( QuoteTextViewModel quoteTextViewModel ) {
        // Stored before setTexts and setupBackground run, because both read it.
        this.mQuoteTextViewModel = quoteTextViewModel;
        setTexts();
        setupBackground();
    }

    @Override
    public QuoteTextViewModel getModel() {
        return mQuoteTextViewModel;
    }

}
