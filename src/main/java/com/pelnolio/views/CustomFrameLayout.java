/*
 * Keeps overlay child views keyed by a string id, so callers can add, find, test for and remove
 * them by that id. Each add puts the view in the map and adds it as a child; each remove drops
 * both. The map and the children stay in step only while views go through these methods.
 */
package com.pelnolio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

public class CustomFrameLayout extends FrameLayout{
    /**
     * This one params object is shared by every marker.
     */
    public FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    public HashMap<String, View> map = new HashMap();

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void addMarkerView(View v, String uuid){
        // A repeated uuid replaces the map entry, but the view added earlier stays a child of the
        // layout.
        this.map.put(uuid, v);
        super.addView(v, this.params);
    }

    public View getMarkerView(String uuid){
        return this.map.get(uuid);
    }

    public boolean hasView(String uuid){
        return this.map.containsKey(uuid);
    }

    public void removeMarkerView(String uuid) {
        super.removeView(this.map.get(uuid));
        this.map.remove(uuid);
    }
}
