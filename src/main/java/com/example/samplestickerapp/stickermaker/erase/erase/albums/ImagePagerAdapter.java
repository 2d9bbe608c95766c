/*
 * Makes each page an inflated ImageView and uses that view as its own key object. instantiateItem
 * adds it to the container, destroyItem removes it, and isViewFromObject compares by identity.
 * Glide loads each image with fitCenter, so the whole image shows. The adapter keeps the list
 * reference it was given.
 */
package com.example.samplestickerapp.stickermaker.erase.erase.albums;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.cut.paste.background.changer.R;
import com.example.samplestickerapp.stickermaker.erase.erase.PlaceholderBitmaps;

import java.util.List;

/**
 * One page per image of the preview's own list. Cut-out pages get a checkerboard behind the
 * image so their transparent pixels show.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<MediaItem> items;
    /**
     * When true, each page gets a checkerboard background behind the image.
     */
    private final boolean cutOuts;

    public ImagePagerAdapter(Context context, List<MediaItem> items, boolean cutOuts) {
        this.context = context;
        this.items = items;
        this.cutOuts = cutOuts;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_album_page, container, false);
        if (cutOuts) {
            // A new checkerboard bitmap is created for every page that is built.
            page.setBackground(new BitmapDrawable(context.getResources(), PlaceholderBitmaps.create(100, 100, 10)));
        }
        Glide.with(context).load(items.get(position).uri).fitCenter().into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so a deleted image's page goes away.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // The cost is that ViewPager destroys and rebuilds every page, reloading every image, on
        // each notifyDataSetChanged.
        return POSITION_NONE;
    }
}
