package ui

import android.widget.AbsListView

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold rows of its end.
 * Pages count from 0, the page loaded first; one request at a time: the next is asked for only
 * after the list has grown. A removal leaves the pages already shown as they are; reset (a
 * refresh) starts again from page 0.
 */
class EndlessScrollListener(private val visibleThreshold: Int,
                            private val onLoadMore: (page: Int, totalItemsCount: Int) -> Unit) : AbsListView.OnScrollListener {

    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = false

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (totalItemCount != previousTotalItemCount) {
            // A page came in; a removal only shrinks the list
            if (totalItemCount > previousTotalItemCount) {
                loading = false
            }
            previousTotalItemCount = totalItemCount
        }
        // Only a list longer than the screen is scrolled to its end
        if (!loading && visibleItemCount < totalItemCount &&
                firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true
            currentPage++
            onLoadMore(currentPage, totalItemCount)
        }
    }

    /** The list holds page 0 alone again. */
    fun reset() {
        currentPage = 0
        loading = false
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }
}
