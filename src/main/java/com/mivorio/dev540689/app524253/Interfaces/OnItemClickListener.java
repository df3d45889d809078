/*
 * Click callback carrying the clicked view and its adapter position.
 */
package com.mivorio.dev540689.app524253.Interfaces;

import android.view.View;

@FunctionalInterface
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
