/*
 * Shows a read-only food row with a name, a thumbnail and, for ETMFoodObject values, a details
 * line. update reads the row's value and picks the name and thumbnail URL by its runtime type. It
 * then hands the URL to Picasso to load into the image view, and the cell reports itself as
 * selectable.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbetix.R;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMFoodObject;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormBaseCell;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FormSimpleFoodInlineFieldCell<T> extends FormBaseCell<T> {
    private TextView mFoodNameTextView;
    private TextView mFoodDetails;
    private ImageView mFoodImage;
    public final static String FormRowDescriptorTypeSimpleFood = "simpleFood";

    public FormSimpleFoodInlineFieldCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        mFoodNameTextView = findViewById(R.id.simpleFoodName);
        mFoodImage = findViewById(R.id.simpleFoodImage);
        mFoodDetails = findViewById(R.id.simpleFoodDetails);
    }

    public void update() {
        // These stay null when the value is neither ETMFoodInfoObject nor ETMFoodObject, so the
        // name text is cleared in that case.
        String foodName = null;
        String thumbUrl = null;
        T foodInfoObject = getRowDescriptor().getValueData();
        if(foodInfoObject instanceof ETMFoodInfoObject) {
            ETMFoodInfoObject etmFoodInfoObject = (ETMFoodInfoObject)foodInfoObject;
            foodName = etmFoodInfoObject.foodName;
            thumbUrl = etmFoodInfoObject.getThumbnail();
        }
        else if(foodInfoObject instanceof ETMFoodObject) {
            ETMFoodObject etmFoodObject = (ETMFoodObject)foodInfoObject;
            foodName = etmFoodObject.getFoodName();
            thumbUrl = etmFoodObject.food.getThumbnail();

            // Only this branch writes the details view; for an ETMFoodInfoObject it keeps whatever
            // text it already had.
            mFoodDetails.setText(etmFoodObject.getDetailsText(getContext()));
        }

        mFoodNameTextView.setText(foodName);
        RequestCreator imageRequest = Picasso.with(getContext())
            .load(thumbUrl);
        // Tagging with the context lets Picasso requests from this screen be paused or cancelled
        // together by that tag.
        imageRequest.tag(getContext());
        imageRequest.into(mFoodImage);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_simple_food;
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }
}
