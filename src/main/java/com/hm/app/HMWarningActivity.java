/*
 * Shows a warning dialog with a title and HTML message from the starting intent. The close button
 * is the only exit; it records the warning through HMWarning before finishing.
 */
package com.hm.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.utils.SpannedUtil;

public class HMWarningActivity extends AppCompatActivity
{
    public static final String EXTRA_TITLE_TEXT = "extra_title_text";
    
    public static final String EXTRA_INFO_TEXT = "extra_info_text";
    
    public static final String EXTRA_WARN_ID = "extra_warn_id";
    
    private TextView mTitleTextView;
    
    private TextView mMessageTexView;
    
    private String mInfoText;
    
    private String mTitleText;
    
    private String mWarningId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Without extras, all three fields stay null, and closing saves a null id, title and body.
        if (getIntent().getExtras() != null)
        {
            mInfoText = getIntent().getStringExtra(EXTRA_INFO_TEXT);
            mTitleText = getIntent().getStringExtra(EXTRA_TITLE_TEXT);
            mWarningId = getIntent().getStringExtra(EXTRA_WARN_ID);
        }
        
        setContentView(R.layout.warning_activity);
        // Touches outside the dialog window do not finish it, which together with the disabled
        // Back leaves the close button as the only way out.
        setFinishOnTouchOutside(false);
        initUI();
        setViews();
        
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View aV)
            {
                // Saved only on close, so a warning left open is not recorded.
                HMWarning.saveWarning(HMWarningActivity.this, mWarningId, mTitleText, mInfoText);
                finish();
            }
        });
    }
    
    private void setViews()
    {
        // An empty or missing text leaves the layout's default text in place.
        if (!TextUtils.isEmpty(mTitleText))
        {
            mTitleTextView.setText(mTitleText);
        }
        
        if (!TextUtils.isEmpty(mInfoText))
        {
            SpannedUtil.setHtmlText(mMessageTexView, mInfoText);
        }
    }
    
    private void initUI()
    {
        mMessageTexView = (TextView) findViewById(R.id.warning_message);
        mTitleTextView = (TextView) findViewById(R.id.warning_title);
    }
    
    /**
     * Disable the back button for the Warning Activity, close button is the only way to the app.
     */
    @Override
    public void onBackPressed()
    {
    }
}
