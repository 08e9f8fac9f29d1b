/*
 * Static helpers for an autofill service: logging and searching assist structures, small
 * validators and view helpers, and loading a user's saved credentials from a server. Credential
 * lists come from network responses and are filtered to entries not marked disabled. They are
 * stored as JSON strings in MyPreferences, and updateMasterPasswordList rebuilds
 * NorlafenAutofillService.mainPasswordList from those strings. Login stores the encrypted user key
 * and the user id, then refreshCredentialCache starts background threads that collect shared and
 * per-entry credentials into one synchronized list, saved through setUserObject as it grows.
 * Logout clears the same preferences and empties the in-memory list.
 */
package ai.norlafen.android.utils;

import ai.norlafen.android.R;
import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.service.NorlafenAutofillService;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.service.network.NetworkResponse;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.Context;
import android.os.Bundle;
import android.service.autofill.FillContext;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStructure;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. The one piece of mutable shared state is sLoggingLevel; the
 * credential methods work on preferences and on NorlafenAutofillService.mainPasswordList.
 */
public final class Util {
    private static final String TAG = "AutofillSample";

    public static final String EXTRA_DATASET_NAME = "dataset_name";

    /**
     * The value passed to matches must be the target AutofillId. It is the receiver of equals, so
     * a null value throws instead of matching nothing.
     */
    public static final NodeFilter AUTOFILL_ID_FILTER =
            (node, target) -> target.equals(node.getAutofillId());

    public static final String EXTRA_FOR_RESPONSE = "for_response";

    /**
     * Public and mutable, so any caller can change it directly as well as through setLoggingLevel.
     * The default Off turns off both the debug and the verbose checks below.
     */
    public static LogLevel sLoggingLevel = LogLevel.Off;

