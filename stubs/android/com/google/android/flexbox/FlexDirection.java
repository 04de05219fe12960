// Stands in for Google flexbox's FlexDirection values that the app sets on FlexboxLayoutManager.
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}
