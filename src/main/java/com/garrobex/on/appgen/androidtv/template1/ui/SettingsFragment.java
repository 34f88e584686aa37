/*
 * Builds a Leanback guided-step settings screen whose two checkbox rows take their initial state
 * from the host activity's private preferences and write each toggle back there. onCreateActions
 * sets mSharedPref and mEditor, so it must run before onGuidedActionClicked uses them. Each toggle
 * also updates a static field (VideoActivity.mAutoAdvance or Constants.DYNAMIC_BACKGROUND_PREF),
 * so other screens see the change without rereading preferences. Clear history asks for
 * confirmation, then empties MainActivity's static history lists and the History cache. Privacy
 * and terms rows open WebActivity, passing the row title under WEB_VIEW_TYPE.
 */
package com.garrobex.on.appgen.androidtv.template1.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.VerticalGridView;
import android.view.View;

import com.garrobex.on.appgen.androidtv.template1.Constants;
import com.garrobex.on.appgen.androidtv.template1.R;
import com.garrobex.on.appgen.androidtv.template1.utils.CacheManager;

import java.util.List;

public class SettingsFragment extends GuidedStepFragment {

    /**
     * Intent extra key read by WebActivity; its value is the localized privacy-policy or terms
     * title string, which selects the page to show.
     */
    public static final String WEB_VIEW_TYPE = "webViewType";

    private VerticalGridView mVerticalGridView;
    /**
     * Assigned in onCreateActions; getPreferences uses a preferences file scoped to the host
     * activity, so only code reading that same activity's preferences sees these values.
     */
    SharedPreferences mSharedPref;
    SharedPreferences.Editor mEditor;

    public SettingsFragment() {
        super();
    }

    public VerticalGridView getVerticalGridView() {
        return mVerticalGridView;
    }

    /**
     * The cast on the background update requires the host activity to be MainActivity, otherwise
     * it throws ClassCastException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mVerticalGridView = new VerticalGridView(getActivity());
        mVerticalGridView.setColumnWidth(1);
        ((MainActivity) getActivity()).mPicassoBackgroundManager.updateBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from WebActivity, so the actions grid regains
        // no leftover focus.
        getGuidedActionsStylist().getActionsGridView().clearFocus();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Arguments are title, description, breadcrumb and icon; description and icon are left
        // empty.
        return new GuidanceStylist.Guidance(getString(R.string.settings_title),
                null,
                getString(R.string.app_name),
                null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        mSharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();

        actions.add(new GuidedAction.Builder()
                .id(R.id.settings_category)
                .infoOnly(true)
                .focusable(false)
                .title(getString(R.string.settings_category))
                .build());

        actions.add(new GuidedAction.Builder()
                .id(R.id.settings_autoadvance_id)
                .title(getString(R.string.settings_autoadvance))
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(mSharedPref.getBoolean(getString(R.string.prefs_key_auto_advance),VideoActivity.mAutoAdvance))
                .build());

        actions.add(new GuidedAction.Builder()
                .id(R.id.settings_dynamic_background_id)
                .title(getString(R.string.settings_dynamic_background))
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                        //to set the checkbox checked by default
                .checked(mSharedPref.getBoolean(getString(R.string.prefs_key_dynamic_background),true))
                .build());

        actions.add(new GuidedAction.Builder()
                .id(R.id.settings_clear_history_id)
                .title(getString(R.string.settings_clear_history))
                .build());

        actions.add(new GuidedAction.Builder()
                .id(R.id.settings_privacy_id)
                .title(getString(R.string.settings_privacy_policy))
                .build());

        actions.add(new GuidedAction.Builder()
                .id(R.id.settings_terms_id)
                .title(getString(R.string.settings_terms_of_service))
                .build());

        // Info-only rows show text and a description but do not act as clickable choices.
        actions.add(new GuidedAction.Builder()
                .id(R.id.settings_feedback_id)
                .infoOnly(true)
                .title(getString(R.string.settings_feedback))
                .description(getString(R.string.settings_feedback_email))
                .build());

        actions.add(new GuidedAction.Builder()
                .id(R.id.settings_version_id)
                .infoOnly(true)
                .title(getString(R.string.settings_version))
                .description(getString(R.string.settings_version_desc))
                .build());

        super.onCreateActions(actions, savedInstanceState);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        // Action ids are longs and R.id values are ints, so the id is cast to int.
        switch ((int) action.getId()) {
            case R.id.settings_autoadvance_id:
                // For checkbox rows the framework has already toggled the state before this
                // callback, so isChecked() is the new value; commit() writes synchronously before
                // the static field is updated.
                mEditor.putBoolean(getString(R.string.prefs_key_auto_advance), action.isChecked());
                mEditor.commit();

                action.setChecked(action.isChecked());
                // Static so the playback screen reads the new setting without reopening
                // preferences.
                VideoActivity.mAutoAdvance = action.isChecked();
                break;
            case R.id.settings_clear_history_id:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.settings_clear_history))
                        .setMessage("Clear all watch history?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Runs only on OK: the in-memory lists are cleared first, and the
                            // persisted cache only when a manager exists and its History cache has
                            // been initialized, which avoids a null manager.
                            public void onClick(DialogInterface dialog, int id) {
                                //clear the data in cache
                                MainActivity.sHistoryVideoIdList.clear();
                                MainActivity.sHistoryVideoList.clear();

                                if (MainActivity.cacheManager != null && MainActivity.cacheManager.isCacheInitialized(CacheManager.CacheType.History)) {
                                    // Uses the host activity's base context, reached through the
                                    // outer fragment instance.
                                    MainActivity.cacheManager.clearCache(CacheManager.CacheType.History, SettingsFragment.this.getActivity().getBaseContext());
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.settings_dynamic_background_id:
                mEditor.putBoolean(getString(R.string.prefs_key_dynamic_background), action.isChecked());
                mEditor.commit();
                // Keeps the static flag in step with the stored preference so background updates
                // follow the new choice.
                Constants.DYNAMIC_BACKGROUND_PREF = action.isChecked();
                action.setChecked(action.isChecked());
                break;
            case R.id.settings_privacy_id:
                // Both web rows launch the same activity and differ only in the extra value.
                Intent intentPrivacy = new Intent(getActivity(), WebActivity.class);
                intentPrivacy.putExtra(WEB_VIEW_TYPE, getString(R.string.settings_privacy_policy));
                startActivity(intentPrivacy);
                break;
            case R.id.settings_terms_id:
                Intent intentTerms = new Intent(getActivity(), WebActivity.class);
                intentTerms.putExtra(WEB_VIEW_TYPE, getString(R.string.settings_terms_of_service));
                startActivity(intentTerms);
                break;
        }
        // Reached for every action id, including rows with no case above.
        super.onGuidedActionClicked(action);
    }


}