    /**
     * Appends into the caller's builder, so nested bundles recurse into the same string. For
     * example, keys a=1 and b=new String[]{"x","y"} give "[Bundle with 2 keys: a=1 b=[x, y]]", in
     * whatever order keySet returns.
     */
    private static void bundleToString(StringBuilder builder, Bundle bundle) {
        final Set<String> keySet = bundle.keySet();
        builder.append("[Bundle with ").append(keySet.size()).append(" keys:");
        for (String key : keySet) {
            builder.append(' ').append(key).append('=');
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                bundleToString(builder, (Bundle) value);
            } else {
                // Object arrays are expanded with Arrays.toString because their own toString
                // prints only a type and hash. Primitive arrays such as int[] are not Object[] and
                // are appended unchanged.
                value = value instanceof Object[] ? Arrays.toString((Object[]) value) : value;
                builder.append(value);
            }
        }
        builder.append(']');
    }

    /**
     * A null bundle gives "N/A" rather than throwing, so callers can pass optional extras straight
     * in.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) return "N/A";
        StringBuilder builder = new StringBuilder();
        bundleToString(builder, bundle);
        return builder.toString();
    }

    /**
     * Gives the value's toString followed by its kind in parentheses, for example "...(isText)". A
     * value that is none of the four kinds ends with "()".
     */
    private static String getAutofillValueAndTypeAsString(AutofillValue value) {
        if (value == null) return "null";

        final StringBuilder string = new StringBuilder(value.toString()).append('(');

        if (value.isText()) {
            string.append("isText");
        } else if (value.isDate()) {
            string.append("isDate");
        } else if (value.isToggle()) {
            string.append("isToggle");
        } else if (value.isList()) {
            string.append("isList");
        }
        return string.append(')').toString();
    }

    /**
     * Dumps the assist structure through logv() when verbose logging is enabled.
     */
    public static void dumpStructure(AssistStructure structure) {
        // Returns before touching the structure, so nothing is built when verbose logging is off.
        if (!logVerboseEnabled()) return;

        final int nodes = structure.getWindowNodeCount();

        logv("dumpStructure(): component=%s numberNodes=%d",
                structure.getActivityComponent(), nodes);
        for (int i = 0; i < nodes; i++) {
            logv("node #%d", i);
            AssistStructure.WindowNode windowNode = structure.getWindowNodeAt(i);
            // Each window starts with a fresh builder and a two-space indent, so text from one
            // window never carries into the next.
            dumpNode(new StringBuilder(), "  ", windowNode.getRootViewNode(), 0);
        }
    }

    /**
     * One builder is passed down the whole recursion. Every call logs the builder's full contents
     * after its children, so a parent's logged text also includes all of its descendants' text.
     */
    private static void dumpNode(StringBuilder prefix, String indent,
            AssistStructure.ViewNode node, int childNumber) {
        prefix.append(indent).append("child #").append(childNumber).append("\n");
        prefix.append(indent).append("autoFillId: ").append(node.getAutofillId())
                .append("\tidEntry: ").append(node.getIdEntry()).append("\tid: ").append(node.getId())
                .append("\tclassName: ").append(node.getClassName())
                .append('\n');
        prefix.append(indent).append("focused: ").append(node.isFocused())
                .append("\tvisibility").append(node.getVisibility())
                .append("\tchecked: ").append(node.isChecked())
                .append("\twebDomain: ").append(node.getWebDomain())
                .append("\thint: ").append(node.getHint())
                .append('\n');
        ViewStructure.HtmlInfo htmlInfo = node.getHtmlInfo();
        if (htmlInfo != null) {
            prefix.append(indent).append("HTML TAG: ").append(htmlInfo.getTag())
                    .append(" attrs: ").append(htmlInfo.getAttributes())
                    .append('\n');
        }
        final String[] autofillHints = node.getAutofillHints();
        final CharSequence[] autofillOptions = node.getAutofillOptions();
        prefix.append(indent).append("afType: ").append(getTypeAsString(node.getAutofillType()))
                .append("\tafValue:").append(getAutofillValueAndTypeAsString(node.getAutofillValue()))
                .append("\tafOptions:").append(autofillOptions == null ? "N/A" : Arrays.toString(autofillOptions))
                .append("\tafHints: ").append(autofillHints == null ? "N/A"
                        : Arrays.toString(autofillHints))
                .append("\tinputType:").append(node.getInputType())
                .append('\n');

        final int childrenSize = node.getChildCount();
        prefix.append(indent).append("# children: ").append(childrenSize)
                .append("\ttext: ").append(node.getText())
                .append('\n');

        // Each level adds two spaces, so a node at depth 3 below the root is indented by eight
        // spaces.
        String newIndent = indent + "  ";
        for (int i = 0; i < childrenSize; i++) {
            dumpNode(prefix, newIndent, node.getChildAt(i), i);
        }
        logv(prefix.toString());
    }

    /**
     * Searches the contexts in list order and returns the first match, or null. An empty list
     * gives null.
     */
    public static AssistStructure.ViewNode findNodeByFilter(List<FillContext> contexts, Object value, NodeFilter filter) {
        for (FillContext context : contexts) {
            AssistStructure.ViewNode node = findNodeByFilter(context.getStructure(), value, filter);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /**
     * Window nodes are tried in index order, and the search stops at the first window whose tree
     * holds a match.
     */
    public static AssistStructure.ViewNode findNodeByFilter(AssistStructure structure, Object value, NodeFilter filter) {
        Util.logv("Parsing request for activity %s", structure.getActivityComponent());
        int nodes = structure.getWindowNodeCount();
        for (int i = 0; i < nodes; i++){
            AssistStructure.WindowNode windowNode = structure.getWindowNodeAt(i);
            AssistStructure.ViewNode node = windowNode.getRootViewNode();
            node = findNodeByFilter(node,value,filter);
            if( node != null){
                return node;
            }
        }
        return null;
    }

    /**
     * Depth-first and pre-order: the node itself is tested before its children, and children are
     * tried left to right. In a root A with children B and C, where B and C both match, B is
     * returned; if A matches, it is returned without visiting the children.
     */
    public static AssistStructure.ViewNode findNodeByFilter(AssistStructure.ViewNode parentNode, Object value, NodeFilter filter) {
        if( filter.matches(parentNode,value)){
            return parentNode;
        }
        int childrenSize = parentNode.getChildCount();
        if (childrenSize > 0) {
            for (int i = 0; i < childrenSize; i++) {
                AssistStructure.ViewNode child =  findNodeByFilter(parentNode.getChildAt(i), value, filter);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }


    /**
     * The value argument is whatever the caller passed to findNodeByFilter and is handed through
     * unchanged at every node.
     */
    public interface NodeFilter {
        boolean matches(AssistStructure.ViewNode node, Object value);
    }

    // The log methods below are no-ops; output to logcat is disabled.

    public static void logd(String message, Object... args) {
        if (!logDebugEnabled()) return;
    }

    public static void loge(String message, Object... args) {
    }

    public static void loge(Throwable throwable, String message, Object... args) {
    }

    public static void logv(String message, Object... args) {
        if (!logVerboseEnabled()) return;
    }

    public static void logw(String message, Object... args) {
    }

    public static void logw(Throwable throwable, String message, Object... args) {
    }

    /**
     * The comparison uses enum order Off < Debug < Verbose, so a level of Verbose also turns debug
     * on, while Debug leaves verbose off.
     */
    public static boolean logDebugEnabled() {
        return sLoggingLevel.ordinal() >= LogLevel.Debug.ordinal();
    }

    public static boolean logVerboseEnabled() {
        return sLoggingLevel.ordinal() >= LogLevel.Verbose.ordinal();
    }

    /**
     * Replaces the shared level for every caller in the process.
     */
    public static void setLoggingLevel(LogLevel level) {
        sLoggingLevel = level;
    }

    /**
     * Gives the index of the first element equal to text, or -1. For options {"a","b","b"} and
     * text "b" the result is 1. A null text gives -1 before options is read.
     */
    public static int indexOf(CharSequence[] options, CharSequence text) {
        if (text == null) return -1;
        int position = -1;
        for (int i = 0; i < options.length; i++) {
            if (text.equals(options[i])) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * The email must not be null. The empty check comes before the pattern, so "" is rejected
     * without running the matcher.
     */
    public static boolean emailValidator(String email) {
        return !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password passes only when its first character is uppercase and the whole string matches
     * the pattern. For example, "Abcdef1@" passes: it has 8 characters, a digit, lowercase
     * letters, an uppercase letter, '@' and no whitespace. "abcdef1@A" fails the first-character
     * check.
     */
    public static boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        // Each lookahead requires at least one digit, one lowercase letter, one uppercase letter
        // and one of @#$%^&+=, and forbids whitespace; the length must be 8 to 50.
        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,50}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);

        if (password == null) {
            return false;
        }
        try {
            // An empty string makes charAt(0) throw, and the catch below turns that into false.
            if (!Character.isUpperCase(password.charAt(0))) {
                return false;
            }
            matcher = pattern.matcher(password);
            return matcher.matches();
        } catch (Exception e) {
            return false;
        }
    }

    public enum DalCheckRequirement {
        Disabled, LoginOnly, AllUrls
    }

    /**
     * Declared from least to most output; the ordinal checks above depend on this order.
     */
    public enum LogLevel {
        Off, Debug, Verbose
    }

    public static void setLoginCredentials(Context context, String userData) {
        // The logged-in flag, the stored key and the user id must be written before
        // refreshCredentialCache. Its threads check getIsLoggedIn and decrypt getStoreUserKey.
        MyPreferences.getInstance(context).setIsLoggedIn(true);
        MyPreferences.getInstance(context).setStoreUserKey(userData);
        // userData is the encrypted login response. It is decrypted and parsed as UserLoginGet,
        // and the id from its data becomes the stored user id. A failure here throws before
        // refreshCredentialCache runs.
        MyPreferences.getInstance(context).setUserId(new Gson().fromJson(EncryptionUtils.decrypt(context, userData), UserLoginGet.class).getData().getId().toString());
        refreshCredentialCache(context);
    }

    public static void logout(Context context) {
        MyPreferences.getInstance(context).setStoreUserKey(null);
        MyPreferences.getInstance(context).setIsLoggedIn(false);
        MyPreferences.getInstance(context).setUserId("");
        MyPreferences.getInstance(context).setUserName("");
        // The shared data is cleared before updateNewPasswordList runs, so the rebuild below finds
        // it empty and does not add shared entries back.
        MyPreferences.getInstance(context).saveLoginResp("");
        MyPreferences.getInstance(context).setSharingWithMeData("");
        MyPreferences.getInstance(context).setPasswordListData("");
        MyPreferences.getInstance(context).setToken("");
        // The empty list is stored as "[]", which is not empty to TextUtils, so
        // updateMasterPasswordList replaces the in-memory list with an empty one.
        Util.updateNewPasswordList(new ArrayList<>(), context);
        MyPreferences.getInstance(context).setUserObject(new ArrayList<>());
    }

    /**
     * Each check lowercases the name, so matching ignores case. Checks run in order and the first
     * keyword found wins: a name containing two keywords gets the icon of the earlier check. A
     * name with no keyword gets icon_www, and the name must not be null.
     */
    public static int getProviderIcons(String name) {
        int icon = R.drawable.icon_www;
        if (name.toLowerCase().contains("amazon")) {
            icon = R.drawable.amazon;
        } else if (name.toLowerCase().contains("netflix")) {
            icon = R.drawable.netflix;
        } else if (name.toLowerCase().contains("google")) {
            icon = R.drawable.google;
        } else if (name.toLowerCase().contains("bankofamerica")) {
            icon = R.drawable.bankofamerica;
        } else if (name.toLowerCase().contains("gmail")) {
            icon = R.drawable.gmail;
        } else if (name.toLowerCase().contains("microsoft")) {
            icon = R.drawable.microsoft;
        } else if (name.toLowerCase().contains("instagram")) {
            icon = R.drawable.instagram;
        } else if (name.toLowerCase().contains("chasebank")) {
            icon = R.drawable.chasebank;
        } else if (name.toLowerCase().contains("youtube")) {
            icon = R.drawable.youtube;
        } else if (name.toLowerCase().contains("linkedin")) {
            icon = R.drawable.linkedin;
        }
        return icon;
    }

    /**
     * Uses HIDE_NOT_ALWAYS. When no view has focus there is no window token to use, so the
     * keyboard is left as it is.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Blocks the calling thread on postCallWait. Enabled shared entries are appended to the
     * in-memory list only and are not written to preferences. Exceptions are swallowed, and the
     * result is true in every case.
     */
    public static boolean callGetSharedPasswordListApi(Context context) {
        try {
            List<UserCredentialGet.Datum> passwordList = new ArrayList<>();
            if (MyPreferences.getInstance(context).getIsLoggedIn()) {
                NetworkCall call = new NetworkCall();
                JSONObject mainObj = new JSONObject();
                try {
                    mainObj.put("sender_user_id", MyPreferences.getInstance(context).getUserId());
                    mainObj.put("text", "");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Asks for credentials shared by this user id. The empty "text" field is sent in
                // the request as is.
                JsonBase response = call.postCallWait(Constants.uRLuserCredentialShareNew, mainObj.toString(), UserCredentialGet.class.getName());
                if (response != null) {
                    UserCredentialGet uc = (UserCredentialGet) response;
                    List<UserCredentialGet.Datum> pwdList = new ArrayList<>();
                    for (int i = 0; i < uc.getData().size(); i++) {
                        UserCredentialGet.Datum data = uc.getData().get(i);
                        // Boolean.TRUE.equals treats a null disable flag as enabled, so only an
                        // explicit true drops an entry.
                        if (!Boolean.TRUE.equals(data.getDisable())) {
                            pwdList.add(data);
                        }
                    }
                    updateNewPasswordListWithMe(pwdList, context);
                }
            } else {
                // Appending an empty list leaves mainPasswordList unchanged when logged out.
                updateNewPasswordListWithMe(passwordList, context);
            }
        } catch (Exception ex) {
        }
        // Callers cannot tell success from failure through this value.
        return true;
    }

    /**
     * Returns at once. The work runs on a new thread, and the result arrives through the postCall
     * callback instead of a return value.
     */
    public static void callGetUserPasswordListApi(Context context) {
        (new Thread(() -> {
            List<UserCredentialGet.Datum> passwordList = new ArrayList<>();
            try {
                if (MyPreferences.getInstance(context).getIsLoggedIn()) {
                    NetworkCall call = new NetworkCall();
                    JSONObject mainObj = new JSONObject();
                    try {
                        mainObj.put("userid", MyPreferences.getInstance(context).getUserId());
                        mainObj.put("tags", "");
                        mainObj.put("text", "");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // postCall takes a context and a callback, unlike postCallWait. Filtering and
                    // storing happen in onSuccess, so they run whenever and wherever NetworkCall
                    // invokes it.
                    call.postCall(context, Constants.uRLuserCredentialGetNew, mainObj.toString(), UserCredentialGet.class.getName(), new NetworkResponse() {
                        @Override
                        public void onSuccess(JsonBase response) {
                            if (response == null) {
                                return;
                            }
                            UserCredentialGet uc = (UserCredentialGet) response;

                            List<UserCredentialGet.Datum> pwdList = new ArrayList<>();
                            for (int i = 0; i < uc.getData().size(); i++) {
                                UserCredentialGet.Datum data = uc.getData().get(i);
                                if (!Boolean.TRUE.equals(data.getDisable())) {
                                    pwdList.add(data);
                                }
                            }
                            Util.updateNewPasswordList(pwdList, context);
                        }

                        // On failure nothing is stored, so the previously saved list and the
                        // in-memory list stay as they were.
                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    // Logged out, an empty list is saved as "[]", which clears the in-memory list
                    // through updateMasterPasswordList.
                    updateNewPasswordList(passwordList, context);
                }
            } catch (Exception ex) {
            }
        })).start();
    }

    /**
     * The blocking form of callGetUserPasswordListApi: the saved and in-memory lists are updated
     * before it returns, so the caller must be on a thread that may wait for the network. It
     * returns true even when the request fails.
     */
    public static boolean callAndWaitGetUserPasswordListApi(Context context) {
        try {
            List<UserCredentialGet.Datum> passwordList = new ArrayList<>();
            if (MyPreferences.getInstance(context).getIsLoggedIn()) {
                NetworkCall call = new NetworkCall();
                JSONObject mainObj = new JSONObject();
                try {
                    mainObj.put("userid", MyPreferences.getInstance(context).getUserId());
                    mainObj.put("tags", "");
                    mainObj.put("text", "");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                JsonBase response = call.postCallWait(Constants.uRLuserCredentialGetNew, mainObj.toString(), UserCredentialGet.class.getName());
                if (response != null) {
                    UserCredentialGet uc = (UserCredentialGet) response;

                    List<UserCredentialGet.Datum> pwdList = new ArrayList<>();
                    for (int i = 0; i < uc.getData().size(); i++) {
                        UserCredentialGet.Datum data = uc.getData().get(i);
                        if (!Boolean.TRUE.equals(data.getDisable())) {
                            pwdList.add(data);
                        }
                    }

                    updateNewPasswordList(pwdList, context);
                }
            } else {
                updateNewPasswordList(passwordList, context);
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Persists before rebuilding, because updateMasterPasswordList reads the list back from
     * preferences rather than using the argument. The rebuild then appends any stored
     * shared-with-me entries.
     */
    public static void updateNewPasswordList(List<UserCredentialGet.Datum> passwordList, Context context) {
        Gson gson = new Gson();
        String jsonList = gson.toJson(passwordList);
        MyPreferences.getInstance(context).setPasswordListData(jsonList);
        updateMasterPasswordList(context);
    }

    /**
     * Serializing and parsing again gives new Datum objects rather than the caller's instances.
     * They are appended to mainPasswordList without being persisted, so the next
     * updateMasterPasswordList drops them unless they are also in the stored shared data.
     */
    public static void updateNewPasswordListWithMe(List<UserCredentialGet.Datum> passwordList, Context context) {
        Gson gson = new Gson();
        String jsonList = gson.toJson(passwordList);

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Datum
        // objects instead of generic maps.
        Type listType = new TypeToken<ArrayList<UserCredentialGet.Datum>>() {
        }.getType();
        List<UserCredentialGet.Datum> predictions = gson.fromJson(jsonList, listType);
        NorlafenAutofillService.mainPasswordList.addAll(predictions);
    }

    /**
     * Rebuilds the in-memory list in two steps: the user's own stored list replaces it, then the
     * stored shared list is appended. Each step has its own try, so bad JSON in one part does not
     * stop the other.
     */
    public static void updateMasterPasswordList(Context context) {

        try {
            String passwordListData = MyPreferences.getInstance(context).getPasswordListData();
            if (!TextUtils.isEmpty(passwordListData)) {
                Type listType = new TypeToken<ArrayList<UserCredentialGet.Datum>>() {
                }.getType();
                List<UserCredentialGet.Datum> predictions = new Gson().fromJson(passwordListData, listType);
                // The field is replaced, not cleared. When the own-list data is empty this is
                // skipped, and the shared entries below are appended to whatever the list already
                // held.
                NorlafenAutofillService.mainPasswordList = predictions;
            }
        } catch (Exception ex) {

        }


        try {
            String sharingWithMeData = MyPreferences.getInstance(context).getSharingWithMeData();
            if (!TextUtils.isEmpty(sharingWithMeData)) {
                Type listType = new TypeToken<ArrayList<UserCredentialGet.Datum>>() {
                }.getType();
                List<UserCredentialGet.Datum> predictions = new Gson().fromJson(sharingWithMeData, listType);
                // Appends to the list assigned just above, so own entries come first and shared
                // entries follow.
                NorlafenAutofillService.mainPasswordList.addAll(predictions);
            }
        } catch (Exception ex) {
        }
    }

    public static void setTempUserCredentials(Context context, String userCredentials){
        MyPreferences.getInstance(context).setTempUserCredentials(userCredentials);
    }

    public static String getTempUserCredentials(Context context){
       return MyPreferences.getInstance(context).getTempUserCredentials();
    }

    /**
     * Only views whose layout params support margins are changed; others are left alone.
     * requestLayout makes the new margins take effect on the next layout pass.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * The length must be at least 4: positions 0 to 3 are always written, so a shorter length
     * throws. For length 12, one character each comes from lowercase, uppercase, digits and the 30
     * symbols, and 8 more come from the combined 92-character set.
     */
    public static String generateRandomPassword(int length) {
        char[] symbols = "^$*.[]{}()?-\"!@#%&/\\,><':;|_~`".toCharArray();
        char[] lowercase = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        char[] uppercase = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        char[] numbers = "0123456789".toCharArray();
        char[] combinedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789^$*.[]{}()?-\"!@#%&/\\,><':;|_~`".toCharArray();
        Random random = new SecureRandom();
        char[] password = new char[length];
        // Filling the first four slots from separate sets guarantees one character of each class
        // before the shuffle moves them.
        password[0] = lowercase[random.nextInt(lowercase.length)];
        password[1] = uppercase[random.nextInt(uppercase.length)];
        password[2] = numbers[random.nextInt(numbers.length)];
        password[3] = symbols[random.nextInt(symbols.length)];
        // SecureRandom supplies every index, both here and in the shuffle below.
        for (int i = 4; i < length; i++) {
            password[i] = combinedChars[random.nextInt(combinedChars.length)];
        }
        // Swaps each position with a random one so the four guaranteed characters do not stay at
        // the front.
        for (int i = 0; i < length; i++) {
            int randomIndexToSwap = random.nextInt(length);
            char temp = password[i];
            password[i] = password[randomIndexToSwap];
            password[randomIndexToSwap] = temp;
        }
        return new String(password);
    }

    /**
     * Returns only the status flag from PasswordStrength's result.
     */
    public static boolean passwordStrength(String password){
        return PasswordStrength.calculateStrength(password).getStatus();
    }


    /**
     * The cases follow the View.AUTOFILL_TYPE_* values. Any other value gives "UNKNOWN_TYPE".
     */
    public static String getTypeAsString(int type) {
        switch (type) {
            case View.AUTOFILL_TYPE_NONE:
                return "TYPE_NONE";
            case View.AUTOFILL_TYPE_TEXT:
                return "TYPE_TEXT";
            case View.AUTOFILL_TYPE_TOGGLE:
                return "TYPE_TOGGLE";
            case View.AUTOFILL_TYPE_LIST:
                return "TYPE_LIST";
            case View.AUTOFILL_TYPE_DATE:
                return "TYPE_DATE";
        }
        return "UNKNOWN_TYPE";
    }

    /**
     * Returns at once; every request runs on background threads, and results reach preferences
     * through setUserObject.
     */
    public static void refreshCredentialCache(Context context) {
        (new Thread(() -> {
            try {
                ArrayList<UserCredentialGet.Datum> credentials = new ArrayList<>();
                // This starts its own thread and adds to the same credentials list that the
                // getSingleCredential callbacks below add to. Each setUserObject call stores that
                // list with whatever it holds at that moment, so the last one holds every entry.
                getPasswordFromShareWithMe(context, credentials);
                if (MyPreferences.getInstance(context).getIsLoggedIn()) {
                    NetworkCall call = new NetworkCall();
                    JSONObject mainObj = new JSONObject();
                    try {
                        // The user id is read from the decrypted stored key, not from the saved
                        // user id, so this needs a key set by setLoginCredentials. A decryption or
                        // parse failure skips the whole refresh through the outer catch.
                        String decryptUserKey = EncryptionUtils.decrypt(context, MyPreferences.getInstance(context).getStoreUserKey());
                        UserLoginGet userLoginGet = new Gson().fromJson(decryptUserKey, UserLoginGet.class);
                        mainObj.put("userid", userLoginGet.getData().getId().toString());
                        mainObj.put("tags", "");
                        mainObj.put("text", "");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    JsonBase response = call.postCallWait(Constants.uRLuserCredentialWithout, mainObj.toString(), UserCredentialGet.class.getName());
                    if (response != null) {
                        UserCredentialGet uc = (UserCredentialGet) response;
                        Log.d(TAG, "refreshCredentialCache: response  ====");
                        for (int i = 0; i < uc.getData().size(); i++) {
                            UserCredentialGet.Datum data = uc.getData().get(i);
                            if (!Boolean.TRUE.equals(data.getDisable())) {
                                // Each enabled entry starts its own thread with its own request.
                                // With n entries, up to n listener calls each store the list as it
                                // stands at that moment.
                                getSingleCredential(context, data.getId(), credentials, new OnCredentialLoadedListener() {
                                    @Override
                                    public void onCredentialLoaded(ArrayList<UserCredentialGet.Datum> credentials) {
                                        MyPreferences.getInstance(context).setUserObject(credentials);
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (
                    Exception ex) {
            }
        })).start();
    }

    /**
     * Sends a GET to the single-credential URL with the id appended directly. Results are added to
     * the caller's list, and the listener is notified after each successful response.
     */
    public static void getSingleCredential(Context context, String id, ArrayList<UserCredentialGet.Datum> credentials, OnCredentialLoadedListener listener) {
        (new Thread(() -> {
            try {
                NetworkCall networkCall = new NetworkCall();
                networkCall.getCall(Constants.uRLuserCredentialUsernamePassword + id, UserCredentialGet.class.getName(), new NetworkResponse() {
                    @Override
                    public void onSuccess(JsonBase response) {
                        Log.d(TAG, "refreshCredentialCache: response  =124===");
                        if (response == null || !(response instanceof UserCredentialGet)) {
                            return;
                        }
                        UserCredentialGet uc = (UserCredentialGet) response;
                        List<UserCredentialGet.Datum> data = uc.getData();
                        // Locking on the shared list keeps this add and the listener's save from
                        // overlapping with other threads adding to the same list. The listener
                        // therefore runs while the lock is held.
                        synchronized (credentials) {
                            for (int i = 0; i < data.size(); i++) {
                                credentials.add(data.get(i));
                            }
                            listener.onCredentialLoaded(credentials);
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            } catch (Exception ex) {
            }
        })).start();
    }

    /**
     * Receives the whole shared list, not just the entries added by the call that triggered it.
     */
    public interface OnCredentialLoadedListener {
        void onCredentialLoaded(ArrayList<UserCredentialGet.Datum> credentials);
    }

    /**
     * Runs on its own thread. It fetches the list of shared entries, then looks up each enabled
     * one in turn on that same thread, and saves the collected list once when all lookups are
     * done.
     */
    public static void getPasswordFromShareWithMe(Context context, ArrayList<UserCredentialGet.Datum> credentials) {
        (new Thread(() -> {
            try {
                if (MyPreferences.getInstance(context).getIsLoggedIn()) {
                    NetworkCall call = new NetworkCall();
                    JSONObject mainObj = new JSONObject();
                    try {
                        mainObj.put("sender_user_id", MyPreferences.getInstance(context).getUserId());
                        mainObj.put("text", "");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    JsonBase response = call.postCallWait(Constants.uRLuserCredentialShareNew, mainObj.toString(), UserCredentialGet.class.getName());
                    if (response != null) {
                        UserCredentialGet uc = (UserCredentialGet) response;
                        // getCredentialWithMe blocks, so the entries are fetched one at a time, in
                        // response order.
                        for (int i = 0; i < uc.getData().size(); i++) {
                            UserCredentialGet.Datum data = uc.getData().get(i);
                            if (!Boolean.TRUE.equals(data.getDisable())) {
                                // Each shared entry is fetched by its URL, and its enabled
                                // results are added to the caller's credentials list before it is saved.
                                getCredentialWithMe(context, data.getId(), data.getUrl(), credentials);
                            }
                        }
                        // Saved under the list's lock so the stored copy is not taken while
                        // another thread is adding to it. Nothing is saved when the response is
                        // null.
                        synchronized (credentials) {
                            MyPreferences.getInstance(context).setUserObject(credentials);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        })).start();
    }

    /**
     * The request is keyed by url. Only entries not marked disabled are added to credentials.
     */
    public static void getCredentialWithMe(Context context, String id, String url, ArrayList<UserCredentialGet.Datum> credentials) {
        // Runs on the caller's thread and waits for the response. Logged out, it returns without
        // changing credentials, and failures are swallowed.
        try {
            if (MyPreferences.getInstance(context).getIsLoggedIn()) {
                NetworkCall call = new NetworkCall();
                JSONObject mainObj = new JSONObject();
                try {
                    mainObj.put("userid", MyPreferences.getInstance(context).getUserId());
                    mainObj.put("text", "");
                    mainObj.put("tags", "");
                    mainObj.put("url", url);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // The request body carries the user id, the url and empty "text" and "tags"
                // fields.
                JsonBase response = call.postCallWait(Constants.uRLGetSingleCredentialWithMe, mainObj.toString(), UserCredentialGet.class.getName());
                if (response != null) {
                    UserCredentialGet uc = (UserCredentialGet) response;

                    for (int i = 0; i < uc.getData().size(); i++) {
                        UserCredentialGet.Datum data = uc.getData().get(i);
                        if (!Boolean.TRUE.equals(data.getDisable())) {
                            // Each add takes the lock separately, so other threads may add entries
                            // between two of these additions.
                            synchronized (credentials) {
                                credentials.add(uc.getData().get(i));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

}
