/*
 * Shows an invitation screen for one class. The class passed in the intent supplies the round
 * avatar, the name and the class id, and the id is turned into text and encoded as a QR code. The
 * QR bitmap is built in a background task and set on the image view in onPostExecute. If building
 * it throws, the view is left as it was. The screen needs the class extra that startInvite puts in
 * the intent.
 */
package com.lannezo.huiduteacher.myclass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.myclass.qrcode.QrCodeUtil;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.BaseAsyncTask;
import com.lannezo.teacher.R;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class InviteMemberActivity extends BaseActivity {
    @Bind(R.id.tv_titlebar_title)
    TextView tvTitle;
    @Bind(R.id.iv_qr_code)
    ImageView ivQrCode;
    @Bind(R.id.iv_class_head)
    ImageView classHead;
    @Bind(R.id.tv_class_name)
    TextView className;

    /**
     * Puts the class into the intent, where onCreate reads it back.
     */
    public static void startInvite(Context context, MyClassResult.Recommond recommond) {
        Intent intent = new Intent(context, InviteMemberActivity.class);
        AppDataUtil.putRecommond(intent, recommond);
        context.startActivity(intent);
    }

    @OnClick(R.id.iv_titlebar_back)
    public void back() {
        this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_member);
        ButterKnife.bind(this);

        MyClassResult.Recommond recommond = (MyClassResult.Recommond) AppDataUtil.getRecommond(this);

        ServiceLocator.getImageLoader(this)
                .load(recommond.image)
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.normal_head)
                .bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                .into(classHead);

        className.setText(recommond.name);

        // The class id becomes the QR content as a string, for example 42 becomes "42".
        new QrCodeTask("" + recommond.classid).execute();
    }

    public class QrCodeTask extends BaseAsyncTask<Void, Void, Bitmap> {

        private String qrContent;

        public QrCodeTask(String qrContent) {
            this.qrContent = qrContent;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // The side length is 230dp converted to pixels for this device.
                bitmap = QrCodeUtil.createQrBitmap(qrContent, AppDataUtil.dpToPx(InviteMemberActivity.this, 230.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap, from a thrown exception, leaves the QR view unchanged.
            if (bitmap != null) {
                ivQrCode.setImageBitmap(bitmap);
            }
        }
    }
}
