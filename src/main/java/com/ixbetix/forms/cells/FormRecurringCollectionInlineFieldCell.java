/*
 * Selectable form row that shows a recurring food collection as its title and a pluralised count
 * of foods. When the row descriptor has a title, it replaces the collection's own title.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.ixbetix.R;
import com.ixbetix.models.ETMRecurringCollection;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormBaseCell;

public class FormRecurringCollectionInlineFieldCell extends FormBaseCell<ETMRecurringCollection> {
    public static final String FormRowDescriptorTypeRecurringCollection = "recurringCollection";


    private TextView mCollectionTitleTextView;
    private TextView mNumberOfFoodsTextView;

    public FormRecurringCollectionInlineFieldCell(Context context,
                                          RowDescriptor<ETMRecurringCollection> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_recurring_collection;
    }


    @Override
    protected void init() {
        super.init();
        mCollectionTitleTextView = (TextView) findViewById(R.id.recurringCollectionTitle);
        mNumberOfFoodsTextView = (TextView) findViewById(R.id.recurringCollectionNumberOfFoods);
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }

    @Override
    public void update() {
        ETMRecurringCollection recurringCollection = (ETMRecurringCollection) getRowDescriptor().getValueData();

        String title = getRowDescriptor().getTitle();
        // A null descriptor title falls back to the collection title; an empty but non-null title
        // is shown as it is, which gives a blank label.
        mCollectionTitleTextView.setText((title == null) ? recurringCollection.foodCollection.title : title);

        Resources resources = getResources();
        // numFoods is passed twice: once to choose the plural form for the locale and once as the
        // format argument; for example, 1 picks the singular string and 3 picks the plural one
        // with 3 filled in.
        mNumberOfFoodsTextView.setText(resources.getQuantityString(
                R.plurals.foodCount,
                recurringCollection.foodCollection.numFoods,
                recurringCollection.foodCollection.numFoods));
    }
}
