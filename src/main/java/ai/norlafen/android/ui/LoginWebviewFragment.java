/*
 * Hosts the sign-in service's web page in a WebView and turns the page's JavaScript messages into
 * app logins and logouts. onCreateView configures the WebView, installs a WebAppInterface bridge
 * named Android, limits navigation and media permission requests to the sign-in page's origin, and
 * after one second loads either the logout or the sign-in URL. The bridge posts login messages to
 * the web-view login endpoint and stores a successful response encrypted, or clears local login
 * data and reports back through OneListener. Camera and microphone requests from the page wait in
 * myRequest until the runtime-permission launcher grants both.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.service.EventListener;
import ai.norlafen.android.service.OneListener;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.service.network.NetworkResponse;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.Util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class LoginWebviewFragment extends Fragment {

    private EventListener authEventListener = null;
    View view;
    private WebView webview = null;
    private Handler handler = null;
    Boolean isHardLoginStarted = false;
    private String lastUrl = "";
    private Button btnHardLogin;
    private ProgressBar progressBar;
    /**
     * Chooses which URL onCreateView loads first: the logout URL when true, the sign-in URL
     * otherwise.
     */
    private boolean fromLogout = false;
    private OneListener oneListener;

    public LoginWebviewFragment(EventListener listener, boolean fromLogout) {
        authEventListener = listener;
        this.fromLogout = fromLogout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_login_webview, container, false);
        btnHardLogin = view.findViewById(R.id.btnHardLogin);
        webview = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
        setUpWebViewDefaults(webview);
        // The bar stays visible until the first page finishes loading.
        setProgressBarStatus(progressBar, true);

        // Translates bridge results: "logout" reloads the logout URL after one second and "cancel"
        // reports onLoginDone; matching ignores case and any other value does nothing. handler is
        // still null here but is assigned below, before the bridge is added and any page loads, so
        // it is set by the time a message arrives.
        oneListener = new OneListener() {
            @Override
            public void onMessage(String value) {
                if (value.equalsIgnoreCase("logout")) {
                    // Bridge methods run off the main thread, so the load is posted to handler,
                    // which belongs to the main looper.
                    handler.postDelayed(() -> {
                        webview.loadUrl(Constants.WinkLogoutUrl);
                    }, 1000);
                } else if (value.equalsIgnoreCase("cancel")) {
                    authEventListener.onLoginDone();
                }
            }
        };

        // A Handler built without a looper uses the current thread's, and onCreateView runs on the
        // main thread.
        handler = new Handler();
        // The page reaches this object as window.Android; it gets the application context plus
        // this fragment's listener, progress bar and OneListener.
        webview.addJavascriptInterface(new WebAppInterface(getActivity().getApplicationContext(), authEventListener, progressBar, oneListener), "Android");
        webview.setWebViewClient(new WebViewClient() {
            // Returning true cancels the navigation, so pages of other origins never load;
            // returning false lets the WebView load a page of the sign-in origin and shows the
            // progress bar until onPageFinished.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Pages of other sites are not loaded here, where the page can call the bridge.
                if (!isSignInPage(request.getUrl())) {
                    return true;
                }
                setProgressBarStatus(progressBar, true);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished page whose URL contains "winklogout" is followed one second later
                // by the sign-in page, so a logout flow ends on the sign-in form.
                if(url.indexOf("winklogout")>-1){
                    handler.postDelayed(() -> {
                    webview.loadUrl(Constants.uRLwinkLogin);
                    }, 1000);
                }

                lastUrl = url;
                setProgressBarStatus(progressBar, false);
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            // grant permission for audio and camera to the sign-in service's pages only
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Requests from other origins are denied at once. An accepted request waits in
                // myRequest until the permission callback grants it, so a second request arriving
                // before that result replaces it.
                if (!isSignInPage(request.getOrigin())) {
                    request.deny();
                    return;
                }
                myRequest = request;
                permissionsList = new ArrayList<>();
                // Camera and microphone are both requested whatever the page asked for; the grant
                // later passes on only the resources the page requested.
                permissionsList.addAll(Arrays.asList(permissionsStr));
                askForPermissions(permissionsList);
            }
        });

        // The first page is loaded one second after the view is created, on the main thread
        // through handler.
        handler.postDelayed(() -> {
            webview.loadUrl(fromLogout?Constants.WinkLogoutUrl:Constants.uRLwinkLogin);
        }, 1000);

        btnHardLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isHardLoginStarted) {
                    isHardLoginStarted = true;
                }
            }
        });

        return view;
    }

    // variables for accepting permissions
    ArrayList<String> permissionsList;
    /**
     * Number of permissions in the last result that are denied and can no longer be asked for.
     */
    int permissionsCount = 0;
    String[] permissionsStr = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Registered in a field initializer because the fragment API requires activity-result
     * launchers to be registered before the fragment is created. Each result is sorted: a
     * permission that still warrants a rationale is asked again, one denied without a rationale
     * counts as blocked, and a granted one is neither. For example, camera granted and microphone
     * denied once re-asks the microphone; microphone denied permanently shows the Settings dialog;
     * both granted grants the pending web request.
     */
    ActivityResultLauncher<String[]> permissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> permissionsResult) {
            ArrayList<Boolean> inputs = new ArrayList<>(permissionsResult.values());
            permissionsList = new ArrayList<>();
            permissionsCount = 0;
            for (int i = 0; i < inputs.size(); i++) {
                if (shouldShowRequestPermissionRationale(permissionsStr[i])) {
                    permissionsList.add(permissionsStr[i]);
                } else if (!hasPermission(requireActivity(), permissionsStr[i])) {
                    permissionsCount++;
                }
            }
            if (permissionsList.size() > 0) {
                //Some permissions are denied and can be asked again.
                askForPermissions(permissionsList);
            } else if (permissionsCount > 0) {
                //Show alert dialog
                displayNeverAskAgainDialog();
            } else {
                //All permissions granted
                requireActivity().runOnUiThread(() -> {
                    // The grant runs on the UI thread and passes the resources the page asked for.
                    myRequest.grant(myRequest.getResources());
                });
            }
        }
    });

    private PermissionRequest myRequest;

    /**
     * Checks if a permission is granted or not.
     * It takes two parameters i.e. Context and permission name (as String)
     */
    private boolean hasPermission(Context context, String permissionStr) {
        return ContextCompat.checkSelfPermission(context, permissionStr) == PackageManager.PERMISSION_GRANTED;
    }

    // This method asks for permission
    private void askForPermissions(ArrayList<String> permission) {
        // launch needs an array; an empty list launches nothing and shows the Settings dialog
        // instead.
        String[] newPermissionStr = new String[permission.size()];
        for (int i = 0; i < newPermissionStr.length; i++) {
            newPermissionStr[i] = permission.get(i);
        }
        if (newPermissionStr.length > 0) {
            permissionsLauncher.launch(newPermissionStr);
        } else {
            //user has denied permission with never ask again so ask for permission manually
            displayNeverAskAgainDialog();
        }
    }

    // manually enable permission in case of permission denied with "never ask again"
    private void displayNeverAskAgainDialog() {
        // The dialog cannot be dismissed by back or outside taps; its positive button opens this
        // app's details page in system Settings through a package URI, and Cancel just closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
        dialog.setTitle("Permission required");
        dialog.setMessage("We need some permissions for performing necessary task. Please permit the permission through Settings screen.\n\nSelect Permissions -> Enable permission");
        dialog.setCancelable(false);
        dialog.setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("Cancel", null);
        dialog.show();
    }

    // create class to receive messages from javascript
    public static class WebAppInterface {
        Context mContext;
        /**
         * Blocks a second login post while one is running; a failure or a refused response clears
         * it, while a successful login leaves it set.
         */
        Boolean isLoginStarted = false;
        EventListener listener;
        ProgressBar progressBar;
        OneListener oneListener;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c, EventListener listener, ProgressBar progressBar, OneListener oneListener) {
            mContext = c;
            this.listener = listener;
            this.progressBar = progressBar;
            this.oneListener =oneListener;
        }


        /**
         * Receives a message from the web page
         */
        @JavascriptInterface
        public void sendMessage(String message) {
            // Messages are matched by substring and "logout" is checked before "oid", so a message
            // with both is a logout. With "success" as well, local login data is cleared and
            // OneListener reloads the logout page; without it OneListener reports onLoginDone. A
            // message containing neither word is ignored.
            if (message.indexOf("logout") > -1) {
                if (message.indexOf("success") > -1) {
                    Util.logout(mContext);
                    oneListener.onMessage("logout");
                } else {
                    oneListener.onMessage("cancel");
                }

            } else if (message.indexOf("oid") > -1) {
                login(message);
            }
        }

        private void login(String message) {
            // An empty message, or one arriving while a login is running, sends nothing.
            if (!TextUtils.isEmpty(message)) {
                if (!isLoginStarted) {
                    setProgressBarStatus(progressBar, true);
                    isLoginStarted = true;
                    NetworkCall networkCall = new NetworkCall();
                    // The page's message string is posted unchanged as the request body.
                    String url = Constants.uRLuserWebViewLogin;

                    networkCall.postCall(mContext, url, message, UserLoginGet.class.getName(), new NetworkResponse() {
                        @Override
                        public void onSuccess(JsonBase jsonBase) {
                            if (jsonBase == null) {
                                return;
                            }
                            Handler loggedInHandler = new Handler(Looper.getMainLooper());
                            loggedInHandler.post(() -> {
                                setProgressBarStatus(progressBar, false);
                                Gson gson = new Gson();
                                String jsonInString = gson.toJson(jsonBase);
                                Constants.userLoginGet = (UserLoginGet) jsonBase;
                                if (Constants.userLoginGet.getSuccess()) {
                                    // The Gson JSON of the full response is encrypted and saved as
                                    // the credentials before onLoginDone is called.
                                    String cipherText = EncryptionUtils.encrypt(mContext, jsonInString);
                                    Util.setLoginCredentials(mContext, cipherText);
                                    listener.onLoginDone();
                                } else {
                                    // Only the flag is cleared, with no message, so the page can
                                    // send another login.
                                    isLoginStarted = false;
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            isLoginStarted = false;
                            Toast.makeText(mContext, mContext.getString(R.string.invalid_login_details), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }
    }

    /**
     * Whether the url is on the sign-in service's origin (scheme, host and port of its sign-in page).
     */
    static boolean isSignInPage(Uri url) {
        Uri signIn = Uri.parse(Constants.uRLwinkLogin);
        return signIn.getScheme().equalsIgnoreCase(url.getScheme()) && signIn.getEncodedAuthority().equalsIgnoreCase(url.getEncodedAuthority());
    }

    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();
        // The WebView's default user agent is replaced by a fixed desktop Chrome string, so the
        // site sees a desktop browser.
        String userAgent="Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36";
        settings.setUserAgentString(userAgent);
        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        // Use WideViewport and Zoom out if there is no viewport defined
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Enable pinch to zoom without the zoom buttons
        settings.setBuiltInZoomControls(true);

        // Allow use of Local Storage
        settings.setDomStorageEnabled(true);

        // Hide the zoom controls
        settings.setDisplayZoomControls(false);

        // Enable remote debugging via chrome://inspect for debuggable builds
        if ((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // We set the WebViewClient to ensure links are consumed by the WebView rather than passed to a browser
        webView.setWebViewClient(new WebViewClient());
        // This method runs before onCreateView installs its own client, so the plain client set
        // above is replaced there and the origin check still applies. The webview field used here
        // is assigned before this method is called, so it is the same WebView as the parameter.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
    }

    /**
     * Posts a fixed oid body to the web-view login endpoint and stores a successful response the
     * same way the bridge does; a refused response does nothing, and a failure clears
     * isHardLoginStarted and shows a toast.
     */
    private void hardLogin() {
        NetworkCall networkCall = new NetworkCall();
        String url = Constants.uRLuserWebViewLogin;
        String json = "{\"oid\":\"YOUR_OID\"}";

        networkCall.postCall(requireContext(), url, json, UserLoginGet.class.getName(), new NetworkResponse() {
            @Override
            public void onSuccess(JsonBase jsonBase) {
                if (jsonBase == null) {
                    return;
                }
                Handler loggedInHandler = new Handler(Looper.getMainLooper());
                loggedInHandler.post(() -> {
                    Gson gson = new Gson();
                    String jsonInString = gson.toJson(jsonBase);
                    Constants.userLoginGet = (UserLoginGet) jsonBase;
                    if (Constants.userLoginGet.getSuccess()) {
                        String cipherText = EncryptionUtils.encrypt(requireContext(), jsonInString);
                        Util.setLoginCredentials(requireContext(), cipherText);
                        authEventListener.onLoginDone();
                    }
                });
            }

            @Override
            public void onFailed() {
                isHardLoginStarted = false;
                Toast.makeText(requireContext(), "Invalid login details", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Static so the bridge can use it without the fragment. The change is posted to the main
     * looper, so it may be called from any thread, and any exception, such as one from a null bar,
     * is swallowed.
     */
    public static void setProgressBarStatus(ProgressBar progress, Boolean isLoading) {
        Handler loggedInHandler = new Handler(Looper.getMainLooper());
        loggedInHandler.post(() -> {
            try {
                if (isLoading) {
                    progress.setVisibility(View.VISIBLE);
                } else {
                    progress.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // ignored
            }


        });
    }
}
