// Stand-in for the page indicator library's view (served nowhere here): a plain, empty view that
// the main layout can hold; nothing in the app sets its count or selection.
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
