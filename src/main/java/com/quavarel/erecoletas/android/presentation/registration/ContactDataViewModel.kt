/*
 * The contract the contact step's fragment talks to. It reads and writes the six fields as plain
 * strings, calls onContactDataNextClicked, and listens to the flows for the outcome.
 */
package com.quavarel.erecoletas.android.presentation.registration

import kotlinx.coroutines.flow.Flow

/**
 * The contact-data step of the registration.
 */
interface ContactDataViewModel {

    fun onContactDataNextClicked()

    var municipality: String
    var country: String
    var email: String
    var province: String
    var phone: String
    var postalCode: String

    // Shared async handling
    val navigate: Flow<Unit>
    val showLoading: Flow<Boolean>
    val showApiError: Flow<Throwable>
    val showError: Flow<String>
}
