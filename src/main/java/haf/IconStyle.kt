package haf

/** The icon style of a product, stored as JSON through Gson. */
class IconStyle
