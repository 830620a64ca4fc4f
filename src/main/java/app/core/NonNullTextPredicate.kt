/*
 * Returns true for any non-null Text and false for null.
 */
package app.core

import de.talnolor.utils.Text

object NonNullTextPredicate : Function1<Text?, Boolean> {
    override fun invoke(it: Text?) = it != null
}
