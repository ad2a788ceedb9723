/*
 * Binds the setup_alarm layout, a LinearLayout root holding an ExtendedFloatingActionButton, a
 * ListView and a Toolbar. It offers the same inflate-then-bind path as the other bindings: lookups
 * run in order, and the first missing id ends bind with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenvodor.talking_clock.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class SetupAlarmBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under R.id.fab2, not an id named fab.
     */
    @NonNull
    public final ExtendedFloatingActionButton fab;

    @NonNull
    public final ListView list;

    @NonNull
    public final Toolbar toolbar;

    private SetupAlarmBinding(@NonNull LinearLayout rootView,
                              @NonNull ExtendedFloatingActionButton fab,
                              @NonNull ListView list,
                              @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.fab = fab;
        this.list = list;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SetupAlarmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies layout parameters only. The root is added by addView below, which requires a
     * non-null parent when attachToParent is true.
     */
    @NonNull
    public static SetupAlarmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.setup_alarm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetupAlarmBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.fab2;
            ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) rootView.findViewById(id);
            if (fab == null) {
                break missingId;
            }

            // Uses the platform id android.R.id.list rather than one from the app's R, so the
            // layout must declare the list with that id. If it is missing, getResourceName reports
            // it as android:id/list.
            id = android.R.id.list;
            ListView list = (ListView) rootView.findViewById(id);
            if (list == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = (Toolbar) rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all three lookups succeed.
            return new SetupAlarmBinding((LinearLayout) rootView, fab, list, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
