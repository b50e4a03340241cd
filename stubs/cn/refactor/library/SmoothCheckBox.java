// Stand-in for cn.refactor.library.SmoothCheckBox (an animated check box, not served by the registry): a plain CheckBox.
package cn.refactor.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SmoothCheckBox extends CheckBox {

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
