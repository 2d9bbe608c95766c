/*
 * Constant holder giving the crop screen's layout the name LayoutIds.CROP_ACTIVITY.
 */
package resources;

/**
 * Resource ids under the names the erase crop screen uses. Each field is an entry of the
 * generated R.
 */
public final class ResourceIds {
    public static final class LayoutIds {
        public static final int CROP_ACTIVITY = R.layout.activity_crop;
    }
}
