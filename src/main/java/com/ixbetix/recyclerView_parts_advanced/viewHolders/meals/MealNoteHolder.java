/*
 * Binds a meal note row by copying the note's text into its single text view; it holds no
 * listeners or other state.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.meals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.models.ETMMealNote;

public class MealNoteHolder extends RecyclerView.ViewHolder {

    private final TextView mNoteText;

    public MealNoteHolder(View view) {
        super(view);
        mNoteText = view.findViewById(R.id.noteText);
    }

    public void renderModel(ETMMealNote note) {
        mNoteText.setText(note.text);
    }
}
