/*
 * An Android autofill service that offers stored credentials and saves new ones. For each fill
 * request, the service walks the screen's view tree and builds a map from normalized hints (such
 * as email and password) to autofill ids. It matches the stored credentials against the requesting
 * app's package name and returns datasets plus a vault entry that opens AuthActivity. For a save
 * request, it reads the typed username and password and posts a create or update call on a worker
 * thread. Several instance flags and static fields carry state between the traversal helpers and
 * across requests, so the order of calls matters.
 */
package ai.norlafen.android.service;

import ai.norlafen.android.R;
import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.AppPackage;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserCredentialCreate;
import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.model.UserCredentialGet.Datum;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.service.network.NetworkResponse;
import ai.norlafen.android.ui.AuthActivity;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.MyPreferences;
import ai.norlafen.android.utils.RSA;
import ai.norlafen.android.utils.Util;

import android.app.assist.AssistStructure;
import android.app.assist.AssistStructure.ViewNode;
import android.app.assist.AssistStructure.WindowNode;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveInfo;
import android.service.autofill.SaveRequest;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillValue;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every fill and save request. The hint flags and lists it holds therefore
 * keep their values from one request to the next.
 */
public class NorlafenAutofillService extends AutofillService {
    /**
     * Map keys used for EditText nodes that have no hint and are classified by their content
     * description or by their position after a username field.
     */
    public static final String AUTOFILL_HINT_CUSTOM_PASSWORD = "customPassword";
    public static final String AUTOFILL_HINT_CUSTOM_EMAIL = "customEmail";
    /**
     * Recognized only by getHintType, where it counts as a username-type hint.
     */
    public static final String AUTOFILL_HINT_CUSTOM_EMAIL_1 = "E-mail";
    public static final String AUTOFILL_HINT_EMAIL = "email";
    private static final String TAG = "DebugService";
    private static final String SAVE_TYPE_KEY = "saveType";
    /**
     * Credentials offered and compared against by this instance. onFillRequest sets it to the same
     * list object as mainPasswordList, or to an empty list when logged out.
     */
    public List<Datum> dataList = new ArrayList<>();
    /**
     * Static, so every instance shares it. checkAppSessions reloads it from preferences.
     */
    public static List<Datum> mainPasswordList = new ArrayList<>();
    /**
     * Package name of the app in the most recent fill request. createDataset reads it to match
     * credentials, and it is also handed to AuthActivity.
     */
    public static String packageNames = "";
    /**
     * Traversal state shared by addAutofillableFields and getHintType. A username-type hint sets
     * it to true. Credit card and address hints set it back to false.
     */
    boolean isUsernameOrEmailHintDetected = false;
    boolean isCustomPasswordHintDetected = false;
    /**
     * Posts toasts from worker threads back to the thread that ran onCreate.
     */
    private Handler handler;
    /**
     * Counts posts in the current app-session retry chain. It is reset to 0 when a post succeeds
     * or when retries run out.
     */
    int appSessionApiCount = 0 ;
    @Override
    public void onCreate() {
        super.onCreate();
        // The no-argument Handler binds to the looper of the calling thread, which for onCreate is
        // the main thread.
        this.handler = new Handler();
    }

    @Override
    public void onConnected() {
        super.onConnected();
    }


    public static String getDomain(String url) {
        if (url.startsWith("https://")) {
            url = url.substring("https://".length());
        }
        String[] parts = url.split("\\.");
        if (parts.length > 2) {
            String domain = parts[parts.length - 2];
            System.out.println("Domain: " + domain);
            return domain;
        } else if (parts.length == 2) {
            String domain = parts[0] + "." + parts[1];
            System.out.println("Domain: " + domain);
            return domain;
        }
        return url;
    }

