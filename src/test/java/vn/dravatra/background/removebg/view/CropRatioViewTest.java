/*
 * A Robolectric test that builds a CropRatioView on the test application, clicks every ratio label
 * in turn and checks both the reported callbacks and the highlight colours. Each click appends one
 * string to reported through the listener, so the expected list must follow the order of ids
 * exactly.
 */
package vn.dravatra.background.removebg.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import com.cut.paste.background.changer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropRatioViewTest {

    @Test
    public void reportsEachLabelsRatioAndHighlightsIt() {
        Context context = RuntimeEnvironment.getApplication();
        CropRatioView view = new CropRatioView(context);
        List<String> reported = new ArrayList<>();
        view.setOnRatioClickListener(new CropRatioView.RatioClickListener() {
            public void onOriginalRatioSelected() { reported.add("original"); }
            public void onCustomRatioSelected() { reported.add("custom"); }
            public void onRatioSelected(int w, int h) { reported.add(w + ":" + h); }
        });
        int[] ids = {R.id.tvOriginal, R.id.tvCustom, R.id.tv1_1, R.id.tv3_2, R.id.tv4_3, R.id.tv5_3, R.id.tv5_4,
                R.id.tv6_4, R.id.tv6_5, R.id.tv7_5, R.id.tv14_11, R.id.tv16_9, R.id.tv16_10, R.id.tv235_1};
        for (int id : ids) {
            view.findViewById(id).performClick();
        }
        // The tv235_1 label reports 235 by 100, so the ratio stays in whole numbers.
        assertEquals(List.of("original", "custom", "1:1", "3:2", "4:3", "5:3", "5:4", "6:4", "6:5", "7:5",
                "14:11", "16:9", "16:10", "235:100"), reported);

        int primary = context.getColor(R.color.colorPrimary);
        int black = context.getColor(android.R.color.black);
        // Only the last label clicked, tv235_1, should be in colorPrimary. An earlier one such as
        // tv16_9 must be back to black, so each click takes the highlight off the previous choice.
        assertEquals(primary, ((TextView) view.findViewById(R.id.tv235_1)).getCurrentTextColor());
        assertEquals(black, ((TextView) view.findViewById(R.id.tv16_9)).getCurrentTextColor());
    }
}
