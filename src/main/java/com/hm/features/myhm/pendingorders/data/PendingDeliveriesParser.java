/*
 * Builds a PendingDeliveriesSummary from SAX events, keeping a stack of open element names so that
 * each closing element is routed by its parent tag. Children of pickupLocation,
 * homeDeliveryAddress, summary, notification and delivery fill the summary and its pickup
 * location. Children of deliveryLocation fill the delivery address, and children of nextDelivery
 * or comingDelivery fill the current PendingDelivery. Anything else nested under a row fills the
 * current PendingOrder and Product, which are attached to the delivery when the row closes. Tax
 * values are collected in fields as their children close and applied when the tax element itself
 * closes.
 */
package com.hm.features.myhm.pendingorders.data;

import com.hm.features.store.products.Product;
import com.hm.scom.BaseParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PendingDeliveriesParser extends BaseParser {

	/**
	 * Parses raw XML for Pending Deliveries views.
	 */

	// Elements used by all country codes
	private static final String DELIVERY_KEY = "key";
	private static final String DELIVERY = "delivery";
	
	private static final String PAYMENT_METHOD = "paymentMethod";
	private static final String TOTAL_COST = "total";
	private static final String DELIVERY_TOTAL_COST = "packageTotal";
	
	private static final String NEXT_DELIVERY = "nextDelivery";
	private static final String COMING_DELIVERY = "comingDelivery";
	private static final String NOTIFICATION_PERMITTED = "notificationPermitted";
	private static final String NOTIFICATION_CELL_PHONE = "cellPhone";
	private static final String NOTIFICATION = "notification";
	private static final String PICKUP_LOCATION = "pickupLocation";
	private static final String DELIVERY_LOCATION = "deliveryLocation";
	/**
	 * "name" is read in three places: under a summary-type parent it becomes the pickup building
	 * name, under deliveryLocation it becomes the address name, and inside a row it becomes the
	 * color, size or product name, depending on its own parent.
	 */
	private static final String NAME = "name";
	private static final String ADDRESS_LINE_1 = "addressLine1";
	private static final String ADDRESS_LINE_2 = "addressLine2";
	private static final String POSTAL_CODE = "postalCode";
	private static final String REGION = "region";
	private static final String CITY = "city";
	private static final String CARE_OF = "careOf";
	private static final String DELIVERY_SHIPPING_DATE = "formattedDeliveryHeader";
	private static final String ORDER_DATE = "orderDate";
	private static final String UNITS_TOTAL_PRICE = "totalPrice";
	private static final String TOTAL_GIFTCARD = "giftCardTotal";
	private static final String TOTAL_INVOICE_COST = "invoiceTotal";
	private static final String TOTAL_CREDIT_CARD_COST = "creditCardTotal";
	private static final String TOTAL_ACCOUNT_COST = "accountTotal";
	private static final String TOTAL_CASH_ON_DELIVERY_COST = "cashOnDeliveryTotal";
	private static final String DELIVERY_SHIPPING_COST = "deliveryFee";
	private static final String PRODUCT_COST = "totalBeforeDiscount";
	private static final String PRODUCT_COST_AFTER_DISCOUNT = "totalAfterDiscount";
	private static final String DISCOUNT = "discount";
	private static final String SUMMARY = "summary";
	private static final String ROW = "row";
	private static final String TAX = "tax";
	private static final String SHOW = "show";
	private static final String ESTIMATED = "estimated";
	private static final String APPLICABLE = "applicable";
	private static final String HOME_DELIVERY = "homeDelivery";
	// US Business name
	private static final String US_BUSINESS_NAME = "businessName";
	private static final String STREET_ADDRESS = "streetAddress";
	private static final String POSTAL_ADDRESS = "postalAddress";

	private static final String ITEM_SHIPPING_DATE = "deliveryDateRange";
	private static final String QUANTITY = "quantity";
	private static final String SHIPPING_METHOD = "shippingDetails";
	private static final String NUMBER_OF_ITEMS = "numberOfItems";
	private static final String TOTAL_INVOICE_IN_PACKAGE_COST = "invoiceInPackageTotal";

	// Payment Method
	private static final String PAYMENT_CARD_BRAND = "paymentCardBrand";
	private static final String PAYMENT_CARD_MASKED_NUMBER = "paymentCardMaskedNo";

	private static final String ARTICLE_ID = "articleId";
	private static final String PRODUCT_ID = "productId";
	private static final String SIZE = "size";

	// Product Element

	private static final String IMAGE = "image";
	private static final String URL = "url";
	private static final String MAX_QUANTITY = "maxQuantity";
	private static final String ROW_ID = "rowId";
	private static final String SALE = "sale";
	private static final String OLD_UNIT_PRICE = "oldUnitPrice";
	private static final String DISCOUNT_ROW = "discountRow";
	
	// US Delivery Location
	private static final String US_HOME_DELIVERY_ADDRESS = "homeDeliveryAddress";
	/**
	 * These share their string values with the general constants ("careOf", "city", "postalCode",
	 * "region"). The object that receives a value therefore depends only on the parent tag: under
	 * deliveryLocation it goes to DeliveryLocation, and under pickupLocation or
	 * homeDeliveryAddress it goes to the pickup location.
	 */
	private static final String US_STREET = "street";
	private static final String US_CARE_OF = "careOf";
	private static final String US_CITY = "city";
	private static final String US_POSTAL_CODE = "postalCode";
	private static final String US_REGION = "region";

	private static final String NUM_GIFTCARDS = "numGiftCards";
	private static final String GIFTCARD_COVERS_ALL = "giftCardCoversAll";
	
	private static final String ACTIVITY_ARTICLE_NUMBER = "activityArticleNumber";


	private static final String UNIT_PRICE = "unitPrice";
	private static final String COLOR = "color";

	// Holds a history of element in order of parsing		
	private ArrayList<String> mElementHistory;

	// Parsing result, returned by getOrdersSummary()
	private PendingDeliveriesSummary mOrdersSummary;

	// Pending Delivery Shipment to be added to central object
	private PendingDelivery mPendingDelivery;

	// Tracks whether the pending delivery is a discount row
	private boolean mDiscountRow;

	// Tracks product order to be added to Shipment
	private PendingOrder mPendingOrder;

	/**
	 * Product of the row being parsed; it is replaced at each row start and handed to
	 * mPendingOrder when a non-discount row closes.
	 */
	private Product mProduct;
	
	// Track tax element
    private String mEstimatedTax;
    private boolean mIsTaxApplicable;
    private boolean mShowTax;

	/**
	 * Creates a fresh stack and result, so the same parser can be reused for another document. The
	 * other callbacks dereference these fields, so they depend on this method having run first.
	 */
	@Override
	public void startDocument() {
		mElementHistory = new ArrayList<String>();
		mOrdersSummary = new PendingDeliveriesSummary();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		mElementHistory.add(localName);

		if (NEXT_DELIVERY.equals(localName) || COMING_DELIVERY.equals(localName)) {
			// true marks the next delivery and false a coming one; any delivery object still held
			// is replaced.
			mPendingDelivery = new PendingDelivery(NEXT_DELIVERY.equals(localName));
		} else if (ROW.equals(localName)) {
			// Reset for each row because discountRow may be absent, and a leftover true from the
			// previous row would otherwise drop this one.
			mDiscountRow = false;
			mPendingOrder = new PendingOrder();
			mProduct = new Product();
		}

	}

	@Override
	public void endElement(String localName, String value) throws SAXException {
		// The closing element is still on top of the stack here, so the entry below it is its
		// parent.
		String parentElement = getParentElement();

		// Branch order matters because parent checks come first. The nextDelivery/comingDelivery
		// branch for a closing delivery is reached only when that delivery's parent matches none
		// of the earlier tags. The row branch catches every remaining element at any depth under a
		// row, including the row itself when its parent matches none of the earlier tags.
		if (PICKUP_LOCATION.equals(parentElement) || US_HOME_DELIVERY_ADDRESS.equals(parentElement) || SUMMARY.equals(parentElement)
				|| NOTIFICATION.equals(parentElement) || DELIVERY.equals(parentElement)) {
			endSummaryElement(localName, value);
		} else if (DELIVERY_LOCATION.equals(parentElement)) {
			deliveryLocationElement(localName, value);
		} else if (TAX.equals(parentElement)) {
            endTaxElement(localName, value);
        } else if (NEXT_DELIVERY.equals(parentElement) || COMING_DELIVERY.equals(parentElement)) {
			endPendingDeliveryElement(localName, value);
		} else if (NEXT_DELIVERY.equals(localName) || COMING_DELIVERY.equals(localName)) {
			// Moves the finished delivery into the summary and clears the field, so later rows
			// only attach to a delivery opened after this point.
			mOrdersSummary.addPendingDelivery(mPendingDelivery);
			mPendingDelivery = null;
		} else if (mElementHistory.contains(ROW)) {
			endPendingOrderElement(localName, value);
		}

		// Remove current element from stack
		mElementHistory.remove(mElementHistory.size() - 1);
	}

	private void deliveryLocationElement(final String pLocalName, final String pValue) {
		if (NAME.equals(pLocalName)) {
			mOrdersSummary.getDeliveryLocation().setName(pValue);
		} else if (ADDRESS_LINE_1.equals(pLocalName)) {
			mOrdersSummary.getDeliveryLocation().setAddressLine1(pValue);
		} else if (ADDRESS_LINE_2.equals(pLocalName)) {
			mOrdersSummary.getDeliveryLocation().setAddressLine2(pValue);
		} else if (POSTAL_CODE.equals(pLocalName)) {
			mOrdersSummary.getDeliveryLocation().setPostalCode(pValue);
		} else if (REGION.equals(pLocalName)) {
			mOrdersSummary.getDeliveryLocation().setRegion(pValue);
		} else if (CITY.equals(pLocalName)) {
			mOrdersSummary.getDeliveryLocation().setCity(pValue);
		} else if (CARE_OF.equals(pLocalName)) {
			mOrdersSummary.getDeliveryLocation().setCareOf(pValue);
		}
	}

	/**
	 * Besides the pickup and notification fields, this handles the summary totals and the closing
	 * tax element of the summary-level block. parseInt on numberOfItems throws
	 * NumberFormatException for empty or non-numeric text, and parseBoolean treats anything other
	 * than "true" (any case) as false.
	 */
	private void endSummaryElement(final String pLocalName, final String pValue) {
		if (NAME.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setBuildingName(pValue);
		} else if (STREET_ADDRESS.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setStreetAddress(pValue);
		} else if (POSTAL_ADDRESS.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setPostalAddress(pValue);
		} else if (HOME_DELIVERY.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setHomeDelivery(Boolean.parseBoolean(pValue));
		} else if (US_BUSINESS_NAME.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setBusinessName(pValue);
		} else if (US_CARE_OF.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setCareOf(pValue);
		} else if (US_CITY.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setCity(pValue);
		} else if (US_POSTAL_CODE.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setPostalCode(pValue);
		} else if (US_REGION.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setRegion(pValue);
		} else if (US_STREET.equals(pLocalName)) {
			mOrdersSummary.getPickupLocation().setStreet(pValue);
		} else if (NOTIFICATION_PERMITTED.equals(pLocalName)) {
			mOrdersSummary.setNotificationPermitted(Boolean.parseBoolean(pValue));
		} else if (NOTIFICATION_CELL_PHONE.equals(pLocalName)) {
			mOrdersSummary.setCellPhone(pValue);
		} else if (NUMBER_OF_ITEMS.equals(pLocalName)) {
			mOrdersSummary.setTotalNumberOfItems(Integer.parseInt(pValue));
		} else if (TOTAL_COST.equals(pLocalName)) {
			mOrdersSummary.setTotalCost(pValue);
		} else if (TOTAL_CASH_ON_DELIVERY_COST.equals(pLocalName)) {
			mOrdersSummary.setTotalCashOnDeliveryCost(pValue);
		} else if (TOTAL_CREDIT_CARD_COST.equals(pLocalName)) {
			mOrdersSummary.setTotalCreditCardCost(pValue);
		} else if (TOTAL_ACCOUNT_COST.equals(pLocalName)) {
			mOrdersSummary.setTotalAccountCost(pValue);
		} else if (TOTAL_INVOICE_IN_PACKAGE_COST.equals(pLocalName)) {
			mOrdersSummary.setTotalInvoiceInPackageCost(pValue);
		} else if (TOTAL_INVOICE_COST.equals(pLocalName)) {
			mOrdersSummary.setTotalInvoiceCost(pValue);
		} else if (TOTAL_GIFTCARD.equals(pLocalName)) {
			mOrdersSummary.setTotalGiftcardCost(pValue);
		} else if (TAX.equals(pLocalName)) {
			// Example: a tax block with estimated "5.00", applicable "true" and show "false"
			// leaves the summary tax untouched but still clears the collected values.
			if (mShowTax) {
				// Only apply the collected tax values when marked to be shown
				mOrdersSummary.setTotalEstimatedTax(mEstimatedTax);
				mOrdersSummary.setIsTaxApplicable(mIsTaxApplicable);
			}
			mEstimatedTax = null;
			mIsTaxApplicable = false;
			mShowTax = false;
		}
	}
	
	/**
	 * Only stores the values; nothing reaches the summary or a delivery until the tax element
	 * closes and its parent decides which of them receives the values.
	 */
	private void endTaxElement(String pLocalName, String pValue) {
        if (ESTIMATED.equals(pLocalName)) {
            mEstimatedTax = pValue;
        } else if (APPLICABLE.equals(pLocalName)) {
            mIsTaxApplicable = Boolean.parseBoolean(pValue);
        } else if (SHOW.equals(pLocalName)) {
            mShowTax = Boolean.parseBoolean(pValue);
        }
    }
	
	/**
	 * Tags that the summary also uses, such as numberOfItems and tax, come here when their parent
	 * is a delivery element, so counts, costs and tax stay per delivery.
	 */
	private void endPendingDeliveryElement(final String pLocalName, final String pValue) {
		if (DELIVERY_SHIPPING_DATE.equals(pLocalName)) {
			mPendingDelivery.setShippingDate(pValue);
		} else if (NUMBER_OF_ITEMS.equals(pLocalName)) {
			mPendingDelivery.setNumberOfItems(Integer.parseInt(pValue));
		} else if (PAYMENT_METHOD.equals(pLocalName)) {
			mPendingDelivery.setPaymentMethod(pValue);
		} else if (PAYMENT_CARD_BRAND.equals(pLocalName)) {
			mPendingDelivery.setCardType(pValue);
		} else if (PAYMENT_CARD_MASKED_NUMBER.equals(pLocalName)) {
			mPendingDelivery.setCardNumber(pValue);
		} else if (SHIPPING_METHOD.equals(pLocalName)) {
			mPendingDelivery.setShippingMethod(pValue);
		} else if (PRODUCT_COST.equals(pLocalName)) {
			mPendingDelivery.setProductCost(pValue);
		} else if (PRODUCT_COST_AFTER_DISCOUNT.equals(pLocalName)) {
			mPendingDelivery.setProductCostAfterDiscount(pValue);
		} else if (DISCOUNT.equals(pLocalName)) {
			mPendingDelivery.setDiscount(pValue);
		} else if (DELIVERY_SHIPPING_COST.equals(pLocalName)) {
			mPendingDelivery.setShippingCost(pValue);
		} else if (DELIVERY_TOTAL_COST.equals(pLocalName)) {
			mPendingDelivery.setTotalCost(pValue);
		} else if (DELIVERY_KEY.equals(pLocalName)) {
			mPendingDelivery.setDeliveryKey(pValue);
		} else if (NUM_GIFTCARDS.equals(pLocalName)) {
			mPendingDelivery.setNumGiftcards(Integer.parseInt(pValue));
		} else if (GIFTCARD_COVERS_ALL.equals(pLocalName)) {
			mPendingDelivery.setGiftcardCoversAll(Boolean.parseBoolean(pValue));
		} else if (TAX.equals(pLocalName)) {
			if (mShowTax) {
				// Only apply the collected tax values when marked to be shown
				mPendingDelivery.setEstimatedTax(mEstimatedTax);
				mPendingDelivery.setIsTaxApplicable(mIsTaxApplicable);
			}
			mEstimatedTax = null;
			mIsTaxApplicable = false;
			mShowTax = false;
		}
	}

	/**
	 * Runs for elements at any depth under a row; its own parent lookup tells names and image URLs
	 * apart by their immediate parent.
	 */
	private void endPendingOrderElement(final String pLocalName, final String pValue) {
		String parentElement = getParentElement();
		if (QUANTITY.equals(pLocalName)) {
			mPendingOrder.setQuantity(Integer.parseInt(pValue));
		} else if (MAX_QUANTITY.equals(pLocalName)) {
			mPendingOrder.setMaxQuantity(Integer.parseInt(pValue));
		} else if (ACTIVITY_ARTICLE_NUMBER.equals(pLocalName)) {
			mPendingOrder.setActivityArticleNumber(pValue);
		} else if (ORDER_DATE.equals(pLocalName)) {
			mPendingOrder.setOrderDate(pValue);
		} else if (ITEM_SHIPPING_DATE.equals(pLocalName)) {
			mPendingOrder.setShippingDate(pValue);
		} else if (UNITS_TOTAL_PRICE.equals(pLocalName)) {
			mPendingOrder.setTotalPrice(pValue);
		} else if (NAME.equals(pLocalName)) {
			if (COLOR.equals(parentElement)) {
				mPendingOrder.setColorName(pValue);
			} else if (SIZE.equals(parentElement)) {
				mPendingOrder.setSizeName(pValue);
			} else {
				mProduct.setName(pValue);
			}
		} else if (ROW_ID.equals(pLocalName)) {
			mPendingOrder.setRowId(pValue);
		} else if (SALE.equals(pLocalName)) {
			mPendingOrder.setOnSale(Boolean.parseBoolean(pValue));
		} else if (PRODUCT_ID.equals(pLocalName)) {
			mProduct.setProductCode(pValue);
		} else if (ARTICLE_ID.equals(pLocalName)) {
			mProduct.setDefaultArticleCode(pValue);
		} else if (URL.equals(pLocalName) && IMAGE.equals(parentElement)) {
			mProduct.setThumbnailUrl(pValue);
		} else if (UNIT_PRICE.equals(pLocalName)) {
			mProduct.setPrice(pValue);
		} else if (OLD_UNIT_PRICE.equals(pLocalName)) {
			mProduct.setOldPrice(pValue);
		} else if (DISCOUNT_ROW.equals(pLocalName)) {
			mDiscountRow = Boolean.parseBoolean(pValue);
		} else if (ROW.equals(pLocalName) && !mDiscountRow) {
			mPendingOrder.setProduct(mProduct);
			mPendingDelivery.addPendingOrder(mPendingOrder);
		}
	}

	@Override
	public void endDocument() {
		// Intentionally Empty
	}

	private String getParentElement() {
		// Returns null when fewer than two elements are open, which is the case for the root. null
		// matches no constant, so the root falls through to the localName checks.
		return (mElementHistory.size() > 1) ? mElementHistory.get(mElementHistory.size() - 2) : null;
	}

	/**
	 * Null until startDocument has run; after parsing it holds every delivery and summary field
	 * collected.
	 */
	public PendingDeliveriesSummary getOrdersSummary() {
		return mOrdersSummary;
	}

}
