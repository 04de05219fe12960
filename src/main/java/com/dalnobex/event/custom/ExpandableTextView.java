/*
 * Switches a text view between the line limit it was inflated with and no limit at all, with a
 * flag recording which of expand or collapse ran last.
 */
package com.dalnobex.event.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view that shows its maxLines when collapsed and every line when expanded.
 */
public class ExpandableTextView extends AppCompatTextView {

    private final int collapsedMaxLines;
    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once, after the superclass has applied the XML attributes, so collapse can restore
        // the inflated limit after expand has replaced it.
        collapsedMaxLines = getMaxLines();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        setMaxLines(Integer.MAX_VALUE);
    }

    public void collapse() {
        expanded = false;
        setMaxLines(collapsedMaxLines);
    }
}
