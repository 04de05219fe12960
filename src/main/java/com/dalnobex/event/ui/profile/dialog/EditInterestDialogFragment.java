/*
 * Dialog that loads product categories from LoginDao and shows them as wrapping chips in a
 * RecyclerView backed by UserProductCategoryAdapter in edit mode. Typing in the search box filters
 * the adapter and hides OK while a query is present. OK sends the adapter's checked list to the
 * listener resolved in onAttach, looking first at the target fragment and otherwise at the hosting
 * context, then dismisses. The load starts in onViewCreated behind a progress bar; a failed load
 * shows the server message and closes the dialog.
 */
package com.dalnobex.event.ui.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.dalnobex.event.R;
import com.dalnobex.event.dao.local.LoginDao;
import com.dalnobex.event.dao.model.product.ProdCategoryResponse;
import com.dalnobex.event.helper.MyHandlerImpl;
import com.dalnobex.event.helper.multiselect.MultiSelectDialogFragment;
import com.dalnobex.event.helper.recyclerview.OnRecyclerViewClickListener;
import com.dalnobex.event.ui.base.BaseDialogFragment;
import com.dalnobex.event.ui.profile.UserProductCategoryAdapter;
import com.dalnobex.event.utils.KeyboardUtils;

import java.util.List;

public class EditInterestDialogFragment extends BaseDialogFragment implements OnRecyclerViewClickListener
{
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Resolved in onAttach; stays null when neither the target fragment nor the context implements
     * the listener, and OK then only shows a toast.
     */
    private MultiSelectDialogFragment.MultiSelectDialogListener<ProdCategoryResponse.ProductCategoryDetail> multiSelectDialogListener;
    private UserProductCategoryAdapter userProductCategoryAdapter;
    private EditText editSearch;
    private Button btnOk;

