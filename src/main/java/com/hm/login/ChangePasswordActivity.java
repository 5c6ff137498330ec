/*
 * Runs the change-password screen and hands the entered password back to the fragment that
 * launched it. onCreate binds the layout to a new ChangePasswordViewModel, which must exist before
 * setupActionBar reads its page title. The password field is checked each time it loses focus. The
 * save handler checks both fields, then returns the password as a RESULT_OK extra and closes.
 */
package com.hm.login;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.hm.R;
import com.hm.app.HMActivity;
import com.hm.databinding.ChangePasswordViewBinding;
import com.hm.utils.KeyboardUtil;

/**
 * ChangePasswordActivity
 */
public class ChangePasswordActivity extends HMActivity {

    /**
     * Key of the extra that carries the new password in the result intent.
     */
    public static final String EXTRA_NEW_PASSWORD = "extra_new_password";

    /**
     * Starts through the fragment, so the result arrives in that fragment's onActivityResult with
     * the given requestCode; the context is used only to build the intent.
     */
    public static void startActivityForResult(Context context, Fragment fragment, int requestCode) {

        Intent intent = new Intent(context, ChangePasswordActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    private ChangePasswordViewBinding mBinding;
    private ChangePasswordViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.change_password_view);
        mViewModel = new ChangePasswordViewModel(this);
        mBinding.setViewModel(mViewModel);

        setupActionBar();
        initTextFields();
    }

    private void initTextFields() {

        mBinding.passwordField.setOnFocusChangeListener((view, hasFocus) -> {

            // Validation runs only when focus leaves the field, so the length error appears after
            // the user moves on, not while typing.
            if (!hasFocus) { mViewModel.validatePassword(mBinding.passwordField.getText().toString()); }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's Up arrow behaves like Back; returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onSaveButtonClick(View view) {

        String newPassword = mBinding.passwordField.getText().toString();
        String confirmPassword = mBinding.passwordRepeatField.getText().toString();

        // On invalid input the screen stays open; the view model has already raised the matching
        // error flag for the layout to show.
        if (mViewModel.validateInput(newPassword, confirmPassword)) {

            KeyboardUtil.hideKeyBoard(this);
            setResultAndFinish(newPassword);
        }
    }


    private void setupActionBar() {

        // Toolbar will now take on default action bar characteristics
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setTitle(mViewModel.getPageTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    private void setResultAndFinish(String newPassword) {

        // The launching intent is reused as the result, so any extras it carried go back alongside
        // the password.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_NEW_PASSWORD, newPassword);
        setResult(RESULT_OK, intent);
        finish();
    }

}
