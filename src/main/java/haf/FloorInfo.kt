package haf

/** The floors of a location, given by its alternatives. */
class FloorInfo(val alternatives: List<LocationAlternative>)
