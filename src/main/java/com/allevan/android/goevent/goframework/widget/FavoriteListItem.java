package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;

/**
 * A content row with a star on the right that adds the row's object to the favourites or removes
 * it.
 */
public class FavoriteListItem extends ListItemSize implements View.OnClickListener {

    private final ImageView favoriteView;
    private String title;
    private int objectId;
    private int objectType;

    public FavoriteListItem(Context context) {
        super(context);
        favoriteView = new ImageView(context);
        favoriteView.setOnClickListener(this);
        rightAccessoryLayout.addView(favoriteView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the title and the star of the object (type 0 event, 1 show, 2 artist, 3 performance). */
    public void bindFavorite(String title, int objectId, int objectType, int position) {
        this.title = title;
        this.objectId = objectId;
        this.objectType = objectType;
        setTitle(title);
        updateFavorite(GOFavoriteManager.getInstance(getContext()).isFavorite(objectType, objectId));
    }

    private void updateFavorite(boolean favorite) {
        favoriteView.setSelected(favorite);
        favoriteView.setImageResource(favorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    @Override
    public void onClick(View v) {
        GOFavoriteManager manager = GOFavoriteManager.getInstance(getContext());
        boolean favorite = !manager.isFavorite(objectType, objectId);
        if (favorite) {
            manager.edit().add(title, objectType, objectId).commit();
        } else {
            manager.edit().remove(title, objectType, objectId).commit();
        }
        updateFavorite(favorite);
    }
}
