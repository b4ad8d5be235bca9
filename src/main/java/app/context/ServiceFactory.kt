/*
 * Function object that creates a new AppComponent for a given Context, with a shared instance.
 */
package app.context

import android.content.Context

class ServiceFactory : (Context) -> AppComponent {
    override fun invoke(context: Context): AppComponent {
        return AppComponent(context)
    }

    companion object {
        val instance = ServiceFactory()
    }
}
