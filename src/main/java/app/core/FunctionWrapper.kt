/*
 * Adapts a lambda to xr6 so that it receives onChanged values. Equality and hash code follow the
 * wrapped function, so two wrappers of the same lambda compare equal.
 */
package app.core

import kotlin.jvm.internal.FunctionAdapter

class FunctionWrapper<T>(val function: (T) -> Unit) : xr6<T>, FunctionAdapter {

  override fun onChanged(t: T) {
    function(t)
  }

  override fun equals(other: Any?): Boolean {
    return if (other is xr6<*>) {
      // Equal only to another xr6 that also exposes a function delegate, compared by that
      // delegate.
      if (other !is FunctionAdapter)
        return false
      function == other.functionDelegate
    } else false
  }

  override fun hashCode(): Int {
    return function.hashCode()
  }

  override fun getFunctionDelegate(): Function<*> {
    return function
  }
}
