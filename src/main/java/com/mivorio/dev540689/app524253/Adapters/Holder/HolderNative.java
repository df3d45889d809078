/*
 * Inflates the ads_native layout as one RecyclerView row and keeps references to its four child
 * views, so an adapter can fill or show and hide them when binding, without repeating findViewById
 * for each row.
 */
package com.mivorio.dev540689.app524253.Adapters.Holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mivorio.dev540689.app524253.AdManager.NativeTemplates.TemplateView;
import com.mivorio.dev540689.app524253.R;

public class HolderNative extends RecyclerView.ViewHolder{
    public RelativeLayout bodyNative;
    public TemplateView templateView;
    public RelativeLayout shimmer;
    public FrameLayout networkContainer;

    public HolderNative(LayoutInflater inflater  ,ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself and requires the item
        // view to have no parent when the holder is created.
        super(inflater.inflate(R.layout.ads_native, parent, false));

        bodyNative=itemView.findViewById(R.id.bodyNative);
        templateView=itemView.findViewById(R.id.native_view);
        shimmer=itemView.findViewById(R.id.shimmerNative);
        networkContainer=itemView.findViewById(R.id.native_ad_layout);
    }
}
