// Stand-in for com.tiagosantos.enchantedviewpager.EnchantedViewPager (not served by the registry): a ViewPager
// that shows the neighbouring pages at its sides, shrinks them after useScale() and stops fading them after removeAlpha().
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    private boolean scale = false;
    private boolean alpha = true;

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        int side = (int) (40 * getResources().getDisplayMetrics().density);
        setClipToPadding(false);
        setPadding(side, 0, side, 0);
        setPageMargin(side / 4);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // the centred page sits at position shift (the left padding); distance counts from it
                float shift = (float) getPaddingLeft() / (getWidth() - getPaddingLeft() - getPaddingRight());
                float distance = Math.min(1f, Math.abs(position - shift));
                float size = scale ? 1f - 0.2f * distance : 1f;
                page.setScaleX(size);
                page.setScaleY(size);
                page.setAlpha(alpha ? 1f - 0.5f * distance : 1f);
            }
        });
    }

    public void useScale() {
        scale = true;
    }

    public void removeAlpha() {
        alpha = false;
    }
}
