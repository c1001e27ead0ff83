/*
 * Runs the droid editor: a button bar along the top, the droid below it, and a chooser in the
 * bottom-left corner. The single editing state is `config`. Every edit, whether an item, colour,
 * accessory, randomize or gallery pick, changes `config` and then calls showDroid, which
 * re-dresses the view by parsing SVGs from raw resources and asset folders with one colour
 * replaced. The asset names of each part are listed once in onCreate, and `config` stores indexes
 * into those lists, so the lists must exist before anything is dressed. Saved droids go through
 * DroidDatabase, and sharing and contact photos render the shown droid to a bitmap.
 */
package com.google.android.apps.androidify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.Util;
import com.google.android.apps.svg.SVG;
import com.google.android.apps.svg.SVGParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The editor: the droid, the button bar across the top and the chooser that dresses the droid.
 */
public class Androidify extends Activity implements ButtonBar.ButtonBarListener {
    /**
     * One generator shared by every randomize, so successive droids come from one sequence.
     */
    private static final Random RANDOM = new Random();

    // The asset folder of each choosable part, by Chooser.CHOOSABLE_*.
    private static final String[] FOLDERS = {
        null, null, null, null, "hair", "shirt", "pants", "shoes", "accessories", "glasses", "beard"
    };
    // The part and the file suffix of each of DroidView's pieces.
    private static final int[] PIECE_PARTS = {
        Chooser.CHOOSABLE_HAIR, Chooser.CHOOSABLE_HAIR, Chooser.CHOOSABLE_BODY,
        Chooser.CHOOSABLE_BODY, Chooser.CHOOSABLE_PANTS, Chooser.CHOOSABLE_PANTS,
        Chooser.CHOOSABLE_SHOES, Chooser.CHOOSABLE_GLASSES, Chooser.CHOOSABLE_BEARD
    };
    /**
     * A null suffix means the file is plain "name.svg"; for example, piece 0 of a hair named cap
     * is "hair/cap_back.svg". PIECE_PARTS, PIECE_NAMES and PIECE_COLORS are parallel arrays read
     * by index in dress, so each needs at least DroidView.PIECES entries.
     */
    private static final String[] PIECE_NAMES = {
        "back", "front", "body", "top", "leg", "top", null, null, null
    };
    // The colour list that recolours each piece (0 for none): hair and beards take the hair
    // colour, pants the pants colour.
    private static final int[] PIECE_COLORS = {
        Chooser.COLORABLE_HAIR, Chooser.COLORABLE_HAIR, 0, 0, Chooser.COLORABLE_PANTS,
        Chooser.COLORABLE_PANTS, 0, 0, Chooser.COLORABLE_HAIR
    };
    /**
     * Indexed by Chooser.CHOOSABLE_*, like FOLDERS; incrementItem passes the entry to
     * bounceElement, so the accessory part and the parts without a folder pass null.
     */
    private static final DroidView.BounceType[] BOUNCES = {
        null, null, null, null, DroidView.BounceType.HAIR, DroidView.BounceType.SHIRT,
        DroidView.BounceType.PANTS, DroidView.BounceType.SHOES, null,
        DroidView.BounceType.GLASSES, DroidView.BounceType.BEARD
    };
    // Accessory types worn on the head; the others are worn on the body.
    private static final List<String> HEAD_TYPES = Arrays.asList("head", "face", "mouth", "earring");

    /**
     * The bar's view id, which the droid's BELOW rule refers to; it only has to be unique within
     * `root`.
     */
    private static final int BAR_ID = 10900;
    /**
     * Ids handed to ButtonBar by addButton and dispatched in buttonSelected.
     */
    private static final int BUTTON_RANDOMIZE = 1;
    private static final int BUTTON_SAVE = 2;
    private static final int BUTTON_GALLERY = 3;
    private static final int BUTTON_CONTACT = 4;
    /**
     * Request code that onActivityResult matches to recognise the contact pick.
     */
    private static final int PICK_CONTACT = 1;

