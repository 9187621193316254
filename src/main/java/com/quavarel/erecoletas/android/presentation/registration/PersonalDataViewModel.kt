/*
 * Declares what the personal-data screen needs from its view model: editable fields, an age check,
 * a next-step handler, and flows for navigation, loading and error events.
 */
package com.quavarel.erecoletas.android.presentation.registration

import kotlinx.coroutines.flow.Flow

interface PersonalDataViewModel {

    fun onPersonalDataNextClicked()

    var docType: String
    var dni: String
    var name: String
    var surname: String
    var birthDate: String
    fun isUnder16(): Boolean

    // Shared async handling
    val navigate: Flow<Unit>
    val showLoading: Flow<Boolean>
    val showApiError: Flow<Throwable>
    val showError: Flow<String>
}
