// Stands in for Google flexbox's JustifyContent values that the app sets on FlexboxLayoutManager.
package com.google.android.flexbox;

public interface JustifyContent {
    int FLEX_START = 0;
}
