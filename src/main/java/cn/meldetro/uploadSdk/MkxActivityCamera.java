/*
 * Runs a full-screen landscape camera screen that takes a photo, shows it for review, and on
 * confirmation saves it, adds a location entry and queues it for upload. onCreate wires the
 * window's views and helper controllers; the base camera activity then calls configureParameters,
 * onPreviewStarted, onShutter and onPictureTaken as the camera advances. The shutter button works
 * in two phases selected by photoTaken: the first press starts focus and capture, and the second
 * press confirms the bitmap that onPictureTaken stored in currentBitmap. Cancel, back and a
 * confirmed shot in single-shot mode all close through closeCamera.
 */
package cn.meldetro.uploadSdk;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import cn.meldetro.ctrl.module.RqUploadLocation;
import cn.meldetro.mix.AutoCaptureTask;
import cn.meldetro.mix.BaseCameraActivity;
import cn.meldetro.mix.ByteImageSource;
import cn.meldetro.mix.CameraConfigurator;
import cn.meldetro.mix.CameraController;
import cn.meldetro.mix.CameraHandle;
import cn.meldetro.mix.CameraOverlay;
import cn.meldetro.mix.CameraWindow;
import cn.meldetro.mix.FlashRemover;
import cn.meldetro.mix.FocusCallback;
import cn.meldetro.mix.LightController;
import cn.meldetro.mix.LightSensorListener;
import cn.meldetro.mix.MkxApp;
import cn.meldetro.mix.ModuleHub;
import cn.meldetro.mix.ViewAnimator;

public final class MkxActivityCamera extends BaseCameraActivity implements View.OnClickListener, LightSensorListener, FocusCallback
{
    private CameraConfigurator  cameraConfigurator;
    private CameraController    cameraController;
    public ImageView            previewView;
    private LightController     lightController;
    private CameraOverlay       overlayHelper;
    public CameraWindow         drWindow;
    private SurfaceView         surfaceView;

    private View        shutterButton;
    private View        retakeButton;
    private View        cancelButton;

    /**
     * Card id from the DEL_CARD extra; when non-null, confirming a shot closes the camera instead
     * of resetting it for another shot.
     */
    private String  delCardId = null;

