// Stand-in for the BGAQRCode library >= 1.2 (not served): a scanner view. The camera is a device this stand-in
// does not drive: a run "shows" the camera a picture with decodePicture(Bitmap); while the camera is on and
// spotting, the picture is decoded and the result goes to the delegate, as a scan would.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private Delegate mDelegate;
    private boolean cameraOn;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        cameraOn = true;
    }

    /** Starts recognising (and the camera, if it is off); one result ends it until the next call. */
    public void startSpot() {
        startCamera();
        spotting = true;
    }

    public void stopCamera() {
        spotting = false;
        cameraOn = false;
    }

    /** Decodes the picture; null when it holds no code. */
    protected abstract String processBitmapData(Bitmap bitmap);

    /**
     * Shows the camera a picture. Ignored unless the camera is on and spotting; otherwise the decoded text
     * (null when none is found) goes to the delegate's onScanQRCodeSuccess on the main thread.
     */
    public void decodePicture(Bitmap picture) {
        if (!cameraOn || !spotting) return;
        spotting = false;
        String result = processBitmapData(picture);
        Runnable report = () -> {
            if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) report.run();
        else new Handler(Looper.getMainLooper()).post(report);
    }
}
