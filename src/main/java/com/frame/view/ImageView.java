package com.frame.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.frame.R;
import com.frame.activity.BaseActivity;
import com.frame.utils.ImageSelectorHelper;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * An image loaded from a path under the server url, with rounded corners and a default picture.
 * upload picks a picture from the camera or the album, uploads it and keeps the answered path in
 * data.
 */
public class ImageView extends AppCompatImageView {
    public String data;
    private int radius = 0;
    private int width = 0;
    private int height = 0;
    private int defaultResId = 0;

    public ImageView(Context context) {
        this(context, null);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageView setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public ImageView setDefault(int resId) {
        this.defaultResId = resId;
        return this;
    }

    public ImageView setImageForUrl(String path) {
        if (path == null || path.trim().length() == 0) {
            if (defaultResId != 0) setImageResource(defaultResId);
            return this;
        }
        ImageOptions.Builder builder = new ImageOptions.Builder().setRadius(radius);
        if (defaultResId != 0) builder.setLoadingDrawableId(defaultResId).setFailureDrawableId(defaultResId);
        if (width > 0 && height > 0) builder.setSize(width, height);
        x.image().bind(this, HttpUtils.serverUrl + path, builder.build());
        return this;
    }

    /**
     * Offers camera or album; the picture (cropped when isCrop) is uploaded, its answered path
     * goes to data and is shown. The activity's result callbacks are taken over for this.
     */
    public void upload(boolean isCrop, LoadingView loadingView) {
        BaseActivity activity = getActivity(getContext());
        ImageSelectorHelper helper = new ImageSelectorHelper(activity, (bitmap, file) -> {
            new HttpUtils(activity).setLoadingView(loadingView).uploadFile(HttpUtils.serverUrl + activity.getString(R.string.http_upload_file), file, new HttpDelegate() {
                @Override
                public void onSuccess(HttpResult result) throws JSONException {
                    super.onSuccess(result);
                    data = result.getDataObj() != null ? String.valueOf(result.getDataObj())
                            : result.getData() != null ? result.getData().optString("path", null) : null;
                    setImageForUrl(data);
                }
            });
        });
        activity.activityResult = (requestCode, resultCode, intent) -> {
            // a cancelled pick or crop brings no picture
            if (resultCode == Activity.RESULT_OK) helper.onActivityResult(requestCode, resultCode, intent, isCrop);
        };
        // the camera permission answer comes back as a result with the grant value as result code
        activity.requestPermissionsResult = (requestCode, permissions, grantResults) ->
                helper.onActivityResult(requestCode, grantResults.length > 0 ? grantResults[0] : -1, null, isCrop);
        new ActionSheetDialog(activity).builder()
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, which -> helper.getPicFromCamera())
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, which -> helper.getPicFromAlbm())
                .show();
    }

    private static BaseActivity getActivity(Context context) {
        while (!(context instanceof BaseActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (BaseActivity) context;
    }
}
