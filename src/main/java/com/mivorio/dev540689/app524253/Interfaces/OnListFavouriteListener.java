/*
 * Favourites-list callbacks. A click also passes the whole list, while removal passes only the
 * item and its position.
 */
package com.mivorio.dev540689.app524253.Interfaces;

import com.mivorio.dev540689.app524253.Models.AudioModel;

import java.util.List;

public interface OnListFavouriteListener {

    void onFavouriteItemClick(AudioModel favouriteItem, int position, List<AudioModel> favouriteItems);

    void onFavouriteItemRemove(AudioModel audioModel, int position);
}
