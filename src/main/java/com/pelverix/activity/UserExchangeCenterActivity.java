/*
 * Runs the screen where the user redeems a 12-character letters-and-digits code, with the field
 * prefilled from the clipboard whenever it holds such a code. onCreate wires the listeners and
 * gets the clipboard service that onResume reads. The text watcher enables the exchange button
 * only for valid input. A tap submits the code through ExchangeAwardTask, whose callbacks show and
 * close a progress dialog and, on a non-null result, show a full-screen award dialog, then clear
 * the field and the clipboard. The dialog builds its body from the award type, and loadAwardImage
 * fills the image for type 2.
 */
package com.pelverix.activity;

import api.ApiClient;
import api.UmengConfigService;

import app.content.UrlHashUtil;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.model.resp.ExchangeResult;
import com.pelverix.task.ExchangeAwardTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PlatformUtil;
import com.pelverix.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.regex.Pattern;

import roboguice.inject.InjectView;

/**
 * Title: UserExchangeCenterActivity<br>
 * Description: 激活码兑换中心<br>
 */
public class UserExchangeCenterActivity extends SupperActivity implements View.OnClickListener {
    /**
     * Set in onCreate and read in onResume, so onResume depends on onCreate having run first.
     */
    private ClipboardManager clipboardManager;
    /**
     * inputCode tracks the field on every edit; clipboardText keeps the last text read from the
     * clipboard, whether or not it was a valid code.
     */
    String inputCode, clipboardText;
    @InjectView(R.id.act_exchange_center_back_iv)
    ImageView backButton;
    @InjectView(R.id.act_exchange_center_code_edi)
    EditText codeInput;
    @InjectView(R.id.act_exchange_center_exchange_btn)
    Button exchangeButton;
    @InjectView(R.id.act_exchange_center_record_layout)
    LinearLayout recordLayout;

