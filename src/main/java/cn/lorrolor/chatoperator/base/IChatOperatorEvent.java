package cn.lorrolor.chatoperator.base;

/**
 * Event the chat window's input panel hands to its extension pages: the page was shown or hidden.
 */
public interface IChatOperatorEvent {

    void onVisiabilityChanged(boolean needRefreshData);
}
