/*
 * Builds the picker grid in onCreate, then fills it from the media store once read-storage
 * permission is held, asking for that permission first when it is missing. loadImages copies
 * matching rows into images, which ImageGridAdapter shows. Taps move items in and out of
 * selectedImages, and each change redraws the grid and the count on the OK button. Both lists and
 * the disShow set live as long as the activity, and the selection is only handed back when the OK
 * button is pressed.
 */
package com.fenlalix.boluoyouji.ui.imagepicker.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenlalix.boluoyouji.R;
import com.fenlalix.boluoyouji.ui.imagepicker.ImagePicker;
import com.fenlalix.boluoyouji.ui.imagepicker.bean.ImageItem;
import com.fenlalix.boluoyouji.ui.imagepicker.loader.ImageLoader;
import com.fenlalix.boluoyouji.utils.MyToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the device's images, newest first, leaving out the paths given in "disShow" (already
 * stored by the caller). A tap picks or unpicks an image, up to ImagePicker's select limit; "完成"
 * returns the picked images with ImagePicker.RESULT_CODE_ITEMS.
 */
public class ImageGridActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final int REQUEST_PERMISSION_STORAGE = 1;
    /**
     * The columns read for each row; DATA is the file path used both for filtering and for
     * display.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};
    private final ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Holds the same ImageItem objects as images, so contains and remove match by reference, since
     * ImageItem has no equals of its own. The returned list keeps the order in which images were
     * picked.
     */
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * A set, so each media row's path is checked in constant time; only exact string matches are
     * hidden.
     */
    private final HashSet<String> disShow = new HashSet<>();
    private int selectLimit;
    private int itemSize;
    private Button btnOk;
    private ImageGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        selectLimit = ImagePicker.getInstance().getSelectLimit();
        // Cell height and thumbnail size are a third of the screen width, for example 360 px on a
        // 1080 px wide screen.
        itemSize = getResources().getDisplayMetrics().widthPixels / 3;
        List<CharSequence> hidden = getIntent().getCharSequenceArrayListExtra("disShow");
        if (hidden != null) {
            for (CharSequence path : hidden) {
                // Null entries are skipped, and CharSequence values are turned into String so they
                // can match the DATA column strings.
                if (path != null) {
                    disShow.add(path.toString());
                }
            }
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new ImageGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        // Runs before any images load, so the button starts disabled as "完成(0/9)" under the
        // default limit.
        updateOkButton();
        // Images load right away only when permission is already held; otherwise loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                // A denial, or an empty result from a cancelled request, closes the picker without
                // setResult, so the caller receives RESULT_CANCELED.
                MyToast.showToast("权限被禁止，无法选择本地图片", this);
                finish();
            }
        }
    }

    private void loadImages() {
        images.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // Rows with no file path, or with a path the caller already has, are dropped
                // before any other column is read.
                if (item.path == null || disShow.contains(item.path)) {
                    continue;
                }
                item.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                item.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                item.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                item.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                item.addTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
                images.add(item);
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = images.get(position);
        // A picked item can always be removed, but a new one is added only below the limit: with a
        // limit of 9 and 9 picked, tapping a tenth just shows the toast and changes nothing.
        if (selectedImages.contains(item)) {
            selectedImages.remove(item);
        } else if (selectedImages.size() >= selectLimit) {
            MyToast.showToast("最多选择" + selectLimit + "张图片", this);
        } else {
            selectedImages.add(item);
        }
        // The whole grid is redrawn so each visible cell recomputes its checkbox from
        // selectedImages.
        adapter.notifyDataSetChanged();
        updateOkButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            Intent data = new Intent();
            // Passed as a Serializable ArrayList; the button is enabled only with at least one
            // pick, so this list is never empty here.
            data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, selectedImages);
            setResult(ImagePicker.RESULT_CODE_ITEMS, data);
            finish();
        } else if (id == R.id.btn_back) {
            // Back finishes without a result, so the caller gets RESULT_CANCELED and no images.
            finish();
        }
    }

    private void updateOkButton() {
        btnOk.setText("完成(" + selectedImages.size() + "/" + selectLimit + ")");
        // Disabling the button at zero keeps an empty selection from being returned.
        btnOk.setEnabled(!selectedImages.isEmpty());
    }

    /**
     * Reads the activity's images and selectedImages directly, so it must be notified after either
     * of them changes.
     */
    private class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public ImageItem getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
                // The height is set only on newly inflated cells; recycled cells keep the height
                // they were given.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
            }
            ImageItem item = getItem(position);
            ImageView ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            ImageLoader loader = ImagePicker.getInstance().getImageLoader();
            // Without a loader set on ImagePicker, every cell shows the ic_nopic placeholder.
            if (loader != null) {
                loader.displayImage(ImageGridActivity.this, item.path, ivThumb, itemSize, itemSize);
            } else {
                ivThumb.setImageResource(R.mipmap.ic_nopic);
            }
            ((CheckBox) convertView.findViewById(R.id.cb_check)).setChecked(selectedImages.contains(item));
            return convertView;
        }
    }
}
