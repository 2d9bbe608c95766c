/*
 * Gates actions of MainActivity behind Android runtime permissions. Each entry point checks one
 * fixed permission array with PermissionUtils.hasSelfPermissions, then either calls the matching
 * MainActivity method at once or calls ActivityCompat.requestPermissions with its own request code
 * and returns. The activity must pass its permission result to onRequestPermissionsResult. That
 * method switches on the code and runs the action only when verifyPermissions accepts the grant
 * results. The four flows that take Uri arguments park a GrantableRequest in a static slot between
 * request and result; the other flows keep no state and act on the activity passed to the result
 * handler.
 */
package vn.dravatra.background.removebg;

import android.Manifest;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Requests the runtime permissions {@link MainActivity} needs and runs the
 * matching action of the activity once they are granted.
 */
final class MainActivityPermissions {

    /**
     * Each code is a case label in onRequestPermissionsResult and picks the action run after the
     * user answers, so the values must stay distinct. A duplicate would not compile, and a code
     * with no case falls to default and is dropped. Codes 0 to 3 are the flows that park a pending
     * request.
     */
    private static final int REQUEST_CODE_SAVE_URI_LIST = 0;
    private static final int REQUEST_CODE_SAVE_URI = 1;
    private static final int REQUEST_CODE_SAVE_ALT_URI = 2;
    private static final int REQUEST_CODE_SAVE_BATCH = 3;
    private static final int REQUEST_CODE_CAMERA_WRITE = 4;
    private static final int REQUEST_CODE_MEDIA_CAMERA = 5;
    private static final int REQUEST_CODE_READ_CAMERA = 6;
    /**
     * Codes 7 to 9 are the images flows and 10 to 12 the cut-outs flows, each group in read-write,
     * media, read order.
     */
    private static final int REQUEST_CODE_READ_WRITE = 7;
    private static final int REQUEST_CODE_READ = 8;
    private static final int REQUEST_CODE_MEDIA = 9;
    private static final int REQUEST_CODE_READ_WRITE_ALT = 10;
    private static final int REQUEST_CODE_MEDIA_ALT = 11;
    private static final int REQUEST_CODE_READ_ALT = 12;

    /**
     * Codes 13 to 15 are the paste-photo flows in the same read-write, media, read order.
     */
    private static final int REQUEST_CODE_READ_WRITE_SECOND = 13;
    private static final int REQUEST_CODE_MEDIA_SECOND = 14;
    private static final int REQUEST_CODE_READ_SECOND = 15;

    /**
     * Codes 16 to 18 are the pick-image flows; 19 is take-photo and 20 is the camera flow with
     * denial handling.
     */
    private static final int REQUEST_CODE_READ_WRITE_THIRD = 16;
    private static final int REQUEST_CODE_MEDIA_THIRD = 17;
    private static final int REQUEST_CODE_READ_THIRD = 18;
    private static final int REQUEST_CODE_TAKE_PHOTO = 19;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 20;


    /**
     * Static slots shared by every MainActivity instance, one per flow, each holding at most one
     * parked action. Calling the same entry point again before the result arrives replaces the
     * earlier request, so only the latest Uri or list runs. The result case for the slot's code
     * sets it back to null whether or not access was granted.
     */
    private static GrantableRequest pendingSaveUriList;
    private static GrantableRequest pendingSaveUri;
    private static GrantableRequest pendingSaveAltUri;
    private static GrantableRequest pendingSaveBatch;

