// Stand-in for QMBForm's FormDescriptor: a form's sections, its values and their validation.
package com.quemb.qmbform.descriptor;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormDescriptor {

    private final ArrayList<SectionDescriptor> mSections = new ArrayList<>();
    private OnFormChangedListener mOnFormChangedListener;
    private Runnable mOnStructureChangedListener;

    public static FormDescriptor newInstance() {
        return new FormDescriptor();
    }

    public void addSection(SectionDescriptor section) {
        insertSectionAtIndex(section, mSections.size());
    }

    public void insertSectionAtIndex(SectionDescriptor section, int index) {
        section.setFormDescriptor(this);
        mSections.add(index, section);
        structureChanged();
    }

    public void removeSection(SectionDescriptor section) {
        mSections.remove(section);
        structureChanged();
    }

    public List<SectionDescriptor> getSections() {
        return mSections;
    }

    public SectionDescriptor getSectionAtIndex(int index) {
        return mSections.get(index);
    }

    public SectionDescriptor getSectionDescriptorWithTag(String tag) {
        for (SectionDescriptor section : mSections) {
            if (tag != null && tag.equals(section.getTag())) {
                return section;
            }
        }
        return null;
    }

    public SectionDescriptor getSectionWithTitle(String title) {
        for (SectionDescriptor section : mSections) {
            if (title != null && title.equals(section.getTitle())) {
                return section;
            }
        }
        return null;
    }

    public RowDescriptor getRowDescriptorWithTag(String tag) {
        for (SectionDescriptor section : mSections) {
            RowDescriptor row = section.getRowDescriptorWithTag(tag);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    public void removeRow(RowDescriptor row) {
        if (row.getSectionDescriptor() != null) {
            row.getSectionDescriptor().removeRow(row);
        }
    }

    /**
     * Takes focus off the list first, so text still being typed reaches its row before the check.
     */
    public FormValidation getFormValidation(ListView listView) {
        View focused = listView.findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        FormValidation validation = new FormValidation(listView.getContext());
        for (SectionDescriptor section : mSections) {
            for (RowDescriptor row : section.getRows()) {
                row.validate(validation);
            }
        }
        return validation;
    }

    public boolean isValid(ListView listView) {
        return getFormValidation(listView).isValid();
    }

    /**
     * Tag to value data of every tagged row, in form order.
     */
    public Map<String, Object> getFormValues() {
        Map<String, Object> values = new LinkedHashMap<>();
        for (SectionDescriptor section : mSections) {
            for (RowDescriptor row : section.getRows()) {
                if (row.getTag() != null) {
                    values.put(row.getTag(), row.getValueData());
                }
            }
        }
        return values;
    }

    public void setOnFormChangedListener(OnFormChangedListener listener) {
        mOnFormChangedListener = listener;
    }

    /**
     * Set by the FormManager showing this form, run whenever sections or rows are added, removed or moved.
     */
    public void setOnStructureChangedListener(Runnable listener) {
        mOnStructureChangedListener = listener;
    }

    void structureChanged() {
        if (mOnStructureChangedListener != null) {
            mOnStructureChangedListener.run();
        }
    }

    void valueChanged(RowDescriptor row, Value<?> oldValue, Value<?> newValue) {
        if (mOnFormChangedListener != null) {
            mOnFormChangedListener.onFormChanged(row, oldValue, newValue);
        }
    }
}
