/*
 * Inflates a strip of device photos with album, camera and send controls, and tracks which photos
 * the user has ticked. refreshData() restarts a loader that fills folders and sets each isChecked
 * from selectImgList. onItemClick toggles a photo's flag and its entry in that list. The send
 * button gives the registered OnCameraClickListener a copy of the list and then clears everything.
 * The adapter and loading exist only when the view is built with an Activity context, and
 * setSendClickBable keeps the button state and count label in step with the selection.
 */
package cn.lorrolor.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrolor.album.cameraselect.CameraPhotoAdapter;
import cn.lorrolor.album.cameraselect.PhotoLoader;
import cn.lorrolor.album.cameraselect.bean.Image;
import cn.lorrolor.utils.common.XNThemeManager;

import com.lorrolor.xnchatui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 相机及相册选择照片
 *
 */
public class CameraSelectView extends LinearLayout implements View.OnClickListener ,
        AdapterView.OnItemClickListener {
    private CameraPhotoAdapter adapter;
    private Button btnSend ;
    private Activity activity;

    /**
     * Ordered selection, kept in step with each Image's isChecked flag; contains/remove rely on
     * Image equality.
     */
    private ArrayList<Image> selectImgList = new ArrayList<>();
    private TextView tvSelectNum;
    /**
     * Latest list from the loader, the same list the adapter shows, so onItemClick can index it by
     * list position.
     */
    private List<Image> folders;

    private OnCameraClickListener cameraClickListener;

    public CameraSelectView(Context context) {
        super(context);
        init(context);
    }

    public CameraSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.xn_layout_camera_view, this, true);
        btnSend = (Button) view.findViewById(R.id.xn_btn_send);
        HorizontalListView listPhotos = (HorizontalListView) view.findViewById(R.id.xn_list_photo);
        TextView tvAlbum = (TextView) view.findViewById(R.id.xn_tv_album);
        TextView tvCamera = (TextView) view.findViewById(R.id.xn_tv_camera);
        tvSelectNum = (TextView) view.findViewById(R.id.xn_tv_select_num);
        tvAlbum.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        // Only an Activity context gets an adapter and item listener; with any other context,
        // activity and adapter stay null and refreshData() does nothing.
        if (context instanceof Activity) {
            activity = (Activity) context;
            adapter = new CameraPhotoAdapter(activity);
            listPhotos.setOnItemClickListener(this);
            listPhotos.setAdapter(adapter);
            hasPermission(activity);
        }
    }

    /**
     * 刷新照片数据
     */
    public void refreshData(){
        if (null != activity){
            loadData(activity);
        }
    }

    /**
     * @param argActivity 接收Activity参数
     */
    private void loadData(Activity argActivity) {
        // 加载所有的图片
        argActivity.getLoaderManager().restartLoader(0, null, new PhotoLoader(argActivity,
                new PhotoLoader.LoadPhotoListener() {
            // Runs when the loader delivers; loader id 0 makes each restart replace the previous
            // load. Each photo's flag is recomputed from selectImgList, so ticks survive a reload.
            // If no reloaded photo is selected, the old selection is dropped and send is disabled;
            // if some are, selected entries absent from the new list stay in selectImgList.
            @Override
            public void loadSuccess(List<Image> folders) {
                CameraSelectView.this.folders = folders;
                int count = 0;
                for (Image child : folders) {
                    if (null != child ) {
                        child.isChecked= selectImgList.contains(child);
                        if (child.isChecked) {
                            count++;
                        }
                    }
                }
                if (count == 0) {
                    selectImgList.clear();
                    setSendClickBable(0, false);
                }
                adapter.setList(folders);
            }
        }));
    }



    /**
     * @param context 接收Activity参数
     * @return 存储读取权限是否开启 boolean返回值
     */
    private boolean hasPermission(Activity context) {
        int result = context.checkCallingPermission("android.permission.READ_EXTERNAL_STORAGE");
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 相册列表点击事件
     *
     */
    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View childView, int position, long id) {
        SensorsDataAutoTrackHelper.trackListView(parent, childView, position);
        // position indexes folders directly, so a load must have finished; a null entry returns
        // before the selection or the button changes.
        Image image = folders.get(position);
        if (null != image) {
            image.isChecked = !image.isChecked;
            if (image.isChecked){
                if (!selectImgList.contains(image)){
                    selectImgList.add(image);
                }
            }else{
                if (selectImgList.contains(image)){
                    selectImgList.remove(image);
                }
            }
        } else {
            return;
        }
        // Example: ticking two photos and unticking one leaves size 1, so the button stays enabled
        // and shows 1; unticking the last gives 0 and disables it.
        boolean canClick = true;
        if (selectImgList.size() <= 0) {
            canClick = false;
        }

        setSendClickBable(selectImgList.size(), canClick);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置发送按钮显示状态及照片选择数量显示
     *
     * @param argSendCount 发送数量显示状态
     * @param argCanClick 按钮是否可以点击状态
     */
    private void setSendClickBable(int argSendCount, boolean argCanClick) {
        // Clickable state and background switch together; the count is formatted into
        // xn_camera_select with the default locale, which needs activity to be non-null.
        btnSend.setClickable(argCanClick );
        btnSend.setBackground(XNThemeManager.getDrawable(
        argCanClick ?R.drawable.nt_fillet_button_blue:R.drawable.nt_radius_gray_gb));
        tvSelectNum.setText(String.format(Locale.getDefault(),activity.getResources().getString(
                R.string.xn_camera_select), argSendCount));
    }

    public void notifyData() {
        // The refresh is posted on this view's handler to run 200 ms later, and is skipped when no
        // adapter was created.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        },200);
    }

    /**
     * <p>发送按钮事件</p>
     * <p>相册选择、相机选择事件</p>
     *
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

        // With no listener set, every click (send included) does nothing and the selection is
        // kept.
        if (cameraClickListener == null){return;}
        int id = view.getId();
        if (id == R.id.xn_tv_album) {
            cameraClickListener.onClickAlbum();
        } else if (id == R.id.xn_tv_camera) {
            cameraClickListener.onClickCamera();
        } else if (id == R.id.xn_btn_send) {
            // Send is ignored until a load has produced at least one photo.
            if (folders == null || folders.size() == 0) {
                return;
            }
            // The listener receives a copy of selectImgList.
            cameraClickListener.onClickSendPhoto(new ArrayList<>(selectImgList));
            // The selection and the isChecked flags are reset here.
            selectImgList.clear();
            for (Image child : folders) {
                if (child == null) {
                    continue;
                }
                child.isChecked= false;
            }

            // Button back to disabled with a count of 0, then the strip is redrawn without ticks.
            setSendClickBable(0, false);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * One listener at a time; a new one replaces the old, and null makes every click a no-op.
     */
    public void setCameraClickListener(OnCameraClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    /**
     * Callbacks for the album, camera and send controls, called from onClick on the UI thread.
     */
    public interface OnCameraClickListener{
        /**
         *相册点击
         *
         */
        void onClickAlbum();

        /**
         *相机点击
         *
         */
        void onClickCamera();

        /**
         *发送
         *
         * @param list 参数List<Image>集合
         *
         */
        void onClickSendPhoto(List<Image> list);
    }

}
