/*
 * Shows a profile's to-do items as a sectioned list: a To do header followed by the unfinished
 * items, then a Finished header followed by the finished items. Each section appears only when its
 * list is non-empty. Positions are mapped to sections by subtracting a header and the unfinished
 * count in turn, so getItemCount, isTodoObjectPosition and getTodoObjectAtPosition must follow the
 * same layout.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.profile_completeness;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.models.ETMProfileCompletenessObject;
import com.ixbetix.models.ETMProfileTodoObject;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.BoldTextHeaderHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.profile_completeness.ProfileCompletenessHolder;

public class ProfileCompletenessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ETMProfileCompletenessObject mProfileCompletenessObject;

    public ProfileCompletenessAdapter(ETMProfileCompletenessObject profileCompletenessObject) {
        mProfileCompletenessObject = profileCompletenessObject;
    }

    /**
     * Header rows come out as -1 after their subtraction and return false. Example with 2
     * unfinished and 1 finished: position 3 gives 2, which is not below 2, drops to 0, then to -1
     * after the second header, so it is the Finished header. Position 4 ends at 0, a finished
     * item.
     */
    private boolean isTodoObjectPosition(int position) {
        int origPos = position;
        if (!mProfileCompletenessObject.getUnfinishedList().isEmpty()) {
            position -= 1; // Header

            if (position < mProfileCompletenessObject.getUnfinishedList().size()) {
                return position >= 0;
            }

            position -= mProfileCompletenessObject.getUnfinishedList().size();
        }

        // The Finished header is assumed whenever this line is reached, but getItemCount only
        // counts rows here when the finished list is non-empty.
        position -= 1; // Header

        if (position < mProfileCompletenessObject.getFinishedList().size()) {
            return position >= 0;
        }

        throw new IllegalArgumentException("Invalid position: " + origPos);
    }

    /**
     * Only called for rows typed as to-dos, so the offset lands on an item rather than a header.
     */
    private ETMProfileTodoObject getTodoObjectAtPosition(int position) {
        int origPos = position;
        if (!mProfileCompletenessObject.getUnfinishedList().isEmpty()) {
            position -= 1; // Header

            if (position < mProfileCompletenessObject.getUnfinishedList().size()) {
                return mProfileCompletenessObject.getUnfinishedList().get(position);
            }

            position -= mProfileCompletenessObject.getUnfinishedList().size();
        }

        position -= 1; // Header

        if (position <= mProfileCompletenessObject.getFinishedList().size()) {
            return mProfileCompletenessObject.getFinishedList().get(position);
        }

        throw new IllegalArgumentException("Invalid position: " + origPos);
    }

    @Override
    public int getItemCount() {
        int count = 0;

        // Each non-empty list adds its header plus its items: 2 unfinished and 1 finished give 3 +
        // 2 = 5 rows.
        if (!mProfileCompletenessObject.getUnfinishedList().isEmpty()) {
            count += 1 + mProfileCompletenessObject.getUnfinishedList().size();
        }

        if (!mProfileCompletenessObject.getFinishedList().isEmpty()) {
            count += 1 + mProfileCompletenessObject.getFinishedList().size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isTodoObjectPosition(position)) {
            return R.id.profileTodoType;
        }

        return R.id.boldTextHeaderType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater vi = LayoutInflater.from(parent.getContext());

        if (viewType == R.id.profileTodoType) {
            v = vi.inflate(R.layout.row_profile_todo, parent, false);
            return new ProfileCompletenessHolder(v);
        } else if (viewType == R.id.boldTextHeaderType) {
            v = vi.inflate(R.layout.header_bold_text, parent, false);
            return new BoldTextHeaderHolder(v);
        } else {
            throw new IllegalArgumentException("Invalid view type in onCreateViewHolder");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProfileCompletenessHolder) {
            // The checked state comes from whether the completeness object has this item's key
            // marked done, not from which list the item came from.
            ETMProfileTodoObject profileTodoObject = getTodoObjectAtPosition(position);
            ((ProfileCompletenessHolder) holder).renderModel(profileTodoObject);
            ((ProfileCompletenessHolder) holder).setChecked(mProfileCompletenessObject.hasCompletedTodo(profileTodoObject.key));
        } else if (holder instanceof BoldTextHeaderHolder) {
            // Position 0 is the To do header only when unfinished items exist. Any other header,
            // including position 0 when there are none, is the Finished header.
            int stringRes = position == 0 && !mProfileCompletenessObject.getUnfinishedList().isEmpty() ? R.string.toDo : R.string.finished;
            ((BoldTextHeaderHolder) holder).renderModel(stringRes);
        } else {
            throw new IllegalArgumentException("Invalid holder class in onBindViewHolder");
        }
    }
}
