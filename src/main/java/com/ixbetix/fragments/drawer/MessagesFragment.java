/*
 * Shows the stored badge messages newest first in a list, with an empty-state view when there are
 * none. onCreate gets the list through BadgeMessagesList, marks everything seen and refreshes the
 * badge count. onCreateView then builds a RecyclerView whose adapter reads that same list by
 * reversed index. Row taps and remove taps change the list in place and refresh the badge count,
 * and onStop passes saving back to BadgeMessagesList.
 */
package com.ixbetix.fragments.drawer;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.messages.BadgeMessage;
import com.ixbetix.messages.BadgeMessagesList;
import com.ixbetix.recyclerView_parts_advanced.scrollListeners.ShadowTopAndBottomScrollListener;

public class MessagesFragment extends BaseFragment {
    private BadgeMessagesList mBadgeMessagesList;
    private MessagesAdapter mAdapter;
    private View mNoMessagesView;

    /**
     * Must run only after onCreateView has assigned mNoMessagesView. It is called again after each
     * removal so the empty view appears when the last message goes.
     */
    private void toggleNoMessagesView() {
        if (mBadgeMessagesList.isEmpty()) {
            mNoMessagesView.setVisibility(View.VISIBLE);
        }
        else {
            mNoMessagesView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBadgeMessagesList = BadgeMessagesList.getMessagesList(getContext());
        // Marking all messages as seen comes before displayBadgeCount, so the badge is recomputed
        // from the updated state.
        BadgeMessagesList.markAllAsSeen(getContext());
        BadgeMessagesList.displayBadgeCount(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View r = inflater.inflate(R.layout.fragment_messages, container, false);

        mNoMessagesView = r.findViewById(R.id.messagesNoMessages);

        RecyclerView recyclerView = r.findViewById(R.id.shadowRecyclerView);
        View topShadow = r.findViewById(R.id.recyclerShadowTop);
        View bottomShadow = r.findViewById(R.id.recyclerShadowBottom);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        // The adapter is kept in mAdapter because the holders call notifyItemRemoved on it.
        recyclerView.setAdapter(mAdapter = new MessagesAdapter());
        // The scroll listener is given the layout manager, both shadow views and the adapter.
        recyclerView.addOnScrollListener(new ShadowTopAndBottomScrollListener(layoutManager, topShadow, bottomShadow, mAdapter));

        toggleNoMessagesView();

        return r;
    }

    @Override
    public void onStop() {
        // saveList receives only the context, not mBadgeMessagesList, and it runs before
        // super.onStop.
        BadgeMessagesList.saveList(getContext());

        super.onStop();
    }

    private class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageHolder> {

        // Newest messages are shown first
        private int convertIndex(int position) {
            // Reverses the position to get the list index: with 5 messages, position 0 reads index
            // 4 and position 4 reads index 0.
            return mBadgeMessagesList.size() - position - 1;
        }

        @Override
        public int getItemCount() {
            return mBadgeMessagesList.size();
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            holder.renderModel(mBadgeMessagesList.get(convertIndex(position)));
        }

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            return new MessageHolder(inflater.inflate(R.layout.row_message, parent, false));
        }

        class MessageHolder extends RecyclerView.ViewHolder {
            private View mRow, mRemoveButton;
            private TextView mMessage;

            public MessageHolder(View itemView) {
                super(itemView);

                mRow = itemView.findViewById(R.id.messageRow);
                mRemoveButton = itemView.findViewById(R.id.messageRemoveButton);
                mMessage = itemView.findViewById(R.id.messageText);
            }

            /**
             * Read messages get the tertiary color and normal weight, and unread ones get the
             * primary color and bold.
             */
            private void toggleMessageAsClickedOn(boolean hasBeenClickedOn) {
                if (hasBeenClickedOn) {
                    mMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary));
                    mMessage.setTypeface(null, Typeface.NORMAL);
                }
                else {
                    mMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                    mMessage.setTypeface(null, Typeface.BOLD);
                }
            }

            /**
             * Listeners are set on every bind because holders are recycled, so each one must
             * capture the message shown now.
             */
            public void renderModel(BadgeMessage badgeMessage) {
                mRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        badgeMessage.markAsClickedOn();
                        toggleMessageAsClickedOn(badgeMessage.hasBeenClickedOn());

                        BadgeMessagesList.displayBadgeCount(getContext());
                    }
                });
                mRemoveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // convertIndex uses the size before removal: with 3 messages, tapping the
                        // top row gives position 0 and removes index 2, the newest.
                        int index = getAdapterPosition();
                        mBadgeMessagesList.remove(convertIndex(index));
                        mAdapter.notifyItemRemoved(index);
                        toggleNoMessagesView();

                        BadgeMessagesList.displayBadgeCount(getContext());

                        // The button stays disabled until this holder is bound again, where
                        // renderModel re-enables it.
                        mRemoveButton.setEnabled(false);
                    }
                });
                mRemoveButton.setEnabled(true);
                mMessage.setText(badgeMessage.getMessage());
                toggleMessageAsClickedOn(badgeMessage.hasBeenClickedOn());
            }
        }
    }
}
