/*
 * Renders a leftovers chain as a selectable form row with three parts: the parent meal type title,
 * a comma-separated list of child meal type titles, and a details line built from days to save,
 * number of dishes and the repeat flag. Meal type URIs are turned into titles through
 * ETMMealTypesList. A URI that does not resolve, or a field that is missing, is logged to
 * Crashlytics rather than shown. init() binds the three text views once, and update() fills them
 * from the row descriptor's value each time it runs.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.widget.TextView;

import com.ixbetix.R;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.models.ETMLeftoversChain;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormBaseCell;

import java.util.List;

public class FormLeftoversChainInlineFieldCell extends FormBaseCell<ETMLeftoversChain> {

    private static final String TAG = "LeftoversChainCell";

    public static final String FormRowDescriptorTypeLeftoversChain = "leftoversChainCell";

    private TextView mParentLeftoversText;
    private TextView mChildLeftoversText;
    private TextView mDetailsText;

    public FormLeftoversChainInlineFieldCell(Context context, RowDescriptor<ETMLeftoversChain> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_leftovers_chain;
    }

    @Override
    protected void init() {
        super.init();
        mParentLeftoversText = (TextView) findViewById(R.id.parentLeftovers);
        mChildLeftoversText = (TextView) findViewById(R.id.childLeftovers);
        mDetailsText = (TextView) findViewById(R.id.leftoversDetails);
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }

    @Override
    public void update() {
        // The row value is read and used without a null check, so a chain must be set on the
        // descriptor before update() runs.
        ETMLeftoversChain leftoversChain = getRowDescriptor().getValueData();
        // When the parent URI is null or unknown, the parent text view is not touched and keeps
        // whatever text it had before; only a log entry is written.
        if (leftoversChain.parentMealType != null) {
            ETMMealType parentMealType =
                    ETMMealTypesList.getMealTypeWithResourceUri(leftoversChain.parentMealType);
            if (parentMealType != null) {
                mParentLeftoversText.setText(parentMealType.title);
            } else {
                FirebaseCrashlytics.getInstance().log(
                        "leftoversChain.parentMealType: No meal type with resource uri " +
                                leftoversChain.parentMealType);
            }
        } else {
            // The chain's own resource URI goes into the log line, which identifies the chain that
            // had no parent.
            FirebaseCrashlytics.getInstance().log("leftoversChain.parentMealType is null: " + leftoversChain.resourceUri);
        }

        StringBuilder builder = new StringBuilder();
        // Child titles are joined in list order and unresolved URIs are skipped; for example, a
        // resolvable URI, an unknown one, then another resolvable one give "A, B".
        if (leftoversChain.childMealTypes != null && !leftoversChain.childMealTypes.isEmpty()) {
            for (String childMealTypeUri : leftoversChain.childMealTypes) {
                ETMMealType childMealType = ETMMealTypesList.getMealTypeWithResourceUri(childMealTypeUri);
                if (childMealType != null) {
                    // A separator goes before every appended title except the first, so a skipped
                    // leading URI does not leave a leading comma.
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(childMealType.title);
                } else {
                    FirebaseCrashlytics.getInstance().log("leftoversChain.childMealTypes: No meal type with resource uri " + childMealTypeUri);
                }
            }
        } else {
            FirebaseCrashlytics.getInstance().log("leftoversChain.childMealTypes is null or empty: " + leftoversChain.resourceUri +
                    ", childMealTypes: " + leftoversChain.childMealTypes);
        }
        // This is set on every call, so an empty list, or one where no URI resolves, clears the
        // text to an empty string.
        mChildLeftoversText.setText(builder.toString());

        // Both boxed values must be present; if either is null, the details text keeps its
        // previous content and the whole chain is logged as JSON.
        if (leftoversChain.daysToSaveLeftovers != null && leftoversChain.numberDishes != null) {
            String extra = getContext().getString(
                    (leftoversChain.repeat) ? R.string.leftoversRepeats : R.string.leftoversDoesNotRepeat);

            // The repeat flag picks one of two localized phrases, which becomes the third format
            // argument after days and dishes.
            mDetailsText.setText(getContext().getString(R.string.leftoversDetailsFormat,
                    leftoversChain.daysToSaveLeftovers, leftoversChain.numberDishes, extra));
        } else {
            FirebaseCrashlytics.getInstance().log("daysToSaveLeftovers and / or numberDishes null. " +
                    GsonHelper.getGson().toJson(leftoversChain));
        }
    }
}
