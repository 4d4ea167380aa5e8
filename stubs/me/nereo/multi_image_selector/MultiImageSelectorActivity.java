/* Stand-in for the multi-image-selector library's picker: lists the image files on external storage,
   newest first, with a "拍照" row first when "show_camera" is set. With "select_count_mode" 0 a tap returns
   that image; with 1 the taps tick up to "max_select_count" images ("default_list" ticked at the start) and
   "完成" returns them. The result is the ArrayList<String> "select_result". */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    private static final int REQUEST_CAMERA = 100;
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        Intent in = getIntent();
        final int camera = in.getBooleanExtra("show_camera", true) ? 1 : 0;
        final int max = in.getIntExtra("max_select_count", 9);
        final boolean multi = in.getIntExtra("select_count_mode", 1) == 1;
        if (in.getStringArrayListExtra("default_list") != null) {
            selected.addAll(in.getStringArrayListExtra("default_list"));
        }
        findImages(Environment.getExternalStorageDirectory(), 0);
        Collections.sort(images, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));

        List<String> rows = new ArrayList<>(images);
        if (camera == 1) {
            rows.add(0, "拍照");
        }
        final ListView list = new ListView(this);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, rows));
        for (int i = 0; i < images.size(); i++) {
            list.setItemChecked(i + camera, selected.contains(images.get(i)));
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position < camera) {
                list.setItemChecked(position, false);
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                return;
            }
            String path = images.get(position - camera);
            if (!multi) {
                finishWith(Collections.singletonList(path));
            } else if (!selected.remove(path)) {
                if (selected.size() < max) {
                    selected.add(path);
                } else {
                    list.setItemChecked(position, false);
                    Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (multi) {
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(v -> finishWith(selected));
            root.addView(done);
        }
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void findImages(File dir, int depth) {
        File[] files = dir.listFiles();
        if (files == null || depth > 6) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory() && !name.startsWith(".")) {
                findImages(f, depth + 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(f.getPath());
            }
        }
    }

    /** The camera's photo (its "data" bitmap) is saved to a file and returned alone. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null
                || data.getParcelableExtra("data") == null) {
            return;
        }
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            finishWith(Collections.singletonList(file.getPath()));
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishWith(List<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(paths)));
        finish();
    }
}
