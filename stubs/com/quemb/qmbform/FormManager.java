// Stand-in for QMBForm's FormManager: shows a FormDescriptor in a ListView, one cell per row, and handles its clicks.
package com.quemb.qmbform;

import android.content.Context;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.view.FormBaseCell;

import java.util.ArrayList;
import java.util.List;

/**
 * List items are the sections that have a title (as headers) and every row. A row's cell is made on
 * first display and kept until updateRows().
 */
public class FormManager {

    private FormDescriptor mFormDescriptor;
    private ListView mListView;
    private Context mContext;
    private OnFormRowClickListener mOnFormRowClickListener;
    private ActionMode mActionMode;
    private AbsListView.MultiChoiceModeListener mMultiChoiceModeListener;
    private final List<FormItemDescriptor> mItems = new ArrayList<>();

    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Cells belong to their rows and are never handed to other positions.
        @Override
        public int getItemViewType(int position) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            FormItemDescriptor item = mItems.get(position);
            if (item instanceof SectionDescriptor) {
                return Boolean.TRUE.equals(((SectionDescriptor) item).getSelectable());
            }
            return !Boolean.FALSE.equals(((RowDescriptor) item).getSelectable());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FormItemDescriptor item = mItems.get(position);
            if (item instanceof SectionDescriptor) {
                TextView header = new TextView(mContext, null, android.R.attr.listSeparatorTextViewStyle);
                header.setText(item.getTitle());
                return header;
            }
            RowDescriptor row = (RowDescriptor) item;
            if (row.getCell() == null) {
                row.setCell(CellViewFactory.createCell(mContext, row));
                row.getCell().updateCell();
            }
            row.getCell().showActionModeCheckbox(mActionMode != null && row.showsActionModeCheckbox(), mListView.isItemChecked(position));
            return row.getCell();
        }
    };

    public void setup(FormDescriptor formDescriptor, ListView listView, Context context) {
        mFormDescriptor = formDescriptor;
        mListView = listView;
        mContext = context;
        formDescriptor.setOnStructureChangedListener(new Runnable() {
            @Override
            public void run() {
                reloadItems();
            }
        });
        reloadItems();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position, id);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FormItemDescriptor item = mItems.get(position);
                if (item instanceof RowDescriptor && ((RowDescriptor) item).getOnFormRowLongClickListener() != null) {
                    ((RowDescriptor) item).getOnFormRowLongClickListener().onFormRowLongClick(item);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * In action mode a click (already toggled by the list's multiple choice mode) checks or unchecks a
     * row that shows a checkbox; otherwise the cell is selected, then the row's and the form's
     * click listeners are told.
     */
    private void onItemClicked(int position, long id) {
        FormItemDescriptor item = mItems.get(position);
        if (mActionMode != null) {
            if (item instanceof RowDescriptor && ((RowDescriptor) item).showsActionModeCheckbox()) {
                boolean checked = mListView.isItemChecked(position);
                FormBaseCell cell = ((RowDescriptor) item).getCell();
                if (cell != null) {
                    cell.showActionModeCheckbox(true, checked);
                }
                mMultiChoiceModeListener.onItemCheckedStateChanged(mActionMode, position, id, checked);
            } else {
                mListView.setItemChecked(position, false);
            }
            return;
        }
        if (item instanceof RowDescriptor) {
            RowDescriptor row = (RowDescriptor) item;
            FormBaseCell cell = row.getCell();
            if (!row.isDisabled() && row.isOnCellSelectAllowed() && cell != null && cell.isCellSelectable()) {
                cell.onCellSelected();
            }
            if (row.getOnFormRowClickListener() != null) {
                row.getOnFormRowClickListener().onFormRowClick(row);
            }
        }
        if (mOnFormRowClickListener != null) {
            mOnFormRowClickListener.onFormRowClick(item);
        }
    }

    private void reloadItems() {
        mItems.clear();
        for (SectionDescriptor section : mFormDescriptor.getSections()) {
            if (!TextUtils.isEmpty(section.getTitle())) {
                mItems.add(section);
            }
            mItems.addAll(section.getRows());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from the form, with new cells for all rows.
     */
    public void updateRows() {
        for (SectionDescriptor section : mFormDescriptor.getSections()) {
            for (RowDescriptor row : section.getRows()) {
                row.setCell(null);
            }
        }
        reloadItems();
    }

    /**
     * Redraws the existing cells from their rows.
     */
    public void updateCells() {
        for (FormItemDescriptor item : mItems) {
            if (item instanceof RowDescriptor) {
                ((RowDescriptor) item).update();
            }
        }
    }

    public void updateRowWithTag(String tag) {
        RowDescriptor row = mFormDescriptor.getRowDescriptorWithTag(tag);
        if (row != null) {
            row.update();
        }
    }

    public void setOnFormRowClickListener(OnFormRowClickListener listener) {
        mOnFormRowClickListener = listener;
    }

    public void setOnFormValueChangedListener(OnFormChangedListener listener) {
        mFormDescriptor.setOnFormChangedListener(listener);
    }

    /**
     * Rows that show an action-mode checkbox become checkable; the listener hears of each change.
     */
    public void enableActionMode(ActionMode actionMode, AbsListView.MultiChoiceModeListener listener) {
        mActionMode = actionMode;
        mMultiChoiceModeListener = listener;
        mListView.clearChoices();
        mAdapter.notifyDataSetChanged();
    }

    public void disableActionMode() {
        mActionMode = null;
        mMultiChoiceModeListener = null;
        mListView.clearChoices();
        mAdapter.notifyDataSetChanged();
    }

    public RowDescriptor getRowDescriptorForPosition(int position) {
        FormItemDescriptor item = mItems.get(position);
        return item instanceof RowDescriptor ? (RowDescriptor) item : null;
    }

    public List<RowDescriptor> getCheckedRowDescriptors() {
        List<RowDescriptor> checked = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            RowDescriptor row = getRowDescriptorForPosition(i);
            if (row != null && row.showsActionModeCheckbox() && mListView.isItemChecked(i)) {
                checked.add(row);
            }
        }
        return checked;
    }
}
