// Stand-in for com.irfaan008.irbottomnavigation.SpaceNavigationView (not served by the registry): a bottom bar with
// one tab (icon and name) per SpaceItem and a centre button in the middle.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adding an item rebuilds all views, with a plain "+" Button placed before item index size/2, so
 * with four items it sits between the second and third, where the library uses a floating action
 * button.
 */
public class SpaceNavigationView extends LinearLayout {

    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ArrayList<TextView> names = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int current = 0;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * The Bundle is ignored here, while the library restores the selected item from it.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        // the app keeps no state of the bar: the first item starts selected
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        removeAllViews();
        names.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() / 2) {
                Button centre = new Button(getContext());
                centre.setText("+");
                centre.setContentDescription("Centre button");
                centre.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onCentreButtonClick();
                    }
                });
                addView(centre, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            addView(itemView(i), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showSelection();
    }

    private View itemView(final int index) {
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(VERTICAL);
        view.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(items.get(index).icon);
        view.addView(icon);
        TextView name = new TextView(getContext());
        name.setText(items.get(index).name);
        view.addView(name);
        names.add(name);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrentItem(index);
            }
        });
        return view;
    }

    private void showSelection() {
        for (int i = 0; i < names.size(); i++)
            names.get(i).setTextColor(i == current ? Color.parseColor("#3F51B5") : Color.parseColor("#757575"));
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    public void changeCurrentItem(int index) {
        if (index == current) {
            if (listener != null)
                listener.onItemReselected(index, items.get(index).name);
            return;
        }
        current = index;
        showSelection();
        if (listener != null)
            listener.onItemClick(index, items.get(index).name);
    }
}
