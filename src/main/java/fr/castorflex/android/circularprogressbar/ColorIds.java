package fr.castorflex.android.circularprogressbar;

/**
 * Holds the color id constant as a compile-time int.
 */
public final class ColorIds {
    public static final int cpb_default_color =  2131099721;
}
