/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, firebase-auth), which no
 * registry serves. A plain sign-in service in memory: accounts and their passwords last as long as the
 * process. It holds only what RegisterActivity, LoginActivity, the log-outs and the chat classes call.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth sInstance;

    private final Map<String, FirebaseUser> mUsersByEmail = new HashMap<>();
    private final Map<String, String> mPasswordsByEmail = new HashMap<>();
    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /**
     * Runs on the main thread after this call returns, as the real service answers later: a new
     * account becomes the current user, the auth-state listeners are told, then the task completes.
     * An email already used fails the task. The password is kept for signInWithEmailAndPassword.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String key = email.toLowerCase(Locale.ROOT);
                if (mUsersByEmail.containsKey(key)) {
                    source.setException(new Exception("The email address is already in use by another account."));
                    return;
                }
                FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
                mUsersByEmail.put(key, user);
                mPasswordsByEmail.put(key, password);
                signIn(user, source);
            }
        });
        return source.getTask();
    }

    /**
     * Runs on the main thread after this call returns: a known email with its password becomes the
     * current user, as on create; anything else fails the task.
     */
    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String key = email.toLowerCase(Locale.ROOT);
                if (!password.equals(mPasswordsByEmail.get(key))) {
                    source.setException(new Exception("The email or the password is wrong."));
                    return;
                }
                signIn(mUsersByEmail.get(key), source);
            }
        });
        return source.getTask();
    }

    /** Makes the user current, tells the auth-state listeners, then completes the task. */
    private void signIn(FirebaseUser user, TaskCompletionSource<AuthResult> source) {
        mCurrentUser = user;
        for (AuthStateListener listener : new ArrayList<>(mListeners)) {
            listener.onAuthStateChanged(this);
        }
        source.setResult(new AuthResult() {
        });
    }

    public void signOut() {
        mCurrentUser = null;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }
}
