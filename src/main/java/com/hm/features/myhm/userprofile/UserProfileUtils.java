/*
 * Turns parsed customer data into what the profile screen shows: a comma-joined string of
 * children's birth years, and an ordered list of title, detail and info-box rows built from a
 * CustomerInfo. Row labels come from Texts lookups by key. Which rows appear depends on the
 * customer's address flags, identity protection, a mail login setting and the market's double
 * opt-in setting. Building the rows also stores the customer's greeting through UserInfo as a side
 * effect.
 */
package com.hm.features.myhm.userprofile;

import android.content.Context;
import android.text.TextUtils;

import com.hm.R;
import com.hm.features.loyalty.DoubleOptInHelper;
import com.hm.login.CustomerInfo;
import com.hm.login.LoginUtils;
import com.hm.login.UserInfo;
import com.hm.text.Texts;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for the user profile
 * 
 */
public class UserProfileUtils {

    /**
     * Create the string to be displayed for the birth years of all children.
     */
    public static String createDisplayableStringFromChildrenBirthYears(List<String> childrenBirthYears) {

        StringBuilder stringBuilder = new StringBuilder();

        // Null yields an empty string, and so does an empty list, because the loop never runs. For
        // example, ["2010","2014"] becomes "2010, 2014".
        if (childrenBirthYears == null) {
            return "";
        }

        for (int i = 0; i < childrenBirthYears.size(); i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(childrenBirthYears.get(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Create the list of UI elements to be displayed in the user profile's main screen
     * 
     * @param context context.
     * @param customerInfo current customer's information data.
     * @return list of UI elements to display in the user profile
     */
    public static List<UserDetailsAbstractRow> createRowViewsFromCustomerInfo(Context context, CustomerInfo customerInfo) {
        List<UserDetailsAbstractRow> rowViews = new ArrayList<UserDetailsAbstractRow>();

        // A null customer gives an empty, non-null list.
        if (customerInfo == null) {
            return rowViews;
        }

        rowViews.add(new UserDetailsTitleRow(Texts.get(context, "my.profile.my.details.title")));

        // Index at which the email reminder box is inserted at the end, directly after the row
        // that shows the email. A value of -1 means no slot was recorded, and the box is then
        // skipped.
        int emailInfoBoxPosition = -1;
        if (LoginUtils.isMailifyOn(context)) {
            rowViews.add(new UserDetailsRow(Texts.get(context, "label.emailusername"), customerInfo.getUserName()));
            // The list size after adding equals the index just past the user name row. With the
            // title at 0 and the user name at 1, the box would go to 2.
            emailInfoBoxPosition = rowViews.size();

        } else {
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.username.title"), customerInfo.getUserName()));

        }

        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.title.title"), customerInfo.getTitle()));
        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.first.name.title"), customerInfo.getFirstName()));
        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.last.name.title"), customerInfo.getLastName()));
        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.birth.year.title"), customerInfo.getBirthYear()));

        // Same setting as above, so a separate email row is added only when the user name row is
        // not already labelled as the email.
        if (!LoginUtils.isMailifyOn(context)) {
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.email.title"), customerInfo.getEmail()));
            // With the six rows before it, the email row sits at index 6, so the box slot is 7.
            emailInfoBoxPosition = rowViews.size();

        }

        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.mobile.title"), customerInfo.getMobile()));
        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.phone.number.title"), customerInfo.getPhoneNumber()));
        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.work.phone.number.title"), customerInfo.getWorkPhoneNumber()));

        // Both flags come from the parser: hasAddress from whether any home address field is
        // non-empty, and hasAdditionalAddress from whether that object was present.
        if (customerInfo.hasAddress()) {
            rowViews.add(new UserDetailsTitleRow(Texts.get(context, "my.profile.home.address.title")));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.care.of.title"), customerInfo.getCareOf()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.street.title"), customerInfo.getStreet()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.address.2"), customerInfo.getBusinessName()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.postal.code.title"), customerInfo.getPostalCode()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.region.title"), customerInfo.getRegion()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.city.title"), customerInfo.getCity()));
        }

        if (customerInfo.hasAdditionalAddress()) {
            rowViews.add(new UserDetailsTitleRow(Texts.get(context, "my.profile.alternative.shipping.address.title")));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.care.of.title"), customerInfo.getCareOfAdditional()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.street.title"), customerInfo.getStreetAdditional()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.address.2"), customerInfo.getBusinessNameAdditional()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.postal.code.title"), customerInfo.getPostalCodeAdditional()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.region.title"), customerInfo.getRegionAdditional()));
            rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.city.title"), customerInfo.getCityAdditional()));
        }

        rowViews.add(new UserDetailsTitleRow(Texts.get(context, "my.profile.more.details.title")));
        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.country.title"), customerInfo.getCountryName()));

        // Compared case-insensitively with the male resource string. Any other non-empty value is
        // shown with the female text, and an empty or null value passes through unchanged.
        String genderStr = customerInfo.getGender();
        if (!TextUtils.isEmpty(genderStr)) {
            if (genderStr.equalsIgnoreCase(context.getString(R.string.gender_male))) {
                genderStr = Texts.get(context, "my.profile.gender.value.male");
            } else {
                genderStr = Texts.get(context, "my.profile.gender.value.female");
            }
        }
        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.gender.title"), genderStr));

        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.personal.id.title"), customerInfo.getPersonalId()));
        rowViews.add(new UserDetailsRow(Texts.get(context, "my.profile.club.number.title"), customerInfo.getClubNumber()));

        if (customerInfo.isIdentityProtected()) {
            // An empty label, so this row shows only the protection message.
            rowViews.add(new UserDetailsRow("", customerInfo.getIdentityProtectedMessage()));
        }

        // Runs each time the rows are built, storing the greeting for the user outside the
        // returned list.
        UserInfo.setUserGreeting(context, customerInfo.getGreeting());

        // double opt in flag may be returned, but is valid only in double opt-in markets
        boolean doubleOptInMarket = DoubleOptInHelper.isDoubleOptInMarket(context);
        // All three must hold: a slot for the box was recorded, the customer still has to confirm
        // the email double opt-in, and the market uses double opt-in.
        boolean emailDoubleOptInMissing = emailInfoBoxPosition >= 0 && customerInfo.isEmailDoubleOptInConfirmationRequired()
                && doubleOptInMarket;

        if (emailDoubleOptInMissing) {
            String message = Texts.get(context, "loyaltyclub.doubleoptin.email.confirm.reminder.tooltip");
            // add(index, …) shifts every later row down by one, so the box lands directly beneath
            // the email row however many rows were appended after it.
            rowViews.add(emailInfoBoxPosition, new UserDetailsInfoBoxRow(message));
        }

        return rowViews;
    }

}
