/*
 * Builds and runs a slide-in chooser panel that lets the user pick avatar parts, colors and
 * accessories, and passes each choice to the Androidify activity. A constructor fixes the sizes,
 * the handle drawables and the chooser type. includeInLayout then builds one view tree and
 * attaches it to a RelativeLayout: a list beside a handle, category toggles, a Gallery slider of
 * asset-type icons, a back button and a share button. A single ChooserListAdapter feeds the list;
 * its content switches between item assets, colors and accessories as `category` changes, and list
 * clicks go to the activity and bounce the DroidView. open and close animate the list and slider
 * and move `state` through STATE_ANIM_IN, STATE_OPEN, STATE_ANIM_OUT and STATE_CLOSED, with
 * animation listeners and delayed handlers finishing each step. includeInLayout must succeed
 * before open, close or the set*Part methods are used, because they dereference the views it
 * creates.
 */
package com.google.android.apps.androidify;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.Util;

import java.util.ArrayList;

// class to collect the alternatives that a user
// has in choosing some particular part of his avatar
public class Chooser {

    /**
     * Chooser type values held in `type`. The constructors only ever assign
     * CHOOSER_OF_ITEMS_AND_COLORS or CHOOSER_OF_COLORS. createList picks the adapter constructor
     * from this value, and setCurrentItem and setCurrentColor check it before acting.
     */
    static final int CHOOSER_OF_COLORS = 1;
    static final int CHOOSER_OF_ITEMS = 2;
    static final int CHOOSER_OF_ITEMS_AND_COLORS = 0;

    /**
     * View ids given to the generated views with setId, so the views can be found or told apart
     * inside the code-built layout.
     */
    static final int CHOOSER_LAYOUT_ID = 10777;
    static final int CHOOSER_LIST_ID = 10779;
    static final int CHOOSER_COLOR_CATEGORIES_LAYOUT_ID = 10781;
    static final int CHOOSER_ITEM_CATEGORIES_LAYOUT_TOP_ID = 10782;
    static final int CHOOSER_ITEM_CATEGORIES_LAYOUT_BOTTOM_ID = 10783;
    static final int CHOOSER_ITEMS_TOGGLE_ID = 10796;
    static final int CHOOSER_COLOR_TOGGLE_ID = 10797;
    static final int CHOOSER_ACCESSORY_TOGGLE_ID = 10798;
    static final int CHOOSER_LIST_MAIN_LAYOUT_ID = 10799;
    static final int CHOOSER_LIST_AND_HANDLER_MAIN_LAYOUT_ID = 10800;
    static final int CHOOSER_MENU_MAIN_LAYOUT_ID = 10801;
    static final int CHOOSER_MENU_BUTTON_ID = 10802;
    static final int CHOOSER_BACK_ITEM_ID = 10795;
    static final int CHOOSER_BACK_MAIN_LAYOUT_ID = 10794;
    static final int CHOOSER_LIST_SCROLL_ID = 10793;
    static final int CHOOSER_HANDLE_ID = 10778;
    static final int CHOOSER_ACCESSORY_MAIN_LAYOUT_ID = 10780;
    /**
     * Delays in milliseconds. BackButtonHider hides the back button after BACK_BUTTON_TIMEOUT, or
     * three times as long (7500 ms) in its long variant. ButtonPresser restores a pressed button's
     * "off" image after BACK_BUTTON_PRESSED_TIME.
     */
    public static final int BACK_BUTTON_TIMEOUT = 2500;
    public static final int BACK_BUTTON_PRESSED_TIME = 200;

    /**
     * Values of `category`, which decides what the list shows and how a list click is dispatched
     * in attachListeners.
     */
    static final int CHOOSER_CATEGORY_ITEMS = 100;
    static final int CHOOSER_CATEGORY_COLORS = 101;
    static final int CHOOSER_CATEGORY_ACCESSORIES = 102;

    /**
     * Sizes in density-independent units, turned into pixels by multiplying with dpiFactor. For
     * example, with dpiFactor 1.5 the scrollbar is (int)(1.5 * 6) = 9 px and the paper/shadow
     * extra width is (int)(1.5 * 12) = 18 px.
     */
    private static final int DROP_SHADOW_WIDTH = 3;
    private static final int PAPER_SCROLL_HEIGHT = 15;
    private static final int PAPER_SCROLL_EXTRA_WIDTH = 12;
    private static final int SCROLLBAR_WIDTH_DIPS = 6;

    /**
     * Colorable part codes 1-3 do not overlap the choosable codes 4-10. That lets ASSET_TYPES mix
     * both kinds and lets selectAssetType tell them apart with a switch.
     */
    static final int COLORABLE_HAIR = 1;
    static final int COLORABLE_SKIN = 2;
    static final int COLORABLE_PANTS = 3;

    static final int CHOOSABLE_BODY = 5;
    static final int CHOOSABLE_PANTS = 6;
    static final int CHOOSABLE_SHOES = 7;
    static final int CHOOSABLE_HAIR = 4;
    static final int CHOOSABLE_GLASSES = 9;
    static final int CHOOSABLE_BEARD = 10;
    static final int CHOOSABLE_ACCESSORY = 8;

    /**
     * Animation durations in milliseconds: slide-in of the list and slider, slide-out of both, and
     * a fade time.
     */
    private static final int ANIMATION_IN_TIME = 300;
    private static final int ANIMATION_OUT_TIME = 375;
    private static final int ANIMATION_ACCESSORY_FADE_TIME = 200;

    /**
     * Panel lifecycle values held in `state`. open sets STATE_ANIM_IN, slideInAnimListener turns
     * it into STATE_OPEN, close sets STATE_ANIM_OUT, and slideOutAnimListener turns it into
     * STATE_CLOSED.
     */
    static final int STATE_HIDDEN = 0;
    static final int STATE_CLOSED = 1;
    static final int STATE_OPEN = 2;
    static final int STATE_HIDE_OUT = 3;
    static final int STATE_HIDE_IN = 4;
    static final int STATE_ANIM_IN = 5;
    static final int STATE_ANIM_OUT = 6;

    // aligning to top, left, center, right or bottom
    static final int TOP = -1;
    /**
     * LEFT shares its value with TOP and RIGHT shares its value with CENTER. A value only has
     * meaning for the axis it is passed for: horizontal switches test LEFT/RIGHT, vertical ones
     * test TOP/CENTER/BOTTOM.
     */
    static final int LEFT = -1;
    static final int CENTER = -2;
    static final int RIGHT = -2;
    static final int BOTTOM = -3;

    /**
     * Three parallel tables indexed by slider position: the unselected icon, the selected icon and
     * the part code of each Gallery cell. createSlider sizes everything from this array's length
     * and reads the other two at the same index, and selectAssetType maps a position through
     * ASSET_TYPES. All three must therefore keep the same length and order.
     */
    private static final int[] ASSET_TYPE_BUTTONS_UNSELECTED = {
            R.raw.skin_off,
            R.raw.hair_icon,
            R.raw.hair_icon_color,
            R.raw.shirt_off,
            R.raw.pants_off,
            R.raw.shoes_off,
            R.raw.glasses_icon,
            R.raw.beard_icon,
            R.raw.accessories_off
    };

    private static final int[] ASSET_TYPE_BUTTONS_SELECTED = {
        R.raw.skin_on,
        R.raw.hair_icon_on,
        R.raw.hair_icon_color_on,
        R.raw.shirt_on,
        R.raw.pants_on,
        R.raw.shoes_on,
        R.raw.glasses_icon_on,
        R.raw.beard_icon_on,
        R.raw.accessories_on
    };

    /**
     * Position 0 here is COLORABLE_SKIN, the cell open() selects whenever noActivePart is true.
     * Hair shows up twice, once as a choosable item and once as a colorable part, so the slider
     * offers both.
     */
    private static final int ASSET_TYPES[] = {
        COLORABLE_SKIN,
        CHOOSABLE_HAIR,
        COLORABLE_HAIR,
        CHOOSABLE_BODY,
        CHOOSABLE_PANTS,
        CHOOSABLE_SHOES,
        CHOOSABLE_GLASSES,
        CHOOSABLE_BEARD,
        CHOOSABLE_ACCESSORY
    };
    /**
     * Set by showBackButton. When true, a back-button click undoes the last randomize and hides
     * the button instead of stepping the active part.
     */
    private boolean backRevertMode;

    // The main Android Activity
    private Androidify app;

    // the Droid View - so we know about dresses, etc.
    private DroidView droidView;

    // setting the activity at construction time
    public Chooser(Androidify activity, DroidView view, int randomPicturesToCreate, int avgSize) {
        // Variant that fills `pictures` with generated placeholder pictures. It leaves maxWidth at
        // -1, so createList derives the list width from the widest picture scaled by dpiFactor.
        app = activity;
        droidView = view;
        getScreenDimensions();
        pictures = generateRandomPictureArray(randomPicturesToCreate, avgSize);
        storeHandleDrawables(activity.getResources());
        initColorCategoryDrawables();
        type = CHOOSER_OF_ITEMS_AND_COLORS;
    }

