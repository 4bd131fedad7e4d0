/*
 * Builds a two-button alert that records the player's choice about personalised ads. newInstance
 * stores the privacy manager in the fragment's arguments, and onCreateDialog reads it back and
 * wires the allow button to grantConsent and the deny button to revokeConsent. Since the manager
 * comes only from the arguments, the fragment has to be made through newInstance, or
 * requireArguments throws when the dialog is built.
 */
package com.telvorix.ginrummyandroid.consent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.telvorix.ads.PrivacyManagerImpl;
import com.telvorix.ginrummy.R;

/**
 * Asks the player whether ads may be personalised and hands the answer to the privacy manager.
 */
public class ConsentDialogFragment extends DialogFragment {

    private static final String ARG_PRIVACY_MANAGER = "privacyManager";

    public static ConsentDialogFragment newInstance(final PrivacyManagerImpl privacyManager) {
        final ConsentDialogFragment fragment = new ConsentDialogFragment();
        final Bundle args = new Bundle();
        // Kept in the arguments so a re-created fragment still has it.
        args.putSerializable(ARG_PRIVACY_MANAGER, privacyManager);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final PrivacyManagerImpl privacyManager =
                (PrivacyManagerImpl) requireArguments().getSerializable(ARG_PRIVACY_MANAGER);
        // Neither button dismisses the dialog by hand, because the AlertDialog closes itself after
        // either click. Closing it with back or an outside touch calls neither grantConsent nor
        // revokeConsent.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setPositiveButton(R.string.consent_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        privacyManager.grantConsent();
                    }
                })
                .setNegativeButton(R.string.consent_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        privacyManager.revokeConsent();
                    }
                })
                .create();
    }
}
