// Stand-in for the map renderer: a plain area in one colour that names the shown map mode and layers.
package de.talnolor.map

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class MapRendererStandIn(context: Context) : TextView(context) {
    init {
        setBackgroundColor(Color.rgb(0xD8, 0xE8, 0xD0))
        setTextColor(Color.rgb(0x30, 0x40, 0x30))
        gravity = Gravity.CENTER
        show("", emptyList())
    }

    fun show(mapMode: String, layers: List<String>) {
        text = (listOf("Map: $mapMode") + layers).joinToString("\n")
    }
}
