/*
 * Shows an email and password form, checks it locally and posts the two fields as JSON to the
 * login endpoint through NetworkCall. A response whose success flag is set is stored, encrypted,
 * as the login credentials and reported to the EventListener through onLoginDone. The registration
 * button only forwards onStartRegistration to the same listener. The binding is created in
 * onCreateView, so clicks and login() depend on that having run first.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.databinding.FragmentLoginBinding;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.service.EventListener;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.service.network.NetworkResponse;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.Util;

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

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    FragmentLoginBinding binding;

    View view;
    private EventListener authEventListener;

    /**
     * The listener receives onStartRegistration from the registration button and onLoginDone after
     * a successful login.
     */
    public LoginFragment(EventListener listener) {
        authEventListener = listener;
    }

    private String mParam1;
    private String mParam2;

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

        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false);

        binding.btnRegistration.setOnClickListener(this);
        binding.btnLogin.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {

        // Views are matched by identity against the two bound buttons, so a click from any other
        // view does nothing.
        if (view == binding.btnLogin) {
            login();
        } else if (view == binding.btnRegistration) {
            authEventListener.onStartRegistration();
        }
    }

    private void login() {

        if (!validateFields()) {
            return;
        }

        NetworkCall networkCall = new NetworkCall();
        JSONObject json = new JSONObject();
        // put throws only for a null name or a non-finite number, which these literal keys and
        // string values cannot produce.
        try {
            json.put("email", binding.edtUsername.getText().toString());
            json.put("password", binding.edtPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onSuccess casts the result to UserLoginGet, matching the class name passed here.
        networkCall.postCall(requireContext(), Constants.uRLuserLoginNew, json.toString(), UserLoginGet.class.getName(), new NetworkResponse() {
            @Override
            public void onSuccess(JsonBase jsonBase) {
                // A null result ends the attempt silently, with no message and no listener call.
                if (jsonBase == null) {
                    return;
                }

                // The Toast display and the listener callback then run on the main thread.
                Handler loggedInHandler = new Handler(Looper.getMainLooper());
                loggedInHandler.post(() -> {
                    // The global is set before the success check, so it holds the last response
                    // even when the login was refused.
                    Constants.userLoginGet = (UserLoginGet) jsonBase;
                    if (Constants.userLoginGet.getSuccess()) {
                        // The whole response is serialized with Gson, encrypted and stored before
                        // onLoginDone fires, so the listener runs after the credentials are saved.
                        Util.setLoginCredentials(requireContext(), EncryptionUtils.encrypt(requireContext(), new Gson().toJson(jsonBase)));
                        Toast.makeText(requireContext(), getString(R.string.login_success), Toast.LENGTH_LONG).show();
                        authEventListener.onLoginDone();
                    } else {
                        // A false success flag means the server answered but refused; this shows
                        // login_failed, while onFailed shows invalid_login_details.
                        Toast.makeText(requireContext(), getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailed() {
                Toast.makeText(requireContext(), getString(R.string.invalid_login_details), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Both error labels are hidden first so errors from an earlier attempt disappear, and every
     * field is checked without stopping early, so all problems show at once. The email format is
     * checked only when the email is not empty, so at most one email message appears. For example,
     * an empty email and an empty password show both labels and return false.
     */
    private Boolean validateFields() {
        Boolean validated = true;
        binding.txtUsernameError.setVisibility(View.GONE);
        binding.txtPasswordError.setVisibility(View.GONE);

        if (TextUtils.isEmpty(binding.edtUsername.getText())) {
            binding.txtUsernameError.setVisibility(View.VISIBLE);
            binding.txtUsernameError.setText(getString(R.string.email_is_missing));
            validated = false;
        } else if (!Util.emailValidator(binding.edtUsername.getText().toString())) {
            binding.txtUsernameError.setVisibility(View.VISIBLE);
            binding.txtUsernameError.setText(getString(R.string.email_is_not_valid));
            validated = false;
        }

        if (TextUtils.isEmpty(binding.edtPassword.getText())) {
            binding.txtPasswordError.setVisibility(View.VISIBLE);
            binding.txtPasswordError.setText(getString(R.string.password_is_missing));
            validated = false;
        }

        return validated;
    }
}
