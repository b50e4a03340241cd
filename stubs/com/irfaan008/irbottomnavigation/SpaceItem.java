// Stand-in for com.irfaan008.irbottomnavigation.SpaceItem (not served by the registry): one tab of the bottom bar.
package com.irfaan008.irbottomnavigation;

public class SpaceItem {

    String name;
    int icon;

    public SpaceItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
