/*
 * Draws a clickable button and an outlined variant that delegates to it. Each function first packs
 * a three-bit slot per parameter into dirty, built from the changed and defaults masks. It then
 * either takes the skip path or fills in default shape, colors, elevation, border, padding and
 * interaction source. Button picks container and content colors by enabled state, resolves shadow
 * and tonal elevation, and hands everything to l69 inside ym0.a along with the content color and
 * the summed elevation. OutlinedButton only substitutes its own defaults and then calls Button
 * with defaults of 0. Both end by storing a restart lambda that calls the same function again with
 * bit 0 of changed set.
 */
package app.core

import androidx.compose.ui.Modifier

/**
 * The defaults parameter has one bit per parameter in declaration order: 1 onClick, 2 modifier, 4
 * enabled, 8 shape, 0x10 colors, 0x20 elevation, 0x40 border, 0x80 padding, 0x100 source and 0x200
 * content. A set bit makes the function use its own value for that parameter. The changed
 * parameter holds three bits per parameter starting at bit 1, plus bit 0, which is set on
 * restarts.
 */
fun Button(
  onClick: () -> Unit,
  modifier: Modifier?,
  enabled: Boolean,
  shape: ui8?,
  colors: c00?,
  elevation: k00?,
  border: ow?,
  contentPadding: v07?,
  interactionSource: oe6?,
  content: (p48, ll0, Int) -> Unit,
  parentComposer: ll0,
  changed: Int,
  defaults: Int,
) {
  var dirty = changed
  var isEnabled = enabled
  val composer = parentComposer.r(650121315)
  // Record which arguments differ from the previous composition
  if ((defaults and 1) != 0) {
    // When defaults bit 1 is set, the onClick slot becomes 6. Otherwise, if the caller left the
    // slot empty, it is 4 when composer.l(onClick) is true and 2 when it is false. The same
    // pattern repeats for each slot, shifted left by 3 bits per parameter.
    dirty = changed or 6
  } else if ((changed and 0xe) == 0) {
    dirty = (if (composer.l(onClick)) 4 else 2) or changed
  }
  val modifierDefault = defaults and 2
  if (modifierDefault != 0) {
    dirty = dirty or 0x30
  } else if ((changed and 0x70) == 0) {
    dirty = dirty or (if (composer.I(modifier)) 32 else 16)
  }
  val enabledDefault = defaults and 4
  if (enabledDefault != 0) {
    dirty = dirty or 0x180
  } else if ((changed and 0x380) == 0) {
    dirty = dirty or (if (composer.c(enabled)) 256 else 128)
  }
  if ((changed and 0x1c00) == 0) {
    // A defaulted shape always gets the lower mark of 1024 without consulting composer.I, because
    // its real value is only computed later from the composer. Colors and elevation follow the
    // same rule.
    dirty = dirty or (if ((defaults and 8) == 0 && composer.I(shape)) 2048 else 1024)
  }
  if ((changed and 0xe000) == 0) {
    dirty = dirty or (if ((defaults and 0x10) == 0 && composer.I(colors)) 16384 else 8192)
  }
  if ((changed and 0x70000) == 0) {
    dirty = dirty or (if ((defaults and 0x20) == 0 && composer.I(elevation)) 131072 else 65536)
  }
  val borderDefault = defaults and 0x40
  if (borderDefault != 0) {
    dirty = dirty or 0x180000
  } else if ((changed and 0x380000) == 0) {
    dirty = dirty or (if (composer.I(border)) 1048576 else 524288)
  }
  val paddingDefault = defaults and 0x80
  if (paddingDefault != 0) {
    dirty = dirty or 0xc00000
  } else if ((changed and 0x1c00000) == 0) {
    dirty = dirty or (if (composer.I(contentPadding)) 8388608 else 4194304)
  }
  val sourceDefault = defaults and 0x100
  if (sourceDefault != 0) {
    dirty = dirty or 0x6000000
  } else if ((changed and 0xe000000) == 0) {
    dirty = dirty or (if (composer.I(interactionSource)) 67108864 else 33554432)
  }
  if ((defaults and 0x200) != 0) {
    dirty = dirty or 805306368
  } else if ((changed and 0x70000000) == 0) {
    dirty = dirty or (if (composer.l(content)) 536870912 else 268435456)
  }
  val finalModifier: Modifier?
  val finalShape: ui8?
  val finalColors: c00?
  val finalElevation: k00?
  val finalBorder: ow?
  val finalPadding: v07?
  val finalSource: oe6?
  // Skip recomposition when no argument changed
  if ((0x5b6db6db and dirty) == 306783378 && composer.t()) {
    // Taking the incoming values as final lets the restart lambda below capture them even when
    // nothing is recomputed.
    composer.y()
    finalModifier = modifier
    finalShape = shape
    finalColors = colors
    finalElevation = elevation
    finalBorder = border
    finalPadding = contentPadding
    finalSource = interactionSource
  } else {
    composer.x0()
    // On a restart (bit 0 of changed set), unless composer.b0() is true, the values passed back in
    // are already resolved, so no defaults are recomputed.
    if ((changed and 1) != 0 && !composer.b0()) {
      composer.y()
      if ((defaults and 8) != 0) {
        // Whenever a slot's value comes from a composer-derived default, that slot is cleared to 0
        // in dirty. This keeps the earlier 1024, 8192 or 65536 mark from being forwarded as though
        // it described a caller-supplied value.
        dirty = dirty and 0x1c00.inv()
      }
      if ((defaults and 0x10) != 0) {
        dirty = dirty and 0xe000.inv()
      }
      if ((defaults and 0x20) != 0) {
        dirty = dirty and 0x70000.inv()
      }
      finalModifier = modifier
      finalShape = shape
      finalColors = colors
      finalElevation = elevation
      finalBorder = border
      finalPadding = contentPadding
      finalSource = interactionSource
    } else {
      // Modifier here is the empty companion modifier.
      finalModifier = if (modifierDefault != 0) Modifier else modifier
      if (enabledDefault != 0) {
        isEnabled = true
      }
      if ((defaults and 8) != 0) {
        composer.e(-1234923021)
        finalShape = lj8.a(mh2.b, composer)
        composer.U(false)
        dirty = dirty and 0x1c00.inv()
      } else {
        finalShape = shape
      }
      if ((defaults and 0x10) != 0) {
        composer.e(-339300779)
        // The c00 fields are read back below: a and c are chosen for the container and b and d for
        // the content, by enabled state. So this order is enabled container, enabled content,
        // disabled container (mh2.c with 0.12f) and disabled content (mh2.e with 0.38f).
        finalColors = c00(
          uf0.b(tf0.Primary, composer),
          uf0.b(mh2.h, composer),
          gf0.b(uf0.b(mh2.c, composer), 0.12f),
          gf0.b(uf0.b(mh2.e, composer), 0.38f),
        )
        composer.U(false)
        dirty = dirty and 0xe000.inv()
      } else {
        finalColors = colors
      }
      if ((defaults and 0x20) != 0) {
        composer.e(1827791191)
        finalElevation = k00(mh2.a, mh2.i, mh2.f, mh2.g, mh2.d)
        composer.U(false)
        dirty = dirty and 0x70000.inv()
      } else {
        finalElevation = elevation
      }
      // A defaulted border is null, so no border value reaches l69.
      finalBorder = if (borderDefault != 0) null else border
      finalPadding = if (paddingDefault != 0) e00.a else contentPadding
      if (sourceDefault != 0) {
        composer.e(-492369756)
        // The value from composer.e0() is reused unless it is the ll0.a.a sentinel. In that case a
        // new pe6 is created and passed to composer.L0 before the cast to oe6.
        var remembered = composer.e0()
        if (remembered === ll0.a.a) {
          remembered = pe6()
          composer.L0(remembered)
        }
        composer.U(false)
        finalSource = remembered as oe6
      } else {
        finalSource = interactionSource
      }
    }
    composer.V()
    // Colors must be non-null by this point. Passing null without defaults bit 0x10 throws a
    // NullPointerException.
    val buttonColors = finalColors!!
    composer.e(-754887434)
    // For example, with isEnabled false the container animates toward buttonColors.c and the
    // content toward buttonColors.d.
    val containerColorState = wf6.k(gf0(if (isEnabled) buttonColors.a else buttonColors.c), composer)
    composer.U(false)
    val containerColor = containerColorState.value.a
    composer.e(-360303250)
    val contentColorState = wf6.k(gf0(if (isEnabled) buttonColors.b else buttonColors.d), composer)
    composer.U(false)
    val contentColor = contentColorState.value.a
    composer.e(823569249)
    val shadowElevationState: tg?
    if (finalElevation == null) {
      shadowElevationState = null
    } else {
      // This repacks three slots into the low bits: enabled moves from bits 7-9 to bits 1-3,
      // interactionSource from bits 25-27 to bits 4-6, and elevation from bits 16-18 to bits 7-9.
      val elevationFlags = ((dirty shr 9) and 0x380) or (((dirty shr 21) and 0x70) or ((dirty shr 6) and 0xe))
      composer.e(-2045116089)
      shadowElevationState = finalElevation.a(
        isEnabled,
        finalSource,
        composer,
        (elevationFlags and 0x380) or ((elevationFlags and 0xe) or (elevationFlags and 0x70)),
      )
      composer.U(false)
    }
    composer.U(false)
    // A null elevation, or a null state or value, yields 0f, so the shadow disappears rather than
    // failing.
    val shadowElevation = shadowElevationState?.value?.b ?: 0f
    composer.e(823569344)
    var tonalElevationState: tg? = null
    if (finalElevation != null) {
      val elevationFlags = ((dirty shr 6) and 0xe) or ((dirty shr 21) and 0x70) or ((dirty shr 9) and 0x380)
      composer.e(-423890235)
      tonalElevationState = finalElevation.a(
        isEnabled,
        finalSource,
        composer,
        (elevationFlags and 0x380) or ((elevationFlags and 0xe) or (elevationFlags and 0x70)),
      )
      composer.U(false)
    }
    composer.U(false)
    val tonalElevation = tonalElevationState?.value?.b ?: 0f
    // This attaches SemanticsLambda to the resolved modifier, with false as the second argument.
    val semanticsModifier = kd8.b(finalModifier, false, SemanticsLambda)
    val contentFlags = dirty
    // The inner block takes its skip branch when innerChanged and 0xb equals 2. Otherwise it
    // provides contentColor again and wraps the caller's content with finalPadding in r00,
    // together with the full dirty flags.
    val surfaceContent = bj0.b(composer, 956488494) { innerComposer: ll0, innerChanged: Int ->
      if ((innerChanged and 0xb) == 2 && innerComposer.t()) {
        innerComposer.y()
      } else {
        ym0.a(
          arrayOf<ai7>(yz0.a_4.b(gf0(contentColor))),
          bj0.b(innerComposer, 1582292974, r00(finalPadding, content, contentFlags)),
          innerComposer,
          56,
        )
      }
    }
    composer.e(-789752804)
    // Elevation accumulated from enclosing surfaces plus this button's own
    val absoluteElevation = tonalElevation + composer.q(m69.a_4).b
    // The flags passed to l69 keep the onClick, enabled and shape slots in place. They move the
    // border slot from bits 19-21 to bits 25-27 (shl 6) and the interactionSource slot from bits
    // 25-27 to bits 28-30 (shl 3).
    ym0.a(
      arrayOf<ai7>(yz0.a_4.b(gf0(contentColor)), m69.a_4.b(os1(absoluteElevation))),
      bj0.b(
        composer,
        1279702876,
        l69(
          semanticsModifier,
          finalShape,
          containerColor,
          absoluteElevation,
          (dirty and 0xe) or (dirty and 0x380) or (dirty and 0x1c00) or ((dirty shl 6) and 0xe000000) or ((dirty shl 3) and 0x70000000),
          finalBorder,
          shadowElevation,
          finalSource,
          isEnabled,
          onClick,
          surfaceContent,
        ),
      ),
      composer,
      56,
    )
    composer.U(false)
  }
  val scope = composer.X()
  if (scope != null) {
    val restartEnabled = isEnabled
    // The lambda captures the resolved values rather than the raw parameters, and passes changed
    // or 1. This sends the next run into the branch that keeps the passed values.
    scope.d = { restartComposer: ll0, _: Int ->
      Button(
        onClick, finalModifier, restartEnabled, finalShape, finalColors, finalElevation, finalBorder,
        finalPadding, finalSource, content, restartComposer, js7.a(changed or 1), defaults,
      )
    }
  }
}

