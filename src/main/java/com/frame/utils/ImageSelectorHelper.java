/*
 * Lets an activity obtain an image from the gallery or the camera, optionally cropped, and returns
 * it as a Bitmap plus a JPEG copy in the cache directory. The caller starts with getPicFromAlbm or
 * getPicFromCamera, then forwards its activity results and the camera permission answer to
 * onActivityResult, which dispatches on the private request codes. With isCrop set, a gallery or
 * camera image is sent to the system crop action, and the crop result carries the final bitmap;
 * otherwise the image is decoded directly. The camera target file is a static field set at capture
 * time and read when the result returns, so a second capture started before the first result
 * arrives replaces it.
 */
package com.frame.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xutils.common.util.LogUtil;

public class ImageSelectorHelper {
    /**
     * 请求相册
     */
    private static final int REQUEST_CODE_ALBUM = 888;
    /**
     * 请求相机
     */
    private static final int REQUEST_CODE_CAMERA = 889;
    /**
     * 请求截取
     */
    private static final int REQUEST_CODE_CROP = 890;

    /**
     * Request code for the camera permission; onActivityResult reuses it to resume
     * getPicFromCamera once permission is granted.
     */
    private static final int OPEN_CANMER = 891;

    public static final int TYPE_DEFAULT = 0x00;

    public static final int TYPE_ID_CARD = 0x01;

    public static final int TYPE_BANK_CAR = 0x02;

    Uri imageUri;
    /**
     * Static, so it outlives any one helper instance; getPicFromCamera sets it and the
     * REQUEST_CODE_CAMERA branch reads it.
     */
    private static File tempFile;

    private ImageSelectorCallBack imageSelectorCallBack;
    private Activity mActivity;
    /**
     * Crop output size in pixels and aspect ratio, which cropPhoto passes as extras; setType
     * changes them, and the defaults are 200 by 200 at 1:1.
     */
    private int outputX = 200;
    private int outputY = 200;
    private int aspectX = 1;
    private int aspectY = 1;

    public ImageSelectorHelper(Activity activity, ImageSelectorCallBack imageSelectorCallBack) {
        this.mActivity = activity;
        this.imageSelectorCallBack = imageSelectorCallBack;
    }

    public void setImageSelectorCallBack(ImageSelectorCallBack imageSelectorCallBack) {
        this.imageSelectorCallBack = imageSelectorCallBack;
    }

    /**
     * 设置crop比例和输出图片尺寸
     *
     * @param type
     */
    public void setType(int type) {
        // Bank card and ID card types both use 240 by 151 with a matching aspect ratio; an unknown
        // type leaves the current values unchanged.
        switch (type) {
            case TYPE_BANK_CAR:
                outputX = 240;
                outputY = 151;
                aspectX = 240;
                aspectY = 151;
                break;
            case TYPE_ID_CARD:
                outputX = 240;
                outputY = 151;
                aspectX = 240;
                aspectY = 151;
                break;
            case TYPE_DEFAULT:
                outputX = 200;
                outputY = 200;
                aspectX = 1;
                aspectY = 1;
                break;
        }
    }

