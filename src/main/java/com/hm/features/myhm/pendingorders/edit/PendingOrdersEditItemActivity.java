/*
 * Lets the user edit one pending delivery's order rows in the shared bag product viewer, limited
 * to lowering a row's quantity or deleting the row. onCreate copies the delivery's orders from the
 * launching intent into an array and hands it to PendingOrdersEditItemAdapter, and the slider's
 * position picks the row that each handler works on. Each row's max quantity acts as its last
 * committed quantity: the plus button stops there, and hiding the quantity selector with a
 * different value asks for confirmation. Confirmed changes and deletions go to the
 * MY_PENDING_ORDERS_CHANGE web service on a background thread, and success returns RESULT_OK with
 * the updated delivery under EXTRA_PENDING_DELIVERY.
 */
package com.hm.features.myhm.pendingorders.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.HMError;
import com.hm.features.myhm.pendingorders.data.PendingDeliveriesParser;
import com.hm.features.myhm.pendingorders.data.PendingDelivery;
import com.hm.features.myhm.pendingorders.data.PendingOrder;
import com.hm.features.store.bag.BagProductViewerActivity;
import com.hm.features.store.products.Product;
import com.hm.features.store.productview.AvailabilityTextView;
import com.hm.images.ImageLoader;
import com.hm.metrics.Metrics;
import com.hm.scom.SuperParser;
import com.hm.scom.SuperParserFactory;
import com.hm.scom.WebService;
import com.hm.text.Texts;
import com.hm.utils.DebugUtils;
import com.hm.utils.dialogs.ErrorDialog;
import com.hm.utils.dialogs.QuestionDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PendingOrdersEditItemActivity extends BagProductViewerActivity 
{
    /**
     * Key used both for the delivery this screen receives and for the refreshed delivery it
     * returns in its result intent.
     */
    public static final String EXTRA_PENDING_DELIVERY = "extra pending delivery";
    /**
     * Milliseconds the "saved" text stays in the availability view before the delivery date is
     * shown again.
     */
    protected static final long SAVE_MESSAGE_DISPLAY_TIME = 1500;
    
    private PendingDelivery mDelivery;
    /**
     * Array copy of the delivery's order list, shared with the adapter and searched by
     * setExtraData to find a product's size name.
     */
    private PendingOrder[] mOrders;
    /**
     * Makes sure the quantity selector opens only the first time the window gains focus.
     */
    private boolean mFirstFocus = true;
    /**
     * One-shot pass: when true, the next hidingQuantitySelector call clears it and returns true
     * without asking for confirmation.
     */
    private boolean mAllowNextHide = false;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {    	
        Intent intent = getIntent();
        mDelivery = intent.getParcelableExtra(EXTRA_PENDING_DELIVERY);
        ArrayList<PendingOrder> ordersList = mDelivery.getPendingOrders(); 
        int pos;
        
        if (ordersList != null) 
        {
            // The orders are copied into an array and the adapter is built before super.onCreate,
            // so both are ready once the base viewer sets itself up.
            mOrders = new PendingOrder[ordersList.size()];
            ordersList.toArray(mOrders);
            ImageLoader.getInstance(getApplicationContext());
            // Position of the row to open first, defaulting to 0 when the launcher sent none.
            pos = intent.getIntExtra("com.hm.features.store.productview.abstractproductvieweractivity.extra_extra_position", 0);
            Display d = getWindowManager().getDefaultDisplay();
            mAdapter = new PendingOrdersEditItemAdapter(getApplicationContext(), mOrders, pos, d.getWidth(), d.getHeight());
        } 
        else 
        {
            DebugUtils.log("PendingOrdersEditItemActivity was started without PendingOrder extra, finishing.");
            // super.onCreate must still run before finish, because Android throws if an activity's
            // onCreate returns without calling it.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);

        // default behavior, editing an order will set the result code
        setResult(RESULT_CANCELED, new Intent());
        
        // Article and size cannot be changed here, so only quantity and deletion are editable.
        setArticleAndSizeButtonsPermanentlyDisabled();
       
        mSlider.setPosition(pos);
        
        // Turned off again at the end of setExtraData.
        preventPersistentViewsOnStart(true);
    }
    
    
    /**
     * All seven track overrides in this class are empty, so the viewer's tracking hooks do nothing
     * on this editing screen.
     */
    @Override
    public void trackPageView()
    {
        // don't track
    }

    
    @Override
    protected void trackShowDetails()
    {
        // don't track
    }

    
    @Override
    protected void trackChangePicture()
    {
        // don't track
    }

    
    @Override
    protected void trackArticleSelected()
    {
        // don't track
    }


    @Override
    protected void trackArticleSelector()
    {
        // don't track
    }


    @Override
    protected void trackSizeSelector()
    {
        // don't track
    }

    
    @Override
    protected void trackSizeSelected()
    {
        // don't track
    }
    
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        
        // A later focus change, such as returning from a dialog, does not reopen the selector.
        if (hasFocus && mFirstFocus)
        {
            showQuantitySelector();
            mFirstFocus = false;
        }
    }   
    
    
    @Override
    protected void setExtraData(Product product) 
    {
        super.setExtraData(product);  
        String sizeButtonText = null;
        
        // A row matches only when both product code and article code are equal; the first match
        // wins.
        for (PendingOrder po : mOrders) {
            if (po != null && po.getProduct() != null && po.getProduct().getProductCode() != null &&
                    po.getProduct().getProductCode().equals(product.getProductCode()) &&
                    po.getProduct().getArticleCode().equals(product.getArticleCode())) 
            {
                sizeButtonText = po.getSizeName();
                break;
            }
        }
     
        // With no matching row, or a row with an empty size name, the localized "no size" text is
        // shown instead.
        if (sizeButtonText == null || "".equals(sizeButtonText)) {
            sizeButtonText = Texts.get(getApplicationContext(), "store.viewer.size.no.size");
        }
     
        updateSizeButton(sizeButtonText);
        
        preventPersistentViewsOnStart(false);
    }
    
    
    @Override
    protected void setQuantityText() 
    {
        ((TextView)(findViewById(R.id.bag_viewer_textview_selected_quantity)))
                .setText(Integer.toString(((PendingOrdersEditItemAdapter)mAdapter).getOrder(mSlider.getPosition()).getQuantity()));
    }
    
    
    @Override
    protected void updateAvailability() 
    {
        String date = ((PendingOrdersEditItemAdapter)mAdapter).getOrder(mSlider.getPosition()).getShippingDate();
        ((AvailabilityTextView)findViewById(R.id.abstract_viewer_textview_availability))
                .setAvailability(Texts.get(getApplicationContext(), "my.pending.orders.edit.delivery.date", date), date);
        
        // In fullscreen mode 1, or while persistent views are being held back, the availability
        // view is only registered as persistent and not shown.
        if (mFullscreenMode == 1 || mPreventPersistentViews) 
        {
            mViewHandler.setPersistentView(mViewIdAvailability);
        } 
        else 
        {
            mViewHandler.showViewPersistently(mViewIdAvailability);
        }
    }
    
    
    @Override
    public void showQuantitySelector() 
    {
        PendingOrder p = getPendingOrder();
        // Plus is enabled only below the committed max and minus only above 1; for example,
        // quantity 2 with max 3 enables both.
        showQuantitySelector(p.getQuantity() < p.getMaxQuantity(), p.getQuantity() > 1, p.getQuantity());
    }
    
    
    @Override
    protected void decreaseQuantity() 
    {
        PendingOrder p = getPendingOrder();
        // Quantity never drops below 1; removing a row entirely goes through deleteProduct.
        if (p.getQuantity() > 1) 
        {
            p.setQuantity(p.getQuantity() - 1);
            if (p.getQuantity() == 1) {
                findViewById(R.id.bag_viewer_layout_quantity_minus).setEnabled(false);       
            }
            // Going from 3 to 2 with max 3 re-enables plus, because there is room to go back up.
            if (p.getQuantity() < p.getMaxQuantity()) {
                enablePlus();
            }
            
            ((TextView)(findViewById(R.id.bag_viewer_textview_quantity_counter))).setText(Integer.toString(p.getQuantity()));
        }
    }


    @Override
    protected void increaseQuantitiy() 
    {
        PendingOrder p = getPendingOrder();
        // Max quantity caps increases, so the user can only undo a reduction, never go above the
        // committed amount.
        if (p.getQuantity() < p.getMaxQuantity())
        {
            p.setQuantity(p.getQuantity() + 1);
            if (p.getQuantity() == p.getMaxQuantity()) {
                disablePlus();
            }
            if (p.getQuantity() > 1) {
                findViewById(R.id.bag_viewer_layout_quantity_minus).setEnabled(true);
            }    
            ((TextView)(findViewById(R.id.bag_viewer_textview_quantity_counter))).setText(Integer.toString(p.getQuantity()));
        }
    }
    
    
    /**
     * The plus control is enabled or disabled by swapping its drawable, not by changing its
     * enabled state.
     */
    private void enablePlus()
    {
       ((ImageView)(findViewById(R.id.bag_viewer_imageview_quantity_plus))).setImageResource(R.drawable.bag_viewer_plus_button);
    }
    
    
    private void disablePlus() 
    {
        ((ImageView)(findViewById(R.id.bag_viewer_imageview_quantity_plus))).setImageResource(R.drawable.shoppingbag_item_details_quantity_btn_plus_disabled);
    }
    
    
    @Override
    protected boolean hidingQuantitySelector()
    {
        // Set just before hideQuantitySelector is called, so that hide goes through without asking
        // again.
        if (mAllowNextHide) {
            mAllowNextHide = false;
            return true;
        }
        
    	final PendingOrder p = getPendingOrder();
        // Hiding is blocked and a yes/no dialog is shown only when the quantity differs from the
        // committed value.
        if (p.getQuantity() != p.getMaxQuantity())
        {
            QuestionDialog.showYesNoDialog(this, 
                    Texts.get(getApplicationContext(), "my.pending.orders.edit.confirm.quantity.change"), 
                    new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            // confirmQuantity runs the web request and sleeps, so it runs on a new
                            // thread instead of the UI thread.
                            new Thread(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    confirmQuantity(p);
                                }
                            }).start();
                        }
                    }, 
                    new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            // Answering no reverts the row to its committed quantity before the
                            // selector is hidden.
                            p.setQuantity(p.getMaxQuantity());
                            mAllowNextHide = true;
                            hideQuantitySelector();
                        }
                    });
            // Returning false keeps the selector open until the dialog is answered.
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Runs off the UI thread; every view change inside it is posted with runOnUiThread.
     */
    private void confirmQuantity(final PendingOrder p) 
    {
        // The new quantity becomes the committed max before the request is sent, so the hide below
        // does not trigger the confirmation dialog again.
        p.setMaxQuantity(p.getQuantity());
        mAllowNextHide = true;
        runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                hideQuantitySelector();
                setQuantityText();
                ((AvailabilityTextView)findViewById(R.id.abstract_viewer_textview_availability))
                .setText(Texts.get(getApplicationContext(), "my.pending.orders.edit.updating"));
            }
        });
        
        // sendChange returns the parser once the request has finished, and its error field tells
        // success from failure.
        PendingDeliveriesParser pdp = sendChange(p.getQuantity());
        HMError error = pdp.getError();
        
        if (error == null) {
            Intent i = new Intent();
            // Returns the refreshed delivery with the same delivery key; when none is found, the
            // result intent is sent without the extra.
            PendingDelivery updatedDelivery = findDelivery(pdp.getOrdersSummary().getPendingDeliveries());
            if (updatedDelivery != null) i.putExtra(EXTRA_PENDING_DELIVERY, updatedDelivery);
            setResult(RESULT_OK, i);
            runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    ((AvailabilityTextView)findViewById(R.id.abstract_viewer_textview_availability))
                    .setText(Texts.get(getApplicationContext(), "my.pending.orders.edit.saved"));
                }
            });
            
            try {
                // Blocks only this background thread, keeping the "saved" text visible for
                // SAVE_MESSAGE_DISPLAY_TIME before the date replaces it.
                Thread.sleep(SAVE_MESSAGE_DISPLAY_TIME);
            } catch (InterruptedException e) {}
            
            runOnUiThread(new Runnable() 
            {
                @Override
                public void run() 
                {
                    // Reads the shipping date again from the adapter's current row, so the text
                    // shows whatever row the slider is on when this runs.
                    String date = ((PendingOrdersEditItemAdapter)mAdapter).getOrder(mSlider.getPosition()).getShippingDate();
                    ((AvailabilityTextView)findViewById(R.id.abstract_viewer_textview_availability))
                    .setAvailability(Texts.get(getApplicationContext(), "my.pending.orders.edit.delivery.date", date), date);
                }
            });
            
            Metrics.post(Metrics.Event.PENDING_ORDERS_QTY);
        } 
        else 
        {   
            ErrorDialog.showSmartErrorDialog(this, error, true);
        }
    }
    
        
    /**
     * Linear search by delivery key; returns null when no delivery in the list has the key this
     * screen was opened with.
     */
    private PendingDelivery findDelivery(ArrayList<PendingDelivery> pendingDeliveries) 
    {
        Iterator<PendingDelivery> iterator = pendingDeliveries.iterator();
        PendingDelivery delivery;
        while (iterator.hasNext()) {
            delivery = iterator.next();
            if (delivery.getDeliveryKey().equals(mDelivery.getDeliveryKey())) {
                return delivery;
            }
        }
        
        return null;
    }  

    
    @Override
    protected void deleteProduct()
    {
        // Passing null for the "no" action means declining does nothing.
        QuestionDialog.showYesNoDialog(this,
                Texts.get(getApplicationContext(), "my.pending.orders.edit.confirm.delete"),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A new quantity of 0 is sent to remove the current row.
                                PendingDeliveriesParser pdp = sendChange(0);
                                HMError error = pdp.getError();
                                
                                if (error == null)
                                {
                                    Intent data = new Intent();
                                    
                                    // A missing summary or delivery list only leaves the result
                                    // extra out; deletion still counts as a success.
                                    try {
                                        PendingDelivery delivery = findDelivery(pdp.getOrdersSummary().getPendingDeliveries());
                                        if (delivery != null) data.putExtra(EXTRA_PENDING_DELIVERY, delivery);
                                    } catch (NullPointerException e) {}
                                    
                                    // Metrics failures are swallowed so they cannot stop the
                                    // result from being set and the screen from closing.
                                    try {
                                        List<Metrics.Param> params = new ArrayList<Metrics.Param>();
                                        params.add(new Metrics.Param("_a3", getProduct().getProductCode()));
                                        Metrics.post(Metrics.Event.PENDING_ORDERS_DELETE, params);
                                    } catch (Exception e) {
                                    }
                                    
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                                else
                                {
                                    ErrorDialog.showSmartErrorDialog(PendingOrdersEditItemActivity.this, error, true);
                                }
                            }
                        }).start();
                    }
                },
                null);
    }
    
    
    private PendingOrder getPendingOrder() 
    {
        // Uses the slider's current position, so the row changes as the user swipes.
        return ((PendingOrdersEditItemAdapter)mAdapter).getOrder(mSlider.getCurrentPosition());   
    }

    
    private PendingDeliveriesParser sendChange(int newQuantity)
    {
        // The delivery key is URL-encoded before being passed as a request parameter; the row id
        // and quantity are passed unchanged.
        String key = mDelivery.getDeliveryKey();
        String orderRowId = getPendingOrder().getRowId();
        
        SuperParser sp = SuperParserFactory.create();
        PendingDeliveriesParser pdp = new PendingDeliveriesParser();
        sp.getData(getApplicationContext(), WebService.Service.MY_PENDING_ORDERS_CHANGE, pdp, 
                URLEncoder.encode(key), orderRowId, newQuantity);
        
        return pdp; 
    }


}
