package haf

/** A data grid of a location; type groups the grids, e.g. "OH" for opening hours, "S" for service. */
class DataGrid(val type: String)
