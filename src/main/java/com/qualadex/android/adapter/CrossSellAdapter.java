/*
 * Feeds a ViewPager one page per cross-sell asset, each showing the asset's promotional image
 * scaled to screen width. updateCrossSells swaps the whole list and notifies the pager. Because
 * getItemPosition always answers POSITION_NONE, the pager then destroys and rebuilds every page.
 * The view that instantiateItem returns is also the page key, so isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CrossSellAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CrossSellAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty, so getCount returns 0 until the first update.
     */
    private ArrayList<CrossSellAsset> mCrossSellAssets = new ArrayList<>();

    public CrossSellAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mCrossSellAssets.size();
    }

    public CrossSellAsset getCrossSellAssetAtPosition(int position) {
        Debug.v();
        return mCrossSellAssets.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as removed on a data change, so stale pages are never reused.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Debug.v();

        CrossSellAsset crossSellAsset = mCrossSellAssets.get(position);
        View crossSellView = mLayoutInflater.inflate(R.layout.cross_sell_view, container, false);

        ImageView promo = (ImageView) crossSellView.findViewById(R.id.promo_image);
        String promoImageUrl = crossSellAsset.getAppPromotionalImageUrl();
        // A null or empty URL leaves the image view as inflated.
        if (!TextUtils.isEmpty(promoImageUrl)) {
            String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, promoImageUrl);
            // A height of 0 lets Picasso keep the aspect ratio, so a 1080-pixel-wide screen gets a
            // 1080-pixel-wide image.
            Picasso.get().load(imagePath).resize(mContext.getResources().getDisplayMetrics().widthPixels, 0).into(promo);
        }

        container.addView(crossSellView);
        return crossSellView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void updateCrossSells(@NonNull ArrayList<CrossSellAsset> crossSellAssets) {
        Debug.v();
        // The caller's list is kept by reference.
        mCrossSellAssets = crossSellAssets;
        notifyDataSetChanged();
    }
}