    public void getPicFromAlbm() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    /**
     * 拍照
     */
    public void getPicFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用照相机
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempFile = mActivity.getCacheDir();
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            // The name is the current time in milliseconds plus .jpg, so captures seldom collide.
            tempFile = new File(mActivity.getCacheDir().getPath(), System.currentTimeMillis() + ".jpg");
            // Without CAMERA permission, the method asks and returns; when the answer is forwarded
            // to onActivityResult as OPEN_CANMER, this method runs again and makes a new tempFile.
            if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.CAMERA}, OPEN_CANMER);
                return;
            }
            // Lets the camera app write through the content Uri given in EXTRA_OUTPUT.
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority is the package name plus .fileprovider and must match the FileProvider
            // declared for the app, otherwise getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            tempFile = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 裁切
     *
     * @param uri 图片uri
     */
    public void cropPhoto(Activity activity, Uri uri) {
        LogUtil.e("=====>" + outputX + ":" + outputY);
        // The system crop action is asked for return-data, so the cropped bitmap comes back in the
        // result extras under data rather than as a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * isCrop decides whether gallery and camera results are cropped first; for gallery and crop
     * results data must be non-null when resultCode is RESULT_OK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Boolean isCrop) {
        Uri imageUri;
        Uri newUri;
        ContentResolver cr;
        switch (requestCode) {
            case OPEN_CANMER:
                // A caller forwarding the permission result passes the grant value as resultCode.
                if (resultCode == PackageManager.PERMISSION_GRANTED) {
                    getPicFromCamera();
                } else {
                    Toast.makeText(mActivity, "相机权限禁用了。请务必开启相机权", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_ALBUM:
                // 从相册返回的数据
                if (resultCode == Activity.RESULT_OK) {
                    // With cropping on, the callback fires later from the REQUEST_CODE_CROP
                    // branch, not here.
                    if (isCrop) {
                        // 从相册返回的,调用图像剪辑程序去修剪图片
                        cropPhoto(this.mActivity, data.getData());
                    } else {
                        if (imageSelectorCallBack != null) {
                            Bitmap orignBitmap = null;
                            imageUri = data.getData();
                            cr = this.mActivity.getContentResolver();
                            // try-with-resources closes the stream; a failed open or an
                            // undecodable image leaves orignBitmap null.
                            try (InputStream in = cr.openInputStream(imageUri)) {
                                orignBitmap = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            String imagePath = saveImage("temp_" + System.currentTimeMillis(), orignBitmap);
                            // A null bitmap or a failed save makes saveImage return null, and
                            // break leaves the switch without calling back.
                            if (imagePath == null) break;
                            File imageFile = new File(imagePath);
                            imageSelectorCallBack.onSelected(orignBitmap, imageFile);
                        }
                    }
                }
                break;
            case REQUEST_CODE_CAMERA:
                // 相机返回的数据
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Rebuilds the same content Uri that getPicFromCamera passed in
                        // EXTRA_OUTPUT, because the photo is read from tempFile and not from data.
                        newUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", tempFile);
                        if (isCrop) {
                            cropPhoto(this.mActivity, newUri);
                        } else {
                            if (imageSelectorCallBack != null) {
                                Bitmap orignBitmap = null;
                                cr = this.mActivity.getContentResolver();
                                try (InputStream in = cr.openInputStream(newUri)) {
                                    orignBitmap = BitmapFactory.decodeStream(in);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                String imagePath = saveImage("temp_" + System.currentTimeMillis(), orignBitmap);
                                if (imagePath == null) break;
                                File imageFile = new File(imagePath);
                                imageSelectorCallBack.onSelected(orignBitmap, imageFile);
                            }
                        }
                    } else {
                        if (isCrop) {
                            // Before Android N, the plain file Uri of tempFile is used both for
                            // cropping and for reading the photo.
                            cropPhoto(this.mActivity, Uri.fromFile(tempFile));
                        } else {
                            if (imageSelectorCallBack != null) {
                                Bitmap orignBitmap = null;
                                cr = this.mActivity.getContentResolver();
                                try (InputStream in = cr.openInputStream(Uri.fromFile(tempFile))) {
                                    orignBitmap = BitmapFactory.decodeStream(in);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                String imagePath = saveImage("temp_" + System.currentTimeMillis(), orignBitmap);
                                if (imagePath == null) break;
                                File imageFile = new File(imagePath);
                                imageSelectorCallBack.onSelected(orignBitmap, imageFile);
                            }
                        }
                    }
                }
                break;
            case REQUEST_CODE_CROP:
                // 裁切返回数据
                Bundle extras = resultCode == Activity.RESULT_OK ? data.getExtras() : null;
                // Filled only because cropPhoto asked for return-data; a cancelled crop brings
                // none. If saving fails, including with a missing bitmap, the callback is skipped.
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    try {
                        String imagePath = saveImage("temp_" + System.currentTimeMillis(), photo);
                        File imageFile = new File(imagePath);
                        if (imageSelectorCallBack != null)
                            imageSelectorCallBack.onSelected(photo, imageFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Overwrites any file with the same id. Returns the absolute path, or null when there is no bitmap or writing fails.
     */
    private String saveImage(String thisImgId, Bitmap bitmap) {
        // 首先保存图片
        if (bitmap == null) return null;
        // Files go to the app cache dir, which the system may clear when space runs low.
        File appDir = mActivity.getCacheDir();
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Callers pass temp_ plus the current millisecond time, so the file is named, for example,
        // temp_123.jpg.
        String fileName = thisImgId + ".jpg";
        File file = new File(appDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality setting, so images are stored with as little
            // loss as JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据uri获取文件
     *
     * @param uri     图片uri
     * @param context 上下文当前activity
     * @return 对应文件
     */
    public static File uriToFile(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                // Builds the selection (_data=?), with the decoded path bound as its only
                // argument.
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA}, buff.toString(), new String[]{path}, null);
                int index = 0;
                // If several rows match, the last row's id and path win; with no rows, path stays
                // the decoded Uri path.
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    path = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    System.out.println("temp uri is :" + u);
                }

            }
            // A File is returned even when no media row matched, as long as the Uri had a path.
            if (path != null) {
                return new File(path);
            }
        } else if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = context.getContentResolver().query(uri, proj, null, null, null);
            int actual_image_column_index;
            String img_path = null;
            // An empty cursor leaves img_path null, so the method returns null.
            if (actualimagecursor.moveToFirst()) {
                actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                img_path = actualimagecursor.getString(actual_image_column_index);
            }
            actualimagecursor.close();
            return img_path == null ? null : new File(img_path);
        }
        return null;
    }

    /**
     * Receives the final bitmap and its JPEG copy in the cache dir; when cropping is requested, it
     * is called only after the crop returns.
     */
    public interface ImageSelectorCallBack {
        void onSelected(Bitmap bitmap, File file);
    }
}
