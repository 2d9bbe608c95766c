/*
 * A scrollable panel of ratio labels inflated from a layout, which reports taps to a
 * RatioClickListener. It keeps one selected label: on each tap the old one turns black, the
 * matching listener method is called, and the new one takes the primary color. Custom is
 * highlighted when the view is built. Ratios are passed as written rather than reduced, so 6:4
 * goes out as 6 and 4.
 */
package vn.dravatra.background.removebg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cut.paste.background.changer.R;

public class CropRatioView extends ScrollView implements View.OnClickListener {
    private TextView textOriginal, textCustom, text1x1, text3x2, text4x3, text5x3, text5x4;
    private TextView text6x4, text6x5, text7x5, text14x11, text16x9, text16x10, text235x1, selectedText;
    /**
     * Receives every tap; while it is null, clicks are ignored entirely.
     */
    private RatioClickListener ratioListener;

    public CropRatioView(Context context) {
        super(context);
        initView(context);
    }

    public CropRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CropRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_crop_rate, this, true);
        }
        // findViews must follow inflation because the ids live in the inflated layout, and
        // setClickListeners then needs every label to have been found.
        findViews();
        setClickListeners();
        // Custom starts selected, which matches the free-form mode CropActivity sets in onCreate.
        selectedText = textCustom;
        selectedText.setTextColor(getResources().getColor(com.darsh.multipleimageselect.R.color.colorPrimary));
    }

    private void findViews() {
        textOriginal = findViewById(R.id.tvOriginal);
        textCustom = findViewById(R.id.tvCustom);
        text1x1 = findViewById(R.id.tv1_1);
        text3x2 = findViewById(R.id.tv3_2);
        text4x3 = findViewById(R.id.tv4_3);
        text5x3 = findViewById(R.id.tv5_3);
        text5x4 = findViewById(R.id.tv5_4);
        text6x4 = findViewById(R.id.tv6_4);
        text6x5 = findViewById(R.id.tv6_5);
        text7x5 = findViewById(R.id.tv7_5);
        text14x11 = findViewById(R.id.tv14_11);
        text16x9 = findViewById(R.id.tv16_9);
        text16x10 = findViewById(R.id.tv16_10);
        text235x1 = findViewById(R.id.tv235_1);
    }

    private void setClickListeners() {
        textOriginal.setOnClickListener(this);
        textCustom.setOnClickListener(this);
        text1x1.setOnClickListener(this);
        text3x2.setOnClickListener(this);
        text4x3.setOnClickListener(this);
        text5x3.setOnClickListener(this);
        text5x4.setOnClickListener(this);
        text6x4.setOnClickListener(this);
        text6x5.setOnClickListener(this);
        text7x5.setOnClickListener(this);
        text14x11.setOnClickListener(this);
        text16x9.setOnClickListener(this);
        text16x10.setOnClickListener(this);
        text235x1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, the highlight does not change either.
        if (ratioListener != null) {
            if (selectedText != null) {
                selectedText.setTextColor(getResources().getColor(android.R.color.black));
            }
            // An id not listed below leaves selectedText as it was, so the previous label, just
            // turned black, is colored primary again.
            switch (v.getId()) {
                case R.id.tvOriginal:
                    ratioListener.onOriginalRatioSelected();
                    selectedText = textOriginal;
                    break;
                case R.id.tvCustom:
                    ratioListener.onCustomRatioSelected();
                    selectedText = textCustom;
                    break;
                case R.id.tv1_1:
                    ratioListener.onRatioSelected(1, 1);
                    selectedText = text1x1;
                    break;
                case R.id.tv3_2:
                    ratioListener.onRatioSelected(3, 2);
                    selectedText = text3x2;
                    break;
                case R.id.tv4_3:
                    ratioListener.onRatioSelected(4, 3);
                    selectedText = text4x3;
                    break;
                case R.id.tv5_3:
                    ratioListener.onRatioSelected(5, 3);
                    selectedText = text5x3;
                    break;
                case R.id.tv5_4:
                    ratioListener.onRatioSelected(5, 4);
                    selectedText = text5x4;
                    break;
                case R.id.tv6_4:
                    ratioListener.onRatioSelected(6, 4);
                    selectedText = text6x4;
                    break;
                case R.id.tv6_5:
                    ratioListener.onRatioSelected(6, 5);
                    selectedText = text6x5;
                    break;
                case R.id.tv7_5:
                    ratioListener.onRatioSelected(7, 5);
                    selectedText = text7x5;
                    break;
                case R.id.tv14_11:
                    ratioListener.onRatioSelected(14, 11);
                    selectedText = text14x11;
                    break;
                case R.id.tv16_9:
                    ratioListener.onRatioSelected(16, 9);
                    selectedText = text16x9;
                    break;
                case R.id.tv16_10:
                    ratioListener.onRatioSelected(16, 10);
                    selectedText = text16x10;
                    break;
                case R.id.tv235_1:
                    // The 2.35:1 label is sent as 235 to 100, because the listener takes whole
                    // numbers.
                    ratioListener.onRatioSelected(235, 100);
                    selectedText = text235x1;
                    break;
            }
            selectedText.setTextColor(getResources().getColor(com.darsh.multipleimageselect.R.color.colorPrimary));
        }
    }

    public void setOnRatioClickListener(RatioClickListener listener) {
        this.ratioListener = listener;
    }

    /**
     * CropActivity treats original as the image's own ratio, custom as a free-form window, and any
     * other choice as a fixed width to height ratio.
     */
    public interface RatioClickListener {
        void onOriginalRatioSelected();

        void onCustomRatioSelected();

        void onRatioSelected(int widthRatio, int heightRatio);
    }
}
