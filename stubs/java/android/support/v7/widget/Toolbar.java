// Stand-in for android.support.v7.widget.Toolbar (appcompat, not served here): a thin subclass of
// the platform's android.widget.Toolbar, inflatable from a layout.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
