/*
 * Registers Koin singletons for the network layer: one Moshi instance with custom scalar adapters,
 * the ApiService built from it, and an ImageRepository.
 */
package me.obvalor.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date
import me.obvalor.core.KOIN_SERVER_URL
import me.obvalor.core.account.AccountManager
import me.obvalor.network.adapters.BooleanAdapter
import me.obvalor.network.adapters.DoubleAdapter
import me.obvalor.network.adapters.IntegerAdapter
import me.obvalor.network.adapters.LongAdapter
import me.obvalor.network.adapters.StringAdapter
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.experimental.builder.create

val networkModule = module {

    // Resolves the server URL by its KOIN_SERVER_URL qualifier, the account manager and the shared
    // Moshi, then keeps only the created ApiService.
    single {
        ApiServiceFactory(
            get<String>(named(KOIN_SERVER_URL)),
            get<AccountManager>(),
            get<Moshi>(),
        ).createApiService()
    }

    // Moshi consults adapters in the order added, so these per-type adapters win over
    // KotlinJsonAdapterFactory, kept last as the reflective fallback.
    single {
        Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter())
            .add(Double::class.java, DoubleAdapter())
            .add(String::class.java, StringAdapter())
            .add(Int::class.java, IntegerAdapter())
            .add(Long::class.java, LongAdapter())
            .add(Boolean::class.java, BooleanAdapter())
            .add(KotlinJsonAdapterFactory())
            .build()
    }

    single { create<ImageRepository>() }
}
