package com.ixbetix.helper_classes;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbetix.helper_interfaces.GenericModelSelectionItemInterface;

import java.util.List;

/**
 * Lists the items by title as single-choice rows (the list's choice mode shows the selection).
 * Items marked for deletion are struck through until undone.
 */
public class GenericModelSelectionAdapter<T extends GenericModelSelectionItemInterface> extends BaseAdapter {

    /**
     * Implemented by the screen that lists the items with this adapter.
     */
    public interface GenericModelSelectionAdapterInterface<T> {
    }

    private final List<T> mItems;

    public GenericModelSelectionAdapter(List<T> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }

        T item = getItem(position);
        TextView titleView = (TextView) convertView;
        titleView.setText(item.getTitle());
        if (item.isMarkedForDeletion()) {
            titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            titleView.setPaintFlags(titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return convertView;
    }
}
