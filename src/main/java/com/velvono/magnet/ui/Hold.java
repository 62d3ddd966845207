/*
 * Holds the child views of one list row so a recycled row can reuse them instead of looking them
 * up again; MagnetAdapter fills only the name, description and button fields.
 */
package com.velvono.magnet.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class Hold {
    public ViewGroup viewGroup;
    public TextView name;
    public TextView des;
    public TextView exif;
    public TextView hint;
    public TextView exif2;
    public ImageView icon;
    public ImageView imgHint;
    public ImageView iconProp;

    public View btnCopy;
    public View btnOpen;
    public View btnDownTorrent;

    public View[] views;
}
