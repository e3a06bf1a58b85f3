/*
 * Shows a login web page in a WebView and hands the JWT that the page returns to ZohoDeskManager.
 * The page calls getJWT on the AndroidBridge JavaScript object; the fragment then passes the token
 * to registerUserWithJWT and pops itself off the back stack. The activity is locked to landscape
 * when the view is created.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.cc5.R;

public class LoginFragment extends Fragment {
    // WebView component
    private WebView webView;
    /**
     * Loaded each time the view is created; with LOAD_CACHE_ELSE_NETWORK, a cached copy is shown
     * whenever one exists.
     */
    private final String baseUrl = "https://203.0.113.1:3000/";

    /**
     * Passing the layout to the Fragment constructor lets the framework inflate login_fragment
     * without an onCreateView override.
     */
    public LoginFragment() {
        super(R.layout.login_fragment);  // Set the layout for the fragment
    }

    /**
     * The layout must contain loginwebview, because onViewCreated calls loadUrl on webView without
     * checking it for null.
     */
    private void SetWebViewSettings(View view) {
        webView = view.findViewById(R.id.loginwebview);
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);
            // Cached resources are used whenever present, even expired ones, and the network only
            // when nothing is cached.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.setVerticalScrollBarEnabled(false);

            // Add a JavaScript interface to catch the JWT token
            webView.addJavascriptInterface(new WebAppInterface(), "AndroidBridge");
        }
    }

    private class WebAppInterface {
        @JavascriptInterface
        public void getJWT(String token) {
            // The page calls this on the WebView's bridge thread; the toast and the fragment change need the UI thread
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(getContext(), "Received token: " + token, Toast.LENGTH_LONG).show();
                // Use the received token as needed
                ZohoDeskManager.getInstance().registerUserWithJWT(token);
                // Close the fragment
                closeFragment();
            });
        }
    }

    /**
     * Removes the top back stack entry, which is this fragment when showLoginFragment put it
     * there.
     */
    private void closeFragment() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Initialize WebView settings and load the sign-up URL
        SetWebViewSettings(view);
        webView.loadUrl(baseUrl);

        // Initialize the close button and set its click listener
        ImageView closeButton = view.findViewById(R.id.btn_to_game);
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> {
                // With a back stack entry, going back shows the previous screen; with none,
                // nothing lies under this fragment, so the activity is finished.
                if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragmentManager().popBackStack();
                } else {
                    requireActivity().finish();
                }
            });
        }
    }
}
