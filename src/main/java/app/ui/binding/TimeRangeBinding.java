/*
 * Binds an already built view tree whose root is a LinearLayout holding a from box, text and
 * spinner and a matching to box, text and spinner. Only bind is offered, so the caller must
 * inflate the layout or obtain the view elsewhere first. bind checks six ids in order and reports
 * the first missing one by resource name in a NullPointerException. A root that is not a
 * LinearLayout fails its cast instead.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenvodor.talking_clock.R;

public final class TimeRangeBinding {

    /**
     * Same object as timeRangeContainer, because bind stores the cast root in both.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout boxFrom;

    @NonNull
    public final LinearLayout boxTo;

    @NonNull
    public final TextView fromText;

    /**
     * Not found by id: it is the root itself, so getRoot and this field return one instance.
     */
    @NonNull
    public final LinearLayout timeRangeContainer;

    @NonNull
    public final Spinner timeFromSpinner;

    @NonNull
    public final Spinner timeToSpinner;

    @NonNull
    public final TextView toText;

    private TimeRangeBinding(@NonNull LinearLayout rootView,
                             @NonNull LinearLayout boxFrom,
                             @NonNull LinearLayout boxTo,
                             @NonNull TextView fromText,
                             @NonNull LinearLayout timeRangeContainer,
                             @NonNull Spinner timeFromSpinner,
                             @NonNull Spinner timeToSpinner,
                             @NonNull TextView toText) {
        this.rootView = rootView;
        this.boxFrom = boxFrom;
        this.boxTo = boxTo;
        this.fromText = fromText;
        this.timeRangeContainer = timeRangeContainer;
        this.timeFromSpinner = timeFromSpinner;
        this.timeToSpinner = timeToSpinner;
        this.toText = toText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must be a LinearLayout containing all six ids. Otherwise a ClassCastException, or a
     * NullPointerException naming the missing id, is thrown.
     */
    @NonNull
    public static TimeRangeBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.box_from;
            LinearLayout boxFrom = (LinearLayout) rootView.findViewById(id);
            if (boxFrom == null) {
                break missingId;
            }

            id = R.id.box_to;
            LinearLayout boxTo = (LinearLayout) rootView.findViewById(id);
            if (boxTo == null) {
                break missingId;
            }

            id = R.id.from_text;
            TextView fromText = (TextView) rootView.findViewById(id);
            if (fromText == null) {
                break missingId;
            }

            // The root cast sits between lookups, so a missing box_from, box_to or from_text is
            // reported before a root of the wrong type is noticed.
            LinearLayout timeRangeContainer = (LinearLayout) rootView;

            id = R.id.time_from_spinner;
            Spinner timeFromSpinner = (Spinner) rootView.findViewById(id);
            if (timeFromSpinner == null) {
                break missingId;
            }

            id = R.id.time_to_spinner;
            Spinner timeToSpinner = (Spinner) rootView.findViewById(id);
            if (timeToSpinner == null) {
                break missingId;
            }

            id = R.id.to_text;
            TextView toText = (TextView) rootView.findViewById(id);
            if (toText == null) {
                break missingId;
            }

            // timeRangeContainer is passed twice, once as the root and once as the field of the
            // same name.
            return new TimeRangeBinding(timeRangeContainer, boxFrom, boxTo, fromText,
                    timeRangeContainer, timeFromSpinner, timeToSpinner, toText);
        }
        // id is the last one assigned before the break. It is never the root's own id, since the
        // root needs no lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
