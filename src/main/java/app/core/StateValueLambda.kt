package app.core

/**
 * Action that wraps the state's current packedValue in a new PackedValue on each call.
 */
class StateValueLambda(val state: ComposeState<PackedValue>)  : Action0 {
    override fun invoke(): Any {
        return PackedValue(state.value.packedValue)
    }
}
