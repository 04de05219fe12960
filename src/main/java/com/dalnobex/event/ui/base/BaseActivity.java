/*
 * Gives every screen one DataManager, and the data methods at the bottom forward to it. It also
 * holds the edition colors, toolbar, dialogs, toasts and navigation helpers. Edition details are
 * requested through ExhibitionDao with a Handler on the main looper, so onApplyTheme runs on the
 * UI thread. logOut calls the server on a worker thread and posts the result back. Both logOut and
 * forceLogOut end in openLogin, which clears the edition's user and contact rows and session flags
 * before replacing the task with the login screen.
 */
package com.dalnobex.event.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dalnobex.event.R;
import com.dalnobex.event.dao.api.ApiService;
import com.dalnobex.event.dao.api.ApiServiceUtil;
import com.dalnobex.event.dao.local.ExhibitionDao;
import com.dalnobex.event.dao.local.LoginDao;
import com.dalnobex.event.dao.model.auth.AppEdition;
import com.dalnobex.event.dao.model.auth.LogoutRequest;
import com.dalnobex.event.dao.preferences.AppPreferences;
import com.dalnobex.event.dao.preferences.EditionPreferences;
import com.dalnobex.event.dao.remote.exception.WebServiceException;
import com.dalnobex.event.helper.MyHandlerImpl;
import com.dalnobex.event.helper.mvp.DataManager;
import com.dalnobex.event.helper.mvp.IBaseView;
import com.dalnobex.event.ui.exhibition.ExhibitionSelectionActivity;
import com.dalnobex.event.ui.login.LoginActivity;
import com.dalnobex.event.utils.ColorUtil;
import com.dalnobex.event.utils.ControlUtil;
import com.dalnobex.event.utils.ServiceValidationUtil;
import com.dalnobex.event.utils.ViewUtils;

