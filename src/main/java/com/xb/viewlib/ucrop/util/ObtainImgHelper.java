/*
 * Lets an activity obtain an image from the gallery or the camera, optionally crop it, and hand
 * the resulting file to a listener. The caller shows the pick dialog, whose buttons request
 * storage or camera permission through PermissionsManager, and onPermissionsSuccess then launches
 * the gallery, the multi-select screen or the camera using request codes set in the constructor.
 * The host activity must forward onActivityResult, onRequestPermissionsResult and the save/restore
 * state calls, because results arrive there and filePath and tempPhotoUri must outlive recreation.
 * onActivityResult then sends the image to the UCrop screen, the system crop intent or straight to
 * setPicToView, and each of these ends in a listener call.
 */
package com.xb.viewlib.ucrop.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.xb.viewlib.R;
import com.xb.viewlib.multiimgselect.ImageSelector;
import com.xb.viewlib.ucrop.UCrop;
import com.xb.viewlib.ucrop.UCropActivity;

import iot.moershu.com.commonlib.utils.PermissionsManager;

import java.io.File;
import java.util.List;

/**
 * 描述：获取图片的工具类
 */
public class ObtainImgHelper implements PermissionsManager.RequestPermissionCallBack {
    private final int CAMERA;//从拍照中获得图片
    private final int SINGLE_IMG;//从相册中选择单张图片
    private final int MULTI_IMG;//从相册中选择多张图片
    private final int CUT;//裁剪后返回

    /**
     * Fixed permission request codes, kept apart from the activity-result codes and compared only
     * in the permission callbacks.
     */
    private final int REQUEST_CAMERA = 40961;
    private final int REQUEST_STORAGE = 40962;

    /**
     * Absolute path ending in "/uploadfiles/", so a file name can be appended directly, as
     * getPhotoByTakePhotos does.
     */
    private String cacheDir;
    private Activity mContext;
    /**
     * Output URI of the system crop intent, assigned by getTempUri and read by the CUT branch of
     * onActivityResult.
     */
    private Uri tempPhotoUri;
    private ImgSelectDialog imgSelectDialog;
    /**
     * Last decoded bitmap; setPicToView recycles it before decoding the next one, so only one is
     * held at a time.
     */
    private Bitmap photo;
    private GetMultiImgSuccessListener multiImgSuccessListener;
    private boolean isMultiSelect;
    private PermissionsManager permissionsManager;
    /**
     * Path the camera writes to; assigned before the camera is launched and read when the CAMERA
     * result arrives.
     */
    private String filePath;
    /**
     * Position handed back with a single image; set by showPickDialog when multi-select is off.
     */
    private int imagePosition;

    /**
     * With cutEnable, true routes cropping to the UCrop screen at 1:1, false to the system crop
     * intent using cropRatio.
     */
    private boolean customCut;
    private boolean cutEnable = true;
    private int maxSelectNumber = 1;//允许多选时单次最大多选图片数量


    /**
     * Delegates with maxSize 0, which in turn uses id 1024.
     */
    private ObtainImgHelper(Activity context, ImageView imageView) {
        this(context, imageView, 0);
    }

    private ImageView imageView;

    private ObtainImgHelper(Activity context, ImageView imageView, int maxSize) {
        this(context, imageView, maxSize, 1024);
    }

    private GetImgSuccessListener imgSuccessListener;