    /**
     * The bundle is empty; to send the result to a fragment, set it as target fragment before
     * showing, otherwise the host activity is used if it implements the listener.
     */
    public static EditInterestDialogFragment newInstance()
    {
        Bundle bundle = new Bundle();

        EditInterestDialogFragment fragment = new EditInterestDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = getTargetFragment();

        // A target fragment that does not implement the listener leaves the field null; the
        // context is not consulted in that case.
        if(parentFragment != null)
        {
            if(parentFragment instanceof MultiSelectDialogFragment.MultiSelectDialogListener)
                multiSelectDialogListener = (MultiSelectDialogFragment.MultiSelectDialogListener<ProdCategoryResponse.ProductCategoryDetail>) parentFragment;
        }
        else if(context instanceof MultiSelectDialogFragment.MultiSelectDialogListener)
        {
            multiSelectDialogListener = (MultiSelectDialogFragment.MultiSelectDialogListener<ProdCategoryResponse.ProductCategoryDetail>) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.interest_select_dialog, container, false);

        recyclerView = view.findViewById(com.dalnobex.aeedccairo122019.R.id.recycler_view);
        editSearch = view.findViewById(com.dalnobex.aeedccairo122019.R.id.edit_search);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The adapter is only created in onViewCreated, so it can still be null here; an
                // empty or blank query makes OK visible again.
                if(userProductCategoryAdapter != null)
                    userProductCategoryAdapter.filter(s.toString());

                // hide ok button for search
                btnOk.setVisibility(TextUtils.isEmpty(s.toString().trim()) ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        progressBar = view.findViewById(com.dalnobex.aeedccairo122019.R.id.progress_bar);
        btnOk = view.findViewById(R.id.btn_ok);
        // OK and the clear icon share onClickOk, which tells them apart by view id.
        btnOk.setOnClickListener(this::onClickOk);
        view.findViewById(com.dalnobex.aeedccairo122019.R.id.img_clear).setOnClickListener(this::onClickOk);
        // Cancel closes the dialog without calling the listener.
        view.findViewById(com.dalnobex.aeedccairo122019.R.id.btn_cancel).setOnClickListener(v-> getDialog().dismiss());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // create LayoutManager
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // This configured manager replaces the one set just above: items run left to right, wrap
        // to a new row when full and pack to the start.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(baseActivity);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setAlignItems(com.google.android.flexbox.AlignItems.FLEX_START);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Any scroll of the list hides the soft keyboard; the call is posted so it runs after the
        // current scroll pass.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                recyclerView.post(()->
                {
                    KeyboardUtils.hideSoftInput(baseActivity, recyclerView);
                });
            }
        });

        // Passing this as click listener routes row clicks to onItemViewClick.
        userProductCategoryAdapter = new UserProductCategoryAdapter(baseActivity, this);
        userProductCategoryAdapter.setEditMode(true);
        recyclerView.setAdapter(userProductCategoryAdapter);

        // Stays visible until receiveMessage runs for the reply.
        progressBarVisibility(true);

        LoginDao eventDao = new LoginDao(this);
        // The handler is bound to the main looper, so receiveMessage touches views on the UI
        // thread.
        eventDao.getEditUIProdCategories(new Handler(Looper.getMainLooper(), new MyHandlerImpl(this)
        {
            @Override
            @SuppressWarnings("unchecked")
            protected void receiveMessage(@NonNull Message msg)
            {
                progressBarVisibility(false);

                Bundle bundle = msg.getData();

                // The reply carries a SUCCESS flag in its data bundle and, on success, the
                // category list in msg.obj; on failure MESSAGE holds the text to show.
                if(bundle.getBoolean("SUCCESS"))
                {
                    List<ProdCategoryResponse.ProductCategoryDetail> productCategoryList = (List<ProdCategoryResponse.ProductCategoryDetail>)msg.obj;
                    onBindContactProdCategoryList(productCategoryList);
                }
                else
                {
                    showToastMessage(bundle.getString("MESSAGE"));
                    // dismiss dialog if got error
                    getDialog().dismiss();
                }
            }
        }));
    }

    /**
     * Adds the fetched categories to the adapter that was attached in onViewCreated.
     */
    private void onBindContactProdCategoryList(List<ProdCategoryResponse.ProductCategoryDetail> productCategoryList)
    {
        userProductCategoryAdapter.addItems(productCategoryList);
    }

    public void appendSelectedInterest(List<ProdCategoryResponse.ProductCategoryDetail> productCategoryList)
    {
    }

    private void progressBarVisibility(boolean isVisible)
    {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // With both flags off, touching outside and the back key do nothing; only cancel, OK with
        // a selection, clear on an empty query or a load error close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // request a window without the title
        Window window = dialog.getWindow();
        if (window != null)
        {
            // Keeps the keyboard hidden when the dialog opens and pans the window instead of
            // resizing it when the keyboard appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // requestFeature must run before the window's content is set, so it is done here while
            // the dialog is being built.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    /**
     * Handles both the OK button and the clear icon, branching on the clicked view's id.
     */
    public void onClickOk(View view)
    {
        // Click on OK button
        if(view.getId() == R.id.btn_ok)
        {
            if(multiSelectDialogListener != null)
            {
                List<ProdCategoryResponse.ProductCategoryDetail> selectedList = userProductCategoryAdapter.getCheckedList();

                // With nothing checked the dialog stays open and a toast asks for a selection.
                if(selectedList.size() > 0)
                {
                    // The listener receives the dialog, the OK button id and the checked
                    // categories before the dialog is dismissed.
                    multiSelectDialogListener.onMultiSelectResponse(getDialog(), view.getId(), selectedList);
                    getDialog().dismiss();
                }
                else
                {
                    showToastMessage("Select at least one");
                }
            }
            else
            {
                showToastMessage("Dialog response is null");
            }
        }
        else if(view.getId() == com.dalnobex.aeedccairo122019.R.id.img_clear)
        {
            // The first tap on clear empties a non-blank query, which through the text watcher
            // resets the filter and shows OK again; a tap with a blank query closes the dialog.
            if(!TextUtils.isEmpty(editSearch.getText().toString().trim()))
                editSearch.setText(null);
            else
                getDialog().dismiss();
        }
    }

    /**
     * Only clicks on the row's text_title view are handled; clicks on other views are ignored.
     */
    @Override
    public void onItemViewClick(Object model, ViewGroup parent, View v, int position)
    {
        // The adapter has already copied the box's state into the model; only that row is redrawn.
        if(v.getId() == com.dalnobex.aeedccairo122019.R.id.text_title)
        {
            userProductCategoryAdapter.notifyItemChanged(position);
        }
    }
}
