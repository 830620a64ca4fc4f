/*
 * Invoked with a SelectedGroup, it sets the stored route point on that group.
 */
package app.core

class ApplyRoutePointLambda(
    val routePoint: LocationInput
) : Function1<SelectedGroup, Unit> {
    override fun invoke(it: SelectedGroup) {
        it.setRoutePoint(routePoint)
    }
}