    /**
     * Answers a fill request by returning datasets for the detected fields, or by returning null
     * when nothing fits. The callback is always called exactly once, either at the empty-fields
     * early return or at the end.
     */
    @Override
    public void onFillRequest(FillRequest request, CancellationSignal cancellationSignal, FillCallback callback) {
        // When logged out, both lists are replaced by new empty lists, so only the vault entry can
        // be offered.
        if (!MyPreferences.getInstance(this).getIsLoggedIn()) {
            dataList = new ArrayList<>();
            mainPasswordList = new ArrayList<>();
        } else {
            // Both fields now refer to the same list object.
            dataList = mainPasswordList = MyPreferences.getInstance(this).getUserObject();
        }

        FillResponse response = null;
        List<FillContext> fillContexts = request.getFillContexts();
        // The last fill context holds the most recent snapshot of the screen.
        AssistStructure structure = fillContexts.get(fillContexts.size() - 1).getStructure();
        packageNames = structure.getActivityComponent().getPackageName();
        AuthActivity.setPackagename(packageNames);
        // parseStructure calls getHintType, which changes the hint flags. The flags set during
        // this parse carry into later requests.
        ParsedStructure parsed = parseStructure(request);

        // Returning null tells the framework that this service has nothing to offer for the
        // screen.
        if (parsed.fields.isEmpty()) {
            callback.onSuccess(null);
            return;
        }
        String packageNames = structure.getActivityComponent().getPackageName();
        // The fields are handled only when the screen has a single field or includes a password
        // field. Otherwise the response stays null.
        if (isAllow(parsed.fields.entrySet())) {
            for (Map.Entry<String, AutofillId> entry : parsed.fields.entrySet()) {
                if (entry.getKey() == "email") {
                    // The save prompt tracks username and password by default. Packages whose
                    // names contain the middle substring track only the password.
                    if (dataList != null && dataList.size() > 0) {

                        if (packageNames.contains("amazon") || packageNames.contains("netflix") || packageNames.contains("twitter")) {
                            if (packageNames.contains("twitter")) {
                                response = createDataset(NorlafenAutofillService.this, parsed.fields,
                                        setSaveCredentialPrompt(new AutofillId[]{parsed.usernameId, parsed.passwordId}), callback);

                            } else if (packageNames.contains("amazon")) {
                                response = createDataset(NorlafenAutofillService.this, parsed.fields,
                                        setSaveCredentialPrompt(new AutofillId[]{parsed.passwordId}), callback);
                            } else {
                                response = createDataset(NorlafenAutofillService.this, parsed.fields,
                                        setSaveCredentialPrompt(new AutofillId[]{parsed.usernameId, parsed.passwordId}), callback);
                            }
                        } else {
                            response = createDataset(NorlafenAutofillService.this, parsed.fields,
                                    setSaveCredentialPrompt(new AutofillId[]{parsed.usernameId, parsed.passwordId}), callback);
                        }
                    } else {
                       // With no stored credentials, the save prompt tracks only the password id.
                       // Any exception here leaves the response null.
                       try {
                           response = createDataset(NorlafenAutofillService.this, parsed.fields,
                                   setSaveCredentialPrompt(new AutofillId[]{parsed.passwordId}), callback);
                       }catch (Exception e)
                       {}
                    }

                }
            }
        }
        // This runs for every request that reaches this point, whether or not a response was
        // built. It is throttled per package inside checkAppSessions.
        checkAppSessions(packageNames);
        callback.onSuccess(response);
    }

