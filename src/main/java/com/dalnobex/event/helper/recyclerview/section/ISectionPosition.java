package com.dalnobex.event.helper.recyclerview.section;

/**
 * Maps an adapter position that counts section headers to the position in the base list.
 */
public interface ISectionPosition {

    int getSectionedPosition(int position);
}
