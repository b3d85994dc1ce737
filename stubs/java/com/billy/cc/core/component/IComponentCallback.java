// Replacement for the CC component bus (com.billy.cc, not served): the result callback of an async call.
package com.billy.cc.core.component;

public interface IComponentCallback {
    void onResult(CC cc, CCResult result);
}
