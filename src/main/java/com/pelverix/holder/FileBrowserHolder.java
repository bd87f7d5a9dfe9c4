/*
 * Renders one entry in a file browser. A directory shows its item count and an arrow. A file shows
 * its extension, its size, a type icon, and either a selection checkbox or an imported marker.
 * bindFileInfo runs on both bind and refresh and writes the imported flag into the item's
 * FileItemState, so the state stays in step with what the row shows.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.NumberUtil;
import com.pelverix.R;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.model.FileItem;
import com.pelverix.task.BookFileImporter;

import java.io.File;

public class FileBrowserHolder extends BaseViewHolder<FileItem, FileItemState> {

    ImageView iconView;

    TextView nameView;

    ImageView arrowView;

    CheckBox checkBox;

    TextView importedView;

    private final String tag = FileBrowserHolder.class.getSimpleName();

    public FileBrowserHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View itemView) {
        this.iconView = find(R.id.item_file_browser_iv);
        this.nameView = find(R.id.item_file_browser_tv);
        this.arrowView = find(R.id.item_file_browser_iv_right_arrow);
        this.checkBox = find(R.id.item_file_browser_cb);
        // Taps reach the row rather than the box, so the checked look changes only when
        // bindFileInfo reads FileItemState.
        this.checkBox.setClickable(false);
        this.importedView = find(R.id.item_file_browser_imported);
    }

    @Override
    protected void onBindItem() {
        bindFileInfo();
    }

    @Override
    protected void onResetViews() {

    }


    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindFileInfo();
    }

    @Override
    protected void onDestroy() {
        // Runs the recycle hook, then releases the icon and name view references.
        onRecycleItem();
        this.iconView = null;
        this.nameView = null;
    }

    private void bindFileInfo() {
        FileItem fileItem = getItem().getData();

        File file = fileItem.getFile();

        StringBuilder sb = new StringBuilder();

        sb.append(file.getName()).append("\n");

        if (file.isDirectory()) {
            // listFiles returns null when the path cannot be listed; that case shows as 0 files.
            File[] tempFileList = file.listFiles();
            int length = 0;
            if (tempFileList != null) {
                length = tempFileList.length;
            }
            sb.append("").append(length).append("个文件");
            iconView.setImageResource(R.drawable.shared_folder);
            arrowView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            importedView.setVisibility(View.GONE);
        } else {
            String filePath = file.getAbsolutePath();
            // The extension is the text after the last dot, so /sdcard/a.txt gives txt. With no
            // dot, lastIndexOf returns -1 and substring(0) returns the whole path.
            int lastPos = filePath.lastIndexOf(".");
            String fileEndName = filePath.substring(lastPos + 1);
            // Size starts in KB; above 1024 KB it is divided again and labelled MB. For example,
            // 3145728 bytes is 3072 KB, which becomes 3 before NumberUtil.formatNumber.
            float fileLength = ((float) file.length()) / 1024;
            String fileLengthStr = NumberUtil.formatNumber(fileLength) + " KB";
            sb.append("类型：").append("").append(fileEndName).append(" 大小：");
            if (fileLength > 1024f) {
                fileLength = fileLength / 1024f;
                fileLengthStr = NumberUtil.formatNumber(fileLength) + "MB";
            }
            sb.append("").append(fileLengthStr);
            // Only txt and epub set an icon; other extensions keep the icon the view already
            // shows.
            if (fileEndName.equalsIgnoreCase("txt")) {
                iconView.setImageResource(R.drawable.shared_txt);
            } else if (fileEndName.equalsIgnoreCase("epub")) {
                iconView.setImageResource(R.drawable.shared_epub);
            }
            arrowView.setVisibility(View.GONE);
            FileItemState fileItemState = getItem().getState();
            // Checked against the activity's shared imported map on every bind, so a refresh picks
            // up files imported since the last bind.
            Boolean imported = BookFileImporter.isFileImported(file, FileBrowserActivity.getImportedMap());
            fileItemState.setImported(imported);
            // An imported file cannot stay selected: its checkbox is hidden, and both the view and
            // the state are unchecked.
            if (imported){
                importedView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(false);
                fileItemState.setSelected(false);
            }else{
                checkBox.setVisibility(View.VISIBLE);
                importedView.setVisibility(View.GONE);
                checkBox.setChecked(fileItemState.isSelected());
            }
        }
        this.nameView.setText(sb.toString());
    }
}
