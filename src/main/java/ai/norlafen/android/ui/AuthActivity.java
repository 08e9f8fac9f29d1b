/*
 * Hosts the app's screens in R.id.groupArea and serves as the EventListener for its fragments,
 * swapping in search, add, login-webview and registration fragments through loadFragment. On
 * creation it picks the login or the search screen from the stored login flag, and it shows the
 * top menus, footer and add button only when logged in. It also serves autofill: the static
 * methods wrap intents that start this activity with a dataset, or with hints and ids, in
 * PendingIntent senders. When the user picks an item, onItemSelection returns the authentication
 * result and finishes. A receiver for "CUSTOM_ACTION" hides the menus and shows the login web
 * view.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.service.NorlafenAutofillService;
import ai.norlafen.android.service.EventListener;
import ai.norlafen.android.service.FragmentCommunicator;
import ai.norlafen.android.utils.MyPreferences;
import ai.norlafen.android.utils.Util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.autofill.Dataset;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AuthActivity extends AppCompatActivity implements EventListener {

    private static final String EXTRA_AUTH_DATASETS = "auth_datasets";
    private static final String EXTRA_DATASET = "dataset";
    /**
     * Incremented for every IntentSender built, so each PendingIntent has its own request code.
     */
    private static int sPendingIntentId;
    AppCompatImageView topSearch, topAdd, topLogout;
    FragmentCommunicator fragmentCommunicator;
    public static final String EXTRA_FROM = "extra_fraom_service";
    private FloatingActionButton fabAddPassword;
    private ConstraintLayout footer;
    private LinearLayout llTopMenus;
    /**
     * Static and shared across the process: AddFragment reads it to prefill its URL field.
     */
    private static String packagename = "";
    private static final String EXTRA_HINTS = "hints";
    private static final String EXTRA_IDS = "ids";
    private BroadcastReceiver mReceiver = null;

    public static String getPackagename() {
        return packagename;
    }

    public static void setPackagename(String packagename) {
        AuthActivity.packagename = packagename;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Its fragments take this activity in their constructors, so none is restored from the saved
        // state: checkLoginStatus below loads the screen anew.
        super.onCreate(null);
        setContentView(R.layout.simple_service_auth_activity);
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("from") != null) {
            loadFragment(new SearchFragment(AuthActivity.this, false));
        }

        // A single instance is built here and reused by every "CUSTOM_ACTION" broadcast this
        // receiver handles.
        LoginWebviewFragment loginWebviewFragment = new LoginWebviewFragment(AuthActivity.this, true);
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() != null && intent.getAction().equals("CUSTOM_ACTION")) {
                        llTopMenus.setVisibility(View.GONE);
                        footer.setVisibility(View.GONE);
                        fabAddPassword.setVisibility(View.GONE);

                        loadFragment(loginWebviewFragment);
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter("CUSTOM_ACTION");
        // Registered here and again in onResume; onPause and onDestroy unregister it.
        registerReceiver(mReceiver, intentFilter);

        topSearch = findViewById(R.id.topsearch);
        topAdd = findViewById(R.id.topadd);
        topLogout = findViewById(R.id.toplogout);
        llTopMenus = findViewById(R.id.llTopMenus);
        footer = findViewById(R.id.footer);
        fabAddPassword = findViewById(R.id.fabAddPassword);
        // Runs after every view lookup above, because it changes the visibility of these views.
        checkLoginStatus(false);

        topLogout.setOnClickListener(v -> {
            llTopMenus.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
            fabAddPassword.setVisibility(View.GONE);

            loadFragment(new LoginWebviewFragment(AuthActivity.this, true));
        });
        topSearch.setOnClickListener(v -> loadFragment(new SearchFragment(AuthActivity.this, false)));
        topAdd.setOnClickListener(v -> loadFragment(new AddFragment(AuthActivity.this)));
        // When the current fragment has registered a communicator, the add event goes to it;
        // otherwise a new SearchFragment is opened in add mode.
        fabAddPassword.setOnClickListener(v -> {
            if (fragmentCommunicator != null)
                fragmentCommunicator.onAddPasswordEventCalled(true);
            else
                loadFragment(new SearchFragment(AuthActivity.this, true));
        });

        topSearch.setVisibility(View.VISIBLE);
        topLogout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the communicator first, so the add button falls back to a new SearchFragment until
     * the new fragment registers itself through onAddPasswordCalled. replace removes whatever
     * fragment groupArea held.
     */
    private void loadFragment(Fragment fragment) {
        this.fragmentCommunicator = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.groupArea, fragment);
        transaction.commit();
    }

    /**
     * Creates an {@link IntentSender} to start this activity for a dataset response.
     */
    public static IntentSender newIntentSenderForDataset(Context context, Dataset dataset) {
        return newIntentSender(context, dataset, null, null, false);
    }

    /**
     * Creates an {@link IntentSender} to start this activity for a fill response authentication.
     */
    public static IntentSender newIntentSenderForResponse(Context context, String[] hints,
                                                          AutofillId[] ids, boolean authDatasets) {
        return newIntentSender(context, null, hints, ids, authDatasets);
    }

    /**
     * A dataset takes precedence: with one, the hints, ids and authDatasets flag are not added to
     * the intent.
     */
    private static IntentSender newIntentSender(Context context, Dataset dataset, String[] hints,
                                                AutofillId[] ids, boolean authDatasets) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(EXTRA_FROM, "extra_from");
        Log.e("TeStk", "TEST");
        if (dataset != null) {
            intent.putExtra(EXTRA_DATASET, dataset);
        } else {
            intent.putExtra(AuthActivity.EXTRA_HINTS, hints);
            intent.putExtra(AuthActivity.EXTRA_IDS, ids);
            intent.putExtra(AuthActivity.EXTRA_AUTH_DATASETS, authDatasets);
        }
        final int flags;
        // From Android 12 a PendingIntent must state its mutability; mutable lets the autofill
        // framework add its extras to the intent. FLAG_CANCEL_CURRENT cancels any existing
        // matching PendingIntent before creating this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        // Use a unique id to make sure the PendingIntent is not cached...
        final int id = ++sPendingIntentId;
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                flags);
        return pendingIntent.getIntentSender();
    }

    @Override
    public void loadSearchScreen() {
        loadFragment(new SearchFragment(AuthActivity.this, false));
    }

    /**
     * Without hints, the activity was started for a dataset, and that dataset is returned
     * unchanged. Otherwise hints[i] is paired with ids[i] by index, so ids must hold at least as
     * many entries as hints, and a dataset is built for the picked username and password.
     */
    @Override
    public void onItemSelection(String username, String password) {
        final Intent intent = getIntent();
        final Intent reply = new Intent();

        String[] hints = intent.getStringArrayExtra(EXTRA_HINTS);
        if (hints == null) {
            // Started for a dataset's authentication: that dataset is the result.
            reply.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, (Dataset) intent.getParcelableExtra(EXTRA_DATASET));
            setResult(RESULT_OK, reply);
            finish();
            return;
        }

        Parcelable[] ids = intent.getParcelableArrayExtra(EXTRA_IDS);

        int size = hints.length;
        final ArrayMap<String, AutofillId> fieldsMap = new ArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            fieldsMap.put(hints[i], (AutofillId) ids[i]);
        }
        // getPackageName() here is this app's own package.
        final Dataset dataset = NorlafenAutofillService.newUnlockedDataset(fieldsMap, getPackageName(), username, password);

        reply.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, dataset);
        setResult(RESULT_OK, reply);
        finish();
    }

    /**
     * Logged in: the search fragment loads at once, and a worker thread shows the menus, footer
     * and add button on the UI thread one second later. Logged out: these are hidden, and the
     * login web view gets isRegister; every caller in this class passes false.
     */
    private void checkLoginStatus(boolean isRegister) {
        Util.hideKeyboard(AuthActivity.this);

        if (MyPreferences.getInstance(AuthActivity.this).getIsLoggedIn()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llTopMenus.setVisibility(View.VISIBLE);
                            footer.setVisibility(View.VISIBLE);
                            fabAddPassword.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();

            loadFragment(new SearchFragment(AuthActivity.this, false));
        } else {
            llTopMenus.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
            fabAddPassword.setVisibility(View.GONE);

            loadFragment(new LoginWebviewFragment(AuthActivity.this, isRegister));
        }
    }

    @Override
    public void onLoginDone() {
        checkLoginStatus(false);
    }

    @Override
    public void onStartRegistration() {
        loadFragment(new RegistrationFragment(AuthActivity.this));
    }

    @Override
    public void onRegistrationDone() {
        checkLoginStatus(false);
    }

    @Override
    public void onShowButton() {
        llTopMenus.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
        fabAddPassword.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLogout() {
        checkLoginStatus(false);
    }

    /**
     * The communicator stays in place until the next loadFragment clears it.
     */
    public void onAddPasswordCalled(FragmentCommunicator fragmentCommunicator) {
        this.fragmentCommunicator = fragmentCommunicator;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("CUSTOM_ACTION");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets onDestroy unregister again after onPause has done so.
            if (mReceiver != null) unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mReceiver != null) unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private EventListener getInstance() {
        return this;
    }
}
