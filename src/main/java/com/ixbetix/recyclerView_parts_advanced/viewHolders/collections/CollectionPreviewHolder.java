/*
 * Binds a collection preview row from an AbstractCollectionHandler. It loads the collection image
 * with Picasso and shows the collection's food count, title and description. Taps on the wrapper
 * view are reported through CollectionPreviewHolderInterface, passing back the same handler that
 * was rendered.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.collections;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.helper_classes.collections.AbstractCollectionHandler;
import com.ixbetix.models.ETMCollectionList;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CollectionPreviewHolder extends RecyclerView.ViewHolder {

    private CollectionPreviewHolderInterface mCollectionPreviewHolderInterface;
    private View mWrapper;
    private TextView mCollectionSize;
    private final ImageView mCollectionImage;
    private TextView mTitle;
    private TextView mDescription;

    public CollectionPreviewHolder(View itemView, CollectionPreviewHolderInterface collectionPreviewHolderInterface) {
        super(itemView);
        mCollectionPreviewHolderInterface = collectionPreviewHolderInterface;
        // Clicks are handled on this wrapper view rather than on itemView itself.
        mWrapper = itemView.findViewById(R.id.collectionPreviewWrapper);
        mCollectionSize = (TextView) itemView.findViewById(R.id.collectionPreviewSize);
        mCollectionImage = (ImageView) itemView.findViewById(R.id.collectionPreviewImage);
        mTitle = (TextView) itemView.findViewById(R.id.collectionPreviewTitle);
        mDescription = (TextView) itemView.findViewById(R.id.collectionPreviewDescription);
    }


    public void renderModel(final AbstractCollectionHandler collectionHandler) {
        Context context = itemView.getContext();
        final ETMCollectionList collectionList = collectionHandler.getCollectionList();
        RequestCreator requestCreator = Picasso.with(context).load(collectionList.getImageUrl());
        // Tagging the request with the context groups this load with the other Picasso requests
        // made under that same context.
        requestCreator.tag(context);
        requestCreator.into(mCollectionImage);

        // Concatenating with an empty string makes setText receive text, so a numeric count is not
        // taken as a string resource id.
        mCollectionSize.setText("" + collectionList.numFoods);
        mTitle.setText(collectionList.title);
        mDescription.setText(collectionList.description);

        // The listener captures this render's handler, so a recycled row reports the collection it
        // currently shows. A null interface makes taps do nothing.
        mWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCollectionPreviewHolderInterface != null) {
                    mCollectionPreviewHolderInterface.clickedOnCollection(collectionHandler);
                }
            }
        });
    }

    /**
     * Implemented by the list's owner, which receives the handler of the tapped collection.
     */
    public interface CollectionPreviewHolderInterface {
        void clickedOnCollection (AbstractCollectionHandler tappedList);
    }
}
