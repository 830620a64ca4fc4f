package haf

/** An attribute of a location, held in its JourneyPropertyList. */
class Attribute
