// Stands in for Google flexbox's AlignItems values that the app sets on FlexboxLayoutManager.
package com.google.android.flexbox;

public interface AlignItems {
    int FLEX_START = 0;
}
