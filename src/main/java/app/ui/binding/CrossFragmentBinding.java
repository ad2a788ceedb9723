/*
 * Wraps the views of the fragment_cross layout in one object, with a typed, non-null field for
 * each, so callers reach them without repeated lookups. inflate builds the view tree from
 * R.layout.fragment_cross and hands it to bind. bind resolves every required id under the root in
 * a fixed order and calls the private constructor only once all of them are found. The first id
 * with no view stops the lookup and is reported by resource name in a NullPointerException, so a
 * partly filled binding is never returned. All fields are final and set once, so the object holds
 * nothing but these view references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.zenvodor.talking_clock.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class CrossFragmentBinding {

    /**
     * The view passed to bind. The same object is also stored in constraintLayout and returned by
     * getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Not looked up by id: bind casts the root itself to ConstraintLayout, so this field and
     * getRoot return the same instance.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    /**
     * Found under R.id.buyButtonId, whose spelling differs from the snake_case ids used for most
     * other fields.
     */
    @NonNull
    public final LinearLayout buyButton;

    @NonNull
    public final MaterialCardView cardImage;

    @NonNull
    public final Group group;

    @NonNull
    public final ImageView imageApp;

    @NonNull
    public final LinearLayout layoutBody;

    @NonNull
    public final MaterialCardView layoutClick;

    @NonNull
    public final LinearLayout layoutRating;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * ratingBar1 to ratingBar5 are five separate ImageView fields, each found under its own
     * rating_bar_N id.
     */
    @NonNull
    public final ImageView ratingBar1;

    @NonNull
    public final ImageView ratingBar2;

    @NonNull
    public final ImageView ratingBar3;

    @NonNull
    public final ImageView ratingBar4;

    @NonNull
    public final ImageView ratingBar5;

    @NonNull
    public final TextView specialOfferText;

    @NonNull
    public final TextView textDescription;

    @NonNull
    public final MaterialTextView textDownloads;

    @NonNull
    public final TextView textEarlyAccess;

    @NonNull
    public final MaterialTextView textTitle;

    /**
     * Private, so instances come only from bind, which has already checked that each view argument
     * is non-null.
     */
    private CrossFragmentBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull ConstraintLayout constraintLayout,
                                 @NonNull LinearLayout buyButton,
                                 @NonNull MaterialCardView cardImage,
                                 @NonNull Group group,
                                 @NonNull ImageView imageApp,
                                 @NonNull LinearLayout layoutBody,
                                 @NonNull MaterialCardView layoutClick,
                                 @NonNull LinearLayout layoutRating,
                                 @NonNull ProgressBar progressBar,
                                 @NonNull ImageView ratingBar1,
                                 @NonNull ImageView ratingBar2,
                                 @NonNull ImageView ratingBar3,
                                 @NonNull ImageView ratingBar4,
                                 @NonNull ImageView ratingBar5,
                                 @NonNull TextView specialOfferText,
                                 @NonNull TextView textDescription,
                                 @NonNull MaterialTextView textDownloads,
                                 @NonNull TextView textEarlyAccess,
                                 @NonNull MaterialTextView textTitle) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.buyButton = buyButton;
        this.cardImage = cardImage;
        this.group = group;
        this.imageApp = imageApp;
        this.layoutBody = layoutBody;
        this.layoutClick = layoutClick;
        this.layoutRating = layoutRating;
        this.progressBar = progressBar;
        this.ratingBar1 = ratingBar1;
        this.ratingBar2 = ratingBar2;
        this.ratingBar3 = ratingBar3;
        this.ratingBar4 = ratingBar4;
        this.ratingBar5 = ratingBar5;
        this.specialOfferText = specialOfferText;
        this.textDescription = textDescription;
        this.textDownloads = textDownloads;
        this.textEarlyAccess = textEarlyAccess;
        this.textTitle = textTitle;
    }

    /**
     * Returns the view bind received, the top of the tree whose descendants the other fields point
     * to.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, because addView is called on it
     * directly otherwise.
     */
    @NonNull
    public static CrossFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false means the returned View is always the layout's own
        // root, never parent. parent, when given, only supplies layout parameters; attaching is
        // done separately below.
        View root = inflater.inflate(R.layout.fragment_cross, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws ClassCastException if rootView is not a ConstraintLayout or a found view has another
     * type than its field. Throws NullPointerException naming the first id that has no view.
     */
    @NonNull
    public static CrossFragmentBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Each failed lookup breaks out of this labelled block to the error path after it.
        // Reaching the return inside means all eighteen lookups succeeded.
        missingId: {
            // The cast comes before any lookup, so a root of another type fails with
            // ClassCastException before any id is checked.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            // findViewById searches rootView and its descendants. The order of these lookups
            // decides which id is named when several are missing: if both group and text_title are
            // absent, the block stops at group and text_title is never checked.
            id = R.id.buyButtonId;
            LinearLayout buyButton = (LinearLayout) rootView.findViewById(id);
            if (buyButton == null) {
                break missingId;
            }

            id = R.id.card_image;
            MaterialCardView cardImage = (MaterialCardView) rootView.findViewById(id);
            if (cardImage == null) {
                break missingId;
            }

            id = R.id.group;
            Group group = (Group) rootView.findViewById(id);
            if (group == null) {
                break missingId;
            }

            id = R.id.image_app;
            ImageView imageApp = (ImageView) rootView.findViewById(id);
            if (imageApp == null) {
                break missingId;
            }

            id = R.id.layout_body;
            LinearLayout layoutBody = (LinearLayout) rootView.findViewById(id);
            if (layoutBody == null) {
                break missingId;
            }

            id = R.id.layout_click;
            MaterialCardView layoutClick = (MaterialCardView) rootView.findViewById(id);
            if (layoutClick == null) {
                break missingId;
            }

            id = R.id.layout_rating;
            LinearLayout layoutRating = (LinearLayout) rootView.findViewById(id);
            if (layoutRating == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.rating_bar_1;
            ImageView ratingBar1 = (ImageView) rootView.findViewById(id);
            if (ratingBar1 == null) {
                break missingId;
            }

            id = R.id.rating_bar_2;
            ImageView ratingBar2 = (ImageView) rootView.findViewById(id);
            if (ratingBar2 == null) {
                break missingId;
            }

            id = R.id.rating_bar_3;
            ImageView ratingBar3 = (ImageView) rootView.findViewById(id);
            if (ratingBar3 == null) {
                break missingId;
            }

            id = R.id.rating_bar_4;
            ImageView ratingBar4 = (ImageView) rootView.findViewById(id);
            if (ratingBar4 == null) {
                break missingId;
            }

            id = R.id.rating_bar_5;
            ImageView ratingBar5 = (ImageView) rootView.findViewById(id);
            if (ratingBar5 == null) {
                break missingId;
            }

            id = R.id.specialOfferText;
            TextView specialOfferText = (TextView) rootView.findViewById(id);
            if (specialOfferText == null) {
                break missingId;
            }

            id = R.id.text_description;
            TextView textDescription = (TextView) rootView.findViewById(id);
            if (textDescription == null) {
                break missingId;
            }

            id = R.id.text_downloads;
            MaterialTextView textDownloads = (MaterialTextView) rootView.findViewById(id);
            if (textDownloads == null) {
                break missingId;
            }

            id = R.id.text_early_access;
            TextView textEarlyAccess = (TextView) rootView.findViewById(id);
            if (textEarlyAccess == null) {
                break missingId;
            }

            id = R.id.text_title;
            MaterialTextView textTitle = (MaterialTextView) rootView.findViewById(id);
            if (textTitle == null) {
                break missingId;
            }

            // rootView is cast again here rather than reusing constraintLayout, but both refer to
            // the same object.
            return new CrossFragmentBinding((ConstraintLayout) rootView, constraintLayout, buyButton,
                    cardImage, group, imageApp, layoutBody, layoutClick, layoutRating, progressBar,
                    ratingBar1, ratingBar2, ratingBar3, ratingBar4, ratingBar5, specialOfferText,
                    textDescription, textDownloads, textEarlyAccess, textTitle);
        }
        // Reached only through a break, when id still holds the id whose lookup returned null.
        // getResourceName turns it into the package:type/entry form, for example a name ending in
        // id/card_image. It throws Resources.NotFoundException itself if the id is unknown to
        // rootView's resources.
        String missingId = rootView.getResources().getResourceName(id);
        // The error names the view the layout lacks, instead of letting a null field fail later at
        // some distant use.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
