/*
 * Draws progress indicators with Compose. showSizedIndicator chooses a determinate or an
 * indeterminate indicator from a nullable progress and a size, recording argument state in a dirty
 * bitmask. showIndicatorDemo keeps a remembered progress state, animates it, and lays out a button
 * and a row of two indicators. Both functions end by storing a lambda on the scope from X(), so a
 * later call re-enters the same function with the captured arguments. The button's click handler
 * changes the state, and its animated value drives the second indicator.
 */
package app.core

import kotlin.jvm.internal.Lambda

/**
 * Shows a determinate indicator for [index], or an indeterminate one when it is `null`, at [size].
 * Bit 0 of [defaults] marks [index] as defaulted, bit 1 marks [size].
 */
fun showSizedIndicator(index: Float?, size: Float, composer: ll0, changed: Int, defaults: Int) {
    // dirty packs per-argument flags: bits 0x0e belong to index and bits 0x70 to size.
    var dirty = changed
    val restartComposer = composer.r(1643036088)
    val indexDefault = defaults and 1
    var progress: Float?
    if (indexDefault != 0) {
        // A defaulted index sets both of its flag bits, 6.
        dirty = changed or 6
        progress = index
    } else if ((changed and 0xe) == 0) {
        progress = index
        // Runs only when the caller left the index bits empty; the index slot then gets 4 or 2
        // depending on I(index).
        dirty = (if (restartComposer.I(index)) 4 else 2) or changed
    } else {
        progress = index
    }
    if ((defaults and 2) != 0) {
        // A defaulted size sets 0x30; otherwise the size slot gets 32 or 16 depending on g(size).
        dirty = dirty or 0x30
    } else if ((changed and 0x70) == 0) {
        dirty = dirty or if (restartComposer.g(size)) 32 else 16
    }
    if ((dirty and 0x5b) == 18 && restartComposer.t()) {
        restartComposer.y()
    } else {
        if (indexDefault != 0) {
            // A defaulted index always draws the indeterminate branch, whatever value was passed.
            progress = null
        }
        restartComposer.e(1003801869)
        val themeKey = cr6.a
        val colorScheme = (restartComposer.q(themeKey) as fk1).a
        restartComposer.U(false)
        val color = colorScheme.g.e
        restartComposer.e(1003801869)
        val trackScheme = (restartComposer.q(themeKey) as fk1).a
        restartComposer.U(false)
        val trackColor = trackScheme.g.f.a
        val modifier = androidx.compose.ui.e.a.c
        if (progress != null) {
            restartComposer.e(528453700)
            val sizedModifier = androidx.compose.foundation.layout.e.m(modifier, size)
            // Only the index bits of dirty (and 0xe) are passed on to xg7.a.
            xg7.a(progress, sizedModifier, color, 0.0f, trackColor, 0, restartComposer, dirty and 0xe, 40)
            restartComposer.U(false)
        } else {
            restartComposer.e(528453870)
            xg7.b(androidx.compose.foundation.layout.e.m(modifier, size), color, 0.0f, trackColor, 0, restartComposer, 0, 20)
            restartComposer.U(false)
        }
    }
    // Re-runs this function when the scope is recomposed
    val scope = restartComposer.X()
    if (scope != null) {
        // Captures progress, which is null once the index is defaulted, so the re-run keeps the
        // same choice.
        val restartIndex = progress
        scope.d = object : Lambda<Any?>(2), mu2 {
            override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
                val nextComposer = composerArg as ll0
                // The original changed and defaults are reused, with bit 0 of changed set.
                showSizedIndicator(restartIndex, size, nextComposer, js7.a(changed or 1), defaults)
                return d1a.a
            }
        }
    }
}

/**
 * Shows a button that steps a progress value by 0.1 and a row with an indeterminate and an animated indicator.
 */
