package com.solvenor.catcamera.collage.straight;

import com.xiaopo.flying.puzzle.b_2.a_2;

/**
 * Eighteen fixed arrangements, chosen by the inherited type field. Each case runs a fixed sequence
 * of w/y calls.
 */
public class MixedStraightLayout extends StraightLayout {
    public MixedStraightLayout(int theme) {
        super(theme);
    }

    /**
     * Must equal the number of switch cases (0 to 17). Raising it without adding cases sends the
     * extra indices to the default branch.
     */
    @Override
    public int getLayoutCount() {
        return 18;
    }

    @Override
    public void applyLayout() {
        switch (type) {
            case 0:
                y(0, 3, a_2.HORIZONTAL);
                break;
            case 1:
                y(0, 3, a_2.VERTICAL);
                break;
            // Cases 2 and 4 make the same two calls in opposite order, so the order of the calls
            // is what tells them apart.
            case 2:
                w(0, a_2.HORIZONTAL, 1f / 2f);
                w(0, a_2.VERTICAL, 1f / 2f);
                break;
            case 3:
                w(0, a_2.HORIZONTAL, 1f / 2f);
                w(1, a_2.VERTICAL, 1f / 2f);
                break;
            case 4:
                w(0, a_2.VERTICAL, 1f / 2f);
                w(0, a_2.HORIZONTAL, 1f / 2f);
                break;
            case 5:
                w(0, a_2.VERTICAL, 1f / 2f);
                w(1, a_2.HORIZONTAL, 1f / 2f);
                break;
            case 6:
                // 1f / 3f * 2f is two thirds, about 0.667.
                w(0, a_2.VERTICAL, 1f / 3f * 2f);
                w(1, a_2.HORIZONTAL, 1f / 2f);
                break;
            case 7:
                w(0, a_2.VERTICAL, 1f / 3f);
                w(0, a_2.HORIZONTAL, 1f / 2f);
                break;
            case 8:
                w(0, a_2.HORIZONTAL, 1f / 3f * 2f);
                w(1, a_2.VERTICAL, 1f / 2f);
                break;
            case 9:
                w(0, a_2.HORIZONTAL, 1f / 3f);
                w(0, a_2.VERTICAL, 1f / 2f);
                break;
            case 10:
                w(0, a_2.HORIZONTAL, 1f / 2f);
                w(0, a_2.VERTICAL, 1f / 3f);
                break;
            case 11:
                w(0, a_2.HORIZONTAL, 1f / 2f);
                w(0, a_2.VERTICAL, 1f / 3f * 2f);
                break;
            case 12:
                w(0, a_2.HORIZONTAL, 1f / 2f);
                w(1, a_2.VERTICAL, 1f / 3f);
                break;
            case 13:
                w(0, a_2.HORIZONTAL, 1f / 2f);
                w(0, a_2.VERTICAL, 1f / 3f * 2f);
                break;
            case 14:
                w(0, a_2.VERTICAL, 1f / 2f);
                w(1, a_2.HORIZONTAL, 1f / 3f * 2f);
                break;
            case 15:
                w(0, a_2.VERTICAL, 1f / 2f);
                w(0, a_2.HORIZONTAL, 1f / 3f);
                break;
            case 16:
                w(0, a_2.VERTICAL, 1f / 2f);
                w(0, a_2.HORIZONTAL, 1f / 3f * 2f);
                break;
            case 17:
                w(0, a_2.VERTICAL, 1f / 2f);
                w(1, a_2.HORIZONTAL, 1f / 3f);
                break;
            // An unknown type reuses the case 0 arrangement rather than failing.
            default:
                y(0, 3, a_2.HORIZONTAL);
                break;
        }
    }
}
