package haf

/** Qualifies where a journey property applies. */
class PropertyQualifier
