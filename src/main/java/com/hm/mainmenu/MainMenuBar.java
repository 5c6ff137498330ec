/*
 * Builds the app's top bar and the pop-down main menu that the logo toggles. The constructor
 * inflates the layout, wires touch handling on the logo, the bar buttons, the menu bubble and the
 * dimmed background, then reads the selected-item attributes and builds the six menu item views in
 * a three-column table. Showing runs a background fade-in and then a bubble slide-in. Hiding runs
 * them in reverse and, if an item was chosen, posts a metrics event and routes to that item's link
 * once the fade-out ends. All handlers share mDisplayState and mFinishing, so touches are ignored
 * or consumed depending on where the animation cycle stands.
 */
package com.hm.mainmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.hm.R;
import com.hm.app.Router;
import com.hm.features.notifications.NotificationDatabase;
import com.hm.features.store.bag.data.BagManager;
import com.hm.features.store.bag.data.WishlistManager;
import com.hm.metrics.Metrics;
import com.hm.metrics.Metrics.Event;
import com.hm.text.Texts;
import com.hm.utils.ExtendedTouchListener;
import com.hm.utils.LocalizationFramework;
import com.hm.utils.ReducedAnimationListener;

public class MainMenuBar extends FrameLayout
{
    /**
     * Values of mDisplayState, returned by getDisplayState; STATE_ANIMATING covers both the show
     * and the hide sequence.
     */
    public static final int STATE_HIDDEN = 1;
    public static final int STATE_ANIMATING = 2;
    public static final int STATE_SHOWING = 3;

    private ImageButton mLogo;

    private Animation mInAnimation;
    private Animation mMenuIn;
    private Animation mOutAnimation;
    private Animation mMenuOut;

    private TextView mInboxBadge;
    private TextView mBagBadge;

    /**
     * Set to STATE_ANIMATING by showMenu and hideMenu, to STATE_SHOWING by the end of the bubble
     * slide-in (or forceShowMainMenu), and back to STATE_HIDDEN by the end of the background
     * fade-out.
     */
    private int mDisplayState = STATE_HIDDEN;
    /**
     * True from an item's ACTION_DOWN until its finger leaves the item or lifts on it; while true,
     * a second item cannot enter the pressed state.
     */
    private boolean mItemPressed = false;
    /**
     * The item view drawn as pressed, or null; an ACTION_UP only routes when it lands on this same
     * view.
     */
    private View mCurrentView;
    /**
     * The item for the screen hosting this bar, taken from mItems[mSelectedId] each time the menu
     * opens.
     */
    private View mSelectedView;
    /**
     * Index into mItems, where 0 is shop and 5 is store finder; -1 (the attribute default) selects
     * nothing.
     */
    private int mSelectedId;
    private View[] mItems;
    private Context mContext;
    /**
     * True from the start of hideMenu until the next showMenu, so background and item touches
     * cannot start a second hide or a navigation mid-animation.
     */
    private boolean mFinishing;
    /**
     * When true, touching the selected item only closes the menu instead of routing to its link.
     */
    private boolean mTopLevelItem;

