/*
 * Decides which promotional sale, if any, is running right now. It returns both the sale's display
 * settings and the time window that matched. A fixed list of seasonal sales is scanned first, in
 * list order. Only when none of their windows contains the current time is a limited offer built
 * from the stored first-run time and checked. Callers use getActiveSale for the theme and window,
 * or hasActiveSale for a yes/no answer. Nothing is cached, so every call reads the clock and
 * preferences afresh.
 */
package app.sale

import android.content.Context
import android.graphics.Color
import com.lanbenix.billing.R
import com.lanbenix.billing.ext.DateUtils
import app.prefs.AppPrefs

object SaleSchedule {
    /**
     * Order matters because getActiveSale returns the first sale whose window contains now, so
     * where windows overlap, the sale listed earlier wins. Each sale has two stages, the second
     * starting on the day the first ends, and the earlier stage is checked first.
     */
    private val sales: List<SaleStage> = listOf(
        // Black Friday Sale
        SaleStage(
            name = "Black Friday",
            stages = listOf(
                DateUtils.getStartTime(2024, 11, 18) to DateUtils.getEndTime(2024, 11, 25),
                DateUtils.getStartTime(2024, 11, 25) to DateUtils.getEndTime(2024, 12, 3)
            ),
            backgroundResId = R.drawable.bg_sale_black_friday,
            offImageResId = R.drawable.img_off_black_friday,
            buttonBuyBackgroundResId = R.drawable.bg_button_buy,
            closeButtonResId = R.drawable.ic_close_sale,
            timerDigitBackgroundResId = R.drawable.bg_timer_digit,
            mainTextColor = Color.WHITE,
            secondaryTextColor = Color.parseColor("#CDCED4"),
            backgroundRatio = 314 to 552,
            closeButtonVerticalBias = 0.14f,
            giftBoxResId = R.raw.gift_box
        ),
        // Christmas Sale
        SaleStage(
            name = "Christmas Sale",
            stages = listOf(
                DateUtils.getStartTime(2024, 12, 8) to DateUtils.getEndTime(2024, 12, 15),
                DateUtils.getStartTime(2024, 12, 15) to DateUtils.getEndTime(2024, 12, 25)
            ),
            backgroundResId = R.drawable.bg_sale_christmas,
            offImageResId = R.drawable.img_off_sale,
            buttonBuyBackgroundResId = R.drawable.bg_button_buy,
            closeButtonResId = R.drawable.ic_close_sale,
            timerDigitBackgroundResId = R.drawable.bg_timer_digit,
            mainTextColor = Color.WHITE,
            secondaryTextColor = Color.parseColor("#D7D7D7"),
            backgroundRatio = 322 to 552,
            closeButtonVerticalBias = 0.22f,
            giftBoxResId = R.raw.gift_box_christmas
        ),
        // New Year Sale
        SaleStage(
            name = "New Year Sale",
            stages = listOf(
                DateUtils.getStartTime(2024, 12, 26) to DateUtils.getEndTime(2024, 12, 28),
                DateUtils.getStartTime(2024, 12, 28) to DateUtils.getEndTime(2025, 1, 5)
            ),
            backgroundResId = R.drawable.bg_sale_new_year,
            offImageResId = R.drawable.img_off_new_year,
            buttonBuyBackgroundResId = R.drawable.bg_button_buy_new_year,
            closeButtonResId = R.drawable.ic_close_sale_new_year,
            timerDigitBackgroundResId = R.drawable.bg_timer_digit_new_year,
            mainTextColor = Color.parseColor("#CF4031"),
            secondaryTextColor = Color.parseColor("#908989"),
            backgroundRatio = 314 to 552,
            closeButtonVerticalBias = 0.14f,
            giftBoxResId = R.raw.gift_box
        )
    )

    /**
     * Built on each call rather than stored, because its single window starts at whatever
     * AppPrefs.getFirstTime returns. The length is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. That
     * product fits in Int before being added to the Long start, so a start of T gives the window
     * T..T+259,200,000.
     */
    private fun createLimitedTimeOffer(context: Context): SaleStage {
        val startTime = AppPrefs.getFirstTime(context)
        return SaleStage(
            name = "Limited Time Offer",
            stages = listOf(startTime to startTime + 3 * 24 * 60 * 60 * 1000),  // 3 days
            backgroundResId = R.drawable.bg_sale_limited_offer,
            offImageResId = R.drawable.img_off_sale,
            buttonBuyBackgroundResId = R.drawable.bg_button_buy,
            closeButtonResId = R.drawable.ic_close_sale,
            timerDigitBackgroundResId = R.drawable.bg_timer_digit,
            mainTextColor = Color.WHITE,
            secondaryTextColor = Color.parseColor("#CFADFF"),
            backgroundRatio = 314 to 552,
            closeButtonVerticalBias = 0.14f,
            giftBoxResId = R.raw.gift_box
        )
    }

    /**
     * Returns the matching sale together with the exact stage window, so the caller knows where
     * that window ends. When nothing matches, both halves are null; the shown paths never set just
     * one of them.
     */
    fun getActiveSale(
        context: Context
    ): Pair<SaleStage?, Pair<Long, Long>?> {
        val currentTime = System.currentTimeMillis()

        // Check each sale's stages for active windows
        for (sale in sales) {
            for (stage in sale.stages) {
                val (start, end) = stage
                // The range is inclusive, so a time exactly equal to start or end counts as inside
                // the window.
                if (currentTime in start..end) {
                    return sale to stage
                }
            }
        }

        // No active special sale; check fallback Limited Time Offer if applicable
        val limitedOffer = createLimitedTimeOffer(context)
        // Reached only when no seasonal stage matched, so the limited offer never takes precedence
        // over a running seasonal sale.
        for (stage in limitedOffer.stages) {
            val (start, end) = stage
            if (currentTime in start..end) {
                return limitedOffer to stage
            }
        }

        // No active sales/offers
        return null to null
    }

    /**
     * True means the sale screen has both a theme and a window to show.
     */
    fun hasActiveSale(context: Context): Boolean {
        val (sale, stage) = getActiveSale(context)
        return sale != null && stage != null
    }
}