    /**
     * Returns true for a lone field of any kind, or when any key matches the password hint,
     * ignoring case.
     */
    public boolean isAllow(Set<Map.Entry<String, AutofillId>> set) {
        if (set.size() == 1) {
            return true;
        } else {
            for (Map.Entry<String, AutofillId> entry : set) {
                if (entry.getKey().equalsIgnoreCase(View.AUTOFILL_HINT_PASSWORD)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * If the tree walk throws, the error is logged and an empty map is returned. The caller then
     * treats the screen as having nothing to fill.
     */
    public ArrayMap<String, AutofillId> getFields(FillRequest request) {
        AssistStructure structure = getLatestAssistStructure(request);
        ArrayMap<String, AutofillId> fields = new ArrayMap<>();
        try {
            fields = getAutofillableFields(structure);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fields;
    }

    /**
     * Collects the hinted fields and picks out the username and password ids. It also ORs every
     * field's SaveInfo type bit into saveTypes, starting from any value already stored in the
     * client state.
     */
    public ParsedStructure parseStructure(FillRequest request) {
        ParsedStructure parsed = new ParsedStructure();
        Bundle data = request.getClientState();
        int saveTypes = 0;
        if (data != null) {
            saveTypes = data.getInt(SAVE_TYPE_KEY, 0);
        }
        parsed.fields = getFields(request);
        if (parsed.fields.isEmpty()) {
            return parsed;
        }
        // The map is walked in index order, and a later field of the same type replaces an earlier
        // one. For example, keys email and customEmail would both be username type, so the id that
        // comes later is kept.
        for (int i = 0; i < parsed.fields.size(); i++) {
            int type = getHintType(parsed.fields.keyAt(i));
            saveTypes |= type;
            switch (type) {
                case SaveInfo.SAVE_DATA_TYPE_USERNAME:
                    parsed.usernameId = parsed.fields.valueAt(i);
                    break;
                case SaveInfo.SAVE_DATA_TYPE_PASSWORD:
                    parsed.passwordId = parsed.fields.valueAt(i);
                    break;
            }
        }

        if (data == null) {
            data = new Bundle();
        }
        // The accumulated bits are written into the client-state bundle, or into a new bundle when
        // the request had none.
        data.putInt(SAVE_TYPE_KEY, saveTypes);
        return parsed;
    }

    /**
     * The callback is told the save succeeded right away. The network upload runs afterwards on
     * its own thread, and only failures there are reported, through a toast.
     */
    @Override
    public void onSaveRequest(SaveRequest request, SaveCallback callback) {
        List<FillContext> fillContexts = request.getFillContexts();
        AssistStructure structure = fillContexts.get(fillContexts.size() - 1).getStructure();

        if (MyPreferences.getInstance(this).getIsLoggedIn()) {
            try {
                String packageNames = structure.getActivityComponent().getPackageName();
                // Keys come from addAutofillableFieldsValue, which only writes "username" and the
                // platform password hint, whose value is "password".
                ArrayMap<String, String> fields = getAutofillableFieldValue(structure);
                String userName = "";
                String password = "";
                Iterator<String> it = fields.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals("username")) {
                        userName = fields.get(key);
                    } else if (key.equals("password")) {
                        password = fields.get(key);
                    }
                }
                // Nothing is uploaded unless the username, the password and the package name are
                // all non-empty.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(packageNames)) {
                    String finalUserName = userName;
                    String finalPassword = password;
                    String finalActivityName = packageNames;
                    NorlafenAutofillService ctx = this;
                    // The network call runs off the main thread. It compares against dataList as
                    // the last fill request or session check left it.
                    new Thread(() -> {
                        try {
                            boolean isCallApi = false;
                            Datum matchedUserCredentialItem = null;

                            //a: - url same, username same, password same => do nothing
                            //b: - url same, username same, password different => call update api
                            //c: - url same, username different, password same => call add api
                            //d: - url same, username different, password different => call add api
                            //e: - url different, username same, password same => call add api
                            //f: - url different, username same, password different => call add api
                            //g: - url different, username different, password same => call add api
                            //h: - url different, username different, password different => call add api

                            if (dataList != null && !dataList.isEmpty()) {
                                // Only case a or b stops the scan. Cases c, d and mismatched URLs
                                // set the add path and keep going, so a later item can still turn
                                // the result into "do nothing" or "update".
                                for (Datum item : dataList) {
                                    if (item.getUrl().equals(finalActivityName) && item.getObject().getUsername().equals(finalUserName) && item.getObject().getPassword().equals(finalPassword)) {
                                        //a: - url same, username same, password same => do nothing
                                        matchedUserCredentialItem = null;
                                        isCallApi = false;
                                        break;
                                    } else if (item.getUrl().equals(finalActivityName) && item.getObject().getUsername().equals(finalUserName) && !item.getObject().getPassword().equals(finalPassword)) {
                                        //b: - url same, username same, password different => call update api
                                        matchedUserCredentialItem = item;
                                        isCallApi = true;
                                        break;
                                    } else if (item.getUrl().equals(finalActivityName) && !item.getObject().getUsername().equals(finalUserName) && item.getObject().getPassword().equals(finalPassword)) {
                                        //c: - url same, username different, password same => call add api
                                        matchedUserCredentialItem = null;
                                        isCallApi = true;
                                    } else if (item.getUrl().equals(finalActivityName) && !item.getObject().getUsername().equals(finalUserName) && !item.getObject().getPassword().equals(finalPassword)) {
                                        //d: - url same, username different, password different => call add api
                                        matchedUserCredentialItem = null;
                                        isCallApi = true;
                                    } else {
                                        matchedUserCredentialItem = null;
                                        isCallApi = true;
                                    }
                                }
                            } else {
                                isCallApi = true;
                            }
                            JSONObject jsonObject = new JSONObject();
                            String apiUrl;
                            // When no item matched in case b, the create endpoint is used. Only
                            // the update endpoint gets the stored item's id.
                            if (isCallApi) {
                                if (matchedUserCredentialItem == null) {
                                    // no matching credential => call add api
                                    apiUrl = Constants.uRLuserCredentialCreate;
                                } else {
                                    //b: - url same, username same, password different => call update api
                                    apiUrl = Constants.uRLuserCredentialUpdate;
                                    jsonObject.put("id", matchedUserCredentialItem.getId());
                                }
                            } else {
                                return;
                            }
                            jsonObject.put("userid", MyPreferences.getInstance(ctx).getUserId());
                            jsonObject.put("tags", "");
                            jsonObject.put("username", finalUserName);
                            jsonObject.put("url", finalActivityName);
                            jsonObject.put("imageurl", "https://s2.googleusercontent.com/s2/favicons?domain=GooGle.com");
                            jsonObject.put("customurl", true);
                            jsonObject.put("disable", false);
                            jsonObject.put("reminder", false);
                            jsonObject.put("autofill", true);
                            jsonObject.put("loginauto", false);
                            jsonObject.put("bitpassauth", false);
                            jsonObject.put("weakorstrong", Util.passwordStrength(finalPassword));
                            JSONObject credentialObject = new JSONObject();
                            credentialObject.put("username", finalUserName);
                            // The credential object holds the value returned by
                            // encryptWithPublicKey, not the typed password.
                            credentialObject.put("password", RSA.getInstance().encryptWithPublicKey(finalPassword, "", getApplicationContext()));
                            jsonObject.put("object", credentialObject);
                            NetworkCall networkCall = new NetworkCall();
                            // Inside the lambda, this still refers to the service, so it serves as
                            // the context for the call.
                            networkCall.postCall(this, apiUrl, jsonObject.toString(), UserCredentialCreate.class.getName(), new NetworkResponse() {
                                @Override
                                public void onSuccess(JsonBase response) {
                                    // On a non-null response, the local credential cache is
                                    // refreshed so that later fill requests can see the new entry.
                                    if (response == null) {
                                        return;
                                    } else {
                                        Util.refreshCredentialCache(ctx);
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    // Toast needs a thread with a looper, so the toast is posted
                                    // through the main-thread handler.
                                    handler.post(() -> Toast.makeText(ctx, "Add credential failed", Toast.LENGTH_SHORT).show());
                                }
                            });
                        } catch (Exception e) {
                            handler.post(() -> Toast.makeText(ctx, "Add credential failed", Toast.LENGTH_SHORT).show());
                        }
                    }).start();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs whether or not the user is logged in and before any upload finishes.
        callback.onSuccess();
    }


    /**
     * Visits every window's view tree, with each root passed to the recursive collector. Later
     * windows can replace keys from earlier ones only when the later node is focused.
     */
    private ArrayMap<String, AutofillId> getAutofillableFields(AssistStructure structure) {
        ArrayMap<String, AutofillId> fields = new ArrayMap<>();
        int nodes = structure.getWindowNodeCount();
        for (int i = 0; i < nodes; i++) {
            WindowNode windowNode = structure.getWindowNodeAt(i);
            ViewNode viewNode = windowNode.getRootViewNode();
            addAutofillableFields(fields, viewNode);
        }
        return fields;
    }

    /**
     * Collects the typed values instead of the ids. Each key is taken from the first node that
     * provides it, in depth-first order across the windows.
     */
    private ArrayMap<String, String> getAutofillableFieldValue(AssistStructure structure) throws JSONException {
        ArrayMap<String, String> fields = new ArrayMap<>();
        int nodes = structure.getWindowNodeCount();
        for (int i = 0; i < nodes; i++) {
            WindowNode windowNode = structure.getWindowNodeAt(i);
            ViewNode viewNode = windowNode.getRootViewNode();
            addAutofillableFieldsValue(fields, viewNode);
        }
        return fields;
    }

    /**
     * Adds any autofillable view to the map.
     */
    private void addAutofillableFields(@NonNull Map<String, AutofillId> fields, @NonNull ViewNode node) {
        // Nodes are visited depth-first with the parent before its children. Because the flags are
        // set as nodes go by, the classification of an unhinted EditText depends on which fields
        // came before it.
        String hint = getHint(node);
        if (hint != null) {
            String hintValue;
            AutofillId id = node.getAutofillId();
            // Any hint that looks like an email address or contains "e-mail" is turned into the
            // plain email key before it is classified.
            if (Util.emailValidator(hint) || hint.toLowerCase().contains("e-mail")) {
                hintValue = AUTOFILL_HINT_EMAIL;
            } else {
                hintValue = hint;
            }
            // getHintType also updates the username flag here. Username-type hints all collapse to
            // the email key, and password-type hints collapse to the platform password key.
            int hintType = getHintType(hintValue);
            if (hintType == SaveInfo.SAVE_DATA_TYPE_USERNAME) {
                hint = AUTOFILL_HINT_EMAIL;
            } else if (hintType == SaveInfo.SAVE_DATA_TYPE_PASSWORD) {
                isCustomPasswordHintDetected = false;
                hint = View.AUTOFILL_HINT_PASSWORD;
            } else {
                hint = hintValue;
            }
            // The first node with a given key is kept, unless a later node with the same key has
            // focus. For example, two password fields keep the first id unless the second field is
            // focused.
            if (!fields.containsKey(hint) || node.isFocused()) {
                fields.put(hint, id);
            }
        } else if (node.getAutofillId() != null && node.getClassName() != null && node.getClassName().equalsIgnoreCase("android.widget.EditText")) {
            AutofillId id = node.getAutofillId();
            // Once a username-type field has been seen, the next unhinted EditText is taken as the
            // password, before its content description is even checked.
            if (isUsernameOrEmailHintDetected) {
                isCustomPasswordHintDetected = true;
                hint = AUTOFILL_HINT_CUSTOM_PASSWORD;
            } else if (node.getContentDescription() != null && (node.getContentDescription().toString().toLowerCase().contains("user id") || node.getContentDescription().toString().toLowerCase().contains("userid") || node.getContentDescription().toString().toLowerCase().contains("username"))) {
                isUsernameOrEmailHintDetected = true;
                hint = AUTOFILL_HINT_CUSTOM_EMAIL;
            } else if (node.getContentDescription() != null && node.getContentDescription().toString().toLowerCase().contains("password")) {
                isCustomPasswordHintDetected = true;
                hint = AUTOFILL_HINT_CUSTOM_PASSWORD;
            }
            // A hint of null means the content description did not match anything, so the node is
            // skipped.
            if (hint != null && (!fields.containsKey(hint) || node.isFocused())) {
                fields.put(hint, id);
            }
        }
        int childrenSize = node.getChildCount();
        for (int i = 0; i < childrenSize; i++) {
            addAutofillableFields(fields, node.getChildAt(i));
        }
    }

    /**
     * Recursively collects username and password values into the map.
     */
    private void addAutofillableFieldsValue(@NonNull Map<String, String> fields, @NonNull ViewNode node) {
        String hint = getHint(node);
        if (hint != null) {
            String hintValue = getValueFromHint(node);
            // The first field of a kind that holds a value gives it.
            if (hintValue != null) {
                switch (hint) {
                    case "username":
                    case "emailAddress":
                    case AUTOFILL_HINT_EMAIL:
                    case "phone":
                        // Username, email, phone and the emailAddress key all share the single
                        // "username" slot.
                        fields.putIfAbsent("username", hintValue);
                        break;
                    case View.AUTOFILL_HINT_PASSWORD:
                        fields.putIfAbsent(View.AUTOFILL_HINT_PASSWORD, hintValue);
                        break;
                }
            }
        }
        int childrenSize = node.getChildCount();
        for (int i = 0; i < childrenSize; i++) {
            addAutofillableFieldsValue(fields, node.getChildAt(i));
        }
    }

    /**
     * If the service is ever started with startService, START_STICKY asks the system to recreate
     * it after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * The hint is taken from the first of three sources that gives one: the first autofill hint
     * (lowercased and passed through inferHint, or returned raw if inferHint gives nothing), then
     * the view's hint text if inferHint accepts it, then an HTML type attribute of email or
     * password.
     */
    protected String getHint(ViewNode node) {
        String[] autofillHints = node.getAutofillHints();

        if (autofillHints != null) {
            // Only the first autofill hint is looked at. Later entries in the array are ignored.
            String hint = inferHint(node, autofillHints[0].toLowerCase());
            if (!TextUtils.isEmpty(hint)) {
                return hint;
            }
            if (!TextUtils.isEmpty(autofillHints[0].toLowerCase())) {
                return autofillHints[0].toLowerCase();
            }
        }

        String hint = node.getHint();
        String inferredHint = inferHint(node, hint);
        if (!TextUtils.isEmpty(hint) && inferredHint != null) {
            return inferredHint;
        }
        // A web page's type="Password" attribute is returned as "password", so it lines up with
        // the platform hint value.
        if (node.getHtmlInfo() != null) {
            // Fall back to the HTML input type for email and password fields.
            List<Pair<String, String>> attrs = node.getHtmlInfo().getAttributes();
            for (int i = 0; i < attrs.size(); i++) {
                if (attrs.get(i).first.equalsIgnoreCase("type")) {
                    if (attrs.get(i).second.equalsIgnoreCase("email") || attrs.get(i).second.equalsIgnoreCase("password")) {
                        return attrs.get(i).second.toLowerCase();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Heuristically extracts the "value" of the node in order to perform Autofill.
     * <p>
     * <p>Typically used to determine the username so it can be saved. Value is extracted from:
     * <ul>
     * <li>{@link AutofillValue#getTextValue()}, when node represents an {@code EditText}.
     * <li>the {@code label} attribute in HTML (only its digits, unless it holds an e-mail address),
     * when it represents an email DOM node.
     * </ul>
     *
     * @param node node to be inspected.
     * @return value of the node, or {@code null} when it could not be extracted.
     */
    protected String getValueFromHint(ViewNode node) {
        if (node.getAutofillValue() != null && node.getAutofillValue().getTextValue() != null) {
            String email = node.getAutofillValue().getTextValue().toString();
            if (!TextUtils.isEmpty(email)) {
                return email;
            }
        }

        // HTML fallback. A label is only considered when the node is marked as an email field,
        // either by type="email" or by name="email".
        if (node.getHtmlInfo() != null) {
            List<Pair<String, String>> attrs = node.getHtmlInfo().getAttributes();
            Boolean isEmailFieldPresent = false;
            for (int i = 0; i < attrs.size(); i++) {
                if (attrs.get(i).first.equalsIgnoreCase("type") && attrs.get(i).second.equalsIgnoreCase("email")) {
                    isEmailFieldPresent = true;
                } else if (attrs.get(i).first.equalsIgnoreCase("name") && attrs.get(i).second.equalsIgnoreCase("email")) {
                    isEmailFieldPresent = true;
                }

            }
            if (isEmailFieldPresent) {
                for (int i = 0; i < attrs.size(); i++) {
                    // For example, the label "Mobile 9876543210 (primary)" has no "@", and
                    // extractNumber gives "9876543210", which is 10 digits long. The digits are
                    // returned. A label of "+1 555" gives "1", which is too short, so that label
                    // is skipped.
                    if (attrs.get(i).first.equalsIgnoreCase("label") && (attrs.get(i).second.contains("@") || extractNumber(attrs.get(i).second).length() >= 10)) {
                        return attrs.get(i).second.contains("@") ? attrs.get(i).second : extractNumber(attrs.get(i).second);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first run of consecutive digits, or "" if there is none. For example, "ab12-345"
     * gives "12", because the dash ends the first run.
     */
    public static String extractNumber(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        StringBuilder result = new StringBuilder();
        boolean numberFound = false;

        for (char c : input.toCharArray()) {
            if (Character.isDigit(c)) {
                result.append(c);
                numberFound = true;
            } else if (numberFound) {
                // Stop processing when a non-digit character is encountered after finding a number
                break;
            }
        }

        return result.toString();
    }

    /**
     * Maps free-form hint text to a fixed key. The checks run in a fixed order, so the earlier
     * ones win: label or container text gives null, then password, then username, then
     * emailAddress, then name, then phone.
     */
    protected static String inferHint(ViewNode node, String autofillHint) {
        if (autofillHint == null) {
            return null;
        }

        String lowerHint = autofillHint.toLowerCase();
        if (lowerHint.contains("label") || lowerHint.contains("container")) {
            return null;
        }
        if (lowerHint.contains(View.AUTOFILL_HINT_PASSWORD)) {
            return View.AUTOFILL_HINT_PASSWORD;
        }
        // Because && binds tighter than ||, this matches "username" anywhere, or "login" together
        // with "id". "loginid" gives username, while "login" alone falls through to the later
        // checks.
        if (lowerHint.contains("username") || lowerHint.contains("login")
                && lowerHint.contains("id")) {
            return "username";
        } else if (lowerHint.contains(AUTOFILL_HINT_EMAIL) || Util.emailValidator(lowerHint)) {
            return "emailAddress";
        }
        // "username" was already caught above, so only other name-like hints get here.
        if (lowerHint.contains("name")) {
            return "name";
        }
        if (lowerHint.contains("phone")) {
            return "phone";
        }
        // Nothing matches, return hint if it was specified
        if (!node.isEnabled()) {
            return null;
        }
        // An unmatched hint is passed through as it is, but only when the node is enabled and has
        // an autofill type.
        if (node.getAutofillType() == View.AUTOFILL_TYPE_NONE) {
            return null;
        }
        return autofillHint;
    }

    /**
     * Gets the latest {@link AssistStructure} representing the current state of the screen, so
     * it's parsed again.
     */
    static AssistStructure getLatestAssistStructure(FillRequest request) {
        // Same choice of context as in onFillRequest and onSaveRequest: the newest fill context.
        List<FillContext> fillContexts = request.getFillContexts();
        return fillContexts.get(fillContexts.size() - 1).getStructure();
    }

    /**
     * Builds one row of the suggestion list. Credential rows (isListView false) hide the password
     * behind asterisks and use the web icon. The vault row shows the given bottom text and the
     * logo icon.
     */
    public static RemoteViews setPresentation(String packagename, String header, String bottom, boolean isListView) {
        RemoteViews presentation = new RemoteViews(packagename, R.layout.multidataset_service_list_item);
        presentation.setTextViewText(R.id.textheader, header);
        if (!isListView) {
            presentation.setTextViewText(R.id.textbottom, "********");
            presentation.setImageViewResource(R.id.icon, R.drawable.icon_www);
        } else {
            presentation.setTextViewText(R.id.textbottom, bottom);
            presentation.setImageViewResource(R.id.icon, R.drawable.norlafen_logo_sm);
        }
        return presentation;
    }

    /**
     * Returns null when the user is logged out or when building throws, for example when the
     * builder rejects the id array. With null, the response asks for no save.
     */
    private SaveInfo setSaveCredentialPrompt(AutofillId[] allHints) {
        try {
            if (MyPreferences.getInstance(this).getIsLoggedIn()) {
                // The save UI is offered for username and password data once every tracked view
                // has become invisible.
                return new SaveInfo.Builder(SaveInfo.SAVE_DATA_TYPE_USERNAME | SaveInfo.SAVE_DATA_TYPE_PASSWORD, allHints)
                        .setFlags(SaveInfo.FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE)
                        .build();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * The vault entry is always the last dataset. Stored credentials whose domain matches the
     * current package come before it, in list order. With no match or no stored credentials, only
     * the vault entry is offered.
     */
    public FillResponse createDataset(Context context, ArrayMap<String, AutofillId> fields, SaveInfo saveInfo, FillCallback callback) {
        String packagename = context.getPackageName();
        FillResponse.Builder resBuilder = new FillResponse.Builder();
        // These are parallel arrays in the map's index order, passed to AuthActivity so it can
        // fill the same fields after the user authenticates.
        String[] hintArray = new String[fields.size()];
        AutofillId[] ids = new AutofillId[fields.size()];
        ArrayList<HashMap<String, String>> credentialList = new ArrayList<>();

        for (int i = 0; i < fields.size(); i++) {
            hintArray[i] = fields.keyAt(i);
            ids[i] = fields.valueAt(i);
        }
        if (dataList != null && !dataList.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                String username = dataList.get(i).getObject().getUsername();
                String password = dataList.get(i).getObject().getPassword();
                String url = dataList.get(i).getUrl().toLowerCase().replaceAll("\\s", "").trim();
                String convertedUrl = NorlafenAutofillService.convertToProperUrl(url);
                String hostname = NorlafenAutofillService.extractHostname(convertedUrl);
                String domain = NorlafenAutofillService.removeDomainExtension(hostname);
                // The domain must stand in the package name as whole parts (github in com.github.android).
                if (("." + packageNames + ".").contains("." + domain + ".")) {
                    HashMap<String, String> userCredential = new HashMap<>();
                    userCredential.put("username", username);
                    userCredential.put("password", password);
                    credentialList.add(userCredential);
                }

            }
            if (credentialList.size() > 1) {
                for (int i = 0; i < credentialList.size(); i++) {
                    resBuilder.addDataset(newUnlockedDataset(fields, packagename, credentialList.get(i).get("username"), credentialList.get(i).get("password")));
                    // The vault entry is added after the last unlocked dataset, so it ends up at
                    // the bottom of the list.
                    if (credentialList.size() - 1 == i) {
                        Dataset.Builder listPassword = new Dataset.Builder();
                        IntentSender intentSender = AuthActivity.newIntentSenderForResponse(context, hintArray, ids, true);
                        for (Map.Entry<String, AutofillId> entry : fields.entrySet()) {
                            // Every field gets a null value and the same authentication intent.
                            // Tapping the row launches AuthActivity instead of filling anything
                            // directly.
                            listPassword.setValue(entry.getValue(), null, setPresentation(packagename, "Norlafen", "Go to vault", true)).setAuthentication(intentSender);
                        }
                        resBuilder.addDataset(listPassword.build());
                    }
                }
            } else if (credentialList.size() == 1) {
                // With one match, the result is that credential followed by the vault entry, the
                // same order as in the multi-match branch.
                resBuilder.addDataset(newUnlockedDataset(fields, packagename, credentialList.get(0).get("username"), credentialList.get(0).get("password")));
                Dataset.Builder listPassword = new Dataset.Builder();
                IntentSender intentSender = AuthActivity.newIntentSenderForResponse(context, hintArray, ids, true);
                for (Map.Entry<String, AutofillId> entry : fields.entrySet()) {
                    listPassword.setValue(entry.getValue(), null, setPresentation(packagename, "Norlafen", "Go to vault", true)).setAuthentication(intentSender);
                }
                resBuilder.addDataset(listPassword.build());

            } else {
                // No stored credential matched this package, so only the vault entry is offered.
                Dataset.Builder listPassword = new Dataset.Builder();
                IntentSender intentSender = AuthActivity.newIntentSenderForResponse(context, hintArray, ids, true);
                for (Map.Entry<String, AutofillId> entry : fields.entrySet()) {
                    listPassword.setValue(entry.getValue(), null, setPresentation(packagename, "Norlafen", "Go to vault", true)).setAuthentication(intentSender);
                }
                resBuilder.addDataset(listPassword.build());
            }
        } else {
            Dataset.Builder listPassword = new Dataset.Builder();
            IntentSender intentSender = AuthActivity.newIntentSenderForResponse(context, hintArray, ids, true);
            for (Map.Entry<String, AutofillId> entry : fields.entrySet()) {
                listPassword.setValue(entry.getValue(), null, setPresentation(packagename, "Norlafen", "Go to vault", true)).setAuthentication(intentSender);
            }
            resBuilder.addDataset(listPassword.build());
        }
        // May be null. In that case the framework shows no save prompt for this response.
        resBuilder.setSaveInfo(saveInfo);
        return resBuilder.build();
    }

    /**
     * Fills one credential into the detected fields. The check for username-type hints runs before
     * the password check, so a key that fits both gets the username. A screen with exactly one
     * field always receives the username.
     */
    public static Dataset newUnlockedDataset(Map<String, AutofillId> fields, String packagename, String username, String password) {
        Dataset.Builder dataset = new Dataset.Builder();
        for (Map.Entry<String, AutofillId> field : fields.entrySet()) {
            String hint = field.getKey();
            AutofillId id = field.getValue();
            RemoteViews presentation = null;
            // With more than one field, username-like keys get the username and password-like keys
            // get the password. Every field shows the same masked row.
            if (fields.size() > 1) {
                if (hint.contains("emailAddress") || hint.contains("email") || hint.contains("username") || Util.emailValidator(hint) || hint.contains(AUTOFILL_HINT_CUSTOM_EMAIL)) {
                    presentation = setPresentation(packagename, username, password, false);
                    dataset.setValue(id, AutofillValue.forText(username), presentation);
                } else if (hint.contains(View.AUTOFILL_HINT_PASSWORD) || hint.contains(AUTOFILL_HINT_CUSTOM_PASSWORD)) {
                    presentation = setPresentation(packagename, username, password, false);
                    dataset.setValue(id, AutofillValue.forText(password), presentation);
                } else {
                    // Neither a user name nor a password field: part of the dataset, left unfilled.
                    presentation = setPresentation(packagename, username, password, false);
                    dataset.setValue(id, null, presentation);
                }
            } else {
                // A lone field is filled with the username, whatever its key is.
                presentation = setPresentation(packagename, username, password, false);
                dataset.setValue(id, AutofillValue.forText(username), presentation);

            }
        }
        return dataset.build();
    }

    /**
     * Result of parseStructure. The ids are null when no field of that type was found.
     */
    static class ParsedStructure {
        AutofillId usernameId = null;
        AutofillId passwordId = null;
        ArrayMap<String, AutofillId> fields = new ArrayMap<>();
    }


    /**
     * Classifies a normalized key as a SaveInfo data type and updates the username flag as a side
     * effect. Only the custom password key reads both flags.
     */
    private int getHintType(String hint) {
        switch (hint) {
            case "creditCardExpirationYear":
            case "creditCardExpirationMonth":
            case "creditCardExpirationDate":
            case "creditCardSecurityCode":
            case "creditCardNumber":
            case "creditCardExpirationDay":
                // A credit card field clears the username flag, so a later unhinted EditText is
                // not treated as the password.
                isUsernameOrEmailHintDetected = false;
                return SaveInfo.SAVE_DATA_TYPE_CREDIT_CARD;
            case "emailAddress":
            case "username":
            case "phone":
            case AUTOFILL_HINT_EMAIL:
            case AUTOFILL_HINT_CUSTOM_EMAIL_1:
            case AUTOFILL_HINT_CUSTOM_EMAIL:
                isUsernameOrEmailHintDetected = true;
                return SaveInfo.SAVE_DATA_TYPE_USERNAME;
            case View.AUTOFILL_HINT_PASSWORD:
                return SaveInfo.SAVE_DATA_TYPE_PASSWORD;
            case AUTOFILL_HINT_CUSTOM_PASSWORD:
                // The custom password key counts as a password only after a username-type field
                // was seen and the custom password flag was set. Otherwise it is generic.
                if (isUsernameOrEmailHintDetected && isCustomPasswordHintDetected) {
                    return SaveInfo.SAVE_DATA_TYPE_PASSWORD;
                }
                return SaveInfo.SAVE_DATA_TYPE_GENERIC;
            case "postalCode":
            case "postalAddress":
                isUsernameOrEmailHintDetected = false;
                return SaveInfo.SAVE_DATA_TYPE_ADDRESS;
        }

        // Spaces are removed, so a hint like "98765 43210" turns into "9876543210". Its ten-digit
        // run then counts as a username, such as a phone number.
        String reSrc = hint.replace(" ", "");

        if (Util.emailValidator(reSrc) || extractNumber(reSrc).length() >= 10) {
            isUsernameOrEmailHintDetected = true;
            return SaveInfo.SAVE_DATA_TYPE_USERNAME;
        }
        return SaveInfo.SAVE_DATA_TYPE_GENERIC;
    }


    /**
     * Rebuilds dataList from scratch. It holds all of mainPasswordList when the package name
     * equals the value of some AppPackage constant, and is empty otherwise.
     */
    private void getAppPasswordList(String packageNames) {
        dataList = new ArrayList<>();
        AppPackage[] allAppPackageList = AppPackage.values();
        for (AppPackage item : allAppPackageList) {
            if (item.value.equals(packageNames)) {
                if (!mainPasswordList.isEmpty()) {
                    for (int i = 0; i < mainPasswordList.size(); i++) {
                        dataList.add(mainPasswordList.get(i));
                    }
                }
                break;
            }

        }
    }

    /**
     * Skips the work when the same package was recorded less than a minute before or after the
     * current time. Otherwise it records the package and time, reloads mainPasswordList, and
     * starts the session API. Any exception ends the method with no further effect.
     */
    private void checkAppSessions(String packageNames) {
        try {
            long currentTime = new Date().getTime();
            long lastTime = MyPreferences.getInstance(NorlafenAutofillService.this).getLastUsedAppTime();
            long tempAllow = (currentTime - lastTime);
            // The two-sided window also skips the work when the stored time is up to a minute in
            // the future.
            if (MyPreferences.getInstance(NorlafenAutofillService.this).getLastUsedAppUrl().equals(packageNames) && tempAllow < DateUtils.MINUTE_IN_MILLIS && tempAllow > -DateUtils.MINUTE_IN_MILLIS) {
                return;
            }
            MyPreferences.getInstance(NorlafenAutofillService.this).setLastUsedAppUrl(packageNames);
            MyPreferences.getInstance(NorlafenAutofillService.this).setLastUsedAppTime(currentTime);

            // The static list is replaced from preferences, so every instance sees the reload.
            mainPasswordList = MyPreferences.getInstance(NorlafenAutofillService.this).getUserObject();
            if (mainPasswordList.size() > 0) {
                if (dataList.size() < 0) {
                    dataList = mainPasswordList;
                }
            }
            callAppSessionApi(packageNames);
        } catch (Exception e) {

        }
    }

    /**
     * Posts the user id and package name on a new thread. It returns early, without counting, when
     * logged out or when the decrypted login data has an empty token.
     */
    private void callAppSessionApi(String packageNames) {
        NorlafenAutofillService ctx = this;
        new Thread(() -> {
            try {
                // The stored user key is decrypted by EncryptionUtils and parsed with Gson to read
                // the session token.
                String encryptedMobileData = MyPreferences.getInstance(NorlafenAutofillService.this).getStoreUserKey();
                String jsonResponse = EncryptionUtils.decrypt(this, encryptedMobileData);
                Gson gson = new Gson();
                UserLoginGet userData = gson.fromJson(jsonResponse, UserLoginGet.class);
                if (MyPreferences.getInstance(NorlafenAutofillService.this).getIsLoggedIn()) {
                    if (TextUtils.isEmpty(userData.getData().getToken()))
                        return;
                } else {
                    return;
                }
                NetworkCall networkCall = new NetworkCall();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userid", MyPreferences.getInstance(ctx).getUserId());
                    jsonObject.put("url", packageNames);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The counter goes up before each post, and a failure retries while it is at most
                // 3. That gives at most four posts: counts 1 to 4, and after the fourth failure it
                // resets to 0.
                appSessionApiCount = appSessionApiCount + 1;
                networkCall.postCall(this, Constants.mostUsedServices, jsonObject.toString(), UserCredentialGet.class.getName(), new NetworkResponse() {
                    @Override
                    public void onSuccess(JsonBase response) {
                        if (response == null) {
                            return;
                        } else {
                            UserCredentialGet responseObj = (UserCredentialGet) response;
                            // A response flagged as unsuccessful is retried just like a network
                            // failure. Each retry runs on its own new thread.
                            if (responseObj.getSuccess()) {
                                appSessionApiCount = 0;
                            } else {
                                if (appSessionApiCount <= 3) {
                                    callAppSessionApi(packageNames);
                                } else {
                                    appSessionApiCount = 0;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (appSessionApiCount <= 3) {
                            callAppSessionApi(packageNames);
                        } else {
                            appSessionApiCount = 0;
                        }
                    }
                });
            } catch (Exception e) {
            }
        }).start();
    }

    public static String convertToProperUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        } else {
            if (url.startsWith("www.")) {
                return "https://" + url;
            } else {
                return "https://www." + url;
            }
        }
    }

    public static String extractHostname(String url) {
        try {
            URI uri = new URI(url);
            String hostname = uri.getHost();
            if (hostname != null) {
                if (hostname.startsWith("www.")) {
                    hostname = hostname.substring(4); // Remove "www." prefix
                }
                return hostname;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // The fixed text "Hostname not found" is returned when parsing fails or the URI has no
        // host. Callers receive it as an ordinary string.
        return "Hostname not found";
    }

    /**
     * Drops everything from the last dot onward. "example.co.uk" gives "example.co", and a string
     * with no dot comes back unchanged.
     */
    public static String removeDomainExtension(String domain) {
        int lastDotIndex = domain.lastIndexOf('.');
        if (lastDotIndex != -1) {
            return domain.substring(0, lastDotIndex);
        }
        return domain;
    }
}
