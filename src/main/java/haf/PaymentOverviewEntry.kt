package haf

import de.talnolor.booking.service.InvoiceGroupPaymentOverviewDto

/** One period of the payment overview. */
class PaymentOverviewEntry(val overview: InvoiceGroupPaymentOverviewDto)