    /**
     * Every button dismisses the dialog first; photo and camera then request permissions, and the
     * launch happens later in onPermissionsSuccess.
     */
    private ImgSelectDialog.OnButtonClickListener onButtonClickListener = new ImgSelectDialog.OnButtonClickListener() {
        @Override
        public void onPhotoClick(View view) {
            imgSelectDialog.dismiss();
            permissionsManager.requestPermissions(REQUEST_STORAGE, ObtainImgHelper.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        @Override
        public void onCameraClick(View view) {
            imgSelectDialog.dismiss();
            permissionsManager.requestPermissions(REQUEST_CAMERA, ObtainImgHelper.this, Manifest.permission.CAMERA);
        }

        @Override
        public void onCancelClick(View view) {
            imgSelectDialog.dismiss();
        }
    };

    private ObtainImgHelper(Activity context, ImageView imageView, int maxSize, int id) {
        this.mContext = context;
        // 请求码由id推算，避免与其它实例冲突
        CAMERA = id * 4 + 1;
        SINGLE_IMG = id * 4 + 2;
        MULTI_IMG = id * 4 + 3;
        CUT = id * 4 + 4;
        imgSelectDialog = new ImgSelectDialog(mContext);
        imgSelectDialog.setOnButtonClickListener(onButtonClickListener);
        // Only the parent directory is created here; the "uploadfiles" folder is created now only
        // when the SD card reports enabled, otherwise when the camera is first used.
        File dir = new File(ObtainImgUtils.getCacheDir(context));
        if (!dir.exists()) {
            dir.mkdir();
        }
        cacheDir = dir.getAbsolutePath() + "/uploadfiles/";
        if (ObtainImgUtils.isSDCardEnable()) {
            File file = new File(cacheDir);
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdir();
                }
                file.mkdir();
            }
        }
    }

    /**
     * cutEnable is read when a result arrives, so calling this after construction can switch
     * cropping off even when customCut forced it on.
     */
    public ObtainImgHelper setCutEnable(boolean cutEnable) {
        this.cutEnable = cutEnable;
        return this;
    }

