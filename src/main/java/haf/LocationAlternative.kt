package haf

/** An alternative of a location, e.g. the same place on another floor. */
class LocationAlternative
