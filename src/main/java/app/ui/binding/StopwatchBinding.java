/*
 * Binds the stopwatch screen: inflate builds the layout, and bind collects its lap and start
 * buttons, nested layouts, scroll view, time display and label from the root. Lookups proceed one
 * at a time in a labeled block and stop at the first missing view, throwing with that view's
 * resource name. The root LinearLayout is stored twice, once as the private root returned by
 * getRootView and once as the public rootLayout field. Both refer to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvodor.talking_clock.R;
import com.google.android.material.button.MaterialButton;

public final class StopwatchBinding {
    private final LinearLayout rootView;

    /**
     * Typed as MaterialButton while the start button is a plain Button. findViewById's result is
     * cast to the declared type on assignment, so the layout must supply views of these types.
     */
    public final MaterialButton lapButton;

    public final Button startButton;

    public final LinearLayout layout;

    public final LinearLayout linearLayout;

    public final LinearLayout rootLayout;

    public final ScrollView scrollView;

    public final TextView stopwatchView;

    public final TextView labelText;

    private StopwatchBinding(LinearLayout rootView, MaterialButton lapButton, Button startButton,
            LinearLayout layout, LinearLayout linearLayout, LinearLayout rootLayout,
            ScrollView scrollView, TextView stopwatchView, TextView labelText) {
        this.rootView = rootView;
        this.lapButton = lapButton;
        this.startButton = startButton;
        this.layout = layout;
        this.linearLayout = linearLayout;
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.stopwatchView = stopwatchView;
        this.labelText = labelText;
    }

    public static StopwatchBinding bind(View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name
        int id;
        // Each failed lookup breaks out with id naming the absent view. The block ends in a
        // return, so the code after it runs only after a break.
        missingId: {
            id = R.id.btn_lap;
            MaterialButton lapButton = rootView.findViewById(id);
            if (lapButton == null) {
                break missingId;
            }

            id = R.id.btn_start;
            Button startButton = rootView.findViewById(id);
            if (startButton == null) {
                break missingId;
            }

            id = R.id.layout;
            LinearLayout layout = rootView.findViewById(id);
            if (layout == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = rootView.findViewById(id);
            if (linearLayout == null) {
                break missingId;
            }

            // the root view is also exposed as a field of its own
            LinearLayout rootLayout = (LinearLayout) rootView;

            // The cast above runs before this lookup. A root that is not a LinearLayout therefore
            // throws ClassCastException even if every later view exists.
            id = R.id.scrollView;
            ScrollView scrollView = rootView.findViewById(id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.stopwatch_view;
            TextView stopwatchView = rootView.findViewById(id);
            if (stopwatchView == null) {
                break missingId;
            }

            id = R.id.textview_lable;
            TextView labelText = rootView.findViewById(id);
            if (labelText == null) {
                break missingId;
            }

            // rootLayout fills both the rootView and the rootLayout parameters, so the two fields
            // always hold the same object.
            return new StopwatchBinding(rootLayout, lapButton, startButton, layout,
                    linearLayout, rootLayout, scrollView, stopwatchView, labelText);
        }
        // id still holds the failing ID. For example, after a null from the stopwatch_view lookup,
        // the message names stopwatch_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static StopwatchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StopwatchBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching, so parent only provides layout params. The
        // explicit addView below does the attaching.
        @NonNull View root = inflater.inflate(R.layout.activity_stopwatch, parent, false);
        if (attachToParent) {
            parent.addView(root);

        }
        // bind runs on the root after it has been attached, and its exceptions reach the caller
        // unchanged.
        return bind(root);
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }
}
