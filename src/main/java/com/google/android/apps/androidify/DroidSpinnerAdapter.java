package com.google.android.apps.androidify;

import android.graphics.Picture;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.google.android.Util;

import java.util.ArrayList;

/**
 * Holds one prebuilt view per config, so the views and configs lists must stay the same length and
 * in the same order.
 */
public class DroidSpinnerAdapter extends BaseAdapter {
    private ArrayList<GalleryDroidView> views;
    private ArrayList<DroidConfig> configs;
    private Androidify app;
    private Picture body;
    private Picture head;
    private Picture antenna;
    private Picture arm;
    private Picture legs;
    private Picture feet;
    private Thread configThread;
    private Gallery gallery;
    private float textHeight;

    public DroidSpinnerAdapter(Androidify app,
            ArrayList<DroidConfig> confs, Gallery gallery, float textHeight) {
        this.app = app;
        this.gallery = gallery;
        this.textHeight = textHeight;

        body = app.getSVGForResource(R.raw.android_body).picture;
        head = app.getSVGForResource(R.raw.android_head).picture;
        antenna = app.getSVGForResource(R.raw.android_antenna).picture;
        arm = app.getSVGForResource(R.raw.android_arm).picture;
        legs = app.getSVGForResource(R.raw.android_legs).picture;
        feet = app.getSVGForResource(R.raw.android_feet).picture;

        this.configs = confs;
        initializeViews();
    }

    /**
     * The first three views get their configs on the calling thread; the rest start in loading
     * mode and are filled in afterwards.
     */
    private void initializeViews() {
        // Instantiate a loading view per configuration
        views = new ArrayList<GalleryDroidView>(configs.size());

        for (int i = 0; i < configs.size(); i++) {
            GalleryDroidView view = new GalleryDroidView(app,
                    body, head, arm, legs, feet, antenna, i, textHeight);
            view.setLoadingMode(true);
            app.applyPlainConfig(view);
            view.setName(configs.get(i).getName());
            view.setLayoutParams(new Gallery.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

            // Fast init the first three droids, as they will be visible
            // to the user anyways.
            if (i < 3) {
                app.applyConfigToArbitraryDroidView(view, configs.get(i));
            }
            
            views.add(view);
        }

        // Start applying configurations in a background thread so that it
        // is non blocking on the rest of the UI. It works on copies of both lists, which a
        // delete or rename on the UI thread may change meanwhile.
        final ArrayList<GalleryDroidView> loadingViews = new ArrayList<GalleryDroidView>(views);
        final ArrayList<DroidConfig> loadingConfigs = new ArrayList<DroidConfig>(configs);
        configThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread, so each view is redrawn with postInvalidate rather than
                // invalidate.
                for (int i = 3; i < loadingConfigs.size(); i++) {
                    GalleryDroidView view = loadingViews.get(i);
                    DroidConfig config = loadingConfigs.get(i);
                    app.applyConfigToArbitraryDroidView(view, config);
                    view.postInvalidate();
                }
            }
        });

        // Run gallery loading at low priority
        configThread.setPriority(Thread.MIN_PRIORITY);
        configThread.start();
    }

    /**
     * Works only while configThread exists, and takes Thread priority values from MIN_PRIORITY to
     * MAX_PRIORITY.
     */
    public void changePriority(int priority) {
        configThread.setPriority(priority);
    }

    public void runRandomAnimation(int position) {
        views.get(position).addRandomAnimation(false);
    }

    public int getCount() {
        return configs.size();
    }

    public Object getItem(int position) {
        return configs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and returns the stored view, because every item keeps its own view.
        return views.get(position);
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Removes from both lists so the indexes stay paired before the gallery is notified.
     */
    public void removeItem(int i) {
        views.remove(i);
        configs.remove(i);
        notifyDataSetChanged();
    }

    /**
     * Replaces the config list with a reordered one, then moves the renamed droid's view to match
     * its new position.
     */
    public void onRename(ArrayList<DroidConfig> configArray, long id) {

        this.configs = configArray;

        // Find out old and new position of renamed android
        int oldPos = gallery.getSelectedItemPosition();
        int newPos;
        for (newPos = 0; newPos < configs.size(); newPos++) {
            Util.debug("Checking id " + configs.get(newPos).getId() +
                    " vs. " + id + " for '" + configs.get(newPos).getName() + "'...");
            if (configs.get(newPos).getId() == id) {
                Util.debug("Found new position of renamed android: " + newPos);
                gallery.setSelection(newPos, true);
                break;
            }
        }

        Util.debug("Old: " + oldPos + ", New: " + newPos);

        // If the id is not found, newPos equals configs.size() and the get below goes out of
        // range.
        GalleryDroidView changed = views.get(oldPos);
        changed.setName(configs.get(newPos).getName());

        // Have the view recompute its size metrics so the new name
        // is centered properly
        changed.computeSizeMetrics(changed.getWidth(), changed.getHeight());

        // If the position of the renamed android changed, move views
        // as well
        if (oldPos != newPos) {
            // Remove then insert at newPos keeps the views list aligned with the new config order.
            GalleryDroidView moved = views.remove(oldPos);
            views.add(newPos, moved);
        }

        notifyDataSetChanged();
        gallery.invalidate();
    }

}
