package haf

/** A journey property: an item with an optional qualifier. */
class DefaultJourneyProperty<T>(val item: T, val qualifier: PropertyQualifier?)
