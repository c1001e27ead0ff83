/*
 * Supplies the cells of a picker grid that shows either drawable items (asset names or
 * accessories, rendered as SVG thumbnails) or color swatches; which one depends on the constructor
 * used. getView first creates a cell, or replaces a recycled one whose framing does not fit the
 * current item type, accessory type or color kind. It then marks the cell chosen or not and fills
 * it with a picture or a color. Item pictures come from a fixed ring of 100 cache slots indexed by
 * position modulo capacity, and each slot draws its SVG lazily. Switching item sets empties every
 * slot and writes the new chosen indices back into this adapter.
 */
package com.google.android.apps.androidify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.google.android.Util;
import com.google.android.apps.svg.SVG;

import java.util.ArrayList;
import java.util.Objects;

/**
 * An adapter for a grid showing all possible items that can be put on the Droid.
 * Uses ChooserItemView (or ChooserColorView for colors) as the view item to display our Pictures.
 * Every item view shown in the list shares the same ID, CHOOSER_ITEM_VIEW_ID.
 */
public class ChooserListAdapter extends BaseAdapter {
    /**
     * Given to the single child view of every cell, item or color, so getView can find that child
     * with findViewById however the cell was built.
     */
    static final int CHOOSER_ITEM_VIEW_ID = 11999;

    /**
     * Used to build cell views and to reach resources and assets while drawing.
     */
    private Context ctx;

    /**
     * After setNewItemType or setAccessoriesItemType, at most one of itemArray and accessories is
     * non-null. getCount, getItem and getView check accessories first.
     */
    private ArrayList<String> itemArray = null;
    private ArrayList<Accessory> accessories = null;
    private ArrayList<Picture> picArray;

    // Array containing all possible values for the Droid color
    private int[] colorArray;

    // The items, if any, that are already chosen currently
    // This is an array of Indices, not values
    private int[] chosenArray;
    
    /**
     * Loaded by both constructors; getView gives it to cells it skips.
     */
    private SVG blank;

    /**
     * Only the item constructor creates the cache. A color adapter leaves it null, which is why
     * the item setters do nothing unless type is 0.
     */
    private ItemCache itemCache;

    // Size of each chooser item
    private int size;
    private float dpiFactor;
    // The most current ChooserItemView
    private ChooserItemView chooserItemView;
    /**
     * Last color view looked up in getView.
     */
    private ChooserColorView chooserColorView;
    // The type of this adapter:
    // 0 = ChooserItemView
    // 1 = ChooserColorView
    private int type;
    // Type of items shown, one of Chooser's CHOOSABLE_ parts
    private int itemType;


    /**
     * Drawn between the two parts of hair and beard thumbnails. When an item has no first part it
     * also sets the recording size.
     */
    private Picture headPicture;
    private Picture androidPicture;

    // The type of color, one of Chooser's COLORABLE_ parts
    private int colorType;
    /**
     * When non-null, shown in place of colorArray[0] in color mode.
     */
    private Integer skinColor = null;

    /**
     * Creates an adapter for a chooser of items.
     */
    public ChooserListAdapter(Context context, ArrayList<String> items, int size, int itemType,
            float dpi_factor) {
        // Item mode: every item-related field is set here, and the color fields stay unset.
        this.ctx = context;
        itemArray = items;
        this.size = size;
        this.itemType = itemType;
        this.dpiFactor = dpi_factor;
        if (itemArray != null) {
            // With 100 slots, positions 5, 105 and 205 share slot 5, so only one of them is cached
            // at a time.
            itemCache = new ItemCache(100, itemArray);
        } else {
            Util.debug("LIST ADAPTER INITIALIZED WITH NULL DATA");
            itemCache = new ItemCache(100);
        }


        // Type 0 sends getCount, getItem, getItemId and getView down their item branches.
        type = 0;

        // Both pictures are loaded once per adapter and shared by every Item this adapter draws.
        headPicture = Androidify.getSVGForResource(context, R.raw.android_fullhead, null, null).picture;
	androidPicture = Androidify.getSVGForResource(context, R.raw.template, null, null).picture;

	blank = Androidify.getSVGForResource(context, R.raw.blank, null, null);
    }

