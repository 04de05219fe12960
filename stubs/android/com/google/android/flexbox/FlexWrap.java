// Stands in for Google flexbox's FlexWrap values that the app sets on FlexboxLayoutManager.
package com.google.android.flexbox;

public interface FlexWrap {
    int WRAP = 1;
}