/**
 * Base of every screen: the data manager, the edition's theme (loaded by getAppEditionDetail and
 * applied in onApplyTheme), the toolbar, dialogs, toasts, navigation and logging out.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {

    /**
     * Colors of the applied edition, set only in onApplyTheme and 0 until then.
     */
    protected int mPrimaryColor, mActionColor;
    protected AppEdition mAppEdition;
    /**
     * True from a getAppEditionDetail call until its reply is handled, whether that reply reports
     * success or failure.
     */
    protected boolean fetchingEditionDetail;
    /**
     * Taken from the applied edition with a null id stored as 0; setAppEditionId can overwrite it
     * without applying a theme.
     */
    private int appEditionId;
    private Toolbar mToolbar;
    private ProgressDialog progressDialog;
    private final DataManager dataManager = new DataManager(this);

    /**
     * Has to run before onPostCreate for the title there to be kept; it also shows the up arrow
     * that onOptionsItemSelected treats as back.
     */
    public void setUpToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The window title that AppCompat puts on the toolbar here must not replace the screen's own title.
        CharSequence title = mToolbar != null ? mToolbar.getTitle() : null;
        super.onPostCreate(savedInstanceState);
        // Only a non-empty title is put back; an empty one keeps whatever AppCompat set.
        if (title != null && title.length() > 0) mToolbar.setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the active edition and hands it to onApplyTheme.
     */
    public void getAppEditionDetail() {
        fetchingEditionDetail = true;
        // The Handler is bound to the main looper, so the reply is handled on the UI thread
        // whichever thread sends it.
        new ExhibitionDao(this).getSelectedAppEditionDetail(new Handler(Looper.getMainLooper(), editionCallback()));
    }

    public void getAppEditionDetail(int appEditionId) {
        fetchingEditionDetail = true;
        new ExhibitionDao(this).getAppEditionDetail(appEditionId, new Handler(Looper.getMainLooper(), editionCallback()));
    }

    private Handler.Callback editionCallback() {
        return new MyHandlerImpl(this) {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Cleared before the base handler runs, so the flag is reset whatever that handler
                // then does with the message.
                fetchingEditionDetail = false;
                return super.handleMessage(msg);
            }

            @Override
            protected void receiveMessage(@NonNull Message msg) {
                // On failure only a toast appears, and the colors already applied stay.
                if (isSuccess()) onApplyTheme((AppEdition) msg.obj);
                else showToastMessage(getMessage());
            }
        };
    }

    @Override
    public void onApplyTheme(@NonNull AppEdition appEdition) {
        mAppEdition = appEdition;
        appEditionId = appEdition.getId() == null ? 0 : appEdition.getId();
        mPrimaryColor = appEdition.getPrimaryColorInt();
        mActionColor = appEdition.getActionColorInt();
        if (mToolbar != null) mToolbar.setBackgroundColor(mPrimaryColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar takes the color ColorUtil.darkColor derives from the primary color;
            // before Lollipop the window has no such call, so older devices keep their default.
            getWindow().setStatusBarColor(ColorUtil.darkColor(mPrimaryColor));
        }
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public int getActionColor() {
        return mActionColor;
    }

    public int getAppEditionId() {
        return appEditionId;
    }

    public void setAppEditionId(int appEditionId) {
        this.appEditionId = appEditionId;
    }

    public boolean isLoggedIn() {
        try {
            // Any exception while reading the edition preferences counts as logged out.
            return getEditionPreferences().isUserLoggedIn();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Switches the status bar icons to dark (light mode) or light; false where the OS cannot.
     */
    public boolean statusBarLightMode(Activity activity, boolean lightMode) {
        // Light status bar icons exist from Android M; on earlier versions this returns false and
        // changes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        View decor = activity.getWindow().getDecorView();
        if (lightMode) ViewUtils.INSTANCE.setLightStatusBar(decor);
        else ViewUtils.INSTANCE.clearLightStatusBar(decor);
        return true;
    }

    public void setMenuItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Compared by reference, so only that exact item keeps its visibility.
            if (item != exception) item.setVisible(visible);
        }
    }

    /** Gets each query of a list screen's search. */
    public interface SearchFilter {
        void filter(String query);
    }

    /**
     * A list screen's search item: while it is open the menu's other items are hidden and
     * pull-to-refresh is off; each change of the query goes to the filter.
     */
    public void setUpListSearch(final Menu menu, final MenuItem searchItem, final SwipeRefreshLayout swipeRefreshLayout, final SearchFilter searchFilter) {
        // Expanding the search hides the other menu items and disables pull-to-refresh. Collapsing
        // shows them and enables refresh again, even if refresh was off before the search opened.
        ControlUtil.getInstance().setUpSearchView(this, searchItem, "", new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                setMenuItemsVisibility(menu, searchItem, false);
                swipeRefreshLayout.setEnabled(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                setMenuItemsVisibility(menu, searchItem, true);
                swipeRefreshLayout.setEnabled(true);
                return true;
            }
        }, new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                searchFilter.filter(query);
                // Every keystroke already reaches the filter, so neither callback consumes the
                // event and submit adds nothing.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    public void navigateTo(Class<?> activity) {
        // A request code of -1 makes startActivityForResult act as a plain start that delivers no
        // result.
        navigateTo(activity, null, null, -1);
    }

    public void navigateTo(Class<?> activity, Bundle extras) {
        navigateTo(activity, extras, null, -1);
    }

    public void navigateTo(Class<?> activity, int requestCode) {
        navigateTo(activity, null, null, requestCode);
    }

    public void navigateTo(Class<?> activity, Bundle extras, int requestCode) {
        navigateTo(activity, extras, null, requestCode);
    }

    public void navigateTo(Class<?> activity, Bundle extras, ActivityOptionsCompat options, int requestCode) {
        Intent intent = new Intent(this, activity);
        if (extras != null) intent.putExtras(extras);
        ActivityCompat.startActivityForResult(this, intent, requestCode, options == null ? null : options.toBundle());
    }

    @Override
    public void navigateToExSelectionAffinity() {
        ExhibitionSelectionActivity.navigateToSelectionAffinity(this);
    }

    /**
     * Logs the user out on the server, then locally, and opens the login screen.
     */
    public void logOut() {
        // Without a connection nothing is cleared locally either, so the user stays logged in.
        if (!isNetworkConnected()) {
            showToastMessage(R.string.no_internet);
            return;
        }
        // The dialog cannot be cancelled, so the screen stays blocked until the handler hides it.
        showProgressDialog(R.string.loading);
        // Only a successful server logout reaches openLogin; a failure leaves the session in place
        // and shows the message.
        Handler handler = new Handler(Looper.getMainLooper(), new MyHandlerImpl(this) {
            @Override
            protected void receiveMessage(@NonNull Message msg) {
                hideProgressDialog();
                if (isSuccess()) openLogin(null);
                else showToastMessage(getMessage());
            }
        });
        // Keeps the request off the main thread; the Bundle gets either SUCCESS or response_code
        // and MESSAGE, and the message is sent to the handler whether the request succeeded or
        // failed.
        new Thread(() -> {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            msg.setData(data);
            try {
                EditionPreferences preferences = getEditionPreferences();
                LogoutRequest request = new LogoutRequest();
                request.setToken(preferences.getToken());
                request.setRegistrationId(new LoginDao(this).getRegistrationId(preferences.getAppEditionId()));
                // A failure to read the FCM token is ignored, and the logout request is sent
                // without it.
                try {
                    request.setFcmToken(getAppPreferenceManager().getFcmToken());
                } catch (Exception ignored) {
                }
                ServiceValidationUtil.validateDownloadResponse(ApiServiceUtil.getInstance()
                        .createInstance(ApiService.class).logout(request).execute(), "Logout failed");
                data.putBoolean("SUCCESS", true);
            } catch (Exception e) {
                // The status code and message of the converted exception are what the handler
                // later shows.
                WebServiceException error = ServiceValidationUtil.validateDownloadException(e, "Logout failed", 500);
                data.putInt("response_code", error.getStatusCode());
                data.putString("MESSAGE", error.getMessage());
            }
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * The session was refused (token expired, app inactive): log out locally and say why.
     */
    @Override
    public void forceLogOut(String message) {
        // Hides any progress dialog left over from the request that was refused.
        hideProgressDialog();
        openLogin(message);
    }

    private void openLogin(String forceLogOutMessage) {
        // Any exception during local cleanup is swallowed, and the login screen opens anyway.
        try {
            EditionPreferences preferences = getEditionPreferences();
            String[] edition = {String.valueOf(preferences.getAppEditionId())};
            // Only the active edition's user and contact rows are deleted; other editions keep
            // theirs.
            getSQLiteDatabase().delete("user", "user_app_edition_id = ?", edition);
            getSQLiteDatabase().delete("contact", "app_edition_id = ?", edition);
            // The token is cleared and both the logged-in and guest flags are reset.
            preferences.putString(EditionPreferences.TOKEN, null);
            preferences.setUserLoggedIn(false);
            preferences.setGuestUser(false);
        } catch (Exception ignored) {
        }
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so back cannot return to a
        // logged-in screen.
        Intent intent = new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extras are added only for a forced log-out, which passes the reason LoginActivity
        // receives.
        if (forceLogOutMessage != null) {
            intent.putExtra(LoginActivity.FORCE_LOG_OUT, true).putExtra(LoginActivity.FORCE_LOG_OUT_MSG, forceLogOutMessage);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void showProgressDialog(@StringRes int messageId) {
        showProgressDialog(getString(messageId));
    }

    @Override
    public void showProgressDialog(String message) {
        // One dialog is created lazily and reused; a later call only changes the message of the
        // one already showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        // Does nothing when no dialog exists or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public void showInfoDialog(String message) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.info).setMessage(message)
                .setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void showToastMessage(@StringRes int message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    @Override
    public void showToastMessage(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    @Override
    public void showToastMessage(@StringRes int message) {
        showToastMessage(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showToastMessage(String message) {
        showToastMessage(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public SQLiteDatabase getSQLiteDatabase() {
        // Each overridden data method from here down forwards to dataManager.
        return dataManager.getSQLiteDatabase();
    }

    @Override
    public AppPreferences getAppPreferenceManager() {
        // DataManager builds a new AppPreferences on each call, so values stored elsewhere are
        // read afresh.
        return dataManager.getAppPreferenceManager();
    }

    @Override
    public EditionPreferences getEditionPreferences() {
        return dataManager.getEditionPreferences();
    }

    @Override
    public String getAppUniqueId() {
        return dataManager.getAppUniqueId();
    }

    @Override
    public AssetManager getAssetManager() {
        return dataManager.getAssetManager();
    }

    @Override
    public ContentResolver getAppContentResolver() {
        return dataManager.getAppContentResolver();
    }

    @Override
    public boolean isNetworkConnected() {
        return dataManager.isNetworkConnected();
    }

    @Override
    public String getStringRes(@StringRes int stringId) {
        return dataManager.getStringRes(stringId);
    }

    @Override
    public String getStringRes(@StringRes int stringId, Object... formatArgs) {
        return dataManager.getStringRes(stringId, formatArgs);
    }
}
