/*
 * Message bus with one Observable for each task type. getInstance shares an instance per type, and
 * addXNObserver wraps each listener in an XNObserver that subscribes to it. Each observer is also
 * indexed by page (context.toString()) and by listener hashCode. setMsg fills one shared ObMsgBean
 * and notifies every observer, and each observer passes the message items, followed by the bean's
 * path, to its listener's onNext. Observers are removed one at a time with disposeObserver, per
 * page with deleteContextObservers, or all together with deleteObservers, which also drops the
 * instance.
 */
package cn.lorrolor.utils.common;

import android.content.Context;
import android.util.SparseArray;

import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.entity.ObMsgBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class ObserverTools extends Observable {

    /**
     * Static registry of the shared instance for each taskType.
     */
    private static SparseArray<ObserverTools> observables = new SparseArray<>();

    private final int taskType;
    /**map key = 页面 context.toString()，value 以 listener 的 hashCode 为键保存观察者
     */
    private HashMap<String, SparseArray<XNObserver>> observerMap = new HashMap<>();

    private ObserverTools(int taskType){
        this.taskType = taskType;
        obMsgBean = new ObMsgBean();
    }

    public static ObserverTools getInstance(int taskType){
        // Reuses the stored instance or creates one. Putting it back is harmless when it was
        // already there.
        ObserverTools tools = observables.get(taskType) != null ? observables.get(taskType) : new ObserverTools(taskType);
        observables.put(taskType, tools);
        return tools;
    }


    public class XNObserver implements Observer{
        /**
         * An XNObserver created by addXNObserver holds one listener. setListener skips listeners
         * that are already present by equals.
         */
        ArrayList<OnObserverToolListener> listeners = new ArrayList<>();

        /**
         * The constructor registers the observer with the Observable, so creating one is enough to
         * subscribe it.
         */
        public XNObserver(Observable o){
            o.addObserver(this);
        }

        @Override
        public void update(Observable o, Object arg) {
            ObMsgBean o2 = (ObMsgBean) arg;
            // For message items [a, b] and path p, listeners receive onNext(type, a, b, p). The
            // last slot always holds the bean's path, even when it is null.
            Object[] objects = new Object[o2.getMsg().size()+1];
            for (int i=0;i<o2.getMsg().size();i++){
                objects[i] = o2.getMsg().get(i);
            }
            objects[o2.getMsg().size()] = o2.getPath();
            // An exception from one listener stops the remaining listeners of this observer.
            // Because it is caught here, the Observable still notifies the other observers.
            try {
                for (int i=0;i<listeners.size();i++)
                    listeners.get(i).onNext(o2.getType(), objects);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public void setListener(OnObserverToolListener listener){
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    /**
     * One bean is reused for every setMsg call on this instance, so each notification passes the
     * same object.
     */
    private ObMsgBean obMsgBean;//传递的数据和类型

    /**
     * @param context 页面上下文
     * @param listener 接收者接口
     * @return
     */
    public ObserverTools addXNObserver(Context context, OnObserverToolListener listener){
        ObserverTools tools = this;
        // A null listener returns null instead of this instance.
        if (listener == null){
            return null;
        }
        // Each call registers a new XNObserver and unregisters the one it replaces for the same
        // listener hashCode, so the page cleanup reaches every registered observer.
        XNObserver observer = new XNObserver(this);
        observer.setListener(listener);
        // Pages are matched by context.toString(). Two listeners on one page with equal hashCodes
        // take the same slot, and the later one replaces the earlier.
        if (observerMap.containsKey(context.toString())){
            deleteObserver(observerMap.get(context.toString()).get(listener.hashCode()));
            observerMap.get(context.toString()).put(listener.hashCode(), observer);
        }else{
            SparseArray<XNObserver> xnObservers = new SparseArray<>();
            xnObservers.put(listener.hashCode(), observer);
            observerMap.put(context.toString(), xnObservers);
        }
        return tools;
    }

    @Override
    public void deleteObservers() {
        super.deleteObservers();
        observerMap.clear();
        observables.remove(taskType);
    }

    /**
     * 清除当前页面的Observer
     * @param context
     */
    public void deleteContextObservers(Context context){
        if (observerMap.containsKey(context.toString())){
            // SparseArray is walked by position with valueAt, which covers every observer stored
            // for the page.
            int size = observerMap.get(context.toString()).size();
            for (int i=0;i<size;i++){
                XNObserver xnObserver = observerMap.get(context.toString()).valueAt(i);
                deleteObserver(xnObserver);
            }
            observerMap.remove(context.toString());
        }
    }

    /**
     * 清除页面上的指定接收器
     * @param listener 清除的接收器
     */
    public void disposeObserver(Context context, OnObserverToolListener listener){
        if (listener == null){
            return;
        }
        // Removes the observer from the Observable only. Its map entry stays until
        // deleteContextObservers runs, and deleting it again there has no further effect.
        if (observerMap.containsKey(context.toString())){
            XNObserver xnObserver = observerMap.get(context.toString()).get(listener.hashCode());
            this.deleteObserver(xnObserver);
        }
    }

    /**
     * 设置要传递的数据和类型
     * @param type 消息类型</br>
     *             本地根据不同的类型来接收不同的消息
     * @param msg 任意类型的数据类型，此处只是转述这个消息。就当事一个回调即可
     */
    public void setMsg(int type, Object ... msg){
        // The type is set first and the items are added next. setChanged is needed because
        // Observable.notifyObservers does nothing unless the changed flag is set.
        obMsgBean.setType(type);
        // The caller's file and line are recorded only when isDebug is on.
        if (GlobalUtilFactory.getGlobalUtil().isDebug){
            try {
                obMsgBean.setPath("文件 : " + getCurrentFileName() + " 行号 : " + _LINE_());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        for (int i=0 ;i<msg.length;i++){
            obMsgBean.setMsg(msg[i]);
        }
        setChanged();
        notifyObservers(obMsgBean);
    }

    private static int _LINE_() {
        // Index 0 is this method and index 1 is setMsg, so index 3 is two frames above the code
        // that called setMsg.
        StackTraceElement traceElement = new Exception().getStackTrace()[3];
        return traceElement != null ? traceElement.getLineNumber() : 0;
    }

    /**
     * 获取调用方文件名
     *
     * @return
     */
    private static String getCurrentFileName() {
        StackTraceElement traceElement = new Exception().getStackTrace()[3];
        if (traceElement != null && traceElement.getFileName() != null) {
            // Drops the extension, so "ChatActivity.java" becomes "ChatActivity".
            return traceElement.getFileName().replace(".java", "");
        } else {
            return "";
        }
    }

    /**
     * Single callback for every message. msg holds the items passed to setMsg, with the debug path
     * last.
     */
    public interface OnObserverToolListener{

        /**
         * 接收观察者 的消息总入口，
         * 所有产生的消息都会被回调到这个接口
         * @param type 消息类型
         * @param msg 任意类型的数据类型，此处只是转述这个消息。就当事一个回调即可
         */
        void onNext(int type, Object ... msg);

    }
}
