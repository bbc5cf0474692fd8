/*
 * Drives one camera2 device for a screen. selectCamera records the camera id and its first JPEG
 * size, and open starts a background thread and opens the device once the TextureView's surface
 * exists. The device callback then builds a one-image JPEG reader and a session holding both the
 * preview surface and the reader surface. onCameraReady is posted to the main thread when the
 * session is configured; only then can startPreview and takePicture run. Failures become onError
 * messages, and close releases everything.
 */
package main.vamsystem.in.vamsystem.main.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A small camera2 wrapper: a preview on a TextureView with face detection, and JPEG stills.
 */
public class EZCam {

    private static final Size DEFAULT_SIZE = new Size(640, 480);

    private final CameraManager cameraManager;
    /**
     * Only used to deliver onCameraReady on the main thread; every other callback runs on the
     * background thread or the caller's thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EZCamCallback cameraCallback;
    private String currentCameraId;
    /**
     * Sizes both the JPEG reader and the preview buffer, so stills and preview share one
     * resolution.
     */
    private Size jpegSize = DEFAULT_SIZE;
    private int templateType;
    private TextureView textureView;
    /**
     * Created by open and torn down by close; all camera and reader callbacks are delivered on its
     * handler.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    /**
     * Null until the device opens; setCaptureSetting writes into it, and the values reach the
     * camera only when startPreview builds a new request.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    private ImageReader imageReader;

    public EZCam(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void setCameraCallback(EZCamCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    /**
     * Copies the ids into an ArrayList the caller may change; an access failure is reported and
     * yields an empty list.
     */
    public List<String> getCamerasList() {
        try {
            return new ArrayList<>(Arrays.asList(cameraManager.getCameraIdList()));
        } catch (CameraAccessException e) {
            notifyError(e.getMessage());
            return new ArrayList<>();
        }
    }

    public void selectCamera(String id) {
        // Stored before the lookup, so a failed lookup still selects the id but leaves jpegSize at
        // its previous value.
        currentCameraId = id;
        try {
            StreamConfigurationMap map = cameraManager.getCameraCharacteristics(id)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
            // The first size in the camera's list is taken as is; a missing map or an empty list
            // falls back to 640x480.
            jpegSize = sizes == null || sizes.length == 0 ? DEFAULT_SIZE : sizes[0];
        } catch (CameraAccessException | IllegalArgumentException e) {
            notifyError(e.getMessage());
        }
    }

    /**
     * Opens the selected camera once the texture is available; onCameraReady follows when the
     * preview session is configured.
     */
    public void open(int templateType, TextureView textureView) {
        // Both are stored first because the device callback reads them when the camera opens.
        this.templateType = templateType;
        this.textureView = textureView;
        startBackgroundThread();
        // An available texture opens at once; otherwise the listener set below, which replaces any
        // listener the view had, opens the camera when the surface appears.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    private void openCamera() {
        try {
            // Opens whatever id selectCamera stored; the device callbacks run on the background
            // handler.
            cameraManager.openCamera(currentCameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            notifyError(e.getMessage());
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            // The reader must exist before the session because its surface is one of the session's
            // outputs. It holds one image, and each image is closed right after onPicture returns,
            // so a callback must copy what it needs before returning.
            imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = reader.acquireLatestImage();
                    if (image != null) {
                        if (cameraCallback != null) {
                            cameraCallback.onPicture(image);
                        }
                        image.close();
                    }
                }
            }, backgroundHandler);
            try {
                // A texture that is gone by now fails with a runtime exception, which the catch
                // below turns into onError.
                SurfaceTexture texture = textureView.getSurfaceTexture();
                texture.setDefaultBufferSize(jpegSize.getWidth(), jpegSize.getHeight());
                Surface previewSurface = new Surface(texture);
                // The preview request targets only the preview surface, so preview frames never
                // fill the JPEG reader; only takePicture aims at the reader.
                captureRequestBuilder = camera.createCaptureRequest(templateType);
                captureRequestBuilder.addTarget(previewSurface);
                // Both surfaces are declared here because a request may only target surfaces its
                // session was created with.
                camera.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                        sessionCallback, backgroundHandler);
            } catch (CameraAccessException | RuntimeException e) {
                notifyError(e.getMessage());
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Resources are released, and the background thread quit, before the screen hears of
            // the disconnect.
            close();
            if (cameraCallback != null) {
                cameraCallback.onCameraDisconnected();
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            close();
            notifyError("Camera device error " + error);
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // Set on the background thread; onCameraReady is posted to the main thread so the
            // screen can start the preview from there.
            captureSession = session;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraCallback != null) {
                        cameraCallback.onCameraReady();
                    }
                }
            });
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            // captureSession stays null, so startPreview returns silently and takePicture reports
            // that the camera is not ready.
            notifyError("Camera session could not be configured");
        }
    };

    private final CameraCaptureSession.CaptureCallback previewCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            Face[] faces = result.get(android.hardware.camera2.CaptureResult.STATISTICS_FACES);
            if (cameraCallback != null) {
                cameraCallback.faceDetected(faces == null ? 0 : faces.length);
            }
        }
    };

    /**
     * Does nothing before the device opens; a running preview keeps its old request until
     * startPreview builds again.
     */
    public <T> void setCaptureSetting(CaptureRequest.Key<T> key, T value) {
        if (captureRequestBuilder != null) {
            captureRequestBuilder.set(key, value);
        }
    }

    public void startPreview() {
        if (captureSession == null || captureRequestBuilder == null) {
            return;
        }
        // Set on every start, so it overrides any face-detect mode given through
        // setCaptureSetting.
        captureRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
        try {
            // A new repeating request replaces any running one; each completed frame reports its
            // face count through previewCallback, with a result lacking face statistics counting
            // as zero.
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), previewCallback, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            notifyError(e.getMessage());
        }
    }

    public void stopPreview() {
        if (captureSession == null) {
            return;
        }
        try {
            captureSession.stopRepeating();
        } catch (CameraAccessException | IllegalStateException e) {
            notifyError(e.getMessage());
        }
    }

    /** A still capture into the JPEG reader; the image goes to onPicture. */
    public void takePicture() {
        if (cameraDevice == null || captureSession == null) {
            notifyError("Camera is not ready");
            return;
        }
        try {
            // A separate still-capture builder per shot leaves the preview request untouched; with
            // no capture callback, stills report no face counts.
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            captureSession.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            notifyError(e.getMessage());
        }
    }

    /**
     * Each member is nulled after closing, so close can run twice and a later open starts a fresh
     * thread; quitSafely still lets messages already queued run.
     */
    public void close() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    private void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("EZCam");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    /**
     * Runs on the thread that hit the failure; without a registered callback the message is
     * dropped.
     */
    private void notifyError(String message) {
        if (cameraCallback != null) {
            cameraCallback.onError(message);
        }
    }
}
