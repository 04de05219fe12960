/*
 * A full-screen dialog that lists MasterData items under a search box and reports the row the user
 * taps. The caller builds it with newInstance, then must call setTitle, setViewId and addItems
 * before showing it, because onCreate closes any instance that has no list and initView reads the
 * title and list only once. Typing in the search box filters the adapter. Tapping a row passes the
 * item and the stored view id to the listener found in onAttach, then closes the dialog. The
 * retained instance keeps these fields across rotation.
 */
package com.dalnobex.event.master.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalnobex.event.R;
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener;
import com.dalnobex.event.master.model.MasterData;
import com.dalnobex.event.ui.base.BaseDialogFragment;
import com.dalnobex.event.utils.ControlUtil;

import java.util.List;

public class MasterDialogFragment extends BaseDialogFragment implements OnRecyclerViewClickListener {

    RecyclerView recyclerView;
    EditText editSearch;

    private List<MasterData> masterDataList;
    private MasterListAdapter masterListAdapter;
    private String title;
    /**
     * Only ever handed back unchanged in onSpinnerDataSelected, so the listener can tell which
     * caller the selection belongs to.
     */
    private int viewId;
    /**
     * May stay null; a tapped row then only closes the dialog.
     */
    private IMasterItemSelectionListener masterItemSelectionListener;

    public MasterDialogFragment() {
    }

    public static MasterDialogFragment newInstance() {
        Bundle args = new Bundle();
        MasterDialogFragment fragment = new MasterDialogFragment();
        fragment.setArguments(args);
        // Kept across a rotation, since the list, title and view id live in fields only.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a process restart the system makes a bare instance that nobody hands the list to,
        // so it closes without showing.
        if (masterDataList == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // On a rotation the retained fragment's old dialog closes; its dismiss message would
        // otherwise arrive after the new dialog shows and remove the fragment.
        if (getDialog() != null) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A target fragment takes precedence over the activity: if a target is set but does not
        // implement the interface, the activity is not tried and the listener stays null.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof IMasterItemSelectionListener) {
                masterItemSelectionListener = (IMasterItemSelectionListener) targetFragment;
            }
        } else if (context instanceof IMasterItemSelectionListener) {
            masterItemSelectionListener = (IMasterItemSelectionListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(baseActivity, R.style.DialogFragment);
        dialog.setCanceledOnTouchOutside(false);
        // Back presses and outside taps are ignored, so the clear button on an empty search and a
        // row tap are the only ways this code closes it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Must run before setContentView below, because Android rejects window features
            // requested after content is added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The window shrinks to stay above the keyboard, and the keyboard starts hidden even
            // though the search box is present.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_master_list, null);
        initView(view);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            Window window = d.getWindow();
            if (window != null) {
                // Fills the whole screen each time the fragment starts, replacing the size the
                // dialog theme gives.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        editSearch = (EditText) view.findViewById(R.id.edit_search);
        // Reads title once when the view is built, so a later setTitle call does not change the
        // hint.
        editSearch.setHint(String.format("Search %s", title));
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guards the window before the adapter is created further down, since the listener
                // is attached first.
                if (masterListAdapter != null)
                    masterListAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clears the search text first; closes the dialog when it is already empty
        view.findViewById(R.id.img_clear).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(editSearch.getText().toString().trim())) {
                editSearch.setText(null);
            } else {
                getDialog().dismiss();
            }
        });
        ControlUtil.getInstance().setUpLinearRecyclerView(recyclerView, DividerItemDecoration.VERTICAL, true, false);
        masterListAdapter = new MasterListAdapter(baseActivity, this);
        masterListAdapter.setPrimaryColor(baseActivity.getPrimaryColor());
        recyclerView.setAdapter(masterListAdapter);
        // Shows the list given to addItems; this is the same reference, and any filtering is done
        // by the adapter.
        masterListAdapter.addItems(masterDataList);
    }

    @Override
    public void onItemViewClick(Object item, ViewGroup group, View view, int position) {
        // Assumes the adapter hands back MasterData items; another type would throw
        // ClassCastException here.
        MasterData masterData = (MasterData) item;
        if (masterItemSelectionListener != null) {
            masterItemSelectionListener.onSpinnerDataSelected(viewId, masterData);
        }
        // Closes even when no listener was found, so the pick is then lost.
        getDialog().dismiss();
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Stores only the reference and must run before the dialog is created, because initView reads
     * it once.
     */
    public void addItems(List<MasterData> masterDataList) {
        this.masterDataList = masterDataList;
    }


    public interface IMasterItemSelectionListener {
        void onSpinnerDataSelected(int viewId, MasterData masterData);

    }
}
