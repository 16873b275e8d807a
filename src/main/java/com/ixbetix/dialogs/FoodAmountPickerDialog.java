/*
 * Lets the user change a food's amount and unit. The food object is stored in the arguments and
 * read back lazily by getFoodObject, so later calls in the dialog use the object fetched on first
 * use. The unit spinner converts the typed number whenever the unit changes, and
 * currentSpinnerIndex remembers the unit the number is in. Save parses the number, writes amount
 * and unit into the object, and posts the change on EventBus, with an extra ModelEventHandler
 * event for leftover-related foods. The amount field can be locked so that only the unit can
 * change.
 */
package com.ixbetix.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixbetix.R;
import com.ixbetix.events.FoodAmountChangedEvent;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.models.ETMFoodObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FoodAmountPickerDialog extends DialogFragment {

    private ETMFoodObject mFoodObject;
    /**
     * Unit index the number field is currently expressed in; it is the source unit for the next
     * conversion and is reset to the object's unit whenever the dialog is built.
     */
    private int currentSpinnerIndex;

    public static FoodAmountPickerDialog newInstance(ETMFoodObject foodObject, boolean shouldChangeFoodAmount) {
        FoodAmountPickerDialog frag = new FoodAmountPickerDialog();

        Bundle args = new Bundle();
        args.putSerializable("FoodAmountPickerDialog_foodObject", foodObject);
        args.putBoolean("FoodAmountPickerDialog_editFoodAmount", shouldChangeFoodAmount);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Caches the object on the first call; the arguments must have been set by newInstance.
     */
    protected ETMFoodObject getFoodObject() {
        if(mFoodObject == null) {
            mFoodObject = (ETMFoodObject) getArguments().getSerializable("FoodAmountPickerDialog_foodObject");
        }
        return mFoodObject;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_food_amount_picker, null);

        // Defaults to true, so the amount is editable unless the caller passed false.
        boolean canChangeAmount = getArguments().getBoolean("FoodAmountPickerDialog_editFoodAmount", true);

        currentSpinnerIndex = getFoodObject().getUnitIndex();

        final EditText number = layout.findViewById(R.id.foodAmountPickerNumber);

        number.setText(getFoodObject().formatAmount());
        // When locked, TYPE_NULL stops keyboard input, the field is dimmed to half opacity, and a
        // tap shows a toast; the text still changes through unit conversion.
        if(!canChangeAmount) {
            number.setInputType(InputType.TYPE_NULL);
            number.setAlpha(0.5f);
            number.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), R.string.foodAmountPickerCannotChangeAmount, Toast.LENGTH_SHORT).show();
                }
            });
        }

        List<String> availableUnits = getFoodObject().food.availableUnitDescriptions();


        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, availableUnits);

        final Spinner units = (Spinner) layout.findViewById(R.id.foodAmountPickerUnits);
        units.setAdapter(adapter);
        units.setSelection(getFoodObject().getUnitIndex());

        units.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int newIndex, long l) {
                // A selection of the unit already in use returns early, including the spinner's
                // callback for the initial setSelection, so the number is not converted twice.
                if(currentSpinnerIndex == newIndex) {
                    return;
                }

                String currentNumberString = number.getText().toString();
                try {
                    // Example: with 2 typed and the spinner moving from index 0 to 1, this calls
                    // formatConvertedAmount(2.0, 0, 1) and shows the result. currentSpinnerIndex
                    // advances only when parsing succeeds, so after an unparseable entry the next
                    // conversion still starts from the last good unit.
                    String newAmount = getFoodObject().formatConvertedAmount(Double.parseDouble(currentNumberString), currentSpinnerIndex, newIndex);
                    number.setText(newAmount);
                    currentSpinnerIndex = newIndex;
                } catch(NumberFormatException e) {
                    Toast.makeText(getContext(), R.string.greaterThanZeroError, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getActivity().getString(R.string.extractFoodAmount));

        builder.setPositiveButton(getActivity().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String numberText = number.getText().toString();
                try {
                    Double newAmount = Double.parseDouble(numberText);
                    // The saved unit is the spinner's current position, read at the moment Save is
                    // pressed.
                    int newIndex = units.getSelectedItemPosition();

                    getFoodObject().updateAmountAndIndex(newAmount, newIndex);

                    // The event carries only the object's pk.
                    FoodAmountChangedEvent event = new FoodAmountChangedEvent(getFoodObject().pk);
                    EventBus.getDefault().post(event);

                    // The extra event fires when the object is saved leftovers (pk set and
                    // isLeftovers) or when it has leftovers; its key is "2_" followed by the pk.
                    if((getFoodObject().pk != null && getFoodObject().isLeftovers) || getFoodObject().hasLeftovers) {
                        ModelEventHandler.triggerCustomEvent("2_" + getFoodObject().pk, getFoodObject());
                    }

                } catch (NumberFormatException e) {
                    // Nothing is saved on an unparseable number; the toast is shown, and the
                    // dialog still closes because this is a standard AlertDialog button.
                    Toast.makeText(getContext(), R.string.foodAmountNumberFormatError, Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton(getActivity().getString(R.string.cancel), null);

        builder.setView(layout);
        return builder.create();
    }
}