    /**
     * Static so other classes can read it through getGlobalScale; it stays 1 until onCreate stores
     * the display density.
     */
    private static float globalScale = 1;
    /**
     * 56 dp in pixels, for example 112 at density 2; it is 0 until onCreate runs.
     */
    private static int buttonSize;

    private RelativeLayout root;
    private DroidView droidView;
    private Chooser chooser;
    private ButtonBar buttonBar;
    private SoundManager sounds;
    private DroidDatabase database;
    /**
     * Non-null exactly while the gallery is shown; buttonSelected and onKeyDown use it as the open
     * flag, and closeGallery clears it together with galleryAdapter.
     */
    private Gallery gallery;
    private DroidSpinnerAdapter galleryAdapter;

    @SuppressWarnings("unchecked")
    private final ArrayList<String>[] itemAssets = new ArrayList[FOLDERS.length];
    /**
     * Filled as a side effect of listAssets for the accessory folder, in name order; indexes in
     * config.accessories point into it.
     */
    private ArrayList<Accessory> accessoryAssets = new ArrayList<Accessory>();

    // The droid in the editor, and the one before the last randomize.
    private DroidConfig config = new DroidConfig();
    /**
     * A copy taken at each randomize, so later edits to `config` don't reach it.
     */
    private DroidConfig beforeRandomize;

