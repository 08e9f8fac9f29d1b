/*
 * Stand-in for another app on the device (the host's part, not the app's): a plain login form
 * with a user name and a password field, built in code and declared in no manifest. The autofill
 * framework stand-in (AutofillFramework) reports it under another package, e.g. com.github.android.
 */
package host;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LoginFormActivity extends Activity {
    public EditText username;
    public EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        username = field(form, "Username", View.AUTOFILL_HINT_USERNAME, InputType.TYPE_CLASS_TEXT);
        password = field(form, "Password", View.AUTOFILL_HINT_PASSWORD,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        form.addView(signIn);
        setContentView(form);
    }

    private EditText field(LinearLayout form, String label, String autofillHint, int inputType) {
        EditText field = new EditText(this);
        field.setId(View.generateViewId());
        field.setHint(label);
        field.setAutofillHints(autofillHint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }
}
