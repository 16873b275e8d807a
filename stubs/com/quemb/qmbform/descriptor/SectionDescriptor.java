// Stand-in for QMBForm's SectionDescriptor: an ordered group of rows, with an optional title shown as a header.
package com.quemb.qmbform.descriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionDescriptor extends FormItemDescriptor {

    private final ArrayList<RowDescriptor> mRows = new ArrayList<>();
    private FormDescriptor mFormDescriptor;
    private Boolean mSelectable;

    public static SectionDescriptor newInstance(String tag) {
        return newInstance(tag, null);
    }

    public static SectionDescriptor newInstance(String tag, String title) {
        SectionDescriptor section = new SectionDescriptor();
        section.mTag = tag;
        section.mTitle = title;
        return section;
    }

    public void addRow(RowDescriptor row) {
        addRow(row, mRows.size());
    }

    public void addRow(RowDescriptor row, int index) {
        row.setSectionDescriptor(this);
        mRows.add(index, row);
        structureChanged();
    }

    public List<RowDescriptor> getRows() {
        return mRows;
    }

    public int getRowCount() {
        return mRows.size();
    }

    public RowDescriptor getRowDescriptorWithIndex(int index) {
        return mRows.get(index);
    }

    public RowDescriptor getRowDescriptorWithTag(String tag) {
        int index = getIndexOfRowDescriptorWithTag(tag);
        return index < 0 ? null : mRows.get(index);
    }

    public int getIndexOfRowDescriptor(RowDescriptor row) {
        return mRows.indexOf(row);
    }

    public int getIndexOfRowDescriptorWithTag(String tag) {
        for (int i = 0; i < mRows.size(); i++) {
            if (tag != null && tag.equals(mRows.get(i).getTag())) {
                return i;
            }
        }
        return -1;
    }

    public void removeRow(RowDescriptor row) {
        mRows.remove(row);
        structureChanged();
    }

    public void removeRowAtIndex(int index) {
        mRows.remove(index);
        structureChanged();
    }

    /**
     * Both rows are redrawn, as their cells may show their position.
     */
    public void swapRows(int index1, int index2) {
        Collections.swap(mRows, index1, index2);
        structureChanged();
        mRows.get(index1).update();
        mRows.get(index2).update();
    }

    /**
     * Redraws the cells of this section's rows.
     */
    public void updateRows() {
        for (RowDescriptor row : mRows) {
            row.update();
        }
    }

    /**
     * TRUE makes the section header clickable; null or FALSE leaves it inert.
     */
    public void setSelectable(Boolean selectable) {
        mSelectable = selectable;
    }

    public Boolean getSelectable() {
        return mSelectable;
    }

    public FormDescriptor getFormDescriptor() {
        return mFormDescriptor;
    }

    void setFormDescriptor(FormDescriptor formDescriptor) {
        mFormDescriptor = formDescriptor;
    }

    private void structureChanged() {
        if (mFormDescriptor != null) {
            mFormDescriptor.structureChanged();
        }
    }
}
