/*
 * Holds the url to load in the web view screen, made Parcelable by @Parcelize.
 */
package com.quavarel.erecoletas.android.presentation.webview

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WebViewData(
    val url: String
) : Parcelable
