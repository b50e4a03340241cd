// Stand-in for com.irfaan008.irbottomnavigation.SpaceOnClickListener (not served by the registry): taps on the bottom bar.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