    /**
     * The chooser's handle sends its type; the one chooser here opens or closes.
     */
    public Handler handleHandler = new Handler() {
        // The message's content is ignored; any message toggles the chooser.
        public void handleMessage(Message msg) {
            if (chooser.isOpen()) {
                closeChooser(false);
            } else {
                openChooser();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in onCreate: the scale and button size come before the bar is built, the
        // asset lists come before the first showDroid, and the droid view comes before the chooser
        // that is given it.
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        globalScale = metrics.density;
        // Density-scaled, for example 56 × 1.5 = 84 pixels.
        buttonSize = (int) (56 * globalScale);
        sounds = new SoundManager(this);
        database = new DroidDatabase(this);
        try {
            for (int part = Chooser.CHOOSABLE_HAIR; part < FOLDERS.length; part++) {
                // Starts at CHOOSABLE_HAIR because the earlier FOLDERS entries are null.
                itemAssets[part] = listAssets(part);
            }
        } catch (IOException e) {
            // If a listing fails, the lists not yet filled stay null.
            Util.error("Failed to list the assets", e);
        }

        root = new RelativeLayout(this);
        root.setBackgroundColor(Color.WHITE);
        buttonBar = new ButtonBar(this, buttonSize, this);
        buttonBar.setId(BAR_ID);
        buttonBar.setScaleFactor(0.9f);
        addButton(BUTTON_RANDOMIZE, R.raw.bar_random_on, R.raw.bar_random_off);
        addButton(BUTTON_SAVE, R.raw.bar_save_on, R.raw.bar_save_off);
        addButton(BUTTON_GALLERY, R.raw.bar_gallery_on, R.raw.bar_gallery_off);
        addButton(BUTTON_CONTACT, R.raw.bar_contact_on, R.raw.bar_contact_off);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, buttonSize);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        root.addView(buttonBar, barParams);

        // Built with the plain skin pictures; showDroid immediately replaces them with ones
        // coloured from `config`.
        droidView = new DroidView(this, getSVGForResource(R.raw.android_body).picture,
                getSVGForResource(R.raw.android_head).picture,
                getSVGForResource(R.raw.android_arm).picture,
                getSVGForResource(R.raw.android_legs).picture,
                getSVGForResource(R.raw.android_feet).picture,
                getSVGForResource(R.raw.android_antenna).picture);
        showDroid();
        // The droid fills the room between the bar and the chooser's bottom row.
        RelativeLayout.LayoutParams droidParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        droidParams.addRule(RelativeLayout.BELOW, BAR_ID);
        droidParams.bottomMargin = buttonSize;
        root.addView(droidView, droidParams);

        // The chooser starts on the shirt list, with 64 dp items, and its highlight is set from
        // the config's shirt index.
        chooser = new Chooser(this, droidView, Chooser.CHOOSABLE_BODY, getShirtAssets(),
                (int) (64 * metrics.density), null, null);
        chooser.includeInLayout(this, root, Chooser.LEFT, Chooser.BOTTOM, false);
        chooser.setCurrentItem(new int[] { getShirtIndex() });
        setContentView(root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Waits for the first layout that gives `root` a height, then unregisters
                        // itself so the background is added only once.
                        if (root.getHeight() > 0) {
                            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            chooser.addBgToListLayout(Androidify.this, root);
                        }
                    }
                });
        sounds.playStartup();
    }

    @Override
    protected void onDestroy() {
        // Releases the sound manager and closes the database before the activity finishes tearing
        // down.
        sounds.shutdown();
        database.close();
        super.onDestroy();
    }

    private void addButton(int id, int on, int off) {
        buttonBar.addButton(getSVGForResource(on).picture, getSVGForResource(off).picture, id);
    }

    /**
     * The distinct names in a part's asset folder, sorted. A file is "name.svg" or
     * "name_piece.svg"; an accessory's piece is its type, except for its "name_chooser.svg".
     */
    private ArrayList<String> listAssets(int part) throws IOException {
        // The TreeSet merges the pieces of one item into a single sorted name, and that list's
        // index is what config.items stores. For example, "cap_back.svg", "cap_front.svg" and
        // "0none.svg" give ["0none", "cap"].
        TreeSet<String> names = new TreeSet<String>();
        TreeMap<String, String> accessoryTypes = new TreeMap<String, String>();
        for (String file : getAssets().list(FOLDERS[part])) {
            // For "ring_earring.svg": removing ".svg" and splitting on "_" gives ["ring",
            // "earring"]; only the first two parts are used.
            String[] name = file.replace(".svg", "").split("_");
            names.add(name[0]);
            // A later non-chooser file of the same name overwrites the type. A name with only a
            // plain or chooser file gets no Accessory, so the accessory list can be shorter than
            // the name list.
            if (name.length > 1 && !name[1].equals("chooser")) {
                accessoryTypes.put(name[0], name[1]);
            }
        }
        // The TreeMap's key set is sorted, so accessories are appended in name order.
        if (part == Chooser.CHOOSABLE_ACCESSORY) {
            for (String name : accessoryTypes.keySet()) {
                accessoryAssets.add(new Accessory(name, accessoryTypes.get(name)));
            }
        }
        return new ArrayList<String>(names);
    }

    public static float getGlobalScale() {
        return globalScale;
    }

    public static int getButtonSize() {
        return buttonSize;
    }

    /**
     * A raw SVG resource, with searchColor replaced by replaceColor (both null for none), framed
     * by its own bounds.
     */
    public static SVG getSVGForResource(Context context, int id, Integer searchColor,
            Integer replaceColor) {
        // The final true frames the picture by the SVG's own bounds.
        return SVGParser.getSVGFromInputStream(context.getResources().openRawResource(id),
                searchColor, replaceColor, true);
    }

    public SVG getSVGForResource(int id) {
        return getSVGForResource(this, id, null, null);
    }

    public SVG getPictureForResource(int id, Integer searchColor, Integer replaceColor) {
        return getSVGForResource(this, id, searchColor, replaceColor);
    }

    /**
     * The asset "type/name_part.svg" ("type/name.svg" for a null part), or null if there is none.
     */
    public static SVG getSVGForAsset(AssetManager assets, String type, String name, String part,
            Integer searchColor, Integer replaceColor, boolean bounds) {
        // A missing file makes this return null; dress keeps such a piece as null.
        InputStream in;
        try {
            in = assets.open(type + "/" + name + (part == null ? "" : "_" + part) + ".svg");
        } catch (IOException e) {
            return null;
        }
        // The `bounds` flag is passed straight through; dress passes false so pieces share the
        // drawing space.
        return SVGParser.getSVGFromInputStream(in, searchColor, replaceColor, bounds);
    }

    public DroidView getDroidView() {
        return droidView;
    }

    public SoundManager getSoundManager() {
        return sounds;
    }

    /**
     * These getters return the activity's own lists, not copies.
     */
    public ArrayList<String> getHairAssets() {
        return itemAssets[Chooser.CHOOSABLE_HAIR];
    }

    public ArrayList<String> getShirtAssets() {
        return itemAssets[Chooser.CHOOSABLE_BODY];
    }

    public ArrayList<String> getPantsAssets() {
        return itemAssets[Chooser.CHOOSABLE_PANTS];
    }

    public ArrayList<String> getShoeAssets() {
        return itemAssets[Chooser.CHOOSABLE_SHOES];
    }

    public ArrayList<String> getGlassesAssets() {
        return itemAssets[Chooser.CHOOSABLE_GLASSES];
    }

    public ArrayList<String> getBeardAssets() {
        return itemAssets[Chooser.CHOOSABLE_BEARD];
    }

    public ArrayList<Accessory> getAccessoryAssets() {
        return accessoryAssets;
    }

    /**
     * Index getters read the live config, so they follow gallery picks and undo.
     */
    public int getHairIndex() {
        return config.items[Chooser.CHOOSABLE_HAIR];
    }

    public int getShirtIndex() {
        return config.items[Chooser.CHOOSABLE_BODY];
    }

    public int getPantsIndex() {
        return config.items[Chooser.CHOOSABLE_PANTS];
    }

    public int getShoesIndex() {
        return config.items[Chooser.CHOOSABLE_SHOES];
    }

    public int getGlassesIndex() {
        return config.items[Chooser.CHOOSABLE_GLASSES];
    }

    public int getBeardIndex() {
        return config.items[Chooser.CHOOSABLE_BEARD];
    }

    public void setHairIndex(int index) {
        setItem(Chooser.CHOOSABLE_HAIR, index);
    }

    public void setShirtIndex(int index) {
        setItem(Chooser.CHOOSABLE_BODY, index);
    }

    public void setPantsIndex(int index) {
        setItem(Chooser.CHOOSABLE_PANTS, index);
    }

    public void setShoesIndex(int index) {
        setItem(Chooser.CHOOSABLE_SHOES, index);
    }

    public void setGlassesIndex(int index) {
        setItem(Chooser.CHOOSABLE_GLASSES, index);
    }

    public void setBeardIndex(int index) {
        setItem(Chooser.CHOOSABLE_BEARD, index);
    }

    private void setItem(int part, int index) {
        // There is no range check here; the index must fall within itemAssets[part], because dress
        // looks the name up with get.
        config.items[part] = index;
        showDroid();
        // Every item change redraws the droid and plays the clothes sound.
        sounds.playNewClothesSound();
    }

    public void incrementHair(boolean forward) {
        incrementItem(Chooser.CHOOSABLE_HAIR, forward);
    }

    public void incrementBody(boolean forward) {
        incrementItem(Chooser.CHOOSABLE_BODY, forward);
    }

    public void incrementPants(boolean forward) {
        incrementItem(Chooser.CHOOSABLE_PANTS, forward);
    }

    public void incrementShoes(boolean forward) {
        incrementItem(Chooser.CHOOSABLE_SHOES, forward);
    }

    public void incrementGlasses(boolean forward) {
        incrementItem(Chooser.CHOOSABLE_GLASSES, forward);
    }

    public void incrementBeard(boolean forward) {
        incrementItem(Chooser.CHOOSABLE_BEARD, forward);
    }

    /**
     * Steps the part to its next or previous asset, wrapping around at either end.
     */
    private void incrementItem(int part, boolean forward) {
        // A part with no assets makes the modulo throw ArithmeticException.
        int count = itemAssets[part].size();
        // Adding count - 1 instead of subtracting 1 keeps the sum non-negative, since Java's %
        // keeps the sign. With count 5: stepping back from 0 gives (0 + 4) % 5 = 4, and stepping
        // forward from 4 gives 5 % 5 = 0.
        int index = (config.items[part] + (forward ? 1 : count - 1)) % count;
        setItem(part, index);
        // Keeps the chooser's highlight in step with a change made by tapping rather than
        // choosing.
        chooser.setCurrentItem(new int[] { index });
        droidView.bounceElement(BOUNCES[part]);
    }

    public void setSkinColor(int index) {
        setColor(Chooser.COLORABLE_SKIN, index);
    }

    public void setHairColor(int index) {
        setColor(Chooser.COLORABLE_HAIR, index);
    }

    public void setPantsColor(int index) {
        setColor(Chooser.COLORABLE_PANTS, index);
    }

    private void setColor(int colorablePart, int index) {
        // The index selects from the list that colors(colorablePart) returns; dress reads it from
        // there.
        config.colors[colorablePart] = index;
        showDroid();
        sounds.playNewColorSound();
    }

    private static int[] colors(int colorablePart) {
        // Any value other than skin or hair gets the pants list.
        switch (colorablePart) {
            case Chooser.COLORABLE_SKIN:
                return Constants.SKIN_COLORS;
            case Chooser.COLORABLE_HAIR:
                return Constants.HAIR_COLORS;
            default:
                return Constants.PANTS_COLORS;
        }
    }

    /**
     * Puts the accessory on, or takes it off if worn.
     */
    public void toggleAccessory(int index) {
        // TreeSet.remove returns false when the index was absent, so one call decides between
        // taking off and putting on.
        if (!config.accessories.remove(index)) {
            config.accessories.add(index);
        }
        showDroid();
        sounds.playNewClothesSound();
    }

    public void setColorablePart(int colorablePart, boolean fromSlider) {
        // Shows the part's colour list with the current choice selected, then re-checks head zoom;
        // the blip plays only for slider changes.
        chooser.setNoActivePart(false);
        chooser.setColorablePart(colorablePart, colors(colorablePart),
                new int[] { config.colors[colorablePart] });
        checkHeadMode();
        if (fromSlider) {
            sounds.playBlip();
        }
    }

    public void setChooseablePart(int choosablePart, boolean fromSlider) {
        chooser.setNoActivePart(false);
        if (choosablePart == Chooser.CHOOSABLE_ACCESSORY) {
            // The accessory list is marked with all the worn indexes at once, read from the droid
            // view.
            chooser.setChoosablePartToAccessories(accessoryAssets,
                    getDroidView().getAccessories().getIndexArray());
        } else {
            chooser.setChoosablePart(choosablePart, itemAssets[choosablePart],
                    new int[] { config.items[choosablePart] });
            // Other parts show their asset list with the config's index highlighted.
            chooser.setCurrentItem(new int[] { config.items[choosablePart] });
        }
        checkHeadMode();
        if (fromSlider) {
            sounds.playBlip();
        }
    }

    /**
     * All three mode setups only re-check the head zoom.
     */
    public void setupItemMode() {
        checkHeadMode();
    }

    public void setupColorMode() {
        checkHeadMode();
    }

    public void setupAccessoryMode() {
        checkHeadMode();
    }

    /**
     * Zooms on the droid's head while head items are chosen.
     */
    public void checkHeadMode() {
        droidView.setHeadMode(chooser.isEditingHeadItems());
    }

    private void openChooser() {
        // Opening makes the bar shrink from the right by the chooser's width; closing restores it.
        chooser.open(-1);
        buttonBar.changeShrinkMode(ButtonBar.ShrinkMode.RIGHT, chooser.getWidth());
    }

    private void closeChooser(boolean revealBack) {
        chooser.close(revealBack);
        buttonBar.changeShrinkMode(ButtonBar.ShrinkMode.NO, chooser.getWidth());
    }

    /**
     * A tap on the droid closes the chooser, or else steps the chooser's item part forward.
     */
    void droidTapped() {
        // The part is read before the chooser can close.
        int part = chooser.getActiveItemPart();
        if (chooser.isOpen()) {
            closeChooser(false);
        } else if (part != Chooser.CHOOSABLE_ACCESSORY) {
            incrementItem(part, true);
            chooser.showBackButton(false);
        }
    }

    private void randomizeDroid() {
        // Copied first, so undoRandomizeDroid can restore the droid as it was.
        beforeRandomize = config.copy();
        for (int part = Chooser.CHOOSABLE_HAIR; part < FOLDERS.length; part++) {
            if (part != Chooser.CHOOSABLE_ACCESSORY) {
                // Each item part gets an index in [0, size); worn accessories and the pants colour
                // are left as they were.
                config.items[part] = RANDOM.nextInt(itemAssets[part].size());
            }
        }
        config.colors[Chooser.COLORABLE_SKIN] = RANDOM.nextInt(Constants.SKIN_COLORS.length);
        config.colors[Chooser.COLORABLE_HAIR] = RANDOM.nextInt(Constants.HAIR_COLORS.length);
        showDroid();
        sounds.playRandomSound();
        // An open chooser closes with revealBack true; a closed one shows its back button instead.
        if (chooser.isOpen()) {
            closeChooser(true);
        } else {
            chooser.showBackButton(true);
        }
    }

    public void undoRandomizeDroid() {
        // Assigns the saved copy itself, not a new copy, so edits made after an undo also change
        // beforeRandomize.
        config = beforeRandomize;
        showDroid();
    }

    private void showDroid() {
        applyConfigToArbitraryDroidView(droidView, config);
    }

    /**
     * Dresses a droid view as the config says: skin parts, items and accessories, recoloured.
     */
    public void applyConfigToArbitraryDroidView(DroidView view, DroidConfig droid) {
        dress(view, droid);
        // Loading mode is switched off only here; applyPlainConfig dresses without touching it.
        view.setLoadingMode(false);
    }

    public void applyPlainConfig(GalleryDroidView view) {
        // A fresh config has every index 0 and no accessories.
        dress(view, new DroidConfig());
    }

    private void dress(DroidView view, DroidConfig droid) {
        // Each dress parses every skin resource again. The art's first skin colour is replaced by
        // the chosen one; with index 0, the colour is replaced by itself.
        int skin = Constants.SKIN_COLORS[droid.colors[Chooser.COLORABLE_SKIN]];
        view.body.picture = skinPart(R.raw.android_body, skin);
        view.head.picture = skinPart(R.raw.android_head, skin);
        view.arm.picture = skinPart(R.raw.android_arm, skin);
        view.legs.picture = skinPart(R.raw.android_legs, skin);
        view.feet.picture = skinPart(R.raw.android_feet, skin);
        view.antenna.picture = skinPart(R.raw.android_antenna, skin);
        Picture[] pieces = new Picture[DroidView.PIECES];
        for (int i = 0; i < pieces.length; i++) {
            int part = PIECE_PARTS[i];
            int colorable = PIECE_COLORS[i];
            // For a coloured piece, the list's first colour is swapped for the chosen one. For
            // example, hair colour 2 replaces HAIR_COLORS[0] with HAIR_COLORS[2]; pieces marked 0
            // keep their own colours.
            SVG svg = getSVGForAsset(getAssets(), FOLDERS[part],
                    itemAssets[part].get(droid.items[part]), PIECE_NAMES[i],
                    colorable == 0 ? null : colors(colorable)[0],
                    colorable == 0 ? null : colors(colorable)[droid.colors[colorable]], false);
            // A part with no file for this piece, such as an item with no "_back" file, leaves
            // that slot null.
            pieces[i] = svg == null ? null : svg.picture;
        }
        ArrayList<Picture> headAccessories = new ArrayList<Picture>();
        ArrayList<Picture> bodyAccessories = new ArrayList<Picture>();
        // Worn accessories are drawn in ascending index order. Each file exists because its type
        // was taken from a listed file name.
        for (int i : droid.accessories) {
            Accessory a = accessoryAssets.get(i);
            SVG svg = getSVGForAsset(getAssets(), FOLDERS[Chooser.CHOOSABLE_ACCESSORY],
                    a.getName(), a.getType(), null, null, false);
            (HEAD_TYPES.contains(a.getType()) ? headAccessories : bodyAccessories)
                    .add(svg.picture);
        }
        view.setPieces(droid, pieces, headAccessories, bodyAccessories);
    }

    private Picture skinPart(int id, int skin) {
        return getSVGForResource(this, id, Constants.SKIN_COLORS[0], skin).picture;
    }

    /**
     * Every button id is reported as handled.
     */
    public boolean buttonSelected(int id) {
        switch (id) {
            case BUTTON_RANDOMIZE:
                randomizeDroid();
                break;
            case BUTTON_SAVE:
                askName(R.string.save_title, "", new NameListener() {
                    public void onName(String name) {
                        // A copy is saved, so later edits don't change the stored droid.
                        DroidConfig droid = config.copy();
                        droid.name = name;
                        database.save(droid);
                        Toast.makeText(Androidify.this, R.string.saved, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case BUTTON_GALLERY:
                // The same button opens and closes the gallery.
                if (gallery == null) {
                    showGallery();
                } else {
                    closeGallery();
                }
                break;
            case BUTTON_CONTACT:
                // The chosen contact comes back in onActivityResult under PICK_CONTACT.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
                break;
        }
        return true;
    }

    /**
     * Long presses are ignored.
     */
    public void buttonLongPressed(int id) {
    }

    private interface NameListener {
        void onName(String name);
    }

    /**
     * Asks for a name; an empty one is refused with a message.
     */
    private void askName(int title, String name, final NameListener listener) {
        // Prefilled: empty when saving, the current name when renaming.
        final EditText field = new EditText(this);
        field.setText(name);
        new AlertDialog.Builder(this).setTitle(title).setView(field)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name of only spaces counts as empty. The dialog closes
                        // either way, and an empty name only shows the message.
                        String text = field.getText().toString().trim();
                        if (text.length() == 0) {
                            Toast.makeText(Androidify.this, R.string.name_empty,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onName(text);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the saved droids in place of the editor's droid.
     */
    private void showGallery() {
        ArrayList<DroidConfig> configs = database.loadAll();
        // With no saved droids, only a message is shown and `gallery` stays null.
        if (configs.isEmpty()) {
            Toast.makeText(this, R.string.no_droids, Toast.LENGTH_SHORT).show();
            return;
        }
        if (chooser.isOpen()) {
            closeChooser(false);
        }
        gallery = new Gallery(this);
        // The last argument is a density-scaled 20.
        galleryAdapter = new DroidSpinnerAdapter(this, configs, gallery, 20 * globalScale);
        galleryAdapter.changePriority(Thread.NORM_PRIORITY);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each newly selected droid plays a random animation.
                galleryAdapter.runRandomAnimation(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's object becomes `config` itself, so later edits change that
                // instance.
                config = (DroidConfig) galleryAdapter.getItem(position);
                showDroid();
                closeGallery();
            }
        });
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                editSavedDroid(position);
                return true;
            }
        });
        // Index 0 adds the gallery beneath the other children, and its params are built from the
        // droid view's so it takes the same place.
        root.addView(gallery, 0, new RelativeLayout.LayoutParams(
                (RelativeLayout.LayoutParams) droidView.getLayoutParams()));
        // GONE hides the droid for as long as the gallery is shown.
        droidView.setVisibility(View.GONE);
    }

    private void closeGallery() {
        root.removeView(gallery);
        // Clearing these fields marks the gallery as closed for buttonSelected and onKeyDown.
        gallery = null;
        galleryAdapter = null;
        droidView.setVisibility(View.VISIBLE);
    }

    /**
     * Offers to rename or delete a saved droid.
     */
    private void editSavedDroid(final int position) {
        // The droid and position are captured before the dialog, because its callbacks run later.
        final DroidConfig droid = (DroidConfig) galleryAdapter.getItem(position);
        // The adapter renames the selected droid.
        gallery.setSelection(position);
        String[] actions = { getString(R.string.rename), getString(R.string.delete) };
        new AlertDialog.Builder(this).setTitle(droid.getName())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // `which` follows the order of `actions`: 0 renames and 1 deletes.
                        if (which == 0) {
                            askName(R.string.rename, droid.getName(), new NameListener() {
                                public void onName(String name) {
                                    database.rename(droid.getId(), name);
                                    // The adapter gets the reloaded list and the renamed droid's
                                    // id.
                                    galleryAdapter.onRename(database.loadAll(), droid.getId());
                                }
                            });
                        } else {
                            database.delete(droid.getId());
                            galleryAdapter.removeItem(position);
                            // Deleting the last droid closes the gallery and brings the editor's
                            // droid back.
                            if (galleryAdapter.getCount() == 0) {
                                closeGallery();
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the gallery first, then the chooser, and only then falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gallery != null) {
                closeGallery();
                return true;
            }
            if (chooser.isOpen()) {
                closeChooser(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The droid as shown, on white.
     */
    private Bitmap droidBitmap() {
        // Sized to the droid view, so the view needs a nonzero laid-out size; Bitmap.createBitmap
        // rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(droidView.getWidth(), droidView.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill keeps the transparent parts of the drawing from staying transparent in
        // the image.
        canvas.drawColor(Color.WHITE);
        droidView.draw(canvas);
        return bitmap;
    }

    /**
     * Shares a PNG of the droid, written to the external cache folder.
     */
    public void doShare() {
        try {
            // A fixed file name, so each share overwrites the previous image.
            File file = new File(getExternalCacheDir(), "droid.png");
            FileOutputStream out = new FileOutputStream(file);
            droidBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            // The stream is closed before the intent is sent, so the file is complete when read.
            out.close();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(share, getString(R.string.share_title)));
        } catch (IOException e) {
            Util.error("Failed to share the droid", e);
        }
    }

    /**
     * A picked contact: asks whether the droid replaces its own photo or is added as a linked one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests and cancelled picks are ignored.
        if (requestCode != PICK_CONTACT || resultCode != RESULT_OK) {
            return;
        }
        // The cursor is kept, positioned on its first row, for the dialog's callback.
        final Cursor contact = managedQuery(data.getData(), null, null, null, null);
        contact.moveToFirst();
        // Rendered now, so the photo shows the droid as it was when the contact was picked.
        final Bitmap bitmap = droidBitmap();
        String[] ways = { getString(R.string.photo_replace), getString(R.string.photo_link) };
        new AlertDialog.Builder(this).setTitle(R.string.photo_title)
                .setItems(ways, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The first choice replaces the contact's photo; the second adds the droid
                        // as a linked photo.
                        boolean done = new ContactPhotoChanger().changePhoto(Androidify.this,
                                contact, bitmap, which == 0);
                        Toast.makeText(Androidify.this,
                                done ? R.string.photo_done : R.string.photo_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