fun showIndicatorDemo(composer: ll0, changed: Int) {
    val restartComposer = composer.r(-821983808)
    // With changed 0, a true t() skips the whole body.
    if (changed == 0 && restartComposer.t()) {
        restartComposer.y()
    } else {
        restartComposer.e(2030492826)
        var remembered = restartComposer.e0()
        val empty = ll0.a.a
        // The state is created only when the remembered slot compares identical to ll0.a.a, so
        // later calls reuse the same state.
        if (remembered === empty) {
            // The progress starts at 0.1.
            remembered = ze7.g(0.1f)
            restartComposer.L0(remembered)
        }
        val progressState = remembered as me6
        restartComposer.U(false)
        // The animated value follows progressState.b() and is read by the second indicator in the
        // row.
        val animatedProgress = hf.a(progressState.b(), vg7.c, "", restartComposer, 3072, 20)
        val columnModifier = androidx.compose.foundation.layout.e.r(androidx.compose.foundation.layout.e.t())
        restartComposer.e(-483455358)
        val columnPolicy = qg0.a(qk.b, l7.a.h, restartComposer)
        restartComposer.e(-1323940314)
        val keyHash = hl0.d(restartComposer)
        val localMap = restartComposer.P()
        val nodeFactory = kl0.a.b
        val materializer = n95.b(columnModifier)
        // When the check fails, hl0.e() runs and the function throws instead of emitting the
        // column.
        if (restartComposer.a !is kk) {
            hl0.e()
            throw NullPointerException()
        }
        restartComposer.s()
        if (restartComposer.M) {
            restartComposer.n(nodeFactory)
        } else {
            restartComposer.C()
        }
        v2a.d(restartComposer, columnPolicy, kl0.a.f)
        v2a.d(restartComposer, localMap, kl0.a.e)
        val setKeyHash = kl0.a.i
        // keyHash is written when M is true or when the stored value differs.
        if (restartComposer.M || restartComposer.e0() != keyHash) {
            fp4.a(keyHash, restartComposer, keyHash, setKeyHash)
        }
        materializer.invoke(ep4.a(restartComposer, "composer", restartComposer), restartComposer, 0)
        restartComposer.e(2058660585)
        restartComposer.e(1597480087)
        var onClick = restartComposer.e0()
        if (onClick === empty) {
            // Steps the progress by 0.1 and wraps back to 0 once it reaches 1
            onClick = object : Lambda<Any?>(0), wt2 {
                override fun invoke(): Any? {
                    // 0.1f is not exact in binary, so after ten steps the sum may land just above
                    // or just below 1, and this test decides whether one more step comes before
                    // the reset.
                    if (progressState.b() < 1.0f) {
                        progressState.o(progressState.b() + 0.1f)
                    } else {
                        progressState.o(0.0f)
                    }
                    return d1a.a
                }
            }
            restartComposer.L0(onClick)
        }
        val onClickAction = onClick as wt2
        restartComposer.U(false)
        m00.b(onClickAction, null, false, null, null, null, null, null, null, zk0.a, restartComposer, 805306374, 510)
        val rowContent = object : Lambda<Any?>(2), mu2 {
            override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
                val rowComposer = composerArg as ll0
                // 0xb masks bits 0, 1 and 3; a value of 2 with a true t() skips the row body.
                if (((changedArg as Number).toInt() and 0xb) == 2 && rowComposer.t()) {
                    rowComposer.y()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.d.e(androidx.compose.ui.e.a.c, 3f)
                    val spacing = qk.g(10f)
                    rowComposer.e(693286680)
                    val rowPolicy = n48.a(spacing, l7.a.f, rowComposer)
                    rowComposer.e(-1323940314)
                    val rowKeyHash = hl0.d(rowComposer)
                    val rowLocalMap = rowComposer.B()
                    val rowNodeFactory = kl0.a.b
                    val rowMaterializer = n95.b(rowModifier)
                    if (rowComposer.v() !is kk) {
                        hl0.e()
                        throw NullPointerException()
                    }
                    rowComposer.s()
                    if (rowComposer.m()) {
                        rowComposer.n(rowNodeFactory)
                    } else {
                        rowComposer.C()
                    }
                    v2a.d(rowComposer, rowPolicy, kl0.a.f)
                    v2a.d(rowComposer, rowLocalMap, kl0.a.e)
                    val setRowKeyHash = kl0.a.i
                    if (rowComposer.m() || rowComposer.f() != rowKeyHash) {
                        it8.a(rowKeyHash, rowComposer, rowKeyHash, setRowKeyHash)
                    }
                    o00.b(0, rowMaterializer, ht8.a(rowComposer, "composer", rowComposer), rowComposer, 2058660585)
                    // null with defaults 1 gives the indeterminate indicator at 50; changed 48
                    // sets the size bits 0x30.
                    showSizedIndicator(null, 50f, rowComposer, 48, 1)
                    // Passes the animated value with defaults 0, so the determinate indicator is
                    // drawn at 80.
                    showSizedIndicator((animatedProgress.value as Number).toFloat(), 80f, rowComposer, 48, 0)
                    rowComposer.G()
                    rowComposer.H()
                    rowComposer.G()
                    rowComposer.G()
                }
                return d1a.a
            }
        }
        qn6.d(bj0.b(restartComposer, -2028694413, rowContent), restartComposer, 6)
        restartComposer.U(false)
        restartComposer.U(true)
        restartComposer.U(false)
        restartComposer.U(false)
    }
    // Re-runs this function when the scope is recomposed
    val scope = restartComposer.X()
    if (scope != null) {
        scope.d = object : Lambda<Any?>(2), mu2 {
            override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
                val nextComposer = composerArg as ll0
                showIndicatorDemo(nextComposer, js7.a(changed or 1))
                return d1a.a
            }
        }
    }
}
