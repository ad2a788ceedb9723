/*
 * Binds the settings screen layout. inflate builds the view tree, and bind resolves every required
 * child under its root: an ad view and its border, from/to boxes, buttons and texts, two images, a
 * spinner, a switch, a group of minute radio buttons and a nested time-range layout. Lookups run
 * in a fixed order inside one labeled block, and the first absent view aborts binding with an
 * exception naming its ID. The resulting object holds only final references, so callers read the
 * views from its public fields and reach the root through getRootView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvodor.talking_clock.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class SettingsBinding {
    /**
     * Kept private and handed out through getRootView, which types it as ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final AdView adView;

    public final View adViewBorder;

    public final LinearLayout boxTo;

    public final LinearLayout boxFrom;

    public final View emptyView;

    public final Button fromButton;

    public final TextView fromText;

    public final ImageView spinnerImage;

    public final ImageView volumeImage;

    /**
     * Holds a nested binding rather than a view; it is built from the included time-range layout's
     * root.
     */
    public final TimeRangeBinding sleepTimeLayout;

    public final MaterialRadioButton minute0Radio;

    public final MaterialRadioButton minute15Radio;

    public final MaterialRadioButton minute180Radio;

    public final MaterialRadioButton minute30Radio;

    public final MaterialRadioButton minute360Radio;

    public final MaterialRadioButton minute60Radio;

    public final RadioGroup radioGroup;

    public final Button saveButton;

    public final TextView sleepModeGoneText;

    public final AppCompatSpinner speakingSpinner;

    public final SwitchMaterial switchItem;

    public final TextView labelText;

    public final Button toButton;

    public final TextView toText;

    /**
     * Parameters are positional and many share a type, such as six MaterialRadioButton, four
     * TextView and three Button arguments. bind must pass them in this same order, because
     * swapping two of one type still compiles.
     */
    private SettingsBinding(ConstraintLayout rootView, AdView adView, View adViewBorder,
            LinearLayout boxTo, LinearLayout boxFrom, View emptyView, Button fromButton,
            TextView fromText, ImageView spinnerImage, ImageView volumeImage,
            TimeRangeBinding sleepTimeLayout, MaterialRadioButton minute0Radio,
            MaterialRadioButton minute15Radio, MaterialRadioButton minute180Radio,
            MaterialRadioButton minute30Radio, MaterialRadioButton minute360Radio,
            MaterialRadioButton minute60Radio, RadioGroup radioGroup, Button saveButton,
            TextView sleepModeGoneText, AppCompatSpinner speakingSpinner, SwitchMaterial switchItem,
            TextView labelText, Button toButton, TextView toText) {
        this.rootView = rootView;
        this.adView = adView;
        this.adViewBorder = adViewBorder;
        this.boxTo = boxTo;
        this.boxFrom = boxFrom;
        this.emptyView = emptyView;
        this.fromButton = fromButton;
        this.fromText = fromText;
        this.spinnerImage = spinnerImage;
        this.volumeImage = volumeImage;
        this.sleepTimeLayout = sleepTimeLayout;
        this.minute0Radio = minute0Radio;
        this.minute15Radio = minute15Radio;
        this.minute180Radio = minute180Radio;
        this.minute30Radio = minute30Radio;
        this.minute360Radio = minute360Radio;
        this.minute60Radio = minute60Radio;
        this.radioGroup = radioGroup;
        this.saveButton = saveButton;
        this.sleepModeGoneText = sleepModeGoneText;
        this.speakingSpinner = speakingSpinner;
        this.switchItem = switchItem;
        this.labelText = labelText;
        this.toButton = toButton;
        this.toText = toText;
    }

    public static SettingsBinding bind(View rootView) {
        // id holds the view being looked up, so a missing one can be reported by name
        int id;
        // A null from any findViewById leaves the labeled block with id still naming that view.
        // Only a full pass reaches the return, so no partly filled binding is ever built.
        missingId: {
            id = R.id.adView2;
            AdView adView = rootView.findViewById(id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.ad_view_border;
            View adViewBorder = rootView.findViewById(id);
            if (adViewBorder == null) {
                break missingId;
            }

            // The view stored as boxTo is found under the box_2 ID, so a layout edit must keep
            // that ID or this lookup breaks out.
            id = R.id.box_2;
            LinearLayout boxTo = rootView.findViewById(id);
            if (boxTo == null) {
                break missingId;
            }

            id = R.id.box_from;
            LinearLayout boxFrom = rootView.findViewById(id);
            if (boxFrom == null) {
                break missingId;
            }

            id = R.id.empty_view;
            View emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.from;
            Button fromButton = rootView.findViewById(id);
            if (fromButton == null) {
                break missingId;
            }

            id = R.id.from_text;
            TextView fromText = rootView.findViewById(id);
            if (fromText == null) {
                break missingId;
            }

            id = R.id.image_spinner;
            ImageView spinnerImage = rootView.findViewById(id);
            if (spinnerImage == null) {
                break missingId;
            }

            id = R.id.img_volume;
            ImageView volumeImage = rootView.findViewById(id);
            if (volumeImage == null) {
                break missingId;
            }

            // Only the included layout's root is null-checked at this point; its own children are
            // not looked up here.
            id = R.id.layout_sleep_time;
            View sleepTimeLayout = rootView.findViewById(id);
            if (sleepTimeLayout == null) {
                break missingId;
            }
            // id is not updated for this call, so the error path below covers only the included
            // view itself being absent. Anything TimeRangeBinding.bind throws propagates
            // unchanged.
            TimeRangeBinding binding_sleepTimeLayout = TimeRangeBinding.bind(sleepTimeLayout);

            // The minute radio buttons are looked up in the order 0, 15, 180, 30, 360, 60, and the
            // constructor expects them in that same order.
            id = R.id.minute0;
            MaterialRadioButton minute0Radio = rootView.findViewById(id);
            if (minute0Radio == null) {
                break missingId;
            }

            id = R.id.minute15;
            MaterialRadioButton minute15Radio = rootView.findViewById(id);
            if (minute15Radio == null) {
                break missingId;
            }

            id = R.id.minute180;
            MaterialRadioButton minute180Radio = rootView.findViewById(id);
            if (minute180Radio == null) {
                break missingId;
            }

            id = R.id.minute30;
            MaterialRadioButton minute30Radio = rootView.findViewById(id);
            if (minute30Radio == null) {
                break missingId;
            }

            id = R.id.minute360;
            MaterialRadioButton minute360Radio = rootView.findViewById(id);
            if (minute360Radio == null) {
                break missingId;
            }

            id = R.id.minute60;
            MaterialRadioButton minute60Radio = rootView.findViewById(id);
            if (minute60Radio == null) {
                break missingId;
            }

            // findViewById searches the whole subtree from the root. The button lookups above
            // therefore succeed wherever the buttons sit, whether or not they are inside this
            // group.
            id = R.id.radioGroup;
            RadioGroup radioGroup = rootView.findViewById(id);
            if (radioGroup == null) {
                break missingId;
            }

            id = R.id.save;
            Button saveButton = rootView.findViewById(id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.sleep_mode_gone_text;
            TextView sleepModeGoneText = rootView.findViewById(id);
            if (sleepModeGoneText == null) {
                break missingId;
            }

            id = R.id.speakingSpinner;
            AppCompatSpinner speakingSpinner = rootView.findViewById(id);
            if (speakingSpinner == null) {
                break missingId;
            }

            id = R.id.switch_item;
            SwitchMaterial switchItem = rootView.findViewById(id);
            if (switchItem == null) {
                break missingId;
            }

            // The same textview_lable ID appears in the other screens' bindings. That works
            // because each bind searches only the root it is given.
            id = R.id.textview_lable;
            TextView labelText = rootView.findViewById(id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.to;
            Button toButton = rootView.findViewById(id);
            if (toButton == null) {
                break missingId;
            }

            id = R.id.to_text;
            TextView toText = rootView.findViewById(id);
            if (toText == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout only after all lookups succeed, so any other
            // root type throws ClassCastException at this point.
            return new SettingsBinding((ConstraintLayout) rootView, adView, adViewBorder, boxTo,
                    boxFrom, emptyView, fromButton, fromText, spinnerImage, volumeImage,
                    binding_sleepTimeLayout, minute0Radio, minute15Radio, minute180Radio,
                    minute30Radio, minute360Radio, minute60Radio, radioGroup, saveButton,
                    sleepModeGoneText, speakingSpinner, switchItem, labelText, toButton, toText);
        }
        // Reached only via a break, so id holds the ID of the first missing view. getResourceName
        // renders it as a package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static SettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflater uses parent only to create layout params for the
        // root. Attaching happens below when requested.
        @NonNull View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            // Attachment happens before bind, so the root is already in parent when the child
            // lookups run.
            parent.addView(root);

        }
        // Any exception thrown by bind propagates to the caller of inflate.
        return bind(root);
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }
}
