/*
 * Pager adapter that shows one drawable resource per page from an int array of resource ids. Each
 * page view is inflated on demand, added to the container and removed again when the pager
 * destroys it.
 */
package com.app.kolloki.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.kolloki.R;

public class ImageSliderAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Drawable resource ids, one per page, in display order; the array length is the page count.
     */
    private int[] images;

    public ImageSliderAdapter(Context mContext, int[] images) {
        this.mContext = mContext;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The view itself is the key returned by instantiateItem, so identity comparison is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_slider, container, false);
        ImageView imageView = view.findViewById(R.id.slider_iv);
        imageView.setImageResource(images[position]);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
