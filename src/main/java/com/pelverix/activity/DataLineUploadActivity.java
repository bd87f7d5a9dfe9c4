/*
 * Shows a step-by-step guide, as a list of picture-and-text items, for copying files onto the
 * phone from a computer. The intent action picks the guide: createFontImportIntent leads to three
 * font steps and createBookImportIntent to five book steps. onCreate sets up the adapter,
 * loadImportSteps fills it once, and onDestroy releases it.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.DataLineImportAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.DataLineImportItem;

import roboguice.inject.InjectView;

public class DataLineUploadActivity extends SupperActivity {
    @InjectView(R.id.act_data_line_import_list)
    ListView importList;
    /**
     * Intent actions that select which set of steps loadImportSteps adds.
     */
    private static final String fontAction = "ACTION_IMPORT_FONT";
    private static final String bookAction = "ACTION_IMPORT_BOOK";

    private DataLineImportAdapter adapter;

    public static Intent createFontImportIntent(Context context)
    {
        Intent intent = new Intent(context, DataLineUploadActivity.class);
        intent.setAction(fontAction);
        return intent;
    }

    public static Intent createBookImportIntent(Context context)
    {
        Intent intent = new Intent(context, DataLineUploadActivity.class);
        intent.setAction(bookAction);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_data_line_upload;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("导入教程");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter=new DataLineImportAdapter(this);
        importList.setAdapter(adapter);
        loadImportSteps();
    }

    private void loadImportSteps()
    {
        // Only the font action gives the font steps; any other action, including the book action,
        // gives the book steps.
        if(getIntent().getAction().equals(fontAction))
        {
            adapter.addImportItem(new DataLineImportItem(R.drawable.data_line_upload_1, "第一步:", "使用手机连接电脑，并打开“我的计算机”，找到手机文件夹"), null);
            adapter.addImportItem(new DataLineImportItem(R.drawable.data_line_upload_2, "第二步:", "找到对应文件夹。文件路径：/Android/data/com.pelverix/files/fonts"), null);
            adapter.addImportItem(new DataLineImportItem(R.drawable.data_line_upload_3, "第三步:", "添加格式为TTF、OTF、TTC的文件到“fonts”文件夹。"), null);
        }else
        {
            adapter.addImportItem(new DataLineImportItem(R.drawable.data_line_upload_1, "第一步:", "使用手机连接电脑，并打开“我的计算机”，找到手机文件夹。"), null);
            adapter.addImportItem(new DataLineImportItem(R.drawable.data_line_upload_b2, "第二步:", "进入手机文件夹,添加格式为TXT、UMD、PDF、EPUB、EBK2、MOBI的书籍，放入手机文件夹中。"), null);
            adapter.addImportItem(new DataLineImportItem(R.drawable.data_line_upload_b3, "第三步:", "打开书香云集App,进入书架点击右上角菜单,选择导入书籍。"), null);
            adapter.addImportItem(new DataLineImportItem(R.drawable.data_line_upload_b4, "第四步:", "点击最底部,导入本机书籍"), null);
            adapter.addImportItem(new DataLineImportItem(R.drawable.data_line_upload_b5, "第五步:", "进入书籍筛选界面，选择需要导入的书籍，点击导入书架即可。"), null);
        }

        // The list is refreshed once, after all steps have been added.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's own cleanup runs after the base teardown when the screen is destroyed.
        adapter.destroy();
    }
}
