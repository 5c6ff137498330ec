/*
 * Turns a club response into one ClubCard, a list of bonus rows and a list of purchase rows.
 * startDocument allocates all three. startElement opens a new row when a bonus, goldBonus or
 * transaction element begins, and endElement fills that row from the row's elements and appends it
 * when that element closes; card fields go straight onto the card. ClubFragment creates a parser
 * for each load and reads the getters after the request finishes.
 */
package com.hm.features.myhm.club;

import android.content.Context;

import com.hm.features.myhm.club.bonus.BonusRow;
import com.hm.features.myhm.club.card.ClubCard;
import com.hm.features.myhm.club.purchases.PurchaseRow;
import com.hm.scom.BaseParser;
import com.hm.text.Texts;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClubParser extends BaseParser {

    private static final String MEMBERSHIP_START_DATE = "membershipStartDate";
    private static final String ACCUMULATED_PURCHASES = "accumulatedPurchasesAsString";
    private static final String LAST_NAME = "lastName";
    private static final String FIRST_NAME = "firstName";
    private static final String AMOUNT_LEFT_TO_NEXT_BONUS = "amountLeftToNextBonusAsString";
    private static final String GOLD_BONUS = "goldBonus";
    private static final String BONUS = "bonus";
    private static final String CURRENT_AMOUNT = "currentAmountAsString";
    private static final String SHOP_NAME = "shopName";
    private static final String OCCASION = "occasion";
    private static final String AMOUNT = "amount";
    private static final String DATE = "date";
    private static final String TRANSACTION = "transaction";
    private static final String MEMBERSHIP_STOP_DATE = "membershipStopDate";
    private static final String CLUB_NUMBER = "clubNumber";

    /**
     * The context is used only to look up the localized bonus row names through Texts.
     */
    private Context mContext;

    // Card
    private ClubCard mClubCard;

    // Bonus
    private ArrayList<BonusRow> mBonusRows;
    /**
     * The row being built is non-null only between its opening and closing element.
     */
    private BonusRow mCurrentBonusRow;

    // Purchases
    private ArrayList<PurchaseRow> mPurchaseRows;
    private PurchaseRow mCurrentPurchaseRow;

    /**
     * A protected constructor limits creation to this package and subclasses, such as
     * ClubFragment's load.
     */
    protected ClubParser(Context context) {
        mContext = context;
    }

    @Override
    public void startDocument() {
        super.startDocument();

        // All three are created anew for each document, so a second parse never adds to the
        // previous results.
        mBonusRows = new ArrayList<>();
        mPurchaseRows = new ArrayList<>();
        mClubCard = new ClubCard();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String tag, Attributes atts) {
        // Opening tags are compared by localName. Regular and gold rows differ only in the
        // localized name set here.
        if (BONUS.equals(localName)) {
            mCurrentBonusRow = new BonusRow();
            mCurrentBonusRow.setName(Texts.get(mContext, "my.hm.club.item.bonus.regular.bonus"));
        } else if (GOLD_BONUS.equals(localName)) {
            mCurrentBonusRow = new BonusRow();
            mCurrentBonusRow.setName(Texts.get(mContext, "my.hm.club.item.bonus.gold.bonus"));
        } else if (TRANSACTION.equals(localName)) {
            mCurrentPurchaseRow = new PurchaseRow();
        }
    }

    @Override
    public void endElement(String tag, String value) throws SAXException {
        if (FIRST_NAME.equals(tag)) {
            mClubCard.setFirstName(value);
        } else if (LAST_NAME.equals(tag)) {
            mClubCard.setLastName(value);
        } else if (CLUB_NUMBER.equals(tag)) {
            mClubCard.setNumber(value);
        } else if (MEMBERSHIP_START_DATE.equals(tag)) {
            mClubCard.setIssueDate(value);
        } else if (MEMBERSHIP_STOP_DATE.equals(tag)) {
            mClubCard.setExpirationDate(value);
        } else if (CURRENT_AMOUNT.equals(tag)) {
            // These values go onto the row opened in startElement, so they must appear inside a
            // bonus or goldBonus element.
            mCurrentBonusRow.setValue(value);
        } else if (AMOUNT_LEFT_TO_NEXT_BONUS.equals(tag)) {
            mCurrentBonusRow.setAmountToNextCheck(value);
        } else if (ACCUMULATED_PURCHASES.equals(tag)) {
            // This goes through a static BonusRow method, so the value is not attached to the
            // current row.
            BonusRow.setAccumulatedPurchases(value);
        } else if (BONUS.equals(tag) || GOLD_BONUS.equals(tag)) {
            // Bonus rows are appended in document order, whether they are regular or gold, and the
            // current row is then cleared.
            mBonusRows.add(mCurrentBonusRow);
            mCurrentBonusRow = null;
        } else if (DATE.equals(tag)) {
            // Date, amount, occasion and shop name fill the open purchase row, so they must appear
            // inside a transaction element.
            mCurrentPurchaseRow.setDate(value);
        } else if (AMOUNT.equals(tag)) {
            mCurrentPurchaseRow.setSum(value);
        } else if (OCCASION.equals(tag)) {
            mCurrentPurchaseRow.setType(value);
        } else if (SHOP_NAME.equals(tag)) {
            mCurrentPurchaseRow.setShop(value);
        } else if (TRANSACTION.equals(tag)) {
            mPurchaseRows.add(mCurrentPurchaseRow);
            mCurrentPurchaseRow = null;
        }
    }

    @Override
    public void endDocument() {
    }

    /**
     * The getters return the parser's own card and lists, the same instances filled during
     * parsing.
     */
    protected ClubCard getClubCard() {
        return mClubCard;
    }

    protected ArrayList<BonusRow> getBonusRows() {
        return mBonusRows;
    }

    protected ArrayList<PurchaseRow> getPurchaseRows() {
        return mPurchaseRows;
    }
}
