/*
 * A top-anchored dialog fragment that lists tags and keeps at most maxSelection of them checked.
 * Tapping an unchecked tag records it in selectedTags under its adapter position, checks it and
 * refreshes that row. trimSelection then evicts the earliest entries and unchecks them until the
 * count fits. The fragment is shown as a dialog through show, or embedded in a container through
 * addTo using the manager given to newInstance. onStart sizes and places the window only in dialog
 * mode.
 */
package com.pelverix.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookSearchArtifactTagAdapter;
import com.pelverix.divider.WrapRecyclerView;
import com.pelverix.model.BookSearchArtifactTag;

import java.util.LinkedHashMap;
import java.util.Map;
import com.pelverix.adapter.AdapterItem2;
import com.pelverix.adapter.ItemClickListener;


public class BookSearchArtifactDialog extends DialogFragment {

    /**
     * 本类用的tag,也是fragmentTag
     */
    public static final String TAG = "BookSearchArtifactDialog";
    private static final float DIM_AMOUNT = 0.6f;
    private Callback callback;
    private FragmentManager fragmentManager;
    private WrapRecyclerView recyclerView;
    private BookSearchArtifactTagAdapter adapter;
    /**
     * Keys are adapter positions and values the selected tags; iteration starts at the least
     * recently inserted entry.
     */
    private LinkedHashMap<Integer, Object> selectedTags;
    /**
     * Default cap of three checked tags, changeable through setMaxSelection.
     */
    private int maxSelection = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SideFromTopDialog);
        // The true argument makes the map access-ordered, which gives trimSelection its eviction
        // order.
        selectedTags = new LinkedHashMap<Integer, Object>(0, 0.75f, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // requestFeature must precede setting the window content, which DialogFragment
                // does only after onCreateView returns.
                window.requestFeature(Window.FEATURE_ACTION_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        }
        View view = inflater.inflate(R.layout.layout_book_search_artifact, container, false);
        recyclerView = (WrapRecyclerView) view.findViewById(R.id.layout_search_artifact_rcv);
        adapter = new BookSearchArtifactTagAdapter(getContext());
        recyclerView.setAdapter(adapter);

        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(AdapterItem2 item, View v, int... ids) {
                Object data = item.getData();
                if (data instanceof BookSearchArtifactTag) {
                    // ids[0] serves as the item's position, used both as the map key and for
                    // notifyItemChanged.
                    select(ids[0], (BookSearchArtifactTag) data);
                }
            }
        };

        // Adds 20 tags that share one label; each is its own object, so their checked states are
        // independent.
        for (int i = 0; i < 20; i++) {
            adapter.addItem(new AdapterItem2<BookSearchArtifactTag>(new BookSearchArtifactTag("司机"), null, itemClickListener));
        }

        adapter.notifyDataSetChanged();

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Embedded through addTo there is no dialog and no window to style.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            throw new NullPointerException("can`t get window attach to this dialog");
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = getDimAmount();
        layoutParams.width = getDialogWidth();
        // Pushes the window 50dp below the top edge it is anchored to by gravity.
        layoutParams.y = ScreenUtil.dip2px(getContext(), 50);
        // -2 equals WRAP_CONTENT; larger values such as MATCH_PARENT (-1) or a pixel height are
        // applied as given.
        if (getDialogHeight() > -2) {
            layoutParams.height = getDialogHeight();
        } else {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        layoutParams.gravity = getGravity();
        window.setAttributes(layoutParams);

    }

    //------------------------以下可子类重写-----------------------------------------

    /**
     * 获取窗口高度,不大于-2则根据内容高度
     */
    public int getDialogHeight() {
        return -2;
    }

    public int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public float getDimAmount() {
        return DIM_AMOUNT;
    }

    /**
     * 点击空白处是否可关闭窗口
     *
     * @return true点击空白处可以关闭
     */
    public boolean isCanceledOnTouchOutside() {
        return true;
    }

    /**
     * 窗口位置
     */
    public int getGravity() {
        return Gravity.TOP;
    }

    /**
     * 获取fragment对应的tag
     *
     * @return 默认用在类的tag
     */
    public String getFragmentTag() {
        return TAG;
    }

    public BookSearchArtifactDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public BookSearchArtifactDialog setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
        return this;
    }

    private void setFragmentManager(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Only this factory stores the manager that showWithStoredManager and addTo depend on.
     */
    public static BookSearchArtifactDialog newInstance(FragmentManager fragmentManager) {
        BookSearchArtifactDialog dialog = new BookSearchArtifactDialog();
        dialog.setFragmentManager(fragmentManager);
        return dialog;
    }

    public BookSearchArtifactDialog showWithStoredManager() {
        show(fragmentManager);
        return this;
    }

    public void show(FragmentManager fm) {
        Dialog dialog = getDialog();
        // Prevents a second show while the dialog is already visible.
        if (dialog == null || !dialog.isShowing()) {
            show(fm, getFragmentTag());
        }
    }

    public void addTo(View view) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Adding with a container id makes the fragment embed its view, so the target view needs
        // an id inside the activity's hierarchy.
        fragmentTransaction.add(view.getId(), this, TAG);
        fragmentTransaction.commit();
    }

    // 超出上限时按访问顺序移除最早选中的项
    private void trimSelection(int maxSelection) {
        // With a cap of 3 and four entries, one pass removes and unchecks the earliest tag and the
        // loop stops at 3.
        int index = selectedTags.size();
        while (index > maxSelection) {
            // The first entry in the iterator is the eldest in access order.
            Map.Entry<Integer, Object> entry = selectedTags.entrySet().iterator().next();
            int index2 = entry.getKey();
            Object data = entry.getValue();
            selectedTags.remove(index2);
            if (data instanceof BookSearchArtifactTag) {
                deselect(index2, (BookSearchArtifactTag) data);
            }
            index = selectedTags.size();
        }
    }

    void deselect(int index, BookSearchArtifactTag tag) {
        tag.setChecked(false);
        adapter.notifyItemChanged(index);
    }

    void select(int index, BookSearchArtifactTag tag) {
        // Tapping an already checked tag does nothing; tags only uncheck by being evicted.
        if (!tag.isChecked()) {
            selectedTags.put(index, tag);
            tag.setChecked(true);
            adapter.notifyItemChanged(index);
            // Trimming after the insert evicts older picks first, so selecting a fourth tag under
            // a cap of 3 unchecks the first one picked.
            trimSelection(maxSelection);
        }
    }

    public interface Callback {
        public void onResult(String key, String value);

        public void onResults(String[] values);
    }
}
