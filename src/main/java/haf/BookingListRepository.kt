/*
 * Loads the booking and payment lists page by page for Paging. BookingListRepository pairs each
 * order with its usage to get status and price. RepositoryPagingSource turns a repository's load
 * function into pages keyed by item offset. The two factories create a fresh source for every
 * refresh.
 */
package haf

import androidx.paging.PagingSource
import androidx.paging.PagingState
import de.talnolor.booking.service.BookingService
import de.talnolor.utils.Result

/**
 * The customer's orders page by page, each with the status and price of its usage.
 */
class BookingListRepository(private val service: BookingService) {
    /**
     * Makes two service calls: the orders of the page, then the usages of those orders.
     */
    suspend fun load(page: Int, size: Int): Result<ListPage<Triple<OrderWrapper, BookingStatus, PriceInfo>>> {
        // A failed order call is returned as it is; as a Result<Nothing> it fits the return type.
        val orders = when (val result = service.getBookingList(page, size)) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }
        // If the usage call fails, the orders are still listed, each with status UNKNOWN and a
        // price built from null. Orders without an id are left out of the usage request.
        val usages = service.getUsagesOfBookings(orders.items.mapNotNull { it.id }).get()?.usages.orEmpty()
        return Result.Success(ListPage(orders.items.map { order ->
            val usage = usages.find { it.orderId() == order.id }
            Triple(OrderWrapper(order), BookingStatus.from(usage), PriceInfo(usage?.descriptor()?.price))
        }, orders.page.totalElements))
    }
}

/** The payment overview page by page, one entry per invoice period. */
class PaymentListRepository(private val service: BookingService) {
    /**
     * Any failure passes through unchanged; a success maps each payment item to one overview
     * entry.
     */
    suspend fun load(page: Int, size: Int): Result<ListPage<PaymentOverviewEntry>> =
        when (val result = service.getPaymentList(page, size)) {
            is Result.Success -> Result.Success(ListPage(result.data.items.map(::PaymentOverviewEntry), result.data.page.totalElements))
            is Result.Failure -> result
        }
}

/** One page of a list and the size of the whole list. */
class ListPage<T>(val items: List<T>, val totalElements: Long)

/**
 * Pages a repository's list; the key is the offset of the page's first item, so that the larger
 * first load and the later ones ask the server for whole pages.
 */
class RepositoryPagingSource<T : Any>(private val load: suspend (page: Int, size: Int) -> Result<ListPage<T>>) : PagingSource<Int, T>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        // A null key is the first load, which starts at offset 0.
        val offset = params.key ?: 0
        // Paging's first load asks for three page sizes by default. With a page size of 20, the
        // first call asks for page 0 of size 60 and the next key is 60. The next call asks for
        // page 60 / 20 = 3 of size 20, which holds items 60 to 79.
        return when (val result = load(offset / params.loadSize, params.loadSize)) {
            is Result.Failure -> LoadResult.Error(result.exception)
            is Result.Success -> {
                val next = offset + result.data.items.size
                // Only forward paging is supported. Loading stops on an empty page or once the
                // offset reaches the total, for example 60 + 20 = 80 of 80 items.
                LoadResult.Page(result.data.items, null, if (result.data.items.isNotEmpty() && next < result.data.totalElements) next else null)
            }
        }
    }

    /**
     * Without a refresh key, a refresh starts again from offset 0.
     */
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null
}

/**
 * Paging calls invoke for each new source, since a source that has been invalidated cannot be
 * reused.
 */
class BookingPagingSourceFactory(private val repository: BookingListRepository) : () -> PagingSource<Int, Triple<OrderWrapper, BookingStatus, PriceInfo>> {
    override fun invoke() = RepositoryPagingSource(repository::load)
}

class PaymentPagingSourceFactory(private val repository: PaymentListRepository) : () -> PagingSource<Int, PaymentOverviewEntry> {
    override fun invoke() = RepositoryPagingSource(repository::load)
}
