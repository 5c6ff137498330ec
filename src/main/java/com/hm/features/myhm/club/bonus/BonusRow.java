/*
 * Serializable data holder for one bonus line, carrying a name, a value and an amount to the next
 * check, which BonusDetailsFragment receives through a Bundle. A static accumulated-purchases
 * total is shared by every instance. getView inflates the compact row layout used by BonusItem and
 * fills in its title and value.
 */
package com.hm.features.myhm.club.bonus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hm.R;
import com.hm.text.Texts;

import java.io.Serializable;

public class BonusRow implements Serializable {

    /**
     * Auto-generated UID
     */
    private static final long serialVersionUID = -5548158521760473571L;

    /**
     * Name / Title
     */
    private String mName;

    /**
     * Bonus Value
     */
    private String mValue;

    /**
     * Amount to Next Check
     */
    private String mAmountToNextCheck;

    /**
     * Accumulated purchases (Total)
     * <br/>Common field
     */
    private static String sAccumulatedPurchases;

    
    /* Getters / Setters
     */

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getAmountToNextCheck() {
        return mAmountToNextCheck;
    }

    public void setAmountToNextCheck(String amountToNextCheck) {
        mAmountToNextCheck = amountToNextCheck;
    }

    public static String getAccumulatedPurchases() {
        return sAccumulatedPurchases;
    }

    /**
     * Static, so it is held per process and is not written out when rows are serialized; rows read
     * back in another process do not carry it.
     */
    public static void setAccumulatedPurchases(String accumulatedPurchases) {
        sAccumulatedPurchases = accumulatedPurchases;
    }



    protected View getView(Context context) {
        // Inflated with a null parent, so no parent is used to resolve the root's layout
        // parameters here; the caller adds the view to its own container.
        View view = LayoutInflater.from(context).inflate(R.layout.my_hm_club_item_bonus_row, null);

        // Reward - Title
        TextView textView = (TextView) view.findViewById(R.id.my_hm_club_item_bonus_row_textview_title);
        // The title is the shared status-title template with this row's name; the value is shown
        // as it is.
        textView.setText(Texts.get(context, "my.hm.club.item.bonus.current.bonus.status.title", mName));

        // Reward Value
        textView = (TextView) view.findViewById(R.id.my_hm_club_item_bonus_row_textview_value);
        textView.setText(mValue);

        return view;
    }
}
