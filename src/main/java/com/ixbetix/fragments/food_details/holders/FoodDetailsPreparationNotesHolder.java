/*
 * Shows a food's preparation notes in a RecyclerView row and, when editable, lets a tap open a
 * dialog with an EditText to change them. Confirming writes the typed text straight into
 * foodObject.preparation and updates the row; cancelling leaves both untouched. When not editable,
 * the text's background is removed and no listener is set.
 */
package com.ixbetix.fragments.food_details.holders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.models.ETMFoodObject;

public class FoodDetailsPreparationNotesHolder extends RecyclerView.ViewHolder {

  private final TextView mPreparationNotesText;

  public FoodDetailsPreparationNotesHolder(final View itemView) {
    super(itemView);

    mPreparationNotesText = itemView.findViewById(R.id.foodDetailsPreparationNotesText);
  }

  public void renderModel(final ETMFoodObject foodObject, final boolean editable) {
    // A null preparation shows a prompt string instead; a non-null value, even an empty one, is
    // shown as it is.
    String notesText = foodObject.preparation != null ? foodObject.preparation :
        itemView.getContext().getString(R.string.clickToAddIngredientNotes);
    mPreparationNotesText.setText(notesText);
    if (editable) {
      mPreparationNotesText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // A fresh EditText is built on each tap, so the dialog always starts from the current
          // preparation value rather than from an earlier dialog's input.
          final EditText preparationText = new EditText(itemView.getContext());
          preparationText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT));
          preparationText.setText(foodObject.preparation);
          new AlertDialog.Builder(v.getContext())
              .setTitle(R.string.notes)
              .setNegativeButton(R.string.cancel_button_text, null)
              .setView(preparationText)
              .setPositiveButton(R.string.doneText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  // Done saves whatever was typed, including an empty string, which from then on
                  // displays blank instead of the prompt.
                  foodObject.preparation = preparationText.getText().toString();
                  // Change the previously set text.
                  mPreparationNotesText.setText(foodObject.preparation);
                }
              })
              .show();
        }
      });
    } else {
      mPreparationNotesText.setBackground(null);
    }
  }
}
