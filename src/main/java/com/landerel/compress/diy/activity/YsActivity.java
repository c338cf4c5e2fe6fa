/*
 * Lets the user compress the file or folder named by the launching intent's path extra into an
 * archive in the app's output directory, with a format chosen from a grid and an optional
 * password. The password button and the compress button each record a pwdMode and call showAd; the
 * onAdReady override then reads that mode and either opens the password dialog or builds a 7-Zip
 * command line through CommandBuilder. Commands run one at a time on a single-thread executor.
 * Results return to the UI thread by posting to the compress button. On success the screen saves a
 * ChangeModel, finishes and posts an AcfinishEvent.
 */
package com.landerel.compress.diy.activity;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hzy.libp7zip.P7ZipApi;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.landerel.compress.diy.App;
import com.landerel.compress.diy.R;
import com.landerel.compress.diy.ViewIds;
import com.landerel.compress.diy.ad.BaseAdActivity;
import com.landerel.compress.diy.adapter.TextOptionAdapter;
import com.landerel.compress.diy.command.CommandBuilder;
import com.landerel.compress.diy.entity.AcfinishEvent;
import com.landerel.compress.diy.entity.ChangeModel;
import com.landerel.compress.diy.util.DataFactory;
import com.landerel.compress.diy.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

import com.qmuiteam.qmui.skin.QMUISkinManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class YsActivity extends BaseAdActivity {
    /**
     * Becomes true only when the password dialog is confirmed with non-empty text. It is set back
     * to false by the no-password button, by the dialog's cancel action, and by picking any format
     * after position 0.
     */
    private boolean usePassword;

    /**
     * Created lazily by findCachedView and maps a view id to the view found for it.
     */
    private HashMap viewCache;
    /**
     * Read once when the screen is constructed. Every archive is written to baseDir + "/" + name
     * field text + "." + type.
     */
    private final String baseDir;
    /**
     * Used both as the file extension and as the format argument to CommandBuilder. It starts as
     * zip and is replaced by the string at the tapped position of DataFactory.getYsList().
     */
    private String type;
    private String sourcePath;
    private String password;
    /**
     * Stays -1 until a button is pressed. The password button sets 0 and the compress button sets
     * 1, and onAdReady branches on the value.
     */
    private int pwdMode;
    /**
     * Created in initViews. While it is null, runCommand submits nothing.
     */
    private ExecutorService executor;
    private final int dialogStyle;

    public YsActivity() {
        type = "zip";
        sourcePath = "";
        App context = App.getContext();
        String dir = context.getOutputDir();
        baseDir = dir;
        password = "";
        pwdMode = -1;
        dialogStyle = R.style.QMUI_Dialog;
    }

    /**
     * Reads the name field at call time to build the output path. For example, baseDir /out, name
     * report and type 7z give /out/report.7z. The loading indicator shown here is hidden again in
     * runCommand's UI callback.
     */
    private final void compressFile() {
        showLoading("压缩中");
        String sourcePath = this.sourcePath;
        String str = this.baseDir;
        int i = ViewIds.et_input;
        EditText et_input = (EditText) findCachedView(i);
        Editable text = et_input.getText();
        String cmd = CommandBuilder.compressCmd(sourcePath, str + "/" + text + "." + this.type, this.type);
        Log.i("8899", "onCompressFile: " + cmd.toString());
        runCommand(cmd);
    }

    /**
     * Builds the same output path as compressFile, but also passes the password stored by the
     * dialog's confirm action.
     */
    private final void compressFileWithPassword() {
        showLoading("压缩中");
        String sourcePath = this.sourcePath;
        String str = this.baseDir;
        int i = ViewIds.et_input;
        EditText et_input = (EditText) findCachedView(i);
        Editable text = et_input.getText();
        String cmd = CommandBuilder.compressWithPasswordCmd(sourcePath, str + "/" + text + "." + this.type, this.type, this.password);
        runCommand(cmd);
    }

    /**
     * Runs the command on the worker thread. The result handling is posted to the compress
     * button's queue so that Toasts, view reads and finish run on the main thread.
     */
    private void runCommand(final String command) {
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            executorService.submit(new Runnable() {
                @Override
                public final void run() {
                    // Blocks the worker until the command returns. A result of 0 is treated as
                    // success and any other value as failure.
                    final int executeCommand = P7ZipApi.executeCommand(command);
                    ((QMUIAlphaImageButton) YsActivity.this.findCachedView(ViewIds.btn_compress)).post(new Runnable() {
                        @Override
                        public final void run() {
                            String sb;
                            // On failure the screen stays open, so the user can pick another
                            // format or name and press compress again.
                            if (executeCommand != 0) {
                                Toast.makeText(YsActivity.this, "压缩文件中有不支持压缩文件", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(YsActivity.this, "压缩成功", Toast.LENGTH_SHORT).show();
                                ChangeModel changeModel = new ChangeModel();
                                changeModel.setYs(1);
                                StringBuilder sb2 = new StringBuilder();
                                // Rebuilds the saved path from the current base directory, name
                                // field and type, using the same pattern as the command's output
                                // path.
                                String baseDir = YsActivity.this.getBaseDir();
                                sb2.append(baseDir);
                                sb2.append("/");
                                EditText et_input = (EditText) YsActivity.this.findCachedView(ViewIds.et_input);
                                Editable text = et_input.getText();
                                sb2.append(text.toString());
                                sb2.append(".");
                                sb2.append(YsActivity.this.getType());
                                String sb3 = sb2.toString();
                                changeModel.setPath(sb3);
                                changeModel.setDate(FileUtils.getCurrentDate());
                                EditText et_input2 = (EditText) YsActivity.this.findCachedView(ViewIds.et_input);
                                sb = et_input2.getText().toString();
                                changeModel.setName(sb);
                                // The record's type comes from the intent's type extra, not from
                                // the chosen archive format.
                                changeModel.setType(YsActivity.this.getIntent().getStringExtra("type"));
                                changeModel.save();
                                // finish only schedules the screen's teardown, so the event post
                                // and hideLoading below still run.
                                YsActivity.this.finish();
                                EventBus.getDefault().post(new AcfinishEvent());
                            }
                            // Reached on both branches, so the loading indicator is hidden whether
                            // compression succeeded or failed.
                            YsActivity.this.hideLoading();
                        }
                    });
                }
            });
        }
    }


    /**
     * Opens an edit-text dialog. The confirm action with non-empty text switches the screen to
     * password mode, while the cancel action restores the no-password highlighting.
     */
    private final void showPasswordDialog() {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(activity);
        builder.setTitle("密码");
        QMUIDialog.EditTextDialogBuilder builder_final = builder;
        builder_final.setSkinManager(QMUISkinManager.defaultInstance(activity));
        QMUIDialog.EditTextDialogBuilder skinnedBuilder = builder_final;
        skinnedBuilder.setPlaceholder("在此输入您的密码");
        QMUIDialog.EditTextDialogBuilder inputType = skinnedBuilder;
        inputType.setInputType(128);

        builder.addAction("取消", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog clickDialog, int which) {
                // Cancelling also resets usePassword to false, even if a password had been
                // confirmed earlier.
                clickDialog.dismiss();
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_no_password)).setBackgroundResource(R.mipmap.bt_select);
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_no_password)).setTextColor(YsActivity.this.getResources().getColor(R.color.white));
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_password)).setBackgroundResource(R.mipmap.unselect);
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_password)).setTextColor(YsActivity.this.getResources().getColor(R.color.color97));
                YsActivity.this.setUsePassword(false);
            }
        });
        QMUIDialog.EditTextDialogBuilder cancelBtn = builder;
        cancelBtn.addAction("确定", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog clickDialog, int which) {
                QMUIDialog.EditTextDialogBuilder dialogBuilder = builder;
                Editable text = dialogBuilder.getEditText().getText();
                // An empty entry shows a Toast and leaves the dialog open, with password and
                // usePassword unchanged.
                if (text == null || text.length() <= 0) {
                    Toast.makeText(YsActivity.this.activity, "请填入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                YsActivity.this.setPassword(text.toString());
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_password)).setBackgroundResource(R.mipmap.bt_select);
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_password)).setTextColor(YsActivity.this.getResources().getColor(R.color.white));
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_no_password)).setBackgroundResource(R.mipmap.unselect);
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_no_password)).setTextColor(YsActivity.this.getResources().getColor(R.color.color97));
                // Set only after the password has been stored, so compressFileWithPassword never
                // runs in password mode without a stored password.
                YsActivity.this.setUsePassword(true);
                clickDialog.dismiss();
            }
        });
        // Both actions were added to the same builder, so the dialog that is created shows both
        // buttons.
        cancelBtn.create(dialogStyle).show();
    }

    /**
     * Wires up the screen: the executor, source path, format grid, default archive name and button
     * listeners. The executor is created here, before any button can start a command.
     */
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).setTitle("压缩").setTextColor(getResources().getColor(R.color.white));
        ((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).addLeftImageButton(R.mipmap.write_back, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                YsActivity.this.onBackPressed();
            }
        });
        ((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).setBackgroundResource(R.color.color156);
        this.executor = Executors.newSingleThreadExecutor();
        // String.valueOf turns a missing path extra into the text null rather than a null
        // reference.
        this.sourcePath = String.valueOf(getIntent().getStringExtra("path"));
        final TextOptionAdapter typeAdapter = new TextOptionAdapter(DataFactory.getYsList());
        RecyclerView rv_type = (RecyclerView) findCachedView(ViewIds.rv_type);
        // Lays out the format options in a grid with four columns.
        rv_type.setLayoutManager(new GridLayoutManager(activity, 4));
        RecyclerView rv_type2 = (RecyclerView) findCachedView(ViewIds.rv_type);
        rv_type2.setAdapter(typeAdapter);
        ((EditText) findCachedView(ViewIds.et_input)).setText(FileUtils.getDefaultName());
        ((TextView) findCachedView(ViewIds.tv_no_password)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_no_password)).setBackgroundResource(R.mipmap.bt_select);
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_no_password)).setTextColor(YsActivity.this.getResources().getColor(R.color.white));
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_password)).setBackgroundResource(R.mipmap.unselect);
                ((TextView) YsActivity.this.findCachedView(ViewIds.tv_password)).setTextColor(YsActivity.this.getResources().getColor(R.color.color97));
                YsActivity.this.setUsePassword(false);
            }
        });
        ((TextView) findCachedView(ViewIds.tv_password)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Mode 0 makes the next onAdReady open the password dialog instead of compressing.
                YsActivity.this.setPwdMode(0);
                YsActivity.this.showAd(true, true);
            }
        });
        typeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                typeAdapter.setSelectedPosition(position);
                YsActivity.this.setType(DataFactory.getYsList().get(position));
                // Only position 0 keeps an existing password choice. Any later format switches
                // back to no password, so a password is only applied with the first format in the
                // list.
                if (position > 0) {
                    ((TextView) YsActivity.this.findCachedView(ViewIds.tv_no_password)).setBackgroundResource(R.mipmap.bt_select);
                    ((TextView) YsActivity.this.findCachedView(ViewIds.tv_no_password)).setTextColor(YsActivity.this.getResources().getColor(R.color.white));
                    ((TextView) YsActivity.this.findCachedView(ViewIds.tv_password)).setBackgroundResource(R.mipmap.unselect);
                    ((TextView) YsActivity.this.findCachedView(ViewIds.tv_password)).setTextColor(YsActivity.this.getResources().getColor(R.color.color97));
                    YsActivity.this.setUsePassword(false);
                }
            }
        });
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_compress)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Mode 1 makes onAdReady compress, using the password path only when usePassword
                // is true.
                YsActivity.this.setPwdMode(1);
                YsActivity.this.showAd(false, false);
            }
        });
        loadAd();
        showBannerAd((FrameLayout) findCachedView(ViewIds.fl_container));
    }

    /**
     * Posts the dispatch to the top bar's queue so it runs on the main thread. Any pwdMode other
     * than 0, including the initial -1, goes to one of the compress methods depending on
     * usePassword.
     */
    @Override
    protected void onAdReady() {
        super.onAdReady();
        ((QMUITopBarLayout) findCachedView(ViewIds.top_bar)).post(new Runnable() {
            public final void run() {
                if (YsActivity.this.getPwdMode() == 0) {
                    YsActivity.this.showPasswordDialog();
                } else if (YsActivity.this.isUsePassword()) {
                    YsActivity.this.compressFileWithPassword();
                } else {
                    YsActivity.this.compressFile();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ys;
    }

    /**
     * Looks the id up in the cache first and calls findViewById only on a miss. A null result is
     * stored but queried again on the next call, because get returns null in both cases.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Read by onAdReady to choose between compressFileWithPassword and compressFile.
     */
    public final boolean isUsePassword() {
        return this.usePassword;
    }

    /**
     * Used by runCommand's success callback to rebuild the saved archive path.
     */
    public final String getBaseDir() {
        return this.baseDir;
    }

    public final int getPwdMode() {
        return this.pwdMode;
    }

    public final void setUsePassword(boolean usePassword) {
        this.usePassword = usePassword;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setPwdMode(int pwdMode) {
        this.pwdMode = pwdMode;
    }

    public final String getType() {
        return this.type;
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
