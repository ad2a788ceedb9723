/*
 * Holds typed references to the views of the main_activity layout, whose root is a FrameLayout.
 * Callers either inflate the layout through one of the two inflate methods or pass an existing
 * tree to bind; both paths end in bind. bind looks up nine ids in a fixed order and builds the
 * binding only when each is present. A missing view is reported by its resource name in a
 * NullPointerException, and a view of the wrong type fails its cast.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.zenvodor.talking_clock.R;
import com.google.android.gms.ads.AdView;
import com.rd.PageIndicatorView;

public final class MainActivityBinding {

    /**
     * The root passed to bind, cast to FrameLayout only at construction. Unlike the other fields,
     * it is not looked up by id.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AdView adView2;

    /**
     * Kept as a plain View, so its lookup needs no cast and accepts any view type under
     * ad_view_border; emptyView works the same way.
     */
    @NonNull
    public final View adViewBorder;

    @NonNull
    public final AppCompatImageView drawerHam;

    @NonNull
    public final View emptyView;

    @NonNull
    public final FrameLayout frameBanner;

    @NonNull
    public final PageIndicatorView pageIndicatorView;

    @NonNull
    public final ViewPager pager;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final AppCompatImageView settings;

    private MainActivityBinding(@NonNull FrameLayout rootView,
                                @NonNull AdView adView2,
                                @NonNull View adViewBorder,
                                @NonNull AppCompatImageView drawerHam,
                                @NonNull View emptyView,
                                @NonNull FrameLayout frameBanner,
                                @NonNull PageIndicatorView pageIndicatorView,
                                @NonNull ViewPager pager,
                                @NonNull RelativeLayout relativeLayout,
                                @NonNull AppCompatImageView settings) {
        this.rootView = rootView;
        this.adView2 = adView2;
        this.adViewBorder = adViewBorder;
        this.drawerHam = drawerHam;
        this.emptyView = emptyView;
        this.frameBanner = frameBanner;
        this.pageIndicatorView = pageIndicatorView;
        this.pager = pager;
        this.relativeLayout = relativeLayout;
        this.settings = settings;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a parent and is not
     * attached anywhere.
     */
    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, since addView is called on it
     * otherwise. Inflating with attachToRoot false keeps the returned View the layout root.
     */
    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.main_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainActivityBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // A null lookup breaks out to the code after this block, with id naming the failed view.
        // The adView2 check runs first, so adView2 is the one reported if several views are
        // missing.
        missingId: {
            id = R.id.adView2;
            AdView adView2 = (AdView) rootView.findViewById(id);
            if (adView2 == null) {
                break missingId;
            }

            id = R.id.ad_view_border;
            View adViewBorder = rootView.findViewById(id);
            if (adViewBorder == null) {
                break missingId;
            }

            id = R.id.drawer_ham;
            AppCompatImageView drawerHam = (AppCompatImageView) rootView.findViewById(id);
            if (drawerHam == null) {
                break missingId;
            }

            id = R.id.empty_view;
            View emptyView = rootView.findViewById(id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.frame_banner;
            FrameLayout frameBanner = (FrameLayout) rootView.findViewById(id);
            if (frameBanner == null) {
                break missingId;
            }

            id = R.id.pageIndicatorView;
            PageIndicatorView pageIndicatorView = (PageIndicatorView) rootView.findViewById(id);
            if (pageIndicatorView == null) {
                break missingId;
            }

            id = R.id.pager;
            ViewPager pager = (ViewPager) rootView.findViewById(id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.relative_layout;
            RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(id);
            if (relativeLayout == null) {
                break missingId;
            }

            id = R.id.settings;
            AppCompatImageView settings = (AppCompatImageView) rootView.findViewById(id);
            if (settings == null) {
                break missingId;
            }

            // The FrameLayout cast happens only here, after all nine lookups. A root of another
            // type therefore passes every lookup before it fails with ClassCastException.
            return new MainActivityBinding((FrameLayout) rootView, adView2, adViewBorder, drawerHam,
                    emptyView, frameBanner, pageIndicatorView, pager, relativeLayout, settings);
        }
        // getResourceName gives the package:type/entry name of the id that failed, so the
        // exception message identifies the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
