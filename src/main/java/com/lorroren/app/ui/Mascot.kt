/*
 * Draws a bobbing mascot image and a looping confetti layer in Compose. MascotImage drives one
 * repeating 0..1 phase and maps its sine to a vertical bob, a tilt and a slight scale, moving
 * faster and further when happy. ConfettiOverlay builds its particle list once, then on each frame
 * of a 30-second 0..5 phase works out every particle's fall position, sideways sway, fade and spin
 * on a Canvas.
 */
package com.lorroren.app.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lorroren.app.R
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun MascotImage(size: Dp, happy: Boolean = false, modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "mascot")
    // The phase runs linearly from 0 to 1 every 700 ms when happy or every 2600 ms otherwise, and
    // because sin(0) equals sin(2π) the restart causes no jump.
    val t by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(if (happy) 700 else 2600, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "phase",
    )
    // The sine ranges from -1 to 1: at t = 0.25 it is 1, so a happy mascot is offset 14 px
    // vertically, rotated 5 degrees and scaled to 1.04.
    val sin = sin(t * 2 * PI).toFloat()
    val amplitude = if (happy) 14f else 7f
    Image(
        painter = painterResource(R.drawable.lorroren_mascot),
        contentDescription = "Lorroren mascot",
        modifier = modifier
            .size(size)
            .graphicsLayer {
                translationY = amplitude * sin
                rotationZ = (if (happy) 5f else 2f) * sin
                val s = 1f + (if (happy) 0.04f else 0.015f) * sin
                scaleX = s
                scaleY = s
            },
    )
}

/**
 * Colours are picked by particle index modulo 6, so particle 6 gets the brand colour again.
 */
private val confettiColors = listOf(
    LorrorenColors.brand,
    LorrorenColors.pink,
    LorrorenColors.yellow,
    LorrorenColors.green,
    LorrorenColors.purple,
    Color(0xFFFF8A65),
)

@Composable
fun ConfettiOverlay(modifier: Modifier = Modifier, count: Int = 70) {
    // Fixed seed keeps the confetti layout the same on every run
    val particles = remember {
        val random = Random(42)
        // Drift is a phase offset between 0 and about 2π for the sideways sway, and size is
        // between 5 and 10 dp. Even indices become rectangles and odd indices circles.
        List(count) { i ->
            ConfettiParticle(
                x = random.nextFloat(),
                delay = random.nextFloat(),
                speed = (3 + random.nextInt(5)) / 5f,
                drift = random.nextFloat() * 6.28f,
                size = 5f + random.nextFloat() * 5f,
                color = confettiColors[i % confettiColors.size],
                isRect = (i % 2 == 0),
            )
        }
    }
    val transition = rememberInfiniteTransition(label = "confetti")
    val t by transition.animateFloat(
        initialValue = 0f,
        targetValue = 5f,
        animationSpec = infiniteRepeatable(
            animation = tween(30_000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "fall",
    )
    Canvas(modifier = modifier.fillMaxSize()) {
        for (p in particles) {
            // Speed is one of 0.6, 0.8 .. 1.4 and delay staggers the start; the modulo wraps each
            // particle back to the top. t runs 0..5 (6 s per unit), so each particle falls a whole
            // number of times per cycle and the restart leaves it where it was.
            val progress = (t * p.speed + p.delay) % 1f
            // Falls from slightly above the top edge to slightly below the bottom edge
            val top = (size.height + 60f) * progress - 30f
            // The sway is up to 26 px to either side. With progress 0.5 and drift 0, sin(6) ≈
            // -0.28, which shifts the particle about 7 px left.
            val left = p.x * size.width + sin(12f * progress + p.drift) * 26f
            // Fade out over the last part of the fall
            val alpha = if (progress > 0.85f) (1f - progress) / 0.15f else 1f
            // The size is stored in dp and converted here, so particles keep the same physical
            // size on any screen density.
            val sz = p.size.dp.toPx()
            if (p.isRect) {
                // Each rectangle turns once per fall about its own centre. It is 1.6 times as tall
                // as it is wide, and its offsets centre it on (left, top).
                rotate(degrees = progress * 360f, pivot = Offset(left, top)) {
                    drawRect(
                        color = p.color.copy(alpha = alpha),
                        topLeft = Offset(left - sz / 2f, top - sz * 0.8f),
                        size = Size(sz, sz * 1.6f),
                    )
                }
            } else {
                // Circles are not rotated, and their diameter equals the particle size.
                drawCircle(
                    color = p.color.copy(alpha = alpha),
                    radius = sz / 2f,
                    center = Offset(left, top),
                )
            }
        }
    }
}

/**
 * x is a fraction of the canvas width and delay is a 0..1 offset added to the fall progress.
 */
private data class ConfettiParticle(
    val x: Float,
    val delay: Float,
    val speed: Float,
    val drift: Float,
    val size: Float,
    val color: Color,
    val isRect: Boolean,
)
