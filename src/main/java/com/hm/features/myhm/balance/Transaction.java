/*
 * Holds one balance transaction's date, amount, occasion and running balance as text. The values
 * are set once in the constructor and exposed only through getters, and any of them may be null
 * when BalanceParser saw no matching element.
 */
package com.hm.features.myhm.balance;

public class Transaction {

    private String mDate;

    private String mSum;

    private String mTransactionType;

    private String mBalance;

    public Transaction(String date, String sum, String transactionType, String balance) {
        mDate = date;
        mSum = sum;
        mTransactionType = transactionType;
        mBalance = balance;
    }

    public String getDate() {
        return mDate;
    }

    public String getSum() {
        return mSum;
    }

    public String getTransactionType() {
        return mTransactionType;
    }

    public String getBalance() {
        return mBalance;
    }
}
