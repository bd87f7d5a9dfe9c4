/*
 * Rolls through a list of notice items in a ViewSwitcher with two views. bindText puts item 0 in
 * the current view and item 1 in the next view, and starts a timer when there is more than one
 * item. On each timer message the switcher shows the next view, the shown item becomes the model's
 * selected item, the hidden view is refilled with the following item, and the timer is scheduled
 * again. destroy removes the pending message.
 */
package com.pelverix.holder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.MD5Util;
import com.pelverix.R;
import com.pelverix.model.JXBuglet;
import com.pelverix.model.NoticeTmpModel;
import com.pelverix.util.PathUtil;

import java.util.List;

public class HotHolder11 extends HotHolderBase<NoticeTmpModel> {


    /**
     * Delay in milliseconds between switches.
     */
    private final int interval = 6000;

    private Handler handler;

    /**
     * Item count recorded by bindText; sendChangeMsg schedules only when it is above 1.
     */
    private volatile int JB_SIZE = 0;

    ViewSwitcher vs;

    private final int WHAT=199;

    LayoutInflater inflater;

    private int num=0;

    public HotHolder11() {
        // A Handler made with no arguments binds to the looper of the constructing thread, so the
        // holder must be built on a thread with a looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Drops any other queued copies, so at most one rotation stays pending.
                removeMessages(msg.what);
                if (msg.what == WHAT) {
                    vs.showNext();
                    NoticeTmpModel noticeTmpModel=getData();
                    List<JXBuglet> tmpLst = noticeTmpModel.getLst();
                    if (tmpLst==null||tmpLst.size()==0){
                        return;
                    }
                    // The counter is reset before it nears overflow; the modulo below maps the item
                    // after it onto the list, so with 3 items num 4 selects item 2.
                    num++;
                    if (num>=Integer.MAX_VALUE-10)
                        num=0;
                    // Reads the now-visible item back from the tag that bindTextAndUrl set.
                    noticeTmpModel.setSelItem((JXBuglet) vs.getCurrentView().getTag());
                    JXBuglet jb=tmpLst.get((num+1)%tmpLst.size());
                    bindTextAndUrl(jb.getTitle(),jb.getUrl(),vs.getNextView(),jb);
                    sendChangeMsg();
                }
            }
        };
    }

    @Override
    public void initView(View view) {
        vs = (ViewSwitcher) view.findViewById(R.id.item_hot_11_view_switcher);
        vs.setInAnimation(view.getContext(), R.anim.hot_in);
        vs.setOutAnimation(view.getContext(), R.anim.hot_out);
        inflater = LayoutInflater.from(view.getContext());
        vs.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return inflater.inflate(R.layout.layout_vertical_rolling, null);
            }
        });
    }

    @Override
    public void bindText() {
        try {
            NoticeTmpModel noticeTmpModel=getData();
            List<JXBuglet> tmpLst = noticeTmpModel.getLst();
            if (tmpLst==null||tmpLst.size()==0){
                return;
            }
            JB_SIZE = tmpLst.size();
            // Restarts the rotation counter from the start of the list.
            num = 0;
            JXBuglet jb1 = tmpLst.get(0);
            bindTextAndUrl(jb1.getTitle(),jb1.getUrl(), vs.getCurrentView(),jb1);
            if (tmpLst.size() > 1) {
                JXBuglet jb2 = tmpLst.get(1);
                bindTextAndUrl(jb2.getTitle(),jb2.getUrl(), vs.getNextView(),jb2);
                // The timer starts only when a second item exists.
                sendChangeMsg();
            }
            // After binding, the selected item is the first one.
            JXBuglet item=(JXBuglet)vs.getCurrentView().getTag();
            noticeTmpModel.setSelItem(item);
        } catch (Exception e) {
            // Any binding failure is printed and swallowed.
            e.printStackTrace();
        }
    }

    private void bindTextAndUrl(String text, String url, View view,JXBuglet jb) {
        TextView tv = (TextView) view.findViewById(R.id.item_hot_11_title_tv);
        tv.setText(text);
        // The tag carries the item so the handler can recover it from the view.
        view.setTag(jb);
        ImageView iv = (ImageView) view.findViewById(R.id.item_hot_11_tmp_iv);
        setImageUrl(url, iv);

    }

    private void setImageUrl(String bookImgUrl, ImageView img) {
        // Cache file name is the URL's MD5 hash with "jpgx" appended, placed under the cache
        // directory.
        String name = MD5Util.toMd5(bookImgUrl);
        String filePath = PathUtil.getCacheDir() + name + "jpgx";
        new ImageLoadTask(img.getContext(), bookImgUrl, filePath) {

            @Override
            protected void onSuccess(Bitmap object) throws Exception {
                super.onSuccess(object);
                // A null bitmap leaves the image unchanged.
                if (object != null) {
                    iv.setImageBitmap(object);
                }
            };

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            };
        }.setIv(img).execute();
    }

    private void sendChangeMsg() {
        // A single item is shown without rotating.
        if (JB_SIZE > 1) {
            handler.sendEmptyMessageDelayed(WHAT, interval);
        }
    }

    @Override
    public void bindImage() {

    }

    @Override
    public void destroy() {
        super.destroy();
        try {
            // Removing the pending message stops the rotation after destroy.
            handler.removeMessages(WHAT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
