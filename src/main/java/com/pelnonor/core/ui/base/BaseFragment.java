/*
 * Fragment base that inflates the subclass layout and binds its views with ButterKnife. It ties a
 * presenter to the fragment for the view's lifetime and then hands the view to subclass setup.
 */
package com.pelnonor.core.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.mvp.BaseView;

/**
 * Base class for fragments
 */
public abstract class BaseFragment extends Fragment implements BaseView {
	private Unbinder unbinder;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		// Binding before initViews lets subclasses use their bound fields there; the Unbinder is
		// kept so onDestroyView can release it.
		unbinder = ButterKnife.bind(this, view);

		BasePresenter presenter = getPresenter();
		//attachView
		if (presenter != null) {
			presenter.attachView(this);
		}

		initViews(view);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) {
			unbinder.unbind();
		}

		// getPresenter is called again here, so it must return the same presenter that was
		// attached, or that one is never detached.
		BasePresenter presenter = getPresenter();
		//detachView
		if (presenter != null) {
			((BasePresenter)presenter).detachView();
		}
	}

	protected abstract int getLayoutId();

	protected abstract void initViews(View contentView);

	protected abstract BasePresenter getPresenter();
}