    /**
     * attrs is dereferenced to read selectedItem and topLevelItem, so it must not be null; the bar
     * is meant to be inflated from XML.
     */
    public MainMenuBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, R.layout.main_menu_bar, this);
        mContext = context;

        findViewById(R.id.main_menu_bar_view_background).getBackground().setDither(true);

        mLogo = (ImageButton) findViewById(R.id.main_menu_bar_button_logo);
        // The first runnable gives the logo its pressed look on touch-down, and the second
        // restores the normal look, but only while the menu is hidden; once the menu opens, the
        // pressed look stays until hideMenu resets it.
        mLogo.setOnTouchListener(new ExtendedTouchListener(new Runnable()
        {
            @Override
            public void run()
            {
                if (STATE_HIDDEN == mDisplayState)
                {
                    mLogo.setBackgroundResource(R.drawable.general_actionbar_logo_pressed);
                    mLogo.setImageResource(R.drawable.main_menu_logo_selected);
                }
            }
        }, null, new Runnable()
        {
            @Override
            public void run()
            {
                if (STATE_HIDDEN == mDisplayState)
                {
                    mLogo.setBackgroundDrawable(null);
                    mLogo.setImageResource(R.drawable.main_menu_logo);
                }
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps during STATE_ANIMATING do nothing, so a show or hide sequence is never
                // interrupted or restarted.
                if (STATE_HIDDEN == mDisplayState)
                {
                    showMenu();
                }
                else if (STATE_SHOWING == mDisplayState)
                {
                    hideMenu(null);
                }
            }
        }));

        // While the menu is open, any touch on the bar's buttons closes it instead of reaching the
        // buttons, which enableButtons(false) has also disabled.
        findViewById(R.id.main_menu_bar_viewgroup_button_container).setOnTouchListener(
            new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (STATE_SHOWING == mDisplayState)
                    {
                        hideMenu(null);
                    }
                    return (STATE_SHOWING == mDisplayState) ? true : false;
                }
            }
        );

        // The bubble consumes every touch so that taps between items never fall through to
        // main_menu_bg, which would close the menu.
        findViewById(R.id.main_menu_layout_bubble).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                return true;
            }
        });

        // Touches outside the bubble land here; only ACTION_DOWN closes the menu, and all events
        // are consumed so nothing below the overlay reacts while it is up.
        findViewById(R.id.main_menu_bg).setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (STATE_SHOWING == mDisplayState && !mFinishing)
                    {
                        hideMenu(null);
                    }
                }
                return true;
            }
        });

        mSelectedId = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/com.hm", "selectedItem", -1);
        mTopLevelItem = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/com.hm", "topLevelItem", false);

        setupMainMenu();
    }

    /**
     * Order matters: mItems must exist before populate lays them out, and building them through
     * MenuItem.getView assigns mInboxBadge and mBagBadge, which showMenu later writes to.
     */
    private void setupMainMenu()
    {
        // Non-transactional markets get the ".nt" texts and a wishlist icon in the bag slot; the
        // link stays the bag link either way.
        boolean isTransactional = LocalizationFramework.isTransactional(mContext);

        String shop = Texts.get(mContext, isTransactional ? "main.menu.item.shop" : "main.menu.item.shop.nt");
        String bag = Texts.get(mContext, isTransactional ? "main.menu.item.shopping.bag" : "main.menu.item.shopping.bag.nt");
        int bagIcon = isTransactional ?
                R.drawable.main_menu_icon_bag :
                R.drawable.main_menu_icon_wishlist;

        // Array order is the index space for mSelectedId and the selectedItem attribute, and also
        // the reading order of the table that populate builds.
        mItems = new View[]
            {
                new MenuItem(
                        shop,
                        R.drawable.main_menu_icon_shop,
                        mContext.getString(R.string.router_link_shop_storefront)).getView(),

                new MenuItem(
                        Texts.get(mContext, "main.menu.item.inspiration"),
                        R.drawable.main_menu_icon_inspiration,
                        mContext.getString(R.string.router_link_inspiration_start)).getView(),

                new MenuItem(
                        bag,
                        bagIcon,
                        mContext.getString(R.string.router_link_bag)).getView(),

                new MenuItem(
                        Texts.get(mContext, "main.menu.item.my.hm"),
                        R.drawable.main_menu_icon_my_hm,
                        mContext.getString(R.string.router_link_my_hm)).getView(),

                new MenuItem(
                        Texts.get(mContext, "main.menu.item.services"),
                        R.drawable.main_menu_icon_services,
                        mContext.getString(R.string.router_link_customer_service_start)).getView(),

                new MenuItem(
                        Texts.get(mContext, "main.menu.item.store.finder"),
                        R.drawable.main_menu_icon_store_finder,
                        mContext.getString(R.string.router_link_store_locator)).getView(),
            };

        populate();
        createMenuInAnimation();
        createMenuOutAnimation();
    }

    /**
     * Places items three per row, with a vertical divider after the first and second item of each
     * row and a horizontal divider before each new row. For six items: row one holds item0,
     * divider, item1, divider, item2; at i=3 the horizontal divider and a new row are added, and
     * the same pattern repeats for items 3 to 5.
     */
    private void populate()
    {
        TableLayout container = (TableLayout) findViewById(R.id.main_menu_layout_bubble);
        TableRow currentRow = new TableRow(mContext);
        container.addView(currentRow);
        TableLayout.LayoutParams mainMenuItemLayoutParmas;
        int positionInRow = 0;

        for (int i = 0; i < mItems.length; i++)
        {
            if (positionInRow == 3)
            {
                //start new row
                ImageView rowDivider = new ImageView(mContext);
                rowDivider.setScaleType(ImageView.ScaleType.FIT_XY);
                rowDivider.setImageResource(R.drawable.main_menu_divider_horizontal);
                mainMenuItemLayoutParmas = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                container.addView(rowDivider, mainMenuItemLayoutParmas);
                currentRow = new TableRow(mContext);
                container.addView(currentRow);
                positionInRow = 0;
            }

            currentRow.addView(mItems[i]);

            // The third item in a row gets no trailing divider, so dividers appear only between
            // columns.
            if (positionInRow < 2)
            {
                //add vertical divider
                ImageView itemDivider = new ImageView(mContext);
                itemDivider.setImageResource(R.drawable.main_menu_divider_vertical);
                itemDivider.setScaleType(ImageView.ScaleType.FIT_XY);
                TableRow.LayoutParams itemDividerLayoutParams = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.FILL_PARENT);
                currentRow.addView(itemDivider, itemDividerLayoutParams);
            }

            positionInRow++;
        }
    }

    /**
     * Show sequence: the background fades in, then its end listener reveals the bubble and starts
     * mMenuIn, and only when that ends does the state become STATE_SHOWING.
     */
    private void createMenuInAnimation()
    {
        // The fraction resource is read with base and pbase of 1, and the same factor shapes the
        // decelerating slide-in here and the accelerating slide-out in createMenuOutAnimation.
        float easingFactor = getResources().getFraction(R.dimen.popdown_background_ease_in_factor, 1, 1);
        mInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_in);
        mInAnimation.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                findViewById(R.id.main_menu_layout_bubble).setVisibility(View.VISIBLE);
                findViewById(R.id.main_menu_layout_bubble).startAnimation(mMenuIn);
            }
        });
        mMenuIn = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_in);
        mMenuIn.setInterpolator(new DecelerateInterpolator(easingFactor));
        mMenuIn.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                mDisplayState = STATE_SHOWING;
            }
        });
    }

    /**
     * Hide sequence, the reverse of showing: mMenuOut slides the bubble away, then its end
     * listener hides the bubble and starts the background fade-out. hideMenu attaches the
     * fade-out's own end listener on each call.
     */
    private void createMenuOutAnimation()
    {
        float easingFactor = getResources().getFraction(R.dimen.popdown_background_ease_in_factor, 1, 1);
        mOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.general_bg_fade_out);
        mMenuOut = AnimationUtils.loadAnimation(mContext, R.anim.main_menu_out);
        mMenuOut.setInterpolator(new AccelerateInterpolator(easingFactor));
        mMenuOut.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                findViewById(R.id.main_menu_layout_bubble).setVisibility(View.GONE);
                findViewById(R.id.main_menu_bg).startAnimation(mOutAnimation);
            }
        });
    }

    /**
     * Disables the bar buttons but leaves the logo enabled, so the logo can still close the menu.
     */
    private void showMenu()
    {
        mDisplayState = STATE_ANIMATING;
        mFinishing = false;
        setSelected();
        enableButtons(false);

        // Badge counts are read fresh on every open, so the menu reflects changes made since the
        // last time it was shown.
        int notificationCount = NotificationDatabase.getInstance(mContext).getUnreadNotifications(mContext);

        if (notificationCount > 0)
        {
            mInboxBadge.setVisibility(VISIBLE);
            // The count becomes the badge text as a plain decimal string; a zero or negative count
            // hides the badge but keeps its layout space.
            mInboxBadge.setText(notificationCount + "");
        }
        else
        {
            mInboxBadge.setVisibility(INVISIBLE);
        }

        // Mirrors the choice in setupMainMenu: the bag slot counts bag products in transactional
        // markets and wishlist items otherwise.
        int bagCount = LocalizationFramework.isTransactional(mContext) ? 
            BagManager.getNumProductsInBag(mContext) : WishlistManager.getItemCount(mContext);

        if (bagCount > 0)
        {
            mBagBadge.setVisibility(VISIBLE);
            mBagBadge.setText(bagCount + "");
        }
        else
        {
            mBagBadge.setVisibility(INVISIBLE);
        }

        findViewById(R.id.main_menu_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.main_menu_bg).startAnimation(mInAnimation);
    }

    /**
     * With mSelectedId at -1 or past the last item, the array access throws; the catch leaves
     * mSelectedView unchanged and nothing marked selected.
     */
    private void setSelected()
    {
        try
        {
            mSelectedView = mItems[mSelectedId];

            // dummy listener on the selected item to avoid
            // propagating the touch events
            if (mTopLevelItem)
            {
                // Replaces the item's routing OnMainMenuItemTouchListener. Its click handler
                // closes the menu only while no item is in the pressed state.
                ExtendedTouchListener dummyListener = new ExtendedTouchListener(null, null, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mCurrentView == null)
                        {
                            hideMenu(null);
                        }
                    }
                });
                mSelectedView.setOnTouchListener(dummyListener);
            }

            mSelectedView.setSelected(true);
        }
        catch (Exception e)
        {
            // nothing to select
        }
    }

    /**
     * Skips the logo, unlike the public overload, so the logo remains the way to close the menu.
     */
    private void enableButtons(boolean enable)
    {
        ViewGroup container = (ViewGroup) findViewById(R.id.main_menu_bar_viewgroup_button_container);
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            container.getChildAt(i).setEnabled(enable);
        }
    }

    /**
     * A null link means close without navigating. A non-null link is kept by the fade-out listener
     * below and acted on only after both animations have finished.
     */
    private void hideMenu(final String link)
    {
        mDisplayState = STATE_ANIMATING;
        mFinishing = true;
        mLogo.setBackgroundDrawable(null);
        mLogo.setImageResource(R.drawable.main_menu_logo);
        // Points mCurrentView at the selected item and runs setNormalState, which clears the
        // pressed flags on that item's button and text and sets mCurrentView to null.
        if (link != null && mCurrentView != mSelectedView)
        {
            mCurrentView = mSelectedView;
            setNormalState();
        }

        // A new listener is attached on every hide so it captures this call's link; it replaces
        // the one from the previous hide.
        mOutAnimation.setAnimationListener(new ReducedAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                findViewById(R.id.main_menu_bg).setVisibility(View.GONE);
                // Restores the bar buttons that showMenu disabled, before routing so the bar is
                // usable on arrival.
                enableButtons(true);
                mDisplayState = STATE_HIDDEN;

                if (link != null)
                {
                    trackSelection(link);
                    Router.gotoLink(link, mContext);
                }
            }
        });

        findViewById(R.id.main_menu_layout_bubble).startAnimation(mMenuOut);
    }

    /**
     * Compares the link against each router string in turn; a link matching none of them posts no
     * event.
     */
    private void trackSelection(String link)
    {
        Event event = null;

        if (link.equals(mContext.getString(R.string.router_link_shop_storefront)))
        {
            event = Event.MAIN_MENU_SELECT_SHOP;
        }
        else if (link.equals(mContext.getString(R.string.router_link_inspiration_start)))
        {
            event = Event.MAIN_MENU_SELECT_INSPIRATION;
        }
        else if (link.equals(mContext.getString(R.string.router_link_bag)))
        {
            event = Event.MAIN_MENU_SELECT_BAG;
        }
        else if (link.equals(mContext.getString(R.string.router_link_my_hm)))
        {
            event = Event.MAIN_MENU_SELECT_MY_HM;
        }
        else if (link.equals(mContext.getString(R.string.router_link_customer_service_start)))
        {
            event = Event.MAIN_MENU_SELECT_SUPPORT;
        }
        else if (link.equals(mContext.getString(R.string.router_link_store_locator)))
        {
            event = Event.MAIN_MENU_SELECT_STORE_FINDER;
        }

        if (event != null)
        {
            Metrics.post(event);
        }
    }

    /**
     * Marks both the icon button and the label as pressed so they highlight together; currentView
     * must be an item inflated by MenuItem.getView.
     */
    private void setPressedState(View currentView)
    {
        mCurrentView = currentView;

        mCurrentView.findViewById(R.id.main_menu_item_button).setPressed(true);
        mCurrentView.findViewById(R.id.main_menu_item_textview).setPressed(true);
    }

    /**
     * Safe to call repeatedly: after the first call mCurrentView is null and later calls do
     * nothing.
     */
    private void setNormalState()
    {
        if (mCurrentView != null)
        {
            mCurrentView.findViewById(R.id.main_menu_item_button).setPressed(false);
            mCurrentView.findViewById(R.id.main_menu_item_textview).setPressed(false);
            mCurrentView = null;
        }
    }

    /**
     * Returns false only when the menu is already hidden. When showing it starts the hide and
     * returns true; while animating it changes nothing but still returns true.
     */
    public boolean closeMainMenu()
    {
        boolean result = true;

        if (STATE_HIDDEN == mDisplayState)
        {
            result = false;
        }
        else if (STATE_SHOWING == mDisplayState)
        {
            hideMenu(null);
        }

        return result;
    }

    /**
     * Sets the logo's pressed look itself before opening, because no touch on the logo has set it.
     */
    public void toggleMainMenu()
    {
        if (STATE_SHOWING == mDisplayState)
        {
            hideMenu(null);
        }
        else if (STATE_HIDDEN == mDisplayState)
        {
            mLogo.setBackgroundResource(R.drawable.general_actionbar_logo_pressed);
            mLogo.setImageResource(R.drawable.main_menu_logo_selected);
            showMenu();
        }
    }

    /**
     * Sets enable state for the logo and for the buttons in the main action bar
     */
    public void enableButtons(boolean enable, int indexNotToChange)
    {
        mLogo.setEnabled(enable);

        ViewGroup container = (ViewGroup) findViewById(R.id.main_menu_bar_viewgroup_button_container);
        final int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            if (i != indexNotToChange)
            {
                container.getChildAt(i).setEnabled(enable);
            }
        }
    }

    public void setSelectedMenuItem(int mSelectedId)
    {
        // Takes effect the next time the menu opens, since setSelected reads it there.
        this.mSelectedId = mSelectedId;
    }

    public int getDisplayState()
    {
        return mDisplayState;
    }

    /**
     * Skips both animations and only shows the bubble. The main_menu_bg overlay's visibility is
     * not changed here.
     */
    public void forceShowMainMenu()
    {
        findViewById(R.id.main_menu_layout_bubble).setVisibility(View.VISIBLE);
        mDisplayState = STATE_SHOWING;
    }

    /**
     * Add a button to the action bar. The container will give the child Views a fixed width and
     * the height of the container.
     * 
     * @param child the button to be added
     */
    public void addButton(View child)
    {
        addButton(child, false);
    }

    /**
     * Add a button to the action bar. The container will give the child Views
     * the height of the container.
     * 
     * @param child the button to be added
     * @param wrapContent if true, the container will give the child Views at least a fixed width.
     */
    public void addButton(View child, boolean wrapContent)
    {
        ViewGroup container = (ViewGroup) findViewById(R.id.main_menu_bar_viewgroup_button_container);
        // Resolves to FrameLayout.LayoutParams; the height fills the bar and the width is either
        // fixed below or left to wrap content.
        FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.FILL_PARENT);
        int width = getResources().getDimensionPixelSize(R.dimen.main_menu_bar_button_width);
        // With wrapContent the button may grow wider than the standard width but never narrower;
        // otherwise its width is fixed at that dimension.
        if (wrapContent)
        {
            child.setMinimumWidth(width);
        }
        else
        {
            lp.width = width;
        }
        container.addView(child, lp);
    }

    /**
     * Returns the bar's children in order as a new array at call time; buttons added later are not
     * included.
     */
    public View[] getButtons()
    {
        ViewGroup container = (ViewGroup) findViewById(R.id.main_menu_bar_viewgroup_button_container);
        View[] buttons = new View[container.getChildCount()];

        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i] = container.getChildAt(i);
        }

        return buttons;
    }

    /**
     * Holds one entry's label, icon drawable and router link, and builds its inflated view through
     * getView.
     */
    private class MenuItem
    {
        private String mName;
        private int mIcon;
        private String mLink;

        public MenuItem(String name, int icon, String link)
        {
            mName = name;
            mIcon = icon;
            mLink = link;
        }

        /**
         * The layout is chosen by comparing the label text with localized strings. The My-page
         * entry and the bag or wishlist entry get the badge layout and store its badge view in the
         * outer class's mInboxBadge or mBagBadge. Each call assigns the badge field again.
         */
        public View getView()
        {
            View result;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (mName.equals(Texts.get(mContext, "main.menu.item.my.hm")))
            {
                result = inflater.inflate(R.layout.main_menu_item_badge, null);
                mInboxBadge = (TextView) result.findViewById(R.id.main_menu_item_textview_badge);
            }
            else if (mName.equals(Texts.get(mContext, "main.menu.item.shopping.bag")) || 
                mName.equals(Texts.get(mContext, "main.menu.item.shopping.bag.nt")))
            {
                result = inflater.inflate(R.layout.main_menu_item_badge, null);
                mBagBadge = (TextView) result.findViewById(R.id.main_menu_item_textview_badge);

                // set margin
                int marginHorizontal = mContext.getResources().getDimensionPixelSize(
                    R.dimen.main_menu_item_bag_badge_margin_horizontal);
                // The bag badge uses its own horizontal margin and the shared vertical one; the
                // cast assumes the badge sits in a RelativeLayout in main_menu_item_badge.
                int marginVertical = mContext.getResources().getDimensionPixelSize(
                    R.dimen.main_menu_item_default_badge_margin_vertical);
                ((RelativeLayout.LayoutParams) mBagBadge.getLayoutParams()).setMargins(
                    marginHorizontal, marginVertical, 0,
                    0);
            }
            else
            {
                result = inflater.inflate(R.layout.main_menu_item, null);
            }

            result.findViewById(R.id.main_menu_item_button).setBackgroundResource(mIcon);
            ((TextView) result.findViewById(R.id.main_menu_item_textview)).setText(mName);
            // Every item starts with the routing listener; setSelected may later replace it on the
            // selected item.
            result.setOnTouchListener(new OnMainMenuItemTouchListener(mLink));
            return result;
        }

    }

    /**
     * Gives an item button-like behavior within the shared menu state: press on down, cancel when
     * the finger leaves the item, and navigate on up, but only while the menu is fully shown and
     * not closing.
     */
    private class OnMainMenuItemTouchListener implements View.OnTouchListener
    {
        private String mLink;

        public OnMainMenuItemTouchListener(String link)
        {
            mLink = link;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            if (STATE_SHOWING == mDisplayState && !mFinishing)
            {
                switch (event.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                    if (!mItemPressed)
                    {
                        mItemPressed = true;
                        setPressedState(view);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Coordinates are relative to the item, so any point outside 0 to width or 0
                    // to height cancels the press, and the later ACTION_UP finds mCurrentView null
                    // and does nothing.
                    if (event.getX() < 0 || event.getX() > view.getWidth()
                        || event.getY() < 0 || event.getY() > view.getHeight())
                    {
                        setNormalState();
                        mItemPressed = false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Routes only if the press started on this same item and was not cancelled by
                    // moving out of it.
                    if (mCurrentView != null && mCurrentView == view)
                    {
                        // Clears the old selection highlight when a different item is chosen;
                        // choosing the item already selected keeps it.
                        if (mSelectedView != null && view != mSelectedView)
                        {
                            mSelectedView.setSelected(false);
                        }

                        hideMenu(mLink);
                        mItemPressed = false;
                    }
                    break;

                default:
                    break;
                }
            }
            // Always consumes the event so the bubble and background listeners never see touches
            // on items, even outside STATE_SHOWING.
            return true;
        }
    }

}
