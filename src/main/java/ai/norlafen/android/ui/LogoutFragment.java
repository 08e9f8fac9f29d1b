/*
 * Shows a logout screen whose buttons clear the stored login through Util.logout and then tell the
 * EventListener through onLogout. The logout-all button is wired like the plain one but hidden
 * when the view is created.
 */
package ai.norlafen.android.ui;

import ai.norlafen.android.R;
import ai.norlafen.android.databinding.FragmentLogoutBinding;
import ai.norlafen.android.service.EventListener;
import ai.norlafen.android.utils.Util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

public class LogoutFragment extends Fragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    FragmentLogoutBinding binding;
    private EventListener authEventListener;

    /**
     * The listener receives onLogout after every logout click.
     */
    public LogoutFragment(EventListener listener) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_logout, container, false);
        binding.btnLogout.setOnClickListener(this);
        binding.btnLogoutAll.setOnClickListener(this);
        // Hidden but still listened to, so making it visible later gives the same action as
        // btnLogout.
        binding.btnLogoutAll.setVisibility(View.GONE);
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {

        if (view == binding.btnLogout || view == binding.btnLogoutAll) {
            // Local login data is cleared before the listener is told, so the listener reacts to
            // an already logged-out state.
            Util.logout(requireContext());
            authEventListener.onLogout();
        }
    }
}
