package de.talnolor.positioning

/** The app's location service, as the platform provides it (see PlatformKit.getLocationService). */
interface LocationService
