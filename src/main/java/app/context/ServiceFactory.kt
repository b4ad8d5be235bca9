package app.context

import android.content.Context

class ServiceFactory : (Context) -> AppComponent {
    override fun invoke(arg: Context): AppComponent {
        val context = arg
        return AppComponent(context)
    }

    companion object {
        /**
         * Shared stateless instance, and each call builds a new AppComponent.
         */
        val instance = ServiceFactory()
    }
}
