/*
 * Saves an image into a folder under the shared Pictures directory, either by downloading and
 * decoding it from a URL or from a Bitmap already in memory. Each savePicture call reports
 * onStartSave on the calling thread, then writes the file on an AsyncTask worker through
 * savePictureToGallery, which records the target in currentFile. The worker posts a success or
 * failure Message to handler, which asks the media scanner to index the file on success and then
 * calls the callback. Calling destroy drops the callback, so results that arrive later are
 * ignored.
 */
package iot.moershu.com.commonlib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 保存图片的工具类（可以通过图片地址下载后保存，也可以直接保存Bitmap）
 */

public class SavePictureManager {

    private Context context;

    public SavePictureManager(Context context) {
        this.context = context;
    }

    /**
     * Set by savePictureToGallery to the target of the latest save and read by both the worker and
     * the handler to decide and report the result; one field is shared by every save made through
     * this instance.
     */
    private File currentFile;

    /**
     * Replaces the stored callback, so only the callback of the latest call receives results. Any
     * network, decode or write exception is printed and ends as a failure message.
     */
    public void savePicture(final String imgPath, PictureDownLoadCallBack callBack) {
        this.callBack = callBack;
        callBack.onStartSave();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Bitmap bp = null;
                InputStream is = null;
                try {
                    URL url = new URL(imgPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    bp = BitmapFactory.decodeStream(is);
                    if (bp != null) {
                        savePictureToGallery(context, bp, imgPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message m = Message.obtain();
                    // Success needs a decoded bitmap and a file left on disk; a failed compress or
                    // write deletes the file, which turns the result into a failure.
                    if (bp != null && currentFile!=null&&currentFile.exists()) {
                        m.what = SAVE_SUCCESS;
                        m.obj = bp;
                        handler.sendMessage(m);
                    } else {
                        m.what = SAVE_FAILURE;
                        handler.sendMessage(m);
                    }
                }
                return null;
            }
        }.execute();
    }

    public void savePicture(final Bitmap bp, PictureDownLoadCallBack callBack) {
        this.callBack = callBack;
        callBack.onStartSave();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if (bp != null) {
                        // An empty url makes savePictureToGallery name the file after the current
                        // time in milliseconds.
                        savePictureToGallery(context, bp, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Message m = Message.obtain();
                    if (bp != null&&currentFile!=null&&currentFile.exists()) {
                        m.what = SAVE_SUCCESS;
                        m.obj = bp;
                        handler.sendMessage(m);
                    } else {
                        m.what = SAVE_FAILURE;
                        handler.sendMessage(m);
                    }
                }
                return null;
            }
        }.execute();
    }

    private final int SAVE_SUCCESS = 0x01, SAVE_FAILURE = 0X02;
    /**
     * Created with no Looper argument, so it delivers on the Looper of the thread that constructs
     * the manager, and that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callBack == null) {
                return;
            }
            if (msg.what == SAVE_SUCCESS) {
                if(currentFile!=null){
                    // Broadcasting the file URI makes the media scanner index the picture so
                    // gallery apps can show it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(currentFile));
                    context.sendBroadcast(intent);
                }

                Bitmap bp = (Bitmap) msg.obj;
                callBack.onDownLoadSuccess(bp,currentFile);
            } else {
                callBack.onDownLoadFailed();
            }
        }
    };
    private PictureDownLoadCallBack callBack;

    public void destroy() {
        callBack = null;
    }

    public interface PictureDownLoadCallBack {
        void onStartSave();

        void onDownLoadSuccess(Bitmap bp,File file);

        void onDownLoadFailed();
    }

    private void savePictureToGallery(Context context, Bitmap bp, String url) {
        //生成路径
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        String[] splitPackageName = context.getPackageName().split("\\.");
        String packageName = splitPackageName[splitPackageName.length - 1];
        String fileName;
        //截取URL最后一段当做图片名称，没有URL时用当前时间
        fileName = System.currentTimeMillis() + "";
        if (!TextUtils.isEmpty(url)) {
            String[] names = url.split("/");
            fileName = names[names.length - 1];
        }
        String dir = File.separator + packageName + "Picture" + File.separator;
        File dirFile = new File(root, dir);
        if (!dirFile.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the stream
            // throws and the save ends as a failure.
            dirFile.mkdirs();
        }
        currentFile = new File(dirFile, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(currentFile);
            // compress returns false when it cannot encode; the partial file is then deleted so
            // the existence check reports failure.
            if (!bp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) currentFile.delete();
            fos.flush();
        } catch (Exception e) {
            // A file not fully written is removed, so the save reports failure.
            currentFile.delete();
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