    /**
     * Creates an adapter for a color chooser.
     * @param colorArray  The array of all possible colors
     * @param size  the default size of all items
     */
    public ChooserListAdapter(Context context, int colorType, int size, float dpiFactor,
            int[] colorArray) {
        // Color mode: itemCache and the head and template pictures are never loaded, so the item
        // paths of this adapter must not be used.
        ctx = context;
        this.colorArray = colorArray;
        this.size = size;
        this.colorType = colorType;
        type = 1;
        this.dpiFactor = dpiFactor;

	blank = Androidify.getSVGForResource(context, R.raw.blank, null, null);

    }
    
    /**
     * colorType is stored even when the call is refused. Only a color adapter (type 1) takes the
     * new swatches and chosen indices and returns true.
     */
    public boolean setColorArray(int[] colorArray, int colorType, int[] chosenArray) {
        this.colorType = colorType;
        if (type == 1) {
            this.colorArray = colorArray;
            this.chosenArray = chosenArray;
            return true;
        }
        return false;
    }
    
    /**
     * Sets the indices of the items that are chosen.
     */
    public void setChosen(int[] chosenArray) {
    	// Indices are positions in the current list, not item values.
    	this.chosenArray = chosenArray;
    }
    
    /**
     * Warms the cache around each chosen index, from five below up to four above, clamped to the
     * list. For chosen 7 in a 20-item list, minCache is 2 and maxCache is 12, so positions 2 to 11
     * are loaded; for chosen 1 the range is 0 to 5.
     */
    private void cacheItemsNearChosen() {
        if (itemArray != null) {
            int cacheRadius = 5;
            for (int i = 0; i < chosenArray.length; i++) {

                int chosenItem = chosenArray[i];
                int minCache = Math.max(chosenItem - cacheRadius, 0);
                int maxCache = Math.min(chosenItem + cacheRadius, itemArray.size());
                Util.debug("*** Precaching "+minCache+" > "+chosenItem+" < "+maxCache);
                for (int j = minCache; j < maxCache; j++) {
                    itemCache.getItem(j);
                }
            }
        }
    }

