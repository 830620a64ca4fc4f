package haf

/** Statistics of a product, stored as JSON through Gson. */
class ProductStatistics
