/*
 * Lets a screen pick one or more images and reports the outcome as a List of Uri through
 * ImagePickerCallback, with an empty list on cancel. On Android 13 and later it uses AndroidX
 * photo-picker launchers, which the caller must first register through the two setters on the same
 * helper object. Earlier versions go through PictureSelector's system gallery instead. The
 * callback from the latest launcher-based pick is kept in a field and read when the result
 * arrives, so a second pick started before the first returns takes over that result.
 */
package com.lanlator.restaurant.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerHelper {
    private static volatile ImagePickerHelper instance;
    ImagePickerCallback callback;
    private ActivityResultLauncher<PickVisualMediaRequest> multiplePhotoPickerLauncher;
    private ActivityResultLauncher<PickVisualMediaRequest> singlePhotoPickerLauncher;

    public ActivityResultLauncher<PickVisualMediaRequest> getMultiplePhotoPickerLauncher() {
        return multiplePhotoPickerLauncher;
    }

    public void setMultiplePhotoPickerLauncher(Context context, int maxNumber) {
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            // Registration happens once per helper, so the maxNumber of the first call stays in
            // force and later calls with another limit change nothing. AndroidX requires this to
            // run before the activity is started.
            if (multiplePhotoPickerLauncher == null)
                multiplePhotoPickerLauncher = activity.registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(maxNumber), uris -> {
                    if (callback != null) callback.onImagesSelected(uris);
                });
        } else {
            throw new IllegalArgumentException("Context must be FragmentActivity");
        }
    }

    public ActivityResultLauncher<PickVisualMediaRequest> getSinglePhotoPickerLauncher() {
        return singlePhotoPickerLauncher;
    }

    public void setSinglePhotoPickerLauncher(Context context) {
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (singlePhotoPickerLauncher == null)
                singlePhotoPickerLauncher = activity.registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                    // PickVisualMedia returns a single Uri, or null when the user backs out;
                    // wrapping it keeps the callback's argument a list, empty on cancel.
                    List<Uri> uris = new ArrayList<>();
                    if (uri != null) {
                        uris.add(uri);
                    }
                    if (callback != null) callback.onImagesSelected(uris);
                });
        } else {
            throw new IllegalArgumentException("Context must be FragmentActivity");
        }
    }

    public static ImagePickerHelper getInstance() {
        // Each call builds a new helper, so the object whose launchers were registered must be the
        // one later used for chooseImage.
        return new ImagePickerHelper();
    }

    public void chooseImage(Context context, int maxNumber, ImagePickerCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Any maxNumber of 1 or less, including 0, takes the single picker. On older versions
            // maxNumber only switches the selection mode and sets no upper bound.
            if (maxNumber > 1) {
                // 多选
                chooseMultipleMediaFromGallery(callback);
            } else {
                // 单选
                chooseSingleMediaFromGallery(callback);
            }
        } else {
            chooseMediaWithPictureSelector(context, maxNumber, callback);
        }
    }

    public void chooseImage(Context context, ImagePickerCallback callback) {
        chooseImage(context, 1, callback);
    }

    private void chooseSingleMediaFromGallery(ImagePickerCallback callback) {
        this.callback = callback;
        PickVisualMediaRequest pickVisualMediaRequest = new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        // setSinglePhotoPickerLauncher must have run on this instance first, or this field is
        // still null.
        singlePhotoPickerLauncher.launch(pickVisualMediaRequest);
    }

    private void chooseMultipleMediaFromGallery(ImagePickerCallback callback) {
        this.callback = callback;
        PickVisualMediaRequest pickVisualMediaRequest = new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
        // setMultiplePhotoPickerLauncher must have run on this instance first. The pick limit is
        // the one fixed at that registration, not the maxNumber passed to chooseImage.
        multiplePhotoPickerLauncher.launch(pickVisualMediaRequest);
    }

    private void chooseMediaWithPictureSelector(Context context, int maxNumber, ImagePickerCallback callback) {
        // A context that is not a FragmentActivity is ignored here, with no exception and no
        // callback.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            PictureSelector.create(activity)
                    .openSystemGallery(SelectMimeType.ofImage())
                    .setSelectionMode(maxNumber > 1 ? SelectModeConfig.MULTIPLE : SelectModeConfig.SINGLE)
                    .forSystemResultActivity(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            List<Uri> resultList = new ArrayList<>();
                            if (result != null) {
                                for (LocalMedia media : result) {
                                    resultList.add(Uri.parse(media.getPath()));
                                }
                            }
                            if (callback != null)
                                callback.onImagesSelected(resultList);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling yields an empty list, the same as the photo-picker
                            // branches, so callers can treat an empty result as no selection.
                            if (callback != null)
                                callback.onImagesSelected(new ArrayList<>());
                        }
                    });
        }
    }

    public interface ImagePickerCallback {
        void onImagesSelected(List<Uri> images);
    }
}
