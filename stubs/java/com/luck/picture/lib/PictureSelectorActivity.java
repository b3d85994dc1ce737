/*
 * Replacement for PictureSelector 2.2.x: the gallery screen. It lists the preselected media and
 * the pictures (or videos) found on the device (MediaStore) and in the app's own Pictures (or
 * Movies) folder, lets the user tick one or up to the maximum, and returns the ticked media to
 * the caller's onActivityResult (RESULT_OK) on Done, or RESULT_CANCELED on Cancel / back.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds its screen in code from the intent extras. The preselected media come first, and scanned
 * media follow unless their path is already listed. A ListView with radio or checkbox rows keeps
 * the ticks, and in multiple mode it undoes any tick past the maximum. Done returns the ticked
 * rows in list order.
 */
public class PictureSelectorActivity extends Activity {

    private final List<LocalMedia> media = new ArrayList<>();
    private ListView listView;
    private int selectionMode;
    private int maxSelectNum;
    private boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectionMode = getIntent().getIntExtra(PictureConfig.EXTRA_SELECTION_MODE, PictureConfig.MULTIPLE);
        maxSelectNum = Math.max(1, getIntent().getIntExtra(PictureConfig.EXTRA_MAX_SELECT_NUM, 9));
        video = getIntent().getIntExtra(PictureConfig.EXTRA_MIME_TYPE, 0) == PictureConfig.TYPE_VIDEO;
        boolean single = selectionMode == PictureConfig.SINGLE;

        List<LocalMedia> preselected = preselected();
        media.addAll(preselected);
        for (LocalMedia found : scan()) {
            if (indexOf(found.getPath()) < 0) {
                media.add(found);
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        // The button labels and the title are fixed English strings here, unlike PictureSelector,
        // which takes them from its resources.
        cancel.setOnClickListener(v -> cancel());
        TextView title = new TextView(this);
        title.setText(video ? "Videos" : "Pictures");
        title.setTextSize(18f);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> done());
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(done);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        List<String> labels = new ArrayList<>();
        for (LocalMedia item : media) {
            // Rows show only the file name, with no thumbnail, unlike PictureSelector's grid of
            // previews.
            labels.add(new File(item.getPath()).getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, single
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, labels));
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        for (LocalMedia item : preselected) {
            listView.setItemChecked(indexOf(item.getPath()), true);
            if (single) {
                break;
            }
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!single && listView.isItemChecked(position) && listView.getCheckedItemCount() > maxSelectNum) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, String.format(Locale.ROOT, "At most %d", maxSelectNum), Toast.LENGTH_SHORT).show();
            }
        });
        TextView empty = new TextView(this);
        empty.setText("Nothing to pick");
        empty.setVisibility(View.GONE);
        root.addView(empty);
        listView.setEmptyView(empty);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void done() {
        List<LocalMedia> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < media.size(); i++) {
            if (checked != null && checked.get(i)) {
                picked.add(media.get(i));
            }
        }
        setResult(RESULT_OK, PictureSelector.putIntentResult(picked));
        finish();
    }

    private int indexOf(String path) {
        for (int i = 0; i < media.size(); i++) {
            if (path != null && path.equals(media.get(i).getPath())) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private List<LocalMedia> preselected() {
        List<LocalMedia> out = new ArrayList<>();
        Serializable extra = getIntent().getSerializableExtra(PictureConfig.EXTRA_SELECT_LIST);
        if (extra instanceof List) {
            for (Object item : (List<Object>) extra) {
                if (item instanceof LocalMedia && ((LocalMedia) item).getPath() != null) {
                    out.add((LocalMedia) item);
                }
            }
        }
        return out;
    }

    /** The device's media of the wanted kind, newest first, then the app's own folder. */
    private List<LocalMedia> scan() {
        List<LocalMedia> found = new ArrayList<>();
        int type = video ? PictureConfig.TYPE_VIDEO : com.luck.picture.lib.config.PictureMimeType.TYPE_IMAGE;
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor cursor = getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    long duration = video ? cursor.getLong(2) : 0L;
                    found.add(new LocalMedia(path, duration, type, cursor.getString(1)));
                }
            }
        } catch (RuntimeException e) {
            // no readable media store (no permission or no provider): the own folder still counts
        }
        File dir = getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String mime = mimeOf(file.getName());
                if (file.isFile() && mime != null && mime.startsWith(video ? "video/" : "image/")) {
                    found.add(new LocalMedia(file.getAbsolutePath(), 0L, type, mime));
                }
            }
        }
        return found;
    }

    private static String mimeOf(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".gif")) return "image/gif";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".3gp")) return "video/3gpp";
        if (lower.endsWith(".webm")) return "video/webm";
        return null;
    }
}
