/*
 * Supplies ViewPager pages for a list of banners, each showing the banner's name and picture; a
 * tap on a page opens SongByCatActivity with the banner's details. instantiateItem adds each page
 * view to the container and returns the view itself as the page key, and destroyItem removes that
 * same view.
 */
package app.songs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.songs.model.Banner;

import com.Music.Love.Forever.Song.R;
import com.zenroro.song.SongByCatActivity;

import java.util.ArrayList;

/**
 * One page per banner, picture and name; a tap opens the banner's songs.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Banner> banners;

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners) {
        this.context = context;
        // The list is held by reference and getCount reads its size each time, so a changed list
        // needs notifyDataSetChanged.
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Banner banner = banners.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        ((TextView) page.findViewById(R.id.tv_item)).setText(banner.getName());
        Images.load(context, banner.getImage(), (ImageView) page.findViewById(R.id.iv_item));
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the banner string resource as "type", with the banner's id,
                // name and song list.
                Intent intent = new Intent(context, SongByCatActivity.class);
                intent.putExtra("type", context.getString(R.string.banner));
                intent.putExtra("id", banner.getId());
                intent.putExtra("name", banner.getName());
                intent.putExtra("songs", banner.getSongs());
                context.startActivity(intent);
            }
        });
        // The pager only shows the page once it is added to the container here; destroyItem takes
        // the same view out again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
