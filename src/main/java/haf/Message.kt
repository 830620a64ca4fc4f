package haf

/** A message attached to a location. */
class Message