    public ObtainImgHelper setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
        return this;
    }

    /**
     * permissionsManager is created only here, after the delegated constructor, and before the
     * caller can show the dialog whose buttons use it.
     */
    public ObtainImgHelper(Activity activity, boolean customCut) {
        this(activity, null);
        this.customCut = customCut;
        if (customCut)
            this.cutEnable = true;
        permissionsManager = new PermissionsManager(activity);
    }


    /**
     * 重新创建时恢复因被销毁而消失的数据
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The camera writes to filePath and the crop screen to tempPhotoUri while this activity
            // may be destroyed, so both must survive recreation for the results to find the photo.
            filePath = savedInstanceState.getString("filePath");
            tempPhotoUri = savedInstanceState.getParcelable("tempPhotoUri");
        }
    }

    /**
     * Keys must match those read in onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("filePath", filePath);
        outState.putParcelable("tempPhotoUri", tempPhotoUri);
    }

    /**
     * 处理图片获取后续操作
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery returns the chosen image's content URI in data.getData(); a non-OK result is
        // ignored.
        if (requestCode == SINGLE_IMG && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                if (cutEnable) { //需要裁剪
                    if (customCut)
                        beginCrop(data.getData());
                    else
                        startPhotoZoom(data.getData());
                } else {  //不用裁剪
                    setPicToView(data.getData());
                }
            }
        } else if (requestCode == MULTI_IMG && data != null) {
            // The multi-select result is passed on whenever data is present, without checking
            // resultCode.
            List<String> selectImages = ImageSelector.getImagePaths(data);
            if (multiImgSuccessListener != null) {
                multiImgSuccessListener.getMultiImgSuccess(selectImages);
            }
        } else if (requestCode == CAMERA) {
            // The camera result is not read from data; the photo is found at filePath, stored
            // before launch or restored, and an empty filePath means nothing is handled.
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (cutEnable) { //需要裁剪
                    if (customCut)
                        beginCrop(Uri.fromFile(file));
                    else
                        startPhotoZoom(Uri.fromFile(file));
                } else {  //不用裁剪
                    setPicToView(Uri.fromFile(file));
                }
            }
        } else if (requestCode == CUT) {  //直接使用裁剪后的图
            // tempPhotoUri is set only by startPhotoZoom (or restored after recreation), so the
            // cropped file is read from the URI chosen before launch.
            if (resultCode == Activity.RESULT_OK && tempPhotoUri != null) {
                setPicToView(tempPhotoUri);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // UCrop reports under its own request code, so its OK and error results are handled
            // separately from CUT.
            handleCrop(resultCode, data);
        }
    }

    /**
     * 权限管理
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsManager != null)
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The destination lives in the app's internal cache, named after the last package segment,
     * e.g. "a.b.demo" gives "demo-crop-<millis>". The ratio is fixed at 1:1 whatever cropRatio
     * holds.
     */
    private void beginCrop(Uri source) {
        String[] split = mContext.getPackageName().split("\\.");
        Uri destinationUri = Uri.fromFile(new File(mContext.getCacheDir(), split[split.length - 1] + "-crop-" + System.currentTimeMillis()));
        UCrop.of(source, destinationUri)
                .withTargetActivity(UCropActivity.class)
                .withAspectRatio(1, 1)
                .start(mContext);
    }

    /**
     * OK resolves UCrop's output URI to a path and calls the listener only if that file exists;
     * RESULT_ERROR shows the error message; any other code, such as a cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            String path = ObtainImgUtils.getPathByUri4kitkat(mContext, UCrop.getOutput(result));
            if (TextUtils.isEmpty(path))
                return;
            File file = new File(path);
            if (file.exists()) {
                if (imgSuccessListener != null) {
                    imgSuccessListener.getImgSuccess(file, imagePosition);
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            ObtainImgUtils.showToast(mContext, UCrop.getError(result).getMessage());
        }
    }

    /**
     * 从相册获取图片
     */
    private void getPhotoFromPictureLibrary() {
        // 外部存储未挂载时提示并返回
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ObtainImgUtils.showToast(mContext.getApplicationContext(), R.string.ucrop_error_sdcard);
            return;
        }
        // ACTION_PICK on the images content URI makes the result carry the chosen image's URI,
        // read by the SINGLE_IMG branch.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mContext.startActivityForResult(intent, SINGLE_IMG);
    }


    /**
     * 拍照获取图片
     */
    private void getPhotoByTakePhotos() {
        // Up to three directory levels are created because cacheDir is created at construction
        // only when the SD card was reported enabled.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(cacheDir);
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().getParentFile().exists())
                    file.getParentFile().getParentFile().mkdir();
                file.getParentFile().mkdir();
            }
            file.mkdir();
        }
        // The name is "<millis>.jpg" inside cacheDir; filePath must be set before launch because
        // the result intent does not carry it.
        filePath = cacheDir + System.currentTimeMillis() + ".jpg";
        File f = new File(filePath);
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        mContext.startActivityForResult(intent, CAMERA);
    }

    /**
     * 获取图片
     */
    public void showPickDialog(int maxSelectNumber) {
        // The argument does double duty: with multi-select on and a positive value it sets the
        // selection limit; otherwise it becomes imagePosition, e.g. showPickDialog(3) with
        // multi-select off returns position 3 with the file. With multi-select on and 0, the
        // earlier limit stays and imagePosition becomes 0.
        imgSelectDialog.show();
        if (isMultiSelect && maxSelectNumber > 0) {
            this.maxSelectNumber = maxSelectNumber;
        } else
            this.imagePosition = maxSelectNumber;//图片在的其它集合中位置
    }

    /**
     * 临时裁剪图片文件
     */
    private Uri getTempUri() {
        // Storing the URI here is what lets the CUT result find the cropped file.
        tempPhotoUri = Uri.fromFile(getTempFile());
        return tempPhotoUri;
    }

    private File getTempFile() {
        // The empty file is created in advance for the crop activity to write into; a creation
        // error is only printed and the file is still returned. Null is returned when the SD card
        // is not enabled.
        if (ObtainImgUtils.isSDCardEnable()) {
            File cameraFile = new File(cacheDir, "temp" + System.currentTimeMillis() + ".jpg");
            try {
                if (!cameraFile.exists()) {
                    if (!cameraFile.getParentFile().exists()) {
                        cameraFile.getParentFile().mkdirs();
                    }
                    cameraFile.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cameraFile;
        } else {
            return null;
        }
    }

    private double cropRatio = 1d;
    private int photoMinSize = 320;

    /**
     * 设置剪裁比例
     *
     * @param cropRatio 剪裁的宽/高比例
     *                  int aspectX=(int)(cropRatio*10000);
     *                  intent.putExtra("aspectX", aspectX);
     *                  intent.putExtra("aspectY", 10000);
     */
    public ObtainImgHelper setCropRatio(double cropRatio) {
        this.cropRatio = cropRatio;
        return this;
    }

    /**
     * photoMinSize sets both the shorter side of the system crop output and the decode bounds in
     * setPicToView.
     */
    public ObtainImgHelper setPhotoMinSize(int photoMinSize) {
        this.photoMinSize = photoMinSize;
        return this;
    }


    /**
     * 裁剪图片方法实现
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        int aspectX = (int) (this.cropRatio * 10000);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", 10000);
        // outputX outputY 是剪裁图片的宽高
        int outputX;
        // The shorter side is always photoMinSize and the longer one is scaled by the ratio.
        if (cropRatio > 1d) {
            outputX = (int) (photoMinSize * cropRatio);
        } else {
            outputX = photoMinSize;
        }
        intent.putExtra("outputX", outputX);
        int outputY;
        if (cropRatio > 1d) {
            outputY = photoMinSize;
        } else {
            outputY = (int) (photoMinSize / cropRatio);
        }
        intent.putExtra("outputY", outputY);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        // true:不返回uri，false：返回uri
        intent.putExtra("return-data", false);
        // 指定输出到文件uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Because return-data is false, the cropped image is read from tempPhotoUri when the CUT
        // result arrives, not from the result intent.
        mContext.startActivityForResult(intent, CUT);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Uri picdata) {
        // Recycling the previous bitmap first avoids holding two decoded images at once.
        if (photo != null) {
            if (!photo.isRecycled()) {
                photo.recycle();
            }
            photo = null;
        }
        // Decoding is bounded by photoMinSize in both dimensions.
        photo = ObtainImgUtils.safeDecodeStream(mContext, picdata, photoMinSize, photoMinSize);
        String path = ObtainImgUtils.getPathByUri4kitkat(mContext, picdata);
        // The listener is called only when decoding succeeded and the URI resolves to an existing
        // file; otherwise nothing is reported.
        if (photo != null) {
            if (imageView != null && !photo.isRecycled())
                imageView.setImageBitmap(photo);
            if (TextUtils.isEmpty(path))
                return;
            File file = new File(path);
            if (file.exists()) {
                if (imgSuccessListener != null) {
                    imgSuccessListener.getImgSuccess(file, imagePosition);
                }
            }
        }
    }

    public void setImgSuccessListener(GetImgSuccessListener imgSuccessListener) {
        this.imgSuccessListener = imgSuccessListener;
    }

    public void setMultiImgSuccessListener(GetMultiImgSuccessListener multiImgSuccessListener) {
        this.multiImgSuccessListener = multiImgSuccessListener;
    }

    @Override
    public void onPermissionsSuccess(int requestCode) {
        // Granted storage opens the multi-select screen when multi-select is on, otherwise the
        // single-image gallery picker.
        if (requestCode == REQUEST_STORAGE) {
            if (isMultiSelect) {
                //开启图片预览界面
                ImageSelector.show(mContext, MULTI_IMG, maxSelectNumber);
            } else
                getPhotoFromPictureLibrary();
        } else if (requestCode == REQUEST_CAMERA) {
            getPhotoByTakePhotos();
        }
    }

    @Override
    public void onPermissionsFailure(int requestCode) {
        // A denial only shows a toast; nothing is launched and no listener is called.
        if (requestCode == REQUEST_STORAGE) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.ucrop_no_storage_permission), Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_CAMERA) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.ucrop_no_camera_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the final file together with the position set through showPickDialog.
     */
    public interface GetImgSuccessListener {
        void getImgSuccess(File file, int imagePosition);
    }

    /**
     * Receives the selected image paths from the multi-select screen.
     */
    public interface GetMultiImgSuccessListener {
        void getMultiImgSuccess(List<String> selectedPhotos);
    }

}
