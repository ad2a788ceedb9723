/*
 * Wraps the inflated alarm screen in an object whose fields point at its empty-state text,
 * floating action button, list and label. inflate builds the view tree and hands its root to bind.
 * bind resolves each required child by ID and fails with the name of the first one that is absent.
 * getRootView then returns the same root those fields were found under.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvodor.talking_clock.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class AlarmBinding {
    private final RelativeLayout rootView;

    public final TextView emptyView;

    public final FloatingActionButton fab;

    public final ListView listView;

    public final TextView labelText;

    private AlarmBinding(RelativeLayout rootView, TextView emptyView, FloatingActionButton fab,
            ListView listView, TextView labelText) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.fab = fab;
        this.listView = listView;
        this.labelText = labelText;
    }

    public static AlarmBinding bind(View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name
        int id;
        // Every lookup sits inside this labeled block. A null result breaks out with id still set
        // to the failing ID, so the return is reached only when all four views exist.
        missingId: {
            id = android.R.id.empty;
            TextView emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.fab;
            FloatingActionButton fab = rootView.findViewById(id);
            if (fab == null) {
                break missingId;
            }

            id = android.R.id.list;
            ListView listView = rootView.findViewById(id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.textview_lable;
            TextView labelText = rootView.findViewById(id);
            if (labelText == null) {
                break missingId;
            }

            // The root is cast only after every child has been found, so a root that is not a
            // RelativeLayout throws ClassCastException here.
            return new AlarmBinding((RelativeLayout) rootView, emptyView, fab, listView,
                    labelText);
        }
        // Reached only through a break. getResourceName turns the numeric ID into its
        // package:type/entry name, so a missing fab gives a message ending in id/fab.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static AlarmBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlarmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
        boolean attachToParent) {
        // attachToRoot is false, so a non-null parent only supplies layout params for the root.
        // Attaching is left to the addView below.
        @NonNull View root = inflater.inflate(R.layout.activity_alarm, parent, false);
        if (attachToParent) {
            parent.addView(root);

        }
        // bind runs after the optional addView, so the root is already in parent when the child
        // lookups run.
        return bind(root);
    }

    @NonNull
    public RelativeLayout getRootView() {
        return rootView;
    }
}
