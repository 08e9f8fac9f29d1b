package ai.norlafen.android.databinding;

import ai.norlafen.android.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the five form fields, their error texts, the password-rules icon and the register
 * button of fragment_registration, whose root must be a ScrollView. It extends ViewDataBinding
 * because RegistrationFragment obtains it through DataBindingUtil.inflate, which calls
 * bind(View) by reflection.
 */
public final class FragmentRegistrationBinding extends ViewDataBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnRegistration;

  @NonNull
  public final EditText edtEmail;

  @NonNull
  public final EditText edtFirstName;

  @NonNull
  public final EditText edtLastName;

  @NonNull
  public final EditText edtPassword;

  @NonNull
  public final EditText edtPhone;

  @NonNull
  public final ImageView ivPasswordTooltip;

  @NonNull
  public final TextView txtEmailError;

  @NonNull
  public final TextView txtFirstNameError;

  @NonNull
  public final TextView txtLastNameError;

  @NonNull
  public final TextView txtPasswordError;

  @NonNull
  public final TextView txtPhoneError;

  private FragmentRegistrationBinding(@NonNull ScrollView rootView, @NonNull Button btnRegistration,
      @NonNull EditText edtEmail, @NonNull EditText edtFirstName, @NonNull EditText edtLastName,
      @NonNull EditText edtPassword, @NonNull EditText edtPhone,
      @NonNull ImageView ivPasswordTooltip, @NonNull TextView txtEmailError,
      @NonNull TextView txtFirstNameError, @NonNull TextView txtLastNameError,
      @NonNull TextView txtPasswordError, @NonNull TextView txtPhoneError) {
    super(rootView);
    this.rootView = rootView;
    this.btnRegistration = btnRegistration;
    this.edtEmail = edtEmail;
    this.edtFirstName = edtFirstName;
    this.edtLastName = edtLastName;
    this.edtPassword = edtPassword;
    this.edtPhone = edtPhone;
    this.ivPasswordTooltip = ivPasswordTooltip;
    this.txtEmailError = txtEmailError;
    this.txtFirstNameError = txtFirstNameError;
    this.txtLastNameError = txtLastNameError;
    this.txtPasswordError = txtPasswordError;
    this.txtPhoneError = txtPhoneError;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind receives this layout's root. Parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each view in field order and names the first one missing. Many fields share a type,
   * so the constructor's positional arguments must stay in this order. The cast to ScrollView is
   * reached only after all twelve are found.
   */
  @NonNull
  public static FragmentRegistrationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btnRegistration;
      Button btnRegistration = ViewBindings.findChildViewById(rootView, id);
      if (btnRegistration == null) {
        break missingId;
      }

      id = R.id.edtEmail;
      EditText edtEmail = ViewBindings.findChildViewById(rootView, id);
      if (edtEmail == null) {
        break missingId;
      }

      id = R.id.edtFirstName;
      EditText edtFirstName = ViewBindings.findChildViewById(rootView, id);
      if (edtFirstName == null) {
        break missingId;
      }

      id = R.id.edtLastName;
      EditText edtLastName = ViewBindings.findChildViewById(rootView, id);
      if (edtLastName == null) {
        break missingId;
      }

      id = R.id.edtPassword;
      EditText edtPassword = ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.edtPhone;
      EditText edtPhone = ViewBindings.findChildViewById(rootView, id);
      if (edtPhone == null) {
        break missingId;
      }

      id = R.id.ivPasswordTooltip;
      ImageView ivPasswordTooltip = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordTooltip == null) {
        break missingId;
      }

      id = R.id.txtEmailError;
      TextView txtEmailError = ViewBindings.findChildViewById(rootView, id);
      if (txtEmailError == null) {
        break missingId;
      }

      id = R.id.txtFirstNameError;
      TextView txtFirstNameError = ViewBindings.findChildViewById(rootView, id);
      if (txtFirstNameError == null) {
        break missingId;
      }

      id = R.id.txtLastNameError;
      TextView txtLastNameError = ViewBindings.findChildViewById(rootView, id);
      if (txtLastNameError == null) {
        break missingId;
      }

      id = R.id.txtPasswordError;
      TextView txtPasswordError = ViewBindings.findChildViewById(rootView, id);
      if (txtPasswordError == null) {
        break missingId;
      }

      id = R.id.txtPhoneError;
      TextView txtPhoneError = ViewBindings.findChildViewById(rootView, id);
      if (txtPhoneError == null) {
        break missingId;
      }

      return new FragmentRegistrationBinding((ScrollView) rootView, btnRegistration, edtEmail,
          edtFirstName, edtLastName, edtPassword, edtPhone, ivPasswordTooltip, txtEmailError,
          txtFirstNameError, txtLastNameError, txtPasswordError, txtPhoneError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
