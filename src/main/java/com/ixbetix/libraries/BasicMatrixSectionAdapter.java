/*
 * A flattened list of sections for a ListView. Every position is mapped to a section and row by
 * walking the map's keys in order, and the subclass draws each header or row through its two
 * abstract view methods. No position table is cached, so each lookup is linear in the number of
 * sections and follows any change to the map.
 */
package com.ixbetix.libraries;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * ListView adapter over sections in the map's key order: each section is a header row holding
 * its title followed by its rows (a null row list is an empty section). Positions count headers
 * and rows alike.
 */
public abstract class BasicMatrixSectionAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_SECTION_HEADER = 0;
    private static final int VIEW_TYPE_ROW = 1;

    private final LinkedHashMap<String, List<String>> mRowsBySection;

    public BasicMatrixSectionAdapter(LinkedHashMap<String, List<String>> rowsBySection) {
        mRowsBySection = rowsBySection;
    }

    public abstract View getItemView(int section, int row, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    private List<String> getRows(String sectionTitle) {
        List<String> rows = mRowsBySection.get(sectionTitle);
        return rows == null ? Collections.<String>emptyList() : rows;
    }

    /**
     * Row -1 gives the section's title.
     */
    public String getItem(int section, int row) {
        // The keys are copied into a list on every call so they can be indexed. A section out of
        // range throws IndexOutOfBoundsException.
        String sectionTitle = new ArrayList<>(mRowsBySection.keySet()).get(section);
        return row < 0 ? sectionTitle : getRows(sectionTitle).get(row);
    }

    // {section, row} at a position; row is -1 for a section header
    private int[] getSectionAndRow(int position) {
        // Example with section A holding 2 rows and section B holding none: positions 0 to 2 are
        // A's header and rows, and 3 is B's header. Position 2 gives {0, 1}, position 3 gives {1,
        // -1}, and position 4 reaches the throw.
        int section = 0;
        for (String sectionTitle : mRowsBySection.keySet()) {
            int sectionSize = 1 + getRows(sectionTitle).size();
            if (position < sectionSize) {
                return new int[] {section, position - 1};
            }
            position -= sectionSize;
            section++;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getSectionForPosition(int position) {
        return getSectionAndRow(position)[0];
    }

    /**
     * The position of the header of the section holding this position.
     */
    public int getSectionPositionForPosition(int position) {
        // Subtracting row + 1 steps back to the header. Using the example above, position 2 gives
        // 2 - 1 - 1 = 0, and a header (row -1) returns its own position.
        return position - getSectionAndRow(position)[1] - 1;
    }

    public boolean isSectionHeader(int position) {
        return getSectionAndRow(position)[1] < 0;
    }

    @Override
    public int getCount() {
        // Each section counts one for its header even when it has no rows, which matches the walk
        // in getSectionAndRow.
        int count = 0;
        for (String sectionTitle : mRowsBySection.keySet()) {
            count += 1 + getRows(sectionTitle).size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] sectionAndRow = getSectionAndRow(position);
        return getItem(sectionAndRow[0], sectionAndRow[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, ListView recycles headers only into headers and rows only into
        // rows, so the subclass always gets a convertView of the matching kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_SECTION_HEADER : VIEW_TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] sectionAndRow = getSectionAndRow(position);
        if (sectionAndRow[1] < 0) {
            return getSectionHeaderView(sectionAndRow[0], convertView, parent);
        }
        return getItemView(sectionAndRow[0], sectionAndRow[1], convertView, parent);
    }
}
