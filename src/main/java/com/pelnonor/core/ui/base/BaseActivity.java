package com.pelnonor.core.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelnonor.core.mvp.BasePresenter;
import com.pelnonor.core.mvp.BaseView;

/**
 * Base for MVP screens: sets the layout, attaches the presenter, then lets the subclass set up its
 * views; the presenter is detached on destroy.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    private Unbinder unbinder;
    private BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Binds the annotated views and click handlers of this screen (ButterKnife); subclasses call it
     * from initViews before using them.
     */
    protected void initBaseViews() {
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    /**
     * Closes any loading indicator at once. The base shows none; screens with one override this.
     */
    public void hideLoadingForce() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract BasePresenter createPresenter();
}
