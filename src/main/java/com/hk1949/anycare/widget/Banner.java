/*
 * Keeps its own copy of the URL list, which the inline adapter reads for both the page count and
 * each page's image, so pages stay empty until setImageUrls runs. Auto play is a Runnable on the
 * view's message queue that posts itself again after each step. autoPlay starts that loop, and
 * onDetachedFromWindow removes it.
 */
package com.hk1949.anycare.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hk1949.anycare.R;
import com.hk1949.anycare.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of images loaded from URLs; autoPlay turns to the next page every interval while the
 * banner is on screen, and a tap reports the page's position.
 */
public class Banner extends ViewPager {
    private final List<String> urls = new ArrayList<>();
    private OnBannerClickListener listener;
    private long interval;

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    /**
     * Wraps to the first page after the last one: with 3 URLs, page 2 goes to (2 + 1) % 3 = 0.
     * With zero or one URL it only reschedules, which also keeps the modulo away from a zero size.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (urls.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % urls.size());
            }
            // Reposts itself unconditionally, so the loop runs until removeCallbacks in autoPlay
            // or onDetachedFromWindow takes it off the queue.
            postDelayed(this, interval);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.displayImage(urls.get(position), image, ImageLoader.getCommon(R.mipmap.ic_app_icon));
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the adapter index captured when this page was built, which
                        // matches the URL's index in the list last passed to setImageUrls.
                        if (listener != null) listener.onBannerClick(position);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a new
                // URL list replaces the images already on screen.
                return POSITION_NONE;
            }
        });
    }

    /**
     * Copies the caller's elements, so later changes to that list do not reach the banner until
     * this is called again.
     */
    public void setImageUrls(List<String> imageUrls) {
        urls.clear();
        urls.addAll(imageUrls);
        getAdapter().notifyDataSetChanged();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public void autoPlay(long interval) {
        this.interval = interval;
        // Removing first keeps repeated calls from stacking several loops that would each advance
        // the page.
        removeCallbacks(next);
        postDelayed(next, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the auto-play loop when the view leaves the window; autoPlay has to be called again
        // to restart it after reattaching.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
