/*
 * A title-less dialog, inflated from its own layout and pinned full width to the bottom edge, that
 * routes its three text buttons to one OnButtonClickListener. The dialog listens to each button
 * itself and picks the callback by view id. onClick does not dismiss the dialog, so the listener
 * decides when to close it.
 */
package com.xb.viewlib.ucrop.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xb.viewlib.R;

/**
 * Bottom dialog offering album, camera or cancel; each button goes to the listener.
 */
public class ImgSelectDialog extends Dialog implements View.OnClickListener {

    private OnButtonClickListener onButtonClickListener;

    public ImgSelectDialog(Context context) {
        super(context);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewlib_dialog_img_select);
        findViewById(R.id.tv_album_for_img_select).setOnClickListener(this);
        findViewById(R.id.tv_camera_for_img_select).setOnClickListener(this);
        findViewById(R.id.tv_cancel_for_img_select).setOnClickListener(this);
        Window window = getWindow();
        // Removes the default dialog background so only the layout's own background shows; with
        // MATCH_PARENT below, the sheet spans the screen width.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are dropped.
        if (onButtonClickListener == null)
            return;
        if (v.getId() == R.id.tv_album_for_img_select) {
            onButtonClickListener.onPhotoClick(v);
        } else if (v.getId() == R.id.tv_camera_for_img_select) {
            onButtonClickListener.onCameraClick(v);
        } else {
            onButtonClickListener.onCancelClick(v);
        }
    }

    public interface OnButtonClickListener {
        void onPhotoClick(View view);

        void onCameraClick(View view);

        void onCancelClick(View view);
    }
}
