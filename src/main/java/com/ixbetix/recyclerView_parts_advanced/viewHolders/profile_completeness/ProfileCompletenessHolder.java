/*
 * Shows one profile to-do item with a title, content text and a checkbox. Tapping the background
 * asks ProfileCompletenessHelper to open the view for the item's key. renderModel never touches
 * the checkbox, so its state comes only from setChecked.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.profile_completeness;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.helper_classes.ProfileCompletenessHelper;
import com.ixbetix.models.ETMProfileTodoObject;

public class ProfileCompletenessHolder extends RecyclerView.ViewHolder {
    private CheckBox mCheckBox;
    private TextView mTitle;
    private TextView mContent;
    private View mBackground;

    public ProfileCompletenessHolder(View view) {
        super(view);
        mCheckBox = view.findViewById(R.id.todoCheckbox);
        mTitle = view.findViewById(R.id.todoTitle);
        mContent = view.findViewById(R.id.todoContent);
        mBackground = view.findViewById(R.id.todoBackground);
    }

    public void renderModel(ETMProfileTodoObject todo) {
        mTitle.setText(todo.title);
        mContent.setText(todo.content);
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileCompletenessHelper.showCompletenessView(itemView.getContext(), todo.key);
            }
        });
    }

    /**
     * Checked state is set apart from renderModel because the to-do object is not read for it;
     * callers must call this on every bind.
     */
    public void setChecked(boolean checked){
        mCheckBox.setChecked(checked);
    }
}
