/*
 * Binds the Entry to SecureEntryEntity mapper, picking its implementation by API level when the
 * singleton is first created, and supplies UserMapper.
 */
package com.quavarel.erecoletas.android.di

import android.os.Build
import com.quavarel.erecoletas.android.secure.SecureEntryMapperImpl
import com.quavarel.erecoletas.android.secure.SecureEntryMapperPreMImpl
import com.quavarel.erecoletas.core.data.datasource.mapper.UserMapper
import com.quavarel.erecoletas.core.domain.mapper.Mapper
import com.quavarel.erecoletas.core.domain.model.Entry
import com.smartfert.core.data.db.entity.SecureEntryEntity
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val mapperModule = module {
    // Provide a platform-appropriate SecureEntryMapper implementation
    single<Mapper<Entry, SecureEntryEntity>> {
        // API 23 (M) and newer get SecureEntryMapperImpl; older devices get the pre-M variant,
        // which needs the application context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SecureEntryMapperImpl()
        } else {
            SecureEntryMapperPreMImpl(androidContext())
        }
    }
    // A factory gives each injection its own new UserMapper.
    factory { UserMapper() }
}
