/* Stand-in for the multi-image-selector library's picker, in the single-image mode ("select_count_mode" 0)
   the app asks for: lists the image files on external storage, newest first, with a "拍照" row first when
   "show_camera" is set and the image of "default_list" ticked; a tap returns that image (or the camera's
   photo) as the ArrayList<String> "select_result". */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        Intent in = getIntent();
        final int camera = in.getBooleanExtra("show_camera", true) ? 1 : 0;
        List<String> previous = in.getStringArrayListExtra("default_list");
        // Images are found by walking the external storage directory, skipping hidden folders and
        // going no deeper than six levels, whereas the library itself reads them from the
        // MediaStore image index.
        findImages(Environment.getExternalStorageDirectory(), 0);
        Collections.sort(images, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));

        List<String> rows = new ArrayList<>(images);
        if (camera == 1) {
            rows.add(0, "拍照");
        }
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        for (int i = 0; i < images.size(); i++) {
            list.setItemChecked(i + camera, previous != null && previous.contains(images.get(i)));
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position < camera) {
                list.setItemChecked(position, false);
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else {
                finishWith(images.get(position - camera));
            }
        });
        setContentView(list);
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
        // Only the small bitmap in the camera's "data" extra is saved here, whereas the library
        // has the camera write the full-size photo to a file it created beforehand.
        File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            finishWith(file.getPath());
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void finishWith(String path) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(path))));
        finish();
    }
}
