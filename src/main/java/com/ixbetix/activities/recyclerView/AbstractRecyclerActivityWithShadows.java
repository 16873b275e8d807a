/*
 * Base activity for screens that show a vertical list with shadow views above and below it.
 * onCreate inflates the subclass layout and looks up the list and both shadows by fixed ids, so
 * every subclass layout must contain those ids. Subclasses then call
 * initializeRecyclerViewComponents, which attaches a linear layout manager, the subclass's adapter
 * and a ShadowTopAndBottomScrollListener built from the layout manager, both shadows and that
 * adapter.
 */
package com.ixbetix.activities.recyclerView;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.activities.HomeBackButtonActivity;
import com.ixbetix.recyclerView_parts_advanced.scrollListeners.ShadowTopAndBottomScrollListener;

public abstract class AbstractRecyclerActivityWithShadows extends HomeBackButtonActivity {


    protected RecyclerView mRecyclerView;
    private View mShadowOnTop, mShadowOnBottom;


    protected abstract RecyclerView.Adapter createNewAdapter();
    protected abstract int getLayoutId();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        mRecyclerView = findViewById(R.id.shadowRecyclerView);
        mShadowOnTop = findViewById(R.id.recyclerShadowTop);
        mShadowOnBottom = findViewById(R.id.recyclerShadowBottom);
    }

    /**
     * Must run after onCreate, because it uses the views found there. Each call creates a new
     * adapter and adds another scroll listener on top of any already attached.
     */
    protected final void initializeRecyclerViewComponents() {
        LinearLayoutManager linearLayout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayout);

        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = createNewAdapter();
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addOnScrollListener(
                new ShadowTopAndBottomScrollListener(
                        linearLayout,
                        mShadowOnTop,
                        mShadowOnBottom,
                        adapter
                )
        );
    }
}
