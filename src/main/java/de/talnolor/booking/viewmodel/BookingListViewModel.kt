/*
 * Supplies paged lists of bookings and payment overview entries to the UI. Both repositories wrap
 * the same service passed in, and each request function builds a new Pager whose flow is cached in
 * viewModelScope.
 */
package de.talnolor.booking.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import de.talnolor.booking.service.BookingService
import haf.BookingListRepository
import haf.BookingPagingSourceFactory
import haf.BookingStatus
import haf.OrderWrapper
import haf.PaymentListRepository
import haf.PaymentOverviewEntry
import haf.PaymentPagingSourceFactory
import haf.PriceInfo
import kotlinx.coroutines.flow.Flow

class BookingListViewModel(
    service: BookingService,
) : ViewModel() {

    private val bookingListRepository = BookingListRepository(service)
    private val paymentListRepository = PaymentListRepository(service)

    /**
     * Each call creates a separate Pager and cache. Collectors that share one returned flow reuse
     * its loaded pages, and those pages are dropped when the ViewModel is cleared.
     */
    fun requestBookingList(): Flow<PagingData<Triple<OrderWrapper, BookingStatus, PriceInfo>>> =
        Pager(
            config = PagingConfig(
                pageSize = 10,
                enablePlaceholders = false,
            ),
            pagingSourceFactory = BookingPagingSourceFactory(bookingListRepository)
        ).flow.cachedIn(viewModelScope)

    /**
     * Pages hold five entries. With placeholders off, the list grows only as pages arrive.
     */
    fun requestPaymentOverviewList(): Flow<PagingData<PaymentOverviewEntry>> =
        Pager(
            config = PagingConfig(
                pageSize = 5,
                enablePlaceholders = false,
            ), pagingSourceFactory = PaymentPagingSourceFactory(paymentListRepository)
        ).flow.cachedIn(viewModelScope)

}
