/*
 * Holds everything the sale screen needs for one promotion. That is its name, its windows as
 * start-to-end millisecond pairs compared against System.currentTimeMillis, and the drawables,
 * colours and layout numbers that theme it.
 */
package app.sale

data class SaleStage(
    val name: String,
    val stages: List<Pair<Long, Long>>,
    val backgroundResId: Int,
    val offImageResId: Int,
    val buttonBuyBackgroundResId: Int,
    val closeButtonResId: Int,
    val timerDigitBackgroundResId: Int,
    val mainTextColor: Int,
    val secondaryTextColor: Int,
    val backgroundRatio: Pair<Int, Int>,
    val closeButtonVerticalBias: Float,
    val giftBoxResId: Int
)
