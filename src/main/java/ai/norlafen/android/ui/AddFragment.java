/*
 * Lets the user add a credential: a username, a password, a URL prefilled from AuthActivity's
 * stored package name, and tags shown as chips. One second after the view is built, loadTags
 * decrypts the stored user key to get the user id and fetches that user's tags on a worker thread.
 * The tags go back through the handler to setTag, which builds one checkable chip for each named
 * tag. On save, savePassword checks the three fields, joins the checked chips' names, encrypts the
 * password and posts the credential on another worker thread. On success it refreshes the
 * credential cache and asks the listener for the search screen one second later.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserCredentialCreate;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.model.UserTagsGet;
import ai.norlafen.android.service.EventListener;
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddFragment extends Fragment {
    Button btn_save, firstButton;
    EditText username, password, url;
    View view;
    RecyclerView tagsRecyclerview;
    private SearchTagsAdapter tagsAdapter;
    private ProgressBar progressBar;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment;
     * every UI update from a network callback goes through it.
     */
    private Handler handler;
    private EventListener authEventListener;
    private NestedScrollView hsvChip;
    private ChipGroup chipGroup;

    /**
     * The listener is called with loadSearchScreen one second after a credential is saved.
     */
    public AddFragment(@NonNull EventListener authEventListener) {
        this.authEventListener = authEventListener;
        handler = new Handler();
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add, container, false);
        firstButton = view.findViewById(R.id.firstButton);
        btn_save = view.findViewById(R.id.btn_save);
        username = view.findViewById(R.id.edittext_username);
        password = view.findViewById(R.id.edittext_pswd);
        url = view.findViewById(R.id.edittext_url);
        // The static package name is "" until AuthActivity.setPackagename is called; in that case
        // the field starts empty and savePassword refuses to save until the user fills it in.
        url.setText(AuthActivity.getPackagename());
        tagsRecyclerview = view.findViewById(R.id.tagsrecyclerViewadd);
        chipGroup = view.findViewById(R.id.tag_group);
        hsvChip = view.findViewById(R.id.hsvChip);

        progressBar = view.findViewById(R.id.progressBar);
        // Stays visible until loadTags ends, whether by success, failure or exception.
        setProgressBarStatus(true);

        firstButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), "Add Fragment", Toast.LENGTH_LONG).show();
                    }
                });
        btn_save.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        savePassword();
                    }
                });
        // Waits 1000 ms on the handler's thread, then starts a fresh thread for the request, so
        // the view is drawn before the tags arrive.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request blocks its thread, so it runs off the main thread.
                new Thread(() -> loadTags()).start();
            }
        }, 1000);

        return view;
    }

    /**
     * The user id comes from the stored user key: it is decrypted to JSON and parsed as a
     * UserLoginGet. Any exception along the way, such as a missing key, a failed decryption or
     * null data, hides the progress bar and leaves the chip row as laid out.
     */
    private void loadTags() {
        try {
            final String userKey = MyPreferences.getInstance(requireContext()).getStoreUserKey();
            final String decryptString = EncryptionUtils.decrypt(requireContext(), userKey);
            final UserLoginGet userLoginGet = new Gson().fromJson(decryptString, UserLoginGet.class);
            String userId = userLoginGet.getData().getId().toString();

            NetworkCall networkCall = new NetworkCall();
            networkCall.getCall(Constants.uRLuserTagsGet + userId, UserTagsGet.class.getName(), new NetworkResponse() {
                @Override
                public void onSuccess(JsonBase response) {
                    // Hidden before the null check, so a null response also clears the progress
                    // bar.
                    setProgressBarStatus(false);
                    if (response == null) return;

                    if (response instanceof UserTagsGet) {
                        UserTagsGet userTagsGet = (UserTagsGet) response;
                        List<UserTagsGet.Datum> myDataList = userTagsGet.getData();

                        // Only index 0 is preselected; with three tags, only the first starts
                        // selected. An empty list skips the loop, and setTag then hides the chip
                        // row.
                        for (int i = 0; i < myDataList.size(); i++) {
                            if (i == 0) {
                                myDataList.get(i).setSelected(true);
                            } else {
                                myDataList.get(i).setSelected(false);
                            }

                        }
                        // The fragment may have been detached while the request ran; setTag calls
                        // requireContext, which throws when the fragment is not attached, so the
                        // chips are built only while it is added.
                        handler.post(() -> {
                            if (isAdded()) {
                                setTag(myDataList);
                            }
                        });
                    }
                }


                @Override
                public void onFailed() {
                    setProgressBarStatus(false);
                }
            });
        } catch (Exception e) {
            setProgressBarStatus(false);
        }
    }

    /**
     * Shows the scroll view whenever the list is non-empty, but builds chips only for tags with
     * non-empty names. If every name is blank, the row is visible and empty.
     */
    private void setTag(@NonNull List<UserTagsGet.Datum> tags) {
        boolean isSetFirst = false;
        if (!tags.isEmpty()) {
            hsvChip.setVisibility(View.VISIBLE);
        } else {
            hsvChip.setVisibility(View.GONE);
        }

        for (int i = 0; i < tags.size(); i++) {
            UserTagsGet.Datum data = tags.get(i);
            String chipText = data.getName();

            if (!TextUtils.isEmpty(chipText)) {
                Chip chip = new Chip(requireContext());

                // 10 dp converted to pixels with the display density; at density 2.0 this gives 20
                // px.
                int paddingpixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                chip.setPadding(paddingpixel, paddingpixel, paddingpixel, paddingpixel);

                ShapeAppearanceModel shapeAppearanceModel = chip.getShapeAppearanceModel();
                // withCornerSize(float) takes an absolute size in pixels, so corners are 50 px
                // whatever the density.
                shapeAppearanceModel = shapeAppearanceModel.withCornerSize(50);
                chip.setShapeAppearanceModel(shapeAppearanceModel);

                chip.setText(chipText);
                chip.setTag(data);
                chip.setTextSize(16);

                // The first tag that gets a chip is marked selected even if loadTags did not mark
                // it. If tag 0 has a blank name, it is skipped, and tag 1 becomes preselected as
                // well.
                if (!isSetFirst) {
                    isSetFirst = true;
                    data.setSelected(true);
                }
                // ColorStateList takes the first matching state set, so selected chips get the
                // chip background, white text and the chip_text stroke, and all others get the
                // second entries. The colours follow the view's selected state, not its checked
                // state.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected}
                };
                int[] colors = new int[]{
                        ContextCompat.getColor(requireContext(), R.color.chip),
                        ContextCompat.getColor(requireContext(), R.color.white)
                };
                int[] textcolors = new int[]{
                        ContextCompat.getColor(requireContext(), R.color.white),
                        ContextCompat.getColor(requireContext(), R.color.chip_text)
                };
                int[] strokecolors = new int[]{
                        ContextCompat.getColor(requireContext(), R.color.chip_text),
                        ContextCompat.getColor(requireContext(), R.color.chip_border_color)
                };
                ColorStateList myList = new ColorStateList(states, colors);
                ColorStateList textList = new ColorStateList(states, textcolors);
                ColorStateList strokeList = new ColorStateList(states, strokecolors);

                chip.setChipBackgroundColor(myList);
                chip.setTextColor(textList);
                chip.setChipStrokeColor(strokeList);
                chip.setCloseIconResource(R.drawable.ic_baseline_check_24);
                chip.setCloseIconTintResource(R.color.white);
                chip.setCloseIconEnabled(true);
                chip.setCheckable(true);

                // A preselected chip starts checked and selected, with the check icon shown; any
                // other starts unchecked with the icon hidden.
                if (data.getSelected() != null && data.getSelected()) {
                    chip.setChecked(true);
                    chip.setSelected(true);
                } else {
                    chip.setChecked(false);
                    chip.setCloseIconEnabled(false);
                }

                // Each click flips the selected state and sets checked to match it, because
                // getSelectedChipData reads the checked ids while the colours follow selection.
                // The check icon is shown only while the chip is selected.
                chip.setOnClickListener(view -> {
                    if (view.isSelected()) {
                        view.setSelected(false);
                        chip.setChecked(false);
                        chip.setCloseIconEnabled(false);
                    } else {
                        view.setSelected(true);
                        chip.setChecked(true);
                        chip.setCloseIconResource(R.drawable.ic_baseline_check_24);
                        chip.setCloseIconTintResource(R.color.white);
                        chip.setCloseIconEnabled(true);
                    }
                });

                chipGroup.addView(chip);
            }
        }

    }

    /**
     * Reads the Datum stored as each checked chip's tag and joins the trimmed names with commas;
     * "Work " and "Mail" give "Work,Mail". No checked chip gives "". Any exception in the loop,
     * such as a chip without a Datum tag, is dropped and "" is returned, because the join is never
     * reached.
     */
    @NonNull
    private String getSelectedChipData() {
        String selectedTags = "";
        try {
            List<String> tag = new ArrayList<>();
            for (Integer chipId : chipGroup.getCheckedChipIds()) {
                Chip chip = chipGroup.findViewById(chipId);
                UserTagsGet.Datum tagData = (UserTagsGet.Datum) chip.getTag();
                tag.add(tagData.getName().trim());
            }
            selectedTags = String.join(",", tag);
        } catch (Exception e) {
        }
        return selectedTags;
    }

    /**
     * Each empty field stops the save with a toast. The checks don't trim, so a field of only
     * spaces passes. The tags are read before the checks but used only after them.
     */
    private void savePassword() {
        try {
            String userName = username.getText().toString();
            String pswd = password.getText().toString();
            String urlStr = url.getText().toString();
            String tags = getSelectedChipData();

            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(requireContext(), getString(R.string.blank_not_allowed), Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(pswd)) {
                Toast.makeText(requireContext(), getString(R.string.blank_not_allowed), Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(urlStr)) {
                Toast.makeText(getContext(), getString(R.string.blank_not_allowed), Toast.LENGTH_SHORT).show();
                return;
            }

            NetworkCall networkCall = new NetworkCall();
            JSONObject param = new JSONObject();
            // The tags travel as one comma-separated string, as built by getSelectedChipData.
            param.put("userid", MyPreferences.getInstance(requireContext()).getUserId());
            param.put("tags", tags);
            param.put("username", userName);
            param.put("url", urlStr);
            param.put("imageurl", "https://s2.googleusercontent.com/s2/favicons?domain=GooGle.com");
            param.put("customurl", true);
            param.put("disable", false);
            param.put("reminder", false);
            param.put("autofill", true);
            param.put("loginauto", false);
            param.put("bitpassauth", false);

            JSONObject credentialObject = new JSONObject();
            credentialObject.put("username", userName);
            // The password is sent only after encryption with the RSA public key, nested in
            // "object" beside the username.
            credentialObject.put("password", RSA.getInstance().encryptWithPublicKey(pswd, "", requireContext().getApplicationContext()));
            param.put("object", credentialObject);

            // The request blocks its thread, so it runs off the main thread, with the screen's
            // context kept for its answer, which may come after the user has left the screen.
            Context context = requireContext();
            new Thread(() -> networkCall.postCall(context, Constants.uRLuserCredentialCreate, param.toString(), UserCredentialCreate.class.getName(), new NetworkResponse() {
                @Override
                public void onSuccess(JsonBase response) {
                    // A null response counts as neither success nor failure: no toast is shown,
                    // the cache is not refreshed and the screen stays.
                    if (response == null)
                        return;

                    // Runs on the worker thread that got the answer, before the toast and the
                    // navigation are posted.
                    Util.refreshCredentialCache(context);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Credential successfully added", Toast.LENGTH_SHORT).show();

                        }
                    });
                    // The one-second delay leaves the success toast on screen before the listener
                    // swaps the fragment.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            authEventListener.loadSearchScreen();
                        }
                    }, 1000);
                }

                @Override
                public void onFailed() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Add credential failed", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            })).start();
        } catch (Exception e) {
            // Covers errors while building the JSON, encrypting or getting the context; a failure
            // inside the worker thread is reported only through onFailed.
            Toast.makeText(getContext(), "Add credential failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to the main looper, so it can be called from worker threads and network callbacks. Any
     * exception while setting the visibility is dropped.
     */
    private void setProgressBarStatus(@NonNull Boolean isShow) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (isShow) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        });
    }
}
