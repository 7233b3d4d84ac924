/*
 * Small working replacement for PhotoPicker (me.iwf.photopicker), which Maven Central does not
 * serve: the picker screen, built in code. It lists the gallery's images (MediaStore paths,
 * newest first) to tick, up to the count asked for, and has a field where a file path can be
 * typed instead; 完成 returns the chosen paths under PhotoPicker.KEY_SELECTED_PHOTOS.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {
    private final ArrayList<String> galleryPaths = new ArrayList<>();
    private ListView listView;
    private EditText pathText;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        setTitle("选择图片");
        loadGallery();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathText = new EditText(this);
        pathText.setHint("图片路径");
        pathText.setSingleLine();
        root.addView(pathText);
        listView = new ListView(this);
        listView.setChoiceMode(maxCount == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, maxCount == 1
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, galleryPaths));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> finishWithSelection());
        root.addView(done);
        setContentView(root);
    }

    private void loadGallery() {
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    galleryPaths.add(path);
                }
            }
        } catch (SecurityException e) {
            // Without the storage permission the gallery stays empty; a path can still be typed.
        }
    }

    private void finishWithSelection() {
        ArrayList<String> selected = new ArrayList<>();
        String typed = pathText.getText().toString().trim();
        if (!typed.isEmpty()) {
            selected.add(typed);
        }
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                selected.add(galleryPaths.get(checked.keyAt(i)));
            }
        }
        // Ticks are not capped as they are made, and a typed path also counts toward the limit.
        // The count is checked only here: too many keeps the screen open with a toast. The
        // library's picker, by contrast, refuses the extra tick at the moment it is made.
        if (selected.size() > maxCount) {
            Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
