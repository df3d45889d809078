/*
 * FrameLayout that inflates a native-ad layout and fills it from a NativeAd. The constructors that
 * take attributes inflate the layout named by the native_type attribute, falling back to the
 * medium template. onFinishInflate then finds the headline, secondary, body, call-to-action, icon
 * and media views by id. setNativeAd writes the ad's text and images into those views and
 * registers them with the NativeAdView before handing it the ad.
 */
package com.mivorio.dev540689.app524253.AdManager.NativeTemplates;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorio.dev540689.app524253.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class TemplateView extends FrameLayout {
    private Button callToActionView;
    private ImageView iconView;
    private MediaView mediaView;
    private TextView primaryView;
    private NativeAdView nativeAdView;
    private TextView secondaryView;

    private TextView tertiaryView;


    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public TemplateView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * True only when a store is given and no advertiser is. For example, store set and advertiser
     * empty gives true, and both set gives false.
     */
    private boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    public void setNativeAd(NativeAd nativeAd) {
        String secondaryText = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();
        // Asset views are registered before the final setNativeAd call, which binds the ad to the
        // views registered at that point.
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setIconView(iconView);

        // Without media content, the media view keeps whatever it held before.
        if ((nativeAd.getMediaContent()) != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }
        // The secondary view shows the store, or the advertiser if there is one.
        secondaryView.setVisibility(VISIBLE);
        // If both store and advertiser are set, the advertiser wins. If neither is set, the
        // secondary view stays visible with empty text and is registered as neither.
        if (adHasOnlyStore(nativeAd)) {
            nativeAdView.setStoreView(secondaryView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(secondaryView);
            secondaryText = advertiser;
        }else {
            secondaryText="";
        }

        primaryView.setText(headline);
        callToActionView.setText(cta);

        secondaryView.setText(secondaryText);

        // The icon view is hidden rather than left showing an old drawable when the ad has no
        // icon.
        if (icon != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(GONE);

        }

        // tertiaryView is null when the chosen layout has no view with id body; the body text is
        // then neither shown nor registered.
        if (tertiaryView != null) {
            tertiaryView.setText(body);
            nativeAdView.setBodyView(tertiaryView);
        }
        nativeAdView.setNativeAd(nativeAd);
    }



    private void initView(Context context, AttributeSet attributeSet) {

        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.TemplateView, 0, 0);

        int templateType;
        try {
            // Reads the layout resource from the native_type attribute; recycle sits in finally so
            // the TypedArray is released even if the read throws.
            templateType = attributes.getResourceId(R.styleable.TemplateView_native_type, R.layout.gnt_admob_medium_template_view);
        } finally {
            attributes.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the template's views directly under this
        // FrameLayout, so onFinishInflate can find them by id.
        inflater.inflate(templateType, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        nativeAdView = findViewById(R.id.native_ad_view);
        primaryView = findViewById(R.id.primary);
        secondaryView = findViewById(R.id.secondary);
        tertiaryView = findViewById(R.id.body);
        callToActionView = findViewById(R.id.cta);
        iconView = findViewById(R.id.icon);
        mediaView = findViewById(R.id.media_view);

        // Clipping to the outline makes the icon and media follow their background's shape, such
        // as rounded corners.
        iconView.setClipToOutline(true);
        mediaView.setClipToOutline(true);
    }
}
