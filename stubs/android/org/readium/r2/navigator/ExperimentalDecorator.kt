// Stand-in for the Readium Kotlin toolkit (org.readium.r2.navigator.ExperimentalDecorator), which is not
// served: the opt-in marker of the decoration API.
package org.readium.r2.navigator

@RequiresOptIn(level = RequiresOptIn.Level.WARNING, message = "The Decorator API is still experimental")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.TYPEALIAS)
annotation class ExperimentalDecorator
