/*
 * View contract the index presenter drives: switching the visible tab by position and receiving a
 * loaded ConfigModel.
 */
package com.pelnonor.pandateacher.index.contract;

import com.pelnonor.core.mvp.BaseView;
import com.pelnonor.pandalibrary.base.model.ConfigModel;

public interface IndexContract {
  interface View2 extends BaseView {
    void setCurrentTab(int position);
    void showConfig(ConfigModel model);
  }
}
