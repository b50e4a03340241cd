/*
 * Re-exports a color resource id from the generated R class as one constant.
 */
package fr.castorflex.android.circularprogressbar;

public final class ColorIds {
    public static final int cpb_default_color =  R.color.cpb_default_color;
}
