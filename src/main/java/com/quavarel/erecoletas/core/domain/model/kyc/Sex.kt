/*
 * Three constants referenced by StatusResult.sex, which may also be null.
 */
package com.quavarel.erecoletas.core.domain.model.kyc

enum class Sex {
    H,
    M,
    D
}
