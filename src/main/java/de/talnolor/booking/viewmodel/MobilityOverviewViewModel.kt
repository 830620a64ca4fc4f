/*
 * An empty ViewModel subclass built from a BookingService that adds no members of its own.
 */
package de.talnolor.booking.viewmodel

import androidx.lifecycle.ViewModel

import de.talnolor.booking.service.BookingService

class MobilityOverviewViewModel(service: BookingService) : ViewModel()
