/*
 * Forwards keyboard editor actions from an invite code field or a login or sign-up password field
 * to the owning fragment's static handler and returns its boolean. Under
 * TextView.OnEditorActionListener, true tells the TextView the action was handled.
 */
package com.obvodor.dartsmind.coins;

import android.view.KeyEvent;
import android.widget.TextView;

import com.obvodor.dartsmind.loginAndSignUp.LoginFragment;
import com.obvodor.dartsmind.loginAndSignUp.SignUpFragment;
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment;

/**
 * Lambda class.
 */
public final class EditorActionDispatcher implements TextView.OnEditorActionListener {
    public final int selector;
    /**
     * Held as the common ZLEmptyNavFragment type and narrowed in onEditorAction, so it must match
     * the selector or the cast throws ClassCastException.
     */
    public final ZLEmptyNavFragment fragment;

    public EditorActionDispatcher(ZLEmptyNavFragment zLEmptyNavFragment, int i) {
        this.selector = i;
        this.fragment = zLEmptyNavFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (selector){
            case 0:
                return InviteFragment.onCodeEditorAction((InviteFragment) fragment, textView, i, keyEvent);

            case 1:
                return LoginFragment.onPasswordEditorAction((LoginFragment) fragment, textView, i, keyEvent);

            default:
                return SignUpFragment.onPasswordEditorAction((SignUpFragment) fragment, textView, i, keyEvent);
        }
    }

}
