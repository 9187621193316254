/*
 * One-shot delivery for LiveData. An [Event] marks itself handled on its first read, and
 * [EventObserver] reads only through that path, so a value LiveData delivers again to a new
 * observer, as after rotation, is not acted on twice.
 */
package com.quavarel.erecoletas.core.domain.utils

import androidx.lifecycle.Observer

/**
 * Wraps a value that must be handled once, such as a result that navigates or shows a dialog.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /** Returns the content once; later calls give null. */
    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    /**
     * Reads the content without marking it handled, for code that only inspects it.
     */
    fun peekContent(): T = content
}

/**
 * Calls [onEventUnhandledContent] with an event's content only the first time it is observed.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let(onEventUnhandledContent)
    }
}
