/*
 * Shows a list of saved login credentials under three header categories (mine, sharing,
 * vulnerable), with sub-choices, a search box, optional tag chips and a form for adding a
 * credential. Most filter changes feed into callChipFilterApi: header clicks, radio changes and
 * tag taps call it directly, while chip taps and typing call it after a shared two-second delay.
 * It gathers the checked chip names and the search text on a worker thread and passes them to
 * getCredentialList. That method posts a JSON body chosen by selectedTab and selectedSubTab,
 * filters the reply, fills SearchAdapter and stores the count in MyPreferences, which feeds the
 * header labels. Tapping a row sends a username and password to the static authEventListener,
 * taken from the preferences cache or fetched from the server. The view fields and the handler are
 * only set in onCreateView, so every listener and callback here depends on that method having run
 * first.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserCredentialCreate;
import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.model.UserTagsGet;
import ai.norlafen.android.service.EventListener;
import ai.norlafen.android.service.FragmentCommunicator;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.service.network.NetworkResponse;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.MyPreferences;
import ai.norlafen.android.utils.RSA;
import ai.norlafen.android.utils.Util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selection state (selectedTab, selectedSubTab, isAddPasswordEventCalled) that every
 * listener and network callback below reads and writes. Mutable JSON bodies are built per call
 * rather than shared.
 */
public class SearchFragment extends Fragment {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json");
    View view;
    RecyclerView list;
    RecyclerView tagsRecyclerview;
    private ProgressBar progressBar;
    private RadioGroup radioGroupListTag;
    RadioButton rbListView;
    RadioButton rbTagView;
    EditText edtSearch;
    private ChipGroup chipGroup;
    private ScrollView hsvChip;
    private SearchAdapter mAdapter;
    private SearchTagsAdapter tagsAdapter;
    private static int sPendingIntentId;
    private static final String EXTRA_DATASET = "dataset";
    private static final String EXTRA_IDS = "ids";
    private static final String EXTRA_HINTS = "hints";
    private static final String EXTRA_AUTH_DATASETS = "auth_datasets";

    private TabLayout tabLayout;
    private TabItem tab1;
    private TabItem tab2;
    private TabItem tab3;
    private View searchViewLayout;
    private NestedScrollView passwordListScrollView;
    private LinearLayoutCompat llAddPassword;
    private EditText edtUrl;
    private EditText edtId;
    private EditText edtPassword;
    private Button btnSavePassword;
    private Button btnGeneratePassword;
    private RadioGroup radioGroupByWithMe;
    RadioButton rbByMe;
    RadioButton rbWithMe;
    private RadioGroup radioGroupWeakComp;
    RadioButton rbWeak;
    RadioButton rbComp;
    private MaterialTextView txtAdPasswordHeading;
    private AppCompatImageView imgCopyPassword;

    private LinearLayoutCompat llTabGroupMain;
    private LinearLayoutCompat llMineTab;
    private LinearLayoutCompat llSharingTab;
    private LinearLayoutCompat llVulnerableTab;
    private MaterialTextView txtMine;
    private MaterialTextView txtMineValue;
    private MaterialTextView txtSharing;
    private MaterialTextView txtSharingValue;
    private MaterialTextView txtVulnerable;
    private MaterialTextView txtVulnerableValue;

    private View viewMine;
    private View viewSharing;
    private View viewVulnerable;
    private EditText editText = null;
    /**
     * Static so that the static getCredentialWithMe can reach it. Each constructor call overwrites
     * it, so the listener passed to the most recently built instance receives the selections from
     * every instance.
     */
    private static EventListener authEventListener = null;
    /**
     * Created in onCreateView on the main thread. It runs the debounced filter runnable and
     * carries network replies back to the UI, so it is null until the view has been created.
     */
    private Handler handler = null;
    private UserTagsGet userTagsGet = null;
    /**
     * A single instance, built in the constructor, so that handler.removeCallbacks can cancel a
     * pending run. Chip taps and search edits share it. A tap followed by typing within two
     * seconds therefore produces one filter call, not two.
     */
    private Runnable tagstaprunnable = null;

    /**
     * These values must match TabLayout positions 0, 1 and 2, because onTabSelected assigns
     * tab.getPosition() straight to selectedTab.
     */
    private int mineTab = 0;
    private int sharingTab = 1;
    private int vulnerableTab = 2;
    private int selectedTab = mineTab;

    /**
     * Sub-tab values 3 to 6 never collide with the parent values 0 to 2. The two sharing values
     * choose which shared-password URL getCredentialList posts to.
     */
    private int sharingByMeTab = 3;
    private int sharingWithMeTab = 4;

    private int vulnerableWeakTab = 5;
    private int vulnerableCompTab = 6;
    /**
     * A value of 0 means no sub-choice. Picking the vulnerable header resets it to 0, which is the
     * only vulnerable state in which getCredentialList actually sends its request.
     */
    private int selectedSubTab = 0;

    /**
     * When true, the next call to goToAddPasswordView switches to the mine tab and focuses the URL
     * field. The flag is cleared 200 ms later. savePassword sets it again so that the reload after
     * a save returns to the form.
     */
    private boolean isAddPasswordEventCalled = false;
    /**
     * Tracks whether edtPassword shows plain text. The eye icon toggles it, and copyPassword
     * forces it back to false.
     */
    private Boolean isPasswordShow = false;

