/*
 * View contract: the presenter calls loadPageIndex to make the screen show a page.
 */
package com.pelnonor.core.component.staff.view;

import com.pelnonor.core.mvp.BaseView;

public class StaffContract {

    public interface StaffView extends BaseView {
        void loadPageIndex(int index);
    }
}
