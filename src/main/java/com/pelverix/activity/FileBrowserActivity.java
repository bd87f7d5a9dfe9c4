/*
 * Lets the user pick book files from the device and import them, either from a scan of external
 * storage or by browsing folders. A radio group picks the source, and each source has its own list
 * and adapter; selection lives in each item's state. updateSelection copies the selected files of
 * the shown adapter into selectedFiles and updates the count on the import button. A config map
 * loaded in onCreate fills the static importedMap before the first list is shown. Two handlers
 * carry scan results and import progress back to the activity.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.FileBrowserAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.FileItemState;
import com.pelverix.model.FileItem;
import com.pelverix.task.BookFileImportTask;
import com.pelverix.task.ConfigMapTask;
import com.pelverix.task.FileScanTask;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FileBrowserActivity extends SupperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * what value for import progress messages; ImportProgressHandler reads the "#"-separated text
     * in obj and the two int args.
     */
    private static final int MSG_TYPE_IMPORT_BOOK_COUNT = 0x01;

    /**
     * what value the scan handler accepts, with the found file's path in obj; onDestroy removes
     * any still queued.
     */
    private static final int MSG_TYPE_SCAN_BOOK = 52394;

    /**
     * Static, so it outlives this activity and is shared by all instances; it is refilled from the
     * config map and gains keys, with null values, from import progress messages.
     */
    private static Map<String, String> importedMap = new HashMap<String, String>();

    public static Map<String, String> getImportedMap(){
        return importedMap;
    }

    /**
     * Static guard that lets only one import run at a time; onFinally and onDestroy reset it.
     */
    private static boolean importing = false;

    @InjectView(R.id.act_file_browser_radio_group)
    RadioGroup sourceRadioGroup;
    @InjectView(R.id.act_file_browser_lv)
    ListView autoScanList;
    @InjectView(R.id.act_file_browser_lv_for_dir)
    ListView dirList;
    @InjectView(R.id.act_file_browser_layout_dir)
    View dirLayout;
    @InjectView(R.id.act_file_browser_cur_file_path_tv)
    TextView currentPathView;
    @InjectView(R.id.act_file_browser_import_tv)
    TextView importButton;
    FileBrowserAdapter autoScanAdapter = null;
    FileBrowserAdapter dirAdapter = null;
    volatile HashMap<String, String> pathNames = new HashMap<String, String>();

    private AlertDialog progressDialog = null;
    private String externalRoot = null;
    private List<File> scannedFiles = new ArrayList<File>();
    private ScanResultHandler scanHandler = null;
    /**
     * Rebuilt by updateSelection and passed as-is to the import task; onFinally clears it when the
     * import ends.
     */
    private volatile List<File> selectedFiles = new ArrayList<File>();
    private File currentDir = null;
    private volatile boolean scanning = false;

    public static Intent createIntent(Context context, int gid) {
        Intent intent = new Intent(context, FileBrowserActivity.class);
        intent.putExtra("gid", gid);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_file_browser;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("导入本机书籍");
    }

    @Override
    public void onClick(View view) {
        // Recomputes the selection from the shown source first, so the empty check and the import
        // use current item states.
        if (view == importButton) {
            updateSelection(sourceRadioGroup.getCheckedRadioButtonId());
            if (selectedFiles.size() == 0) {
                ToastUtil.show(this, "请选择要导入的书籍!");
            } else {
                startImport();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switchSource(id);
    }

    /**
     * Empties the auto-scan list before recomputing the selection, so switching to auto-scan first
     * counts 0 and then reuses cached scannedFiles or starts a new scan; directory mode reloads
     * currentDir.
     */
    private void switchSource(int id) {
        autoScanAdapter.clearItems();
        updateSelection(id);
        if (id == R.id.act_file_browser_radio_auto_scan) {
            dirLayout.setVisibility(View.GONE);
            autoScanList.setVisibility(View.VISIBLE);
            if (scannedFiles.size() <= 0) {
                scanLocalBooks();
            } else {
                showScanResults(scannedFiles);
            }
        } else if (id == R.id.act_file_browser_button_browser_local_book) {
            dirLayout.setVisibility(View.VISIBLE);
            autoScanList.setVisibility(View.GONE);
            browseDirectory(currentDir);
        }
    }

    private void startImport() {
        if (importing) {
            return;
        }
        importing = true;
        // onPreExecute shows the dialog, onSuccess refreshes item states and the book list, and
        // onFinally always releases the guard, empties the selection and closes the dialog.
        new BookFileImportTask(this, selectedFiles, new ImportProgressHandler(this)) {
            @Override
            protected void onSuccess(Void aVoid) throws Exception {
                finishImport(aVoid);
            }

            @Override
            protected void onPreExecute() throws Exception {
                createProgressDialog("正在处理，请稍候...");
            }

            protected void finishImport(Void v) throws Exception {
                refreshItemStates();
                notifyBookListChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                importing = false;
                selectedFiles.clear();
                dismissProgress();
            }
        }.execute();
    }

    private void updateImportCount(int count) {
        importButton.setText("导入书架(" + count + ")");
    }

    /**
     * Does nothing when no dialog exists, e.g. before createProgressDialog or after
     * dismissProgress.
     */
    public void showProgressMessage(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Set to null so the next createProgressDialog builds a new dialog rather than reusing
            // a dismissed one.
            progressDialog = null;
        }
    }

    /**
     * Reuses the existing dialog and only changes its message, so repeated calls never stack
     * dialogs.
     */
    private void createProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = LightProgressDialog.create(this, msg);
        } else {
            progressDialog.setMessage(msg);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static state survives the activity, so it is reset here to give the next instance a
        // clean start.
        importing = false;
        getImportedMap().clear();
        if (autoScanAdapter != null) autoScanAdapter.destory();
        if (scanHandler != null) {
            // Drops queued scan results so no items are added to the list after the activity is
            // gone.
            scanHandler.removeMessages(MSG_TYPE_SCAN_BOOK);
        }
        pathNames.clear();
        pathNames = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoScanAdapter = new FileBrowserAdapter(this);
        autoScanList.setAdapter(autoScanAdapter);
        autoScanList.setOnItemClickListener(this);
        dirAdapter = new FileBrowserAdapter(this);
        dirList.setAdapter(dirAdapter);
        dirList.setOnItemClickListener(this);
        importButton.setOnClickListener(this);
        // Serves as the scan root, the first browsing folder and the point where back navigation
        // stops.
        externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The first list is shown only from applyImportedMap, after the imported map is loaded,
        // not through the radio listener.
        new ConfigMapTask(this) {
            @Override
            protected void onSuccess(Map<String, String> configMap) throws Exception {
                applyImportedMap(configMap);
            }

            /**
             * 更新导入集合
             */
            protected void applyImportedMap(Map<String, String> configMap) throws Exception {
                getImportedMap().clear();
                if (configMap != null && configMap.size() > 0) {
                    getImportedMap().putAll(configMap);
                }
                switchSource(sourceRadioGroup.getCheckedRadioButtonId());
            }
        }.execute();
        // Gives directory mode a start folder; browseDirectory ignores a null folder and would
        // show nothing.
        if (currentDir == null) {
            currentDir = new File(externalRoot);
            currentPathView.setText(currentDir.getAbsolutePath());
        }
        // Registered last, so check changes made during setup do not call switchSource.
        sourceRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 刷新adapter中item的state
     */
    private void refreshItemStates() {
        // Reloads the imported map after an import, then clears the selection flag on every item
        // in both adapters and redraws them.
        new ConfigMapTask(this) {
            @Override
            protected void onSuccess(Map<String, String> configMap) throws Exception {
                applyImportedMap(configMap);
            }

            /**
             * 更新导入集合
             */
            protected void applyImportedMap(Map<String, String> configMap) throws Exception {
                getImportedMap().clear();
                if (configMap != null && configMap.size() > 0) {
                    getImportedMap().putAll(configMap);
                }
                if (autoScanAdapter != null) {
                    ArrayList<AdapterItem<FileItem, FileItemState>> items = autoScanAdapter.getItems();
                    if (items != null && items.size() > 0) {
                        for (AdapterItem<FileItem, FileItemState> item : items) {
                            item.getState().setSelected(false);
                        }
                    }
                    autoScanAdapter.notifyDataSetChanged();
                }
                if (dirAdapter != null) {
                    ArrayList<AdapterItem<FileItem, FileItemState>> items = dirAdapter.getItems();
                    if (items != null && items.size() > 0) {
                        for (AdapterItem<FileItem, FileItemState> item : items) {
                            item.getState().setSelected(false);
                        }
                    }
                    dirAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            FileBrowserAdapter adapter = null;
            // Picks the adapter of the list that was tapped; a tap from any other view leaves it
            // null and returns.
            if (adapterView == autoScanList) {
                adapter = autoScanAdapter;
            } else if (adapterView == dirList) {
                adapter = dirAdapter;
            }
            if (adapter == null || adapter.getCount() == 0 || i >= adapter.getCount())
                return;
            AdapterItem<FileItem, FileItemState> item = adapter.getItem(i);
            File file = item.getData().getFile();
            // A folder opens in the browser; a file that is not yet imported toggles its
            // selection, and the count is recomputed.
            if (file.isDirectory()) {
                browseDirectory(file);
            } else if (file.isFile()) {
                FileItemState state = item.getState();
                if (!state.isImported()) {
                    state.setSelected(!state.isSelected());
                    adapter.notifyDataSetChanged();
                    updateSelection(sourceRadioGroup.getCheckedRadioButtonId());
                }
            }
        } catch (Exception e) {
            // Any error during the tap is printed and swallowed, so the screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * 遍历所有已选择的item
     */
    private void updateSelection(int id) {
        FileBrowserAdapter adapter = null;
        if (id == R.id.act_file_browser_radio_auto_scan) {
            adapter = autoScanAdapter;
        } else if (id == R.id.act_file_browser_button_browser_local_book) {
            adapter = dirAdapter;
        }
        // For an unknown id it returns before clearing, so the previous selectedFiles and count
        // stay as they were. An empty adapter leaves no selection.
        if (adapter == null) return;
        if (adapter.getCount() == 0) {
            selectedFiles.clear();
            updateImportCount(0);
            return;
        }
        // Example: with three items where the first and third are selected, selectedFiles gets
        // those two files and the button shows 2.
        ArrayList<AdapterItem<FileItem, FileItemState>> items = adapter.getItems();
        selectedFiles.clear();
        for (AdapterItem<FileItem, FileItemState> item : items) {
            if (item.getState().isSelected()) {
                selectedFiles.add(item.getData().getFile());
            }
        }
        updateImportCount(selectedFiles.size());
    }

    /**
     * Folders are appended in listing order but files are inserted at position 0, so files come
     * first in reverse order: a listing a.txt, dirX, b.epub shows b.epub, a.txt, dirX.
     */
    private void browseDirectory(File dir) {
        if (dir != null) {
            dirAdapter.clearItems();
            currentDir = dir;
            File[] files = dir.listFiles(fileFilter);
            // listFiles returns null for a folder it cannot read; the list is then left empty, but
            // the path label still changes.
            if (files != null && files.length > 0) {
                for (File f : files) {
                    FileItemState state = new FileItemState();
                    FileItem item = new FileItem(f);
                    if (f.isDirectory()) {
                        // Skips a folder named after the app's package after trimming; the file
                        // filter already drops the untrimmed name.
                        if (!f.getName().trim().equalsIgnoreCase(getPackageName())) {
                            dirAdapter.addItem(item, state);
                        }
                    } else if (f.isFile()) {
                        dirAdapter.addItem(0, item, state);
                    }
                }
            }
            dirAdapter.notifyDataSetChanged();
            currentPathView.setText(dir.getAbsolutePath());
        }
    }

    private void scanLocalBooks() {
        // Stops a second scan while one runs; the flag is set in onPreExecute and cleared in
        // onFinally.
        if (scanning) return;
        if (scanHandler == null)
            scanHandler = new ScanResultHandler(this);
        // The handler is passed to the task, so files can reach the list one by one through
        // addScannedFile before onSuccess replaces the list with the full result.
        new FileScanTask(this, scanHandler, externalRoot) {
            @Override
            protected void onSuccess(List<File> files) throws Exception {
                showScanResult(files);
            }

            @Override
            protected void onPreExecute() throws Exception {
                scanning = true;
                showProgressDialog("加载中...");
            }

            protected void showScanResult(List<File> files) throws Exception {
                super.onSuccess(files);
                // An empty result clears the cache but leaves the list as the handler filled it.
                scannedFiles.clear();
                if (files != null && files.size() > 0) {
                    scannedFiles.addAll(files);
                    showScanResults(files);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
                scanning = false;
            }
        }.execute();
    }

    private void showScanResults(List<File> files) {
        autoScanAdapter.clearItems();
        for (File file : files) {
            autoScanAdapter.addItem(new FileItem(file), new FileItemState(false));
        }
        autoScanAdapter.notifyDataSetChanged();
    }

    private void addScannedFile(File file) {
        FileItemState state = new FileItemState();
        // Live results go to the top, so the newest file found is shown first.
        autoScanAdapter.addItem(0, new FileItem(file), state);
        autoScanAdapter.notifyDataSetChanged();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity in memory.
     */
    private static class ScanResultHandler extends Handler {
        WeakReference<FileBrowserActivity> activityRef = null;

        private ScanResultHandler(FileBrowserActivity activity) {
            this.activityRef = new WeakReference<FileBrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FileBrowserActivity activity = activityRef.get();
            if (activity == null)
                return;
            // Paths that arrive while directory mode is shown are not added live; the final
            // onSuccess still caches them.
            if (msg.what == MSG_TYPE_SCAN_BOOK && activity.sourceRadioGroup.getCheckedRadioButtonId() == R.id.act_file_browser_radio_auto_scan) {
                String path = msg.obj.toString();
                File file = new File(path);
                activity.addScannedFile(file);
            }
        }
    }

    private static class ImportProgressHandler extends Handler {

        WeakReference<FileBrowserActivity> activityRef = null;

        private ImportProgressHandler(FileBrowserActivity activity) {
            this.activityRef = new WeakReference<FileBrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TYPE_IMPORT_BOOK_COUNT) {
                FileBrowserActivity activity = activityRef.get();
                if (activity == null)
                    return;
                // The text is split on "#": the first part goes to the dialog, the second becomes
                // an imported-map key. With arg1 5 and arg2 2 the button shows 3.
                String[] messages = msg.obj.toString().split("#");
                activity.showProgressMessage(messages[0]);
                getImportedMap().put(messages[1], null);
                activity.updateImportCount(msg.arg1 - msg.arg2);
            }
        }
    }

    /**
     * The name is lowercased with spaces removed and must be at most 32 characters; the file must
     * be at least 10240 bytes and have one of six extensions. "My Book.TXT" at 20 KB passes, and
     * at 5 KB it fails.
     */
    public static boolean isBookFile(File file) {
        String path = file.getName().toLowerCase().replace(" ", "");
        return path.length() <= 32
                && file.length() >= 1024 * 10
                && (path.endsWith(".txt") || path.endsWith(".epub")
                || path.endsWith(".pdf") || path.endsWith(".ebk2")
                || path.endsWith(".umd") || path.endsWith(".mobi"));
    }

    /**
     * Keeps every folder except one named after the app package, ignoring case, and keeps files
     * only when isBookFile accepts them.
     */
    private final FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                String dirPath = pathname.getName();
                return !SupperApplication.getInstance().getPackageName().equalsIgnoreCase(dirPath);
            }
            return isBookFile(pathname);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press moves up one folder unless already at the external root, compared
        // ignoring case; otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentDir != null && currentDir.getParentFile() != null && !currentDir.getAbsolutePath().equalsIgnoreCase(externalRoot)) {
                browseDirectory(currentDir.getParentFile());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
