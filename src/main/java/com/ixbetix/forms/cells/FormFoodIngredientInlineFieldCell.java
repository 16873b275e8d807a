/*
 * A row that displays one food ingredient: a thumbnail loaded through Picasso, the name, an
 * optional description, and the formatted amount and units. The value from getValueData is
 * assigned to ETMFoodObject, so the ingredient type is used through that supertype. A context-menu
 * button opens a popup inflated from the delete/reorder menu. The chosen item id is handed,
 * together with the row descriptor, to the row's action listener, so the form's owner carries out
 * the action.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.ixbetix.R;
import com.ixbetix.models.ETMFoodIngredient;
import com.ixbetix.models.ETMFoodObject;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormBaseCell;
import com.squareup.picasso.Picasso;

public class FormFoodIngredientInlineFieldCell extends FormBaseCell<ETMFoodIngredient> {

    private ImageView mFoodImage;

    private TextView mFoodNameTextView;
    private TextView mFoodDescriptionTextView;
    private TextView mFoodAmountAndUnitsTextView;

    public FormFoodIngredientInlineFieldCell(Context context, RowDescriptor<ETMFoodIngredient> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        mFoodImage = (ImageView)findViewById(R.id.foodImage);
        mFoodNameTextView = (TextView)findViewById(R.id.foodName);
        mFoodDescriptionTextView = (TextView)findViewById(R.id.foodDescription);
        mFoodAmountAndUnitsTextView = (TextView)findViewById(R.id.foodAmountAndUnits);

        // Setup the context menu for this cell
        ImageView contextMenuButton = (ImageView)findViewById(R.id.contextMenu);
        contextMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup, anchored to the tapped button, is built on every click.
                PopupMenu popup = new PopupMenu(getContext(), v);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_delete_reorder, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // An action listener must be set on the row before any menu item is
                        // chosen; the menu item id is forwarded unchanged.
                        getRowDescriptor().getOnFormRowActionListener().onFormRowAction(getRowDescriptor(), item.getItemId());
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });

                popup.show();
            }
        });
    }

    @Override
    protected int getResource() {
        return R.layout.cell_food_ingredient;
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }

    @Override
    public void update() {

        // The row value, and its food field, must be non-null here.
        ETMFoodObject food = getRowDescriptor().getValueData();

        // The thumbnail loads asynchronously into the image view.
        Picasso.with(getContext()).load(food.food.getThumbnail()).into(mFoodImage);

        mFoodNameTextView.setText(food.getFoodName());

        // A null or empty description hides the view with GONE, so it takes up no space in the
        // row.
        if (food.food.foodDescription != null && !food.food.foodDescription.isEmpty()) {
            mFoodDescriptionTextView.setVisibility(View.VISIBLE);
            mFoodDescriptionTextView.setText(food.food.foodDescription);
        }
        else {
            mFoodDescriptionTextView.setVisibility(View.GONE);
        }

        mFoodAmountAndUnitsTextView.setText(food.formatAmountAndUnits());
    }

    public final static String FormRowDescriptorTypeIngredient = "ingredient";
}
