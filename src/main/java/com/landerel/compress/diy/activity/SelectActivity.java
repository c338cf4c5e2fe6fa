/*
 * Shows one directory at a time as a sorted list of its visible subfolders. Tapping a row calls
 * show on the parent or the child folder, which replaces current and refills the same list in
 * place. The choose button returns whatever current holds at that moment. initViews must create
 * the adapter before its last line calls show, because show refreshes that adapter.
 */
package com.landerel.compress.diy.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.base.BaseActivity;
import com.landerel.compress.diy.util.DataFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser: browses from the storage root and returns the chosen folder as the "path" extra.
 */
public final class SelectActivity extends BaseActivity {
    /**
     * Row label for going up; the click handler compares the tapped name with it to pick the
     * parent instead of a child.
     */
    private static final String UP = "..";
    /**
     * The adapter's backing list, so show clears and refills this same object and
     * notifyDataSetChanged then sees the new rows.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Folder listed now; both the row click handler and the choose button read it.
     */
    private File current;
    private TextView tvPath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    @Override
    protected void initViews() {
        QMUITopBarLayout topBar = findViewById(R.id.topBar);
        topBar.setTitle("选择文件夹");
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPath = findViewById(R.id.tv_path);
        ListView lvFolders = findViewById(R.id.lv_folders);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lvFolders.setAdapter(adapter);
        lvFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                show(UP.equals(name) ? current.getParentFile() : new File(current, name));
            }
        });
        ((Button) findViewById(R.id.btn_choose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("path", current.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        show(new File(DataFactory.ROOT_PATH));
    }

    private void show(File dir) {
        current = dir;
        tvPath.setText(dir.getAbsolutePath());
        names.clear();
        List<String> folders = new ArrayList<>();
        // listFiles gives null for an unreadable folder or a path that is not a directory, and the
        // list then holds only the ".." row or nothing.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Names starting with "." are skipped, so no real folder can share the ".." label.
                if (child.isDirectory() && !child.getName().startsWith(".")) {
                    folders.add(child.getName());
                }
            }
        }
        // Natural String order puts uppercase before lowercase, so "Zeta" is listed above "alpha".
        Collections.sort(folders);
        // Compared as absolute paths so the root test holds however dir was built; with no ".."
        // row at the root, browsing never climbs above ROOT_PATH.
        if (!dir.getAbsolutePath().equals(new File(DataFactory.ROOT_PATH).getAbsolutePath())) {
            names.add(UP);
        }
        names.addAll(folders);
        adapter.notifyDataSetChanged();
    }
}