    // ---- Permission sets ----
    private static final String[] SAVE_URI_LIST_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The four SAVE_* arrays hold the same single permission but are distinct objects, so each
     * flow's entry point, getter and repeated request all use that flow's own array.
     */
    private static final String[] SAVE_URI_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] SAVE_ALT_URI_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] SAVE_BATCH_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Same two permissions as TAKE_PHOTO_PERMISSIONS in the other order; verifyPermissions checks
     * every returned result, so the order does not change the outcome.
     */
    private static final String[] CAMERA_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Pairs the camera with READ_MEDIA_IMAGES for openFramesMediaPermission under code 5; the
     * read-storage pair below serves code 6.
     */
    private static final String[] MEDIA_CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA
    };
    private static final String[] READ_CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * READ_WRITE_ALT, READ_WRITE_SECOND and READ_WRITE_THIRD below have these same contents, as do
     * the matching MEDIA_* and READ_* sets, yet each flow keeps its own array.
     */
    private static final String[] READ_WRITE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] READ_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] MEDIA_PERMISSIONS = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES
    };
    private static final String[] READ_WRITE_ALT_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] MEDIA_ALT_PERMISSIONS = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES
    };
    private static final String[] READ_ALT_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] READ_WRITE_SECOND_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] MEDIA_SECOND_PERMISSIONS = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES
    };
    private static final String[] READ_SECOND_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final String[] READ_WRITE_THIRD_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] MEDIA_THIRD_PERMISSIONS = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES
    };
    private static final String[] READ_THIRD_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Requested under code 19 before takePhoto runs.
     */
    private static final String[] TAKE_PHOTO_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Also the set passed to shouldShowRequestPermissionRationale when code 20 comes back refused.
     */
    private static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };

    // Non-instantiable
    private MainActivityPermissions() {
    }

    /** Returns the save-uri-list permission set. */
    static String[] getSaveUriListPermissions() {
        // Returns the shared array itself, so writing into it alters every later request of this
        // flow. The requests' proceed() methods ask again through these getters.
        return SAVE_URI_LIST_PERMISSIONS;
    }

    /** Returns the save-uri permission set. */
    static String[] getSaveUriPermissions() {
        // Read by OpenCropPermissionRequest.proceed, so a repeated crop request asks for the same
        // array under code 1.
        return SAVE_URI_PERMISSIONS;
    }

    /** Returns the save-alt-uri permission set. */
    static String[] getSaveAltUriPermissions() {
        // Read by OpenPhotoEditorPermissionRequest.proceed for its repeated request under code 2.
        return SAVE_ALT_URI_PERMISSIONS;
    }

    /** Returns the save-batch permission set. */
    static String[] getSaveBatchPermissions() {
        // Read by OpenFreeStylePermissionRequest.proceed for its repeated request under code 3.
        return SAVE_BATCH_PERMISSIONS;
    }

    // ---- Per-flow entry points ----

    /** Opens the collage with the given images once write access is granted. */
    static void openCollageWithImagesWithPermissionCheck(@NonNull MainActivity activity, ArrayList<Uri> uris) {
        // When hasSelfPermissions accepts the set, the collage opens right away and nothing is stored.
        // Otherwise the action is parked in pendingSaveUriList until the result for code 0 comes
        // back.
        if (PermissionUtils.hasSelfPermissions(activity, SAVE_URI_LIST_PERMISSIONS)) {
            activity.openCollageWithImages(uris);
        } else {
            // Overwrites any collage request still waiting on code 0, so only these uris open when
            // access is granted.
            pendingSaveUriList = new OpenCollagePermissionRequest(activity, uris);
            // Returns before the user answers; the collage opens later, if at all, from the code 0
            // case of onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, SAVE_URI_LIST_PERMISSIONS, REQUEST_CODE_SAVE_URI_LIST);
        }
    }

    /** Opens the crop screen once write access is granted. */
    static void openCropWithPermissionCheck(@NonNull MainActivity activity, Uri uri) {
        // Same shape as the collage flow, with one Uri. Example: with write access already held,
        // openCrop(uri) runs synchronously and pendingSaveUri keeps whatever it held before.
        if (PermissionUtils.hasSelfPermissions(activity, SAVE_URI_PERMISSIONS)) {
            activity.openCrop(uri);
        } else {
            // A crop request made twice before the answer keeps only the second uri.
            pendingSaveUri = new OpenCropPermissionRequest(activity, uri);
            ActivityCompat.requestPermissions(activity, SAVE_URI_PERMISSIONS, REQUEST_CODE_SAVE_URI);
        }
    }

    /** Opens the photo editor once write access is granted. */
    static void openPhotoEditorWithPermissionCheck(@NonNull MainActivity activity, Uri uri) {
        if (PermissionUtils.hasSelfPermissions(activity, SAVE_ALT_URI_PERMISSIONS)) {
            activity.openPhotoEditor(uri);
        } else {
            // Parked under code 2; grant() later opens the editor with this uri.
            pendingSaveAltUri = new OpenPhotoEditorPermissionRequest(activity, uri);
            ActivityCompat.requestPermissions(activity, SAVE_ALT_URI_PERMISSIONS, REQUEST_CODE_SAVE_ALT_URI);
        }
    }

    /** Opens the free-style screen with the given images once write access is granted. */
    static void openFreeStyleWithImagesWithPermissionCheck(@NonNull MainActivity activity, ArrayList<Uri> uris) {
        if (PermissionUtils.hasSelfPermissions(activity, SAVE_BATCH_PERMISSIONS)) {
            activity.openFreeStyleWithImages(uris);
        } else {
            // Parked under code 3 until the result arrives.
            pendingSaveBatch = new OpenFreeStylePermissionRequest(activity, uris);
            ActivityCompat.requestPermissions(activity, SAVE_BATCH_PERMISSIONS, REQUEST_CODE_SAVE_BATCH);
        }
    }

    /** Camera with write storage access. */
    static void openFramesForPermissionWithPermissionCheck(@NonNull MainActivity activity) {
        // No request object is parked: the action takes no arguments, so the code 4 case calls
        // openFramesForPermission on the activity passed to onRequestPermissionsResult.
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_STORAGE_PERMISSIONS)) {
            activity.openFramesForPermission();
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_STORAGE_PERMISSIONS, REQUEST_CODE_CAMERA_WRITE);
        }
    }

    /** Camera with media images access. */
    static void openFramesMediaPermissionWithPermissionCheck(@NonNull MainActivity activity) {
        // Media-images variant; its result returns under code 5.
        if (PermissionUtils.hasSelfPermissions(activity, MEDIA_CAMERA_PERMISSIONS)) {
            activity.openFramesMediaPermission();
        } else {
            ActivityCompat.requestPermissions(activity, MEDIA_CAMERA_PERMISSIONS, REQUEST_CODE_MEDIA_CAMERA);
        }
    }

    /** Camera with read storage access. */
    static void openFramesStoragePermissionWithPermissionCheck(@NonNull MainActivity activity) {
        // Read-storage variant; its result returns under code 6.
        if (PermissionUtils.hasSelfPermissions(activity, READ_CAMERA_PERMISSIONS)) {
            activity.openFramesStoragePermission();
        } else {
            ActivityCompat.requestPermissions(activity, READ_CAMERA_PERMISSIONS, REQUEST_CODE_READ_CAMERA);
        }
    }

    /** Route the system permission-result callback. */
    static void onRequestPermissionsResult(@NonNull MainActivity activity, int requestCode, int[] grantResults) {
        // grantResults must be the array the system returned for requestCode. The switch only
        // decides which action to run, and verifyPermissions decides whether it runs.
        switch (requestCode) {
            case REQUEST_CODE_SAVE_URI:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Codes 0 to 3 copy their slot into a local and call grant() only when
                    // something is parked, so a result that finds an empty slot runs nothing.
                    GrantableRequest pending = pendingSaveUri;
                    // grant() acts on the activity captured when the request was parked, not on
                    // the activity argument of this method.
                    if (pending != null) pending.grant();
                }
                // Cleared on refusal too, so a denied crop drops its uri and a later grant under
                // code 1 cannot replay it.
                pendingSaveUri = null;
                break;
            case REQUEST_CODE_SAVE_ALT_URI:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    GrantableRequest pending = pendingSaveAltUri;
                    if (pending != null) pending.grant();
                }
                // Same clearing rule for the photo-editor slot.
                pendingSaveAltUri = null;
                break;
            case REQUEST_CODE_SAVE_BATCH:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    GrantableRequest pending = pendingSaveBatch;
                    if (pending != null) pending.grant();
                }
                pendingSaveBatch = null;
                break;
            case REQUEST_CODE_SAVE_URI_LIST:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    GrantableRequest pending = pendingSaveUriList;
                    if (pending != null) pending.grant();
                }
                // Same rule for the collage slot: cleared after every code 0 result.
                pendingSaveUriList = null;
                break;
            // Codes 4 to 19 call the activity argument directly when granted; a refusal does
            // nothing and leaves no state behind.
            case REQUEST_CODE_CAMERA_WRITE:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openFramesForPermission();
                break;
            case REQUEST_CODE_MEDIA_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openFramesMediaPermission();
                break;
            case REQUEST_CODE_READ_CAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openFramesStoragePermission();
                break;
            case REQUEST_CODE_READ_WRITE:
                // Code 7 runs openImagesWithAd, the same method its entry point calls when access
                // is already held.
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openImagesWithAd();
                break;
            case REQUEST_CODE_READ:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openImagesWithStoragePermission();
                break;
            case REQUEST_CODE_MEDIA:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openImagesWithMediaPermission();
                break;
            case REQUEST_CODE_READ_WRITE_ALT:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openCutOutsWithAd();
                break;
            case REQUEST_CODE_MEDIA_ALT:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openCutOutsWithMediaPermission();
                break;
            case REQUEST_CODE_READ_ALT:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openCutOutsWithStoragePermission();
                break;
            case REQUEST_CODE_READ_WRITE_SECOND:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openPastePhotoActivity();
                break;
            case REQUEST_CODE_MEDIA_SECOND:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openPastePhotoMediaPermission();
                break;
            case REQUEST_CODE_READ_SECOND:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.openPastePhotoStoragePermission();
                break;
            case REQUEST_CODE_READ_WRITE_THIRD:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.pickImageFromGallery();
                break;
            case REQUEST_CODE_MEDIA_THIRD:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.pickImageMediaPermission();
                break;
            case REQUEST_CODE_READ_THIRD:
                if (PermissionUtils.verifyPermissions(grantResults)) activity.pickImageStoragePermission();
                break;
            case REQUEST_CODE_TAKE_PHOTO:
                // Take-photo asks for both CAMERA and write access; one refused entry is enough to
                // skip takePhoto.
                if (PermissionUtils.verifyPermissions(grantResults)) activity.takePhoto();
                break;
            case REQUEST_CODE_CAMERA_PERMISSION:
                // Only this flow reports a refusal. shouldShowRequestPermissionRationale on CAMERA_PERMISSIONS decides the
                // handler: false leads to onCameraPermissionNeverAsk, true to
                // onCameraPermissionDenied.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.openCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                    activity.onCameraPermissionNeverAsk();
                } else {
                    activity.onCameraPermissionDenied();
                }
                break;
            // Any code outside 0 to 20 is ignored here.
            default:
                break;
        }
    }

    /**
     * The read, media and paste-photo entry points below share one shape. When hasSelfPermissions accepts the
     * set, they act at once. Otherwise they request it with the matching code and act in the
     * result case.
     */
    static void openImagesWithAdWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, READ_WRITE_PERMISSIONS)) {
            activity.openImagesWithAd();
        } else {
            ActivityCompat.requestPermissions(activity, READ_WRITE_PERMISSIONS, REQUEST_CODE_READ_WRITE);
        }
    }

    /**
     * Read-storage variant of the images flow; the result comes back under code 8.
     */
    static void openImagesWithStoragePermissionWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, READ_PERMISSIONS)) {
            activity.openImagesWithStoragePermission();
        } else {
            ActivityCompat.requestPermissions(activity, READ_PERMISSIONS, REQUEST_CODE_READ);
        }
    }

    /**
     * Media-images variant of the images flow, code 9.
     */
    static void openImagesWithMediaPermissionWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, MEDIA_PERMISSIONS)) {
            activity.openImagesWithMediaPermission();
        } else {
            ActivityCompat.requestPermissions(activity, MEDIA_PERMISSIONS, REQUEST_CODE_MEDIA);
        }
    }

    /**
     * Cut-outs flow needing read and write storage, code 10.
     */
    static void openCutOutsWithAdWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, READ_WRITE_ALT_PERMISSIONS)) {
            activity.openCutOutsWithAd();
        } else {
            ActivityCompat.requestPermissions(activity, READ_WRITE_ALT_PERMISSIONS, REQUEST_CODE_READ_WRITE_ALT);
        }
    }

    /**
     * Media-images variant of the cut-outs flow, code 11.
     */
    static void openCutOutsWithMediaPermissionWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, MEDIA_ALT_PERMISSIONS)) {
            activity.openCutOutsWithMediaPermission();
        } else {
            ActivityCompat.requestPermissions(activity, MEDIA_ALT_PERMISSIONS, REQUEST_CODE_MEDIA_ALT);
        }
    }

    /**
     * Read-storage variant of the cut-outs flow, code 12.
     */
    static void openCutOutsWithStoragePermissionWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, READ_ALT_PERMISSIONS)) {
            activity.openCutOutsWithStoragePermission();
        } else {
            ActivityCompat.requestPermissions(activity, READ_ALT_PERMISSIONS, REQUEST_CODE_READ_ALT);
        }
    }

    /**
     * Paste-photo flow needing read and write storage, code 13.
     */
    static void openPastePhotoActivityWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, READ_WRITE_SECOND_PERMISSIONS)) {
            activity.openPastePhotoActivity();
        } else {
            ActivityCompat.requestPermissions(activity, READ_WRITE_SECOND_PERMISSIONS, REQUEST_CODE_READ_WRITE_SECOND);
        }
    }

    /**
     * Media-images variant of the paste-photo flow, code 14.
     */
    static void openPastePhotoMediaPermissionWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, MEDIA_SECOND_PERMISSIONS)) {
            activity.openPastePhotoMediaPermission();
        } else {
            ActivityCompat.requestPermissions(activity, MEDIA_SECOND_PERMISSIONS, REQUEST_CODE_MEDIA_SECOND);
        }
    }

    /**
     * Read-storage variant of the paste-photo flow, code 15.
     */
    static void openPastePhotoStoragePermissionWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, READ_SECOND_PERMISSIONS)) {
            activity.openPastePhotoStoragePermission();
        } else {
            ActivityCompat.requestPermissions(activity, READ_SECOND_PERMISSIONS, REQUEST_CODE_READ_SECOND);
        }
    }

    /**
     * Gallery pick needing read and write storage, code 16.
     */
    static void pickImageFromGalleryWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, READ_WRITE_THIRD_PERMISSIONS)) {
            activity.pickImageFromGallery();
        } else {
            ActivityCompat.requestPermissions(activity, READ_WRITE_THIRD_PERMISSIONS, REQUEST_CODE_READ_WRITE_THIRD);
        }
    }

    /**
     * Media-images variant of the gallery pick, code 17.
     */
    static void pickImageMediaPermissionWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, MEDIA_THIRD_PERMISSIONS)) {
            activity.pickImageMediaPermission();
        } else {
            ActivityCompat.requestPermissions(activity, MEDIA_THIRD_PERMISSIONS, REQUEST_CODE_MEDIA_THIRD);
        }
    }

    /**
     * Read-storage variant of the gallery pick, code 18.
     */
    static void pickImageStoragePermissionWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, READ_THIRD_PERMISSIONS)) {
            activity.pickImageStoragePermission();
        } else {
            ActivityCompat.requestPermissions(activity, READ_THIRD_PERMISSIONS, REQUEST_CODE_READ_THIRD);
        }
    }

    /**
     * Asks for the camera and write storage together under code 19; hasSelfPermissions must accept
     * both before takePhoto runs at once.
     */
    static void takePhotoWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, TAKE_PHOTO_PERMISSIONS)) {
            activity.takePhoto();
        } else {
            ActivityCompat.requestPermissions(activity, TAKE_PHOTO_PERMISSIONS, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    /**
     * Camera-only flow under code 20, the one whose refusal reaches the activity through
     * onCameraPermissionNeverAsk or onCameraPermissionDenied.
     */
    static void openCameraWithPermissionCheck(@NonNull MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            activity.openCamera();
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CODE_CAMERA_PERMISSION);
        }
    }

    /**
     * Pending action for the collage flow. It holds the activity weakly so a parked callback does
     * not keep a finished activity alive, and every method does nothing once that instance has
     * been collected. The list is kept as passed, not copied, so the caller's later changes are
     * seen when grant() runs.
     */
    private static final class OpenCollagePermissionRequest implements GrantableRequest {
        private final WeakReference<MainActivity> activityRef;
        private final ArrayList<Uri> uris;

        /**
         * Private: only openCollageWithImagesWithPermissionCheck builds one, just before it
         * requests code 0.
         */
        private OpenCollagePermissionRequest(@NonNull MainActivity activity, ArrayList<Uri> uris) {
            this.activityRef = new WeakReference<>(activity);
            this.uris = uris;
        }

        /**
         * proceed() asks again with the same set and code, so its result lands in the same switch case.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, getSaveUriListPermissions(), REQUEST_CODE_SAVE_URI_LIST);
        }

        /**
         * grant() runs the deferred action. The result handler calls it only when verifyPermissions accepts the
         * grant results.
         */
        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            // Runs on the activity captured at construction, which may be a different instance
            // from the one onRequestPermissionsResult receives.
            activity.openCollageWithImages(uris);
        }

        /**
         * Empty body: calling cancel() leaves pendingSaveUriList set and the activity untouched;
         * only onRequestPermissionsResult clears the slot.
         */
        @Override
        public void cancel() { }
    }

    /**
     * Same pattern as OpenCollagePermissionRequest, for the crop flow under code 1.
     */
    private static final class OpenCropPermissionRequest implements GrantableRequest {
        private final WeakReference<MainActivity> activityRef;
        private final Uri uri;

        /**
         * Keeps the crop Uri as passed; grant() hands that same reference to openCrop.
         */
        private OpenCropPermissionRequest(@NonNull MainActivity activity, Uri uri) {
            this.activityRef = new WeakReference<>(activity);
            this.uri = uri;
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            // Asks again under code 1, so the answer is routed to the crop case of the result
            // switch.
            ActivityCompat.requestPermissions(activity, getSaveUriPermissions(), REQUEST_CODE_SAVE_URI);
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            // Skipped when the reference is null, so a collected activity leaves the crop
            // unopened.
            activity.openCrop(uri);
        }

        /**
         * Empty body, as in the collage request; the slot is cleared only by the result handler.
         */
        @Override
        public void cancel() { }
    }

    /**
     * Pending photo-editor action under code 2: a weak activity reference plus one Uri, with the
     * same proceed, grant and cancel behavior as the crop request.
     */
    private static final class OpenPhotoEditorPermissionRequest implements GrantableRequest {
        private final WeakReference<MainActivity> activityRef;
        private final Uri uri;

        private OpenPhotoEditorPermissionRequest(@NonNull MainActivity activity, Uri uri) {
            this.activityRef = new WeakReference<>(activity);
            this.uri = uri;
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            // Repeats the request under code 2 through the getter's shared array.
            ActivityCompat.requestPermissions(activity, getSaveAltUriPermissions(), REQUEST_CODE_SAVE_ALT_URI);
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            // Opens the editor with the Uri stored at construction.
            activity.openPhotoEditor(uri);
        }

        @Override
        public void cancel() { }
    }

    /**
     * Pending free-style action under code 3. Like the collage request, it stores the caller's
     * list object itself, so changes made before grant() are visible.
     */
    private static final class OpenFreeStylePermissionRequest implements GrantableRequest {
        private final WeakReference<MainActivity> activityRef;
        private final ArrayList<Uri> uris;

        private OpenFreeStylePermissionRequest(@NonNull MainActivity activity, ArrayList<Uri> uris) {
            this.activityRef = new WeakReference<>(activity);
            this.uris = uris;
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            // Repeats the request under code 3.
            ActivityCompat.requestPermissions(activity, getSaveBatchPermissions(), REQUEST_CODE_SAVE_BATCH);
        }

        @Override
        public void grant() {
            MainActivity activity = activityRef.get();
            if (activity == null) return;
            // Passes the stored list, which may be empty or changed since parking, straight to
            // openFreeStyleWithImages.
            activity.openFreeStyleWithImages(uris);
        }

        /**
         * Empty body; pendingSaveBatch is left for the result handler to clear.
         */
        @Override
        public void cancel() { }
    }
}
