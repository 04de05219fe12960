// Stands in for PhotoView 2.x's PhotoViewAttacher: hands update() on to the attacher that the served PhotoView 1.2.4 uses at the time.
package com.github.chrisbanes.photoview;

public class PhotoViewAttacher {
    private final PhotoView view;

    PhotoViewAttacher(PhotoView view) { this.view = view; }

    public void update() { ((uk.co.senab.photoview.PhotoViewAttacher) view.getIPhotoViewImplementation()).update(); }
}