    /**
     * Bitmap shown in previewView and saved on confirmation; onPictureTaken recycles the previous
     * one before replacing it, so only one capture is held at a time.
     */
    public Bitmap               currentBitmap = null;
    /**
     * Counts confirmed shots whose save returned a non-null card id.
     */
    public int                  uploadCount = 0;
    /**
     * True from onPictureTaken until the next confirm or retake; it decides whether the shutter
     * button captures or confirms.
     */
    private boolean         photoTaken   = false;


    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        drWindow = new CameraWindow(this);
        setContentView(drWindow.getContentView());
        mSurfaceView = drWindow.getSurfaceView();
        // Registers this activity as the holder's callback so it hears when the surface is
        // created, changed or destroyed.
        mSurfaceView.getHolder().addCallback(this);
        // Push buffers are needed for camera preview on older Android versions; newer versions
        // ignore this setting.
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        shutterButton = drWindow.getShutterButton();
        cancelButton = drWindow.getCancelButton();
        retakeButton = drWindow.getRetakeButton();
        surfaceView = drWindow.getSurfaceView();
        previewView = drWindow.getPreviewView();
        delCardId = getIntent().getStringExtra("DEL_CARD");
        lightController = new LightController(this, 2);
        lightController.setEnabled(false);
        overlayHelper = new CameraOverlay(this);
        cameraConfigurator = new CameraConfigurator(this);
        cameraController = new CameraController(this);
        shutterButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);

        // Each time the screen opens, location updates start and the upload queue is unpaused.
        ModuleHub modules = hApp.modules;
        modules.locationModule.start();
        modules.uploadModule.setPaused(false);
    }

    @Override
    protected final void onDestroy()
    {
        // Releases the window's resources before the base class's onDestroy runs.
        drWindow.release();
        super.onDestroy();
    }

    @Override
    protected final void configureParameters(CameraHandle camera)
    {
        // Each setting is applied in its own read-modify-write cycle: a null parameter set skips
        // only that step, and each later step re-reads what the earlier ones wrote. The flash ends
        // in the off state.
        Camera.Parameters parameters = camera.getParameters();
        if (parameters != null)
        {
            parameters.setFlashMode("on");
            camera.setParameters(parameters);
        }
        Camera.Parameters parameters1 = camera.getParameters();
        if (parameters1 != null)
        {
            parameters1.setFlashMode("off");
            camera.setParameters(parameters1);
        }
        Camera.Parameters parameters2 = camera.getParameters();
        if (parameters2 != null)
        {
            parameters2.setPictureFormat(ImageFormat.JPEG);
            camera.setParameters(parameters2);
        }
        Camera.Parameters parameters3 = camera.getParameters();
        if (parameters3 != null)
        {
            // The preview size is picked against the current display's pixel size, measured while
            // the activity is locked to landscape.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            cameraConfigurator.setPreviewSize(parameters3, dm.widthPixels, dm.heightPixels);
            camera.setParameters(parameters3);
        }
        Camera.Parameters parameters4 = camera.getParameters();
        if (parameters4 != null)
        {
            // Macro mode focuses on subjects close to the lens.
            parameters4.setFocusMode("macro");
            camera.setParameters(parameters4);
        }
    }

    @Override
    protected final void onPreviewStarted()
    {
        cameraController.resume();
    }

    @Override
    public final void onClick(View view)
    {
        if (view.equals(shutterButton))
        {
            // Second press: confirms the photo stored by onPictureTaken.
            if (photoTaken)
            {
                if (currentBitmap != null)
                {
                    // Saves the bitmap and returns its card id; a null id means nothing is
                    // recorded or queued, but the screen still resets or closes below.
                    String cardId = MkxApp.saveCardImage(hApp, currentBitmap);
                    // Capture time in whole seconds since the epoch, shared by the location entry
                    // and the upload.
                    long time = System.currentTimeMillis() / 1000l;
                    if (cardId != null)
                    {
                        ModuleHub modules = hApp.modules;
                        if (!TextUtils.isEmpty(cardId))
                        {
                            // 追加一条名片的拍摄记录
                            RqUploadLocation location = new RqUploadLocation();
                            location.carduuid = cardId;
                            location.time = time;
                            // Grows the cached location array by one and keeps earlier entries in
                            // order: three cached entries become an array of four with the new
                            // entry at index 3, and a null cache starts a one-element array.
                            RqUploadLocation[] oldLocations = modules.locationCache.locations;
                            RqUploadLocation[] locations;
                            if (oldLocations != null)
                            {
                                locations = new RqUploadLocation[oldLocations.length + 1];
                                System.arraycopy(oldLocations, 0, locations, 0, oldLocations.length);
                            } else
                            {
                                locations = new RqUploadLocation[1];
                            }
                            locations[locations.length - 1] = location;
                            modules.locationCache.locations = locations;
                        }
                        MkxApp.queueUpload(hApp, cardId, time);
                        ++uploadCount;
                    }
                }
                // With a DEL_CARD id the screen is single-shot and closes; otherwise the review
                // state and buttons reset for the next capture.
                if (delCardId != null)
                {
                    closeCamera();
                } else
                {
                    photoTaken = false;
                    overlayHelper.setCaptured(false);
                    overlayHelper.updateButtons(false, false);
                }
            } else
            {
                // First press: hides cancel and starts a capture only when both checked flags of
                // the camera state are true; if either is false, the press does nothing more.
                cancelButton.setVisibility(View.INVISIBLE);
                boolean ready = muDestroyCamera.state.flags[2];
                boolean previewing = muDestroyCamera.state.flags[1];
                if (ready && previewing)
                {
                    camSound.play();
                    // Capture is switched off so further presses cannot start another one;
                    // autofocus then leads to onFocused, which posts the capture task.
                    muDestroyCamera.setCaptureEnabled(false);
                    moduleAutoFocus.start();
                }
            }
        } else
        if (view.equals(retakeButton))
        {
            // Retake acts only after a photo is taken; it leaves review mode but keeps
            // currentBitmap until the next capture replaces it.
            if (photoTaken)
            {
                photoTaken = false;
                overlayHelper.setCaptured(false);
                overlayHelper.updateButtons(false, true);
            }
        } else
        if (view.equals(cancelButton))
        {
            closeCamera();
        }
    }


    @Override
    public final void onBackPressed()
    {
        // Back goes through closeCamera instead of the default finish, so the surface and
        // controller shut down the same way as on cancel.
        closeCamera();
    }

    @Override
    protected final void onShutter()
    {
        // Shows a shutter flash: a full-screen white view is added over the overlay container and
        // its alpha is animated by an animation set.
        CameraOverlay overlay = overlayHelper;
        View flashView = new View(overlay.context);
        flashView.setBackgroundColor(Color.WHITE);
        overlay.container.addView(flashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.01F);
        AlphaAnimation animation1 = new AlphaAnimation(1.0F, 100.0F);
        AlphaAnimation animation2 = new AlphaAnimation(1.0F, 0.01F);
        animation.setDuration(0L);
        animation1.setDuration(100L);
        animation2.setDuration(200L);
        animation.setStartOffset(0L);
        animation.setStartOffset(1L);
        animation.setStartOffset(250L);
        set.addAnimation(animation);
        set.addAnimation(animation1);
        set.addAnimation(animation2);
        ViewAnimator animator = new ViewAnimator(true).prepare(flashView, set, set);
        // FlashRemover is the animation's listener and is given the overlay and the flash view.
        animator.listener = new FlashRemover(overlay, flashView);
        animator.start();
    }

    @Override
    protected final void onPictureTaken(byte data[])
    {
        // The review state is set before decoding, so the buttons switch even when data is null.
        photoTaken = true;
        overlayHelper.setCaptured(true);
        overlayHelper.updateButtons(true, false);
        // Size limit for the fitted image: 1280 pixels on Wi-Fi and 1024 on any other network
        // type.
        int uploadPixel = MkxApp.getNetworkType(hApp.context) != ConnectivityManager.TYPE_WIFI ? 1024 : 1280;
        // Requests a collection before the large decoded bitmap is allocated.
        System.gc();
        Bitmap bitmap;
        if (data != null)
        {
            int length = data.length;
            ByteImageSource source = new ByteImageSource(data, 0, length, (byte) 0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the JPEG's dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            ByteImageSource.decode(source, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            if (uploadPixel <= 0 && uploadPixel <= 0)
            {
                options1.inSampleSize = 1;
            } else if (uploadPixel <= 0)
            {
                options1.inSampleSize = outHeight / uploadPixel;
            } else if (uploadPixel <= 0)
            {
                options1.inSampleSize = outWidth / uploadPixel;
            } else
            {
                // Whole-number sample factor taken from the larger ratio: a 4000x3000 JPEG at 1280
                // gives max(3000/1280, 4000/1280) = max(2, 3) = 3. An image smaller than
                // uploadPixel gives 0, which is raised to 1 below.
                options1.inSampleSize = Math.max(outHeight / uploadPixel, outWidth / uploadPixel);
            }
            if (options1.inSampleSize <= 0)
                options1.inSampleSize = 1;
            bitmap = ByteImageSource.decode(source, options1);
            int outWidth1 = options1.outWidth;
            int outHeight1 = options1.outHeight;
            // Fits the decoded bitmap inside an uploadPixel square with its aspect ratio kept, by
            // using the smaller ratio on both axes. A 2000x1500 decode at 1280 gives min(0.64,
            // 0.853) = 0.64, or 1280x960; a smaller decode such as 800x600 is enlarged by 1.6 to
            // the same size. A decode without dimensions skips scaling.
            if (outWidth1 > 0 && outHeight1 > 0)
            {
                float scaleX = (float) uploadPixel / outWidth1;
                float scaleY = (float) uploadPixel / outHeight1;
                if (uploadPixel <= 0 && uploadPixel <= 0)
                {
                    scaleX = 1.0F;
                    scaleY = 1.0F;
                } else if (uploadPixel <= 0)
                {
                    scaleX = scaleY;
                } else if (uploadPixel <= 0)
                {
                    scaleY = scaleX;
                } else
                {
                    scaleX = Math.min(scaleX, scaleY);
                    scaleY = scaleX;
                }
                if (scaleX != 1.0F || scaleY != 1.0F || 0.0F != 0.0F)
                {
                    Matrix matrix = new Matrix();
                    matrix.setScale(scaleX, scaleY);
                    if (0.0F != 0.0F)
                        matrix.postRotate(0.0F);
                    // Filtered scaling builds a new bitmap; the source is recycled only when a
                    // different object comes back.
                    Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, outWidth1, outHeight1, matrix, true);
                    if (scaled != bitmap)
                        bitmap.recycle();
                    bitmap = scaled;
                }
            }
        } else
        {
            bitmap = null;
        }
        // The new bitmap is shown before the old one is recycled, so the view never draws a
        // recycled bitmap; a null data array clears the preview and currentBitmap.
        previewView.setImageBitmap(bitmap);
        recycleIfPresent(currentBitmap);
        currentBitmap = bitmap;
    }

    @Override
    public final void onLowLight()
    {
        lightController.setState(1, true);
    }

    @Override
    protected final void onCaptureStarted()
    {
        lightController.setState(0, true);
    }

    @Override
    public final void onFocused(boolean flag)
    {
        // Only a successful focus posts the capture to the UI thread; after a failed focus nothing
        // is captured here.
        if (flag)
            runOnUiThread(new AutoCaptureTask(this));
    }

    private void closeCamera()
    {
        // Hides the preview surface first, then shuts down the controller and lets the base class
        // finish the camera.
        surfaceView.setVisibility(View.GONE);
        cameraController.finish(this);
        finishCamera();
    }

    /**
     * Public entry point to the null-checked recycle, for use outside this class.
     */
    public static void recycleBitmap(Bitmap bitmap)
    {
        recycleIfPresent(bitmap);
    }

    private static void recycleIfPresent(Bitmap bitmap)
    {
        if (bitmap != null)
            bitmap.recycle();

    }
}
