// Stand-in for androidx.tv:tv-material (not served by any registry here): the opt-in marker
// that GridScreenStateContent and PlayerScreenPlayerScreenClosure1x4 name in @OptIn.
package androidx.tv.material3

@RequiresOptIn(message = "This TV Material API is experimental.", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api
