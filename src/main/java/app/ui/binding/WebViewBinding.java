/*
 * Binds a layout whose root is itself a WebView, so bind needs no child lookups: it checks the
 * root for null and casts it. inflate builds the layout first and then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvodor.talking_clock.R;

public final class WebViewBinding {
    private final WebView rootView;

    public final WebView webView;

    private WebViewBinding(WebView rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    public static WebViewBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root serves as both rootView and webView. A root of any other type throws
        // ClassCastException here rather than reporting a missing ID.
        WebView webView = (WebView) rootView;
        return new WebViewBinding(webView, webView);
    }

    public static WebViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebViewBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        @NonNull View root = inflater.inflate(R.layout.activity_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);

        }
        return bind(root);
    }

    @NonNull
    public WebView getRootView() {
        return rootView;
    }
}