    // setting the activity at construction time
    public Chooser(Androidify activity, DroidView view, int currentPart,
            ArrayList<String> chooserAssets, int listWidth, Drawable openHandle,
            Drawable closeHandle) {
        app = activity;
        droidView = view;
        getScreenDimensions();
        // The density is taken from listWidth relative to 64. For example, 96 gives 1.5, and
        // the same value becomes maxWidth at the end of this constructor.
        float density = listWidth / 64f;
        dpiFactor = density;
        Util.debug("DENSITY: " + density);
        // Button size comes from a static on Androidify, so every chooser built this way sizes its
        // handle, toggles and buttons the same.
        buttonSize = Androidify.getButtonSize();
        // Scrollbar width in pixels: with listWidth 96, dpiFactor is 1.5 and this gives (int)(1.5
        // * 6) = 9.
        scrollBarWidth = (int) (dpiFactor * SCROLLBAR_WIDTH_DIPS);
        items = chooserAssets;
        // A null openHandle falls back to the resource drawables for both handle images.
        // closeHandle is only read when openHandle is non-null.
        if (openHandle == null) {
            storeHandleDrawables(activity.getResources());
        } else {
            handleOpenDrawable = openHandle;
            handleCloseDrawable = closeHandle;
        }
        initItemCategoryDrawables();
        activePart = currentPart;
        type = CHOOSER_OF_ITEMS_AND_COLORS;
        // The width passed in becomes the list width. createList later widens it by
        // scrollBarWidth, for example 96 + 9 = 105.
        maxWidth = listWidth;
    }

    /**
     * Color-only chooser: it stores the color table and the colorable part, and sets type
     * CHOOSER_OF_COLORS so createList builds the list adapter over `colors` for activeColorPart.
     */
    public Chooser(Androidify activity, DroidView view, int colorablePart, int[] choosableColors,
            int listWidth, Drawable openHandle, Drawable closeHandle) {
        app = activity;
        droidView = view;
        getScreenDimensions();
        colors = choosableColors;
        if (openHandle == null) {
            storeHandleDrawables(activity.getResources());
        } else {
            handleOpenDrawable = openHandle;
            handleCloseDrawable = closeHandle;
        }
        initColorCategoryDrawables();
        activeColorPart = colorablePart;
        type = CHOOSER_OF_COLORS;
        maxWidth = listWidth;
    }

    // setting the activity with a pictures array
    public Chooser(Androidify activity, DroidView view, ArrayList<Picture> picturesArray) {
        // Variant that takes prepared pictures. Like the first constructor, it leaves maxWidth at
        // -1, so the list width is derived from the widest picture.
        app = activity;
        droidView = view;
        getScreenDimensions();
        // loading some default pictures
        pictures = picturesArray;
        storeHandleDrawables(activity.getResources());
        initItemCategoryDrawables();
        type = CHOOSER_OF_ITEMS_AND_COLORS;
    }

    /**
     * When true, open() ignores its selectionIndex and puts the slider on position 0.
     */
    private boolean noActivePart = true;

    public boolean isNoActivePart() {
        return noActivePart;
    }

    public void setNoActivePart(boolean noActivePart) {
        this.noActivePart = noActivePart;
    }

    // what kind of Chooser is it?
    private int type;

    private ListView listView;

    /**
     * Horizontal Gallery of asset-type icons, one cell per ASSET_TYPES entry. Selecting a cell
     * switches the active part through selectAssetType.
     */
    private Gallery slider;

    public ListView getListView() {
        return listView;
    }

    public Gallery getGallerySlider() {
        return slider;
    }

    /**
     * Container of the back button. slideOutAnimListener makes the container visible, but the
     * button inside stays GONE until showBackButton reveals it.
     */
    private LinearLayout backButtonLayout;
    private ImageView backButton;

    public ImageView getBackButton() {
        return backButton;
    }

    private ImageView handleView;

    public ImageView getHandleButton() {
        return handleView;
    }

    // as it comes from the activity, we use it in the chooser
    private int maxWidth = -1;

    // the area height and width... this is for proper alignment
    // of the panel when opening it
    private int displayWidth = 0;
    /**
     * Screen size in pixels from getScreenDimensions. displayWidth sizes and offsets the slider,
     * and displayHeight places the chosen row halfway down the screen in open().
     */
    private int displayHeight = 0;

    /**
     * Pixel-per-unit factor used to scale the dp-style constants. Only the constructor that
     * receives listWidth computes it; the others leave it at its default.
     */
    private float dpiFactor;

    /**
     * Edge length in pixels of the handle, toggles, back and menu buttons, and the base unit for
     * slider cell size and slide distances.
     */
    private int buttonSize;

    // the width of the scrollbar on the list
    private int scrollBarWidth;

    // list related stuff
    private LinearLayout listLayout;
    /**
     * Adapter behind listView. Switching into or out of the color category replaces it with a new
     * instance; switching between item types, or from items to accessories, reconfigures the
     * existing one.
     */
    private ChooserListAdapter chooserAdapter;
    /**
     * Pictures used only to find a list width when no width was supplied.
     */
    private ArrayList<Picture> pictures;

    // the main layout
    private LinearLayout chooserLayout;

    /**
     * AbsoluteLayout that lets the Gallery sit at a negative x offset wider than the screen; see
     * createSlider.
     */
    private AbsoluteLayout sliderLayout;
    private LinearLayout sliderContainer;
    private LinearLayout listAndHandleLayout;

    /**
     * Root view handed to the RelativeLayout. As a FrameLayout it stacks the slider container
     * above chooserLayout.
     */
    private FrameLayout masterLayout;
    private LinearLayout menuButtonLayout;
    private ImageView menuButton;

    /**
     * Shown on the handle while the panel is closed. slideInAnimListener swaps in
     * handleCloseDrawable when the panel finishes opening.
     */
    private Drawable handleOpenDrawable;
    private Drawable handleCloseDrawable;

    // the various drawables (assets)
    private int[] colors;
    /**
     * Item asset names passed to the adapter when the list is first created.
     */
    private ArrayList<String> items;

    // the three category toggles
    private LinearLayout categoryTogglesLayout;
    /**
     * Category toggles. Their images are switched between on and off drawables by setItemButton,
     * setColorButton and setAccessoryButton.
     */
    private ImageView itemsToggleView;
    private ImageView colorToggleView;
    private ImageView accessoryToggleView;

    /**
     * On/off icons for the item toggle per body region, plus the color, accessory and share icons.
     * initItemCategoryDrawables fills them, and it must run before createToggles and createMenu
     * read them.
     */
    private Drawable headSubCategoryOffDrawable;
    private Drawable headSubCategoryOnDrawable;
    private Drawable shirtSubCategoryOffDrawable;
    private Drawable shirtSubCategoryOnDrawable;
    private Drawable pantsSubCategoryOffDrawable;
    private Drawable pantsSubCategoryOnDrawable;
    private Drawable shoesSubCategoryOffDrawable;
    private Drawable shoesSubCategoryOnDrawable;
    private Drawable colorCategoryOffDrawable;
    private Drawable colorCategoryOnDrawable;
    private Drawable accessoryCategoryOffDrawable;
    private Drawable accessoryCategoryOnDrawable;
    private Drawable menuOffDrawable;
    private Drawable menuOnDrawable;
    /**
     * Drop shadows beside the list. createList creates only the one for the chosen side.
     */
    private DropShadowView leftShadow;
    private DropShadowView rightShadow;

    // the position of the chooser layout
    private int horizontalPosition = RIGHT;
    /**
     * The positions the current view tree was built for. createChooserLayout compares against them
     * and rebuilds only when they change or a rebuild is forced.
     */
    private int verticalPosition = BOTTOM;

    // the state of the chooser (used in animations)
    private int state = STATE_CLOSED;

    /**
     * The colorable part the list shows while in the color category; attachListeners routes a
     * color click by this value.
     */
    private int activeColorPart = COLORABLE_HAIR;

    // the currently active part of the droid on which we operate
    private int activePart = CHOOSABLE_BODY;

    /**
     * The item part that was active before the list switched to accessories. setItemButton and
     * switchToItemCategory use it to go back to that part.
     */
    private int oldActivePart = CHOOSABLE_BODY;

    /**
     * Shared by every slide animation. AnticipateOvershootInterpolator multiplies tension by
     * extraTension, so the effective tension is 1.5 * 1.0 = 1.5: the views pull back slightly,
     * then overshoot before settling.
     */
    final private AnticipateOvershootInterpolator anticipateInterpolator = new AnticipateOvershootInterpolator(
            1.5f,
            1.0f);

    // our selections for items and colors
    private int[] currentItemChosen = {0};
    /**
     * Chosen indices as arrays because the adapter's setChosen takes an array. Element [0] is used
     * to scroll the list, so these arrays must not be empty.
     */
    private int[] currentColorsChosen = {0};
    private int[] currentAccessoriesChosen = {0};

    /**
     * Current list content: one of the CHOOSER_CATEGORY_* values.
     */
    private int category = CHOOSER_CATEGORY_ITEMS;

    public int getActiveCategory() {
        return category;
    }

    public boolean isChoosingColor() {
        return category == CHOOSER_CATEGORY_COLORS;
    }

    /**
     * True in both the items category and the accessories category.
     */
    public boolean isChoosingItemsOrAccessories() {
        return isChoosingAccessories() || isChoosingItems();
    }

    public boolean isChoosingItems() {
        return category == CHOOSER_CATEGORY_ITEMS;
    }

    public boolean isChoosingAccessories() {
        return category == CHOOSER_CATEGORY_ACCESSORIES;
    }

    /**
     * Called first by every constructor, because later sizing (slider width and offset, open's
     * scroll position) reads displayWidth and displayHeight. It uses the default display's size in
     * pixels.
     */
    private void getScreenDimensions() {
        Display d = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        displayWidth = d.getWidth();
        displayHeight = d.getHeight();
    }

    /**
     * Replacing the drawables only redraws the handle when it already exists; otherwise
     * createHandle picks them up when the layout is built.
     */
    public void setHandleDrawables(Drawable openHandle, Drawable closeHandle) {
        handleOpenDrawable = openHandle;
        handleCloseDrawable = closeHandle;
        if (handleView != null) {
            setHandleImage();
        }
    }

    /**
     * The "open" slot gets R.drawable.chooser_handle_close and the "close" slot gets
     * R.drawable.chooser_handle. setHandleImage shows the open slot while the panel is closed.
     */
    private void storeHandleDrawables(Resources r) {
        handleOpenDrawable = r.getDrawable(R.drawable.chooser_handle_close);
        handleCloseDrawable = r.getDrawable(R.drawable.chooser_handle);
    }