/**
 * This uses the same masks and slot layout as Button. Only the defaults differ. Elevation gets a
 * fixed default value here, while border is computed from the composer.
 */
fun OutlinedButton(
  onClick: () -> Unit,
  modifier: Modifier?,
  enabled: Boolean,
  shape: ui8?,
  colors: c00?,
  elevation: k00?,
  border: ow?,
  contentPadding: v07?,
  interactionSource: oe6?,
  content: (p48, ll0, Int) -> Unit,
  parentComposer: ll0,
  changed: Int,
  defaults: Int,
) {
  var dirty = changed
  var isEnabled = enabled
  val composer = parentComposer.r(-1694808287)
  // Record which arguments differ from the previous composition
  if ((defaults and 1) != 0) {
    dirty = changed or 6
  } else if ((changed and 0xe) == 0) {
    dirty = (if (composer.l(onClick)) 4 else 2) or changed
  }
  val modifierDefault = defaults and 2
  if (modifierDefault != 0) {
    dirty = dirty or 0x30
  } else if ((changed and 0x70) == 0) {
    dirty = dirty or (if (composer.I(modifier)) 32 else 16)
  }
  val enabledDefault = defaults and 4
  if (enabledDefault != 0) {
    dirty = dirty or 0x180
  } else if ((changed and 0x380) == 0) {
    dirty = dirty or (if (composer.c(enabled)) 256 else 128)
  }
  if ((changed and 0x1c00) == 0) {
    dirty = dirty or (if ((defaults and 8) == 0 && composer.I(shape)) 2048 else 1024)
  }
  if ((changed and 0xe000) == 0) {
    dirty = dirty or (if ((defaults and 0x10) == 0 && composer.I(colors)) 16384 else 8192)
  }
  val elevationDefault = defaults and 0x20
  // A defaulted elevation becomes null. Inside Button this makes both shadow and tonal elevation
  // 0f.
  if (elevationDefault != 0) {
    dirty = dirty or 0x30000
  } else if ((changed and 0x70000) == 0) {
    dirty = dirty or (if (composer.I(elevation)) 131072 else 65536)
  }
  if ((changed and 0x380000) == 0) {
    dirty = dirty or (if ((defaults and 0x40) == 0 && composer.I(border)) 1048576 else 524288)
  }
  val paddingDefault = defaults and 0x80
  if (paddingDefault != 0) {
    dirty = dirty or 0xc00000
  } else if ((changed and 0x1c00000) == 0) {
    dirty = dirty or (if (composer.I(contentPadding)) 8388608 else 4194304)
  }
  val sourceDefault = defaults and 0x100
  if (sourceDefault != 0) {
    dirty = dirty or 0x6000000
  } else if ((changed and 0xe000000) == 0) {
    dirty = dirty or (if (composer.I(interactionSource)) 67108864 else 33554432)
  }
  if ((defaults and 0x200) != 0) {
    dirty = dirty or 805306368
  } else if ((changed and 0x70000000) == 0) {
    dirty = dirty or (if (composer.l(content)) 536870912 else 268435456)
  }
  val finalModifier: Modifier?
  val finalShape: ui8?
  val finalColors: c00?
  val finalElevation: k00?
  val finalBorder: ow?
  val finalPadding: v07?
  val finalSource: oe6?
  // Skip recomposition when no argument changed
  if ((0x5b6db6db and dirty) == 306783378 && composer.t()) {
    composer.y()
    finalModifier = modifier
    finalShape = shape
    finalColors = colors
    finalElevation = elevation
    finalBorder = border
    finalPadding = contentPadding
    finalSource = interactionSource
  } else {
    composer.x0()
    if ((changed and 1) != 0 && !composer.b0()) {
      composer.y()
      if ((defaults and 8) != 0) {
        dirty = dirty and 0x1c00.inv()
      }
      if ((defaults and 0x10) != 0) {
        dirty = dirty and 0xe000.inv()
      }
      if ((defaults and 0x40) != 0) {
        dirty = dirty and 0x380000.inv()
      }
      finalModifier = modifier
      finalShape = shape
      finalColors = colors
      finalElevation = elevation
      finalBorder = border
      finalPadding = contentPadding
      finalSource = interactionSource
    } else {
      finalModifier = if (modifierDefault != 0) Modifier else modifier
      if (enabledDefault != 0) {
        isEnabled = true
      }
      if ((defaults and 8) != 0) {
        composer.e(-2045213065)
        // By default the shape is built from zi8.CornerFull.
        finalShape = lj8.a(zi8.CornerFull, composer)
        composer.U(false)
        dirty = dirty and 0x1c00.inv()
      } else {
        finalShape = shape
      }
      if ((defaults and 0x10) != 0) {
        composer.e(-1778526249)
        // The container is gf0.k both when enabled and when disabled. Content uses tf0.Primary
        // when enabled and tf0.OnSurface with 0.38f when disabled.
        val transparent = gf0.k
        finalColors = c00(
          transparent,
          uf0.b(tf0.Primary, composer),
          transparent,
          gf0.b(uf0.b(tf0.OnSurface, composer), 0.38f),
        )
        composer.U(false)
        dirty = dirty and 0xe000.inv()
      } else {
        finalColors = colors
      }
      finalElevation = if (elevationDefault != 0) null else elevation
      if ((defaults and 0x40) != 0) {
        composer.e(-563957672)
        // The default border takes its color from tf0.Outline. Its slot is then cleared like the
        // other composer-derived defaults.
        finalBorder = ow(zy6.a, xs8(uf0.b(tf0.Outline, composer)))
        composer.U(false)
        dirty = dirty and 0x380000.inv()
      } else {
        finalBorder = border
      }
      finalPadding = if (paddingDefault != 0) e00.a else contentPadding
      if (sourceDefault != 0) {
        composer.e(-492369756)
        var remembered = composer.e0()
        if (remembered === ll0.a.a) {
          remembered = pe6()
          composer.L0(remembered)
        }
        composer.U(false)
        finalSource = remembered as oe6
      } else {
        finalSource = interactionSource
      }
    }
    composer.V()
    // The combined masks keep every slot from bits 1-30 and drop bit 0. Passing 0 as defaults
    // makes Button use exactly the values resolved here.
    Button(
      onClick, finalModifier, isEnabled, finalShape, finalColors, finalElevation, finalBorder, finalPadding,
      finalSource, content, composer,
      (dirty and 0xe) or (dirty and 0x70) or (dirty and 0x380) or (dirty and 0x1c00) or (dirty and 0xe000) or
        (dirty and 0x70000) or (dirty and 0x380000) or (dirty and 0x1c00000) or (dirty and 0xe000000) or
        (dirty and 0x70000000),
      0,
    )
  }
  val scope = composer.X()
  if (scope != null) {
    val restartEnabled = isEnabled
    scope.d = { restartComposer: ll0, _: Int ->
      OutlinedButton(
        onClick, finalModifier, restartEnabled, finalShape, finalColors, finalElevation, finalBorder,
        finalPadding, finalSource, content, restartComposer, js7.a(changed or 1), defaults,
      )
    }
  }
}
