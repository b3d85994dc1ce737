/*
 * Chat extension panel that shows a camera and album picker, forwards camera and album clicks to a
 * shared function callback, and sends the picked photos as picture messages. initView inflates the
 * picker and initListener makes this fragment its click listener. initData registers the fragment
 * for photo-change notifications; the base class runs initData once the fragment is attached and
 * visible. A notification arriving in onNext and every resume reload the picker's data, and a
 * visibility change redraws it only when a refresh is asked for. onDetach drops the registrations
 * tied to the context.
 */
package cn.lorrolor.chatoperator.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorrolor.album.cameraselect.bean.Image;
import cn.lorrolor.chatoperator.base.BaseChatExtensionFragment;
import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.funcplus.FunctionCallBack;
import cn.lorrolor.uiview.CameraSelectView;
import cn.lorrolor.utils.common.ObserverTools;
import cn.lorrolor.utils.entity.ObMsgBean;

import com.lorrolor.xnchatui.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraSelectFragment extends BaseChatExtensionFragment implements CameraSelectView.OnCameraClickListener,
        ObserverTools.OnObserverToolListener {

    private CameraSelectView cameraSelectView;

    @Override
    protected void initCustomData(Bundle extras) {
    }

    @Override
    public float getContainerHeight() {
        // Fixed panel height; the base class reports it to the controller through
        // requestDefaultContainerHeight.
        return 235;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup childContainer, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.nt_fragment_camera_select, childContainer, false);
        // Kept in a field because the click, resume, visibility and notification callbacks all act
        // on this view.
        cameraSelectView = (CameraSelectView) root.findViewById(R.id.xn_camera_select);
        return root;
    }

    @Override
    protected void initListener() {
        cameraSelectView.setCameraClickListener(this);
    }

    @Override
    protected void initData() {
        // Registered under the context so that onDetach can remove every observer of that context
        // in one call. needRefreshData is not overridden, so the base class calls this again on
        // each later visible hint after attach.
        ObserverTools.getInstance(ObMsgBean.CHAT_PHOTO_CHANGE).addXNObserver(getContext(), this);
    }

    @Override
    protected void recycle() {

    }

    @Override
    public void onClickCamera() {
        // The resource string selects which function the callback runs; album clicks pass the
        // picture string instead.
        FunctionCallBack.getInstance().lorrolorCallBack(getActivity(), getActivity().getResources().getString(R.string.xn_function_camera));
    }

    @Override
    public void onClickAlbum() {
        FunctionCallBack.getInstance().lorrolorCallBack(getActivity(), getActivity().getResources().getString(R.string.xn_function_picture));
    }


    @Override
    public void onResume() {
        super.onResume();
        cameraSelectView.refreshData();
    }

    @Override
    public void onClickSendPhoto(final List<Image> list) {
        // A null or empty selection sends nothing and starts no timer.
        if (list!=null&&list.size()>0){
            final Timer timer = new Timer();
            // 每100ms发送一张图片，全部发送后停止计时并清空列表
            timer.schedule(new TimerTask() {
                // The counter belongs to this task alone. With three images, the runs at 0, 100
                // and 200 ms send items 0, 1 and 2, and the third run cancels the timer.
                private int index = 0;
                @Override
                public void run() {
                    NSDKMsgUtils.getInstance()
                            .sendPicMsg(list.get(index).path,list.get(index).path, 0);
                index++;
                    if (index == list.size()){
                        timer.cancel();
                        // Empties the list object the picker handed over, once its last item has
                        // been sent.
                        list.clear();
                    }
                }
            },0l,100l);
        }
    }

    @Override
    public void onVisiabilityChanged(boolean needRefreshData) {
        super.onVisiabilityChanged(needRefreshData);
       if (needRefreshData){
           // Redraws only when the caller asks; a false flag leaves the current data on screen.
           cameraSelectView.notifyData();
       }
    }

    @Override
    public void onNext(int what, Object... params) {
        // Skips the reload while the view field is still unset.
        if (cameraSelectView!=null)
            cameraSelectView.refreshData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration made in initData.
        ObserverTools.getInstance(ObMsgBean.CHAT_PHOTO_CHANGE).deleteContextObservers(getContext());
    }
}
