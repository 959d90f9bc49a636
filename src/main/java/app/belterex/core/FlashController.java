/*
 * Controls the camera torch for alerts and is shared through getInstance. On API 23 and later it
 * switches torches by camera id through CameraManager, using the first two ids as primary and
 * secondary. Older devices open the legacy Camera once and change its flash parameter.
 * startBlinking and blink read timing from AppSettings and hand the work to BlinkLoop or
 * BlinkRepeat threads, which call setTorch; turnOff clears the shared flashing flag and turns off
 * every torch.
 */
package app.belterex.core;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

public class FlashController {
    /**
     * Overwritten by every getInstance call. The blink runners and the timing lookups read it, so
     * getInstance must run before they do.
     */
    public static Context appContext;
    public static FlashController instance = null;
    public CameraManager cameraManager;
    public Camera camera;
    public Camera.Parameters cameraParams;
    /**
     * Read by the BlinkLoop thread and cleared by turnOff on another thread; volatile makes the
     * change visible to the loop.
     */
    public volatile boolean flashing;
    /**
     * First id from getCameraIdList, or null if the lookup threw.
     */
    public String primaryCameraId;
    /**
     * Second id. It stays null on a device with one camera, because indexing past the end throws
     * inside the constructor's try block.
     */
    public String secondaryCameraId;

    /**
     * Mode 1 switches both cameras, mode 2 only the secondary and mode 3 only the primary. Any
     * other mode does nothing on API 23 and later, and a null id is skipped. Below API 23 the mode
     * is ignored and the single legacy camera is used.
     */
    public final void setTorch(int mode, boolean enabled) throws CameraAccessException {
        String cameraId;
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            switch (mode) {
                case 1:
                    if (enabled) {
                        if (this.primaryCameraId != null) {
                            this.cameraManager.setTorchMode(this.primaryCameraId, true);
                        }
                        if (this.secondaryCameraId == null) {
                            return;
                        }
                        this.cameraManager.setTorchMode(this.secondaryCameraId, true);
                        return;
                    }
                    // Turning off in mode 1 switches off the primary here and the secondary
                    // through the shared call after the switch.
                    if (this.primaryCameraId == null) {
                        cameraId = this.secondaryCameraId;
                    } else {
                        this.cameraManager.setTorchMode(this.primaryCameraId, false);
                        cameraId = this.secondaryCameraId;
                    }
                    if (cameraId == null) {
                        return;
                    }
                    break;
                case 2:
                    if (enabled) {
                        if (this.secondaryCameraId == null) {
                            return;
                        }
                        this.cameraManager.setTorchMode(this.secondaryCameraId, true);
                        return;
                    }
                    cameraId = this.secondaryCameraId;
                    if (cameraId == null) {
                        return;
                    } else {
                        break;
                    }
                case 3:
                    if (enabled) {
                        if (this.primaryCameraId == null) {
                            return;
                        }
                        this.cameraManager.setTorchMode(this.primaryCameraId, true);
                        return;
                    }
                    cameraId = this.primaryCameraId;
                    if (cameraId == null) {
                        return;
                    } else {
                        break;
                    }
                default:
                    return;
            }
            // Shared off path for modes 1 to 3, reached only with a non-null cameraId.
            this.cameraManager.setTorchMode(cameraId, false);
            return;
        }
        // Needs camera and cameraParams from the constructor. If Camera.open failed, both are
        // null and nothing is lit.
        if (this.camera == null) {
            return;
        }
        if (enabled) {
            this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            this.camera.setParameters(this.cameraParams);
        } else {
            this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            this.camera.setParameters(this.cameraParams);
        }
    }

    /**
     * The first call builds the instance with its context; later calls only replace appContext.
     */
    public static FlashController getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new FlashController(context);
        }
        return instance;
    }

    /**
     * On API 23 and later it returns right after looking up the ids, so camera stays null; below
     * that level it opens the default camera.
     */
    public FlashController(Context context) {
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                this.primaryCameraId = this.cameraManager.getCameraIdList()[0];
                this.secondaryCameraId = this.cameraManager.getCameraIdList()[1];
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // A failed open is logged and camera stays null, so setTorch and turnOff do nothing.
        if (this.camera == null) {
            try {
                this.camera = Camera.open();
                this.cameraParams = this.camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets flashing before the thread starts, so the loop's first check sees true; turnOff stops
     * it.
     */
    public void startBlinking() throws CameraAccessException, InterruptedException {
        int onDuration = AppSettings.getSeekValue(appContext, "on_seek");
        int offDuration = AppSettings.getSeekValue(appContext, "off_seek");
        this.flashing = true;
        new Thread(new BlinkLoop(this, onDuration, offDuration)).start();
    }

    /**
     * Starts a BlinkRepeat of countBlink cycles and leaves flashing unchanged.
     */
    public void blink(int countBlink) throws CameraAccessException, InterruptedException {
        int onDuration = AppSettings.getSeekValue(appContext, "on_seek");
        int offDuration = AppSettings.getSeekValue(appContext, "off_seek");

        new Thread(new BlinkRepeat(this, countBlink, onDuration, offDuration)).start();
    }

    /**
     * Clears flashing first, so a running BlinkLoop stops after its current cycle, then turns off
     * every known torch. Below API 23 it also stops the camera preview.
     */
    public void turnOff() {
        this.flashing = false;
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            try {
                if (this.secondaryCameraId != null) {
                    this.cameraManager.setTorchMode(this.secondaryCameraId, false);
                }
                if (this.primaryCameraId != null) {
                    this.cameraManager.setTorchMode(this.primaryCameraId, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (this.camera == null) {
            return;
        }
        this.cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        this.camera.setParameters(this.cameraParams);
        this.camera.stopPreview();
        if (this.camera != null || VERSION.SDK_INT > VERSION_CODES.M) {
            return;
        }
        this.camera.release();
    }
}