    private void initColorCategoryDrawables() {

    }

    /**
     * Each SVG resource is loaded through the activity and its Picture wrapped in a
     * PictureDrawable, one drawable per on/off state.
     */
    private void initItemCategoryDrawables() {
        headSubCategoryOffDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.head_off).picture);
        headSubCategoryOnDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.head_on).picture);
        shirtSubCategoryOffDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.shirt_off).picture);
        shirtSubCategoryOnDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.shirt_on).picture);
        pantsSubCategoryOffDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.pants_off).picture);
        pantsSubCategoryOnDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.pants_on).picture);
        shoesSubCategoryOffDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.shoes_off).picture);
        shoesSubCategoryOnDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.shoes_on).picture);
        colorCategoryOffDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.colors_off).picture);
        colorCategoryOnDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.colors_on).picture);
        accessoryCategoryOffDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.accessories_off).picture);
        accessoryCategoryOnDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.accessories_on).picture);
        menuOffDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.share_off).picture);
        menuOnDrawable = new PictureDrawable(
                app.getSVGForResource(R.raw.share_on).picture);
    }

    /**
     * Builds the chooser views when needed, sets their visibility from `state`, wires the
     * listeners and adds masterLayout to `rel`. Returns true only when all of this succeeds. A
     * NullPointerException during building is logged and turns into false.
     */
    public boolean includeInLayout(Context ctx, RelativeLayout rel, int horizPos, int vertPos,
            boolean forceRegenerate) {
        try {
            RelativeLayout.LayoutParams rlparams;
            // calling the routine that creates the layout (needs to run only once per layout
            // change)
            if (createChooserLayout(ctx, horizPos, vertPos, forceRegenerate)) {
                // set the items to be visible/invisible based on the current state
                setVisibleItems();
                // attaching the event listeners
                attachListeners();
                // The master layout fills the parent. Only the horizontal side is set here; the
                // vertical placement comes from chooserLayout's gravity.
                rlparams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                switch (horizontalPosition) {
                    case RIGHT:
                        rlparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        break;
                    case LEFT:
                        rlparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        break;
                }
                // register in the layout
                rel.addView(masterLayout, rlparams);
                return true;
            } else {
                Util.debug("Failed to create chooserLayout");
            }
        } catch (NullPointerException e) {
            Util.error("Failed to include chooser layout", e);
        }
        // failed to create the chooser...
        return false;
    }

    /**
     * Paints a paper-style bitmap behind the list. It must run after createList (listLayout
     * exists) and after `rel` has been laid out, since it reads rel.getHeight(). For example, with
     * maxWidth 105, dpiFactor 1.5 and rel height 800, the bitmap is 105 + 18 = 123 px wide and 695
     * px high, with an 18 px side band and (int)(15 * 1.5) = 22 px scroll height.
     */
    public void addBgToListLayout(Context ctx, RelativeLayout rel)
    {
        ChooserBackground bg = new ChooserBackground();
        Bitmap bgBm = bg.getBackground(
                maxWidth + (int) (Math.max(DROP_SHADOW_WIDTH, PAPER_SCROLL_EXTRA_WIDTH) *
                        dpiFactor),
                rel.getHeight() - maxWidth,
                (int) (Math.max(DROP_SHADOW_WIDTH, PAPER_SCROLL_EXTRA_WIDTH) * dpiFactor),
                (int) (PAPER_SCROLL_HEIGHT * dpiFactor));

        listLayout.setBackgroundDrawable(new BitmapDrawable(bgBm));
    }


    /**
     * Only BOTTOM, TOP and CENTER set a gravity; any other value leaves the LinearLayout's
     * default.
     */
    private void createChooserMainLayout(Context ctx, int vertPos) {
        // creating the main layout
        chooserLayout = new LinearLayout(ctx);
        chooserLayout.setId(CHOOSER_LAYOUT_ID);
        switch (vertPos) {
            case BOTTOM:
                chooserLayout.setGravity(Gravity.BOTTOM);
                break;
            case TOP:
                chooserLayout.setGravity(Gravity.TOP);
                break;
            case CENTER:
                chooserLayout.setGravity(Gravity.CENTER);
                break;
        }
    }

    private void createHandle(Context ctx) {
        handleView = new ImageView(ctx);
        // The handle is 6 px wider than a button; its image and visibility follow `state` through
        // setHandleImage.
        LayoutParams llparams = new LinearLayout.LayoutParams(buttonSize + 6, buttonSize);
        handleView.setLayoutParams(llparams);
        setHandleImage();
        handleView.setId(CHOOSER_HANDLE_ID);
    }

    private ChooserListScrollBarView scrollBarView;
    /**
     * Builds the item or color list, its overlay scrollbar and its container listLayout. maxWidth
     * ends up as the list's pixel width, and addBgToListLayout and open() reuse it.
     */
    private void createList(Context ctx, int horizPos) {
        listView = new ListView(ctx);
        // Only the picture-based constructors leave maxWidth negative, so the width then comes
        // from the widest picture.
        if (maxWidth < 0) {
            maxWidth = (int) (findMaxPicWidth() * dpiFactor) ;
        }
        // the list is bigger because of the scrollbar that is added later
        maxWidth += scrollBarWidth;
        LayoutParams llparams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        llparams.width = maxWidth;
        llparams.height = LayoutParams.FILL_PARENT;
        listView.setLayoutParams(llparams);
        // Side padding keeps the rows clear of the overlaid scrollbar. With scrollBarWidth 9, each
        // side gets 7 px.
        listView.setPadding(scrollBarWidth - 2, 0, scrollBarWidth - 2, 0);
        // A zero cache color hint makes the list draw its rows transparently while scrolling
        // instead of over a solid cached color.
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        // remove the selector
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(null);
        // The chooser type decides whether the adapter is built over item asset names for
        // activePart or over the color table for activeColorPart.
        switch (type) {
            case CHOOSER_OF_ITEMS_AND_COLORS:
                chooserAdapter = new ChooserListAdapter(ctx, items, maxWidth, activePart, dpiFactor);
                break;
            case CHOOSER_OF_COLORS:
                chooserAdapter = new ChooserListAdapter(ctx, activeColorPart,
                        maxWidth, dpiFactor, colors);
                break;
        }
        // set the adapter for the list
        listView.setAdapter(chooserAdapter);
        listView.setId(CHOOSER_LIST_ID);
        // The scrollbar view is stacked on top of the list in listFrame and is driven by
        // listScrollListener, since the list's own scrollbar is turned off.
        scrollBarView = new ChooserListScrollBarView(ctx, Color.GRAY,
                Color.parseColor("#FFDADADA"), PAPER_SCROLL_EXTRA_WIDTH);
        LayoutParams llparams1 = new LinearLayout.LayoutParams(scrollBarWidth,
                LayoutParams.FILL_PARENT);
        scrollBarView.setLayoutParams(llparams1);
        listView.setOnScrollListener(listScrollListener);
        // orienting it based on where we pop up the list
        FrameLayout listFrame = new FrameLayout(ctx);
        listLayout = new LinearLayout(ctx);
        listLayout.setOrientation(LinearLayout.HORIZONTAL);
        listLayout.setId(CHOOSER_LIST_MAIN_LAYOUT_ID);

        listView.setBackgroundColor(Color.WHITE);
        // listLayout is wider than the list by the larger of the shadow and paper extra widths (12
        // units, 18 px at dpiFactor 1.5). Its weight of 1 lets it take the free space in its
        // parent.
        llparams = new LinearLayout.LayoutParams(
                maxWidth + (int) (Math.max(DROP_SHADOW_WIDTH, PAPER_SCROLL_EXTRA_WIDTH) *
                        dpiFactor), LayoutParams.FILL_PARENT);
        llparams.weight = 1;

        Util.disableOverScroll(listView);
        listLayout.setLayoutParams(llparams);
        // On LEFT, a left-facing drop shadow is appended after the list. On RIGHT, rightShadow is
        // created but listLayout holds only the list frame.
        switch (horizPos) {
            case RIGHT:
                rightShadow = new DropShadowView(ctx, (int) (dpiFactor * DROP_SHADOW_WIDTH),
                        false, 0f);
                listFrame.addView(listView);
                listFrame.addView(scrollBarView);
                listLayout.addView(listFrame);
                break;
            case LEFT:
                listFrame.addView(listView);
                listFrame.addView(scrollBarView);
                listLayout.addView(listFrame);
                leftShadow = new DropShadowView(ctx, (int) (dpiFactor * DROP_SHADOW_WIDTH),
                        true, 0f);
                listLayout.addView(leftShadow);
                break;
        }

    }

    /**
     * Stacks the list and the handle vertically so the handle sits on the side the panel opens
     * from: below the list for BOTTOM, above it for TOP. It needs listLayout and handleView, so it
     * runs after createList and createHandle.
     */
    private void joinListWithHandle(Context ctx, int vertPos) {
        listAndHandleLayout = new LinearLayout(ctx);
        listAndHandleLayout.setOrientation(LinearLayout.VERTICAL);
        listAndHandleLayout.setId(CHOOSER_LIST_AND_HANDLER_MAIN_LAYOUT_ID);
        LayoutParams llparams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        listAndHandleLayout.setLayoutParams(llparams);
        switch (vertPos) {
            case BOTTOM:
                listAndHandleLayout.setGravity(Gravity.BOTTOM);
                listAndHandleLayout.addView(listLayout);
                listAndHandleLayout.addView(handleView);
                break;
            case TOP:
                listAndHandleLayout.setGravity(Gravity.TOP);
                listAndHandleLayout.addView(handleView);
                listAndHandleLayout.addView(listLayout);
                break;
        }
    }

    /**
     * Creates the three category toggle views with one shared set of layout params and a shared
     * click listener, then sets each image for the current category through the set*Button
     * helpers.
     */
    private void createToggles(Context ctx, int horizPos) {
        // the category toggles
        categoryTogglesLayout = new LinearLayout(ctx);
        // default for buttons is used but the weight is 1 so that
        // it fills the gap between back and menu
        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, buttonSize);
        params.weight = 1;
        // A negative left margin pulls the toggles 12 px toward the preceding view.
        params.leftMargin = -12;
        categoryTogglesLayout.setLayoutParams(params);

        LayoutParams toggleViewParams = new LinearLayout.LayoutParams(
                buttonSize, buttonSize, 1f);

        itemsToggleView = new ImageView(ctx);
        itemsToggleView.setLayoutParams(toggleViewParams);

        itemsToggleView.setId(CHOOSER_ITEMS_TOGGLE_ID);

        // setting the selected toggle
        setItemButton();

        itemsToggleView.setOnClickListener(catToggleClickListener);

        colorToggleView = new ImageView(ctx);
        colorToggleView.setLayoutParams(toggleViewParams);
        colorToggleView.setImageDrawable(accessoryCategoryOnDrawable);
        colorToggleView.setId(CHOOSER_COLOR_TOGGLE_ID);

        // setting the selected toggle
        setColorButton();

        colorToggleView.setOnClickListener(catToggleClickListener);

        accessoryToggleView = new ImageView(ctx);
        accessoryToggleView.setLayoutParams(toggleViewParams);
        accessoryToggleView.setImageDrawable(accessoryCategoryOnDrawable);
        accessoryToggleView.setId(CHOOSER_ACCESSORY_TOGGLE_ID);

        // Each toggle gets its final on/off image from its helper. The image set just before is
        // replaced right away.
        setAccessoryButton();

        accessoryToggleView.setOnClickListener(catToggleClickListener);
    }

    /**
     * Back button artwork as Pictures; createBack wraps them in drawables for the pressed and idle
     * looks.
     */
    private Picture backButtonOn;
    private Picture backButtonOff;

    private void createBack(Context ctx) {
        backButtonLayout = new LinearLayout(ctx);
        backButtonLayout.setId(CHOOSER_BACK_MAIN_LAYOUT_ID);

        // default for buttons is used but the weight is 1 so that
        // it fills the gap between back and menu
        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, buttonSize);
        params.weight = 1;
        backButtonLayout.setLayoutParams(params);
        backButtonLayout.setGravity(Gravity.CENTER);

        LayoutParams itemViewParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        backButton = new ImageView(ctx);
        backButton.setLayoutParams(itemViewParams);
        backButtonOff = app.getSVGForResource(R.raw.arrow_back_off).picture;
        backButtonOn = app.getSVGForResource(R.raw.arrow_back_on).picture;
        final PictureDrawable offDrawable = new PictureDrawable(backButtonOff);
        final PictureDrawable onDrawable = new PictureDrawable(backButtonOn);
        backButton.setImageDrawable(offDrawable);
        // Restores the off image BACK_BUTTON_PRESSED_TIME ms after each click, so a tap briefly
        // shows the on image.
        final ButtonPresser backButtonPresser = new ButtonPresser(backButton, offDrawable);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backButton.setImageDrawable(onDrawable);
                backButtonPresser.resetTimer();
                // In revert mode the click undoes the last randomize. backVisible is forced true
                // first because hideBackButton only fades the button when that flag is set.
                if(backRevertMode) {
                    app.undoRandomizeDroid();
                    backVisible = true;
                    hideBackButton();
                } else {
                    // Restarting the auto-hide timer keeps the button on screen while the user
                    // keeps tapping.
                    backButtonHider.resetTimer();
                    // Passes false to the activity's increment method for the active part. The
                    // accessory part has no step and does nothing.
                    switch (activePart) {
                        case CHOOSABLE_ACCESSORY:
                            break;
                        case CHOOSABLE_HAIR:
                            app.incrementHair(false);
                            break;
                        case CHOOSABLE_PANTS:
                            app.incrementPants(false);
                            break;
                        case CHOOSABLE_BODY:
                            app.incrementBody(false);
                            break;
                        case CHOOSABLE_SHOES:
                            app.incrementShoes(false);
                            break;
                        case CHOOSABLE_GLASSES:
                            app.incrementGlasses(false);
                            break;
                        case CHOOSABLE_BEARD:
                            app.incrementBeard(false);
                            break;
                    }
                }
            }
        });
        backButtonLayout.addView(backButton);
        // Starts hidden; showBackButton reveals it only while the panel is closed.
        backButton.setVisibility(View.GONE);
    }

    /**
     * Index of the selected slider cell, an index into ASSET_TYPES.
     */
    private int currentSelection;

    /**
     * Builds the Gallery of asset-type icons and its containers. It keeps the slider cell icons in
     * step with the selection and applies a settled selection through selectAssetType.
     */
    private void createSlider(Context ctx)
    {
        slider = new Gallery(ctx);
        // With buttonSize 64, each cell is 96 px wide and has a 6 px left padding.
        int itemWidth = buttonSize * 3 / 2;
        int padding = buttonSize / 10;
        final int n = ASSET_TYPE_BUTTONS_UNSELECTED.length;
        final Drawable[] unselected = new Drawable[n];
        final Drawable[] selected = new Drawable[n];
        final ImageView[] views = new ImageView[n];
        for(int i = 0; i < n; i++) {
            int u = ASSET_TYPE_BUTTONS_UNSELECTED[i];
            int s = ASSET_TYPE_BUTTONS_SELECTED[i];
            // Every cell gets both icon states ahead of time, so selection changes only swap
            // drawables.
            unselected[i] = new PictureDrawable(app.getPictureForResource(u, null, null).picture);
            selected[i] = new PictureDrawable(app.getPictureForResource(s, null, null).picture);

            ImageView view = new ImageView(ctx);
            view.setMinimumWidth(itemWidth);
            view.setMinimumHeight(buttonSize);
            view.setMaxWidth(itemWidth);
            view.setMaxHeight(buttonSize);
            view.setPadding(padding, 0, 0, 0);
            views[i] = view;
            // Cell 0 starts highlighted, matching currentSelection's initial 0.
            if(i == 0) {
                view.setImageDrawable(selected[i]);
            } else {
                view.setImageDrawable(unselected[i]);
            }
        }
        // getView returns the same prebuilt ImageView per position and ignores convertView. The
        // drawable swaps made on `views` therefore always reach the cell on screen.
        slider.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return n;
            }

            @Override
            public Object getItem(int position) {
                return new Integer(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return views[position];
            }
        });

        // A tap records its target position. The Gallery then scrolls there and fires selection
        // events for cells it passes.
        slider.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id)
            {
                Util.debug(">> CLICKED:  " + i);
                movingTo = i;
            }
        });

        slider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Util.debug(">> SELECTED: " + position);
                // While a tapped target is pending, selections of other cells are ignored. For
                // example, tapping cell 4 from cell 1 may report 2 and 3 first; only the report
                // for 4 clears movingTo and goes on.
                if(movingTo >= 0) {
                    if(position != movingTo) {
                        Util.debug(">> - Haven't arrived yet, aborting.");
                        return;
                    } else {
                        Util.debug(">> - Arrived.");
                        movingTo = -1;
                    }
                }
                // The icon refresh and the part switch run 100 ms later. selectAssetType runs only
                // when the position actually changed, so re-selecting the same cell does not
                // reload the list.
                slider.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        for(int i = 0; i < n; i++) {
                            if(i == position) {
                                views[i].setImageDrawable(selected[i]);
                            } else {
                                views[i].setImageDrawable(unselected[i]);
                            }
                        }
                        if (currentSelection != position) {
                            currentSelection = position;
                            selectAssetType();
                        }
                    }
                }, 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                for(int i = 0; i < n; i++) {
                    views[i].setImageDrawable(unselected[i]);
                }
            }
        });

        // With callbacks during fling turned off, selection events arrive only after a fling
        // stops, not for every cell it passes.
        slider.setCallbackDuringFling(false);
        slider.setGravity(Gravity.CENTER);
        slider.setHorizontalFadingEdgeEnabled(false);
        slider.setLongClickable(false);

        slider.setAnimationDuration(200);
        sliderLayout = new AbsoluteLayout(ctx);
        sliderLayout.setLongClickable(false);


        // The Gallery is made wider than the screen and shifted left, so its centered selected
        // cell lines up with the handle column. With displayWidth 480 and buttonSize 64, it is 896
        // px wide at x = -416, which puts its center at -416 + 448 = 32, the middle of the first
        // button-size column.
        int width = displayWidth * 2 - buttonSize;
        int height = (int) (74 * Androidify.getGlobalScale());
        // The top margin shrinks twice on small scales. With scale 0.75, (int)(10 * 0.75) = 7,
        // then (int)(7 * 0.75) = 5 px. At scales above 1 only the first scaling applies.
        int margin = (int) (10 * Androidify.getGlobalScale());
        if(Androidify.getGlobalScale() <= 1) {
            margin = (int) (margin * Androidify.getGlobalScale());
        }
        LayoutParams sliderLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, height);
        sliderLayout.setLayoutParams(sliderLayoutParams);
        sliderLayout.setPadding(0, margin, 0, 0);
        AbsoluteLayout.LayoutParams agParams = new AbsoluteLayout.LayoutParams(width, height,
                buttonSize - displayWidth, 0);
        sliderLayout.addView(slider, agParams);

        sliderContainer = new LinearLayout(ctx);
        sliderContainer.setOrientation(LinearLayout.VERTICAL);
        sliderContainer.setGravity(Gravity.BOTTOM);

        FrameLayout innerFrame = new FrameLayout(ctx);

        innerFrame.setForegroundGravity(Gravity.BOTTOM);

        // The background is added first so it is drawn beneath the slider inside the FrameLayout.
        SliderBackground background = new SliderBackground(ctx, maxWidth, displayWidth);
        innerFrame.addView(background);
        innerFrame.addView(sliderLayout);

        sliderContainer.addView(innerFrame);
        Util.debug("Slider created and set to GONE");
        // The slider stays hidden until open() shows it and slides it in.
        sliderContainer.setVisibility(View.GONE);
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    /**
     * Stores the index only. It neither moves the Gallery nor applies the part; open() and the
     * slider listener do that.
     */
    public void setCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }

    /**
     * Position of a tapped slider cell the Gallery is still scrolling to, or -1 when there is
     * none.
     */
    private int movingTo = -1;

    /**
     * Turns the selected slider cell into a part change on the activity. Colorable codes go to
     * setColorablePart and every other code to setChooseablePart, both with true. currentSelection
     * must be a valid ASSET_TYPES index.
     */
    public void selectAssetType() {
        int type = ASSET_TYPES[currentSelection];
        Util.debug("Switching to: " + type + " (pos: " + currentSelection + ").");
        switch(type) {
            case COLORABLE_HAIR:
            case COLORABLE_SKIN:
                app.setColorablePart(type, true);
                break;
            default:
                app.setChooseablePart(type, true);
                break;
        }
    }

    /**
     * One timer per chooser that hides the back button after a delay.
     */
    private BackButtonHider backButtonHider = new BackButtonHider();

    /**
     * Handler that schedules a single pending hide. Each reset removes the previous callback
     * before posting, so repeated calls push the deadline out instead of stacking hides.
     */
    private class BackButtonHider extends Handler
    {
        private Runnable runner = new Runnable() {
            @Override
            public void run()
            {
                hideBackButton();
            }
        };

        public void resetTimerLong()
        {
            removeCallbacks(runner);
            postDelayed(runner, BACK_BUTTON_TIMEOUT * 3);
        }

        public void resetTimer()
        {
            removeCallbacks(runner);
            postDelayed(runner, BACK_BUTTON_TIMEOUT);
        }

        public void clearTimer() {
            removeCallbacks(runner);
        }
    }
    /**
     * Builds the share button: a tap shows the on image, calls the activity's share action, and
     * restores the off image after BACK_BUTTON_PRESSED_TIME ms.
     */
    private void createMenu(Context ctx)
    {
        menuButtonLayout = new LinearLayout(ctx);
        menuButtonLayout.setId(CHOOSER_MENU_MAIN_LAYOUT_ID);

        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuButtonLayout.setLayoutParams(params);

        LayoutParams itemViewParams = new LinearLayout.LayoutParams(
                buttonSize, buttonSize);

        menuButton = new ImageView(ctx);
        menuButton.setLayoutParams(itemViewParams);
        menuButton.setImageDrawable(menuOffDrawable);

        final ButtonPresser menuButtonPresser = new ButtonPresser(menuButton, menuOffDrawable);
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                menuButton.setImageDrawable(menuOnDrawable);
                app.doShare();
                menuButtonPresser.resetTimer();
            }
        });

        menuButtonLayout.addView(menuButton);

        menuButtonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the pieces together in order: list-and-handle, back, then menu in chooserLayout. The
     * slider container is added to the FrameLayout after chooserLayout, so it draws on top along
     * the bottom.
     */
    private void layViewsOut(Context ctx, int horizPos)
    {
        masterLayout = new FrameLayout(ctx);

        chooserLayout.addView(listAndHandleLayout);

        chooserLayout.addView(backButtonLayout);

        chooserLayout.addView(menuButtonLayout);
        masterLayout.addView(chooserLayout);

        masterLayout.addView(sliderContainer);

        // hide the left shadow by default
        leftShadow.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the whole view tree when any view is missing, a position changed, or a rebuild is
     * forced. The build order matters: the handle and list exist before they are joined, and every
     * piece exists before layViewsOut attaches them. The positions are stored even when nothing is
     * rebuilt.
     */
    private boolean createChooserLayout(Context ctx, int horizPos, int vertPos,
            boolean forceRegenerate) {

        if ((listView == null) || (handleView == null) || (horizontalPosition != horizPos)
                || (verticalPosition != vertPos) || forceRegenerate) {

            createChooserMainLayout(ctx, vertPos);
            createHandle(ctx);
            createList(ctx, horizPos);
            joinListWithHandle(ctx, vertPos);
            createToggles(ctx, horizPos);
            createSlider(ctx);
            createBack(ctx);
            createMenu(ctx);
            layViewsOut(ctx, horizPos);
        }
        // the positions are set up
        horizontalPosition = horizPos;
        verticalPosition = vertPos;

        // if we have chooserLayout then return true
        return (chooserLayout != null);
    }

    /**
     * Refreshes all three toggle images from the current category and parts.
     */
    public void setCategoryButtons()
    {
        setItemButton();
        setColorButton(); // just in case!
        setAccessoryButton();
    }

    /**
     * Picks the item toggle icon from the active part's region: on while the items category is
     * showing, off otherwise. In accessory mode it shows the off icon of the region that was
     * active before. If that earlier part was itself the accessory, the shirt icon is used.
     */
    private void setItemButton() {

        switch (activePart) {
            case CHOOSABLE_HAIR:
            case CHOOSABLE_GLASSES:
            case CHOOSABLE_BEARD:

                if (category == CHOOSER_CATEGORY_ITEMS) {
                    itemsToggleView.setImageDrawable(headSubCategoryOnDrawable);
                } else {
                    itemsToggleView.setImageDrawable(headSubCategoryOffDrawable);
                }
                break;
            case CHOOSABLE_BODY:
                if (category == CHOOSER_CATEGORY_ITEMS) {
                    itemsToggleView.setImageDrawable(shirtSubCategoryOnDrawable);
                } else {
                    itemsToggleView.setImageDrawable(shirtSubCategoryOffDrawable);
                }
                break;
            case CHOOSABLE_PANTS:
                if (category == CHOOSER_CATEGORY_ITEMS) {
                    itemsToggleView.setImageDrawable(pantsSubCategoryOnDrawable);
                } else {
                    itemsToggleView.setImageDrawable(pantsSubCategoryOffDrawable);
                }
                break;
            case CHOOSABLE_SHOES:
                if (category == CHOOSER_CATEGORY_ITEMS) {
                    itemsToggleView.setImageDrawable(shoesSubCategoryOnDrawable);
                } else {
                    itemsToggleView.setImageDrawable(shoesSubCategoryOffDrawable);
                }
                break;
            case CHOOSABLE_ACCESSORY:
                if (oldActivePart == CHOOSABLE_ACCESSORY) {

                    itemsToggleView.setImageDrawable(shirtSubCategoryOffDrawable);
                    break;
                } else {
                    switch (oldActivePart) {
                        case CHOOSABLE_HAIR:
                        case CHOOSABLE_GLASSES:
                        case CHOOSABLE_BEARD:

                            itemsToggleView.setImageDrawable(headSubCategoryOffDrawable);
                            break;
                        case CHOOSABLE_BODY:
                            itemsToggleView.setImageDrawable(shirtSubCategoryOffDrawable);
                            break;
                        case CHOOSABLE_PANTS:
                            itemsToggleView.setImageDrawable(pantsSubCategoryOffDrawable);
                            break;
                        case CHOOSABLE_SHOES:
                            itemsToggleView.setImageDrawable(shoesSubCategoryOffDrawable);
                            break;
                    }
                    break;
                }
        }
    }

    /**
     * Highlights the color toggle only while the color category is showing.
     */
    private void setColorButton() {
        if (category == CHOOSER_CATEGORY_COLORS) {
            colorToggleView.setImageDrawable(colorCategoryOnDrawable);
        } else {
            colorToggleView.setImageDrawable(colorCategoryOffDrawable);
        }
    }

    /**
     * Highlights the accessory toggle only while the accessory category is showing.
     */
    private void setAccessoryButton() {
        if (category == CHOOSER_CATEGORY_ACCESSORIES) {
            accessoryToggleView.setImageDrawable(accessoryCategoryOnDrawable);
        } else {
            accessoryToggleView.setImageDrawable(accessoryCategoryOffDrawable);
        }
    }

    /**
     * Goes back to the items list. An accessory part is swapped for the body part and remembered
     * in oldActivePart. category is set only after switchToItemCategory, so setChoosablePart still
     * sees the old category and picks the matching adapter path.
     */
    public void reverseFromColorCategory() {
        if (activePart == CHOOSABLE_ACCESSORY) {
            // back out to a reasonable CHOOSABLE_
            oldActivePart = activePart;
            activePart = CHOOSABLE_BODY;
        }
        switchToItemCategory();
        category = CHOOSER_CATEGORY_ITEMS;
    }

    /**
     * Loads the new list content first, then tells the activity to enter the matching mode, and
     * records the category last. Any other value only overwrites category.
     */
    private void switchToCategory(int newCategory) {
        switch (newCategory) {
            case CHOOSER_CATEGORY_ITEMS:
                switchToItemCategory();
                app.setupItemMode();
                break;
            case CHOOSER_CATEGORY_COLORS:
                switchToColorCategory();
                app.setupColorMode();
                break;
            case CHOOSER_CATEGORY_ACCESSORIES:

                switchToAccessoriesCategory();
                app.setupAccessoryMode();
                break;

        }
        category = newCategory;
    }

    /**
     * activeColorPart is always reset to skin before the switch, so the skin color table is the
     * one loaded, together with the last remembered color choice.
     */
    private void switchToColorCategory() {
        // Coloring options are here now
        // TODO: The default choice of color should be based on category
        // (upper, lower)
        activeColorPart = COLORABLE_SKIN;
        switch (activeColorPart) {
            case COLORABLE_HAIR:
                colors = Constants.HAIR_COLORS;
                break;
            case COLORABLE_SKIN:
                colors = Constants.SKIN_COLORS;

                break;
            case COLORABLE_PANTS:
                colors = Constants.PANTS_COLORS;
                break;
        }

        // setting the color part with the current colors
        setColorablePart(activeColorPart, colors, currentColorsChosen);
    }

    /**
     * Loads the activity's accessory list, marking every accessory the DroidView currently wears
     * as chosen.
     */
    private void switchToAccessoriesCategory() {
        // Accessory options are here now

        setChoosablePartToAccessories(app.getAccessoryAssets(),
                app.getDroidView().getAccessories().getIndexArray());

    }

    /**
     * Finds which item part to show and loads its assets and current index from the activity.
     * Coming from accessories, it returns to oldActivePart, or to the beard part when that was
     * also the accessory. For example, with activePart accessory and oldActivePart pants, the
     * pants assets load with getPantsIndex() as the chosen row.
     */
    private void switchToItemCategory() {
        // Item options are here
        int choosableItemPart = CHOOSABLE_BODY;
        ArrayList<String> choosableItemAssets = null;
        int[] currentChoices = {
            0
        };

        if(activePart == CHOOSABLE_ACCESSORY) {
            if(oldActivePart == CHOOSABLE_ACCESSORY) {
                choosableItemPart = CHOOSABLE_BEARD;
            } else {
                choosableItemPart = oldActivePart;
            }
        } else {
            choosableItemPart = activePart;
        }
        switch (choosableItemPart) {
            case CHOOSABLE_HAIR:
                Util.debug("HAIR");
                choosableItemAssets = app.getHairAssets();
                currentChoices[0] = app.getHairIndex();
                break;
            case CHOOSABLE_BODY:
                Util.debug("BODY");
                choosableItemAssets = app.getShirtAssets();
                currentChoices[0] = app.getShirtIndex();
                break;
            case CHOOSABLE_PANTS:
                Util.debug("PANTS");
                choosableItemAssets = app.getPantsAssets();
                currentChoices[0] = app.getPantsIndex();
                break;
            case CHOOSABLE_SHOES:
                Util.debug("SHOES");
                choosableItemAssets = app.getShoeAssets();
                currentChoices[0] = app.getShoesIndex();
                break;

            case CHOOSABLE_GLASSES:
                Util.debug("GLASSES");
                choosableItemAssets = app.getGlassesAssets();
                currentChoices[0] = app.getGlassesIndex();
                break;
            case CHOOSABLE_BEARD:
                Util.debug("BEARD");
                choosableItemAssets = app.getBeardAssets();
                currentChoices[0] = app.getBeardIndex();
                break;
        }
        // setting the item part with the current choice
        setChoosablePart(choosableItemPart, choosableItemAssets, currentChoices);

    }

    /**
     * The handle is shown only while fully closed, always with the "open" drawable. In every other
     * state it is invisible.
     */
    private void setHandleImage() {
        if (state == STATE_CLOSED) {
            handleView.setVisibility(View.VISIBLE);
            handleView.setImageDrawable(handleOpenDrawable);
        } else {
            handleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Forces list and toggle visibility to match `state`. Returns false, after logging, when
     * called before these views exist.
     */
    private boolean setVisibleItems() {
        try {
            if (state == STATE_CLOSED) {
                listLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                categoryTogglesLayout.setVisibility(View.GONE);
                itemsToggleView.setVisibility(View.GONE);
                colorToggleView.setVisibility(View.GONE);
                accessoryToggleView.setVisibility(View.GONE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                categoryTogglesLayout.setVisibility(View.VISIBLE);
                itemsToggleView.setVisibility(View.VISIBLE);
                colorToggleView.setVisibility(View.VISIBLE);
                accessoryToggleView.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            Util.error("Failed to set chooser elements visibility", e);
            return false;
        }
        return true;
    }

    /**
     * True only while picking items for a head part (hair, glasses or beard).
     */
    public boolean isEditingHeadItems() {
        return category == CHOOSER_CATEGORY_ITEMS && (activePart == CHOOSABLE_BEARD ||
                activePart == CHOOSABLE_GLASSES ||
                activePart == CHOOSABLE_HAIR);
    }

    /**
     * Wires the handle and list clicks. A list click is sent to the activity setter chosen by
     * category and part, then the adapter's chosen set is updated. For example, in the items
     * category with pants active, tapping row 3 calls setPantsIndex(3), bounces the pants and
     * marks {3} as chosen.
     */
    private void attachListeners() {
        handleView.setOnClickListener(handleClickListener);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                switch(category) {
                    case CHOOSER_CATEGORY_ITEMS:
                        switch(activePart) {
                            case CHOOSABLE_HAIR:
                                app.setHairIndex(position);
                                droidView.bounceElement(DroidView.BounceType.HAIR);
                                break;
                            case CHOOSABLE_BODY:
                                app.setShirtIndex(position);
                                droidView.bounceElement(DroidView.BounceType.SHIRT);
                                break;
                            case CHOOSABLE_PANTS:
                                app.setPantsIndex(position);
                                droidView.bounceElement(DroidView.BounceType.PANTS);
                                break;
                            case CHOOSABLE_GLASSES:
                                app.setGlassesIndex(position);
                                droidView.bounceElement(DroidView.BounceType.GLASSES);
                                break;
                            case CHOOSABLE_SHOES:
                                app.setShoesIndex(position);
                                droidView.bounceElement(DroidView.BounceType.SHOES);
                                break;
                            case CHOOSABLE_BEARD:
                                app.setBeardIndex(position);
                                droidView.bounceElement(DroidView.BounceType.BEARD);
                                break;
                            default:
                                break;
                        }
                        break;
                    case CHOOSER_CATEGORY_COLORS:
                        switch(activeColorPart) {
                            case COLORABLE_HAIR:
                                app.setHairColor(position);
                                break;
                            case COLORABLE_SKIN:
                                app.setSkinColor(position);
                                break;
                            case COLORABLE_PANTS:
                                app.setPantsColor(position);
                                break;
                            default:
                                break;
                        }
                        break;
                    case CHOOSER_CATEGORY_ACCESSORIES:
                        switch(activePart) {
                            case CHOOSABLE_ACCESSORY:
                                app.toggleAccessory(position);
                                break;
                        }

                }
                // Several accessories can be worn at once, so after a toggle the whole worn index
                // array is read back from the DroidView. Every other list keeps a single chosen
                // row.
                if (activePart == CHOOSABLE_ACCESSORY) {
                    int [] array = droidView.getAccessories().getIndexArray();
                    chooserAdapter.setChosen(array);
                    for(int i=0; i<array.length; i++) {
                        Util.debug(""+array[i]);
                    }
                } else {
                    chooserAdapter.setChosen(new int[] {position});
                }

                // invalidateViews rebinds the visible rows so the new chosen marks show, and the
                // DroidView is redrawn with the change.
                listView.invalidateViews();
                droidView.invalidate();
            }
        });
    }

    /**
     * Toggle clicks only act while the panel is open or sliding in. The first press of a toggle
     * switches to its category. Further presses of the item toggle cycle the part: body to pants,
     * shoes, the DroidView's head item, and back to body; any other part goes to body.
     */
    private View.OnClickListener catToggleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (isOpen()) {
                // the type of operation we do here is based on
                // current state
                if (v.equals(itemsToggleView)) {
                    // first press will always switch back to
                    // Items
                    if (category != CHOOSER_CATEGORY_ITEMS) {
                        switchToCategory(CHOOSER_CATEGORY_ITEMS);
                        setCategoryButtons();
                    } else {
                        // then pressing one more time
                        // will switch the item
                        switch (activePart) {
                            case CHOOSABLE_BODY:
                                app.setChooseablePart(CHOOSABLE_PANTS, false);
                                break;
                            case CHOOSABLE_PANTS:
                                app.setChooseablePart(CHOOSABLE_SHOES, false);
                                break;

                            case CHOOSABLE_SHOES:
                                app.setChooseablePart(droidView.getHeadItem(), false);
                                break;
                            default:
                                app.setChooseablePart(CHOOSABLE_BODY, false);
                                break;
                        }
                        app.checkHeadMode();
                    }
                } else if (v.equals(colorToggleView)) {
                    if (category != CHOOSER_CATEGORY_COLORS) {
                        switchToCategory(CHOOSER_CATEGORY_COLORS);
                        setCategoryButtons();
                    }
                } else if (v.equals(accessoryToggleView)) {
                    if (category != CHOOSER_CATEGORY_ACCESSORIES) {
                        switchToCategory(CHOOSER_CATEGORY_ACCESSORIES);
                        setCategoryButtons();
                    }
                }
            }
        }
    };

    /**
     * The handle does not open or close the panel itself; it posts the chooser type as the message
     * code to the activity's handler.
     */
    private View.OnClickListener handleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            app.handleHandler.sendEmptyMessage(type);
        }
    };

    /**
     * Sliding in counts as open, so the toggles respond during the entry animation.
     */
    public boolean isOpen() {
        return (state == STATE_OPEN || state == STATE_ANIM_IN);
    }

    /**
     * Slides the list down into place and the slider up from below, and shows the toggles. It then
     * selects a slider cell and applies it: selectionIndex -1 means "find the cell for the current
     * part", and noActivePart forces cell 0. Back and menu buttons are hidden while the panel is
     * open.
     */
    public void open(int selectionIndex) {
        float shadowWidth = 0;
        float shadowHeight = 0;
        if (type == CHOOSER_OF_ITEMS_AND_COLORS) {
            shadowWidth = maxWidth + scrollBarWidth + DROP_SHADOW_WIDTH;
            // The list starts offset upward by the panel height minus maxWidth. For example, 800 -
            // 105 = 695 px above its resting place.
            shadowHeight = chooserLayout.getHeight() - maxWidth;
            leftShadow.setVisibility(View.VISIBLE);
            hideBackButton();
        }
        TranslateAnimation tIn;
        if (horizontalPosition == LEFT) {
            tIn = new TranslateAnimation(0, 0, -shadowHeight, 0);
        } else {
            tIn = new TranslateAnimation(0, 0, -shadowHeight, 0);
        }
        TranslateAnimation tIn2;
        tIn2 = new TranslateAnimation(0, 0, buttonSize, 0);
        tIn.setInterpolator(anticipateInterpolator);
        tIn.setDuration(ANIMATION_IN_TIME);
        tIn.setAnimationListener(slideInAnimListener);

        tIn2.setInterpolator(anticipateInterpolator);
        tIn2.setDuration(ANIMATION_IN_TIME);
        tIn2.setFillBefore(true);
        tIn2.setFillAfter(true);

        listLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        // Scrolls so the first chosen row sits half a display height from the list top.
        listView.setSelectionFromTop(chooserAdapter.getFirstChosenItem(), displayHeight / 2);
        listLayout.setAnimation(tIn);

        categoryTogglesLayout.setVisibility(View.VISIBLE);
        itemsToggleView.setVisibility(View.VISIBLE);
        colorToggleView.setVisibility(View.VISIBLE);
        accessoryToggleView.setVisibility(View.VISIBLE);

        Util.debug("Slider made VISIBLE");
        sliderContainer.setVisibility(View.VISIBLE);
        sliderContainer.setAnimation(tIn2);

        if(noActivePart) {
            selectionIndex = 0;
        }
        // Looks up the slider cell whose code matches the active color part in the color category,
        // or the active item part otherwise. When no cell matches, currentSelection keeps its
        // previous value.
        if(selectionIndex == -1) {
            int selected;
            if(category == CHOOSER_CATEGORY_COLORS) {
                selected = activeColorPart;
            } else {
                selected = activePart;
            }
            for(int i = 0; i < ASSET_TYPES.length; i++) {
                if(ASSET_TYPES[i] == selected) {
                    currentSelection = i;
                    slider.setSelection(currentSelection);
                    break;
                }
            }
        } else {
            currentSelection = selectionIndex;
            slider.setSelection(currentSelection);
        }

        // The selected cell is applied to the activity on every open, even when it did not change.
        selectAssetType();

        backButton.setVisibility(View.GONE);
        Util.debug("BACK: HIDDEN IN open()");
        backButtonLayout.setVisibility(View.GONE);

        menuButton.setVisibility(View.GONE);
        menuButtonLayout.setVisibility(View.GONE);

        // State changes to STATE_ANIM_IN right after the animation starts, which hides the handle
        // until slideInAnimListener finishes the opening.
        tIn.start();
        state = STATE_ANIM_IN;
        setHandleImage();

    }

    /**
     * Closes without showing the back button afterwards.
     */
    public void close() {
        close(false);
    }

    /**
     * Set by close(boolean) and read once by listHideHandler, which then clears it.
     */
    private boolean shouldRevealBack = false;

    /**
     * Slides the list up by its own height and the slider down by one button size. The list's
     * fill-after keeps it off-screen until listHideHandler hides it; the slider goes GONE when its
     * own animation ends. When revealBack is true, the back button reappears in revert mode once
     * the list is hidden.
     */
    public void close(boolean revealBack) {
        shouldRevealBack = revealBack;
        TranslateAnimation tOut;
        if (horizontalPosition == LEFT) {
            tOut = new TranslateAnimation(0, 0, 0, -listLayout.getHeight());
        } else {
            tOut = new TranslateAnimation(0, 0, 0, -listLayout.getHeight());
        }

        TranslateAnimation tOut2 = new TranslateAnimation(0, 0, 0, buttonSize);
        tOut.setInterpolator(anticipateInterpolator);
        tOut.setDuration(ANIMATION_OUT_TIME);
        tOut.setFillAfter(true);
        tOut.setAnimationListener(slideOutAnimListener);

        tOut2.setInterpolator(anticipateInterpolator);
        tOut2.setDuration(ANIMATION_OUT_TIME);
        tOut2.setFillAfter(false);
        tOut2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                Util.debug("Slider animation complete, set to GONE");
                sliderContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        listLayout.setAnimation(tOut);
        // initializing the slider animation
        sliderContainer.setAnimation(tOut2);

        tOut.start();
        tOut2.start();

        state = STATE_ANIM_OUT;
        setHandleImage();
    }

    /**
     * Returns the list width in pixels, including the scrollbar once createList has run.
     */
    public int getWidth() {
        return maxWidth;
    }

    /**
     * Completes an open: the handle waits for the end of the slide to change state, and the back
     * button is hidden as soon as the slide starts.
     */
    private Animation.AnimationListener slideInAnimListener = new Animation.AnimationListener() {

        public void onAnimationEnd(Animation animation) {
            state = STATE_OPEN;
            setHandleImage();
            handleView.setImageDrawable(handleCloseDrawable);
            handleView.invalidate();
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            if(backButtonLayout != null) {
                Util.debug("BACK: HIDDEN IN slide in animation start");
                backButtonLayout.setVisibility(View.GONE);
                // Clearing backVisible lets a later showBackButton animate the button in again.
                backVisible = false;
            }
        }
    };

    /**
     * Completes a close: the state becomes closed and the handle reappears, the list views are
     * hidden 100 ms later, the side shadow is hidden, and the back container and the share button
     * return, with the share button sliding up from maxWidth px below.
     */
    private Animation.AnimationListener slideOutAnimListener = new Animation.AnimationListener() {

        public void onAnimationEnd(Animation animation) {
            state = STATE_CLOSED;
            setHandleImage();
            handleView.setImageDrawable(handleOpenDrawable);
            handleView.invalidate();
            // we hide everything after 100 ms
            listHideHandler.sendEmptyMessageDelayed(0, 100);
            if (horizontalPosition == RIGHT) {
                rightShadow.setVisibility(View.INVISIBLE);
            } else {
                leftShadow.setVisibility(View.INVISIBLE);
            }

            Util.debug("BACK: SHOWN in onAnimationEnd of slideOutAnimListener");
            backButtonLayout.setVisibility(View.VISIBLE);

            menuButton.setVisibility(View.VISIBLE);
            menuButtonLayout.setVisibility(View.VISIBLE);

            TranslateAnimation tIn =
                    new TranslateAnimation(0, 0, maxWidth, 0);
            tIn.setInterpolator(anticipateInterpolator);
            tIn.setDuration(ANIMATION_IN_TIME);

            menuButtonLayout.startAnimation(tIn);

        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Hides the list and toggles once the slide-out has finished and clears the leftover
     * animation. A back button requested by close(true) is then shown in revert mode, which uses
     * the long timeout.
     */
    Handler listHideHandler = new Handler() {
        public void handleMessage(Message msg) {
            listLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            categoryTogglesLayout.setVisibility(View.GONE);
            itemsToggleView.setVisibility(View.GONE);
            colorToggleView.setVisibility(View.GONE);
            accessoryToggleView.setVisibility(View.GONE);

            chooserLayout.clearAnimation();
            if(shouldRevealBack) {
                showBackButton(true);
            }
            shouldRevealBack = false;
        }
    };

    /**
     * Shows the color table for a colorable part. A new adapter is always built, and coming from
     * items or accessories the category changes to colors. The list is hidden during the swap and
     * gets back its earlier visibility. currentChoice is kept by reference and its element [0] is
     * scrolled to 50 px from the top, so it must not be empty. Always returns true.
     */
    public boolean setColorablePart(int colorablePart, int[] partColors, int[] currentChoice) {
        Util.debug("Switching to color: " + colorablePart);
        int viz = listView.getVisibility();
        listView.setVisibility(View.GONE);

        switch (category) {
            case CHOOSER_CATEGORY_ITEMS:
            case CHOOSER_CATEGORY_ACCESSORIES:
                chooserAdapter = new ChooserListAdapter(app.getApplicationContext(), colorablePart,
                        maxWidth, dpiFactor, partColors);

                listView.setAdapter(chooserAdapter);

                category = CHOOSER_CATEGORY_COLORS;
                break;
            case CHOOSER_CATEGORY_COLORS:

                chooserAdapter = new ChooserListAdapter(app.getApplicationContext(), colorablePart,
                        maxWidth, dpiFactor, partColors);
                listView.setAdapter(chooserAdapter);
                break;
        }
        // set the active part and colors
        activeColorPart = colorablePart;
        currentColorsChosen = currentChoice;

        chooserAdapter.setChosen(currentColorsChosen);
        scrollBarView.reset();
        listView.invalidateViews();
        listView.setSelectionFromTop(currentColorsChosen[0], 50);
        listView.setVisibility(viz);
        return true;

    }

    public int getActiveColorPart() {
        return activeColorPart;
    }

    /**
     * Shows the accessory list and makes the accessory part active, keeping the previous part in
     * oldActivePart. Only combined item-and-color choosers do this; others return false. From
     * items the existing adapter is reconfigured, from colors a new one is built. Already in the
     * accessory category, nothing changes but true is returned.
     */
    public boolean setChoosablePartToAccessories(ArrayList<Accessory> accessoryArray,
            int[] chosen) {

        if (type == CHOOSER_OF_ITEMS_AND_COLORS) {
            int viz;

            switch (category) {
                case CHOOSER_CATEGORY_ITEMS:
                    viz = listView.getVisibility();
                    listView.setVisibility(View.GONE);

                    chooserAdapter.setAccessoriesItemType(accessoryArray, chosen);

                    listView.invalidateViews();

                    oldActivePart = activePart;
                    activePart = CHOOSABLE_ACCESSORY;
                    scrollBarView.reset();
                    // An empty chosen array means no accessory is worn, so there is no row to
                    // scroll to.
                    if (chosen.length > 0) {
                        listView.setSelectionFromTop(chosen[0], 50);
                    }
                    listView.setVisibility(viz);

                    category = CHOOSER_CATEGORY_ACCESSORIES;

                    break;
                case CHOOSER_CATEGORY_COLORS:
                    viz = listView.getVisibility();
                    listView.setVisibility(View.GONE);

                    chooserAdapter = new ChooserListAdapter(app.getApplicationContext(), null,
                            maxWidth, CHOOSABLE_ACCESSORY, dpiFactor);

                    chooserAdapter.setAccessoriesItemType(accessoryArray, chosen);

                    listView.setAdapter(chooserAdapter);

                    listView.invalidateViews();
                    scrollBarView.reset();

                    if (chosen.length > 0) {
                        listView.setSelectionFromTop(chosen[0], 50);
                    }

                    category = CHOOSER_CATEGORY_ACCESSORIES;
                    oldActivePart = activePart;
                    activePart = CHOOSABLE_ACCESSORY;

                    listView.setVisibility(viz);

                    break;
            }

            return true;
        }
        return false;

    }

    public int getActiveItemPart() {
        return activePart;
    }

    /**
     * Shows the assets of a choosable part. Nothing happens when the same part is already showing
     * in the items category. From accessories the category is reset and falls through to
     * reconfigure the existing adapter; from colors a new adapter is built. choosableAssets must
     * be non-null and `chosen` non-empty on the paths that run.
     */
    public boolean setChoosablePart(int choosablePart, ArrayList<String> choosableAssets,
            int[] chosen) {

        if (category == CHOOSER_CATEGORY_ITEMS && choosablePart == activePart) {
            // no need to set up choosable, we can continue with active part
        } else {

            int viz = listView.getVisibility();
            listView.setVisibility(View.GONE);

            switch (category) {
                case CHOOSER_CATEGORY_ACCESSORIES:
                    category = CHOOSER_CATEGORY_ITEMS;
                    // falls through to the item handling
                case CHOOSER_CATEGORY_ITEMS:
                    Util.debug("Asset count: " + choosableAssets.size());
                    Util.debug("Choosable Type: " + choosablePart);

                    chooserAdapter.setNewItemType(choosablePart, choosableAssets,
                            chosen);
                    activePart = choosablePart;
                    break;
                case CHOOSER_CATEGORY_COLORS:

                    Util.debug("Asset count: " + choosableAssets.size());
                    Util.debug("Colorable Type: " + choosablePart);
                    chooserAdapter = new ChooserListAdapter(app.getApplicationContext(),
                            choosableAssets, maxWidth, choosablePart, dpiFactor);

                    chooserAdapter.setChosen(chosen);
                    listView.setAdapter(chooserAdapter);
                    category = CHOOSER_CATEGORY_ITEMS;
                    activePart = choosablePart;
                    break;
            }

            listView.setVisibility(viz);
            listView.invalidateViews();
            scrollBarView.reset();
            // set the list positioned at first chosen ...
            listView.setSelectionFromTop(chosen[0], 50);
        }
        return true;
    }

    /**
     * Stores the color choice for every type except a pure item chooser. The list is only updated
     * when colors are showing; otherwise the choice waits until switchToColorCategory passes it to
     * setColorablePart.
     */
    public boolean setCurrentColor(int[] chosenColors) {
        if (type == CHOOSER_OF_COLORS
                || type == CHOOSER_OF_ITEMS_AND_COLORS) {
            currentColorsChosen = chosenColors;
            if (category == CHOOSER_CATEGORY_COLORS) {
                chooserAdapter.setChosen(currentColorsChosen);
                listView.invalidateViews();
                listView.setSelectionFromTop(chooserAdapter.getFirstChosenItem(), 50);
            }
            return true;
        }
        return false;
    }

    /**
     * Stores the chosen item in the slot of the current category and refreshes the list for items
     * or accessories. In the color category it only remembers the item choice. A pure color
     * chooser returns false.
     */
    public boolean setCurrentItem(int[] chosenItem) {
        if (type == CHOOSER_OF_ITEMS_AND_COLORS
                || type == CHOOSER_OF_ITEMS) {
            if (category == CHOOSER_CATEGORY_ITEMS) {
                currentItemChosen = chosenItem;
                chooserAdapter.setChosen(currentItemChosen);
                chooserAdapter.notifyDataSetChanged();
                listView.setSelectionFromTop(chooserAdapter.getFirstChosenItem(), 50);
            } else if (category == CHOOSER_CATEGORY_ACCESSORIES) {
                // setting the chosen index
                currentAccessoriesChosen = chosenItem;
                chooserAdapter.setChosen(currentAccessoriesChosen);
                chooserAdapter.notifyDataSetChanged();

                listView.setSelectionFromTop(chooserAdapter.getFirstChosenItem(), 50);
            } else {
                currentItemChosen = chosenItem;
            }
            return true;
        }
        return false;
    }

    // Creates a number of random pictures for the list
    private ArrayList<Picture> generateRandomPictureArray(int n, int average_size) {
        // Builds n placeholder pictures, one per index, all around average_size.
        ArrayList<Picture> array = new ArrayList<Picture>(n);
        for (int i = 0; i < n; i++) {
            array.add(generateRandomPicture(i, average_size));
        }
        return array;
    }

    private Picture generateRandomPicture(int n, int average_size) {
        // Each side is 0.87 to just under 1.20 times average_size. For example, average 100 gives
        // sides from 87 to 119 px, filled with a color of random red and fixed mid green and blue.
        Picture p = new Picture();
        int w = (int) ((Math.random() * 0.33 + 0.87) * average_size);
        int h = (int) ((Math.random() * 0.33 + 0.87) * average_size);
        Canvas c = p.beginRecording(w, h);
        c.drawColor(Color.argb(255, (int) (Math.random() * 255), 127, 127));
        return p;
    }

    private int findMaxPicWidth() {
        // Returns -1 when `pictures` is empty.
        int maxWidth = -1;
        for(int i = 0; i < pictures.size(); i++) {
            Picture p = pictures.get(i);
            if(p.getWidth() > maxWidth) {
                maxWidth = p.getWidth();
            }
        }
        return maxWidth;
    }

    /**
     * Feeds the overlay scrollbar and fades it in while the list scrolls and out when it stops.
     * scrollVisible starts true, so the first idle event fades the bar out.
     */
    AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        boolean scrollVisible = true;
        Rect r = new Rect();
        float computedOffsetTop;
        View v;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            v = view.getChildAt(0);
            if (v != null) {
                v.getHitRect(r);
                // Fraction of the first visible row scrolled past the top. A row with hit rect top
                // -30 and bottom 70 gives 30 / 100 = 0.3, which lets the scrollbar move smoothly
                // between whole rows.
                computedOffsetTop = (-r.top / (float) (r.bottom - r.top));

                scrollBarView.update(computedOffsetTop, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            } else {
                computedOffsetTop = 0;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // when scrolling stops we should make the scrollbar
            // disappear
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !scrollVisible) {
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                scrollBarView.startAnimation(anim);
                anim.setFillAfter(true);
                scrollVisible = true;
            } else
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollVisible) {
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(500);
                    scrollBarView.startAnimation(anim);
                    anim.setFillAfter(true);
                    scrollVisible = false;
                }
        }
    };

    /**
     * Whether the back button is showing or waiting to be faded. It keeps showBackButton and
     * hideBackButton from repeating their animations.
     */
    private boolean backVisible = false;

    /**
     * Records the mode and, only while the panel is closed, restarts the auto-hide timer (long for
     * revert mode) and slides the button up from below when it is not yet visible. Calls made
     * before the layout exists are caught and logged.
     */
    public void showBackButton(boolean forRevert) {
        try {
            backRevertMode = forRevert;
            if(state == STATE_CLOSED) {
                if(forRevert) {
                    backButtonHider.resetTimerLong();
                } else {
                    backButtonHider.resetTimer();
                }
            }

            if ((!backVisible) && state == STATE_CLOSED) {
                backVisible = true;
                backButton.setVisibility(View.VISIBLE);
                TranslateAnimation anim = new TranslateAnimation(0, 0,
                        backButtonLayout.getHeight(), 0);
                anim.setDuration(200);
                Util.debug("BACK: ANIMATED IN IN showBackButton");
                backButtonLayout.startAnimation(anim);
            }
        } catch (NullPointerException e) {
            Util.error("Missing back button inclusion in Layout!", e);
        }
    }

    /**
     * Puts a button back to its idle image; ButtonPresser calls it after the press delay.
     */
    public void resetButton(final ImageView button, final Drawable off) {
        button.setImageDrawable(off);
    }

    /**
     * One per button. Each press restarts a single pending reset, so quick repeated taps keep the
     * pressed image until BACK_BUTTON_PRESSED_TIME after the last tap.
     */
    private class ButtonPresser extends Handler {
        private Runnable runner;

        private ButtonPresser(final ImageView button, final Drawable off) {
            runner = new Runnable()
            {
                @Override
                public void run()
                {
                    resetButton(button, off);
                }
            };
        }

        public void resetTimer() {
            removeCallbacks(runner);
            postDelayed(runner, BACK_BUTTON_PRESSED_TIME);
        }

        public void clearTimer() {
            removeCallbacks(runner);
        }
    }

    /**
     * Cancels the pending auto-hide and fades the back container over 400 ms, then sets the button
     * itself to GONE. It does nothing when the button is not marked visible, and a missing layout
     * is caught and logged.
     */
    public void hideBackButton() {
        try {
            if (backVisible) {
                backButtonHider.clearTimer();
                backVisible = false;

                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Util.debug("BACK: HIDDEN IN hide back button animation");
                        backButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                backButtonLayout.startAnimation(anim);

            }
        } catch (NullPointerException e) {
            Util.error("Missing back button inclusion in Layout!", e);
        }
    }
}
