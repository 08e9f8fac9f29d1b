/*
 * Shows a sign-in page in a WebView two seconds after the view is created, and lets the view
 * navigate only to sign-in pages. When a page finishes loading, it posts one login request; a
 * successful reply is encrypted and stored, and the listener is asked for the search screen one
 * second later. The isLoginStarted flag keeps to one request until a failure resets it, so the
 * next finished page can retry. The page can also call the "Android" bridge to ask for the search
 * screen. Pending posts are dropped when the view is destroyed.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.service.EventListener;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.service.network.NetworkResponse;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.Util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

public class AuthFragment extends Fragment {

    View view;
    private WebView webview = null;
    private Handler handler = null;
    private EventListener authEventListener;
    private boolean isLoginStarted = false;

    public AuthFragment(@NonNull EventListener authEventListener) {
        this.authEventListener = authEventListener;
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_auth, container, false);
        webview = view.findViewById(R.id.webviewnative);
        handler = new Handler();
        webview.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; AS; rv:11.0) like Gecko");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webview.getSettings().setSupportMultipleWindows(false);
        webview.getSettings().setSupportZoom(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        // Pages can call sendMessage through the object registered as "Android".
        webview.addJavascriptInterface(new WebAppInterface(getActivity().getApplicationContext(), authEventListener), "Android");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages of other sites are not loaded here, where the page can call the bridge.
                if (LoginWebviewFragment.isSignInPage(Uri.parse(url))) {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from loading anything by itself: sign-in pages
                // are loaded explicitly and all others are dropped.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // One login for the whole sign-in flow, however many pages it passes through.
                if (isLoginStarted) {
                    return;
                }
                isLoginStarted = true;
                NetworkCall networkCall = new NetworkCall();
                networkCall.postCall(requireContext(), Constants.uRLuserLoginGet, "{\"oid\": \"user@mail.example\"}", UserLoginGet.class.getName(), new NetworkResponse() {
                    @Override
                    public void onSuccess(JsonBase response) {
                        // The search screen is loaded after the delay whether or not the reply
                        // reports success; only a successful reply is stored.
                        Constants.userLoginGet = (UserLoginGet) response;
                        if (Constants.userLoginGet.getSuccess()) {
                            Util.setLoginCredentials(requireContext(), EncryptionUtils.encrypt(requireContext(), new Gson().toJson(response)));
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                authEventListener.loadSearchScreen();
                            }
                        }, 1000);
                    }

                    @Override
                    public void onFailed() {
                        // Clearing the flag lets the next finished page start a new login.
                        isLoginStarted = false;
                        Toast.makeText(requireContext(), getString(R.string.invalid_login_details), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl(Constants.uRLwinkLogin);
            }
        }, 2000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending page load and navigation posts, so they don't run against a destroyed
        // view.
        handler.removeCallbacksAndMessages(null);
    }

    public class WebAppInterface {
        Context mContext;
        EventListener listener;

        WebAppInterface(Context c, @NonNull EventListener listener) {
            mContext = c;
            this.listener = listener;
        }

        /**
         * Whatever message the page sends, the listener is asked to show the search screen.
         */
        @JavascriptInterface
        public void sendMessage(String message) {
            listener.loadSearchScreen();
        }
    }
}