    /**
     * Returns the first chosen index, or 0 when nothing is chosen.
     */
    public int getFirstChosenItem() {
    	if (chosenArray.length != 0) {
    		return chosenArray[0];
    	}
    	else {
    		return 0;
    	}
    }
    /**
     * Linear scan over the chosen indices; a duplicate index changes nothing.
     */
    public boolean isThisChosen(int position) {
    	for (int i:chosenArray) {
    		if (i == position) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public void setSkinColor(Integer i) {
        skinColor = i;
    }

    /**
     * Define a new set of items.
     */
    private boolean setItemArray(ArrayList<String> itemArray, int[] chosenArray) {
        // Leaves itemType unchanged, so the new names are drawn with the current type's asset
        // folder and framing.
        if (type == 0) {
            accessories = null;
            this.itemArray = itemArray;
            itemCache.changeItems(itemArray, chosenArray);
            return true;
        }
        return false;
    }
    /**
     * Returns nothing and does nothing on a color adapter. Otherwise cells built for other item or
     * accessory types fail the reuse check in getView and are rebuilt.
     */
    public void setAccessoriesItemType(ArrayList<Accessory> accessories, int[] chosenArray) {
        if (type == 0) {
            this.accessories = accessories;
            this.itemArray = null;
            // Accessories always use CHOOSABLE_ACCESSORY, whatever type was set before.
            itemType = Chooser.CHOOSABLE_ACCESSORY;
            itemCache.changeToAccessories(accessories, chosenArray);
        }
    }

    /**
     * Define a new type of chooser list and a new set of items to choose from.
     */
    public boolean setNewItemType(int itemType, ArrayList<String> itemArray, int[] chosenArray) {
        // Changing itemType makes getView rebuild recycled cells framed for the old type. Because
        // the cache slots are emptied, pictures are redrawn later from the new type's folder,
        // since drawPicture reads itemType when it runs.
        if (type == 0) {
            accessories = null;
            this.itemArray = itemArray;
            itemCache.changeItems(itemArray, chosenArray);
            this.itemType = itemType;
            return true;
        }
        return false;
    }

    /**
     * standard override
     */
    @Override
    public int getCount() {
        // Item mode counts accessories, then asset names, then pictures, in that order of
        // precedence. Color mode gives 0 when no color array is set.
        switch (type) {
            case 0:
            	if (accessories != null) {
            		return accessories.size();
            	}
            	else {
	                return itemArray != null ? itemArray.size() : picArray.size();
            	}
            case 1:
                return colorArray != null ? colorArray.length : 0;
            default:
                break;
        }
        return 0;
    }

    /**
     * standard override
     */
    @Override
    public Object getItem(int position) {
        switch (type) {
            case 0:
                // Uses the same precedence as getCount. A color entry is returned boxed as an
                // Integer.
                return accessories != null ? accessories.get(position) : 
                		(itemArray != null ? itemArray.get(position) : picArray.get(position));
            case 1:
                return colorArray[position];
            default:
                break;
        }
        return null;
    }

    /**
     * standard override
     */
    @Override
    public long getItemId(int position) {
    	// An item's id is the hashCode of its entry, so two equal names share an id. A color's id
    	// is the color value itself. Any exception, such as a position out of range, is printed
    	// and 0 is returned.
    	try {
	        switch (type) {
	            case 0:
	                return accessories != null ? accessories.get(position).hashCode() :
	                		itemArray != null ? itemArray.get(position).hashCode() : 
	                			picArray.get(position).hashCode();
	            case 1:
	                return colorArray[position];
	            default:
	                break;
	        }
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
        return 0;
    }

    /**
     * Create the actual View object, reusing convertView where possible.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (type) {
            case 0:
    	    	// Null outside accessory mode. createItemLayout stores it as the cell's tag, so it
    	    	// can be compared when the cell is recycled.
    	    	String accessoryType = (accessories != null ? accessories.get(position).getType() : 
    	    		null);
                if (convertView == null) {
                    convertView = createItemLayout(accessoryType);
                } else {
                    // The first switch only decides whether the recycled cell fits; the second
                    // switch fills whichever cell results.
                    chooserItemView = convertView.findViewById(CHOOSER_ITEM_VIEW_ID);
                    // A recycled view built for another item type, or another accessory type, has
                    // the wrong framing. Such a view is replaced rather than reused.
                    if (chooserItemView.getItemType() != itemType
                            || !Objects.equals(convertView.getTag(), accessoryType)) {
                        convertView = createItemLayout(accessoryType);
                    }
                }
            break;
            case 1:
                // A recycled color view of the other type (BODY or HAIR) is replaced.
                ChooserColorView.Type colorViewType = colorType == Chooser.COLORABLE_SKIN ?
                        ChooserColorView.Type.BODY : ChooserColorView.Type.HAIR;
                // The tag is a ChooserColorView.Type enum constant, so comparing by reference is
                // enough.
                if (convertView == null || convertView.getTag() != colorViewType) {
                    convertView = createColorLayout(size, colorViewType);
                }
            break;
        }
        switch (type) {
            case 0:
                chooserItemView = convertView.findViewById(CHOOSER_ITEM_VIEW_ID);
                
                // Recycled views keep their earlier chosen state, so the flag is set both ways on
                // every call.
                if (isChosen(position)) {
                	chooserItemView.setChosen(true);
                }
                else {
                	chooserItemView.setChosen(false);
                }
            
            	int first = 0;
            	if (position < first
            			&& !isThisChosen(position)) {
            		Util.debug("Skipping: "+position+", not visible");
            		chooserItemView.setSvg(blank);
            		break;
            	}
            	
            	// Accessories and asset names both go through the cache. When getItem returns null
            	// (past the end of the name list) the cell keeps whatever picture it showed
            	// before.
            	if (accessories != null) {
            		Item item = itemCache.getItem(position);
            		if (item != null) {
                		SVG svg = item.getPicture();
                        chooserItemView.setSvg(svg);
            		}
            	}
            	else if (itemArray != null) {
                    Item item = itemCache.getItem(position);
                    if (item != null) {
	                	SVG svg = item.getPicture();
	                    chooserItemView.setSvg(svg);
                    }
                } else {
                    // Only reached when neither accessories nor asset names are set.
                    chooserItemView.setPicture(picArray.get(position));
                }
            break;
            case 1:
                chooserColorView = convertView.findViewById(CHOOSER_ITEM_VIEW_ID);
                if (isChosen(position)) {
                	chooserColorView.setChosen(true);
                }
                else {
                	chooserColorView.setChosen(false);
                }
                // Only the first swatch can be overridden by skinColor; the rest come straight
                // from colorArray.
                if (position == 0 && skinColor != null) {
                    chooserColorView.setColor(skinColor);
		            }
		            else {
		                chooserColorView.setColor(colorArray[position]);
		            }
            break;
        }
        return convertView;
    }

    /**
     * Unlike isThisChosen and getFirstChosenItem, this check treats a null chosenArray as nothing
     * chosen.
     */
    private boolean isChosen(int position) {
        if (chosenArray != null) {
            for (int i = 0; i < chosenArray.length; i++) {
                if (chosenArray[i] == position) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Frames the thumbnail for the current itemType. Height and width come from distances between
     * body points in Constants, multiplied by the 1.5 factor; the center offsets are divided by
     * it. Each type adds its own margins, and pants and shoes scale further by fixed fractions.
     */
    private ViewGroup createItemLayout(String accessoryType) {
        LinearLayout l = new LinearLayout(ctx);
        l.setGravity(Gravity.CENTER);
        ChooserItemView cv = null;
        float factor = 1.5f;
        switch (itemType) {
            case Chooser.CHOOSABLE_HAIR:
            case Chooser.CHOOSABLE_GLASSES:
            case Chooser.CHOOSABLE_BEARD:
                cv = new ChooserItemView(ctx, itemType, size, 
                        (Constants.POINT_CENTER_OF_BODY.y - Constants.POINT_TOP_OF_HEAD.y + 60) * factor, 
                        (Constants.POINT_RIGHT_BOTTOM_OF_HEAD.x - Constants.POINT_LEFT_BOTTOM_OF_HEAD.x + 10) * factor,
                        (Constants.POINT_LEFT_BOTTOM_OF_HEAD.x - 65) / factor, 
                        (Constants.POINT_TOP_OF_HEAD.y - 65) / factor);
                break;
            case Chooser.CHOOSABLE_BODY:
                cv = new ChooserItemView(ctx, itemType, size, 
                        (Constants.POINT_TOP_OF_LEFT_LEG_LEFT_SIDE.y - Constants.POINT_TOP_OF_BODY.y + 75) * factor, 
                        (Constants.POINT_TOP_RIGHT_OF_BODY.x - Constants.POINT_TOP_LEFT_OF_BODY.x) * factor,
                        (Constants.POINT_TOP_LEFT_OF_BODY.x - 57.5f) / factor, 
                        (Constants.POINT_TOP_OF_BODY.y) / factor);
                break;
            case Chooser.CHOOSABLE_PANTS:
                cv = new ChooserItemView(ctx, itemType, size, 
                        (Constants.POINT_CENTER_OF_RIGHT_FOOT.y - Constants.POINT_TOP_OF_LEFT_LEG_LEFT_SIDE.y) * factor * .97f, 
                        (Constants.POINT_TOP_RIGHT_OF_BODY.x - Constants.POINT_TOP_LEFT_OF_BODY.x) * factor * .2f,
                        (Constants.POINT_TOP_LEFT_OF_BODY.x + 138) / factor * .90f,
                        (Constants.POINT_BOTTOM_OF_BODY.y + 165) / factor);
                break;
            case Chooser.CHOOSABLE_SHOES:
                cv = new ChooserItemView(ctx, itemType, size, 
                        (Constants.POINT_CENTER_OF_RIGHT_FOOT.y - Constants.POINT_TOP_OF_LEFT_LEG_LEFT_SIDE.y) * factor * 2f, 
                        (Constants.POINT_TOP_RIGHT_OF_BODY.x - Constants.POINT_TOP_LEFT_OF_BODY.x) * factor * .5f,
                        (Constants.POINT_TOP_LEFT_OF_BODY.x) / factor - 20, 
                        (Constants.POINT_BOTTOM_OF_LEFT_LEG.y + 70 ) / factor);
                break;
              case Chooser.CHOOSABLE_ACCESSORY:
                
                float height;
                float width;
                float centerX;
                float centerY;
                // "earring" uses the same framing as head, face and mouth. Unknown accessory types
                // fall back to the body framing without the 20-unit shift that "body" applies to
                // centerX.
                if ("body".equals(accessoryType)) {
                  height = (Constants.POINT_TOP_OF_LEFT_LEG_LEFT_SIDE.y - Constants.POINT_TOP_OF_BODY.y + 75) * factor;
                  width = (Constants.POINT_TOP_RIGHT_OF_BODY.x - Constants.POINT_TOP_LEFT_OF_BODY.x)
                      * factor;
                  centerX = (Constants.POINT_TOP_LEFT_OF_BODY.x - 20) / factor;
                  centerY = Constants.POINT_TOP_OF_BODY.y / factor;
                } else if ("head".equals(accessoryType) || "face".equals(accessoryType)
                    || "mouth".equals(accessoryType)) {
                  height = (Constants.POINT_CENTER_OF_BODY.y - Constants.POINT_TOP_OF_HEAD.y + 33) * factor;
                  width = (Constants.POINT_RIGHT_BOTTOM_OF_HEAD.x - Constants.POINT_LEFT_BOTTOM_OF_HEAD.x + 10) 
                      * factor;
                  centerX = Constants.POINT_LEFT_BOTTOM_OF_HEAD.x / factor;
                  centerY = (Constants.POINT_TOP_OF_HEAD.y - 15) / factor;
                } else if ("earring".equals(accessoryType)) {
                  height = (Constants.POINT_CENTER_OF_BODY.y - Constants.POINT_TOP_OF_HEAD.y + 33) * factor;
                  width = (Constants.POINT_RIGHT_BOTTOM_OF_HEAD.x - Constants.POINT_LEFT_BOTTOM_OF_HEAD.x + 10) * factor;
                  centerX = Constants.POINT_LEFT_BOTTOM_OF_HEAD.x / factor;
                  centerY = (Constants.POINT_TOP_OF_HEAD.y - 15) / factor;
                } else {
                  height = (Constants.POINT_TOP_OF_LEFT_LEG_LEFT_SIDE.y - Constants.POINT_TOP_OF_BODY.y + 75) * factor;
                  width = (Constants.POINT_TOP_RIGHT_OF_BODY.x - Constants.POINT_TOP_LEFT_OF_BODY.x)
                      * factor;
                  centerX = Constants.POINT_TOP_LEFT_OF_BODY.x / factor;
                  centerY = Constants.POINT_TOP_OF_BODY.y / factor;
                }
                
                // Accessories pass -1 as the height, unlike every other item type.
                cv = new ChooserItemView(ctx, Chooser.CHOOSABLE_ACCESSORY, size, -1, width, centerX, centerY);
                break;
        }
        cv.setId(CHOOSER_ITEM_VIEW_ID);
        l.addView(cv);
        // getView compares this tag with the row's accessory type using Objects.equals, so cells
        // outside accessory mode carry a null tag and match each other.
        l.setTag(accessoryType);
        return l;
    }
    
    /**
     * The tag records BODY or HAIR, so a recycled swatch of the other kind is rebuilt.
     */
    private ViewGroup createColorLayout(int size, ChooserColorView.Type type) {
        LinearLayout l = new LinearLayout(ctx);
        ChooserColorView cv;
        l.setGravity(Gravity.CENTER);
        cv = new ChooserColorView(ctx, size, type);
        cv.setId(CHOOSER_ITEM_VIEW_ID);
        l.addView(cv);
        l.setTag(type);
        return l;
    }

    /**
     * One cache slot: the position it holds (globalIdx, -1 when empty), its asset name, its
     * accessory type, and its picture once drawn.
     */
    public class Item {
        String assetName;
        int globalIdx = -1;
        SVG picture;

        String accessoryType = null;

        /**
         * Dropping the picture makes the next getPicture redraw it for the new asset. This
         * overload leaves accessoryType as it was.
         */
        public boolean rebuild(int globalIdx, String asset) {
            picture = null;
            this.globalIdx = globalIdx;
            assetName = asset;
            return true;
        }
        
        /**
         * Also records the accessory's type, which drawPicture uses as the part name when looking
         * up the accessory asset.
         */
        public boolean rebuild(int globalIdx, Accessory accessory) {
          picture = null;
          this.globalIdx = globalIdx;
          assetName = accessory.getName();
          accessoryType = accessory.getType();
          return true;
      }

        /**
         * Drawn on first request only; later calls return the same SVG until rebuild clears it.
         */
        public SVG getPicture() {
            if (picture == null) {
                picture = drawPicture();
            }
            return picture;
        }

        /**
         * First looks for one ready-made "chooser" image in the type's asset folder. Only if that
         * is missing is the thumbnail built from parts.
         */
        private SVG drawPicture() {
            // Hair and beard are drawn over the Droid's head
            boolean overlay = itemType == Chooser.CHOOSABLE_HAIR || itemType == Chooser.CHOOSABLE_BEARD;
            boolean showAndroid = false;
            String assetType = "";
            switch (itemType) {
                case Chooser.CHOOSABLE_BEARD:
                    assetType = "beard";
                break;
                case Chooser.CHOOSABLE_GLASSES:
                    assetType = "glasses";
                break;
                case Chooser.CHOOSABLE_HAIR:
                    assetType = "hair";
                break;
                case Chooser.CHOOSABLE_BODY:
                    assetType = "shirt";
                break;
                case Chooser.CHOOSABLE_PANTS:
                    assetType = "pants";
                break;
                case Chooser.CHOOSABLE_SHOES:
                    assetType = "shoes";
                break;
                case Chooser.CHOOSABLE_ACCESSORY:
                  assetType = "accessories";
              break;
            }
            SVG svg1 = Androidify.getSVGForAsset(ctx.getAssets(), assetType, assetName, "chooser", null, null, false);
            SVG svg2 = null;
            // Names matching ^0+none, meaning one or more zeros followed by "none" with nothing
            // after it (for example "00none"), get the trash icon, or the x icon for shoes.
            // Otherwise hair uses back/front parts, shirts body/top and pants leg/top; beard and
            // glasses load one file into svg2, leaving svg1 null.
            if (svg1 == null) {
                // No chooser image, so build it from the asset's separate parts
                switch (itemType) {
                    case Chooser.CHOOSABLE_HAIR:
                        if (assetName.matches("^0+none")) {
                            svg1 = Androidify.getSVGForResource(ctx, R.raw.trash_icon, null, null);
                            svg2 = null;
                        } else { 
                            svg1 = Androidify.getSVGForAsset(ctx.getAssets(), "hair", assetName, "back", null, null, false);
                            svg2 = Androidify.getSVGForAsset(ctx.getAssets(), "hair", assetName, "front", null, null, false);
                        }
                    break;
                    case Chooser.CHOOSABLE_BEARD:
                        if (assetName.matches("^0+none")) {
                            svg1 = Androidify.getSVGForResource(ctx, R.raw.trash_icon, null, null);
                            svg2 = null;
                        } else {
                            svg2 = Androidify.getSVGForAsset(ctx.getAssets(), "beard", assetName, null, null, null, false);
                        }
                    break;
                    case Chooser.CHOOSABLE_GLASSES:
                        if (assetName.matches("^0+none")) {
                            svg1 = Androidify.getSVGForResource(ctx, R.raw.trash_icon, null, null);
                            svg2 = null;
                        } else {
                            svg2 = Androidify.getSVGForAsset(ctx.getAssets(), "glasses", assetName, null, null, null, false);
                        }
                    break;
                    case Chooser.CHOOSABLE_BODY:
                        if (assetName.matches("^0+none")) {
                            svg1 = Androidify.getSVGForResource(ctx, R.raw.trash_icon, null, null);
                            svg2 = null;
                        } else { 
                        	svg1 = Androidify.getSVGForAsset(ctx.getAssets(), "shirt", assetName, "body", null, null, false);
                        	svg2 = Androidify.getSVGForAsset(ctx.getAssets(), "shirt", assetName, "top", null, null, false);
                        }
                    break;
                    case Chooser.CHOOSABLE_PANTS:
                        if (assetName.matches("^0+none")) {
                            svg1 = Androidify.getSVGForResource(ctx, R.raw.trash_icon, null, null);
                            svg2 = null;
                        } else { 
                            svg1 = Androidify.getSVGForAsset(ctx.getAssets(), "pants", assetName, "leg", null, null, false);
                            svg2 = Androidify.getSVGForAsset(ctx.getAssets(), "pants", assetName, "top", null, null, false);
                        }
                    break;
                    case Chooser.CHOOSABLE_SHOES:
                        if (assetName.matches("^0+none")) {
                            svg1 = Androidify.getSVGForResource(ctx, R.raw.x_icon_shoes, null, null);
                        } else { 
                            svg1 = Androidify.getSVGForAsset(ctx.getAssets(), "shoes", assetName, null, null, null, false);
                        }
                    break;
                    case Chooser.CHOOSABLE_ACCESSORY:
                      if (assetName.matches("^0+none")) {
                        svg1 = Androidify.getSVGForResource(ctx, R.raw.trash_icon, null, null);
                      } else {
                      svg1 = Androidify.getSVGForAsset(ctx.getAssets(), "accessories", assetName, accessoryType, null, null, false);
                      }
                    break;
                }
            }

            // When both parts have bounds, RectF.intersect writes the overlap into svg1's own
            // bounds object. For example, (0,0,100,100) and (50,50,150,150) become
            // (50,50,100,100); if the two do not overlap, the first bounds stay unchanged.
            RectF bounds = getBounds(svg1, svg2);

            SVG svg;
            // Composites when there are two parts, or for hair and beard. The drawing order is
            // template, first part, head, second part, so hair backs sit behind the head and
            // fronts and beards sit over it.
            if (svg1 != null && svg2 != null || overlay || showAndroid) {
                Picture pic = new Picture();
                Canvas canvas;
                if (svg1 == null) {
                    canvas = pic.beginRecording(headPicture.getWidth(), headPicture.getHeight());
                } else {
                    canvas = pic.beginRecording(svg1.picture.getWidth(), svg1.picture.getHeight());
                }
                if (showAndroid) {
                    androidPicture.draw(canvas);
                }
                if (svg1 != null) {
                    svg1.picture.draw(canvas);
                }
                if (overlay) {
                    headPicture.draw(canvas);
                }
                // Need to overlay hair AFTER we draw the Droid body
                if (svg2 != null) {
                    svg2.picture.draw(canvas);
                }
                pic.endRecording();
                svg = new SVG(pic, bounds);
            } else {
                // A single part keeps its own picture with the combined bounds. If nothing was
                // found the thumbnail is an empty Picture with null bounds.
                svg = svg1 != null ? new SVG(svg1.picture, bounds) : svg2 != null ? 
                        new SVG(svg2.picture, bounds) : new SVG(new Picture(), null);
            }
            return svg;
        }
        
        private RectF getBounds(SVG svg1, SVG svg2) {
            RectF r = null;
            if (svg1 != null && svg1.bounds != null) {
                r = svg1.bounds;
            }
            if (svg2 != null && svg2.bounds != null) {
                if (r == null) {
                    r = svg2.bounds;
                } else {
                    r.intersect(svg2.bounds);
                }
            }
            return r;
        }

    }
    /**
     * Fixed ring of reusable Item slots indexed by position modulo capacity. Its methods are
     * synchronized, so a reset cannot interleave with a lookup.
     */
    class ItemCache {
        Item[] items;
        int capacity;
        ArrayList<String> assets;
        ArrayList<Accessory> accessories;

        /**
         * Starts with no asset list. Lookups then go to the accessory branch until changeItems or
         * changeToAccessories sets a source.
         */
        public ItemCache(int capacity) {
            this.capacity = capacity;
            items = new Item[capacity];
            for (int i = 0; i < capacity; i++) {
                items[i] = new Item();
            }
            assets = null;
        }

        public ItemCache(int capacity, ArrayList<String> assets) {
            this.capacity = capacity;
            items = new Item[capacity];
            for (int i = 0; i < capacity; i++) {
                items[i] = new Item();
            }
            this.assets = assets;
        }

        /**
         * Marking every slot as empty (-1) forces a rebuild on the next lookup, so no picture from
         * the old list survives. It also replaces the adapter's chosen indices.
         */
        public synchronized void changeItems(ArrayList<String> assets, int[] chosenArray) {
            accessories = null;
            this.assets = assets;
            for (int i = 0; i < capacity; i++) {
                items[i].globalIdx = -1;
            }
            ChooserListAdapter.this.chosenArray = chosenArray;
        }
        
        /**
         * Clears the asset list and empties every slot in the same way, so lookups after this call
         * read from the accessory list.
         */
        public synchronized void changeToAccessories(ArrayList<Accessory> accessories, int[] chosenArray) {
            assets = null;
            this.accessories = accessories;
            for (int i = 0; i < capacity; i++) {
                items[i].globalIdx = -1;
            }
            ChooserListAdapter.this.chosenArray = chosenArray;
        }

        /**
         * Example with 100 slots: index 230 maps to slot 30. If that slot holds 130, it is rebuilt
         * for 230 and its old picture is dropped. An index at or past the end of the asset list
         * returns null.
         */
        public synchronized Item getItem(int globalIdx) {
            int idx = globalIdx % capacity;
            Item cacheItem = items[idx];
            if (cacheItem.globalIdx != globalIdx) {
                if (assets != null) {
                    if (globalIdx >= assets.size()) {
                        return null;
                    }
                    if (!cacheItem.rebuild(globalIdx, assets.get(globalIdx))) {
                        return null;
                    }
                }
                else {
                	if (!cacheItem.rebuild(globalIdx, accessories.get(globalIdx))) {
                        return null;
                    }

                }
            }
            return cacheItem;
        }
    }
}
