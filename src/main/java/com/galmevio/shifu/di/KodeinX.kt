/*
 * Holds the app's Kodein graph, which init must build before anything reads kodein or calls
 * constants(). The settings are bound as a ready instance. Preferences, the Poster Retrofit client
 * and the repository are singletons made on first request, while presenters come from providers,
 * so each request builds a new one. Promotions answer from the current brand's banners without any
 * network call.
 */
package com.galmevio.shifu.di

import android.content.Context
import com.galmevio.shifu.Singleton.ProductListSingleton
import com.galmevio.shifu.data.net.api.firebaseAPI.IFirebaseDataApi
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.IPromotionsApi
import com.galmevio.shifu.data.net.api.firebaseAPI.promotions.entities.Banner
import com.galmevio.shifu.data.net.api.posterAPI.interfaceAPI.APIInterfacePoster
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.data.preference.PreferencesManager
import com.galmevio.shifu.data.repository.base.IDataRepository
import com.galmevio.shifu.data.repository.impl.PosterDataRepository
import com.galmevio.shifu.data.utils.TelegramLogger
import com.galmevio.shifu.presenter.impl.MenuPresenter
import com.galmevio.shifu.presenter.impl.RegistrationFragmentPresenter
import com.galmevio.shifu.view.utils.constants.Constants
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import io.reactivex.Flowable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object KodeinX {
    /**
     * Reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var kodein: Kodein

    /** Builds the app's graph over the settings that the application loaded. */
    fun init(context: Context, constants: Constants) {
        kodein = Kodein {
            bind<Constants>() with instance(constants)
            bind<IPreferencesManager>() with singleton { PreferencesManager(context) }
            // The !! throws when the settings have no poster section, but only on first use of
            // this binding, because a singleton is created lazily.
            bind<APIInterfacePoster>() with singleton { createPosterApi(constants.apiSettings.poster!!) }
            bind<IFirebaseDataApi>() with instance(object : IFirebaseDataApi {})
            bind<IPromotionsApi>() with instance(object : IPromotionsApi {
                // A brand without banners gives an empty list, not null.
                override fun getBanners(): Single<List<Banner>> = Single.just(constants.currentBrand.banners ?: listOf())
            })
            bind<IDataRepository>() with singleton {
                // Each instance() call is resolved from this same graph by the type of the
                // constructor parameter.
                PosterDataRepository(constants.apiSettings.poster!!, constants, instance(), TelegramLogger(),
                    constants(), instance(), context, instance())
            }
            // provider builds a new presenter on every request, so screens never share presenter
            // state.
            bind<RegistrationFragmentPresenter>() with provider { RegistrationFragmentPresenter(instance(), instance(), instance()) }
            bind<MenuPresenter>() with provider { MenuPresenter(instance(), constants(), instance(), ProductListSingleton.getInstance()) }
        }
    }

    /**
     * Reads the bound Constants at call time and emits it once, so it needs init to have run.
     */
    fun constants(): Flowable<Constants> = Flowable.just(kodein.instance<Constants>())

    /** Poster's API at the account's domain; every call carries the account's token. */
    private fun createPosterApi(poster: com.galmevio.shifu.data.net.api.firebaseAPI.responces.ApiSettings.PosterData): APIInterfacePoster {
        // The interceptor adds token=<account token> to the query of every request. For example,
        // "<domain>/api/menu.getCategories" gets a token parameter appended.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                chain.proceed(request.newBuilder()
                    .url(request.url().newBuilder().addQueryParameter("token", poster.token).build())
                    .build())
            }
            .build()
        // Retrofit rejects a base URL that does not end in /, and the slash makes relative paths
        // such as menu.getCategories resolve under api/.
        return Retrofit.Builder()
            .baseUrl("${poster.domain}/api/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(APIInterfacePoster::class.java)
    }
}
