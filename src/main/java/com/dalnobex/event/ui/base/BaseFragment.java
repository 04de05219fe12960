/*
 * Gives each fragment the IBaseView operations by forwarding them to the BaseActivity that hosts
 * it, so a presenter can drive toasts, dialogs, navigation, logout and storage access through a
 * fragment the same way as through an activity. The host is captured once in onAttach. Until then,
 * or under a host that is not a BaseActivity, the forwarding methods do nothing and the getters
 * return null or false. String lookups go through the fragment's own resources instead and turn
 * any failure into null. onApplyTheme and refreshPage are empty hooks for subclasses.
 */
package com.dalnobex.event.ui.base;

import android.content.ContentResolver;
import android.content.Context;
import android.view.View;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.dalnobex.event.dao.model.auth.AppEdition;
import com.dalnobex.event.dao.preferences.AppPreferences;
import com.dalnobex.event.dao.preferences.EditionPreferences;
import com.dalnobex.event.helper.mvp.IBaseView;
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity;

public abstract class BaseFragment extends Fragment implements IBaseView {

    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Host activity that every forwarding method delegates to; it stays null before attachment and
     * when the host is not a BaseActivity, which is why each caller checks it first.
     */
    protected BaseActivity baseActivity;

    /** The fragment's view, which must have been created. */
    public View requireView() {
        // getView is null before the view is created or after it is destroyed; failing here with
        // the fragment named in the message surfaces the misuse at the call site rather than as a
        // later NullPointerException.
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a BaseActivity host is kept; any other context leaves the field null, so all
        // delegation below silently becomes a no-op.
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
        }
    }

    @Override
    public void navigateToExSelectionAffinity() {
        if (baseActivity != null) {
            ExhibitionSelectionActivity.navigateToSelectionAffinity(baseActivity);
        }
    }

    @Override
    public void showToastMessage(String message, int duration) {
        if (baseActivity != null) {
            baseActivity.showToastMessage(message, duration);
        }
    }

    @Override
    public void showToastMessage(String message) {
        if (baseActivity != null) {
            baseActivity.showToastMessage(message);
        }
    }

    @Override
    public void showToastMessage(@StringRes int stringId, int duration) {
        if (baseActivity != null) {
            baseActivity.showToastMessage(stringId, duration);
        }
    }

    @Override
    public void showToastMessage(@StringRes int stringId) {
        if (baseActivity != null) {
            baseActivity.showToastMessage(stringId);
        }
    }

    @Override
    public void showProgressDialog(String message) {
        if (baseActivity != null) {
            baseActivity.showProgressDialog(message);
        }
    }

    @Override
    public void showProgressDialog(@StringRes int stringId) {
        if (baseActivity != null) {
            baseActivity.showProgressDialog(stringId);
        }
    }


    @Override
    public void showInfoDialog(String message) {
        if (baseActivity != null) {
            baseActivity.showInfoDialog(message);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (baseActivity != null) {
            baseActivity.hideProgressDialog();
        }
    }

    @Override
    public String getStringRes(@StringRes int stringId) {
        // Any exception, such as an unknown resource id or a fragment that is not attached, is
        // swallowed and reported as null, so callers must handle a null string.
        try {
            return getString(stringId);
        } catch (Exception ignored) {
        }

        return null;
    }

    @Override
    public String getStringRes(@StringRes int numResId, Object... formatArgs) {
        // Same lookup as the single-argument version but formats the string with the given
        // arguments; a failure, including a format mismatch, also gives null.
        try {
            return getString(numResId, formatArgs);
        } catch (Exception ignored) {
        }

        return null;
    }

    @Override
    public void onApplyTheme(@NonNull AppEdition appEdition) {
    }

    @Override
    public void closeActivity() {
        if (baseActivity != null) {
            baseActivity.closeActivity();
        }
    }

    @Override
    public boolean isNetworkConnected() {
        // Reports no connection when there is no host activity, rather than throwing.
        return baseActivity != null && baseActivity.isNetworkConnected();
    }


    @Override
    public void forceLogOut(String message) {
        if (baseActivity != null) {
            baseActivity.forceLogOut(message);
        }
    }

    @Override
    public SQLiteDatabase getSQLiteDatabase() {
        // Null when detached, so callers that use the database through this must check the result.
        if (baseActivity != null) {
            return baseActivity.getSQLiteDatabase();
        }

        return null;
    }

    @Override
    public AppPreferences getAppPreferenceManager() {
        if (baseActivity != null) {
            return baseActivity.getAppPreferenceManager();
        }

        return null;
    }

    @Override
    public EditionPreferences getEditionPreferences() {
        if (baseActivity != null) {
            return baseActivity.getEditionPreferences();
        }

        return null;
    }

    @Override
    public String getAppUniqueId() {
        if (baseActivity == null) {
            return null;
        }

        return baseActivity.getAppUniqueId();
    }

    @Override
    public AssetManager getAssetManager() {
        if (baseActivity != null) {
            return baseActivity.getAssets();
        }

        return null;
    }

    @Override
    public ContentResolver getAppContentResolver() {
        if (baseActivity != null) {
            return baseActivity.getContentResolver();
        }

        return null;
    }

    /**
     * Empty by default and does nothing unless a subclass overrides it.
     */
    public void refreshPage() {

    }
}