    /**
     * Re-checks the whole field on every edit, so the exchange button is enabled exactly while the
     * current text passes isValidCode.
     */
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i1) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i1) {
            inputCode = codeInput.getText().toString();
            exchangeButton.setEnabled(isValidCode(inputCode));
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Callers use this to open the screen; it adds no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UserExchangeCenterActivity.class);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_exchange_center;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        codeInput.addTextChangedListener(codeWatcher);

        // Acquired once here and kept in the field.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // hasPrimaryClip is checked first because getPrimaryClip may return nothing when the
        // clipboard is empty.
        if (clipboardManager.hasPrimaryClip()) {
            ClipData data = clipboardManager.getPrimaryClip();
            // Only the first clip item is looked at; items without text, such as a plain URI, are
            // skipped by the null checks below.
            ClipData.Item item = data.getItemAt(0);
            if (item != null && item.getText() != null) {
                clipboardText = item.getText().toString();
                // Pasting invalid text would overwrite what the user typed, so the field changes
                // only for a valid code. The setText call also fires codeWatcher, which enables
                // the button.
                if (isValidCode(clipboardText)) {
                    codeInput.setText(clipboardText);
                }
            }
        }
    }

    /**
     * Valid means non-empty, exactly 12 characters, and only ASCII letters or digits. For example,
     * "AB12cd34EF56" is valid, an 11-character string fails the length check, and "AB12-cd34EF5"
     * fails the pattern.
     */
    private boolean isValidCode(String code) {
        boolean r = false;
        if (StringUtil.isEmpty(code))
            return r;
        // The length is tested first, so the regex runs only on 12-character strings.
        r = code.length() == 12;
        if (r) {
            // only letters and digits
            Pattern pattern = Pattern.compile("[a-zA-Z0-9]*", Pattern.CASE_INSENSITIVE);
            // matches() must cover the whole string, so a single symbol anywhere rejects the code.
            r = pattern.matcher(code).matches();
        }
        return r;
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            this.finish();
        } else if (view == exchangeButton) {
            String str = codeInput.getText().toString();
            // An empty field shows a toast asking for a code and submits nothing. Non-empty text
            // is sent as it is; isValidCode is not re-run here.
            if (StringUtil.isEmpty(str)) {
                ToastUtil.show(this, "请输入兑换码!");
                return;
            }
            submitCode(str);
        } else if (view == recordLayout) {
            // Takes the exchange record page from the configured URL info and falls back to the
            // fixed address when that info is null. The page opens in WebViewActivity, and an
            // analytics event is logged.
            RespURLInfo respURLInfo = UmengConfigService.getUrlInfo();
            startActivity(WebViewActivity.newIntent(UserExchangeCenterActivity.this,
                    "兑换记录",
                    (respURLInfo != null ? respURLInfo.getExchangeRecord() :
                            "http://d.bookapp.example/WebResource/page/spa/prizeManage.html?hostsdk=fullscreen"), true));
            PlatformUtil.onEvent("Convert_Code_Record");
        }
    }

    /**
     * Builds a one-off ExchangeAwardTask for the code and runs it straight away; each tap starts a
     * new task.
     */
    private void submitCode(String str) {
        new ExchangeAwardTask(this, str) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                // The task hands over an untyped result, so it is cast to ExchangeResult before
                // handling.
                handleResult((ExchangeResult) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The progress dialog opened here is closed in onFinally below.
                UserExchangeCenterActivity.this.showProgressDialog("正在处理...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                UserExchangeCenterActivity.this.closeProgressDialog();
            }

            // The parent's onSuccess runs first. Only a non-null result shows the award dialog and
            // clears the input; a null result changes nothing on screen.
            protected void handleResult(ExchangeResult result) throws Exception {
                super.onSuccess(result);
                if (result != null) {
                    showExchangeDialog(result);
                    clearInput();
                }
            }
        }.execute();
    }

    private void clearInput() {
        // Emptying the field fires codeWatcher, which disables the exchange button again.
        codeInput.setText("");
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Blanking the clipboard stops the next onResume from refilling the code that was just
            // used. Any failure is only printed.
            clipboard.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen dialog whose center container gets a body chosen by the award type: 0
     * coupon, 1 VIP days, 2 item with an image, and 3 or 4 book. It logs analytics for the award
     * and wires the center tap and the close button.
     */
    private void showExchangeDialog(final ExchangeResult result) {
        final AlertDialog dialog = LightAlertDialog.create(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_success_layout, null);
        dialog.setView(getLayoutInflater().inflate(R.layout.dialog_exchange_success_layout, null));
        dialog.show();
        dialog.setCancelable(true);
        // The dialog is shown before its content view is replaced and before the window attributes
        // below are set.
        dialog.getWindow().setContentView(view);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The window is stretched to the full screen size over a half-transparent black
        // background.
        layoutParams.width = SupperApplication.getScreenWidth();
        layoutParams.height = SupperApplication.getScreenHeight();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.trans_black_50)));
        dialog.getWindow().setAttributes(layoutParams);

        ImageView ivClose = (ImageView) view.findViewById(R.id.dialog_exchange_close_imageView);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_exchange_success_center);
        int status = result.getAwardType();
        String platStr = "";
        View contentView = null;
        if (status == 0) {
            contentView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_include_coupon, null);
            ((TextView) contentView.findViewById(R.id.dialog_exchange_include_coupon_num)).setText(String.format("%d", result.getCoupon()));
            TextView tvEnd = (TextView) contentView.findViewById(R.id.dialog_exchange_include_end_date);
            // The expiry date is reformatted as yyyy.MM.dd. If parsing fails, the trimmed raw
            // string is shown instead.
            String expire = result.getExpire().trim();
            try {
                expire = DateUtil.formatDate(DateUtil.getMillonsByDateStr(expire), "yyyy.MM.dd");
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvEnd.setText(expire);
            // platStr holds the analytics label for the award. It stays empty for types outside 0
            // to 4, so no completion event is logged for them.
            platStr = result.getCoupon() + "代金券";
        } else if (status == 1) {
            contentView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_include_vip, null);
            ((TextView) contentView.findViewById(R.id.dialog_exchange_include_vip_day)).setText(String.format("恭喜您获得%d天的VIP资格", result.getCount()));
            platStr = result.getCount() + "天VIP";
        } else if (status == 2) {
            contentView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_include_sw, null);
            ((TextView) contentView.findViewById(R.id.dialog_exchange_sw_desc)).setText(result.getName());
            ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.dialog_exchange_imageView_pro);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.dialog_exchange_imageView);
            loadAwardImage(result.getImg(), imageView, progressBar);
            platStr = result.getName();
        } else if (status == 3 || status == 4) {
            // Book awards tell the bookshelf to refresh, so the new book appears there.
            BookShelfFragment.sendRefreshEvent();
            contentView = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_include_book, null);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.dialog_exchange_include_book_icon);
            TextView tvTitle = (TextView) contentView.findViewById(R.id.dialog_exchange_include_book_title);
            TextView tvAuthor = (TextView) contentView.findViewById(R.id.dialog_exchange_include_book_author);
            TextView tvType = (TextView) contentView.findViewById(R.id.dialog_exchange_include_book_type);
            TextView tvDesc = (TextView) contentView.findViewById(R.id.dialog_exchange_include_book_desc);
            TextView tvDay = (TextView) contentView.findViewById(R.id.dialog_exchange_include_book_free_day);
            if (result.getBookInfo() != null) {
                BookInfo bookInfo = result.getBookInfo();
                tvTitle.setText(bookInfo.getTitle());
                tvAuthor.setText(bookInfo.getAuthor());
                // Type 4 is labelled free without a day count; type 3 is labelled time-limited and
                // uses getDays.
                tvType.setText(status == 4 ? "免费" : "限时免费");
                String day = status == 4 ? "" : (result.getDays() + "天");
                // %2s pads day on the left to width 2. With 7 days, "7天" is already 2 characters
                // and gets no padding. For type 4 the empty string becomes two spaces.
                tvDesc.setText(String.format("恭喜您获得《%s》\n%2s免费阅读资格", bookInfo.getTitle(), day));
                // The day badge is made visible only when there is a day count, which means type
                // 3.
                if (StringUtil.isNotEmpty(day)) {
                    tvDay.setVisibility(View.VISIBLE);
                    tvDay.setText(day);
                }
                ImageLoaderUtil.displayCdnImage(ApiClient.appendUrlForCDN(result.getImg()), imageView);
            }
        }
        if (StringUtil.isNotEmpty(platStr))
            PlatformUtil.onEventWithParam("Convert_Code_Done", platStr);
        layout.addView(contentView);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the award body passes the result's land value to LandUtil.handLand. The
                // entity event with the award name is logged only when that call returns 1.
                if (LandUtil.handLand(UserExchangeCenterActivity.this, result.getLand()) == 1) {
                    PlatformUtil.onEventWithParam("Convert_Code_Entity", result.getName());
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this close icon dismisses the dialog from its content; setCancelable(true)
                // also allows the back key.
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the type 2 award image for a CDN key. The progress bar shows while loading, and the
     * default drawable replaces a failed or null bitmap.
     */
    private void loadAwardImage(String key, final ImageView imageView, final ProgressBar progressBar) {
        String md5 = UrlHashUtil.hashUrl(ApiClient.appendUrlForCDN(key));
        // The CDN URL gets an id query parameter built from a UrlHashUtil hash of that same URL,
        // so each key gets its own id.
        String path = ImageLoaderUtil.appendQueryParam(ApiClient.appendUrlForCDN(key), "id", "exchange_solid_" + md5 + ".jpgx");
        ImageLoader.getInstance().loadImage(path,
                ImageLoaderUtil.getDisplayOptions(0), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.exchange_success_default);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);
                        // A completed load can still bring a null bitmap, so the fallback drawable
                        // is used here as well.
                        if (null == bitmap) {
                            imageView.setImageResource(R.drawable.exchange_success_default);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // A cancelled load only hides the progress bar; the image view keeps
                        // whatever it showed before.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
}
