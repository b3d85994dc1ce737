// Replacement for the CC component bus (com.billy.cc, not served): a component that CC calls by name.
package com.billy.cc.core.component;

public interface IComponent {
    String getName();

    /**
     * Returns true when the result will be sent later with CC.sendCCResult, false when it has
     * been sent already.
     */
    boolean onCall(CC cc);
}
