/*
 * Singleton lambda, used as the semantics block in Button, that calls yd8.e(receiver, 0).
 */
package app.core

object SemanticsLambda: (be8) -> Unit {
  override fun invoke(receiver: be8) {
    yd8.e(receiver, 0)
  }
}
