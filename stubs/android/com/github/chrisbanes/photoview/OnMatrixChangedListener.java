// Stands in for PhotoView 2.x's OnMatrixChangedListener: the served PhotoView 1.2.4 listener under the newer name.
package com.github.chrisbanes.photoview;

public interface OnMatrixChangedListener extends uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener {
}
