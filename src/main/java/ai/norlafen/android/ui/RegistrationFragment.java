/*
 * Collects a user's first name, last name, phone, email and password, checks them locally, and
 * posts them as JSON to the registration endpoint. A click on the register button runs
 * validateFields. Only when every field passes does registration build the request through
 * NetworkCall. The server's reply is handled on the main thread: a successful result shows a toast
 * and tells the EventListener given to the constructor that registration is done, and any other
 * result shows a failure toast. The password tooltip icon starts responding to clicks only after a
 * password has failed validation, and then opens a ToolTipDialog with the password rules.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.databinding.FragmentRegistrationBinding;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.service.EventListener;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.service.network.NetworkResponse;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.Util;
import ai.norlafen.android.utils.customview.tooltip.ToolTipDialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    FragmentRegistrationBinding binding;
    private String mParam1;
    private String mParam2;
    private EventListener authEventListener = null;
    /**
     * Callback handed to every tooltip dialog this fragment opens; its body is empty, so the
     * dialog's callback has no effect here.
     */
    private ToolTipDialog.ToolTipListener toolTipListener = () -> {

    };

    /**
     * Stores the listener that registration notifies through onRegistrationDone once the server
     * reports success.
     */
    public RegistrationFragment(EventListener authEventListener) {
        this.authEventListener = authEventListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_registration, container, false);
        View root = binding.getRoot();
        // Only the register button is wired here; the tooltip icon gets this same listener later,
        // inside validateFields, when a password fails the rule check.
        binding.btnRegistration.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the bound layout's instances, so one listener
        // serves both the register button and the tooltip icon.
        if (v == binding.btnRegistration) {
            registration();
        } else if (v == binding.ivPasswordTooltip) {
            showTooltip();
        }
    }

    private void registration() {
        // Nothing is sent unless every field passes; on the false path validateFields has already
        // shown the per-field errors.
        if (validateFields()) {
            NetworkCall networkCall = new NetworkCall();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("first_name", binding.edtFirstName.getText().toString());
                jsonObject.put("last_name", binding.edtLastName.getText().toString());
                jsonObject.put("phone", binding.edtPhone.getText().toString());
                jsonObject.put("email", binding.edtEmail.getText().toString());
                jsonObject.put("password", binding.edtPassword.getText().toString());
                // The winkoid key carries the same email text as the email key.
                jsonObject.put("winkoid", binding.edtEmail.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The UserLoginGet class name is passed along with the body, and the reply reaches
            // onSuccess as a JsonBase that is cast back to UserLoginGet.
            networkCall.postCall(requireContext(), Constants.uRLuserRegistrationNew, jsonObject.toString(), UserLoginGet.class.getName(), new NetworkResponse() {
                @Override
                public void onSuccess(JsonBase jsonBase) {
                    // A null reply ends here without any toast or listener call, so the user sees
                    // no result.
                    if (jsonBase == null) {
                        return;
                    }
                    // Toasts and the listener call are posted to the main looper so they run on
                    // the UI thread whichever thread delivered the reply.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (((UserLoginGet) jsonBase).getSuccess()) {
                            Toast.makeText(requireContext(), getString(R.string.registration_success), Toast.LENGTH_LONG).show();
                            authEventListener.onRegistrationDone();
                        } else {
                            Toast.makeText(requireContext(), getString(R.string.registration_failed), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onFailed() {
                    Toast.makeText(requireContext(), getString(R.string.invalid_registration_details), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Clears every error label first so messages from an earlier attempt don't linger. It then
     * checks each field in turn without stopping early, so all failing fields show their errors at
     * once. Empty text gets a missing message; non-empty text gets the rule-specific one.
     */
    private Boolean validateFields() {
        Boolean isValid = true;
        binding.txtFirstNameError.setVisibility(View.GONE);
        binding.txtLastNameError.setVisibility(View.GONE);
        binding.txtPhoneError.setVisibility(View.GONE);
        binding.txtEmailError.setVisibility(View.GONE);
        binding.txtPasswordError.setVisibility(View.GONE);

        if (TextUtils.isEmpty(binding.edtFirstName.getText())) {
            isValid = false;
            binding.txtFirstNameError.setVisibility(View.VISIBLE);
            binding.txtFirstNameError.setText(getString(R.string.first_name_is_missing));
        } else if (binding.edtFirstName.getText().length() < 3) {
            isValid = false;
            binding.txtFirstNameError.setVisibility(View.VISIBLE);
            binding.txtFirstNameError.setText(getString(R.string.min_3_char_max_50_char));
        }
        if (TextUtils.isEmpty(binding.edtLastName.getText())) {
            isValid = false;
            binding.txtLastNameError.setVisibility(View.VISIBLE);
            binding.txtLastNameError.setText(getString(R.string.last_name_is_missing));
        } else if (binding.edtLastName.getText().length() < 3) {
            isValid = false;
            binding.txtLastNameError.setVisibility(View.VISIBLE);
            binding.txtLastNameError.setText(getString(R.string.min_3_char_max_50_char));
        }
        if (TextUtils.isEmpty(binding.edtPhone.getText())) {
            isValid = false;
            binding.txtPhoneError.setVisibility(View.VISIBLE);
            binding.txtPhoneError.setText(getString(R.string.phone_number_is_missing));
        } else if (binding.edtPhone.getText().length() < 10) {
            isValid = false;
            binding.txtPhoneError.setVisibility(View.VISIBLE);
            binding.txtPhoneError.setText(getString(R.string.ten_digit_validation));
        }

        if (TextUtils.isEmpty(binding.edtEmail.getText())) {
            isValid = false;
            binding.txtEmailError.setVisibility(View.VISIBLE);
            binding.txtEmailError.setText(getString(R.string.email_is_missing));
        } else if (!Util.emailValidator(binding.edtEmail.getText().toString())) {
            isValid = false;
            binding.txtEmailError.setVisibility(View.VISIBLE);
            binding.txtEmailError.setText(getString(R.string.email_is_not_valid));
        }

        if (TextUtils.isEmpty(binding.edtPassword.getText())) {
            isValid = false;
            binding.txtPasswordError.setVisibility(View.VISIBLE);
            binding.txtPasswordError.setText(getString(R.string.password_is_missing));
        } else if (!Util.isValidPassword(binding.edtPassword.getText().toString())) {
            isValid = false;
            binding.txtPasswordError.setVisibility(View.VISIBLE);
            binding.txtPasswordError.setText(getString(R.string.password_is_not_valid));
            // The tooltip icon becomes clickable only from here, so it does nothing until a
            // password has failed validation at least once.
            binding.ivPasswordTooltip.setOnClickListener(this);
        }
        return isValid;
    }

    /**
     * Anchors the dialog at the horizontal centre of the icon, one icon height above its top edge,
     * in window coordinates. For a 40 by 40 pixel icon whose top-left is at (300, 800), the point
     * is (320, 760).
     */
    private void showTooltip() {
        int locationWindow[] = new int[]{0, 0};
        binding.ivPasswordTooltip.getLocationInWindow(locationWindow);
        new ToolTipDialog(requireContext(), requireActivity(), R.style.TooltipDialogTheme)
                .title("")
                .pointTo(locationWindow[0] + (binding.ivPasswordTooltip.getWidth() / 2), locationWindow[1] - binding.ivPasswordTooltip.getHeight(), ToolTipDialog.Position.AUTO)
                .subtitle(getString(R.string.password_validation))
                .setToolTipListener(toolTipListener)
                .addPeekThroughView(binding.ivPasswordTooltip)
                .show();
    }
}