    /**
     * Overwritten from MyPreferences on every row click outside the sharing tab. It is the lookup
     * source for that click only.
     */
    public static List<UserCredentialGet.Datum> mainPasswordList = new ArrayList<>();
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores the listener in the static field and the add flag on this instance. It builds the
     * debounce runnable here so that it exists before any chip or text listener can schedule it.
     */
    public SearchFragment(EventListener authEventListener, boolean isAddPasswordEventCalled) {
        SearchFragment.authEventListener = authEventListener;
        this.isAddPasswordEventCalled = isAddPasswordEventCalled;
        tagstaprunnable = new Runnable() {
            @Override
            public void run() {
                callChipFilterApi();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A no-argument Handler binds to the looper of the calling thread. onCreateView runs on
        // the main thread, so everything posted through it touches views on the UI thread.
        handler = new Handler();

        view = inflater.inflate(R.layout.fragment_search, container, false);
        list = view.findViewById(R.id.recyclerView);

        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        chipGroup = view.findViewById(R.id.tag_group);
        hsvChip = view.findViewById(R.id.hsvChip);
        tagsRecyclerview = view.findViewById(R.id.tagsrecyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        radioGroupListTag = view.findViewById(R.id.radioGroupListTag);
        rbListView = view.findViewById(R.id.rbListView);
        rbTagView = view.findViewById(R.id.rbTagView);
        // Chips start hidden because list mode is the default. The list-mode label gets the active
        // colour to match.
        chipGroup.setVisibility(View.GONE);
        hsvChip.setVisibility(View.GONE);
        rbListView.setTextColor(getResources().getColor(R.color.chip_text));
        tabLayout = view.findViewById(R.id.tabLayout);
        tab1 = view.findViewById(R.id.tab1);
        tab2 = view.findViewById(R.id.tab2);
        tab3 = view.findViewById(R.id.tab3);
        searchViewLayout = view.findViewById(R.id.searchViewLayout);
        edtSearch = view.findViewById(R.id.searchView);

        passwordListScrollView = view.findViewById(R.id.passwordListScrollView);
        txtAdPasswordHeading = view.findViewById(R.id.txtAdPasswordHeading);
        llAddPassword = view.findViewById(R.id.llAddPassword);
        edtUrl = view.findViewById(R.id.edtUrl);
        edtId = view.findViewById(R.id.edtId);
        edtPassword = view.findViewById(R.id.edtPassword);
        btnSavePassword = view.findViewById(R.id.btnSavePassword);
        radioGroupByWithMe = view.findViewById(R.id.radioGroupByWithMe);
        rbByMe = view.findViewById(R.id.rbByMe);
        rbWithMe = view.findViewById(R.id.rbWithMe);
        radioGroupWeakComp = view.findViewById(R.id.radioGroupWeakComp);
        rbWeak = view.findViewById(R.id.rbWeak);
        rbComp = view.findViewById(R.id.rbComp);

        llTabGroupMain = view.findViewById(R.id.llTabGroupMain);
        llMineTab = view.findViewById(R.id.llMineTab);
        llSharingTab = view.findViewById(R.id.llSharingTab);
        llVulnerableTab = view.findViewById(R.id.llVulnerableTab);
        txtMine = view.findViewById(R.id.txtMine);
        txtMineValue = view.findViewById(R.id.txtMineValue);
        txtSharing = view.findViewById(R.id.txtSharing);
        txtSharingValue = view.findViewById(R.id.txtSharingValue);
        txtVulnerable = view.findViewById(R.id.txtVulnerable);
        txtVulnerableValue = view.findViewById(R.id.txtVulnerableValue);

        viewMine = view.findViewById(R.id.viewMine);
        viewSharing = view.findViewById(R.id.viewSharing);
        viewVulnerable = view.findViewById(R.id.viewVulnerable);

        // Every view this wires (tabs, radio groups, chip group, search box, save button) has
        // already been looked up above. The generate, copy and show/hide views found below are not
        // used by it.
        setTabClickListener();

        btnGeneratePassword = view.findViewById(R.id.btnGeneratePassword);
        imgCopyPassword = view.findViewById(R.id.imgCopyPassword);
        imgShowHidePassword = view.findViewById(R.id.imgShowHidePassword);

        // Starts the tag request on a worker thread. Its reply builds the chips and then calls
        // callChipFilterApi, which is how the first filtered list request is made.
        loadTags();
        // Stays visible until some request's onSuccess or onFailed hides it.
        setProgressBarStatus(true);
        // Lays the tag items out in columns, aligned to the end of the flex line.
        final FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        flexboxLayoutManager.setFlexDirection(FlexDirection.COLUMN);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_END);
        tagsRecyclerview.setLayoutManager(flexboxLayoutManager);

        // Blocking long-press, together with the action-mode callbacks below, keeps the three form
        // fields from opening a text-selection toolbar.
        edtUrl.setLongClickable(false);
        edtId.setLongClickable(false);
        edtPassword.setLongClickable(false);

        // Disable selection via Text-Selection Action Modes
        // Disable selection and copy and paste
        edtUrl.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            // Returning false from onCreateActionMode aborts the selection action mode, so no cut,
            // copy or paste menu appears.
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        // Uses the same abort-on-create callback as the URL field.
        edtId.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        // Uses the same abort-on-create callback as the URL field, for the password input.
        edtPassword.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        // Decides where a tapped row's username and password come from. The sharing tab asks the
        // server by URL. Other tabs look in the preferences cache first and fall back to a fetch
        // by id.
        mAdapter = new SearchAdapter(getActivity(), new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserCredentialGet.Datum item, Context context) {
                // Rows without an id are ignored entirely.
                if (item.getId() != null) {
                    // Sharing rows are resolved by the static lookup, using the row's URL together
                    // with its id.
                    if (selectedTab == sharingTab) {
                        getCredentialWithMe(context, item.getId(), item.getUrl());
                    } else {
                        // The cache is re-read from preferences on every click. When it is empty
                        // or the item is disabled, or the id is absent from the cache, the
                        // credential is fetched by id.
                        mainPasswordList = MyPreferences.getInstance(requireContext()).getUserObject();
                        boolean found = false;
                        if (mainPasswordList != null && mainPasswordList.size() > 0 && !Boolean.TRUE.equals(item.getDisable())) {
                            for (int i = 0; i < mainPasswordList.size(); i++) {
                                // Ids are compared case-insensitively. The loop never breaks, so a
                                // cache holding the same id twice calls onItemSelection twice.
                                if (item.getId().equalsIgnoreCase(mainPasswordList.get(i).getId())) {
                                    found = true;
                                    authEventListener.onItemSelection(mainPasswordList.get(i).getObject().getUsername(),
                                            mainPasswordList.get(i).getObject().getPassword()
                                    );
                                }
                            }
                        }
                        // A disabled row always reaches this point, because the cache loop above
                        // is skipped when getDisable() is true.
                        if (!found) {
                            getUsernameAndPassword(item.getId());
                        }
                    }
                }
            }
        });


        list.setAdapter(mAdapter);

        // A tag tap marks that item in the adapter and requests a new list at once, without the
        // two-second delay. The request itself reads checked chips from chipGroup.
        tagsAdapter = new SearchTagsAdapter(getActivity(), new SearchTagsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserTagsGet.Datum item) {
                tagsAdapter.setSelected(item);
                callChipFilterApi();
            }
        });
        tagsRecyclerview.setAdapter(tagsAdapter);

        // Shows the counts last stored in MyPreferences right away, before any network reply.
        displayTabCategoryCountValues();
        // Fetches the mine-tab list for the counts. Its reply also fills the adapter. The sub-tab
        // argument only matters for the sharing tab, so passing mineTab there has no effect.
        getTempCredentialListForCountDisplay(mineTab, mineTab);
        // Applies the colours and visibility for the mine tab to match the request just started.
        selectedTab = mineTab;
        onTabChanged();

        ((AuthActivity) getActivity()).onAddPasswordCalled(new FragmentCommunicator() {
            // AuthActivity calls this when an add is requested. With isAdd true it switches to
            // mine and focuses the URL field. With false, goToAddPasswordView does nothing, so the
            // call only clears the flag.
            @Override
            public void onAddPasswordEventCalled(boolean isAdd) {
                isAddPasswordEventCalled = isAdd;
                goToAddPasswordView();
            }
        });


        // Fills the button's own label with a new random password. The copy icon then moves it
        // into the password field.
        btnGeneratePassword.setOnClickListener(v -> {
            generatePassword();
        });

        imgCopyPassword.setOnClickListener(v -> {
            copyPassword();
        });

        // The field starts masked, matching the initial false value of isPasswordShow.
        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Switches between masked and plain text. HideReturnsTransformationMethod shows the
        // characters as typed, and the icon swaps to match the new state.
        imgShowHidePassword.setOnClickListener(v -> {
            if (isPasswordShow) {
                imgShowHidePassword.setImageResource(R.drawable.eye_password);
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isPasswordShow = false;
            } else {
                imgShowHidePassword.setImageResource(R.drawable.eye_password_hide);
                edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isPasswordShow = true;
            }
        });

        return view;
    }

    /**
     * Runs on its own thread. tags is a comma-joined list of chip names and text is the search
     * string. It builds the request body for the given tab and sub-tab, may stop before the
     * network call, and otherwise filters the reply on the main thread. It then fills the adapter,
     * stores the count and calls goToAddPasswordView.
     */
    private void getCredentialList(String tags, String text, int parentSelectedTab, int childSelectedTab) {
        Thread th = new Thread(() -> {
            // requireContext throws IllegalStateException once the fragment is detached, so the
            // thread stops early instead.
            if (!isAdded()) {
                return;
            }


            // Both helpers post to the main looper, so calling them from this worker thread only
            // queues the view changes.
            setRecyclerViewStatus(false);
            setProgressBarStatus(true);

            JSONObject json = new JSONObject();
            String url = Constants.uRLuserCredentialWithout;
            try {
                // The user id comes from the stored login record: it is decrypted first, then
                // parsed with Gson.
                String storedUser = MyPreferences.getInstance(requireContext()).getStoreUserKey();
                String jsonUser = EncryptionUtils.decrypt(requireContext(), storedUser);
                String userId = new Gson().fromJson(jsonUser, UserLoginGet.class)
                        .getData().getId().toString();
                // The mine tab filters by owner, tags and text on the default credential URL.
                if (parentSelectedTab == mineTab) {
                    json.put("userid", userId);
                    json.put("tags", tags);
                    json.put("text", text);
                } else if (parentSelectedTab == sharingTab) {
                    json.put("sender_user_id", userId);
                    json.put("text", text);
                    if (childSelectedTab == sharingByMeTab) {
                        url = Constants.getSharedPasswordByMe;
                    } else if (childSelectedTab == sharingWithMeTab) {
                        url = Constants.getSharedPasswordWithMe;
                    }
                } else if (parentSelectedTab == vulnerableTab) {
                    json.put("userid", userId);
                    json.put("tags", tags);
                    json.put("text", text);
                    url = Constants.uRLuserCredentialWithout;
                    if (childSelectedTab == vulnerableWeakTab) {
                        setProgressBarStatus(false);
                        setRecyclerViewStatus(true);
                        return;
                    } else if (childSelectedTab == vulnerableCompTab) {
                        setProgressBarStatus(false);
                        return;
                    }
                }

            } catch (JSONException | NullPointerException e) {
                // Only logs. The request still goes out with whatever fields were put before the
                // failure. A stored login that can't be decrypted (null) puts none and sends no
                // token, so the 401 brings back the sign-in page.
                e.printStackTrace();
            }

            // The URL and body chosen above go out together, with the reply parsed as
            // UserCredentialGet.
            NetworkCall nc = new NetworkCall();
            nc.postCall(requireContext(), url, json.toString(), UserCredentialGet.class.getName(), new NetworkResponse() {
                @Override
                public void onSuccess(JsonBase response) {
                    // The spinner is hidden even for a null reply, which leaves the list hidden.
                    setProgressBarStatus(false);
                    if (response == null) {
                        return;
                    }
                    // Everything below touches the adapter and views, so it runs on the main
                    // thread through handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UserCredentialGet credentials = (UserCredentialGet) response;
                            List<UserCredentialGet.Datum> list = new ArrayList<>();

                            // An item is kept when (disable is null, or the tab is not mine, or
                            // disable is false) and (the tab is not vulnerable, or weak_or_strong
                            // is true). On mine, disable=true is dropped. On sharing, disable=true
                            // is kept. On vulnerable, weak_or_strong false or null is dropped.
                            for (int i = 0; i < credentials.getData().size(); i++) {
                                UserCredentialGet.Datum datum = credentials.getData().get(i);
                                if ((datum.getDisable() == null ||
                                        ( parentSelectedTab != mineTab) ||
                                        ( parentSelectedTab == mineTab && datum.getDisable() != null && datum.getDisable() == false)) &&
                                        (parentSelectedTab != vulnerableTab ||
                                                ( parentSelectedTab == vulnerableTab && datum.getWeak_or_strong() != null && datum.getWeak_or_strong() == true))
                                ) {
                                    list.add(datum);
                                }
                            }
                            // The password cache is only updated while a context is attached.
                            if (getContext() != null) {
                                Util.updateNewPasswordList(list, requireContext());
                            }

                            setRecyclerViewStatus(true);
                            mAdapter.setSearch(list);
                            // The count is stored under the tab and sub-tab this request was built
                            // for, not whatever tab is current when the reply arrives.
                            setTabCategoryCountValues(false, parentSelectedTab, childSelectedTab, list.size());

                            // Each completed list load also completes any pending add request,
                            // including the one set by savePassword.
                            goToAddPasswordView();
                        }
                    });

                }

                @Override
                public void onFailed() {
                    // On failure the list stays hidden, because setRecyclerViewStatus(false)
                    // already ran before the request.
                    setProgressBarStatus(false);
                }
            });
        });
        th.start();
    }

    /**
     * Fetches the user's tags with a GET whose path ends in the user id, on a worker thread. Any
     * exception, such as a failed decrypt or parse, is dropped. In that case no chips are built
     * and this path never triggers the first list request.
     */
    private void loadTags() {
        Thread th = new Thread(() -> {
            if (!isAdded()) {
                return;
            }
            try {
                String storedUser = MyPreferences.getInstance(requireContext()).getStoreUserKey();
                String jsonUser = EncryptionUtils.decrypt(requireContext(), storedUser);
                String userId = new Gson().fromJson(jsonUser, UserLoginGet.class)
                        .getData().getId().toString();
                NetworkCall nc = new NetworkCall();
                // The user id is appended directly to the tags URL constant.
                nc.getCall(Constants.uRLuserTagsGet + userId, UserTagsGet.class.getName(), new NetworkResponse() {
                    @Override
                    public void onSuccess(JsonBase json) {
                        // Replaces userTagsGet, feeds the tag adapter and builds chips, on the UI
                        // thread.
                        if (json != null) {
                            if (json instanceof UserTagsGet) {
                                getActivity().runOnUiThread(() -> {
                                    userTagsGet = (UserTagsGet) json;
                                    tagsAdapter.setSearch(userTagsGet.getData());
                                    setTag(userTagsGet.getData());
                                    tagsAdapter.notifyDataSetChanged();
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });

            } catch (Exception ex) {

            }
        });
        th.start();


    }

    /**
     * Builds one checkable, rounded chip per tag with a non-empty name and adds it to chipGroup,
     * keeping the datum in the chip's tag. It then requests the list once.
     */
    private void setTag(List<UserTagsGet.Datum> datas) {
        Boolean isPreviouslySelected = false;
        for (int i = 0; i < datas.size(); i++) {
            UserTagsGet.Datum user = datas.get(i);
            String name = user.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            Chip chip = new Chip(requireContext());
            // Converts 10 dp to pixels for the current screen. For example, at density 3.0 this
            // gives 30 px on every side.
            int paddingDp = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics()
            );

            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
            // withCornerSize(float) takes pixels, so the corners are 50 px whatever the screen
            // density.
            ShapeAppearanceModel shapeAppearanceModel = chip.getShapeAppearanceModel()
                    .withCornerSize(50f);
            chip.setShapeAppearanceModel(shapeAppearanceModel);
            chip.setText(name);
            chip.setTag(user);
            chip.setTextSize(16);
            // Each datum's selection is cleared here, before the check further down reads it.
            user.setSelected(false);
            isPreviouslySelected = false;

            // ColorStateList uses the first state that matches. A selected chip gets the chip
            // colour, white text and a chip_text stroke. An unselected chip gets a white
            // background, chip_text text and the border colour.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected}, // selected
                    new int[]{-android.R.attr.state_selected}, // not selected
            };

            int[] colors = new int[]{
                    ContextCompat.getColor(requireContext(), R.color.chip),
                    ContextCompat.getColor(requireContext(), R.color.white)
            };

            int[] textColors = new int[]{
                    ContextCompat.getColor(requireContext(), R.color.white),
                    ContextCompat.getColor(requireContext(), R.color.chip_text)
            };

            int[] strokeColors = new int[]{
                    ContextCompat.getColor(requireContext(), R.color.chip_text),
                    ContextCompat.getColor(requireContext(), R.color.chip_border_color)
            };
            ColorStateList backgroundColorList = new ColorStateList(states, colors);
            ColorStateList textColorList = new ColorStateList(states, textColors);
            ColorStateList strokeColorList = new ColorStateList(states, strokeColors);


            chip.setChipBackgroundColor(backgroundColorList);
            chip.setTextColor(textColorList);
            chip.setChipStrokeColor(strokeColorList);
            // A white check mark, drawn as the close icon, marks a chosen chip. It is enabled only
            // while the chip is chosen.
            chip.setCloseIconResource(R.drawable.ic_baseline_check_24);
            chip.setCloseIconTintResource(R.color.white);
            chip.setCloseIconEnabled(true);
            chip.setCheckable(true);

            if (user.getSelected() != null && user.getSelected()) {
                chip.setChecked(true);
                chip.setSelected(true);
            } else {
                chip.setChecked(false);
                chip.setCloseIconEnabled(false);
            }

            // Toggles both selected, which drives the colours, and checked, which
            // getCheckedChipIds reads. Each tap re-arms the two-second delay, so taps at 0 s, 1 s
            // and 1.5 s give one request at 3.5 s.
            chip.setOnClickListener(v -> {
                if (v.isSelected()) {
                    v.setSelected(false);
                    chip.setChecked(false);
                    chip.setCloseIconEnabled(false);
                } else {
                    v.setSelected(true);
                    chip.setChecked(true);
                    chip.setCloseIconResource(R.drawable.ic_baseline_check_24);
                    chip.setCloseIconTintResource(R.color.white);
                    chip.setCloseIconEnabled(true);
                }

                handler.removeCallbacks(tagstaprunnable);
                handler.postDelayed(tagstaprunnable, 2000L);

            });
            chipGroup.addView(chip);
        }
        // Loads the list once the chips exist, which here means none are checked yet.
        callChipFilterApi();
    }

    /**
     * The synchronized lock covers only starting the thread. The chip reads and the request happen
     * on the new thread, after the lock has been released.
     */
    private synchronized void callChipFilterApi() {
        Thread callChipFilterApiThread = new Thread(() -> {
            List<String> arrChipSelected = new ArrayList<>();

            // Chips only narrow the search in tag mode. In list mode the tags string is empty.
            if (rbTagView.isChecked()) {
                List<Integer> arrChiplIds = chipGroup.getCheckedChipIds();

                for (Integer id : arrChiplIds) {
                    Chip mChip = chipGroup.findViewById(id);
                    // The tag holds the UserTagsGet.Datum that setTag attached. Names are trimmed
                    // and joined with commas, so "Work " and "Bank" become "Work,Bank".
                    UserTagsGet.Datum mChipDatum = (UserTagsGet.Datum) mChip.getTag();
                    arrChipSelected.add(mChipDatum.getName().trim());
                }
            }
            String joinedChipNames = String.join(",", arrChipSelected);
            // selectedTab and selectedSubTab are read when the thread runs, not when the call was
            // scheduled.
            getCredentialList(joinedChipNames, edtSearch.getText().toString(), selectedTab, selectedSubTab);
        });
        callChipFilterApiThread.start();

    }


    /**
     * Posts to the main looper so it can be called from any thread. Any exception while changing
     * the view is dropped.
     */
    private void setProgressBarStatus(Boolean status) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                if (status) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        });

    }

    /**
     * Posts to the main looper like the progress helper. Any failure to change the list's
     * visibility is dropped.
     */
    private void setRecyclerViewStatus(Boolean status) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                if (status) {
                    list.setVisibility(View.VISIBLE);

                } else {
                    list.setVisibility(View.GONE);

                }
            } catch (Exception e) {

            }
        });

    }

    /**
     * Wires the three headers, the save button, the TabLayout, both sub-choice radio groups, the
     * list/tag toggle and the search box. Every one of them except the TabLayout ends in a filter
     * call.
     */
    private void setTabClickListener() {


        llMineTab.setOnClickListener(v -> {
            // Clicking the header that is already selected does nothing.
            if (selectedTab != mineTab) {
                selectedTab = mineTab;
                onTabChanged();
                callChipFilterApi();
            }
        });

        llSharingTab.setOnClickListener(v -> {
            if (selectedTab != sharingTab) {
                selectedTab = sharingTab;
                // Entering sharing always starts on by-me. If rbByMe was not already checked,
                // setChecked also fires the radio listener below, which starts its own filter
                // call.
                selectedSubTab = sharingByMeTab;
                rbByMe.setChecked(true);
                onTabChanged();
                callChipFilterApi();
            }
        });

        llVulnerableTab.setOnClickListener(v -> {
            if (selectedTab != vulnerableTab) {
                selectedTab = vulnerableTab;
                // Resets to no sub-choice, so the following list load is not stopped by the weak
                // or compromised early returns.
                selectedSubTab = 0;
                onTabChanged();
                callChipFilterApi();
            }
        });

        btnSavePassword.setOnClickListener(v -> {
            savePassword();
        });


        // Maps the tab position straight to selectedTab and only restyles. No list request is made
        // from here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                onTabChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Resets both options to black with no dot, then highlights the checked one and sets the
        // sharing sub-tab before reloading.
        radioGroupByWithMe.setOnCheckedChangeListener((radioGroup, checkId) -> {
            rbByMe.setTextColor(getResources().getColor(R.color.black));
            rbWithMe.setTextColor(getResources().getColor(R.color.black));
            rbByMe.setButtonDrawable(R.color.transparent);
            rbWithMe.setButtonDrawable(R.color.transparent);
            if (checkId == rbByMe.getId()) {
                rbByMe.setTextColor(getResources().getColor(R.color.chip_text));
                rbByMe.setButtonDrawable(R.drawable.dot);
                selectedSubTab = sharingByMeTab;
            } else {
                rbWithMe.setTextColor(getResources().getColor(R.color.chip_text));
                rbWithMe.setButtonDrawable(R.drawable.dot);
                selectedSubTab = sharingWithMeTab;
            }
            callChipFilterApi();

        });

        // Works like the sharing radios, but sets the weak or compromised sub-tab. The next list
        // load then stops early in getCredentialList.
        radioGroupWeakComp.setOnCheckedChangeListener((radioGroup, checkId) -> {
            rbWeak.setTextColor(getResources().getColor(R.color.black));
            rbComp.setTextColor(getResources().getColor(R.color.black));
            rbWeak.setButtonDrawable(R.color.transparent);
            rbComp.setButtonDrawable(R.color.transparent);
            if (checkId == rbWeak.getId()) {
                rbWeak.setTextColor(getResources().getColor(R.color.chip_text));
                rbWeak.setButtonDrawable(R.drawable.dot);
                selectedSubTab = vulnerableWeakTab;
            } else {
                rbComp.setTextColor(getResources().getColor(R.color.chip_text));
                rbComp.setButtonDrawable(R.drawable.dot);
                selectedSubTab = vulnerableCompTab;
            }
            callChipFilterApi();

        });

        // Radio tint for the list/tag toggle. Unchecked uses the inactive colour and checked uses
        // chip_text.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // not selected
                new int[]{android.R.attr.state_checked}  // selected
        };
        int[] colors = new int[]{
                ContextCompat.getColor(requireContext(), R.color.list_tag_inactive_color),
                ContextCompat.getColor(requireContext(), R.color.chip_text)

        };
        rbListView.setButtonTintList(new ColorStateList(states, colors));
        rbTagView.setButtonTintList(new ColorStateList(states, colors));

        // Switching mode shows or hides the chips. The list is reloaded because chips only count
        // in tag mode.
        radioGroupListTag.setOnCheckedChangeListener((radioGroup, checkId) -> {
            rbListView.setTextColor(getResources().getColor(R.color.list_tag_inactive_color));
            rbTagView.setTextColor(getResources().getColor(R.color.list_tag_inactive_color));
            if (checkId == rbListView.getId()) {
                chipGroup.setVisibility(View.GONE);
                hsvChip.setVisibility(View.GONE);
                rbListView.setTextColor(getResources().getColor(R.color.chip_text));
                rbListView.invalidate();
            } else {
                chipGroup.setVisibility(View.VISIBLE);
                hsvChip.setVisibility(View.VISIBLE);
                rbTagView.setTextColor(getResources().getColor(R.color.chip_text));
                rbTagView.invalidate();
            }
            callChipFilterApi();

        });

        // Only afterTextChanged reacts. The other two callbacks are required by TextWatcher and
        // are left empty.
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same runnable and two-second window as chip taps, so a burst of typing
                // gives one request two seconds after the last keystroke.
                handler.removeCallbacks(tagstaprunnable);
                handler.postDelayed(tagstaprunnable, 2000L);
            }
        });
    }

    /**
     * First resets all three headers to inactive, hides every sub-control and the add form, and
     * sets the search bar's bottom margin to dimen_10. Then it styles only the selected tab. A
     * selectedTab outside 0 to 2, such as a higher TabLayout position, leaves every header
     * inactive.
     */
    private void onTabChanged() {
        int tabColorInactive = getResources().getColor(R.color.tab_color_inactive);
        int tabColorActive = getResources().getColor(R.color.bitpassblue);
        txtMine.setTextColor(tabColorInactive);
        txtMineValue.setTextColor(tabColorInactive);
        viewMine.setBackgroundColor(tabColorInactive);

        txtSharing.setTextColor(tabColorInactive);
        txtSharingValue.setTextColor(tabColorInactive);
        viewSharing.setBackgroundColor(tabColorInactive);

        txtVulnerable.setTextColor(tabColorInactive);
        txtVulnerableValue.setTextColor(tabColorInactive);
        viewVulnerable.setBackgroundColor(tabColorInactive);

        radioGroupByWithMe.setVisibility(View.GONE);
        radioGroupWeakComp.setVisibility(View.GONE);
        radioGroupListTag.setVisibility(View.GONE);

        txtAdPasswordHeading.setVisibility(View.GONE);
        llAddPassword.setVisibility(View.GONE);

        Util.setMargins(searchViewLayout,
                getResources().getDimensionPixelSize(R.dimen.manage_password_common_left_right_spacing),
                getResources().getDimensionPixelSize(R.dimen.dimen_8),
                getResources().getDimensionPixelSize(R.dimen.manage_password_common_left_right_spacing),
                getResources().getDimensionPixelSize(R.dimen.dimen_10));
        hsvChip.setVisibility(View.GONE);

        // Mine alone shows the add form and the list/tag toggle. It drops the bottom margin to
        // dimen_0 and shows the chips only when tag mode is checked.
        if (selectedTab == mineTab) {
            txtMine.setTextColor(tabColorActive);
            txtMineValue.setTextColor(tabColorActive);
            viewMine.setBackgroundColor(tabColorActive);
            txtAdPasswordHeading.setVisibility(View.VISIBLE);
            llAddPassword.setVisibility(View.VISIBLE);
            radioGroupListTag.setVisibility(View.VISIBLE);
            Util.setMargins(searchViewLayout,
                    getResources().getDimensionPixelSize(R.dimen.manage_password_common_left_right_spacing),
                    getResources().getDimensionPixelSize(R.dimen.dimen_8),
                    getResources().getDimensionPixelSize(R.dimen.manage_password_common_left_right_spacing),
                    getResources().getDimensionPixelSize(R.dimen.dimen_0));
            if (rbTagView.isChecked()) {
                hsvChip.setVisibility(View.VISIBLE);
            }
        } else if (selectedTab == sharingTab) {
            txtSharing.setTextColor(tabColorActive);
            txtSharingValue.setTextColor(tabColorActive);
            viewSharing.setBackgroundColor(tabColorActive);

            radioGroupByWithMe.setVisibility(View.VISIBLE);
        } else if (selectedTab == vulnerableTab) {
            txtVulnerable.setTextColor(tabColorActive);
            txtVulnerableValue.setTextColor(tabColorActive);
            viewVulnerable.setBackgroundColor(tabColorActive);

            radioGroupWeakComp.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Acts only while isAddPasswordEventCalled is true. It switches to mine if needed, reloading
     * the list, then focuses the URL field and scrolls the form to the top.
     */
    private void goToAddPasswordView() {
        if (isAddPasswordEventCalled) {
            if (selectedTab != mineTab) {
                selectedTab = mineTab;
                onTabChanged();
                callChipFilterApi();
            }
            edtUrl.requestFocus();
            // The scroll, the second focus and the clearing of the flag run 200 ms later. A list
            // load that finishes within that window calls this method again.
            passwordListScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordListScrollView.fullScroll(View.FOCUS_UP);
                    edtUrl.requestFocus();
                    isAddPasswordEventCalled = false;
                }
            }, 200);
        }
    }

    /**
     * Lowercases the URL and returns the relative image path for the first keyword that matches,
     * tested in the fixed order below. A URL containing two keywords gets the path of whichever is
     * tested first. No match gives the generic www path.
     */
    public static String getImageDrawable(Context context, String url) {
        if (url.toLowerCase().contains("netflix")) {
            return "/images/netflix.png";
        } else if (url.toLowerCase().contains("amazon")) {
            return "/images/amazon.png";
        } else if (url.toLowerCase().contains("google")) {
            return "/images/google.png";
        } else if (url.toLowerCase().contains("bankofamerica")) {
            return "/images/www.png";
        } else if (url.toLowerCase().contains("chasebank")) {
            return "/images/www.png";
        } else if (url.toLowerCase().contains("gmail")) {
            return "/images/gmail.png";
        } else if (url.toLowerCase().contains("instagram")) {
            return "/images/instagram.png";
        } else if (url.toLowerCase().contains("linkedin")) {
            return "/images/linkedin.png";
        } else if (url.toLowerCase().contains("microsoft")) {
            return "/images/microsoft.png";
        } else if (url.toLowerCase().contains("youtube")) {
            return "/images/youtube.png";
        } else {
            return "/images/www.png";
        }
    }

    /**
     * Checks that the username, password and URL are non-empty, in that order. The first blank one
     * shows a toast and stops. Otherwise it builds the create body and posts it on a new thread.
     * On success it clears the form, refreshes the cache and reloads the list five seconds later.
     * Any exception while building the body only hides the spinner.
     */
    private void savePassword() {
        try {
            String userName = edtId.getText().toString();
            String password = edtPassword.getText().toString();
            String url = edtUrl.getText().toString();

            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(requireContext(), getString(R.string.blank_not_allowed), Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(requireContext(), getString(R.string.blank_not_allowed), Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(url)) {
                Toast.makeText(getContext(), getString(R.string.blank_not_allowed), Toast.LENGTH_SHORT).show();
            } else {
                setProgressBarStatus(true);
                NetworkCall nc = new NetworkCall();
                JSONObject json = new JSONObject();
                // Here the user id comes from MyPreferences.getUserId, not from the decrypted
                // login record the list requests use.
                json.put("userid", MyPreferences.getInstance(requireContext()).getUserId());
                json.put("tags", "");
                json.put("username", userName);
                json.put("url", url);
                String imageFilePath = getImageDrawable(getContext(), url);
                json.put("imageurl", imageFilePath);
                json.put("customurl", true);
                json.put("disable", false);
                json.put("reminder", false);
                json.put("autofill", false);
                json.put("loginauto", false);
                json.put("bitpassauth", false);
                // The strength value is computed from the plain password before it is encrypted.
                json.put("weakorstrong", Util.passwordStrength(password));
                JSONObject credentialObject = new JSONObject();
                credentialObject.put("username", userName);
                // Only the password is encrypted, with the RSA public key. The username and URL go
                // out as typed.
                credentialObject.put("password", RSA.getInstance().encryptWithPublicKey(password, "", requireContext().getApplicationContext()));
                json.put("object", credentialObject);
                // The request blocks its thread, so it runs off the main thread, with the screen's
                // context kept for its answer, which may come after the user has left the screen.
                Context context = requireContext();
                new Thread(() -> nc.postCall(context, Constants.uRLuserCredentialCreate, json.toString(),
                        UserCredentialCreate.class.getName(), new NetworkResponse() {
                            @Override
                            public void onSuccess(JsonBase response) {
                                if (response == null) {
                                    return;
                                }
                                handler.post(() -> {
                                    // The user may have left the screen meanwhile.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    Toast.makeText(getContext(), getString(R.string.credential_added_successfully), Toast.LENGTH_SHORT).show();
                                    edtId.setText("");
                                    edtPassword.setText("");
                                    edtUrl.setText("");
                                    // Setting the flag makes the reload below call
                                    // goToAddPasswordView and bring the user back to the empty
                                    // form.
                                    isAddPasswordEventCalled = true;
                                    Util.refreshCredentialCache(requireContext());
                                    // The spinner stays up for these five seconds, and the reload
                                    // uses whatever tab and filters are current when it runs.
                                    handler.postDelayed(() -> {
                                        setProgressBarStatus(false);
                                        callChipFilterApi();
                                    }, 5000);
                                });
                            }

                            @Override
                            public void onFailed() {
                                // The toast uses the context captured before the thread started,
                                // so it does not need getContext on a possibly detached fragment.
                                setProgressBarStatus(false);
                                handler.post(() -> {
                                    Toast.makeText(context, "Add credential failed", Toast.LENGTH_SHORT).show();
                                });
                            }
                        })).start();
            }
        } catch (Exception e) {
            setProgressBarStatus(false);
        }
    }

    /**
     * Runs on the main looper. Mine stores the count directly. Sharing stores the sub-tab's count
     * and sets the total to by-me plus with-me; for example, 3 by-me with 2 stored earlier for
     * with-me gives 5. Vulnerable sets weak to the count, compromised to 0 and the total to weak.
     * Any exception is dropped.
     */
    private void setTabCategoryCountValues(boolean isTempCall, int parentSelectedTab, int childSelectedTab, int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                if (parentSelectedTab == mineTab) {
                    MyPreferences.getInstance(requireContext()).setMineTabCount(count);
                } else if (parentSelectedTab == sharingTab) {
                    if (childSelectedTab == sharingByMeTab) {
                        MyPreferences.getInstance(requireContext()).setSharingTabByMeCount(count);
                    } else if (childSelectedTab == sharingWithMeTab) {
                        MyPreferences.getInstance(requireContext()).setSharingTabWithMeCount(count);
                    }
                    MyPreferences.getInstance(requireContext()).setSharingTabCount(MyPreferences.getInstance(requireContext()).getSharingTabByMeCount() + MyPreferences.getInstance(requireContext()).getSharingTabWithMeCount());
                } else if (parentSelectedTab == vulnerableTab) {
                    MyPreferences.getInstance(requireContext()).setVulnerableTabWeakCount(count);
                    // Compromised is always stored as 0, so its label and the vulnerable total
                    // only ever reflect weak items.
                    MyPreferences.getInstance(requireContext()).setVulnerableTabCompCount(0);
                    MyPreferences.getInstance(requireContext()).setVulnerableTabCount(MyPreferences.getInstance(requireContext()).getVulnerableTabWeakCount());
                }
                displayTabCategoryCountValues();
            } catch (Exception e) {

            }
        });

    }

    /**
     * Formats each stored count into its string resource, then sets the three header values and
     * the four sub-choice labels. It runs on the main looper, and any exception is dropped.
     */
    private void displayTabCategoryCountValues() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                txtMineValue.setText(String.format(getString(R.string.value_by_comma), "" + MyPreferences.getInstance(requireContext()).getMineTabCount()));
                txtSharingValue.setText(String.format(getString(R.string.value_by_comma), "" + MyPreferences.getInstance(requireContext()).getSharingTabCount()));
                rbByMe.setText(String.format(getString(R.string.by_me), "" + MyPreferences.getInstance(requireContext()).getSharingTabByMeCount()));
                rbWithMe.setText(String.format(getString(R.string.with_me), "" + MyPreferences.getInstance(requireContext()).getSharingTabWithMeCount()));
                txtVulnerableValue.setText(String.format(getString(R.string.value_by_comma), "" + MyPreferences.getInstance(requireContext()).getVulnerableTabCount()));
                rbWeak.setText(String.format(getString(R.string.weak), "" + MyPreferences.getInstance(requireContext()).getVulnerableTabWeakCount()));
                rbComp.setText(String.format(getString(R.string.compromised), "" + MyPreferences.getInstance(requireContext()).getVulnerableTabCompCount()));
            } catch (Exception e) {

            }
        });

    }

    /**
     * Fetches a list with an empty text, and no tags, for the given tab so that its count can be
     * stored. The reply also replaces the adapter's contents. For mine and vulnerable, it
     * refreshes the with-me cache one second later.
     */
    private void getTempCredentialListForCountDisplay(int tempParentSelectedTab, int tempSubSelectedTab) {
        Thread th = new Thread(() -> {
            if (!isAdded()) {
                return;
            }
            JSONObject json = new JSONObject();
            String tempUrl = Constants.uRLuserCredentialWithout;
            try {
                String storedUser = MyPreferences.getInstance(requireContext()).getStoreUserKey();
                String jsonUser = EncryptionUtils.decrypt(requireContext(), storedUser);
                // If decryption returns null, the body stays empty and the default credential URL
                // is posted anyway.
                if (jsonUser != null) {
                    UserLoginGet userLogin = new Gson().fromJson(jsonUser, UserLoginGet.class);
                    String userId = userLogin.getData().getId().toString();

                    if (tempParentSelectedTab == sharingTab) {
                        json.put("sender_user_id", userId);
                        json.put("text", "");
                        if (tempSubSelectedTab == sharingByMeTab) {
                            tempUrl = Constants.getSharedPasswordByMe;
                        } else if (tempSubSelectedTab == sharingWithMeTab) {
                            tempUrl = Constants.getSharedPasswordWithMe;
                        }
                    } else if (tempParentSelectedTab == vulnerableTab || tempParentSelectedTab == mineTab) {
                        json.put("userid", userId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetworkCall nc = new NetworkCall();
            nc.postCall(requireContext(), tempUrl, json.toString(), UserCredentialGet.class.getName(), new NetworkResponse() {
                @Override
                public void onSuccess(JsonBase response) {
                    setProgressBarStatus(false);
                    if (response == null) {
                        return;
                    }
                    UserCredentialGet credentials = (UserCredentialGet) response;
                    List<UserCredentialGet.Datum> list = new ArrayList<>();
                    for (UserCredentialGet.Datum user : credentials.getData()) {
                        // This is the same keep rule as in getCredentialList, written differently:
                        // !(disable != null && disable) is true for null or false. Vulnerable
                        // items must also have weak_or_strong set to true.
                        boolean doSuccess = ((user.getDisable() == null) ||
                                (tempParentSelectedTab != mineTab) ||
                                ((tempParentSelectedTab == mineTab && (!(user.getDisable() != null && user.getDisable())))));
                        if (doSuccess &&
                                ((tempParentSelectedTab != vulnerableTab) || user.getWeak_or_strong() != null && user.getWeak_or_strong())
                        ) {
                            list.add(user);
                        }
                    }
                    // The adapter and views are touched only from the main looper.
                    mainHandler.post(() -> {
                        setRecyclerViewStatus(true);
                        mAdapter.setSearch(list);
                        setTabCategoryCountValues(true, tempParentSelectedTab, tempSubSelectedTab, list.size());
                        if (tempParentSelectedTab == vulnerableTab || tempParentSelectedTab == mineTab) {
                            // Runs one second later through the instance handler, and only if a
                            // context is still attached at that moment.
                            handler.postDelayed(() -> {
                                if (getContext() != null) {
                                    Util.updateNewPasswordListWithMe(list, requireContext());
                                }
                            }, 1000);
                        }
                    });
                }

                @Override
                public void onFailed() {
                    setProgressBarStatus(false);
                }
            });
        });
        th.start();
    }

    /**
     * Stays null until the first generate. copyPassword called before then passes null to setText,
     * which EditText shows as empty.
     */
    private String generatedPassword;

    /**
     * Shows a new 12-character password on the generate button's own label and reveals the copy
     * icon.
     */
    private void generatePassword() {
        imgCopyPassword.setVisibility(View.VISIBLE);
        generatedPassword = Util.generateRandomPassword(12);
        btnGeneratePassword.setText(generatedPassword);
    }

    /**
     * Puts the generated password in the field and masks it again, resetting the eye icon and flag
     * to match.
     */
    private void copyPassword() {
        edtPassword.setText(generatedPassword);
        imgShowHidePassword.setImageResource(R.drawable.eye_password);
        edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        isPasswordShow = false;
    }

    private AppCompatImageView imgShowHidePassword;

    /**
     * Fetches a credential by id with a GET and passes the first datum's username and password to
     * authEventListener. An empty data list, a missing object, a failure or an exception produces
     * no selection.
     */
    private void getUsernameAndPassword(String usernameId) {
        if (!isAdded()) {
            return;
        }
        try {
            NetworkCall nc = new NetworkCall();
            nc.getCall(Constants.uRLuserCredentialUsernamePassword + usernameId,
                    UserCredentialGet.class.getName(), new NetworkResponse() {
                        @Override
                        public void onSuccess(JsonBase json) {
                            if (json != null && json instanceof UserCredentialGet) {
                                UserCredentialGet credential = (UserCredentialGet) json;
                                if (credential.getData() != null && credential.getData().size() > 0) {
                                    if (credential.getData().get(0).getObject() != null) {
                                        authEventListener.onItemSelection(credential.getData().get(0).getObject().getUsername(),
                                                credential.getData().get(0).getObject().getPassword());
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static, so it needs only a context and the static listener. It returns at once unless
     * MyPreferences reports a login. It posts userid, empty text and tags, and the URL through
     * postCallWait, and forwards the first datum's username and password. Every exception is
     * dropped.
     */
    public static void getCredentialWithMe(Context context, String credentialId, String url) {
        try {
            if (!MyPreferences.getInstance(context).getIsLoggedIn()) {
                return;
            }
            NetworkCall nc = new NetworkCall();
            JSONObject json = new JSONObject();
            try {
                // A JSON error here is only logged. The request still goes out with whatever
                // fields were put before the failure.
                json.put("userid", MyPreferences.getInstance(context).getUserId());
                json.put("text", "");
                json.put("tags", "");
                json.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonBase jsonBase = nc.postCallWait(Constants.uRLGetSingleCredentialWithMe,
                    json.toString(), UserCredentialGet.class.getName());

            if (jsonBase != null && jsonBase instanceof UserCredentialGet) {
                UserCredentialGet userCredentialGet = (UserCredentialGet) jsonBase;
                if (userCredentialGet.getData() != null && userCredentialGet.getData().size() > 0) {
                    if (userCredentialGet.getData().get(0).getObject() != null) {
                        authEventListener
                                .onItemSelection(userCredentialGet.getData().get(0).getObject().getUsername(),
                                        userCredentialGet.getData().get(0).getObject().getPassword());
                    }
                }

            }
        } catch (Exception e) {

        }
    }
}
