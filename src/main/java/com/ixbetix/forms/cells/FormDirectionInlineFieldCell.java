/*
 * Inline text row for one ETMDirectionObject: the label shows its 1-based order and the field
 * shows its text capitalized on one line. The edited text is written into that same object only
 * when the field loses focus, and is then reported through onValueChanged. A menu icon opens a
 * popup inflated from menu_delete_reorder and passes the chosen item id to the row's action
 * listener, which carries out the action.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.InputType;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.models.ETMDirectionObject;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class FormDirectionInlineFieldCell extends FormEditTextAdjustCursorInlineFieldCell<ETMDirectionObject> {

    public final static String FormRowDescriptorTypeDirection = "direction";

    public FormDirectionInlineFieldCell(Context context, RowDescriptor<ETMDirectionObject> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void afterInit() {
        super.afterInit();

        // Store the edited text in the value when the field loses focus
        getEditView().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                {
                    // The descriptor's object is changed in place and then passed on; a null value
                    // is ignored and the typed text is dropped.
                    ETMDirectionObject directionObject = getRowDescriptor().getValueData();
                    if (directionObject != null)
                    {
                        directionObject.text = getEditView().getText().toString();

                        onValueChanged(new Value(directionObject));
                    }
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        // Tap for contextual popup
        ImageView contextMenu = (ImageView) findViewById(R.id.contextMenu);
        contextMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), v);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_reorder, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The row descriptor must have an action listener; the item's resource id
                        // tells it which entry was picked, and returning true marks the click
                        // handled.
                        getRowDescriptor().getOnFormRowActionListener().onFormRowAction(getRowDescriptor(), item.getItemId());
                        return true;
                    }
                });

                popupMenu.show();
            }
        });
    }

    protected int getResource() {
        return R.layout.cell_direction_inline;
    }

    @Override
    protected void setInputType() {
        // setRawInputType sets the keyboard to multi-line text with suggestions off, without
        // changing how the view handles text.
        getEditView().setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    protected void updateEditView() {
        ETMDirectionObject directionObject = getRowDescriptor().getValueData();
        if (directionObject != null)
        {
            String directionText = AppHelpers.capitalize(directionObject.text);

            // Line breaks are turned into spaces for display, so saving on focus loss stores the
            // text without its original line breaks.
            getEditView().setText(directionText.replaceAll("\n", " "));
        }
    }

    @Override
    protected void updateTitle() {
        ETMDirectionObject directionObject = getRowDescriptor().getValueData();
        if (directionObject != null)
        {
            // order is zero-based, so order 0 shows as "1.".
            getLabelTextView().setText(String.valueOf(directionObject.order+1) + ".");
        }
    }
}
