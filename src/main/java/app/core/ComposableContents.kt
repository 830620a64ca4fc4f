/*
 * Holds two untracked composable lambdas, built once from the text-field and label contents.
 */
package app.core

object ComposableContents {
    @JvmField
    val textFields: ComposableLambdaImpl = createLambda(365101659, TextFieldsContent, false)

    @JvmField
    val label: ComposableLambdaImpl = createLambda(686788844, LabelContent, false)
}
