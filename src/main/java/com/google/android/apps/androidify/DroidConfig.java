package com.google.android.apps.androidify;

import java.util.TreeSet;

/**
 * What a droid wears and how it is shaped, as shown in the editor or saved under a name.
 */
public class DroidConfig {
    long id = -1;
    String name;
    // The chosen index into each part's asset list, by Chooser.CHOOSABLE_*; 0 is "0none".
    int[] items = new int[Chooser.CHOOSABLE_BEARD + 1];
    // The chosen index into each colour list, by Chooser.COLORABLE_*.
    int[] colors = new int[Chooser.COLORABLE_PANTS + 1];
    Accessories accessories = new Accessories();
    // The x and y scale of the head, body, arms and legs.
    float[] scales = {1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * The indexes of the accessories worn, in the accessory asset list.
     */
    public static class Accessories extends TreeSet<Integer> {
        public int[] getIndexArray() {
            int[] array = new int[size()];
            int i = 0;
            for (int index : this) {
                array[i++] = index;
            }
            return array;
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    DroidConfig copy() {
        DroidConfig copy = new DroidConfig();
        copy.id = id;
        copy.name = name;
        copy.items = items.clone();
        copy.colors = colors.clone();
        copy.accessories.addAll(accessories);
        copy.scales = scales.clone();
        return copy;
    }
}
