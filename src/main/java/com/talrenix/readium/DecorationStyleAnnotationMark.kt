package com.talrenix.readium

import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.ExperimentalDecorator

/**
 * Decoration style of the mark shown beside a highlight that carries a note, in the highlight's
 * [tint].
 */
@OptIn(ExperimentalDecorator::class)
data class DecorationStyleAnnotationMark(val tint: Int) : Decoration.Style
