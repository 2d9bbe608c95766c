/*
 * Plain enum of the four transform tools, in panel order.
 */
package transform;

/**
 * The tools of the photo editor's transform panel.
 */
public enum TransformType {
    CROP,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL,
    ROTATE
}
