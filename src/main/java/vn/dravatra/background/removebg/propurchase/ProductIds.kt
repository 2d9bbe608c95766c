package vn.dravatra.background.removebg.propurchase

/**
 * Object chứa các product ID.
 */
object ProductIds {
    // Hằng số chứa product ID cho sản phẩm đăng ký weekly.
    const val WEEKLY_PRODUCT_ID = "premium_weekly"

    // Hằng số chứa product ID cho sản phẩm đăng ký yearly.
    const val YEARLY_PRODUCT_ID = "premium_yearly"

    // Hằng số chứa product ID cho sản phẩm mua một lần.
    const val ONE_TIME_PRODUCT_ID = "product_one_time"
}
