/*
 * Base for fragments. Subclasses give the layout id, the view hooks run in onViewCreated, and a
 * LoadingDialog is kept for the fragment's lifetime.
 */
package com.elmemex.base.baseclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elmemex.base.widget.loaddialog.LoadingDialog;

/**
 * Inflates getLayoutId() and runs initView() once the view exists.
 */
public abstract class BaseFragment extends Fragment {
    protected LoadingDialog loadingDialog;

    public abstract int getLayoutId();

    public void initView() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext() works here because onCreate comes after the fragment is attached. The
        // dialog is made once per fragment instance, not once per view.
        loadingDialog = new LoadingDialog(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that override onViewCreated decide whether their own work comes before or
        // after initView by where they call super.
        initView();
    }

    public void dismissLoading() {
        // The null check covers calls made before onCreate.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A view of this fragment's layout, or null when the view is gone or has no such id.
     */
    public <T extends View> T findViewById(int id) {
        // getView() is null before onCreateView and after the view is destroyed.
        View view = getView();
        return view == null ? null : view.<T>findViewById(id);
    }
}
