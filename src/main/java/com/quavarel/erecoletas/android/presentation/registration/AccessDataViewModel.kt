/*
 * Contract for the access-data step: the two password entries, the derived password state, and the
 * handler for the next button.
 */
package com.quavarel.erecoletas.android.presentation.registration

import com.quavarel.erecoletas.android.utils.PasswordState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface AccessDataViewModel {
    var password2: String
    var password: MutableStateFlow<String>
    val passwordState: StateFlow<PasswordState>
    fun onAccessDataNextClicked()
}
