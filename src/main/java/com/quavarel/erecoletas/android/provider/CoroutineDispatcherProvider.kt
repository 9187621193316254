/*
 * Groups the main, default and IO coroutine dispatchers into one value; each can be replaced
 * through the constructor.
 */
package com.quavarel.erecoletas.android.provider

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class CoroutineDispatcherProvider(
    val main: CoroutineDispatcher = Dispatchers.Main,
    val computation: CoroutineDispatcher = Dispatchers.Default,
    val io: CoroutineDispatcher = Dispatchers.IO
)
