/*
 * Turns a balance response, delivered as element end events, into account totals and a list of
 * transactions. startDocument creates the list. endElement stores the credit limit, current
 * balance, monthly installments, eligibility flag and apply link directly. Date, amount, occasion
 * and balance texts wait in fields until a transaction element closes, and then they become one
 * Transaction. The getters are read after parsing; before startDocument has run, the transaction
 * getter yields an empty array.
 */
package com.hm.features.myhm.balance;

import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BalanceParser extends BaseParser {

    private static final String TAG_CREDIT = "currentLimit";

    private static final String TAG_BALANCE = "currentBalance";

    private static final String TAG_MONTHLY_INSTALLMENTS = "monthlyInstallments";

    private static final String TAG_TRANSACTION = "transaction";

    private static final String TAG_TRANSACTION_DATE = "date";

    private static final String TAG_TRANSACTION_SUM = "amount";

    private static final String TAG_TRANSACTION_TYPE = "occasion";

    private static final String TAG_TRANSACTION_BALANCE = "balance";

    private static final String TAG_ELIGIBLE_FOR_MONTHLY_INSTALLMENTS = "eligibleForMonthlyInstallments";

    private static final String TAG_APPLY_FOR_MONTHLY_INSTALLMENTS_LINK = "applyForMonthlyInstallmentsLink";

    /**
     * Each total keeps the last text seen for its tag, so a repeated element overwrites the
     * earlier value and an absent one leaves null.
     */
    private String mCredit;

    private String mBalance;

    private String mMonthlyPayment;

    private ArrayList<Transaction> mTransactions;

    /**
     * These pending transaction fields fill as their elements close. They are matched by tag name
     * wherever the elements appear, and they are flushed into a Transaction when the next
     * transaction element closes.
     */
    private String mTransactionDate;

    private String mTransactionType;

    private String mTransactionSum;

    private String mTransactionBalance;

    private boolean mEligibleForMonthlyInstallments;

    private String mApplyForMonthlyInstallmentsLink;

    @Override
    public void startDocument() {
        super.startDocument();

        // The list is created for each document, so every parse starts with no transactions.
        mTransactions = new ArrayList<>();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String tag, Attributes atts) {
    }

    @Override
    public void endElement(String tag, String value) throws SAXException {
        // Extract tag value
        if (TAG_CREDIT.equals(tag)) {
            mCredit = value;
        } else if (TAG_BALANCE.equals(tag)) {
            mBalance = value;
        } else if (TAG_MONTHLY_INSTALLMENTS.equals(tag)) {
            mMonthlyPayment = value;
        } else if (TAG_TRANSACTION.equals(tag)) {
            // A field whose element did not appear before this closing tag is passed as null. All
            // four fields are reset below so the next transaction does not inherit these values.
            mTransactions.add(new Transaction(mTransactionDate, mTransactionSum,
                    mTransactionType, mTransactionBalance));
            // Clear values
            mTransactionDate = null;
            mTransactionBalance = null;
            mTransactionSum = null;
            mTransactionType = null;
        } else if (TAG_TRANSACTION_BALANCE.equals(tag)) {
            mTransactionBalance = value;
        } else if (TAG_TRANSACTION_SUM.equals(tag)) {
            mTransactionSum = value;
        } else if (TAG_TRANSACTION_DATE.equals(tag)) {
            mTransactionDate = value;
        } else if (TAG_TRANSACTION_TYPE.equals(tag)) {
            mTransactionType = value;
        } else if (TAG_ELIGIBLE_FOR_MONTHLY_INSTALLMENTS.equals(tag)) {
            // parseBoolean yields true only for "true" in any letter case. "TRUE" gives true,
            // while "yes" or null give false; false is also the default when the element never
            // appears.
            mEligibleForMonthlyInstallments = Boolean.parseBoolean(value);
        } else if (TAG_APPLY_FOR_MONTHLY_INSTALLMENTS_LINK.equals(tag)) {
            mApplyForMonthlyInstallmentsLink = value;
        }
    }

    @Override
    public void endDocument() {
    }

    public Transaction[] getTransactions() {
        // The list is copied into a new array. A null list, which is the case before any document
        // has started, yields a zero-length array instead of null.
        return mTransactions == null ? new Transaction[0] : mTransactions
                .toArray(new Transaction[mTransactions.size()]);
    }

    public String getBalance() {
        return mBalance;
    }

    public String getMonthlyPayment() {
        return mMonthlyPayment;
    }

    public String getCredit() {
        return mCredit;
    }

    public boolean getEligibleForMonthlyInstallments() {
        return mEligibleForMonthlyInstallments;
    }

    public String getApplyForMonthlyInstallmentsLink() {
        return mApplyForMonthlyInstallmentsLink;
    }
}
