/*
 * Compose hero banners: HeroBanner puts its content in a plain Box, while HeroBannerWithBackground
 * pads the same content from the top over a HeroBackground. HeroBackground picks a fill color by
 * variant and, for IMAGE, draws a header picture beneath its content. Banner content runs with a
 * new HeroBannerScopeImpl as receiver.
 */
package app.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.e
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.talnolor.android.nxtcomponents.R

@Composable
fun HeroBanner(
    modifier: Modifier = Modifier,
    content: @Composable HeroBannerScope.() -> Unit
) {
    Box(
        modifier = e.d(modifier)
    ) {
        HeroBannerScopeImpl().content()
    }
}

@Composable
fun HeroBannerWithBackground(
    variant: HeroBackgroundVariant,
    content: @Composable HeroBannerScope.() -> Unit
) {
    HeroBackground(variant) {
        Box(
            modifier = e.r(e.e(Modifier, 1.0f))
                .padding(top = 47.dp)
        ) {
            HeroBannerScopeImpl().content()
        }
    }
}

@Composable
fun HeroBackground(
    variant: HeroBackgroundVariant,
    content: @Composable BoxScope.() -> Unit
) {
    val backgroundColor = when (variant) {
        HeroBackgroundVariant.FILL -> LocalNxtTheme.current.colors.hero.background
        HeroBackgroundVariant.IMAGE -> gf0.l
    }

    Box(
        modifier = e.r(e.e(Modifier, 1.0f))
            .background(backgroundColor)
    ) {
        // Composed before the content so that content paints on top; matchParentSize keeps the
        // picture from affecting the Box's measured size.
        if (variant == HeroBackgroundVariant.IMAGE) {
            Image(
                painterResource(R.drawable.nxt_header_image),
                contentDescription = "",
                modifier = Modifier.matchParentSize(),
                alignment = l7.a.d,
                contentScale = v01.a.a
            )
        }
        content(this)
    }
}
