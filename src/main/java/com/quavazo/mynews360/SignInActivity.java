/*
 * Shows a user name and password form, checks both locally, then signs in on a worker thread and
 * posts the outcome back to the main looper. A successful sign-in stores the user, token and
 * subscriptions before the screen finishes with _success set. A failed one re-enables the button
 * and shows an error. The static callback is set before the activity starts and read and cleared
 * in onDestroy when the activity is finishing, so it is called at most once for each time it is
 * set.
 */
package com.quavazo.mynews360;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavazo.mynews360.logic.GTracker;
import com.quavazo.accounts.SignInService;
import com.quavazo.mynews360.logic.Subscription;
import com.quavazo.mynews360.logic.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in form. Whoever opened it (Utils.promptToSignIn) is called back once, with the result,
 * when the screen finishes: true after a successful sign-in, false when it is left without one.
 */
public class SignInActivity extends MyNewsActivity {

    /**
     * success is the value _success holds when the screen finishes.
     */
    public interface OnComplete {
        void done(boolean success);
    }

    /**
     * Set just before the activity is started; taken (and cleared) when it finishes.
     */
    private static OnComplete _pendingCallback = null;

    /**
     * A second call before the screen finishes replaces the first callback, which is then never
     * called.
     */
    public static void setPendingCallback(OnComplete callback) {
        _pendingCallback = callback;
    }

    private EditText _user;
    private EditText _password;
    private TextView _error;
    private Button _signInBtn;
    /**
     * Only the posted success result sets it, so leaving the screen any other way reports false.
     */
    private boolean _success = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        _user = (EditText) findViewById(R.id.signInUser);
        _password = (EditText) findViewById(R.id.signInPassword);
        _error = (TextView) findViewById(R.id.signInError);
        _signInBtn = (Button) findViewById(R.id.signInButton);

        _signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The user name is trimmed but the password is not, so spaces in a password count.
        final String user = _user.getText().toString().trim();
        final String password = _password.getText().toString();

        // A user name of only spaces is empty after trimming and is rejected before any network
        // call.
        if (user.isEmpty() || password.isEmpty()) {
            showError("Please enter your user name and password.");
            return;
        }

        _error.setVisibility(View.GONE);
        // Disabling the button keeps a second tap from starting another sign-in; only a failure
        // re-enables it.
        _signInBtn.setEnabled(false);

        // The sign-in service is a network call, so it runs off the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null token is taken as a failed sign-in.
                final String token = SignInService.signIn(user, password);
                final boolean signedIn = token != null;
                if (signedIn) {
                    // Account state is stored on the worker thread before the result is posted, so
                    // User is up to date by the time the callback runs.
                    User.signIn(user, token);
                    List<Subscription> subscriptions = new ArrayList<>();
                    // One Subscription is made per publication id the service returns for the
                    // token.
                    for (String publicationId : SignInService.getSubscriptions(token)) {
                        subscriptions.add(new Subscription(publicationId));
                    }
                    User.setSubscriptions(subscriptions);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A screen closed meanwhile ignores the result, though any sign-in stored
                        // above remains.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (signedIn) {
                            _success = true;
                            // finish leads to onDestroy, which reports true to the callback.
                            finish();
                        } else {
                            _signInBtn.setEnabled(true);
                            showError("Unable to sign in. Check your user name and password.");
                        }
                    }
                });
            }
        }).start();
    }

    private void showError(String message) {
        _error.setText(message);
        _error.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Only a real finish reports back; a recreation (rotation) keeps the callback pending.
        if (isFinishing()) {
            OnComplete callback = _pendingCallback;
            _pendingCallback = null;
            if (callback != null) {
                // The callback runs on the main thread, inside onDestroy.
                callback.done(_success);
            }
        }
        super.onDestroy();
    }

    @Override
    public GTracker getTrackingName() {
        // The sign-in form is not a tracked screen.
        return GTracker.doNotUseThis("SignIn");
    }
}
