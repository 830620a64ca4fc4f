package haf

/** An information text attached to a location. */
class Infotext
