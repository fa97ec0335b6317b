/*
 * A dialog with a title, a message, two clickable texts joined by a fixed link word, and confirm
 * and cancel buttons, each click handed to a caller's listener. Callers get a Builder through the
 * static Builder(context) method, set texts and listeners, call build() and then shown(). Values
 * flow one way: the Builder keeps them, the private constructor copies them into final fields, and
 * initView, run from onCreate, writes them into the my_notice_dialog layout.
 */
package com.garbetro.rc.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbetro.rc.R;

public class NoticeDialogger  extends Dialog {
    /**
     * Texts and listeners are fixed at construction. A null or empty text leaves the layout's own
     * text in place.
     */
    private final String TITLE;
    private final String MESSAGE;
    private final String AGREE;
    private final String PRIVACY;
    private final String CONFIRMTEXT;
    private final String CANCELTEXT;
    private final onConfirmClickListener ONCONFIRMCLICKLISTENER;
    private final onCancelClickListener ONCANCELCLICKLISTENER;
    private final onAgreeClickListener ONAGREECLICKLISTENER;
    private final onPrivacyClickListener ONPRIVACYCLICKLISTENER;
    /**
     * Four single-method listener types of the same shape, one for each clickable view.
     */
    public interface onConfirmClickListener {
        public void onClick(View v);
    }
    public interface onCancelClickListener {
        public void onClick(View v);
    }

    public interface onAgreeClickListener{
        public void onClick(View v);
    }
    public interface onPrivacyClickListener{
        public void onClick(View v);
    }

    /**
     * Private, so the dialog is only made through Builder.build(). It applies the MyUsualDialog
     * style.
     */
    private NoticeDialogger(Context context,
                            final String TITLE,
                            final String MESSAGE,
                            final String AGREE,
                            final String PRIVACY,
                            final String CONFIRMTEXT,
                            final String CANCELTEXT,
                            final onConfirmClickListener ONCONFIRMCLICKLISTENER,
                            final onCancelClickListener ONCANCELCLICKLISTENER,
                            final onAgreeClickListener ONAGREECLICKLISTENER,
                            final onPrivacyClickListener ONPRIVACYCLICKLISTENER) {

        super(context, R.style.MyUsualDialog); // 必须先进行父类的初始化
        this.TITLE = TITLE;
        this.MESSAGE = MESSAGE;
        this.AGREE = AGREE;
        this.PRIVACY = PRIVACY;
        this.CONFIRMTEXT = CONFIRMTEXT;
        this.CANCELTEXT = CANCELTEXT;
        this.ONCONFIRMCLICKLISTENER = ONCONFIRMCLICKLISTENER;
        this.ONCANCELCLICKLISTENER = ONCANCELCLICKLISTENER;
        this.ONAGREECLICKLISTENER = ONAGREECLICKLISTENER;
        this.ONPRIVACYCLICKLISTENER = ONPRIVACYCLICKLISTENER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_notice_dialog);
        // A touch outside does not close the dialog. The buttons do not close it either, so the
        // listeners must dismiss it themselves.
        setCanceledOnTouchOutside(false);

        initView();
    }

    /**
     * A static method with the class's own name, so callers write
     * NoticeDialogger.Builder(context).setTitle(...).
     */
    public static Builder Builder(Context context) {

        return new Builder(context);
    }

    private void initView() {
        Button btnConfirm = findViewById(R.id.btn_confirm);
        Button btnCancel = findViewById(R.id.btn_cancel);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvMessage = findViewById(R.id.tv_message);
        TextView tvAgree = findViewById(R.id.tv_agree);
        TextView tvPrivacy = findViewById(R.id.tv_privacy);
        TextView tvLink = findViewById(R.id.tv_link);

        if (!TextUtils.isEmpty(TITLE)) {
            tvTitle.setText(TITLE);
        }
        if (!TextUtils.isEmpty(MESSAGE)) {
            tvMessage.setText(MESSAGE);
        }
        if (!TextUtils.isEmpty(CONFIRMTEXT)) {
            btnConfirm.setText(CONFIRMTEXT);
        }
        if (!TextUtils.isEmpty(CANCELTEXT)) {
            btnCancel.setText(CANCELTEXT);
        }
        if (!TextUtils.isEmpty(AGREE)){
            tvAgree.setText(AGREE);
        }
        if (!TextUtils.isEmpty(PRIVACY)){
            tvPrivacy.setText(PRIVACY);
        }
        // The text between the agree and privacy views is always set here, whatever the Builder
        // held.
        tvLink.setText("和");

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirm click with no listener throws NullPointerException; cancel below
                // behaves the same way.
                if (ONCONFIRMCLICKLISTENER != null) {
                    ONCONFIRMCLICKLISTENER.onClick(v);
                } else {
                    throw new NullPointerException("clicklistener is not null");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ONCANCELCLICKLISTENER != null) {
                    ONCANCELCLICKLISTENER.onClick(v);
                } else {
                    throw new NullPointerException("clicklistener is not null");
                }
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agree and privacy listeners are called without a check, so the Builder must
                // set both before these views are clicked.
                ONAGREECLICKLISTENER.onClick(v);
            }
        });

        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ONPRIVACYCLICKLISTENER.onClick(v);
            }
        });
    }

    /**
     * Shows the dialog and returns it, so a chain can end with build().shown() and keep the
     * reference.
     */
    public NoticeDialogger shown(){                         //添加一个shown()方法来直接显示Dialog
        show();
        return this;
    }

    /**
     * Collects optional texts and listeners. Every setter returns this for chaining, and any field
     * left unset reaches the dialog as null.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mAgree;
        private String mPrivacy;
        private String mConfirmText;
        private String mCancelText;
        private onConfirmClickListener mOnConfirmClickListener;
        private onCancelClickListener mOnCancelClickListener;
        private onAgreeClickListener mOnAgreeClickListener;
        private onPrivacyClickListener mOnPrivacyClickListener;

        private Builder(Context mContext) {
            this.mContext = mContext;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * Each listener setter also takes the text for its view, so a label and its action are set
         * together.
         */
        public Builder setOnConfirmClickListener(String confirmText,onConfirmClickListener mOnConfirmClickListener) {
            this.mConfirmText = confirmText;
            this.mOnConfirmClickListener = mOnConfirmClickListener;
            return this;
        }

        public Builder setOnCancelClickListener(String cancelText,onCancelClickListener mOnCancelClickListener) {
            this.mCancelText = cancelText;
            this.mOnCancelClickListener = mOnCancelClickListener;
            return this;
        }

        public Builder setOnAgreeClickListener(String agree,onAgreeClickListener mOnAgreeClickListener){
            this.mAgree = agree;
            this.mOnAgreeClickListener = mOnAgreeClickListener;
            return this;
        }

        public Builder setOnPrivacyClickListener(String privacy,onPrivacyClickListener mOnPrivacyClickListener){
            this.mPrivacy = privacy;
            this.mOnPrivacyClickListener = mOnPrivacyClickListener;
            return this;
        }

        /**
         * Each call creates a new dialog from the current values, so one Builder can build several
         * dialogs.
         */
        public NoticeDialogger build() {
            return new NoticeDialogger(mContext, mTitle, mMessage,mAgree,mPrivacy, mConfirmText, mCancelText, mOnConfirmClickListener, mOnCancelClickListener,mOnAgreeClickListener,mOnPrivacyClickListener);
        }
    }
}
