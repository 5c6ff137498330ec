/*
 * Builds a list of DeliveryPackage objects from an order-history XML response through SAX
 * callbacks. startElement opens a new package, order-row list or order row, and raises flags on
 * entering size, colour, image or tShirtSize. endElement then stores each element's text in
 * whichever package or row is current, using those flags to decide where a shared tag name
 * belongs. startDocument must run first, because it creates the list each finished package is
 * appended to; getDeliveryPackages returns that list afterwards.
 */
package com.hm.features.myhm.orderhistory;

import com.hm.scom.BaseParser;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DeliveryPackageParser extends BaseParser {

	private static final String TYPE_TAG = "type";
	private static final String LOCALIZED_TYPE_TAG = "localizedType";
	private static final String DELIVERY_DATE_TAG = "deliveryDate";
	private static final String FORMATTED_TIME_SLOT_DELIVERY_TAG = "formattedTimeslotDeliveryDate";
	private static final String TOTAL_TAG = "total";
	private static final String DISCOUNT_TAG = "discount";
	private static final String TOTAL_AFTER_DISCOUNT_TAG = "totalAfterDiscount";
	private static final String DELIVERY_FEE_TAG = "deliveryFee";
	private static final String RETURN_FEE_TAG = "returnFee";
	private static final String FINAL_TAX_AMOUNT_TAG = "finalTaxAmount";
	private static final String PACKAGE_TOTAL_TAG = "packageTotal";
	private static final String TRACK_LINK_VISIBLE_TAG = "trackLinkVisible";
	private static final String TRACK_LINK_URL_TAG = "trackLinkUrl";
	private static final String ORDER_ROWS_TAG = "orderRows";
	private static final String ORDER_ROW_TAG = "orderRow";
	private static final String NAME_TAG = "name";
	private static final String COLOUR_NAME_TAG = "colour";
	private static final String SIZE_NAME_TAG = "size";
	private static final String QUANTITY_TAG = "quantity";
	private static final String ITEM_PRICE_TAG = "unitPrice";
	private static final String TOTAL_PRICE_TAG = "totalPrice";
	private static final String DELIVERY_PACKAGE_ID_TAG = "deliveryPackageId";
	private static final String DELIVERY_PACKAGE_TAG = "deliveryPackage";
	private static final String IMAGE_URL_TAG = "image";
	private static final String URL_TAG = "url";
	private static final String ACTIVITY_ARTICLE_NUMBER_TAG = "activityArticleNumber";
	private static final String TSHIRT_IMAGE_TAG = "tShirtSize";
	private static final String ORDER_DATE_TAG = "orderDate";
	private static final String OLD_PRICE_TAG = "oldUnitPrice";
	private static final String REFUND_TO_PAYMENT_METHOD_TAG = "refundToPaymentMethod";
	private static final String PAYMENT_METHOD_TAG = "paymentMethod";
	private static final String REFUND_TO_GIFTCARD_TAG = "refundToGiftCard";
	
	/**
	 * Current objects live from their start tag to their end tag. mCurrentOrderRow is set back to
	 * null when an orderRow closes, and endElement uses that to tell a package-level discount from
	 * a row-level one.
	 */
	private DeliveryPackage mCurrentDeliveryPackage;
	private OrderRow mCurrentOrderRow;
	private ArrayList<OrderRow> mOrderRows;
	private ArrayList<DeliveryPackage> mDeliveryPackages;
	
	/**
	 * Context flags, set when their element starts and cleared when it ends, so that a nested
	 * name, type or url can be routed.
	 */
	private boolean mInsideSizeTag;
	private boolean mInsideColourTag;
	private boolean mInsideImageTag;
	private boolean mInsideTshirtSizeTag;


	@Override
	public void startDocument() {
		super.startDocument();
		mDeliveryPackages = new ArrayList<>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		
		// Only container and context elements are handled here; leaf values are taken in
		// endElement, where the element's text is passed in.
		if(DELIVERY_PACKAGE_TAG.equals(localName)) {
			mCurrentDeliveryPackage = new DeliveryPackage();
		} else if(ORDER_ROWS_TAG.equals(localName)) {
			// A new list per orderRows element, so each package gets its own list of rows.
			mOrderRows = new ArrayList<OrderRow>();
		} else if(ORDER_ROW_TAG.equals(localName)) {
			mCurrentOrderRow = new OrderRow();
		} else if(SIZE_NAME_TAG.equals(localName)) {
			mInsideSizeTag = true;
		} else if(COLOUR_NAME_TAG.equals(localName)) {
			mInsideColourTag = true;
		} else if (IMAGE_URL_TAG.equals(localName)) {
			mInsideImageTag = true;
		} else if(TSHIRT_IMAGE_TAG.equals(localName)) {
			mInsideTshirtSizeTag = true;
		}
	}
	
	@Override
	public void endElement(String localName, String value)
			throws SAXException {
		
		if(DELIVERY_PACKAGE_ID_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setDeliveryPackageId(value);
		}
		else if(TYPE_TAG.equals(localName) && mInsideImageTag == false ) {
			mCurrentDeliveryPackage.setType(value);
		} else if(LOCALIZED_TYPE_TAG.equals(localName)) {
			// Upper-cased with the device's default locale, so the display text depends on that
			// locale.
			mCurrentDeliveryPackage.setLocalizedType(value.toUpperCase(Locale.getDefault()));
		} else if(DELIVERY_DATE_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setDeliveryDate(value);
		} else if(FORMATTED_TIME_SLOT_DELIVERY_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setTimeSlotDeliveryDate(value);
		} else if(TOTAL_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setTotal(value);
		} else if(DISCOUNT_TAG.equals(localName)) {
			// discount appears at both levels. With no open order row it is the package discount;
			// inside a row it only marks the row as on sale, e.g. "0" or empty gives false and
			// "10%" gives true.
			if(mCurrentOrderRow == null) {
				mCurrentDeliveryPackage.setDiscount(value);
			} else {
				boolean onSale = (value == null || value.equals("") || value.equals("0")) ? false : true;
				mCurrentOrderRow.setOnSale(onSale);
			}
		} else if(TOTAL_AFTER_DISCOUNT_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setTotalAfterDiscount(value);
		} else if(DELIVERY_FEE_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setDeliveryFee(value);
		} else if(RETURN_FEE_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setReturnFee(value);
		} else if(REFUND_TO_PAYMENT_METHOD_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setRefundToPaymentMethod(value);
		} else if(PAYMENT_METHOD_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setPaymentMethod(value);
		} else if(REFUND_TO_GIFTCARD_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setRefundToGiftCard(value);
		} else if(FINAL_TAX_AMOUNT_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setTax(value);
		} else if(PACKAGE_TOTAL_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setPackageTotal(value);
		} else if(TRACK_LINK_VISIBLE_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setTrackLinkVisible(Boolean.parseBoolean(value));
		} else if(TRACK_LINK_URL_TAG.equals(localName)) {
			mCurrentDeliveryPackage.setTrackLinkUrl(value);
		} else if(NAME_TAG.equals(localName)) {
			// name is shared: inside size it is the size name, inside colour the colour name, and
			// otherwise the article name of the current row.
			if(mInsideSizeTag) {
				mCurrentOrderRow.setSizeName(value);
			} else if(mInsideColourTag){
				mCurrentOrderRow.setColorName(value);
			} else {
				mCurrentOrderRow.setName(value);
			}
		} else if(QUANTITY_TAG.equals(localName)) {
			mCurrentOrderRow.setQuantity(value);
		} else if(TOTAL_PRICE_TAG.equals(localName)) {
			mCurrentOrderRow.setTotalPrice(value);
		} else if(OLD_PRICE_TAG.equals(localName)){
			mCurrentOrderRow.setOldPrice(value);
		} else if(ORDER_ROW_TAG.equals(localName)) {
			// Closing a row appends it to the open list and clears the current row, which sends
			// any later discount to the package.
			mOrderRows.add(mCurrentOrderRow);
			mCurrentOrderRow = null;
		} else if(ORDER_ROWS_TAG.equals(localName)) {
			// The list is attached only when orderRows closes, so the package gets its rows once
			// all of them have been read.
			mCurrentDeliveryPackage.setOrderRows(mOrderRows);
		} else if(DELIVERY_PACKAGE_TAG.equals(localName)) {
			// A finished package is added to the result list; the same object stays current until
			// the next deliveryPackage starts.
			mDeliveryPackages.add(mCurrentDeliveryPackage);
		} else if(URL_TAG.equals(localName)) {
			// A url inside tShirtSize is skipped, so only the article image url reaches the row.
			if(!mInsideTshirtSizeTag){
				mCurrentOrderRow.setImageUrl(value);
			}
		} else if(ACTIVITY_ARTICLE_NUMBER_TAG.equals(localName)) {
			mCurrentOrderRow.setActivityArticleNumber(value);
		} else if(ORDER_DATE_TAG.equals(localName)) {
			mCurrentOrderRow.setOrderDate(value);
		} else if(SIZE_NAME_TAG.equals(localName)) {
			mInsideSizeTag = false;
		} else if(COLOUR_NAME_TAG.equals(localName)) {
			mInsideColourTag = false;
		} else if (IMAGE_URL_TAG.equals(localName)) {
			mInsideImageTag = false;
		} else if (ITEM_PRICE_TAG.equals(localName)) {
			mCurrentOrderRow.setItemPrice(value);
		} else if(TSHIRT_IMAGE_TAG.equals(localName)) {
			mInsideTshirtSizeTag = false;
		}
	}

	public ArrayList<DeliveryPackage> getDeliveryPackages() {
		return mDeliveryPackages;
	}

	/**
	 * Empty, so nothing runs after the last element and the superclass implementation is not
	 * called.
	 */
	@Override
	public void endDocument() {
	}
	
}
