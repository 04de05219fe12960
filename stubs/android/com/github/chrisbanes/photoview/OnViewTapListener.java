// Stands in for PhotoView 2.x's OnViewTapListener: the served PhotoView 1.2.4 listener under the newer name.
package com.github.chrisbanes.photoview;

public interface OnViewTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
}
