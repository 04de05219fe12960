// Stands in for PhotoView 2.x's PhotoView: the served PhotoView 1.2.4 (uk.co.senab.photoview) does the zoom and pan; this adds getAttacher().
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public PhotoViewAttacher getAttacher() { return new PhotoViewAttacher(this); }
}
