/*
 * Extracts the archive named in the "path" intent extra into a target folder using the 7-Zip
 * command library. initViews shows the archive name and target, lets the user pick another target
 * through SelectActivity, and wires the start button to the base class's permission request.
 * onAdReady then chooses between a plain extraction and a password extraction. Both build a
 * command, run it on one worker thread and report the exit code on the main thread. On success a
 * ChangeModel record is saved, the screen closes and an AcfinishEvent is posted.
 */
package com.landerel.compress.diy.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.hzy.libp7zip.P7ZipApi;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.ad.BaseAdActivity;
import com.landerel.compress.diy.command.CommandBuilder;
import com.landerel.compress.diy.entity.AcfinishEvent;
import com.landerel.compress.diy.entity.ChangeModel;
import com.landerel.compress.diy.util.ArchiveChecker;
import com.landerel.compress.diy.util.DataFactory;
import com.landerel.compress.diy.util.FileUtils;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;

public final class JywjActivity extends BaseAdActivity {
    /**
     * Single-thread executor, so commands run one at a time and off the main thread. It is created
     * in initViews and shut down in onDestroy.
     */
    private ExecutorService executor;
    private String path = "";
    private String targetPath = "";
    private HashMap viewCache;
    /**
     * Theme passed to the password dialog's create call.
     */
    private final int dialogStyle = R.style.QMUI_Dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jywj;
    }

    @Override
    protected void initViews() {
        // Must exist before runCommand is called, because runCommand skips the command entirely
        // while the executor is null.
        this.executor = Executors.newSingleThreadExecutor();
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("解压缩").setTextColor(getResources().getColor(R.color.white));
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setBackgroundResource(R.color.color156);
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.write_back, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                JywjActivity.this.onBackPressed();
            }
        });
        // String.valueOf turns a missing extra into the text "null" rather than a null reference,
        // so later calls get a non-null path that names no file.
        this.path = String.valueOf(getIntent().getStringExtra("path"));
        TextView tv_yswjmc = (TextView) getCachedView(ViewIds.tv_yswjmc);
        tv_yswjmc.setText(FileUtils.getFileName(this.path));
        // The default target is the formatted archive path with the output suffix appended; the
        // picker below can replace it.
        this.targetPath = DataFactory.formatName(this.path) + FileUtils.getOutputSuffix();
        TextView tv_yswjccwz = (TextView) getCachedView(ViewIds.tv_yswjccwz);
        tv_yswjccwz.setText(this.targetPath);

        ((QMUIAlphaTextView) getCachedView(ViewIds.tv_start)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The click only asks for permissions through the base class; the extraction
                // itself starts in onAdReady.
                JywjActivity.this.requestPermissions(true, true);
            }
        });
        // AndroidX requires registering before the activity is started, so the launcher is created
        // once here and reused by every click on the target label.
        final ActivityResultLauncher<Intent> launcher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public final void onActivityResult(ActivityResult result) {
                    // On any other result the chosen folder and its label stay unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        String stringExtra = data != null ? data.getStringExtra("path") : null;
                        if (stringExtra != null) {
                            JywjActivity.this.setTargetPath(stringExtra);
                        }
                        // The label is refreshed from the field even when no path came back, so it
                        // always shows the current target.
                        TextView tv_yswjccwz_inner = (TextView) JywjActivity.this.getCachedView(ViewIds.tv_yswjccwz);
                        tv_yswjccwz_inner.setText(JywjActivity.this.getTargetPath());
                    }
                }
            }
        );
        ((TextView) getCachedView(ViewIds.tv_yswjccwz)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent launcherIntent = new Intent(JywjActivity.this, SelectActivity.class);
                launcher.launch(launcherIntent);
            }
        });
        loadAd();
        showBannerAd((FrameLayout) getCachedView(ViewIds.bannerContainer));
    }

    @Override
    protected void onAdReady() {
        super.onAdReady();
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).post(new Runnable() {
            @Override
            public final void run() {
                // Protected archives ask for a password before extraction
                boolean needsPassword = false;
                // Only the "zip" and "rar" extensions are checked; any other extension goes
                // straight to the plain extraction.
                if ("zip".equals(FileUtils.getFileExtension(JywjActivity.this.getPath()))) {
                    needsPassword = ArchiveChecker.getInstance().isZipArchive(JywjActivity.this.getPath());
                } else if ("rar".equals(FileUtils.getFileExtension(JywjActivity.this.getPath()))) {
                    needsPassword = ArchiveChecker.getInstance().isRarArchive(new File(JywjActivity.this.getPath()));
                }
                if (needsPassword) {
                    JywjActivity.this.showPasswordDialog();
                } else {
                    JywjActivity.this.compressFile();
                }
            }
        });
    }

    /**
     * Runs the extract command built from the archive path and the current target, with no
     * password.
     */
    private final void compressFile() {
        showLoading("解压中");
        String cmd = CommandBuilder.buildExtractCommand(this.path, this.targetPath);
        runCommand(cmd);
    }

    /**
     * Same as compressFile, except that the entered password is built into the extract command.
     */
    private final void compressWithPassword(String str) {
        showLoading("解压中");
        String cmd = CommandBuilder.buildPasswordExtractCommand(this.path, this.targetPath, str);
        runCommand(cmd);
    }

    private final void runCommand(final String command) {
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            executorService.submit(new Runnable() {
                @Override
                public final void run() {
                    // Blocks the worker thread until 7-Zip returns, then posts the exit code to
                    // the main thread through the start button view.
                    final int execute = P7ZipApi.executeCommand(command);
                    ((QMUIAlphaTextView) JywjActivity.this.getCachedView(ViewIds.tv_start)).post(new Runnable() {
                        @Override
                        public final void run() {
                            // 7-Zip exit codes: 1 = some files were locked, 8 = out of memory
                            if (execute != 0) {
                                // For example, exit code 2 is neither 1 nor 8, so it falls through
                                // to the generic failure toast.
                                if (execute == 1) {
                                    Toast.makeText(JywjActivity.this, "选中压缩文件中有文件正在被使用没有压缩", Toast.LENGTH_SHORT).show();
                                } else if (execute != 8) {
                                    Toast.makeText(JywjActivity.this, "解压失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(JywjActivity.this, "没有足够的内存", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(JywjActivity.this, "解压成功", Toast.LENGTH_SHORT).show();
                                // Records the finished extraction with ys 2, the target folder,
                                // the current date and the formatted archive name, then saves it.
                                ChangeModel model = new ChangeModel();
                                model.setYs(2);
                                model.setPath(String.valueOf(JywjActivity.this.getTargetPath()));
                                model.setDate(FileUtils.getCurrentDate());
                                model.setName(DataFactory.formatName(FileUtils.getFileName(JywjActivity.this.getPath())));
                                model.save();
                                JywjActivity.this.finish();
                                // The event is posted after finish(), so this screen is already
                                // closing when subscribers receive it.
                                EventBus.getDefault().post(new AcfinishEvent());
                            }
                            // Runs for every exit code, including after a successful finish.
                            JywjActivity.this.hideLoading();
                        }
                    });
                }
            });
        }
    }

    private final void showPasswordDialog() {
        final QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this.activity);
        builder.setTitle("密码");
        builder.setSkinManager(QMUISkinManager.defaultInstance(this.activity));
        builder.setPlaceholder("在此输入您的密码");
        // 1 is InputType.TYPE_CLASS_TEXT, so the password field shows plain text.
        builder.setInputType(1);
        builder.addAction("取消", CancelClickListener.INSTANCE);
        builder.addAction("确定", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int i) {
                EditText editText = builder.getEditText();
                CharSequence text = editText.getText();
                // An empty entry keeps the dialog open and shows a toast. A non-empty entry starts
                // the password extraction and then dismisses the dialog.
                if (text != null && text.length() > 0) {
                    JywjActivity.this.compressWithPassword(text.toString());
                    dialog.dismiss();
                    return;
                }
                Toast.makeText(JywjActivity.this.activity, "请填入密码", Toast.LENGTH_SHORT).show();
            }
        });
        builder.create(this.dialogStyle).show();
    }

    /**
     * The same lazy per-id cache as the other screens; ids with no view are stored as null and
     * searched again.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getTargetPath() {
        return this.targetPath;
    }

    public final void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    @Override
    protected void onDestroy() {
        // The worker thread goes with the screen; a command already running still finishes.
        if (this.executor != null) {
            this.executor.shutdown();
        }
        super.onDestroy();
    }
}
