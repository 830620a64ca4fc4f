// Stand-in for the map renderer: a plain area in one colour that names the shown map mode, place and layers.
package de.talnolor.map

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class MapRendererStandIn(context: Context) : TextView(context) {
    init {
        setBackgroundColor(Color.rgb(0xD8, 0xE8, 0xD0))
        setTextColor(Color.rgb(0x30, 0x40, 0x30))
        // at the top, where the options sheet does not cover the text
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        setPadding(0, 48, 0, 0)
        show("", emptyList())
    }

    fun show(mapMode: String, layers: List<String>, place: String? = null) {
        text = (listOfNotNull("Map: $mapMode", place) + layers).joinToString("\n")
    }
}
