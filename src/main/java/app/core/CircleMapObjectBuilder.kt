/*
 * Builds a map circle from a circle component. It copies the component's stroke, fill, style
 * pattern, center and radius into CircleOptions, then adds the circle through the map wrapper's
 * delegate and stores the new Circle back on the component. Calls to remove and markInvalid are
 * passed straight to the component.
 */
package app.core

import android.content.Context
import android.os.RemoteException
import com.google.android.gms.maps.model.LatLng
import de.talnolor.maps.marker.MapShapeComponent

class CircleMapObjectBuilder(@JvmField val circle: CircleComponent) :
    MapObjectBuilder(circle) {
    public override val mapObjectComponent: MapShapeComponent
        get() = circle

    public override fun remove() {
        circle.remove()
    }

    public override fun markInvalid() {
        circle.markInvalid()
    }

    public override fun build(context: Context, map: MapWrapper) {
        val builder = CircleOptions()
        builder.strokeWidth = circle.strokeWidth
        builder.fillColor = circle.fillColor
        val style = circle.style

        // A null style leaves strokePattern unset, so no StyleConverter call is made.
        builder.strokePattern = style?.let { StyleConverter.toStrokePattern(it) }

        builder.strokeColor = circle.strokeColor
        builder.center = LatLng(circle.center.latitude(), circle.center.longitude())
        builder.radius = circle.radius

        try {
            // The local name shadows the property, so the new map Circle is stored on the
            // component through this.circle.
            val circle = Circle(map.delegate.addCircle(builder))
            this.circle.mapCircle = circle
        } catch (e: RemoteException) {
            throw MapRuntimeException(e)
        }
    }
}
